/*
 * Lets touch paging follow isEnabled(). Both touch entry points check it on every event, so the
 * pager can be switched on or off between gestures without any other state.
 */
package com.telvibex.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping follows isEnabled(): setEnabled(false) stops paging by touch, while
 * setCurrentItem still works.
 */
public class SwitchViewPager extends ViewPager {

    public SwitchViewPager(Context context) {
        super(context);
    }

    public SwitchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With && short-circuiting, a disabled pager never reaches ViewPager's touch handling, so
        // no drag state builds up. It answers false, so it neither intercepts the touch nor claims
        // it.
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }
}
