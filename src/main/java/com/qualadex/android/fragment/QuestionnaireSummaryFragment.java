package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Last screen of the questionnaire: shows the summary built from the user's answers and finishes
 * the questionnaire.
 */
public class QuestionnaireSummaryFragment extends QuestionnaireBaseFragment {

    private Button mFinishButton;

    /**
     * Creates a new instance of this fragment for the given navigation item.
     *
     * @param navigationItemAsset item holding the questionnaire as its extra parcelable
     * @return a new QuestionnaireSummaryFragment
     */
    public static QuestionnaireSummaryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        QuestionnaireSummaryFragment fragment = new QuestionnaireSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        if (view.getId() == R.id.button_finish && mQuestionnaireCallbacks != null) {
            mQuestionnaireCallbacks.onFinishQuestionnaire(true);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_questionnaire_summary, container, false);

        TextView title = mView.findViewById(R.id.title);
        title.setText(R.string.questionnaire_summary_title);

        // Summary built from the rationales of the user's answers.
        TextView summary = mView.findViewById(R.id.summary);
        String summaryText = (mQuestionnaire != null) ? mQuestionnaire.getSummary() : null;
        if (TextUtils.isEmpty(summaryText)) {
            summary.setVisibility(View.GONE);
        } else {
            summary.setText(Html.fromHtml(summaryText));
        }

        mFinishButton = mView.findViewById(R.id.button_finish);
        mFinishButton.setSelected(true);
        mFinishButton.setOnClickListener(this);

        return mView;
    }

    @Override
    public void updateLoadingUi(boolean isLoading, @Nullable String loadingMessage) {
        super.updateLoadingUi(isLoading, loadingMessage);
        if (mFinishButton != null) {
            mFinishButton.setClickable(!isLoading);
        }
    }
}
