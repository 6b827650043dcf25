// Stand-in for Twitter Kit's TwitterAuthToken (never produced).
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public String token;
    public String secret;
}
