// Stand-in for cloud storage's StorageTask, behind UploadTask and FileDownloadTask: copies a file on a worker thread, with progress, cancel and failure.
package com.google.firebase.storage;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import unnamed.CloudLocal;

public abstract class StorageTask<S, X extends StorageTask<S, X>> extends Task<S> {
    private static final ExecutorService worker = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "storage-copy");
            t.setDaemon(true);
            return t;
        }
    });

    /** What a TaskSnapshot tells: bytes transferred and total bytes. */
    public static class SnapshotBase {
        private final long done;
        private final long total;

        SnapshotBase(long done, long total) {
            this.done = done;
            this.total = total;
        }

        public long getBytesTransferred() {
            return done;
        }

        public long getTotalByteCount() {
            return total;
        }
    }

    private final TaskCompletionSource<S> source = new TaskCompletionSource<S>();
    private final File from;
    private final File to;
    private final String missing;
    private volatile boolean cancelled;
    private volatile S last;
    private final List<OnProgressListener<S>> progress = new CopyOnWriteArrayList<OnProgressListener<S>>();

    StorageTask(File from, File to, String missing) {
        this.from = from;
        this.to = to;
        this.missing = missing;
        worker.execute(new Runnable() {
            public void run() {
                copy();
            }
        });
    }

    abstract S snapshot(long done, long total);

    private void copy() {
        if (!from.isFile()) {
            // A missing source fails with FileNotFoundException, where the SDK fails with a
            // StorageException.
            source.setException(new FileNotFoundException(missing + ": " + from));
            return;
        }
        long total = from.length();
        long done = 0;
        File part = new File(to.getPath() + ".part");
        try {
            to.getAbsoluteFile().getParentFile().mkdirs();
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[64 * 1024];
                int n;
                while (!cancelled && (n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    final S snap = snapshot(done, total);
                    last = snap;
                    for (final OnProgressListener<S> l : progress) {
                        CloudLocal.post(new Runnable() {
                            public void run() {
                                l.onProgress(snap);
                            }
                        });
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            if (cancelled) {
                // Cancelling ends the task as a failure with an IOException, so isCanceled stays
                // false; the SDK's cancelled task reports isCanceled as true and fails with a
                // StorageException.
                throw new IOException("The operation was cancelled.");
            }
            if (!part.renameTo(to)) {
                throw new IOException("cannot write " + to);
            }
        } catch (IOException e) {
            part.delete();
            source.setException(e);
            return;
        }
        source.setResult(snapshot(done, total));
    }

    public boolean cancel() {
        if (isComplete()) {
            return false;
        }
        cancelled = true;
        return true;
    }

    public X addOnProgressListener(final OnProgressListener<S> listener) {
        progress.add(listener);
        // A listener added after the copy has started still hears the latest progress.
        final S snap = last;
        if (snap != null) {
            CloudLocal.post(new Runnable() {
                public void run() {
                    listener.onProgress(snap);
                }
            });
        }
        return (X) this;
    }

    @Override
    public boolean isComplete() {
        return source.getTask().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return source.getTask().isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return source.getTask().isCanceled();
    }

    @Override
    public S getResult() {
        return source.getTask().getResult();
    }

    @Override
    public <E extends Throwable> S getResult(Class<E> type) throws E {
        return source.getTask().getResult(type);
    }

    @Override
    public Exception getException() {
        return source.getTask().getException();
    }

    @Override
    public X addOnSuccessListener(OnSuccessListener<? super S> listener) {
        source.getTask().addOnSuccessListener(listener);
        return (X) this;
    }

    @Override
    public X addOnSuccessListener(Executor executor, OnSuccessListener<? super S> listener) {
        source.getTask().addOnSuccessListener(executor, listener);
        return (X) this;
    }

    @Override
    public X addOnSuccessListener(Activity activity, OnSuccessListener<? super S> listener) {
        source.getTask().addOnSuccessListener(activity, listener);
        return (X) this;
    }

    @Override
    public X addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return (X) this;
    }

    @Override
    public X addOnFailureListener(Executor executor, OnFailureListener listener) {
        source.getTask().addOnFailureListener(executor, listener);
        return (X) this;
    }

    @Override
    public X addOnFailureListener(Activity activity, OnFailureListener listener) {
        source.getTask().addOnFailureListener(activity, listener);
        return (X) this;
    }

    @Override
    public X addOnCompleteListener(OnCompleteListener<S> listener) {
        source.getTask().addOnCompleteListener(listener);
        return (X) this;
    }
}
