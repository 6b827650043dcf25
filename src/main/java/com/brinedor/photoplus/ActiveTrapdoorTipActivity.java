/*
 * Shows a tip dialog over its own layout each time the activity resumes, and once the positive
 * button is pressed it starts ActController in a new task and finishes. The dialog is built lazily
 * in onResume and dismissed and dropped in onStop, so coming back builds a fresh one.
 */
package com.brinedor.photoplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brinedor.photoplus.view.ActiciteTrapdoorTipDialog;

/**
 *
 *  查看入口的  提示
 *
 */

public class ActiveTrapdoorTipActivity extends Activity {
    private ActiciteTrapdoorTipDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.active_trapdoor_activity);
        super.onCreate(savedInstanceState);
    }
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        if (dialog ==null){
            dialog = new ActiciteTrapdoorTipDialog.Builder(this, new ActiciteTrapdoorTipDialog.Builder.ConfirmListener() {
                @Override
                public void onPositiveButtonClick(View view) {
                   // Cleared first, so the onStop that follows finish skips the dismiss call.
                   dialog=null;
                    Intent intent = new Intent(ActiveTrapdoorTipActivity.this,ActController.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }).create();
        }

        dialog.show();
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (dialog !=null){
            dialog.dismiss();
            dialog =null;
        }
        super.onStop();
    }
}
