// Stand-in for Firebase Auth's ProviderQueryResult: the sign-in providers of an e-mail.
package com.google.firebase.auth;

import java.util.List;

public class ProviderQueryResult {
    private final List<String> providers;

    public ProviderQueryResult(List<String> providers) {
        this.providers = providers;
    }

    public List<String> getProviders() {
        return providers;
    }
}
