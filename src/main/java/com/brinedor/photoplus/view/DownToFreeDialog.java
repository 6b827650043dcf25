package com.brinedor.photoplus.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.brinedor.photoplus.R;

/**
 * Downgrade/upgrade dialog on view_mydialog. Either button dismisses it, then goes to the listener.
 */
public class DownToFreeDialog extends Dialog implements View.OnClickListener {

    public interface DownToFreeDialogListener {
        void onClick(View v);
    }

    DownToFreeDialogListener listener;

    public DownToFreeDialog(Context context, int themeResId, DownToFreeDialogListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        findViewById(R.id.view_mydialog_downgrade).setOnClickListener(this);
        findViewById(R.id.view_mydialog_upgrade).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
