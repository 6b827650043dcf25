// Stand-in for a launcher icon badge helper (ShortcutBadger-like): logs instead of showing a badge.
package unnamed;

import android.content.Context;
import android.util.Log;

public class BadgeHelper {
    public static void showBadge(Context context) {
        Log.i("BadgeHelper", "showBadge");
    }
}
