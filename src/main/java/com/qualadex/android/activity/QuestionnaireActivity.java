/*
 * Runs an onboarding questionnaire one page at a time. Each step restarts loader 0 with the
 * current Questionnaire parcelled in a Bundle. When the loader delivers, the result replaces
 * mQuestionnaire and a matching page replaces the container: welcome, date picker, select-all,
 * single choice or summary. Pages report answers and back presses through the
 * QuestionnaireCallbacks methods, which record the response on the current question, send
 * analytics events and load forward or backward. While a load runs, the progress bar is shown and
 * the current page is told it is loading. Finishing sets RESULT_OK only for a completed
 * questionnaire.
 */
package com.qualadex.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireCallbacks;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.QuestionnaireNavigation;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.fragment.QuestionnaireBaseFragment;
import com.qualadex.android.fragment.QuestionnaireDatePickerFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionMCFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionSATAFragment;
import com.qualadex.android.fragment.QuestionnaireSummaryFragment;
import com.qualadex.android.fragment.QuestionnaireWelcomeFragment;
import com.qualadex.android.loader.QuestionnaireLoader;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.questionnaire.Question;
import com.qualadex.android.model.questionnaire.Questionnaire;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Onboarding questionnaire.
 */

public class QuestionnaireActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Questionnaire>,
        QuestionnaireCallbacks, View.OnClickListener {

    // Views
    private ProgressBar mProgressBar;
    /**
     * Previous and next cards, whose visibility updateQuestionnaire sets for each page type.
     */
    private View mCardPreviousView;
    private View mCardNextView;

    // Data
    private Questionnaire mQuestionnaire;

    /**
     * Read once in onCreate from the navigation item's extra boolean; it enables the welcome page
     * and makes a back press from the first page ask before exiting.
     */
    private boolean bDisplayWelcomeScreen;

    /**
     * In welcome mode this shows a dialog where OK only dismisses it and the exit button finishes
     * the activity; otherwise the activity finishes at once.
     */
    private void checkToExitApp() {
        Debug.v();
        if (bDisplayWelcomeScreen) {
            final QuestionnaireActivity activity = this;
            new CustomDialogFragment.Builder(mContext)
                    .setTitle(R.string.action_required)
                    .setSubTitle(R.string.complete_questionnaire)
                    .setPositiveButton(android.R.string.ok, null)
                    .setNegativeButton(R.string.exit_app, (dialog, which) -> {
                        Debug.v();
                        activity.finish();
                    })
                    .create()
                    .show();
        } else {
            finish();
        }
    }

    /**
     * Stores the answer on the current question, so mQuestionnaire must already hold a loaded
     * result. When getNextQuestion() is positive, the answer is wrapped with that id and an
     * analytics event records the id, text and selections; otherwise the raw element is stored,
     * which is null when the page sent no answer. A forward load follows either way.
     */
    private void onStartQuestion(@Nullable JsonElement jsonElement) {
        Debug.v("jsonElement: %s", jsonElement);
        final Question question = mQuestionnaire.getQuestion();
        if (question != null) {
            if (question.getNextQuestion() > 0) {
                question.setResponse(QuestionnaireHelper.createResponseJsonElement(
                        String.valueOf(question.getNextQuestion()), jsonElement));
                HashMap<String, String> customParams = new HashMap<>();
                customParams.put(getString(R.string.property_question_id), String.valueOf(question.getNextQuestion()));
                // The question text is null when the question has no flashcard asset, which
                // HashMap allows as a value.
                customParams.put(getString(R.string.property_question_text), (question.getFlashcardAsset() != null) ?
                        question.getFlashcardAsset().getQuestion() : null);
                customParams.put(getString(R.string.property_selected_answers), QuestionnaireHelper.getResponses(jsonElement).toString());
                Analytics.getInstance().trackEvent(R.string.event_answered_onboarding_question, customParams);
            } else {
                question.setResponse(jsonElement);
            }
        }
        startLoadingQuestion(false);
    }

    /**
     * Loading state comes first because it also cancels any load already running on loader 0, so
     * only the restarted load can deliver. The key names must match what QuestionnaireLoader reads
     * from its args, and forceLoad starts the load right away.
     */
    private void startLoadingQuestion(boolean backward) {
        Debug.v();
        updateLoadingUi(true);
        final Bundle bundle = new Bundle();
        bundle.putParcelable("args_questionnaire", mQuestionnaire);
        bundle.putBoolean("args_questionnaire_go_back", backward);
        mLoaderManager.restartLoader(0, bundle, this).forceLoad();
    }

    private void updateLoadingUi(boolean loading) {
        updateLoadingUi(loading, null);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_questionnaire;
    }

    @Override
    boolean hasToolbarIcon() {
        return true;
    }

    /**
     * Before anything has loaded, or on the welcome page, back only offers to exit. It goes back
     * when welcome mode is on or a previous question id other than 0 exists. For example, with
     * welcome mode off and no previous question, checkToExitApp simply finishes.
     */
    @Override
    public void onBackPressed() {
        Debug.v();
        final Fragment fragment = mFragmentManager.findFragmentById(R.id.container);
        if (fragment instanceof QuestionnaireWelcomeFragment || mQuestionnaire == null) {
            checkToExitApp();
        } else if (bDisplayWelcomeScreen || (QuestionnaireHelper.getPreviousQuestionId(mQuestionnaire) != 0)) {
            onStartPreviousQuestion((fragment instanceof QuestionnaireSummaryFragment));
        } else {
            checkToExitApp();
        }
    }

    @Override
    public void onClick(View v) {
        Debug.v();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Check if we want to display the welcome screen
        bDisplayWelcomeScreen = mNavigationItemAsset.getExtraBoolean();
        Debug.v("displayWelcomeScreen: %b", bDisplayWelcomeScreen);

        // Views
        showHomeAsUp(false);
        mProgressBar = findViewById(R.id.progress_bar);
        mCardPreviousView = findViewById(R.id.card_previous);
        mCardNextView = findViewById(R.id.card_next);
        // The progress bar shows before the first load delivers; on recreation this also cancels a
        // surviving loader 0, which forceLoad below reloads.
        updateLoadingUi(true);

        // Hide the tangram graphic if the product variable is set.
        if (AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false)) {
            findViewById(R.id.graphic_tangram).setVisibility(View.GONE);
        }

        // Questionnaire
        final Bundle bundle = new Bundle();
        // mQuestionnaire is always null in a new instance, so the first load gets only the welcome
        // flag to work from.
        bundle.putParcelable("args_questionnaire", mQuestionnaire);
        bundle.putBoolean("args_is_welcome", bDisplayWelcomeScreen);
        // If loader 0 survived a configuration change, initLoader reuses it and ignores this
        // bundle.
        mLoaderManager.initLoader(0, bundle, this).forceLoad();
    }

    @NonNull
    @Override
    public Loader<Questionnaire> onCreateLoader(int id, @Nullable Bundle args) {
        Debug.v();
        return new QuestionnaireLoader(mContext, mNavigationItemAsset, args);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * With finish false no result is set here, so the activity ends with whatever result it
     * already had.
     */
    @Override
    public void onFinishQuestionnaire(boolean finish) {
        Debug.v("completed: %b", finish);
        if (finish) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Questionnaire> loader) {
        Debug.v();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.v();
    }

    @Override
    public void onStartNextQuestion() {
        onStartQuestion(null);
    }

    /**
     * The loading state is set before analytics run, but mQuestionnaire is only replaced in
     * onLoadFinished, so the id and text logged are those of the page being left. Both stay 0 and
     * null when there is no current question.
     */
    @Override
    public void onStartPreviousQuestion(boolean fromSummary) {
        Debug.v();
        startLoadingQuestion(true);

        int questionId = 0;
        String questionText = null;
        final Question question = mQuestionnaire.getQuestion();
        if (question != null) {
            questionId = question.getNextQuestion();

            if (question.getFlashcardAsset() != null) {
                questionText = question.getFlashcardAsset().getQuestion();
            }
        }

        // Analytics
        if (fromSummary) {
            Analytics.getInstance().trackEvent(R.string.event_selected_previous_from_onboarding_summary_page);
        } else {
            HashMap<String, String> customParams = new HashMap<>();
            customParams.put(getString(R.string.property_question_id), String.valueOf(questionId));
            customParams.put(getString(R.string.property_question_text), questionText);
            Analytics.getInstance().trackEvent(R.string.event_selected_previous_from_onboarding_question, customParams);
        }
    }

    /**
     * Picks the page for the loaded state. If the welcome page is due but already shown, it
     * returns early without touching the container or the cards. Date pickers are matched by exact
     * question type. Other questions count answers marked correct: three answers with two correct
     * give the select-all page, while zero or one give single choice. No question, or no
     * flashcard, falls through to the summary.
     */
    public void setNextQuestionnaireFragment() {
        Debug.v();
        final QuestionnaireBaseFragment fragment;
        // Every page receives a new navigation item carrying the current questionnaire as its
        // parcelable extra.
        final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setExtraParcelable(mQuestionnaire);
        if (bDisplayWelcomeScreen && QuestionnaireHelper.isWelcomeScreen(mQuestionnaire)) {
            if (!(mFragmentManager.findFragmentById(R.id.container) instanceof QuestionnaireWelcomeFragment)) {
                fragment = QuestionnaireWelcomeFragment.newInstance(navigationItemAsset);
            } else {
                return;
            }
        } else if (QuestionnaireHelper.isQuestionAvailable(mQuestionnaire)) {
            final FlashcardAsset flashcardAsset = mQuestionnaire.getQuestion().getFlashcardAsset();
            if (flashcardAsset != null) {
                if ("Date Picker".equals(flashcardAsset.getQuestionType())) {
                    fragment = QuestionnaireDatePickerFragment.newInstance(navigationItemAsset);
                } else {
                    int correctAnswerCount = 0;
                    final ArrayList<AnswerAsset> answerAssetList = flashcardAsset.getAnswers();
                    if (answerAssetList != null) {
                        for (AnswerAsset answerAsset : answerAssetList) {
                            if (answerAsset.getCorrect()) {
                                correctAnswerCount++;
                            }
                        }
                    }
                    if (correctAnswerCount > 1) {
                        fragment = QuestionnaireQuestionSATAFragment.newInstance(navigationItemAsset);
                    } else {
                        fragment = QuestionnaireQuestionMCFragment.newInstance(navigationItemAsset);
                    }
                }
            } else {
                fragment = null;
            }
        } else {
            fragment = null;
        }

        // Create and update fragment
        updateQuestionnaire((fragment == null) ? QuestionnaireSummaryFragment.newInstance(navigationItemAsset) : fragment);
    }

    public void updateQuestionnaire(@NonNull Fragment fragment) {
        Debug.v("fragment: %s", fragment);

        // Update questionnaire
        if (mFragmentManager != null) {
            // commitAllowingStateLoss lets a load that finishes after state is saved still swap
            // the page, at the cost that the swap may not survive restoration.
            mFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
            // The page is attached now, so that the loading state set next (updateLoadingUi) reaches it.
            mFragmentManager.executePendingTransactions();
        }

        // Welcome hides both cards and the up arrow, the summary shows only previous, and question
        // pages show both.
        if (fragment instanceof QuestionnaireWelcomeFragment) {
            mCardPreviousView.setVisibility(View.INVISIBLE);
            mCardNextView.setVisibility(View.INVISIBLE);
            showHomeAsUp(false);
        } else if (fragment instanceof QuestionnaireSummaryFragment) {
            mCardPreviousView.setVisibility(View.VISIBLE);
            mCardNextView.setVisibility(View.INVISIBLE);
            showHomeAsUp(true);
        } else {
            mCardPreviousView.setVisibility(View.VISIBLE);
            mCardNextView.setVisibility(View.VISIBLE);
            showHomeAsUp(true);
        }
    }

    /**
     * The response is passed to the page only through this overload; the one-argument version
     * always passes null.
     */
    private void updateLoadingUi(boolean loading, @Nullable String response) {
        Debug.v("loading: %b", loading);
        mProgressBar.setIndeterminate(loading);
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);

        // Fragment
        final Fragment fragment = mFragmentManager.findFragmentById(R.id.container);
        // Only pages implementing QuestionnaireNavigation get the loading state; others are left
        // as they are.
        if (fragment instanceof QuestionnaireNavigation) {
            ((QuestionnaireNavigation) fragment).updateLoadingUi(loading, response);
        }

        // Loader
        if (loading) {
            // Cancelling here keeps a slower, older load from delivering after a newer one is
            // requested.
            final Loader loader = mLoaderManager.getLoader(0);
            if (loader != null) {
                loader.cancelLoad();
            }
        }
    }

    /**
     * The page is chosen and attached before loading ends, so the new page receives the
     * loading=false call rather than the replaced one.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Questionnaire> loader, @NonNull Questionnaire data) {
        Debug.v("data: %s", data);
        mQuestionnaire = data;
        setNextQuestionnaireFragment();
        updateLoadingUi(false);
    }

    @Override
    public void onStartNextQuestion(@NonNull String response) {
        Debug.v("response: %s", response);
        // Gson turns the single answer into a JSON string primitive.
        onStartQuestion(new Gson().toJsonTree(response));
    }

    @Override
    public void onStartNextQuestion(@NonNull ArrayList<String> responses) {
        Debug.v("responses: %s", responses);
        // Gson turns the list into a JSON array, so a list holding a and b becomes a two-element
        // array of strings.
        onStartQuestion(new Gson().toJsonTree(responses));
    }
}
