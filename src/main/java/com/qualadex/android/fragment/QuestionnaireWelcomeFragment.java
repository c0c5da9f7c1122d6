package com.qualadex.android.fragment;

import android.os.Bundle;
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
 * First screen of the questionnaire: greets the user and starts the first question.
 */
public class QuestionnaireWelcomeFragment extends QuestionnaireBaseFragment {

    private Button mStartButton;

    /**
     * Creates a new instance of this fragment for the given navigation item.
     *
     * @param navigationItemAsset item holding the questionnaire as its extra parcelable
     * @return a new QuestionnaireWelcomeFragment
     */
    public static QuestionnaireWelcomeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        QuestionnaireWelcomeFragment fragment = new QuestionnaireWelcomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        if (view.getId() == R.id.button_start && mQuestionnaireCallbacks != null) {
            mQuestionnaireCallbacks.onStartNextQuestion();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_questionnaire_welcome, container, false);

        // Title, with the user's first name when known.
        TextView title = mView.findViewById(R.id.title);
        String firstName = (mQuestionnaire != null) ? mQuestionnaire.getUserFirstName() : null;
        title.setText(TextUtils.isEmpty(firstName) ? getString(R.string.welcome) : getString(R.string.welcome_x, firstName));

        // Introduction text.
        TextView text = mView.findViewById(R.id.text);
        text.setText(R.string.questionnaire_welcome_text);

        mStartButton = mView.findViewById(R.id.button_start);
        mStartButton.setSelected(true);
        mStartButton.setOnClickListener(this);

        return mView;
    }

    @Override
    public void updateLoadingUi(boolean isLoading, @Nullable String loadingMessage) {
        super.updateLoadingUi(isLoading, loadingMessage);
        if (mStartButton != null) {
            mStartButton.setClickable(!isLoading);
        }
    }
}
