/*
 * Shows a sync progress overlay in the activity's message panel and updates its status text.
 * show() replaces any earlier overlay, inflates the sync layout and keeps its text view.
 * setProgress() sets that text as given while the overlay exists. hide() removes the view, sets
 * the panel GONE and drops every reference, after which setProgress() does nothing.
 */
package com.brinedor.photoplus.view;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinedor.photoplus.R;

public class PopSyncing {
  public FrameLayout layout;
  View view;
  TextView text_progress;

  static PopSyncing instance;

  public static void show(Activity act) {
    // Any previous overlay is removed first, so hide() never leaves an older view in the panel.
    hide();
    instance = new PopSyncing();
    instance.layout = (FrameLayout) act.findViewById(R.id.msgpanel);
    instance.view = View.inflate(act, R.layout.view_sync_progress, null);

    instance.layout.addView(instance.view);
    instance.text_progress = (TextView) instance.view.findViewById(R.id.text_sync_percent);
    instance.layout.setVisibility(View.VISIBLE);
  }

  public static boolean isShowing() {
    return instance != null && instance.layout != null && instance.view != null;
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

  public static void setProgress(String info) {
    if (instance != null && instance.isShowing()) {
      // The string is shown verbatim; callers build any percent or label themselves.
      instance.text_progress.setText(info);
    }
  }
}
