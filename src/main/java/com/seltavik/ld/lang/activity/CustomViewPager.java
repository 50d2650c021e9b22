package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager of the fullscreen image view whose swiping can be switched off, so that a zoomed
 * TouchImageView can be dragged without turning the page.
 */
public class CustomViewPager extends ViewPager {
    /**
     * Starts true, so the pager swipes until a zoomed image turns paging off.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While off, touches are neither intercepted nor handled here, so they stay with the child
        // view.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
