// Stand-in for the Play services Tasks API: Task, under its readable name (cqo implements it).
package unnamed;

public interface Task<T> {
    Task<T> a(OnCompleteListener<T> listener);

    Task<T> a(OnFailureListener listener);

    /** isSuccessful */
    boolean b();

    /** getResult */
    T c();

    /** getException */
    Exception d();
}
