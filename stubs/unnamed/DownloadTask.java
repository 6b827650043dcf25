// Stand-in for cloud storage's FileDownloadTask, readable name (cuk implements it).
package unnamed;

public interface DownloadTask {
    boolean cancel();

    boolean isFinished();
}
