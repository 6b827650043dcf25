/*
 * Glide data fetcher that reads one encrypted file from disk and decrypts it with FileEnDecrypt,
 * keyed by DatabaseManager's current Uid. It serves the plaintext as an in-memory stream. loadData
 * produces that stream, cleanup closes it, and getId uses the path as the key. cancel only
 * prevents a load that has not started yet.
 */
package com.brinedor.photoplus.model;

import android.util.Log;

import com.brinedor.photoplus.common.FileEnDecrypt;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

public class  ImageDataFetcher implements DataFetcher<InputStream> {
  private final String mFilePath;
  private InputStream mInputStream;
  /**
   * volatile because cancel and loadData can run on different threads.
   */
  private volatile boolean mIsCanceled;

  public ImageDataFetcher(String filePath) {
    this.mFilePath = filePath;
  }

  /**
   * Returns null if the load was cancelled first, or if fetchStream finds nothing to decode.
   */
  @Override public InputStream loadData(Priority priority) throws Exception {
    if (mIsCanceled) {
      return null;
    }

    mInputStream = fetchStream(mFilePath);
    return mInputStream;
  }

  // Reads the encrypted file and returns its decrypted content as a stream, or null
  private InputStream fetchStream(String file) {
    InputStream is = null;
    InputStream ret = null;
    if (file == null) {

    } else if (file.length() == 0) {

    } else {
      try {
        File f = new File(file);
        if (!f.exists()) {
          return ret;
        }
        is = new FileInputStream(f);
        // The buffer is sized from available(). A zero-length file skips decryption and returns
        // null.
        byte[] buffer = new byte[is.available()];

        if (buffer == null || buffer.length == 0) {

        } else {
          is.read(buffer);
          // Decryption is keyed on DatabaseManager's Uid as read at load time. The whole file is
          // held in memory, once encrypted and once decrypted.
          buffer = FileEnDecrypt.decryptByte(buffer, DatabaseManager.getInstance().Uid);
          ret = new ByteArrayInputStream(buffer);
        }
      } catch (Exception e) {
        // Any read or decrypt failure is only printed, and null is returned in its place.
        e.printStackTrace();
      } finally {
        if (is != null) {
          try {
            is.close();
          } catch (Exception e) {
          }
        }
      }
    }
    return ret;
  }

  @Override public void cleanup() {
    if (mInputStream != null) {
      try {
        mInputStream.close();
      } catch (IOException e) {
        Log.e("Glide", "Glide", e);
      } finally {
        mInputStream = null;
      }
    }
  }

  /**
   * The file path alone identifies the data, so two loads of the same path share one id.
   */
  @Override public String getId() {
    return mFilePath;
  }

  @Override public void cancel() {
    mIsCanceled = true;
  }
}
