// Stand-in for Google Analytics' HitBuilders: a hit is a map of its fields.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class TrackerHits {
    public static class ScreenViewHit {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("type", "screenview");
            return hit;
        }
    }

    public static class EventHit {
        private final Map<String, String> hit = new HashMap<String, String>();

        public EventHit setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventHit setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventHit setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            hit.put("type", "event");
            return hit;
        }
    }
}
