// Stand-in for the Facebook SDK's GraphResponse (never produced).
package com.facebook;

import java.net.HttpURLConnection;

public class GraphResponse {
    public HttpURLConnection getConnection() {
        return null;
    }
}
