/*
 * Drives a screen that builds a custom quiz. It has a header row with a name field and a
 * question-count slider, a flattened tree of category and section rows, and a footer row choosing
 * when answers are reviewed. All input is stored in one DataHolder. Position 0 is the header and
 * the last position is the footer; every position between them, minus one, is an index into a
 * flattened list of top-level entries plus the subcategories of expanded ones. Each edit rewrites
 * a RESULT_CANCELED result that carries analytics properties. createCustomQuiz reads the same
 * state, stores the quiz, sets RESULT_OK with a NavigationItemAsset and finishes the Activity.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.ui.HeaderSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class CustomQuizBuilderAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Bundle key for the analytics map. Both result intents put that bundle under the extra
     * key_intent_extra.
     */
    public static final String KEY_ANALYTICS_PROPERTIES = "key_analytics_properties";

    /**
     * View type ids. The numbers only need to be distinct; their order carries no meaning.
     */
    private static final int TYPE_HEADER_LAYOUT = 0;
    private static final int TYPE_FOOTER_LAYOUT = 1;
    private static final int TYPE_SECTION = 3;
    private static final int TYPE_CATEGORY = 2;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private DataHolder mData = new DataHolder();

    /**
     * Slider bounds. The constructor may raise the upper bound from a product variable.
     */
    private int mQuestionsLimitLower = 1;
    private int mQuestionsLimitUpper = 50;

    private SubmitButtonStateCallback mSubmitButtonStateCallback;

    /**
     * Single store for everything the user enters, read by getAnalyticsProperties and
     * createCustomQuiz.
     */
    private class DataHolder {
        String quizName;
        int numberOfFlashcards;
        /**
         * Top-level entries. Each may hold subcategoryInfos, shown only while it is expanded;
         * CategoriesSection entries are drawn as section titles.
         */
        ArrayList<CategoryInfo> categoryData = new ArrayList<>();
        /**
         * Defaults to review after the quiz; the footer radio group overwrites it.
         */
        boolean reviewAfterFinish = true;
    }

    private class HeaderLayoutViewHolder extends RecyclerView.ViewHolder {
        EditText quizNameInput;
        HeaderSeekBar numberQuestionsSlider;

        HeaderLayoutViewHolder(View itemView) {
            super(itemView);

            quizNameInput = itemView.findViewById(R.id.quiz_name);
            quizNameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Stored on every edit, so the name is current when createCustomQuiz checks it
                    // for emptiness.
                    mData.quizName = editable.toString();
                    setCancelledIntent();
                }
            });
            quizNameInput.setOnFocusChangeListener((view, b) -> {
                if (!b) {
                    Utils.hideKeyboard(mContext, view);
                }
            });

            numberQuestionsSlider = itemView.findViewById(R.id.header_seek_bar);
            // The limits are set before the listener is attached and before the starting progress
            // is set.
            numberQuestionsSlider.setLimits(mQuestionsLimitLower, mQuestionsLimitUpper);
            numberQuestionsSlider.setSeekBarOnChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    numberQuestionsSlider.setHeaderText(Html.fromHtml(mContext.getString(R.string.number_of_questions,
                            numberQuestionsSlider.getSeekBarProgress())));
                    // The question count is the value read back from the slider, not the raw
                    // progress argument.
                    mData.numberOfFlashcards = numberQuestionsSlider.getSeekBarProgress();
                    setCancelledIntent();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // Starts halfway: with the default upper limit of 50 this is 25. The change listener
            // is already attached at this point.
            numberQuestionsSlider.setSeekBarProgress(numberQuestionsSlider.getSeekBarUpperLimit() / 2);
        }
    }

    private class FooterLayoutViewHolder extends RecyclerView.ViewHolder {
        RadioGroup mRadioGroup;

        FooterLayoutViewHolder(View itemView) {
            super(itemView);

            mRadioGroup = itemView.findViewById(R.id.radio_group);
            mRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
                // Any checked id other than after_quiz means review after each question.
                mData.reviewAfterFinish = i == R.id.after_quiz;
                setCancelledIntent();
            });
        }
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        CheckBox checkbox;
        ImageView arrow;

        CategoryViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.category_name);
            checkbox = itemView.findViewById(R.id.checkbox);
            // Taps go to the row's click handler, which toggles selection through
            // updateCategoryInfoCell.
            checkbox.setClickable(false);

            arrow = itemView.findViewById(R.id.arrow);
            // The arrow and the row share one handler, and onClick tells them apart by view id.
            arrow.setOnClickListener(CustomQuizBuilderAdapter.this);

            itemView.setOnClickListener(CustomQuizBuilderAdapter.this);
        }
    }

    private class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView section;

        SectionViewHolder(View itemView) {
            super(itemView);
            section = itemView.findViewById(R.id.section);
        }
    }

    public CustomQuizBuilderAdapter(@NonNull Context context) {
        Debug.v();

        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);

        // A product variable can set the upper limit for questions in a custom quiz
        int questionsLimit = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_questions_limit), 0);
        // The default of 0 fails this test and keeps 50, and so does 1, because the limit must
        // exceed the lower bound. A value of 20 gives a slider from 1 to 20.
        if (questionsLimit > mQuestionsLimitLower) {
            mQuestionsLimitUpper = questionsLimit;
        }
        Debug.v("questionsLimit: %d", mQuestionsLimitUpper);
    }

    private void bindCategoryViewHolder(@NonNull CategoryViewHolder holder, @NonNull CategoryInfo categoryInfo) {
        holder.title.setText(categoryInfo.getName());
        // Unpurchased categories always show unchecked and disabled, whatever their selected flag
        // says.
        if (categoryInfo.isPurchased()) {
            holder.checkbox.setChecked(categoryInfo.selected);
            holder.checkbox.setEnabled(true);
        } else {
            holder.checkbox.setChecked(false);
            holder.checkbox.setEnabled(false);
        }

        // Rows whose parent id is 0 get the secondary background; all other rows get the
        // transparent one.
        if (isParent(categoryInfo)) {
            holder.itemView.setBackgroundResource(R.color.secondary);
        } else {
            holder.itemView.setBackgroundResource(R.color.primary_10_transparent);
        }

        // The arrow sits at 90 when collapsed and 270 when expanded. It is hidden when there are
        // no subcategories to show.
        holder.arrow.setRotation(categoryInfo.expanded ? 270 : 90);
        holder.arrow.setVisibility(categoryInfo.subcategoryInfos.isEmpty() ? View.GONE : View.VISIBLE);
        holder.arrow.setTag(categoryInfo);
        // Both tags carry the same CategoryInfo, so onClick can act on whichever view was tapped.
        holder.itemView.setTag(categoryInfo);
    }

    private void bindHeaderViewHolder(@NonNull SectionViewHolder holder, @NonNull CategoriesSection categoriesSection) {
        holder.section.setText(categoriesSection.title);
    }

    private void expandCollapseCategoryInfoCell(@NonNull CategoryInfo categoryInfo) {
        Debug.v();

        // getCategoryInfoPosition gives the flattened index. Adding 1 turns it into the adapter
        // position, because the header takes position 0, and the children start one row after
        // that.
        final int position = getCategoryInfoPosition(categoryInfo);
        final int positionInner = position + 1;
        final int subCategoriesCount = categoryInfo.subcategoryInfos.size();
        // Toggled before notifying, so getItemCount and getCategoryInfoItem already show the new
        // shape when RecyclerView queries them. For example, an entry at adapter position 3 with 4
        // subcategories inserts positions 4 to 7 when it expands.
        categoryInfo.expanded = !categoryInfo.expanded;

        if (categoryInfo.expanded) {
            notifyItemRangeInserted(positionInner + 1, subCategoriesCount);
        } else {
            notifyItemRangeRemoved(positionInner + 1, subCategoriesCount);
        }
        // Rebinds the tapped row so its arrow rotation matches the new state.
        notifyItemChanged(positionInner);
    }

    private HashMap<String, String> getAnalyticsProperties() {
        final HashMap<String, String> properties = new HashMap<>();

        properties.put(mContext.getString(R.string.property_name_of_quiz), mData.quizName);
        // The property value is the set's toString form.
        properties.put(mContext.getString(R.string.property_category_ids_selected), getSelectedCategoryIds().toString());
        properties.put(mContext.getString(R.string.property_number_of_questions), String.valueOf(mData.numberOfFlashcards));
        properties.put(mContext.getString(R.string.property_rationale_viewed_after_test_after_question),
                mContext.getString(mData.reviewAfterFinish ? R.string.value_after_test : R.string.value_after_question));

        return properties;
    }

    @Nullable
    private CategoryInfo getCategoryInfoItem(int position) {
        // i tracks the flattened index of the current entry. Take A, expanded with 2
        // subcategories, then B: A is 0, its children are 1 and 2, and B is 3. For position 2,
        // subPos is 3, so A's child at 2 - 1 = 1 is returned. For position 3, i jumps to 3 and B
        // matches.
        int i = 0;
        for (CategoryInfo parentInfo : mData.categoryData) {
            if (i == position) {
                return parentInfo;
            }

            i++;
            if (parentInfo.expanded) {
                int subPos = i + parentInfo.subcategoryInfos.size();
                if (subPos > position) {
                    return parentInfo.subcategoryInfos.get(position - i);
                } else {
                    i = subPos;
                }
            }
        }
        // Null when the position lies past the end of the flattened list.
        return null;
    }

    private int getCategoryInfoPosition(@NonNull CategoryInfo categoryInfo) {
        int i = 0;
        for (CategoryInfo parentInfo : mData.categoryData) {
            // Entries are matched by reference, not by equals.
            if (categoryInfo == parentInfo) {
                return i;
            }

            i++;
            if (parentInfo.expanded) {
                for (CategoryInfo subcategoryInfo : parentInfo.subcategoryInfos) {
                    if (categoryInfo == subcategoryInfo) {
                        return i;
                    }

                    i++;
                }
            }
        }
        // An entry that is not found also gives 0, the same result as the first entry.
        return 0;
    }

    private HashSet<Integer> getSelectedCategoryIds() {
        HashSet<Integer> allCategoryIds = new HashSet<>();

        for (CategoryInfo parentCategoryInfo : mData.categoryData) {
            // A parent counts as fully selected only if it is selected and none of its
            // subcategories is unselected. A parent with no subcategories depends on its own flag
            // alone.
            boolean addParentId = parentCategoryInfo.selected;
            HashSet<Integer> subCategoryIds = new HashSet<>();
            for (CategoryInfo subCategoryInfo : parentCategoryInfo.subcategoryInfos) {
                if (subCategoryInfo.selected) {
                    subCategoryIds.add(subCategoryInfo.getId());
                } else { // sub-category was not selected
                    addParentId = false;
                }

            }
            // Example: parent 10 is selected, subcategory 11 is selected and 12 is not; the result
            // is {11}. With both subcategories selected it is {10} alone. Selected subcategories
            // are added even when their parent is not selected.
            if (addParentId) {
                // all of the subcategories were selected so add the parent category id only
                allCategoryIds.add(parentCategoryInfo.getId());
            } else {
                // at least 1 sub-category was not selected so add the ones we want
                allCategoryIds.addAll(subCategoryIds);
            }
        }

        return allCategoryIds;
    }

    private boolean isParent(@NonNull CategoryInfo categoryInfo) {
        // A parent category id of 0 marks a top-level category.
        return categoryInfo.getParentCategoryId() == 0;
    }

    // Set a cancelled result on the Activity carrying the current analytics properties
    private void setCancelledIntent() {
        // Called after every edit, so the result is replaced each time and holds the latest state
        // if the screen closes without createCustomQuiz.
        Intent returnIntent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ANALYTICS_PROPERTIES, getAnalyticsProperties());
        returnIntent.putExtra("key_intent_extra", bundle);

        ((Activity) mContext).setResult(Activity.RESULT_CANCELED, returnIntent);
    }

    private void updateCategoryInfoCell(@NonNull CategoryInfo categoryInfo) {
        Debug.v();

        // Taps on unpurchased categories are ignored.
        if (categoryInfo.isPurchased()) {
            final int position = getCategoryInfoPosition(categoryInfo);
            final int positionInner = position + 1;

            categoryInfo.selected = !categoryInfo.selected;

            // A parent passes its new state only to purchased subcategories; unpurchased ones keep
            // theirs. The changed range starts right after the parent's adapter position.
            if (isParent(categoryInfo)) {
                final int subCategoriesCount = categoryInfo.subcategoryInfos.size();
                for (CategoryInfo subCategory : categoryInfo.subcategoryInfos) {
                    if (subCategory.isPurchased()) {
                        subCategory.selected = categoryInfo.selected;
                    }
                }
                notifyItemRangeChanged(positionInner + 1, subCategoriesCount);
            }

            notifyItemChanged(positionInner);

            // Lets the host refresh the submit button to match the new selection.
            if (mSubmitButtonStateCallback != null) {
                mSubmitButtonStateCallback.updateSubmitButtonState();
            }

            setCancelledIntent();
        }
    }

    public void createCustomQuiz(View view) {
        Debug.v();

        // Disable view (button) while the quiz is being created
        view.setEnabled(false);

        // An empty or null name stops here with a snackbar, shown only when a coordinator layout
        // exists. Each early return re-enables the button; on success it stays disabled while the
        // Activity finishes.
        if (TextUtils.isEmpty(mData.quizName)) {
            view.setEnabled(true);
            final CoordinatorLayout coordinatorLayout = ((BaseActivity) mContext).getCoordinatorLayout();
            if (coordinatorLayout != null) {
                Snackbar.make(coordinatorLayout, R.string.enter_a_name_for_your_quiz, Snackbar.LENGTH_LONG).show();
            }
            return;
        }

        // A fully selected parent stands in for its subcategories, so a parent and its own
        // subcategories are not both loaded.
        HashSet<Integer> categoryIds = getSelectedCategoryIds();

        ArrayList<FlashcardAsset> flashcards = new ArrayList<>();

        // Each id loads its flashcards recursively through the content resolver, and the results
        // are joined in the set's iteration order.
        for (int categoryId : categoryIds) {
            List<FlashcardAsset> flashcardsForCategory = AssetHelper.loadFlashcardsForCategoryRecursive(mContext.getContentResolver(), categoryId);
            flashcards.addAll(flashcardsForCategory);
        }
        int numberFlashcardsTotal = flashcards.size();
        Debug.v("flashcards: %d", numberFlashcardsTotal);

        // Zero covers both an empty selection and selections that hold no flashcards.
        if (numberFlashcardsTotal == 0) {
            view.setEnabled(true);
            final CoordinatorLayout coordinatorLayout = ((BaseActivity) mContext).getCoordinatorLayout();
            if (coordinatorLayout != null) {
                Snackbar.make(coordinatorLayout, R.string.no_categories_selected, Snackbar.LENGTH_LONG).show();
            }
            return;
        }

        // limit list size / randomize
        flashcards = Utils.randomizeFlashcards(mContext, flashcards, mData.numberOfFlashcards);

        // get flashcard ids
        int[] flashcardIds = Utils.getAssetIdsArray(flashcards);

        // create the user quiz
        UserQuizAsset userQuizAsset = UserHelper.createUserQuiz(mContext, mData.quizName, flashcardIds, mData.reviewAfterFinish);

        // create NavigationItemAsset for the result intent
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        // The result item's fields are taken from the UserQuizAsset that createUserQuiz returned.
        navigationItemAsset.setId(userQuizAsset.getId());
        navigationItemAsset.setName(userQuizAsset.getQuizName());
        // The destination follows the review setting: quiz style when reviewing after the finish,
        // questions style otherwise.
        navigationItemAsset.setNavigationDestination(userQuizAsset.isReviewAfterFinish()
                ? "internal_user_quiz_item_quiz_style"
                : "internal_user_quiz_item_questions_style");
        navigationItemAsset.setResourceId(userQuizAsset.getCategoryId());
        navigationItemAsset.setExtraInts(userQuizAsset.getFlashcardIds());

        Intent returnIntent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        bundle.putSerializable(KEY_ANALYTICS_PROPERTIES, getAnalyticsProperties());
        returnIntent.putExtra("key_intent_extra", bundle);

        final Activity activity = (Activity) mContext;
        // The context must be an Activity. Finishing here delivers this OK result in place of the
        // cancelled one set earlier.
        activity.setResult(Activity.RESULT_OK, returnIntent);
        activity.finish();
    }

    @Override
    public int getItemCount() {
        // The 2 counts the header and footer. For example, two entries, one expanded with 3
        // subcategories, give 2 + (1 + 3) + 1 = 7.
        int count = 2;

        for (CategoryInfo categoryInfo : mData.categoryData) {
            count += 1 + (categoryInfo.expanded ? categoryInfo.subcategoryInfos.size() : 0);
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER_LAYOUT;
        } else if (position == getItemCount() - 1) {
            return TYPE_FOOTER_LAYOUT;
        } else {
            // Middle positions shift by one for the header, and CategoriesSection entries get the
            // section layout.
            CategoryInfo categoryInfo = getCategoryInfoItem(position - 1);
            return categoryInfo instanceof CategoriesSection
                    ? TYPE_SECTION
                    : TYPE_CATEGORY;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer have no binding step; their widgets keep their state through their own
        // listeners.
        switch (getItemViewType(position)) {
            case TYPE_CATEGORY:
                CategoryInfo categoryInfo = getCategoryInfoItem(position - 1);
                if (categoryInfo != null) {
                    bindCategoryViewHolder((CategoryViewHolder) holder, categoryInfo);
                }
                break;

            case TYPE_SECTION:
                CategoriesSection categoriesSection = (CategoriesSection) getCategoryInfoItem(position - 1);
                if (categoriesSection != null) {
                    bindHeaderViewHolder((SectionViewHolder) holder, categoriesSection);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        switch (view.getId()) {
            case R.id.arrow:
                // These tags were set in bindCategoryViewHolder.
                expandCollapseCategoryInfoCell((CategoryInfo) view.getTag());
                break;

            case R.id.category_cell:
                updateCategoryInfoCell((CategoryInfo) view.getTag());
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER_LAYOUT:
                return new HeaderLayoutViewHolder(mLayoutInflater.inflate(R.layout.view_custom_quiz_builder_header, parent, false));

            case TYPE_FOOTER_LAYOUT:
                return new FooterLayoutViewHolder(mLayoutInflater.inflate(R.layout.view_custom_quiz_builder_footer, parent, false));

            case TYPE_CATEGORY:
                return new CategoryViewHolder(mLayoutInflater.inflate(R.layout.view_custom_quiz_builder_category, parent, false));

            case TYPE_SECTION:
                return new SectionViewHolder(mLayoutInflater.inflate(R.layout.view_custom_quiz_builder_category_section, parent, false));

        }

        // Reached only for an unknown view type, since getItemViewType returns just the four types
        // handled above.
        return null;
    }

    public void setData(ArrayList<CategoryInfo> categoryData) {
        Debug.v();
        // Replaces the list reference and redraws every row; expanded and selected flags come from
        // the supplied entries.
        mData.categoryData = categoryData;
        notifyDataSetChanged();
    }

    public void setSubmitButtonStateCallback(SubmitButtonStateCallback callback) {
        // May stay null; updateCategoryInfoCell checks for null before calling it.
        this.mSubmitButtonStateCallback = callback;
    }
}
