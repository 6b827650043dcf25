// Stand-in for the Facebook SDK's GraphResponse (never produced).
package unnamed;

import java.net.HttpURLConnection;

public class adk {
    /** getConnection */
    public HttpURLConnection c() {
        return null;
    }
}
