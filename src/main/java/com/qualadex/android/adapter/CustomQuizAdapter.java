/*
 * Shows the user's custom quizzes in a RecyclerView list, one category_row per
 * NavigationItemAsset. Each row's view holder registers the adapter as the row's click listener,
 * and onBindViewHolder tags the row with its asset, so onClick and onItemClick get the asset back
 * from the tapped view. Outside edit mode a tap opens the quiz through FragmentFactory. In edit
 * mode a tap adds or removes the asset in the to-delete list, which deleteQuizzes later works
 * through and empties. setData and setEditMode redraw every row.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomQuizAdapter extends RecyclerView.Adapter<CustomQuizAdapter.CustomQuizViewHolder>
        implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private NavigationItemAsset mNavigationItemAsset;
    /**
     * When true, rows show checkboxes and taps mark quizzes for deletion instead of opening them.
     */
    private boolean mEditMode = false;
    private ArrayList<NavigationItemAsset> mNavigationUserQuizAssets = new ArrayList<>();
    /**
     * Assets marked for deletion. onBindViewHolder checks membership here to restore checkbox
     * state on recycled rows, and deleteQuizzes empties it.
     */
    private ArrayList<NavigationItemAsset> mNavigationUserQuizAssetsToDelete = new ArrayList<>();

    public CustomQuizAdapter(Context context, NavigationItemAsset navigationItemAsset) {
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(context);
    }

    class CustomQuizViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView status;
        CheckBox checkbox;
        ImageView lock;

        CustomQuizViewHolder(View itemView) {
            super(itemView);

            View bar = itemView.findViewById(R.id.bar);
            bar.setVisibility(View.GONE);

            title = itemView.findViewById(R.id.category);
            status = itemView.findViewById(R.id.status);

            checkbox = itemView.findViewById(R.id.checkbox);
            // Not clickable, so taps reach the row, where onItemClick keeps the checkbox and the
            // to-delete list in step.
            checkbox.setClickable(false);
            checkbox.setButtonDrawable(R.drawable.ic_custom_quiz_category_checkbox);

            lock = itemView.findViewById(R.id.btn_lock);
            // Hidden by default; onBindViewHolder shows it again for assets that are not
            // purchased.
            lock.setVisibility(View.GONE);

            itemView.setOnClickListener(CustomQuizAdapter.this);
        }
    }

    private void onItemClick(@NonNull View view) {
        // The tag is set in onBindViewHolder. The context must be an Activity for the navigation
        // cast below.
        final NavigationItemAsset navigationItemAsset = (NavigationItemAsset) view.getTag();

        if (mEditMode) {
            CheckBox checkBox = view.findViewById(R.id.checkbox);
            // The current checked state decides the direction. Unchecked adds the asset and checks
            // the box; checked removes it and unchecks, so repeated taps alternate.
            if (!checkBox.isChecked()) {
                mNavigationUserQuizAssetsToDelete.add(navigationItemAsset);
                checkBox.setChecked(true);
            } else {
                mNavigationUserQuizAssetsToDelete.remove(navigationItemAsset);
                checkBox.setChecked(false);
            }
        } else {
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        }
    }

    public void deleteQuizzes() {
        Debug.v();

        // Each marked asset is looked up by equals in the current list. One that is no longer
        // there, for instance after setData replaced the list, is skipped: it is neither deleted
        // nor tracked.
        for (final NavigationItemAsset navigationItemAsset : mNavigationUserQuizAssetsToDelete) {
            int index = mNavigationUserQuizAssets.indexOf(navigationItemAsset);
            if (index != -1) {
                UserHelper.deleteUserQuiz(mContext, navigationItemAsset.getId());
                // The stored quiz is deleted by id, then the entry is removed by the index already
                // found, so the list matches storage.
                mNavigationUserQuizAssets.remove(index);

                final HashMap<String, String> analyticProperties = new HashMap<>();
                analyticProperties.put(mContext.getString(R.string.property_name_of_quiz), navigationItemAsset.getName());
                Analytics.getInstance().trackEvent(R.string.event_deleted_custom_quiz, analyticProperties);
            }
        }
        // Cleared after the loop, so every mark is dropped, including skipped ones.
        mNavigationUserQuizAssetsToDelete.clear();
    }

    @Override
    public int getItemCount() {
        return mNavigationUserQuizAssets.size();
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        // Only views with the subcategory_cell id are handled; clicks from any other id do
        // nothing.
        switch (view.getId()) {
            case R.id.subcategory_cell:
                onItemClick(view);
                break;
        }
    }

    public void setData(@NonNull ArrayList<NavigationItemAsset> navigationUserQuizAssets) {
        Debug.v();
        mNavigationUserQuizAssets = navigationUserQuizAssets;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        Debug.v("editMode: %b", editMode);
        mEditMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final CustomQuizViewHolder holder, int position) {
        Debug.v("position: %d", position);

        final NavigationItemAsset navigationItemAsset = mNavigationUserQuizAssets.get(position);

        holder.lock.setVisibility(navigationItemAsset.isPurchased() ? View.GONE : View.VISIBLE);

        holder.title.setText(navigationItemAsset.getName());
        holder.status.setText(navigationItemAsset.getExtraString());
        holder.checkbox.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        // Checked state comes from the to-delete list rather than from the recycled view, so marks
        // survive scrolling.
        holder.checkbox.setChecked(mNavigationUserQuizAssetsToDelete.contains(navigationItemAsset));
        holder.checkbox.setContentDescription(mContext.getString(R.string.checkbox_x, position));
        // onItemClick reads this tag back to find the tapped asset.
        holder.itemView.setTag(navigationItemAsset);
    }

    @Override
    public CustomQuizViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CustomQuizViewHolder(mLayoutInflater.inflate(R.layout.category_row, parent, false));
    }
}
