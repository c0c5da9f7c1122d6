/*
 * Lists the attachments of one navigation item in a vertical RecyclerView. newInstance stores the
 * item under the argument key that BaseFragment.onCreate reads into mNavigationItemAsset.
 * onCreateView builds the adapter for that item, onActivityCreated starts loader 100, and
 * onLoadFinished passes the resulting holder list through updateView to the adapter. Each resume
 * resets the toolbar title to the item's name.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.AttachmentsAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.AttachmentsListLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

public class AttachmentsListFragment extends BaseFragment {

    /**
     * Loader id shared by onCreateLoader, onLoadFinished and updateView; any other id falls
     * through to BaseFragment.
     */
    private static final int LOADER_ATTACHMENTS = 100;

    private AttachmentsAdapter mAdapter;
    /**
     * Holds the last list the loader delivered; it starts empty and is replaced, not appended to,
     * on each load.
     */
    private ArrayList<AttachmentsAdapter.AttachmentHolder> mAttachmentHolders = new ArrayList<>();

    public static AttachmentsListFragment newInstance(@NonNull NavigationItemAsset navigationItem) {
        Debug.v("navigationItem: %s", navigationItem);

        AttachmentsListFragment fragment = new AttachmentsListFragment();
        Bundle bundle = new Bundle();
        // This key must match the one BaseFragment.onCreate reads, or mNavigationItemAsset stays
        // null.
        bundle.putParcelable("key_navigation_item_asset", navigationItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so mAdapter exists when results arrive; initLoader reuses
        // a live loader with this id, for example after a configuration change, and redelivers its
        // last result instead of starting again.
        mLoaderManager.initLoader(LOADER_ATTACHMENTS, null, this);
    }

    /**
     * The body is empty, but the method is required because BaseFragment implements
     * View.OnClickListener.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Logged once per fragment creation, not on each resume.
        Analytics.getInstance().trackEvent(R.string.event_viewed_attachments);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_ATTACHMENTS:
                return new AttachmentsListLoader(mContext, mNavigationItemAsset);
            default:
                // Unknown ids get BaseFragment's plain Loader, which performs no loading.
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        mAdapter = new AttachmentsAdapter(mContext, mNavigationItemAsset);

        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mAdapter);

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v();

        switch (loader.getId()) {
            case LOADER_ATTACHMENTS:
                // Unchecked cast: the code relies on AttachmentsListLoader delivering an ArrayList
                // of AttachmentHolder, and any other type throws ClassCastException here.
                mAttachmentHolders = (ArrayList<AttachmentsAdapter.AttachmentHolder>) data;
                updateView(loader.getId());
                break;
            default:
                super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // This needs a non-null mNavigationItemAsset, which newInstance supplies through its
        // @NonNull argument.
        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @Override
    public void updateView(int id) {
        Debug.v("id: %d", id);

        switch (id) {
            case LOADER_ATTACHMENTS:
                // The adapter receives the whole current list; ids other than 100 change nothing.
                mAdapter.updateData(mAttachmentHolders);
                break;
        }
    }
}
