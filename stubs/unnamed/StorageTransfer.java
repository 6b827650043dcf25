// Stand-in for cloud storage's StorageTask behind cus and cuk: copies a file on a worker thread, with progress, cancel and failure.
package unnamed;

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
import java.util.concurrent.ThreadFactory;

public abstract class StorageTransfer<S, X extends StorageTransfer<S, X>> extends cqo<S> {
    private static final ExecutorService worker = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "storage-copy");
            t.setDaemon(true);
            return t;
        }
    });

    /** TaskSnapshot: a() bytes transferred, b() total bytes */
    public static class Progress {
        private final long done;
        private final long total;

        Progress(long done, long total) {
            this.done = done;
            this.total = total;
        }

        public long a() {
            return done;
        }

        public long b() {
            return total;
        }
    }

    private final File from;
    private final File to;
    private final String missing;
    private volatile boolean cancelled;
    private volatile S last;
    private final List<cun<S>> progress = new CopyOnWriteArrayList<cun<S>>();

    StorageTransfer(File from, File to, String missing) {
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
            setException(new FileNotFoundException(missing + ": " + from));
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
                    for (final cun<S> l : progress) {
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
                throw new IOException("The operation was cancelled.");
            }
            if (!part.renameTo(to)) {
                throw new IOException("cannot write " + to);
            }
        } catch (IOException e) {
            part.delete();
            setException(e);
            return;
        }
        setResult(snapshot(done, total));
    }

    public boolean cancel() {
        if (isComplete()) {
            return false;
        }
        cancelled = true;
        return true;
    }

    public boolean isFinished() {
        return isComplete();
    }

    /** addOnProgressListener */
    public X a(final cun<S> listener) {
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

    /** addOnFailureListener */
    public X b(cql listener) {
        a((OnFailureListener) listener);
        return (X) this;
    }

    /** addOnSuccessListener */
    public X b(cqm<S> listener) {
        a(listener);
        return (X) this;
    }

    /** addOnCompleteListener */
    public X b(cqk<S> listener) {
        a(listener);
        return (X) this;
    }
}
