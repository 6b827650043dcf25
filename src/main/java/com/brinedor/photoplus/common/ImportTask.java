package com.brinedor.photoplus.common;

import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.model.DatabaseManager;
import com.brinedor.photoplus.model.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CancellationException;

/**
 * Imports the files given by getNext on its own thread: each source is copied to its vault path
 * with progress, its thumbnail is written, and both are encrypted with the user's uid. A cancel
 * stops the current file, which is removed and reported through onError; onComplete always ends
 * the run.
 */
public abstract class ImportTask extends Thread {

    public abstract FileInfo getNext();

    public abstract void onStart(FileInfo file);

    public abstract void onProgress(FileInfo file, int percent);

    public abstract void onFinish(FileInfo file);

    public abstract void onError(FileInfo file, Exception e);

    public abstract void onComplete();

    public abstract boolean isCanceled();

    @Override
    public void run() {
        String uid = DatabaseManager.getInstance().Uid;
        FileInfo file;
        while ((file = getNext()) != null) {
            onStart(file);
            String to = RP.Local.getLocalFilePath(file);
            String thumb = RP.Local.getLocalThumbFilePath(file);
            try {
                copy(file, to);
                seal(file.path, to, thumb, uid);
                onFinish(file);
            } catch (Exception e) {
                new File(to).delete();
                new File(thumb).delete();
                onError(file, e);
                if (e instanceof CancellationException) {
                    break;
                }
            }
        }
        onComplete();
    }

    /** Writes the thumbnail of source, then encrypts the stored file and the thumbnail with uid. */
    public static void seal(String source, String stored, String thumb, String uid) throws Exception {
        FileImport.createThumbnail(source, thumb);
        if (!FileEnDecrypt.encryptVideo(stored, uid)) {
            throw new IOException("encrypt failed: " + stored);
        }
        FileEnDecrypt.encryptVideo(thumb, uid);
    }

    void copy(FileInfo file, String to) throws IOException {
        File src = new File(file.path);
        File dst = new File(to);
        dst.getParentFile().mkdirs();
        long total = src.length();
        long done = 0;
        int percent = -1;
        byte[] buffer = new byte[1024 * 100];
        FileInputStream in = new FileInputStream(src);
        try {
            FileOutputStream out = new FileOutputStream(dst);
            try {
                int read;
                while (true) {
                    if (isCanceled()) {
                        throw new CancellationException("import canceled: " + file.path);
                    }
                    if ((read = in.read(buffer)) <= 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    int p = total > 0 ? (int) (done * 100 / total) : 100;
                    if (p != percent) {
                        percent = p;
                        onProgress(file, percent);
                    }
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
