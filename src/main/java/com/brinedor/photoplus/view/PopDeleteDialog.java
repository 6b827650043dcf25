/*
 * Shows a yes/no alert whose message is the setting_delete_local_tip string with the app name
 * filled in. Only the positive button acts, by broadcasting an event through MessageCenter, so the
 * deletion itself runs wherever that event is handled, not here.
 */
package com.brinedor.photoplus.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.brinedor.photoplus.R;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.MessageCenter;

/**
 * Asks after an import whether the original files are to be deleted; "yes" sends
 * REQ_FILE_IMPORT_DEL_SOURCE_YES, "no" keeps them.
 */
public class PopDeleteDialog {

    public static void show(Activity act) {
        // The negative button has a null listener, so "no" only dismisses the dialog and sends
        // nothing.
        new AlertDialog.Builder(act)
                .setMessage(String.format(act.getString(R.string.setting_delete_local_tip), act.getString(R.string.app_name)))
                .setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The event goes out with no payload, so the dialog hands over no list of
                        // files.
                        MessageCenter.sendMessage(Event.REQ_FILE_IMPORT_DEL_SOURCE_YES);
                    }
                })
                .setNegativeButton(R.string.dialog_nagetive, null)
                .show();
    }
}
