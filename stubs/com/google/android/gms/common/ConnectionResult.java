// Stand-in for Play services' ConnectionResult (never produced: the ApiClient stand-in never connects).
package com.google.android.gms.common;

public class ConnectionResult {
}
