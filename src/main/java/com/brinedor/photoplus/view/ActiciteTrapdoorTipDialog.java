/*
 * A tip dialog made by its nested Builder. create inflates the active_trapdoor_tip layout into a
 * MyDialog-styled dialog, wires its single button to the caller's ConfirmListener, and then
 * dismisses. The three constructors only pass their arguments on to Dialog.
 */
package com.brinedor.photoplus.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brinedor.photoplus.R;

public class ActiciteTrapdoorTipDialog extends Dialog{

    public ActiciteTrapdoorTipDialog(Context context) {
        super(context);
    }

    public ActiciteTrapdoorTipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ActiciteTrapdoorTipDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {
        private Context context;
        private ConfirmListener listener;

        private  View contentView;

        public Builder(Context context, ConfirmListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public ActiciteTrapdoorTipDialog create() {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each create call builds a new dialog, and the click handler captures that instance
            // to dismiss it.
            final ActiciteTrapdoorTipDialog dialog = new ActiciteTrapdoorTipDialog(context, R.style.MyDialog);
            View layout = inflater.inflate(R.layout.active_trapdoor_tip, null);


            // The clickable view has id negativeButton but reports onPositiveButtonClick. With a
            // null listener the click only dismisses.
            LinearLayout btnVideo = (LinearLayout) layout.findViewById(R.id.negativeButton);
            btnVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onPositiveButtonClick(v);
                    }
                    dialog.dismiss();
                }
            });


            dialog.setContentView(layout);
            // Back press cannot cancel it, so the user closes it through the button.
            dialog.setCancelable(false);

            return dialog;

        }


        /**
         * Called before the dialog is dismissed, with the tapped view.
         */
        public interface ConfirmListener{
            void onPositiveButtonClick(View v);
        }


    }

}
