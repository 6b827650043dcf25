// Stand-in for cloud storage's UploadTask, readable name (cus implements it).
package unnamed;

public interface UploadTask {
    boolean cancel();

    boolean isFinished();
}
