/*
 * Draws one divider drawable under each visible RecyclerView child, unless a subclass excludes
 * that child by its view id.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;

public class RecyclerViewListDivider extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public RecyclerViewListDivider(@NonNull Context context) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.list_divider);
    }

    /**
     * Override hook: returning true for a child's id suppresses that child's divider; by default
     * no child is skipped.
     */
    protected boolean isIgnoreViewId(int viewId) {
        return false;
    }

    /**
     * Runs after the items are drawn, so dividers paint over them. Each one spans the list width
     * inside its horizontal padding, starts at the child's bottom edge and is as tall as the
     * drawable's intrinsic height.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (isIgnoreViewId(child.getId())) {
                continue;
            }
            int top = child.getBottom();
            int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
