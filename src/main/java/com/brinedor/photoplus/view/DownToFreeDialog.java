package com.brinedor.photoplus.view;

import android.content.Context;
import android.view.View;

/**
 * MyDialog that dismisses itself before it goes to the listener.
 */
public class DownToFreeDialog extends MyDialog {

    public interface DownToFreeDialogListener extends MyDialogListener {
    }

    public DownToFreeDialog(Context context, int themeResId, DownToFreeDialogListener listener) {
        super(context, themeResId, listener);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        super.onClick(v);
    }
}
