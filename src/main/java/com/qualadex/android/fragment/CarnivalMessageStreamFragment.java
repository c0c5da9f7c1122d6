/*
 * Lists in-app messages with swipe-to-dismiss and a blank state. Each onResume registers an
 * adapter observer and reloads the messages, and onPause unregisters the observer, so the blank
 * state is kept in step only while the fragment is resumed. A reload asks CarnivalHelper for
 * supported messages and drops those before the starting index in the navigation item's extras. It
 * hands the rest to the adapter and then broadcasts that message status changed. The observer
 * shows or hides the blank-state view from the adapter's hasMessages on every change, insert or
 * remove.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.adapter.CarnivalMessageStreamAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class CarnivalMessageStreamFragment extends BaseFragment {

    public static final String KEY_STARTING_INDEX = "key_starting_index";

    private CarnivalMessageStreamAdapter mAdapter;
    private View mBlankStateHolder;
    private RecyclerView mRecyclerView;
    private RecyclerView.AdapterDataObserver mAdapterDataObserver;

    public static CarnivalMessageStreamFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        CarnivalMessageStreamFragment fragment = new CarnivalMessageStreamFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void reloadMessages() {
        Debug.v();
        // The boolean passed here is used only by CarnivalHelper; results arrive through the
        // callback.
        CarnivalHelper.loadSupportedMessages(mContext, true, (messages, result) -> {
            Debug.v();
            ArrayList filteredMessages = new ArrayList<>();

            if (mAdapter != null) {
                // getInt returns 0 when the key is missing, so every message is shown. With 5
                // messages and index 2, items 2 to 4 are kept (three); with index 5 or more the
                // filtered list is empty and the adapter is cleared.
                int startingIndex = mNavigationItemAsset.getExtraBundle().getInt(KEY_STARTING_INDEX);
                if (startingIndex < messages.size()) {
                    filteredMessages.addAll(messages.subList(startingIndex, messages.size()));
                }

                mAdapter.updateMessages(filteredMessages);
            }

            // Sent even when mAdapter is null, so listeners hear of the reload either way.
            CarnivalHelper.sendBroadcastForMessageStatusChanged(mContext);
        });
    }

    @Override
    public void onClick(View view) {
        // Do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // Created in onCreate, so the adapter outlives view recreation; onResume and onPause rely
        // on it being non-null.
        mAdapter = new CarnivalMessageStreamAdapter(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_message_stream, container, false);
        mBlankStateHolder = mView.findViewById(R.id.blank_state_holder);

        // Kept in a field so the same instance can be unregistered in onPause. onItemRangeChanged
        // is not overridden, so only full changes, inserts and removals update the blank state.
        mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
            private void setBlankStateVisibility() {
                mBlankStateHolder.setVisibility(mAdapter.hasMessages() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onChanged() {
                setBlankStateVisibility();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                setBlankStateVisibility();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                setBlankStateVisibility();
            }
        };

        mRecyclerView = mView.findViewById(R.id.recycler_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);

        ItemTouchHelper.Callback swipeTouchHelperCallback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Swipes work in either horizontal direction, and drag flags are 0, so items
                // cannot be moved.
                int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
                return ItemTouchHelper.Callback.makeMovementFlags(0, swipeFlags);
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                Debug.v();
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                Debug.v();
                // The adapter position, the list and the activity's coordinator layout go to the
                // adapter, which handles removal; mContext must be a BaseActivity.
                mAdapter.onItemDismiss(viewHolder.getAdapterPosition(), mRecyclerView, ((BaseActivity) mContext).getCoordinatorLayout());
            }
        };

        ItemTouchHelper swipeTouchHelper = new ItemTouchHelper(swipeTouchHelperCallback);
        swipeTouchHelper.attachToRecyclerView(mRecyclerView);

        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; without it, each resume would add the same
        // observer again.
        mAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        setToolbarTitle(mContext.getString(R.string.notifications));
        // Registered before reloadMessages so the adapter update from the reload reaches the
        // observer and sets the blank state.
        mAdapter.registerAdapterDataObserver(mAdapterDataObserver);
        reloadMessages();

        // The view event is tracked on every resume, not once per fragment.
        Analytics.getInstance().trackEvent(R.string.event_viewed_sailthru_message_stream);
    }

    @Override
    public void updateView(int arg) {
        // Do nothing
    }
}
