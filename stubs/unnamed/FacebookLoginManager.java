// Stand-in for the Facebook SDK's LoginManager under its readable name; the object is aeu's.
package unnamed;

public class FacebookLoginManager {
    public static aeu getInstance() {
        return aeu.a();
    }
}
