/*
 * Routes both buttons of the content layout to one MyDialogListener, which tells them apart by
 * view id.
 */
package com.brinedor.photoplus.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.brinedor.photoplus.R;

/**
 * Downgrade/upgrade dialog on view_mydialog. Both buttons go to the listener, which dismisses.
 */
public class MyDialog extends Dialog implements View.OnClickListener {

    public interface MyDialogListener {
        void onClick(View v);
    }

    MyDialogListener listener;

    public MyDialog(Context context, int themeResId, MyDialogListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Wiring here rather than in the constructor means the buttons already exist, and any
        // layout that is set must contain both ids.
        findViewById(R.id.view_mydialog_downgrade).setOnClickListener(this);
        findViewById(R.id.view_mydialog_upgrade).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps do nothing and the dialog stays open.
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
