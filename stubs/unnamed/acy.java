// Stand-in for the Facebook SDK's CallbackManager and its Factory (a): has no results to hand on.
package unnamed;

import android.content.Intent;

public class acy {
    /** Factory */
    public static class a {
        /** create */
        public static acy a() {
            return new acy();
        }
    }

    /** onActivityResult */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
