/*
 * Shows either the base category rows or a flat list of mnemonic titles. The flat list is used
 * while show-as-list is on or a search query is non-empty. Searches run through an Android Filter,
 * which filters off the main thread and then replaces the list and refreshes on publish. Results
 * are limited to categories the user owns; when the user owns none, results appear only in
 * show-as-list mode.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashSet;

public class CategoriesMnemonicItemAdapter extends CategoriesItemAdapter implements Filterable {

    private boolean mShowAsList;
    private Filter mFilter;
    private ArrayList<MnemonicAsset> mFilteredMnemonics;
    /**
     * Ids of purchased categories. They are read once at construction, so later purchases are not
     * picked up by this instance.
     */
    private HashSet<Integer> mOwnedCategories;
    private String mQuery;

    public CategoriesMnemonicItemAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, fragmentManager, navigationItemAsset, null);
        mFilteredMnemonics = new ArrayList<>();
        mFilter = new MnemonicsFilter();
        mOwnedCategories = PurchaseOrderHelper.getPurchaseCategoryData(mContext).purchasedCategoryIds;
    }

    @Override
    public int getItemViewType(int position) {
        // In list mode every row, including row 0, uses the mnemonic type, so no base rows appear
        // at all.
        if (shouldShowAsMnemonicsList()) {
            return 3;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 3:
                return new MnemonicItemHolder(mLayoutInflater.inflate(R.layout.simple_mnemonic_row, parent, false));

            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == 3) {
            MnemonicItemHolder mnemonicItemHolder = (MnemonicItemHolder) holder;

            // The position indexes the filtered list directly, with no header offset.
            MnemonicAsset mnemonicAsset = mFilteredMnemonics.get(position);

            mnemonicItemHolder.mnemonicTitle.setText(mnemonicAsset.getTitle());
            mnemonicItemHolder.mnemonicTitle.setContentDescription("Position " + position);
            mnemonicItemHolder.itemView.setContentDescription(mnemonicAsset.getTitle());

            // Passes the whole current filtered list along with the tapped item, so the pager
            // opens on that item within the visible results.
            mnemonicItemHolder.itemView.setOnClickListener(v -> startMnemonicPager(mFilteredMnemonics, mnemonicAsset));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        if (shouldShowAsMnemonicsList()) {
            return mFilteredMnemonics.size();
        } else {
            return super.getItemCount();
        }
    }

    /**
     * Stores the given list as is and rebinds everything. It is also the path for filter results.
     */
    public void setMnemonicsList(@NonNull ArrayList<MnemonicAsset> mnemonics) {
        Debug.v();
        mFilteredMnemonics = mnemonics;
        notifyDataSetChanged();
    }

    /**
     * Does not refilter or refresh. The new mode takes effect on the next refresh or
     * setSearchQuery call.
     */
    public void setShowAsList(boolean showAsList) {
        Debug.v();
        mShowAsList = showAsList;
    }

    private boolean shouldShowAsMnemonicsList() {
        return mShowAsList || !TextUtils.isEmpty(mQuery);
    }

    /**
     * Filtering is asynchronous, so the refresh below first shows the current list and the results
     * replace it later. An empty query while not in list mode skips filtering and returns to the
     * category rows.
     */
    public void setSearchQuery(@Nullable String query) {
        Debug.v(query);
        mQuery = query;
        
        if (shouldShowAsMnemonicsList()) {
            getFilter().filter(mQuery);
        }
        
        notifyDataSetChanged();
    }
    
    public String getSearchQuery() {
        return mQuery;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class MnemonicItemHolder extends RecyclerView.ViewHolder {

        TextView mnemonicTitle;

        MnemonicItemHolder(View itemView) {
            super(itemView);
            mnemonicTitle = itemView.findViewById(R.id.title);
        }

    }

    private class MnemonicsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Debug.v(constraint);

            FilterResults results = new FilterResults();
            ArrayList<MnemonicAsset> toSearch = new ArrayList<>();

            // Limits the search to mnemonics under this navigation item's resource id.
            HashSet<Integer> parentIds = new HashSet<Integer>() {{
                add(mNavigationItemAsset.getResourceId());
            }};
            for (MnemonicAsset mnemonicAsset : AssetHelper.searchMnemonics(mContext.getContentResolver(), parentIds, constraint, null)) {
                // When the user owns some categories, only matches in those categories are kept.
                // When the user owns none, every match is kept in list mode and none during a
                // plain search.
                if (getOwnedCategories().size() > 0) {
                    if (getOwnedCategories().contains(mnemonicAsset.getCategoryId())) {
                        toSearch.add(mnemonicAsset);
                    }
                } else {
                    if (isShowingAsList()) {
                        toSearch.add(mnemonicAsset);
                    }
                }
            }

            results.values = toSearch;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<MnemonicAsset> foundMnemonics = (ArrayList<MnemonicAsset>) results.values;
            setMnemonicsList(foundMnemonics);
        }

    }

    private HashSet getOwnedCategories() {
        return mOwnedCategories;
    }

    private boolean isShowingAsList() {
        return mShowAsList;
    }

}
