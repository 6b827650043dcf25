// Stand-in for Firebase Auth's ProviderQueryResult: the sign-in providers of an e-mail.
package unnamed;

import java.util.List;

public class ProviderQueryResult {
    private final List<String> providers;

    public ProviderQueryResult(List<String> providers) {
        this.providers = providers;
    }

    /** getProviders */
    public List<String> a() {
        return providers;
    }
}
