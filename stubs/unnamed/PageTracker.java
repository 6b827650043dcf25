// Stand-in for a Google Analytics Tracker: logs what it is given.
package unnamed;

import android.util.Log;

import java.util.Map;

public class PageTracker {
    private final String trackingId;
    private String screen;

    public PageTracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screen) {
        this.screen = screen;
    }

    public void send(Map<String, String> hit) {
        Log.d("PageTracker", trackingId + " screen=" + screen + " " + hit);
    }
}
