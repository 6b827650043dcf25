/*
 * Receives the start, byte-count progress, raw body and errors of a streamed request.
 */
package unnamed;

public interface RequestListener {

    public void onStart();

    public void onError(int statusCode, String content);

    public void onData(int statusCode, byte[] data);

    public void onProgress(long bytesRead, long contentLength);
}
