/*
 * Shows interactive case studies in a RecyclerView, one row per grouping, with the name rendered
 * from HTML and a lock icon on groupings the user has not purchased. updateData swaps in a new
 * list and redraws every row. Tapping a purchased row opens the case study screen for that
 * grouping's id. Tapping any other row opens the upgrade screen with a source string built from
 * the id.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class InteractiveCaseStudyListAdapter extends RecyclerView.Adapter {
	private ArrayList<GroupingAsset> mGroupingAssets = new ArrayList<>();
	private Context mContext;

	public InteractiveCaseStudyListAdapter(@NonNull Context context) {
		Debug.v();

		mContext = context;
	}

	// =============================================================================================
	// RecyclerView.Adapter Methods
	// =============================================================================================

	@Override
	public int getItemCount() {
		return mGroupingAssets.size();
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// All rows come from onCreateViewHolder as ItemViewHolder, so this cast always holds.
		ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
		itemViewHolder.bind();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.interactive_case_study_list_item, parent, false));
	}


	public void updateData(@NonNull ArrayList<GroupingAsset> groupingAssets) {
		Debug.v();

		// The adapter keeps the caller's list instance rather than a copy of it.
		mGroupingAssets = groupingAssets;
		notifyDataSetChanged();

	}

	private class ItemViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
		TextView content;
		ImageView lockIcon;

		ItemViewHolder(View view) {
			super(view);

			content = view.findViewById(R.id.content);
			lockIcon = view.findViewById(R.id.lock_icon);
		}

		@Override
		public void bind() {
			// The item is read from the current list at bind time, so a tap acts on the grouping
			// this row last showed.
			final GroupingAsset groupingAsset = mGroupingAssets.get(getAdapterPosition());

			content.setText(Html.fromHtml(groupingAsset.getName()));
			// The lock icon shows only while the grouping is unpurchased, matching the branch the
			// click listener takes.
			lockIcon.setVisibility(groupingAsset.isPurchased() ? View.GONE : View.VISIBLE);

			itemView.setOnClickListener(view -> {
				if (groupingAsset.isPurchased()) {
					NavigationItemAsset asset = new NavigationItemAsset();
					asset.setNavigationDestination("interactive_case_study");
					asset.setResourceId(groupingAsset.getId());

					// The context must be an Activity for this cast to succeed.
					FragmentFactory.setFragment((Activity) mContext, asset);
				} else {
					// show the upgrade screen
					String source = mContext.getString(R.string.property_upgrade_screen_source_search_result_cell_x, groupingAsset.getId());
					FragmentFactory.showUpgradeScreen(mContext, source, null);
				}
			});

		}
	}

}
