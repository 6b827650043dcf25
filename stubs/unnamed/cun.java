// Stand-in for cloud storage's OnProgressListener (obfuscated name).
package unnamed;

public interface cun<T> {
    void onProgress(T snapshot);
}
