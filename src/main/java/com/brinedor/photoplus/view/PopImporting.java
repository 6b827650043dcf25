/*
 * Displays an import progress overlay in the activity's message panel and lets the user cancel it.
 * show() inflates the progress layout into the panel and keeps its percent text view.
 * setProgress() writes a localized label and the number into that view while the overlay is
 * visible. Both the cancel button and cancel() set the global "#bigvideo_cancel" value to "true"
 * through FlowBox and hide the overlay. The button hides first and sets the value second; cancel()
 * does the reverse.
 */
package com.brinedor.photoplus.view;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brinedor.photoplus.R;
import com.brinedor.photoplus.YMApplication;
import com.brinedor.photoplus.common.FlowBox;

public class PopImporting {
  public FrameLayout layout;
  View view;
  TextView text_progress;

  static PopImporting instance;

  public static void show(Activity act) {
    instance = new PopImporting();
    instance.layout = (FrameLayout) act.findViewById(R.id.msgpanel);
    instance.view = View.inflate(act, R.layout.view_import_progress, null);

    instance.layout.addView(instance.view);

    instance.text_progress = (TextView) instance.view.findViewById(R.id.text_sync_percent);
    ImageButton btn = (ImageButton) instance.view.findViewById(R.id.btn_import_cancel);
    btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hide();
        FlowBox.setGlobalValue("#bigvideo_cancel", "true");
      }
    });
    instance.layout.setVisibility(View.VISIBLE);
  }

  public static boolean isShowing() {
    // Also requires the panel to be VISIBLE, so progress text is written only while it can be
    // seen.
    return instance != null && instance.layout != null && instance.view != null && instance.layout.getVisibility() == View.VISIBLE;
  }

  public static void cancel() {
    FlowBox.setGlobalValue("#bigvideo_cancel", "true");
    hide();
  }

  public static void hide() {
    if (instance != null) {
      if (instance.layout != null && instance.view.getParent() != null) {
        instance.layout.removeView(instance.view);
        instance.layout.setVisibility(View.GONE);
      }
      instance.view = null;
      instance.layout = null;
      instance.text_progress = null;
      instance = null;
    }
  }

  public static void setProgress(int p) {
    if (instance != null && instance.isShowing()) {
      // For p = 42 this gives the import_percent string, a space, then "42%". The percent sign is
      // passed as an argument, so the format string needs no escape for it.
      String pstr = String.format("%s %d%s", YMApplication.getInstance().getString(R.string.import_percent), p, "%");
      instance.text_progress.setText(pstr);
    }
  }

}
