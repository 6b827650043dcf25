// Stand-in for Twitter Kit's Callback.
package unnamed;

public abstract class cys<T> {
    public abstract void success(cyy<T> result);

    public abstract void failure(czf exception);
}
