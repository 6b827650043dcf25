// Stand-in for Firebase Auth's AuthResult: the user just signed in.
package unnamed;

public class crg implements AuthResult {
    private final crq user;

    public crg(crq user) {
        this.user = user;
    }

    @Override
    public crq a() {
        return user;
    }
}
