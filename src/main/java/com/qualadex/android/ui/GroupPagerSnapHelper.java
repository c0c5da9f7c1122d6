package com.qualadex.android.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.qualadex.android.Debug;

/**
 * A {@link SnapHelper} that pages a {@link LinearLayoutManager} by groups of items (e.g. the days
 * of a week): the list always settles with the first item of a group against the start edge (the
 * end edge for a reversed layout), and a fling moves by one whole group.
 */
public class GroupPagerSnapHelper extends SnapHelper {
    // ============================================================
    // Members
    // ============================================================
    private final int mGroupSize;
    private int mNextSnapPosition = 0;

    @Nullable
    private OrientationHelper mHorizontalHelper;
    @Nullable
    private OrientationHelper mVerticalHelper;

    // ============================================================
    // Constructors
    // ============================================================

    /**
     * @param groupSize number of items in a group (page)
     */
    public GroupPagerSnapHelper(int groupSize) {
        Debug.v("groupSize: %d", groupSize);
        mGroupSize = Math.max(1, groupSize);
    }

    // ============================================================
    // Public
    // ============================================================

    /**
     * @return adapter position of the first item of the group the list snaps (or snapped) to
     */
    public int getNextSnapPosition() {
        return mNextSnapPosition;
    }

    // ============================================================
    // SnapHelper Overrides
    // ============================================================
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToEdge(layoutManager, targetView, getHorizontalHelper(layoutManager));
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToEdge(layoutManager, targetView, getVerticalHelper(layoutManager));
        }
        return out;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        int firstPosition = findFirstVisiblePosition(layoutManager);
        if (firstPosition == RecyclerView.NO_POSITION) {
            return null;
        }

        // Snap to the group that shows most.
        int groupStart = (firstPosition / mGroupSize) * mGroupSize;
        if (firstPosition - groupStart >= (mGroupSize + 1) / 2) {
            groupStart += mGroupSize;
        }
        groupStart = clamp(layoutManager, groupStart);

        mNextSnapPosition = groupStart;
        return layoutManager.findViewByPosition(groupStart);
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int firstPosition = findFirstVisiblePosition(layoutManager);
        if (firstPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        int groupStart = (firstPosition / mGroupSize) * mGroupSize;
        int velocity = layoutManager.canScrollHorizontally() ? velocityX : velocityY;
        boolean forward = (velocity > 0) != isReverseLayout(layoutManager);

        int targetPosition;
        if (forward) {
            targetPosition = groupStart + mGroupSize;
        } else {
            // Back to the start of the current group, or to the previous group if it is already aligned.
            View firstView = layoutManager.findViewByPosition(firstPosition);
            boolean aligned = firstPosition == groupStart && firstView != null
                    && calculateDistanceToFinalSnap(layoutManager, firstView)[layoutManager.canScrollHorizontally() ? 0 : 1] == 0;
            targetPosition = aligned ? groupStart - mGroupSize : groupStart;
        }
        targetPosition = clamp(layoutManager, targetPosition);

        Debug.v("velocity: %d, targetPosition: %d", velocity, targetPosition);
        mNextSnapPosition = targetPosition;
        return targetPosition;
    }

    // ============================================================
    // Helpers
    // ============================================================
    private int clamp(@NonNull RecyclerView.LayoutManager layoutManager, int position) {
        int itemCount = layoutManager.getItemCount();
        if (position >= itemCount) {
            position = ((itemCount - 1) / mGroupSize) * mGroupSize;
        }
        return Math.max(0, position);
    }

    private int distanceToEdge(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView,
                               @NonNull OrientationHelper helper) {
        if (isReverseLayout(layoutManager)) {
            return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
        }
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    private int findFirstVisiblePosition(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        View child = layoutManager.getChildAt(0);
        return (child != null) ? layoutManager.getPosition(child) : RecyclerView.NO_POSITION;
    }

    private boolean isReverseLayout(@NonNull RecyclerView.LayoutManager layoutManager) {
        return layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).getReverseLayout();
    }

    @NonNull
    private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (mHorizontalHelper == null || mHorizontalHelper.getLayoutManager() != layoutManager) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHorizontalHelper;
    }

    @NonNull
    private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (mVerticalHelper == null || mVerticalHelper.getLayoutManager() != layoutManager) {
            mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return mVerticalHelper;
    }
}
