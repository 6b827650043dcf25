/*
 * Shows a notice after an export over the activity's shared message panel. The notice has a switch
 * whose state is saved as the never-show preference. show() first calls hide(), then inflates the
 * dialog into the panel and makes the panel visible. A tap on the panel or on the acknowledge
 * button clears the panel's click listener and hides the notice. The single static instance holds
 * the panel and view. hide() detaches the view, sets the panel GONE and clears all three
 * references.
 */
package com.brinedor.photoplus.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.brinedor.photoplus.ActController;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;

public class PopExportSuccess {
  public FrameLayout layout;
  View view;

  static PopExportSuccess instance;

  public static void show() {
    // Removing any earlier notice keeps only one dialog view from this class in the panel.
    hide();
    instance = new PopExportSuccess();
    instance.layout = (FrameLayout) ActController.instance.findViewById(R.id.msgpanel);
    instance.view = View.inflate(ActController.instance, R.layout.dialog_export_success, null);

    instance.layout.addView(instance.view);
    instance.layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        instance.layout.setOnClickListener(null);
        hide();
      }
    });

    final Switch btn_switch = (Switch) instance.view.findViewById(R.id.switch_never);
    btn_switch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The preference is written on every tap, so toggling twice stores false again.
        RP.Data.setExportDialogAppearNever(btn_switch.isChecked());
      }
    });

    TextView btn_iknow = (TextView) instance.view.findViewById(R.id.btn_iknow);
    btn_iknow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The panel's listener goes too, as on a tap on the panel.
        instance.layout.setOnClickListener(null);
        hide();
      }
    });

    instance.layout.setVisibility(View.VISIBLE);
  }

  public static boolean isShowing() {
    // True from show() until hide(); the panel's visibility is not checked here.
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
      instance = null;
    }
  }
}
