// Stand-in for the Facebook SDK's AccessToken (never produced: Facebook sign-in is unavailable).
package com.facebook;

public class AccessToken {
    public String getToken() {
        return null;
    }
}
