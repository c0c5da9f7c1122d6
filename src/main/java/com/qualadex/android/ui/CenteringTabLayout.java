package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.google.android.material.tabs.TabLayout;

/**
 * When a Tab Layout is stretched out wide enough to cover the entire screen.
 * The tabs are not centered.
 * This view manipulates the tab layout but it does not allow scrolling
 *
 */
public class CenteringTabLayout extends TabLayout {

    public CenteringTabLayout(Context context) {
        super(context);
    }

    public CenteringTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenteringTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Touches are never taken by the scroll container, so they always reach the tabs themselves.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Don't allow scrolling at all (Hack)
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Relies on the tab strip being the TabLayout's first child.
        ViewGroup tabStrip = (ViewGroup) getChildAt(0);
        View firstTab = tabStrip.getChildAt(0);
        View lastTab = tabStrip.getChildAt(tabStrip.getChildCount() - 1);
        // With no tabs, getChildAt returns null for both, and no padding is set.
        if ((firstTab != null) && (lastTab != null)) {
            // Set padding to the tab strip
            int horizontalPadding = (getWidth() / 2) - (firstTab.getWidth() / 2);
            int horizontalPaddingEnd = (getWidth() / 2) - (lastTab.getWidth() / 2);
            ViewCompat.setPaddingRelative(tabStrip, horizontalPadding, 0, horizontalPaddingEnd, 0);
        }
    }
}
