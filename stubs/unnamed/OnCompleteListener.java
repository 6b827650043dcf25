// Stand-in for the Play services Tasks API: OnCompleteListener, readable form (takes a Task).
package unnamed;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
