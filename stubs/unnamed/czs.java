// Stand-in for Twitter Kit's TwitterLoginButton: a click reports that Twitter sign-in failed (it is unavailable).
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

public class czs extends Button {
    private cys<czi> callback;

    public czs(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (callback != null) {
                    callback.failure(new czf("Twitter sign-in is not available"));
                }
            }
        });
    }

    public void setCallback(cys<czi> callback) {
        this.callback = callback;
    }

    /** onActivityResult */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
