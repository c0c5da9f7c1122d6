package com.qualadex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Progress Categories Adapter
 */
public class ProgressAdapter extends RecyclerView.Adapter<ProgressAdapter.CategoryHolder> {

    /**
     * Answered categories come first, strongest to weakest, followed by unanswered ones in input
     * order.
     */
    private Context             mContext;
    private LayoutInflater      mLayoutInflater;
    private FragmentManager     mFragmentManager;
    private NavigationItemAsset mNavigationItemAsset;
    private boolean             mShowSimpleFilters;

    private ArrayList<CategoryInfo> mCategories = new ArrayList<>();

    /**
     * Constructor - Requires context.
     * @param context The context.
     */
    public ProgressAdapter(@NonNull Context context, @NonNull NavigationItemAsset item, @NonNull FragmentManager fragmentManager) {
        Debug.v();

        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mFragmentManager = fragmentManager;
        mNavigationItemAsset = item;
        // Read once, so a later change of the flag needs a new adapter.
        mShowSimpleFilters = ApptimizeHelper.getShowSimpleFilters(mContext);

        Debug.v("showSimpleFilters: %b", mShowSimpleFilters);
    }

    /**
     * Get the number of items.
     * @return The number of items.
     */
    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    /**
     * Set the data.
     */
    public void updateData(@NonNull ArrayList<CategoryInfo> data) {
        Debug.v();

        ArrayList<CategoryInfo> categorizedInfos = new ArrayList<>();
        ArrayList<CategoryInfo> emptCategorizedInfos = new ArrayList<>();

        for (CategoryInfo info : data) {
            // Section entries are dropped and never shown as rows.
            if (info instanceof CategoriesSection) {
                continue;
            }

            // A category counts as answered once it has at least one correct or incorrect point.
            if (info.correct > 0 || info.incorrect > 0) {
                // Answered categories have correct or incorrect points

                categorizedInfos.add(info);
            } else {
                // Empty categories do not!

                emptCategorizedInfos.add(info);
            }
        }

        // Answered categories are sorted by percentage correct, strongest first

        Collections.sort(categorizedInfos, (categoryInfo1, categoryInfo2) -> {
            // Percent correct is 100 / (correct + incorrect) * correct, so 3 correct and 1
            // incorrect gives 75.0. The divisor is never zero here, because only answered
            // categories reach this list. The operands are swapped in the comparison, so the order
            // is descending.
            double percent = ((100.0 / ((double) categoryInfo1.correct + categoryInfo1.incorrect) * (double) categoryInfo1.correct));
            double percent2 = ((100.0 / ((double) categoryInfo2.correct + categoryInfo2.incorrect) * (double) categoryInfo2.correct));

            return Double.compare(percent2, percent);
        });

        // The weakest label is set before the strongest label, so a single answered category ends
        // up labelled strongest. The labels are written onto the CategoryInfo objects themselves.
        if (categorizedInfos.size() > 0) {
            categorizedInfos.get(categorizedInfos.size() - 1).label = mContext.getResources().getString(R.string.weakest);
            categorizedInfos.get(0).label = mContext.getResources().getString(R.string.strongest);
        }

        // The same list instance is kept and only its contents are replaced.
        mCategories.clear();
        mCategories.addAll(categorizedInfos);
        mCategories.addAll(emptCategorizedInfos);

        notifyDataSetChanged();
    }

    /**
     * Specify how each category should be bound.
     */
    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * The category view holder.
     */
    class CategoryHolder extends RecyclerView.ViewHolder {
        
        TextView mCategoryName;
        ImageView mMore;
        TextView mStrength;
        ProgressMeter mBar;
        TextView mPercentComplete;

        /**
         * Bind data based on position.
         * @param position The current position.
         */
        private void bind(int position) {
            Debug.v();

            final CategoryInfo categoryInfo = mCategories.get(position);

            // Rows without subcategories are disabled, and the click listener checks the same
            // condition.
            itemView.setEnabled(categoryInfo.subcategoryInfos.size() > 0);
            itemView.setOnClickListener(view -> {
                if (categoryInfo.subcategoryInfos.size() > 0) {
                    // The new item carries the tapped category's id as its extra int for the
                    // subcategory screen.
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
                    navigationItemAsset.setExtraInt(categoryInfo.getId());

                    FragmentFactory.commitFragment(mFragmentManager, ProgressFragment.newInstance(navigationItemAsset, categoryInfo));
                }
            });

            mCategoryName.setText(categoryInfo.getName());
            
            mMore.setVisibility(
                    categoryInfo.subcategoryInfos.size() > 0 ?
                            View.VISIBLE :
                            View.INVISIBLE
            );
            mStrength.setText(categoryInfo.label);
            // Example: 2 correct and 1 incorrect gives 66.67, which rounds to 67. For an
            // unanswered category, 100f / 0 is Infinity, and Infinity * 0 is NaN, which Math.round
            // turns into 0, so "0%" is shown.
            int percentageCorrect = Math.round(100.0f / ((float) categoryInfo.correct + categoryInfo.incorrect) * (float) categoryInfo.correct);

            Debug.v("percentageCorrect: %d", percentageCorrect);

            mPercentComplete.setText(String.format(Locale.getDefault(), "%d%%", percentageCorrect));

            // Simple filters fill the meter with incorrect, then 0, then correct. The other mode
            // uses red, yellow and green. In both modes the total also includes unanswered.
            if (mShowSimpleFilters) {
                mBar.updateProgressBar(true,
                        categoryInfo.unansweredTotal + categoryInfo.correct + categoryInfo.incorrect,
                        categoryInfo.incorrect,
                        0,
                        categoryInfo.correct
                );
            } else {
                mBar.updateProgressBar(true,
                        categoryInfo.unansweredTotal + categoryInfo.red + categoryInfo.yellow + categoryInfo.green,
                        categoryInfo.red,
                        categoryInfo.yellow,
                        categoryInfo.green
                );
            }
        }

        /**
         * Construct the category holder with the given view.
         * @param view The item view.
         */
        private CategoryHolder(View view) {
            super(view);
            mCategoryName = view.findViewById(R.id.category);
            mStrength = view.findViewById(R.id.strength);
            mMore = view.findViewById(R.id.more);
            mBar = view.findViewById(R.id.bar);
            mPercentComplete = view.findViewById(R.id.lbl_percent_complete);
        }
    }

    /**
     * Called when the RecyclerView needs a new {@link CategoryHolder} of the given type to represent an item
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     */
    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryHolder(
                mLayoutInflater.inflate(R.layout.progress_category_row, parent, false));
    }
}
