/*
 * Shows a full-screen popup menu that slides its menu panel up from the bottom and closes on a
 * tap. show() dismisses any current menu and builds a focusable PopupWindow sized to the screen
 * dimensions kept in UIUtil. It inflates the given layout as content and starts a 300 ms
 * accelerating slide-in on the view with id menu_panel. It then shows the popup at the bottom of
 * the window that holds the given view. The popup is the click listener of the content root, so a
 * click there calls hide().
 */
package com.brinedor.photoplus.view;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.brinedor.photoplus.R;
import com.brinedor.photoplus.common.UIUtil;

public class PopMenu extends PopupWindow implements View.OnClickListener {
  static PopMenu instance;

  public static void show(View view, int layoutView) {
    if (instance != null) {
      if (instance.isShowing()) {
        instance.dismiss();
      }
      instance = null;
    }
    instance = new PopMenu();

    //popupwindow 属性
    instance.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // Being focusable lets the popup receive key events, such as back, ahead of the activity
    // beneath it.
    instance.setFocusable(true);
    instance.setOutsideTouchable(false);
    instance.setTouchable(true);
    instance.setWidth(UIUtil.width);
    instance.setHeight(UIUtil.height);
    instance.setBackgroundDrawable(new ColorDrawable());

    View contentView = LayoutInflater.from(view.getContext()).inflate(layoutView, null);
    contentView.setFocusable(true);
    contentView.setFocusableInTouchMode(true);
    // Only clicks that reach the root close the menu; a child with its own click listener handles
    // its click instead.
    contentView.setOnClickListener(instance);
    View menu_panel = contentView.findViewById(R.id.menu_panel);
    {
      final Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_in_bottom);
      animation.setDuration(300);
      animation.setInterpolator(new AccelerateInterpolator());
      menu_panel.startAnimation(animation);
    }

    instance.setContentView(contentView);
    instance.showAtLocation(view, Gravity.BOTTOM, 0, 0);
  }

  public static void hide() {
    if (instance != null) {
      if (instance.isShowing()) {
        instance.dismiss();
      }
    }
    // The reference is cleared even when the popup was already dismissed some other way.
    instance = null;
  }

  @Override
  public void onClick(View v) {
    hide();
  }
}
