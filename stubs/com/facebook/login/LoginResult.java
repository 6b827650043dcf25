// Stand-in for the Facebook SDK's LoginResult (never produced: Facebook sign-in is unavailable).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    public AccessToken getAccessToken() {
        return null;
    }
}
