/*
 * Lets the user drag the view it is attached to around the screen, keeping it within UIUtil.width
 * and UIUtil.height. Each move shifts the view's layout by the raw-coordinate change since the
 * previous event. The start point recorded on down decides, on release, whether the gesture counts
 * as a tap.
 */
package com.brinedor.photoplus.view;

import android.view.MotionEvent;
import android.view.View;

import com.brinedor.photoplus.common.UIUtil;

public class ViewMoveTouchListener implements View.OnTouchListener {
    int lastX;
    int lastY;

    int s_x;
    int s_y;

    boolean moved;

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                s_x = lastX = (int) ev.getRawX();// 获取触摸事件触摸位置的原始X坐标
                s_y = lastY = (int) ev.getRawY();// 获取触摸事件触摸位置的原始Y坐标
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the view moves under the finger, which
                // would shift coordinates relative to the view.
                int dx = (int) ev.getRawX() - lastX;
                int dy = (int) ev.getRawY() - lastY;

                int l = v.getLeft() + dx;
                int b = v.getBottom() + dy;
                int r = v.getRight() + dx;
                int t = v.getTop() + dy;
                // 下面判断移动是否超出屏幕
                if (l < 0) {
                    l = 0;
                    // Clamping keeps the size: at l = -15 on a 100 px wide view, l becomes 0 and r
                    // becomes 100.
                    r = l + v.getWidth();
                }
                if (r > UIUtil.width) {
                    r = UIUtil.width;
                    l = r - v.getWidth();
                }
                if (t < 0) {
                    t = 0;
                    b = t + v.getHeight();
                }
                if (b > UIUtil.height) {
                    b = UIUtil.height;
                    t = b - v.getHeight();
                }
                v.layout(l, t, r, b);

                lastX = (int) ev.getRawX();
                lastY = (int) ev.getRawY();
                moved = true;
                break;
            // With a start at (100, 200) and a last position of (106, 204), both offsets are under
            // 10, so false is returned.
            case MotionEvent.ACTION_UP:
                // a release close to the start point is not consumed
                if (Math.abs(lastX - s_x) < 10 && Math.abs(lastY - s_y) < 10) {
                    return false;
                }
                break;
            default:
                break;
        }

        // Down returns false because moved was just reset. After any move, each later event
        // returns true, including a release away from the start.
        return moved;
    }
}
