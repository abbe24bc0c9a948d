/*
 * Lets a horizontal ViewPager work inside a pull-to-refresh layout. onInterceptTouchEvent watches
 * each gesture and stops intercepting once the gesture turns mostly sideways, leaving it to the
 * child. The state is reset on down, up and cancel.
 */
package com.obdera.jianshe.phone.home.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Swipeview + vp
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    private float downY;
    private float downX;
    private boolean pagerDragging;
    /**
     * The platform touch slop in pixels, already scaled for screen density.
     */
    private int touchSlop;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                pagerDragging = false;
                // The down position is recorded, and the parent still receives the down event so
                // that a later vertical pull can start a refresh.
                intercept = super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向滑动时不拦截，交给 ViewPager 处理
                if (!pagerDragging) {
                    float y = ev.getY();
                    float x = ev.getX();
                    float dx = Math.abs(x - downX);
                    float dy = Math.abs(y - downY);
                    // Only a sideways move past the touch slop that is wider than it is tall locks
                    // the gesture for the pager.
                    if (dx > touchSlop && dx > dy) {
                        pagerDragging = true;
                    } else {
                        intercept = super.onInterceptTouchEvent(ev);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pagerDragging = false;
                intercept = super.onInterceptTouchEvent(ev);
                break;
            default:
                intercept = super.onInterceptTouchEvent(ev);
                break;
        }
        return intercept;
    }

}
