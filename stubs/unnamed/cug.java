// Stand-in for the remote config settings (FirebaseRemoteConfigSettings, obfuscated cug) and its builder cug.a.
package unnamed;

public class cug {
    final boolean developerMode;

    cug(boolean developerMode) {
        this.developerMode = developerMode;
    }

    public static class a {
        private boolean developerMode;

        /** setDeveloperModeEnabled */
        public a a(boolean enabled) {
            developerMode = enabled;
            return this;
        }

        /** build */
        public cug a() {
            return new cug(developerMode);
        }
    }
}
