// Stand-in for Twitter Kit's Result (never produced: Twitter sign-in is unavailable).
package com.twitter.sdk.android.core;

public class Result<T> {
    public T data;
}
