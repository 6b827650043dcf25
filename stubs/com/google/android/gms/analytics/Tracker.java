// Stand-in for Google Analytics' Tracker: logs what it is given.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screen;

    public Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screen) {
        this.screen = screen;
    }

    public void send(Map<String, String> hit) {
        Log.d("Tracker", trackingId + " screen=" + screen + " " + hit);
    }
}
