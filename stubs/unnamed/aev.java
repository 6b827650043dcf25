// Stand-in for the Facebook SDK's LoginResult (never produced: Facebook sign-in is unavailable).
package unnamed;

import com.facebook.AccessToken;

public class aev {
    /** getAccessToken */
    public AccessToken a() {
        return null;
    }
}
