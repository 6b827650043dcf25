// Stand-in for cloud storage's OnProgressListener.
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
