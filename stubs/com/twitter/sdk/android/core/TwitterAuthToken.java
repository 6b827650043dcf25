// Stand-in for Twitter Kit's TwitterAuthToken (never produced).
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    /** token */
    public String b;
    /** secret */
    public String c;
}
