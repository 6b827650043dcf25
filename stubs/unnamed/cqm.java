// Stand-in for the Play services Tasks API: OnSuccessListener under its obfuscated name.
package unnamed;

public interface cqm<T> {
    void onSuccess(T result);
}
