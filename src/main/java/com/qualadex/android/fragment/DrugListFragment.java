/*
 * Presents a searchable drug list and routes taps either to a drug detail screen or to the upgrade
 * screen. Every change to the search text queries FdbData.searchDrug and hands the results to the
 * adapter, which redraws the whole list. onResume recomputes mHasAccess from the user's upgrade
 * status. The inner adapter's click listener reads that flag at tap time to choose the
 * destination.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.fdb.FdbData;
import com.qualadex.android.fdb.model.DrugSearch;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;

import io.realm.RealmResults;

public class DrugListFragment extends BaseFragment implements SearchView.OnQueryTextListener {
    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    private DrugRecycleAdapter mAdapter;
    /**
     * Cached access flag, read by the row click listeners; it reflects the upgrade status as of
     * the last onResume.
     */
    private boolean mHasAccess;

    public static DrugListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        DrugListFragment fragment = new DrugListFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Update access and cache result.
     */
    private void updateAccess() {
        Debug.v();

        // Resetting to false first means any status other than an active trial or no upgrade
        // available denies access, including a null status.
        mHasAccess = false;
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);

        if (null != upgradeStatus.status &&
            (UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE == upgradeStatus.status ||
            UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE == upgradeStatus.status)) {
            mHasAccess = true;
        }

        Debug.v("hasAccess: %b", mHasAccess);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * A non-static inner class, so its row listeners can read the fragment's mHasAccess. Its own
     * mContext shadows the fragment's.
     */
    public class DrugRecycleAdapter extends RecyclerView.Adapter<DrugRecycleAdapter.ViewHolderItem> {
        private final Context mContext;
        private RealmResults<DrugSearch> mDrugData;

        /**
         * Replaces the result set and refreshes every row, since no finer change information is
         * available.
         */
        void setDrugData(RealmResults<DrugSearch> drugs) {
            mDrugData = drugs;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Before the first search the data is null, so the list shows zero rows.
            return (null != mDrugData) ? mDrugData.size() : 0;
        }

        private DrugRecycleAdapter(@NonNull Context context) {
            mContext = context;
        }

        @NonNull
        @Override
        public ViewHolderItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.item_drug, parent, false);
            return new ViewHolderItem(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolderItem holder, int position) {
            holder.bind();
        }

        class ViewHolderItem extends RecyclerView.ViewHolder {
            private TextView mTextView;

            ViewHolderItem(@NonNull View itemView) {
                super(itemView);
                mTextView = itemView.findViewById(R.id.name);
            }

            void bind() {
                if (null != mDrugData) {
                    DrugSearch item = mDrugData.get(getAdapterPosition());

                    if (null != item) {
                        mTextView.setText(item.name);
                        // Generic drugs are shown in bold, and brand entries in normal weight.
                        mTextView.setTypeface(null, item.is_generic ? Typeface.BOLD : Typeface.NORMAL);
                        // The listener captures this row's item, and each rebind replaces it.
                        // Recycled views therefore always open the drug currently shown.
                        mTextView.setOnClickListener(view -> {
                            // Hide keyboard
                            Utils.hideKeyboard(mContext, view);

                            // Setup destination
                            if (mHasAccess) {
                                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                                navigationItemAsset.setNavigationDestination("internal_fdb_drug");
                                // The detail destination receives the row's generic drug id as its
                                // extra int.
                                navigationItemAsset.setExtraInt((int) item.generic_drug_id);
                                // Requires the adapter's context to be an Activity, otherwise this
                                // cast fails.
                                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                            } else {
                                FragmentFactory.showUpgradeScreen(mContext);
                            }
                        });
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dispensable_drug_list, container, false);

        mAdapter = new DrugRecycleAdapter(mContext);

        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);

        mSearchView = mView.findViewById(R.id.search);
        mSearchView.setOnQueryTextListener(this);

        return mView;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The list already follows every keystroke, so submitting adds nothing here. Returning
        // false leaves the SearchView's default submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Debug.v(newText);
        // A new query runs on each text change, including deletions.
        mAdapter.setDrugData(FdbData.getInstance().searchDrug(newText));
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(App.getInstance(mContext).getProductName());
        mSearchView.setQuery(null, false);
        mRecyclerView.requestFocus();

        // Recomputed on every resume, so coming back from the upgrade screen picks up a changed
        // status.
        updateAccess();
    }

    @Override
    public void updateView(int action) {
        // Do nothing
    }
}
