/*
 * Builds a static info screen: a header icon and four rows that share one row layout, each filled
 * with an icon, a title and details text. Nothing is loaded and no clicks are handled. The
 * navigation item only supplies the toolbar title on resume.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;

public class LearnMoreFragment extends BaseFragment {

    /**
     * Stores the navigation item under key_navigation_item_asset; only its name is used here.
     */
    public static LearnMoreFragment newInstance(@NonNull NavigationItemAsset navigationItem) {
        LearnMoreFragment fragment = new LearnMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItem);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onClick(View v) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, Bundle bundle) {
        mView = layoutInflater.inflate(R.layout.fragment_learn_more, container, false);

        ImageView headerIcon = mView.findViewById(R.id.header_icon);
        // The header icon is looked up by drawable name instead of by resource id.
        Utils.setResourceDrawableFromString(mContext, headerIcon, "ic_certification_maintenance");

        // Each row is a layout with the same child ids icon, title and details, so lookups go
        // through the row view rather than mView to reach the right copy.
        View questionsCredits = mView.findViewById(R.id.questions_credits);
        ImageView questionsCreditsIcon = questionsCredits.findViewById(R.id.icon);
        questionsCreditsIcon.setImageResource(R.drawable.icon_upgrade_checkmark_check_unfilled);
        TextView questionsCreditsTitle = questionsCredits.findViewById(R.id.title);
        questionsCreditsTitle.setText(R.string.correct_answers_credits);
        TextView questionsCreditsDetails = questionsCredits.findViewById(R.id.details);
        questionsCreditsDetails.setText(R.string.answer_correct_for_credits);

        View questionsTiming = mView.findViewById(R.id.questions_timing);
        ImageView questionsTimingIcon = questionsTiming.findViewById(R.id.icon);
        questionsTimingIcon.setImageResource(R.drawable.ic_cards);
        TextView questionsTimingTitle = questionsTiming.findViewById(R.id.title);
        questionsTimingTitle.setText(R.string.take_your_time);
        TextView questionsTimingDetails = questionsTiming.findViewById(R.id.details);
        questionsTimingDetails.setText(R.string.answer_questions_at_your_pace);

        View questionsMissed = mView.findViewById(R.id.questions_missed);
        ImageView questionsMissedIcon = questionsMissed.findViewById(R.id.icon);
        questionsMissedIcon.setImageResource(R.drawable.icon_incorrect);
        TextView questionsMissedTitle = questionsMissed.findViewById(R.id.title);
        questionsMissedTitle.setText(R.string.missed_question_try_again);
        TextView questionsMissedDetails = questionsMissed.findViewById(R.id.details);
        questionsMissedDetails.setText(R.string.missed_question_served_up_new_in_future);

        View recertify = mView.findViewById(R.id.recertify);
        ImageView recertifyIcon = recertify.findViewById(R.id.icon);
        recertifyIcon.setImageResource(R.drawable.ic_award_outline);
        // Only this row's icon gets a fixed height; setting it here, before the view is first laid
        // out, needs no extra layout request.
        recertifyIcon.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dimen_40);
        TextView recertifyTitle = recertify.findViewById(R.id.title);
        recertifyTitle.setText(R.string.credits_tally_renewal);
        TextView recertifyDetails = recertify.findViewById(R.id.details);
        recertifyDetails.setText(R.string.track_progress_with_statistics);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title comes from the navigation item's name on each resume.
        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @Override
    public void updateView(int selectedFont) {
    }

}
