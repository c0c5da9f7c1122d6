package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that can ignore touches entirely, turn paging off, or stop forward swipes on a given
 * page.
 */
public class CustomViewPager extends ViewPager {

    //
    // Members

    // ViewPager behavior flags

    private boolean pagingEnabled = true;
    private boolean pagingRightLimited = false;
    private boolean receiveEvents = true;
    private int pagingRightLimit = 0;

    // Touch tracking helpers

    private float startDragX;

    //region CONSTRUCTORS

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns false to block the event. Because callers use &&, the ViewPager never sees a blocked
     * event.
     */
    private boolean performPagingBehavior(MotionEvent event) {
        // Limit paging to left

        if (!pagingEnabled) {
            return false;
        }

        if (pagingRightLimited) {
            // startDragX is recorded only on ACTION_DOWN while on the limit page.
            if (getCurrentItem() == pagingRightLimit) {
                final float x = event.getX();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        startDragX = x;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // A finger moving left, toward the next page, is blocked. For example,
                        // down at 500 then move to 450 is blocked, while a move to 550 still pages
                        // back.
                        if (startDragX > x) {
                            // Prevent page scrolling beyond max value

                            return false;
                        }

                        break;
                    }
                    default:
                        break;
                }
            }
        }

        return true;
    }

    /**
     * Get max paging position
     *
     * @return max paging position
     */
    public int getPagingRightLimit() {
        return pagingRightLimit;
    }

    //endregion

    //region OVERRIDE METHODS

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!receiveEvents) {
            return false;
        }

        return performPagingBehavior(event) && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!receiveEvents) {
            return false;
        }

        return performPagingBehavior(event) && super.onTouchEvent(event);
    }

    //endregion

    //region PUBLIC METHODS

    /**
     * Enable/Disable paging
     *
     * @param enabled
     *      value indicating if paging is enabled
     */
    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    /**
     * Set max paging position
     *
     * @param maxPosition
     *      max paging position
     */
    public void setPagingRightLimit(int maxPosition) {
        pagingRightLimit = maxPosition;
    }

    /**
     * Set whether paging on the right should be limited.
     *
     * @param limited
     *      value indicating if paging on the right should be limited
     */
    public void setPagingRightLimited(boolean limited) {
        pagingRightLimited = limited;

        if (pagingRightLimited) {
            // Enabling the limit pins it to the current page. A later setPagingRightLimit call can
            // move it.
            setPagingRightLimit(getCurrentItem());
        }
    }

    /**
     * Set the value indicating if the view pager responds to touch events.
     *
     * @param enabled
     *      value indicating whether the view pager responds to touch events
     */
    public void setReceiveEvents(boolean enabled) {
        receiveEvents = enabled;
    }

    //endregion

}
