// Stand-in for Twitter Kit's TwitterCore: nobody is signed in to Twitter, so log-out does nothing.
package unnamed;

public class TwitterAuthHelper {
    private static final TwitterAuthHelper instance = new TwitterAuthHelper();

    public static TwitterAuthHelper getInstance() {
        return instance;
    }

    public void logOut() {
    }
}
