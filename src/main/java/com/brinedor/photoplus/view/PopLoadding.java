/*
 * Shows a loading overlay in the activity's message panel, with optional tip text, cancellation
 * through onKey() and a dismiss callback. Every show() overload ends in the three-argument form.
 * That form records whether cancelling is allowed and stores the callback, then inflates and shows
 * the view. hide() reports dismissal to the callback with false. A cancel through onKey() reports
 * it with true instead.
 */
package com.brinedor.photoplus.view;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinedor.photoplus.R;
import com.brinedor.photoplus.common.NLog;

public class PopLoadding {
  public FrameLayout layout;
  View view;
  public interface OnDismissDo{
    void onDismiss(boolean isuserquit);
  }
  OnDismissDo mOnDismiss;
  boolean mCanCancel;

  static PopLoadding instance;

  public static void show(Activity act,boolean bCanCancel) {
      show(act,null,bCanCancel);
  }

  /**
   * Passing a callback implies the overlay may be cancelled through onKey().
   */
  public static void show(Activity act,OnDismissDo onDismiss) {
    show(act,onDismiss,true);
  }
  public static void show(Activity act,OnDismissDo onDismiss,boolean bCanCancel) {
    // Any previous overlay is removed first, so hide() never leaves an older view in the panel.
    hide();
    instance = new PopLoadding();
    instance.mCanCancel = bCanCancel;
    instance.mOnDismiss = onDismiss;
    instance.layout = (FrameLayout) act.findViewById(R.id.msgpanel);
    instance.view = View.inflate(act, R.layout.view_pop_loading, null);

    instance.layout.addView(instance.view);
    instance.layout.setVisibility(View.VISIBLE);
  }

  public static boolean isShowing() {
    return instance != null && instance.layout != null && instance.view != null && instance.layout.getVisibility() == View.VISIBLE;
  }

  /**
   * Returns true whenever an overlay exists, so the key is consumed even when it may not cancel;
   * it hides only if mCanCancel, and the dismiss callback is told the user quit.
   */
  public static boolean onKey(int keyCode, KeyEvent event){
    boolean bRet = false;
    NLog.i("onkey %d", keyCode);
    if (instance != null) {
        bRet = true;
        if (instance.mCanCancel) {
            OnDismissDo onDismiss = instance.mOnDismiss;
            // The callback is taken and cleared before hide(), so hide() does not also report it
            // with false; the user-quit call comes exactly once.
            instance.mOnDismiss = null;
            hide();
            if (onDismiss != null) onDismiss.onDismiss(true);
        }
    }
    return bRet;
  }
  public static void hide() {
    if (instance != null) {
      // The callback is read before the fields are reset and called only after instance is null. A
      // callback that shows a new overlay therefore keeps it; this hide does not undo it.
      OnDismissDo onDismiss = instance.mOnDismiss;
      if (instance.layout != null && instance.view.getParent() != null) {
        instance.layout.removeView(instance.view);
        // The panel is shared, so it is set GONE only when no other view remains in it.
        if (instance.layout.getChildCount() == 0) {
          instance.layout.setVisibility(View.GONE);
        }
      }
      instance.mCanCancel = true;
      instance.mOnDismiss = null;
      instance.view = null;
      instance.layout = null;
      instance = null;
      if (onDismiss != null) onDismiss.onDismiss(false);
    }
  }

  public static void setInfo(String info) {
    if (instance != null && instance.isShowing()) {
      // The tip view is looked up from the inflated layout on each call rather than cached in a
      // field.
      TextView tv_info = (TextView) instance.view.findViewById(R.id.txt_loading_tip);
      tv_info.setText(info);
      tv_info.invalidate();
    }
  }

}
