/*
 * Shows learning modules in a RecyclerView using a shared simple list row layout. The row adds a
 * status line built from viewed and total item counts, and a lock icon when the module is not
 * owned. updateData swaps in a new list and redraws every row. Tapping an owned module opens its
 * screen by id, and tapping any other module opens the upgrade screen.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class LearningModulesAdapter extends RecyclerView.Adapter {
	private ArrayList<LearningModuleAsset> mLearningModuleAssets = new ArrayList<>();
	private Context mContext;

	public LearningModulesAdapter(@NonNull Context context) {
		mContext = context;
	}

	// =============================================================================================
	// RecyclerView.Adapter Methods
	// =============================================================================================

	@Override
	public int getItemCount() {
		return mLearningModuleAssets.size();
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// onCreateViewHolder only ever creates ItemViewHolder, so this cast always holds.
		ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
		itemViewHolder.bind();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_list_item, parent, false));
	}


	public void updateData(@NonNull ArrayList<LearningModuleAsset> learningModuleAssets) {
		mLearningModuleAssets = learningModuleAssets;
		notifyDataSetChanged();
	}

	private class ItemViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

		TextView title;
		TextView status;
		ImageView lock;

		ItemViewHolder(View view) {
			super(view);

			title = view.findViewById(R.id.content);
			// The size is set in raw pixels from the dimension, so this row's title does not
			// follow the size set in the shared layout.
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getContext().getResources().getDimensionPixelSize(R.dimen.text_size_16));
			status = view.findViewById(R.id.status);
			// The status line is made visible once, when the holder is created, and every bind
			// then fills it.
			status.setVisibility(View.VISIBLE);
			lock = view.findViewById(R.id.lock_icon);
		}

		/**
		 * Zero viewed is checked first, so a module with zero items counts as not started and
		 * never divides by zero. Otherwise the share is rounded, e.g. 1 of 3 gives 33.33, which
		 * becomes 33.
		 */
		private String getStatusText(Context context, int viewed, int total) {
			if (viewed == 0) {
				return context.getString(R.string.not_started);
			} else if (viewed == total) {
				return context.getString(R.string.completed);
			} else {
				int percentage = Math.round(viewed * 100.0F / total);
				return context.getString(R.string.in_progress_x_completed, percentage);
			}
		}

		@Override
		public void bind() {
			final LearningModuleAsset learningModuleAsset = mLearningModuleAssets.get(getAdapterPosition());

			title.setText(Html.fromHtml(learningModuleAsset.getTitle()));

			status.setText(getStatusText(itemView.getContext(), learningModuleAsset.getViewedItems(), learningModuleAsset.getTotalItems()));
			// Bold marks any module with viewing progress; untouched ones use normal weight.
			status.setTypeface(status.getTypeface(), learningModuleAsset.getViewedItems() == 0 ? Typeface.NORMAL : Typeface.BOLD);

			lock.setVisibility(learningModuleAsset.isOwned() ? View.GONE : View.VISIBLE);

			itemView.setOnClickListener(view -> {
				// Ownership is checked again at tap time and decides between opening the module
				// and showing the upgrade screen.
				if (learningModuleAsset.isOwned()) {
					NavigationItemAsset asset = new NavigationItemAsset();
					asset.setResourceId(learningModuleAsset.getId());
					asset.setNavigationDestination("learning_module");

					// The cast needs an Activity context.
					FragmentFactory.setFragment((Activity) mContext, asset);
				} else {
					FragmentFactory.showUpgradeScreen(mContext);
				}
			});

		}

	}


}
