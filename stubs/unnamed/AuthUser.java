// Stand-in for the Firebase Auth user (FirebaseUser), readable name used by RP; crq implements it.
package unnamed;

import java.util.List;

public interface AuthUser {
    List<String> getProviders();
}
