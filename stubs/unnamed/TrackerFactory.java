// Stand-in for Google Analytics (GoogleAnalytics): hands out trackers that log.
package unnamed;

import android.content.Context;

public class TrackerFactory {
    private static final TrackerFactory instance = new TrackerFactory();

    public static TrackerFactory getInstance(Context context) {
        return instance;
    }

    public PageTracker newTracker(String trackingId) {
        return new PageTracker(trackingId);
    }
}
