// Stand-in for the Play services Tasks API: OnFailureListener, readable form (cql is the same listener).
package unnamed;

public interface OnFailureListener {
    void onFailure(Exception e);
}
