// Stand-in for the Play services Tasks API: OnCompleteListener under its obfuscated name (takes a cqo).
package unnamed;

public interface cqk<T> {
    void onComplete(cqo<T> task);
}
