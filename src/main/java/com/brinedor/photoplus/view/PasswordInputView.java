package com.brinedor.photoplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * PIN display: one circle per digit of a 4-digit PIN, filled for each digit typed. The text is
 * set by the form from LockNumberView clicks, so the field takes no focus, cursor or keyboard.
 */
public class PasswordInputView extends EditText {

    public static final int DIGITS = 4;

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PasswordInputView(Context context) {
        this(context, null);
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setCursorVisible(false);
        setLongClickable(false);
        setBackground(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cell = w / (float) DIGITS;
        float radius = Math.min(cell, h) / 4f;
        float stroke = Math.max(2f, radius / 4f);
        float cy = getPaddingTop() + h / 2f;
        paint.setColor(getCurrentTextColor());
        paint.setStrokeWidth(stroke);
        int typed = length();
        for (int i = 0; i < DIGITS; i++) {
            paint.setStyle(i < typed ? Paint.Style.FILL : Paint.Style.STROKE);
            float cx = getPaddingLeft() + cell * i + cell / 2f;
            canvas.drawCircle(cx, cy, i < typed ? radius : radius - stroke / 2f, paint);
        }
    }
}
