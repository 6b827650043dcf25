// Stand-in for the Firebase Auth user (FirebaseUser): a local e-mail/password account.
package unnamed;

import java.util.Collections;
import java.util.List;

public class crq implements FireUser, AuthUser {
    private final String uid;

    public crq(String uid) {
        this.uid = uid;
    }

    @Override
    public String a() {
        return uid;
    }

    @Override
    public List<String> getProviders() {
        return Collections.singletonList("password");
    }
}
