/*
 * Shows recent saved searches as rows of HTML-formatted names and turns a tap into navigation.
 * setRecentSearches replaces the list and redraws the rows, and each holder reads its search when
 * it is bound. On a tap, an owned search builds a NavigationItemAsset that takes its destination
 * and resource id from the search, with extras chosen by destination type. An unowned search
 * targets the upgrade destination instead. Either way the asset is passed to FragmentFactory with
 * the context cast to Activity.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

public class RecentSearchesAdapter extends RecyclerView.Adapter<RecentSearchesAdapter.RecentSearchHolder> {
    private Context mContext;
    /**
     * The list starts empty, so the count is zero until setRecentSearches is called.
     */
    private ArrayList<SavedSearch> mRecentSearches = new ArrayList<>();
    private LayoutInflater mLayoutInflater;

    public RecentSearchesAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    class RecentSearchHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private TextView recentSearchItem;

        RecentSearchHolder(@NonNull View itemView) {
            super(itemView);

            recentSearchItem = itemView.findViewById(R.id.recent_search_item);
        }

        @Override
        public void bind() {
            final SavedSearch savedSearch = mRecentSearches.get(getAdapterPosition());

            // The name is parsed as HTML, so any markup in it shows as styled text rather than raw
            // tags.
            recentSearchItem.setText(Html.fromHtml(savedSearch.name));

            // The listener captures this row's search and is replaced each time a recycled row is
            // bound again.
            itemView.setOnClickListener(view -> {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();

                if (savedSearch.owned) {
                    navigationItemAsset.setNavigationDestination(savedSearch.assetDestination);
                    navigationItemAsset.setResourceId(savedSearch.id);

                    // A destination not listed below still navigates with its destination and
                    // resource id set, but without any extras.
                    switch (savedSearch.assetDestination) {
                        // Monograph and mnemonic destinations carry both the category id and the
                        // search name.
                        case "monograph":
                        case "mnemonic":
                            navigationItemAsset.setExtraInt(savedSearch.categoryId);
                            navigationItemAsset.setExtraString(savedSearch.name);
                            break;
                        // These destinations carry only the category id.
                        case "monograph_category":
                        case "monograph_categories":
                        case "topic_categories":
                        case "flashcard":
                        case "term":
                        case "topics":
                            navigationItemAsset.setExtraInt(savedSearch.categoryId);
                            break;
                        // A topic is passed as a TopicAsset parcelable holding the id, the
                        // category and the subtopic path taken from extraString, along with the
                        // name.
                        case "topic": {
                            TopicAsset topicAsset = new TopicAsset();
                            topicAsset.setId(savedSearch.id);
                            topicAsset.setCategoryId(savedSearch.categoryId);
                            topicAsset.setSubTopicPath(savedSearch.extraString);
                            navigationItemAsset.setExtraParcelable(topicAsset);
                            navigationItemAsset.setExtraString(savedSearch.name);
                            break;
                        }
                    }
                } else {
                    // Unowned searches get only the upgrade destination, with no resource id or
                    // extras.
                    navigationItemAsset.setNavigationDestination("upgrade");
                }

                // The cast needs an Activity context, so the adapter must be built with one for
                // taps to work.
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
            });
        }
    }

    @Override
    public int getItemCount() {
        return mRecentSearches.size();
    }

    /**
     * Swaps in the given list and redraws every row.
     */
    public void setRecentSearches(@NonNull ArrayList<SavedSearch> recentSearches) {
        mRecentSearches = recentSearches;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecentSearchHolder holder, int position) {
        holder.bind();
    }

    @NonNull
    @Override
    public RecentSearchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecentSearchHolder(
                mLayoutInflater.inflate(R.layout.recent_search_item, parent, false)
        );
    }
}
