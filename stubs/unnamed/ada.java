// Stand-in for the Facebook SDK's FacebookCallback.
package unnamed;

public interface ada<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(adc error);
}
