/*
 * Shows the result of a certification question after it is answered: whether a credit was earned,
 * progress toward the required credits, and what to do next. newInstance stores the navigation
 * item and the earned flag, and onCreate reads them back. onCreateView inflates the layout hidden,
 * and onActivityCreated starts a loader for the user's certification. onLoadFinished stores the
 * result and calls updateView, which fills every view and only then shows the layout. The two
 * buttons dismiss with RESULT_CONTINUE or RESULT_FINISH.
 */
package com.qualadex.android.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.UserCertificationLoader;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserCertificationAsset;

public class CreditValidationDialogFragment extends SuperDialogFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<UserCertificationAsset> {

    /**
     * These result strings are passed to dismissWithResult by the continue and return buttons.
     */
    public static final String RESULT_CONTINUE = "result_continue";
    public static final String RESULT_FINISH = "result_finish";
    /**
     * Id under which the certification loader is registered with mLoaderManager.
     */
    private static final int USER_CERTIFICATION_LOADER = 330;
    private static final String KEY_CREDIT_EARNED = "key_credit_earned";

    private boolean mCreditEarned;
    private ImageView mIcon;
    private TextView mCardTitle;
    private TextView mCreditsEarnedValue;
    private ProgressBar mProgressBar;
    private TextView mDescription;
    private View mContinueHolder;
    private TextView mQuestionsAvailable;
    private Button mContinueButton;
    private Button mReturnButton;
    private View mCaughtUpHolder;
    private AppCompatTextView mAllCaughtUp;
    private UserCertificationAsset mUserCertificationAsset;

    public static CreditValidationDialogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, boolean isCreditEarned) {
        CreditValidationDialogFragment dialogFragment = new CreditValidationDialogFragment();

        Bundle args = new Bundle();
        // This literal key must match the one read back in onCreate.
        args.putParcelable("key_navigation_item", navigationItemAsset);
        args.putBoolean(KEY_CREDIT_EARNED, isCreditEarned);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    /**
     * With a null asset nothing is filled in and the layout stays hidden.
     */
    private void updateView() {
        if (mUserCertificationAsset != null) {
            CertificationAsset certificationAsset = mUserCertificationAsset.getCertificationAsset();

            // Set credits earned text and progress bar.
            int numberOfEarnedCredits = mUserCertificationAsset.getNumberOfEarnedCredits();
            int minimumCreditsRequired = certificationAsset.getMinimumCreditsRequired();
            mCreditsEarnedValue.setText(Html.fromHtml(getString(R.string.x_over_x, numberOfEarnedCredits, minimumCreditsRequired)));
            // The percentage is rounded, so 3 of 8 credits gives 37.5, shown as 38. With 0
            // required credits the float division yields infinity, or NaN for 0/0, which
            // Math.round turns into Integer.MAX_VALUE or 0.
            mProgressBar.setProgress(Math.round(numberOfEarnedCredits * 100f / minimumCreditsRequired));

            // Set state specific views; state 3 means the certification was continued.
            if (mUserCertificationAsset.getUserCertificationState() == 3) {
                // The icon is shown only when the named drawable resolves; otherwise it keeps its
                // layout visibility.
                if (Utils.setResourceDrawableFromString(mContext, mIcon, "ic_certification_maintenance")) {
                    mIcon.setVisibility(View.VISIBLE);
                }
                mCardTitle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_credit_validation_title_cert_earned));
                mCardTitle.setText(getString(R.string.certification_continued));
                mDescription.setText(getString(R.string.successfully_extended_certification, certificationAsset.getCertificateNumber()));
                mAllCaughtUp.setText(Html.fromHtml(getString(R.string.continue_to_engage_learn)));
            } else {
                // In the not-earned case, a remedial delay of exactly 1 reads "tomorrow"; any
                // other value uses the "in x days" string with that number.
                mCardTitle.setText(getString(mCreditEarned ? R.string.one_credit_earned : R.string.did_not_earn_credit));
                mDescription.setText(Html.fromHtml(mCreditEarned ? getString(R.string.answer_correctly_to_maintain_certification) :
                        getString(R.string.sorry_did_not_earn_credit, certificationAsset.getRemedialDelay() == 1 ?
                                getString(R.string.tomorrow) : getString(R.string.in_x_days, certificationAsset.getRemedialDelay()))));
                mAllCaughtUp.setText(Html.fromHtml(getString(R.string.all_caught_up_notification)));
            }

            int questionCount = mUserCertificationAsset.getAvailableQuestions().size();
            // The continue holder and the caught-up holder are toggled on the same count, so
            // exactly one of them is visible.
            mContinueHolder.setVisibility(questionCount > 0 ? View.VISIBLE : View.GONE);
            mQuestionsAvailable.setText(getString(R.string.you_have_x_questions_available,
                    questionCount, certificationAsset.getCertificateNumber(),
                    getString((questionCount == 1 ? R.string.question_lower : R.string.questions_lower))));
            mReturnButton.setText(getString(R.string.return_to_x_certification, certificationAsset.getDisplayName()));
            mCaughtUpHolder.setVisibility(questionCount == 0 ? View.VISIBLE : View.GONE);

            // The layout becomes visible only here, after every view has been filled.
            mDialogLayout.setVisibility(View.VISIBLE);

            // Track analytics event.
            Analytics.getInstance().trackEvent(R.string.event_viewed_credit_earned_page, certificationAsset);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader either creates the loader or reuses an existing one, in which case its
        // current data is delivered again to onLoadFinished.
        mLoaderManager.initLoader(USER_CERTIFICATION_LOADER, null, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.continue_button:
                dismissWithResult(RESULT_CONTINUE);
                break;
            case R.id.return_button:
                // mUserCertificationAsset is set by now, because the buttons sit in a layout that
                // stays gone until updateView has run with a non-null asset.
                Analytics.getInstance().trackEvent(R.string.event_return_to_certification_detail_view, mUserCertificationAsset.getCertificationAsset());
                dismissWithResult(RESULT_FINISH);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mNavigationItemAsset = args.getParcelable("key_navigation_item");
            mCreditEarned = args.getBoolean(KEY_CREDIT_EARNED);
        }
    }

    @NonNull
    @Override
    public Loader<UserCertificationAsset> onCreateLoader(int id, Bundle args) {
        // Depends on onCreate having read mNavigationItemAsset from the arguments.
        return new UserCertificationLoader(mContext, mNavigationItemAsset.getId());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mDialogLayout = inflater.inflate(R.layout.fragment_credit_validation, container, false);
        // Hidden so that no empty views show while the loader is still running.
        mDialogLayout.setVisibility(View.GONE);

        mIcon = mDialogLayout.findViewById(R.id.award_icon);
        mCardTitle = mDialogLayout.findViewById(R.id.title);
        mCreditsEarnedValue = mDialogLayout.findViewById(R.id.credits_earned_value);
        mProgressBar = mDialogLayout.findViewById(R.id.progress_bar);
        mDescription = mDialogLayout.findViewById(R.id.description);
        mContinueHolder = mDialogLayout.findViewById(R.id.continue_holder);
        mQuestionsAvailable = mDialogLayout.findViewById(R.id.questions_available);
        mContinueButton = mDialogLayout.findViewById(R.id.continue_button);
        mContinueButton.setOnClickListener(this);
        mReturnButton = mDialogLayout.findViewById(R.id.return_button);
        mReturnButton.setOnClickListener(this);
        mCaughtUpHolder = mDialogLayout.findViewById(R.id.caught_up_holder);
        mAllCaughtUp = mDialogLayout.findViewById(R.id.caught_up);

        return mDialogLayout;
    }

    @Override
    public void onLoaderReset(Loader<UserCertificationAsset> loader) {
        // Only logs the reset; the last loaded asset and the views keep their values.
        Debug.v("Loader reset: %d", loader.getId());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<UserCertificationAsset> loader, UserCertificationAsset userCertificationAsset) {
        // A null result is stored as well, and updateView then leaves the dialog hidden.
        mUserCertificationAsset = userCertificationAsset;
        updateView();
    }
}
