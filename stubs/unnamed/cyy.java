// Stand-in for Twitter Kit's Result (never produced: Twitter sign-in is unavailable).
package unnamed;

public class cyy<T> {
    /** data */
    public T a;
}
