/*
 * Wires the keypad once the layout has inflated: onFinishInflate makes this view the click
 * listener of each key in KEYS that exists, and the long-click listener of the cancel key. Clicks
 * forward the raw view id, so the listener tells digits, cancel and camera apart by comparing ids.
 */
package com.brinedor.photoplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brinedor.photoplus.R;

/**
 * Numeric keypad of the PIN screens. Each key (btn0..btn9, frm_cancel, frm_camera) reports its view
 * id to the listener; a long press on frm_cancel reports CLEAR (100), which empties the entry.
 */
public class LockNumberView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    public interface NumberButtonClickLstener {
        void click(int id);
    }

    /**
     * Must differ from every key's view id, since both arrive through the same click method.
     */
    public static final int CLEAR = 100;

    static final int[] KEYS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5,
            R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9, R.id.frm_cancel, R.id.frm_camera};

    NumberButtonClickLstener listener;

    public LockNumberView(Context context) {
        super(context);
    }

    public LockNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int id : KEYS) {
            View key = findViewById(id);
            // Keys missing from the inflated layout are skipped.
            if (key != null) {
                key.setOnClickListener(this);
            }
        }
        View cancel = findViewById(R.id.frm_cancel);
        if (cancel != null) {
            cancel.setOnLongClickListener(this);
        }
    }

    public void setListener(NumberButtonClickLstener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.click(v.getId());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            listener.click(CLEAR);
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
