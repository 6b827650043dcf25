// Stand-in for Twitter Kit's TwitterSession (never produced).
package unnamed;

import com.twitter.sdk.android.core.TwitterAuthToken;

public class czi {
    /** getAuthToken */
    public TwitterAuthToken d() {
        return null;
    }
}
