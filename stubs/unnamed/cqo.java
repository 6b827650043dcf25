// Stand-in for the Play services Tasks API: Task under its obfuscated name; completes once with a result or an exception.
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class cqo<T> implements Task<T> {
    private boolean done;
    private T result;
    private Exception error;
    private final List<Runnable> waiting = new ArrayList<Runnable>();

    public static <T> cqo<T> forResult(T result) {
        cqo<T> t = new cqo<T>();
        t.setResult(result);
        return t;
    }

    public static <T> cqo<T> forException(Exception e) {
        cqo<T> t = new cqo<T>();
        t.setException(e);
        return t;
    }

    public boolean setResult(T r) {
        return finish(r, null);
    }

    public boolean setException(Exception e) {
        return finish(null, e);
    }

    private boolean finish(T r, Exception e) {
        List<Runnable> run;
        synchronized (this) {
            if (done) {
                return false;
            }
            done = true;
            result = r;
            error = e;
            run = new ArrayList<Runnable>(waiting);
            waiting.clear();
        }
        for (Runnable w : run) {
            CloudLocal.post(w);
        }
        return true;
    }

    /** Listeners run on the main thread once the task is done, whether added before or after. */
    protected void whenDone(Runnable r) {
        synchronized (this) {
            if (!done) {
                waiting.add(r);
                return;
            }
        }
        CloudLocal.post(r);
    }

    public synchronized boolean isComplete() {
        return done;
    }

    @Override
    public synchronized boolean b() {
        return done && error == null;
    }

    @Override
    public synchronized T c() {
        if (error != null) {
            throw new IllegalStateException(error);
        }
        return result;
    }

    @Override
    public synchronized Exception d() {
        return error;
    }

    public cqo<T> a(final cqk<T> listener) {
        whenDone(new Runnable() {
            public void run() {
                listener.onComplete(cqo.this);
            }
        });
        return this;
    }

    public cqo<T> a(final Activity activity, final cqk<T> listener) {
        whenDone(new Runnable() {
            public void run() {
                if (!activity.isFinishing()) {
                    listener.onComplete(cqo.this);
                }
            }
        });
        return this;
    }

    @Override
    public cqo<T> a(final OnCompleteListener<T> listener) {
        whenDone(new Runnable() {
            public void run() {
                listener.onComplete(cqo.this);
            }
        });
        return this;
    }

    @Override
    public cqo<T> a(final OnFailureListener listener) {
        whenDone(new Runnable() {
            public void run() {
                if (d() != null) {
                    listener.onFailure(d());
                }
            }
        });
        return this;
    }

    /** addOnSuccessListener */
    public cqo<T> a(final cqm<T> listener) {
        whenDone(new Runnable() {
            public void run() {
                if (b()) {
                    listener.onSuccess(c());
                }
            }
        });
        return this;
    }
}
