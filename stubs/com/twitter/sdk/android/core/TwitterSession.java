// Stand-in for Twitter Kit's TwitterSession (never produced).
package com.twitter.sdk.android.core;

public class TwitterSession {
    public TwitterAuthToken getAuthToken() {
        return null;
    }
}
