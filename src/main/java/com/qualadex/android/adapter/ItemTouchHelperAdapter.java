package com.qualadex.android.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Implemented by adapters whose items can be dragged or swiped away through an
 * {@link androidx.recyclerview.widget.ItemTouchHelper}.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called when the drag or swipe interaction with an item is over.
     *
     * @param viewHolder the holder of the item.
     */
    void onClearView(RecyclerView.ViewHolder viewHolder);

    /**
     * Called when an item was swiped away.
     *
     * @param position          the adapter position of the item.
     * @param recyclerView      the list holding the item.
     * @param coordinatorLayout the layout to show an undo message in, if any.
     */
    void onItemDismiss(int position, @NonNull RecyclerView recyclerView, @Nullable CoordinatorLayout coordinatorLayout);

    /**
     * Called when an item was dragged over another one.
     *
     * @param fromPosition the adapter position of the dragged item.
     * @param toPosition   the adapter position it was dropped at.
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * Called when the user starts dragging or swiping an item.
     *
     * @param viewHolder the holder of the item.
     */
    void onItemSelected(RecyclerView.ViewHolder viewHolder);
}
