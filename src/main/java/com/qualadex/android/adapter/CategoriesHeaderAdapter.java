/*
 * Adds a header row at position 0 above the category rows of the base adapter, and shifts every
 * later position down by one before passing it on. The header shows how many purchased questions
 * carry each tag, highlights the active filter and offers a quick start button. Tapping a filter
 * writes the shared FilterState and refreshes the whole adapter, so the header and the category
 * rows all rebind against the new state. Tapping quick start totals the counts of purchased
 * categories and starts content, without changing the filter or refreshing.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

public class CategoriesHeaderAdapter extends CategoriesItemAdapter {

    /**
     * True when the quick start button must stay hidden. It is set once in the constructor and
     * read by each HeaderHolder when it is created.
     */
    private boolean mHideQuickStart;

    // region Data Classes

    public class HeaderHolder extends RecyclerView.ViewHolder implements ViewHolderBinder,
        View.OnClickListener {

        //Layouts
        public View tagsView;
        TextView tagsDescriptionView;

        // Simple filter sections:
        View incorrectSection;
        View correctSection;

        // Advanced tags:
        View dontKnowSection;
        View somewhatKnowSection;
        View knowSection;

        // Tag Holder:
        View incorrectHolder;
        View correctHolder;
        View unansweredHolder;
        View dontKnowHolder;
        View somewhatKnowHolder;
        View knowHolder;
        View bookmarkHolder;

        // Tag text views
        TextView incorrectText;
        TextView correctText;
        TextView unansweredText;
        TextView dontKnowText;
        TextView somewhatKnowText;
        TextView knowText;
        TextView bookmarkText;

        // Quick start button
        Button quickStartView;

        /**
         * Finds every filter view once and routes all filter buttons and the quick start button to
         * this holder's onClick. Quick start visibility is set first from isQuickStartHidden, but
         * quiz destinations later hide it anyway, together with the whole tag area. In simple
         * filter mode only the incorrect, correct, unanswered and bookmark filters stay visible;
         * otherwise the incorrect and correct sections are hidden and the know/somewhat/don't-know
         * sections remain.
         */
        HeaderHolder(View itemView) {

            super(itemView);

            tagsView = itemView.findViewById(R.id.tags);
            tagsDescriptionView = itemView.findViewById(R.id.tags_description);

            incorrectSection = tagsView.findViewById(R.id.tags_incorrect_section);
            correctSection = tagsView.findViewById(R.id.tags_correct_section);

            dontKnowSection = tagsView.findViewById(R.id.tags_dontknow_section);
            // Tag the 'don't know' section so it can be identified.
            dontKnowSection.setTag("tag_category_filters_dont_know");

            somewhatKnowSection = tagsView.findViewById(R.id.tags_somewhatknow_section);
            knowSection = tagsView.findViewById(R.id.tags_know_section);
            incorrectHolder = tagsView.findViewById(R.id.btn_filter_incorrect);
            incorrectHolder.setOnClickListener(this);
            correctHolder = tagsView.findViewById(R.id.btn_filter_correct);
            correctHolder.setOnClickListener(this);
            unansweredHolder = tagsView.findViewById(R.id.btn_filter_unanswered);
            unansweredHolder.setOnClickListener(this);
            dontKnowHolder = tagsView.findViewById(R.id.btn_filter_dontknow);
            dontKnowHolder.setOnClickListener(this);
            somewhatKnowHolder = tagsView.findViewById(R.id.btn_filter_somewhatknow);
            somewhatKnowHolder.setOnClickListener(this);
            knowHolder = tagsView.findViewById(R.id.btn_filter_know);
            knowHolder.setOnClickListener(this);
            bookmarkHolder = tagsView.findViewById(R.id.btn_filter_bookmark);
            bookmarkHolder.setOnClickListener(this);

            incorrectText = tagsView.findViewById(R.id.tag_text_incorrect);
            correctText = tagsView.findViewById(R.id.tag_text_correct);
            unansweredText = tagsView.findViewById(R.id.tag_text_unanswered);
            dontKnowText = tagsView.findViewById(R.id.tag_text_dont_know);
            somewhatKnowText = tagsView.findViewById(R.id.tag_text_somewhat_know);
            knowText = tagsView.findViewById(R.id.tag_text_know);
            bookmarkText = tagsView.findViewById(R.id.tag_text_bookmark);

            quickStartView = itemView.findViewById(R.id.btn_quick_start);
            quickStartView.setVisibility((isQuickStartHidden()) ? View.GONE : View.VISIBLE);
            quickStartView.setOnClickListener(this);

            if (mShowSimpleFilters) {
                ImageView unansweredGraphicView = itemView.findViewById(R.id.graphic_unanswered);
                unansweredGraphicView.setImageResource(R.drawable.icon_radio_unselected);
                dontKnowSection.setVisibility(View.GONE);
                somewhatKnowSection.setVisibility(View.GONE);
                knowSection.setVisibility(View.GONE);
            } else {
                incorrectSection.setVisibility(View.GONE);
                correctSection.setVisibility(View.GONE);
            }

            if (NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination())) {
                tagsView.setVisibility(View.GONE);
                quickStartView.setVisibility(View.GONE);
            }
        }

        @Override
        public void bind() {
            // Counts come from the shared category info holder, so they reflect whatever it held
            // at the last refresh.
            unansweredText.setText(String.valueOf(mCategoryInfoHolder.allUnansweredPurchased));
            incorrectText.setText(String.valueOf(mCategoryInfoHolder.allIncorrectPurchased));
            correctText.setText(String.valueOf(mCategoryInfoHolder.allCorrectPurchased));
            dontKnowText.setText(String.valueOf(mCategoryInfoHolder.allRedPurchased));
            somewhatKnowText.setText(String.valueOf(mCategoryInfoHolder.allYellowPurchased));
            knowText.setText(String.valueOf(mCategoryInfoHolder.allGreenPurchased));
            bookmarkText.setText(String.valueOf(mCategoryInfoHolder.allSavedPurchased));

            // Each holder compares itself with the single current state, so at most one filter
            // button appears selected.
            unansweredHolder.setSelected(mFilterState.state == FilterState.State.ALL);
            incorrectHolder.setSelected(mFilterState.state == FilterState.State.INCORRECT);
            correctHolder.setSelected(mFilterState.state == FilterState.State.CORRECT);
            dontKnowHolder.setSelected(mFilterState.state == FilterState.State.RED);
            somewhatKnowHolder.setSelected(mFilterState.state == FilterState.State.YELLOW);
            knowHolder.setSelected(mFilterState.state == FilterState.State.GREEN);
            bookmarkHolder.setSelected(mFilterState.state == FilterState.State.SAVED);

            String description;
            // Quiz destinations describe progress as completed out of total; every other
            // destination names the selected filter text. The result is parsed as HTML, so markup
            // in those string resources is rendered.
            if (NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination())) {
                description = mContext.getString(R.string.filter_description_quizzes, mCategoryInfoHolder.quizCompleted, mCategoryInfoHolder.quizTotal);
            } else {
                description = mContext.getString(R.string.filter_description, mFilterState.selectedText);
            }
            tagsDescriptionView.setText(Html.fromHtml(description));


            // Determine how many items there are to be started, and show them in the "quick start" button:
            int tagCountPurchased = 0;
            // Picks the count that matches the active filter; a state not listed leaves it at 0.
            // For example, state YELLOW with allYellowPurchased = 1 gives 1.
            switch (mFilterState.state) {
                case ALL:
                    tagCountPurchased = mCategoryInfoHolder.allUnansweredPurchased;
                    break;
                case INCORRECT:
                    tagCountPurchased = mCategoryInfoHolder.allIncorrectPurchased;
                    break;
                case CORRECT:
                    tagCountPurchased = mCategoryInfoHolder.allCorrectPurchased;
                    break;
                case RED:
                    tagCountPurchased = mCategoryInfoHolder.allRedPurchased;
                    break;
                case YELLOW:
                    tagCountPurchased = mCategoryInfoHolder.allYellowPurchased;
                    break;
                case GREEN:
                    tagCountPurchased = mCategoryInfoHolder.allGreenPurchased;
                    break;
                case SAVED:
                    tagCountPurchased = mCategoryInfoHolder.allSavedPurchased;
                    break;
            }

            // With a count of 0 the button is disabled. Clickability is restored here because
            // onClick turns it off on a quick start tap, and only a rebind turns it back on.
            boolean purchased = tagCountPurchased > 0;
            quickStartView.setEnabled(purchased);
            quickStartView.setClickable(true);
            // Only a count of exactly 1 uses the singular noun; 0 and 2 or more use the plural,
            // for example "0 questions".
            String nameAmount = (tagCountPurchased == 1) ? mNameSingular : mNamePlural;
            String quickStartText = mContext.getString(R.string.quick_start_count_questions, tagCountPurchased, nameAmount);
            quickStartView.setText(quickStartText);
        }

        @Override
        public void onClick(View view) {
            // The filter cases only update the shared state and then fall through to the analytics
            // call and the refresh below. An id that matches no case still reaches that refresh.
            switch (view.getId()) {
                case R.id.btn_filter_unanswered:
                    mFilterState.selectedText = mContext.getString(R.string.filter_unanswered);
                    mFilterState.state = FilterState.State.ALL;
                    break;

                case R.id.btn_filter_incorrect:
                    mFilterState.selectedText = mContext.getString(R.string.filter_incorrect);
                    mFilterState.state = FilterState.State.INCORRECT;
                    break;

                case R.id.btn_filter_correct:
                    mFilterState.selectedText = mContext.getString(R.string.filter_correct);
                    mFilterState.state = FilterState.State.CORRECT;
                    break;

                case R.id.btn_filter_bookmark:
                    mFilterState.selectedText = mContext.getString(R.string.filter_favorites);
                    mFilterState.state = FilterState.State.SAVED;
                    break;

                case R.id.btn_filter_know:
                    mFilterState.selectedText = mContext.getString(R.string.filter_known);
                    mFilterState.state = FilterState.State.GREEN;
                    break;

                case R.id.btn_filter_somewhatknow:
                    mFilterState.selectedText = mContext.getString(R.string.filter_somewhat_known);
                    mFilterState.state = FilterState.State.YELLOW;
                    break;

                case R.id.btn_filter_dontknow:
                    mFilterState.selectedText = mContext.getString(R.string.filter_does_not_know);
                    mFilterState.state = FilterState.State.RED;
                    break;

                case R.id.btn_quick_start:
                    // Blocks further taps until the next bind so that content is not started
                    // twice.
                    view.setClickable(false);

                    // Sum up the counts of all purchased categories:
                    CategoryInfo categoryInfo = new CategoryInfo();
                    // Only purchased categories are added. For example, purchased categories with
                    // red counts 3 and 4 and an unpurchased one with 5 give red = 7.
                    for (CategoryInfo info : mCategoryInfoHolder.categoryInfoList) {
                        if (info.isPurchased()) {
                            categoryInfo.incorrect += info.incorrect;
                            categoryInfo.savedIncorrect += info.savedIncorrect;
                            categoryInfo.correct += info.correct;
                            categoryInfo.savedCorrect += info.savedCorrect;
                            categoryInfo.green += info.green;
                            categoryInfo.savedGreen += info.savedGreen;
                            categoryInfo.yellow += info.yellow;
                            categoryInfo.savedYellow += info.savedYellow;
                            categoryInfo.red += info.red;
                            categoryInfo.savedRed += info.savedRed;
                        }
                    }

                    Debug.v("categoryInfo: %s", categoryInfo);

                    // Start content for the categories to start:
                    startContent(getCategoriesToStart(mCategoryInfoHolder.categoryInfoList), categoryInfo);

                    Analytics.getInstance().trackEvent(R.string.event_quick_start_button_pressed);
                    // Returns early so a quick start neither logs a filter change nor refreshes
                    // the list.
                    return;

            }

            Analytics.getInstance().trackEvent(R.string.event_selected_category_tag_filter);
            notifyDataSetChanged();
        }
    }

    // endregion


    // region Constructors

    public CategoriesHeaderAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull NavigationItemAsset navigationItemAsset, @NonNull FilterState filterState, boolean hideQuickStart) {
        // Hides quick start when the product variable for this destination is true. Only when that
        // variable is false does the hideQuickStart argument decide. For example, a false variable
        // with hideQuickStart true hides the button, and a true variable hides it whatever is
        // passed.
        super(context, fragmentManager, navigationItemAsset, filterState);

        int resHide;
        if (NavigationDestination.isTerminology(navigationItemAsset.getNavigationDestination())) {
            resHide = R.string.terminology_quick_start_button_hide;
        } else {
            resHide = R.string.practice_questions_quick_start_button_hide;
        }

        mHideQuickStart = AssetHelper.loadProductVar(mContext, mContext.getString(resHide), false);
        if (!mHideQuickStart) {
            mHideQuickStart = hideQuickStart; // Honor the override hide value.
        }
    }

    // endregion


    // region Overrides

    @Override
    public int getItemViewType(int position) {
        // Row 0 is always the header. Row n maps to the base adapter's row n - 1, so the base
        // never sees the header position.
        if (position == 0) {
            return 2;
        } else {
            return super.getItemViewType(position - 1);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {

            case 2:
                return new HeaderHolder(mLayoutInflater.inflate(R.layout.category_list_header, parent, false));

            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one for the header row, so an empty base list still shows a header.
        return super.getItemCount() + 1;
    }

    @Override
    boolean hasHeader() {
        return true;
    }

    // endregion


    // region Getters

    boolean isQuickStartHidden() {
        return mHideQuickStart;
    }

    // endregion


}
