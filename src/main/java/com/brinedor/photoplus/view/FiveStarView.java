/*
 * Builder collects a text and a listener for each of two buttons, and create builds the dialog on
 * view_five_star with the MyDialog style and wires both buttons through bind. Each button click
 * calls its listener, if there is one, and then always dismisses the dialog, so listeners need not
 * dismiss it themselves.
 */
package com.brinedor.photoplus.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.brinedor.photoplus.R;

/**
 * "Rate us" dialog (view_five_star): five stars and two buttons whose listeners get this dialog
 * and BUTTON_POSITIVE / BUTTON_NEGATIVE.
 */
public class FiveStarView extends Dialog {

    public FiveStarView(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        Context context;
        CharSequence positiveText, negativeText;
        DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public FiveStarView create() {
            // create returns the dialog unshown, and the caller shows it.
            final FiveStarView dialog = new FiveStarView(context, R.style.MyDialog);
            // The content must be set before the buttons can be found, so setContentView comes
            // first.
            dialog.setContentView(R.layout.view_five_star);
            bind(dialog, (TextView) dialog.findViewById(R.id.positiveButton), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, (TextView) dialog.findViewById(R.id.negativeButton), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /**
         * A null text keeps the layout's label, and a null listener still leaves the button
         * dismissing the dialog.
         */
        void bind(final FiveStarView dialog, TextView button, CharSequence text,
                  final DialogInterface.OnClickListener listener, final int which) {
            if (text != null) {
                button.setText(text);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // Runs after the listener, so the dialog is still showing while the listener
                    // handles the click.
                    dialog.dismiss();
                }
            });
        }
    }
}
