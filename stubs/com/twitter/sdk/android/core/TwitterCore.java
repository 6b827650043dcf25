// Stand-in for Twitter Kit's TwitterCore: nobody is signed in to Twitter, so log-out does nothing.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore instance = new TwitterCore();

    public static TwitterCore getInstance() {
        return instance;
    }

    public void logOut() {
    }
}
