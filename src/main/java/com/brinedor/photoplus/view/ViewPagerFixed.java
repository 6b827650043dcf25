/*
 * Wraps ViewPager's touch handling so that an exception thrown while handling or intercepting a
 * touch event is printed and reported as not handled instead of propagating.
 */
package com.brinedor.photoplus.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerFixed extends ViewPager{
  public ViewPagerFixed(Context context) {
    super(context);
  }

  public ViewPagerFixed(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    boolean bRet = false;
    try {
      // If the call throws, bRet stays false and the event counts as not consumed.
      bRet = super.onTouchEvent(ev);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bRet;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean bRet = false;
    try {
      bRet = super.onInterceptTouchEvent(ev);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bRet;
  }
}
