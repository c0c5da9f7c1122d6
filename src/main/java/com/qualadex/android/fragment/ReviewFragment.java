/*
 * Shows a review screen for a finished quiz, a custom quiz or a user's certification progress, and
 * picks the loaders, header views and toolbar title from the navigation destination string.
 * onCreate reads the category id and builds the adapter, onCreateView inflates one of two header
 * stubs, and onActivityCreated starts the loaders whose results reach onLoadFinished.
 * onLoadFinished stores each result in a field and calls updateView with the loader id. For
 * certification review, flashcards with no recorded answer are dropped and the header shows
 * animated counts and a percentage. For the other destinations the title and root category name
 * come from the loaded category path.
 */
package com.qualadex.android.fragment;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.ReviewAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CategoriesLoader;
import com.qualadex.android.loader.CustomQuizReviewLoader;
import com.qualadex.android.loader.FlashcardAssetsLoader;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows a review of the given certification or quiz item:
 * a progress or quiz header and a list of the questions.
 */
public class ReviewFragment extends BaseProgressFragment {
    /**
     * Bundle key for the category id; onCreate reads it and leaves the id at 0 when the arguments
     * are missing.
     */
    public static final String ARGS_CATEGORY_ID = "args_category_id";

    /**
     * Each id is also passed to updateView as updateFlags, so one value picks both the loader and
     * the way the view is refreshed.
     */
    public static final int LOADER_CATEGORY = 101;
    public static final int LOADER_FLASHCARDS = 102;
    public static final int LOADER_CUSTOM_QUIZ_REVIEW = 103;

    private int mCategoryId;
    /**
     * Holds the last flashcard list delivered by either the flashcard loader or the custom quiz
     * loader, already filtered for certification review.
     */
    private ArrayList<FlashcardAsset> mFlashcards;

    private TextView mCertificationProgress;
    private TextView mQuizCategory;
    private TextView mQuizTitle;

    private ReviewAdapter mAdapter;

    /**
     * Gets root category for given one.
     *
     * @param categoryAsset category to find root for.
     */
    private CategoryAsset getRootCategory(@NonNull CategoryAsset categoryAsset) {
        // A parent id of 0 ends the walk, so a category with no parent is its own root.
        int parentId = categoryAsset.getParentCategoryId();
        if (parentId != 0) {
            // Each level runs its own content resolver query, so a path three levels deep costs
            // two queries.
            CategoryAsset parent = AssetHelper.loadCategory(mContext.getContentResolver(), parentId, false, false);
            if (parent != null) {
                // Recurses upward; if a parent can't be loaded, the last category found is
                // returned. E.g. category 7 with parent 3, whose parent id is 0, returns category
                // 3.
                categoryAsset = getRootCategory(parent);
            }
        }
        return categoryAsset;
    }

    /**
     * Returns a new instance of this fragment using the provided parameters.
     *
     * @param categoryId          Category id.
     * @param navigationItemAsset Navigation item asset.
     * @return A new instance of fragment ReviewFragment.
     */
    public static ReviewFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, int categoryId) {
        Debug.v("category id: %d, navigationItemAsset: %s", categoryId, navigationItemAsset);

        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        bundle.putInt(ARGS_CATEGORY_ID, categoryId);

        ReviewFragment fragment = new ReviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initialize loaders based on navigation item asset.
        switch (mNavigationItemAsset.getNavigationDestination()) {
            // Only these three destinations start loaders; any other one leaves the list empty.
            case "internal_quiz_review": {
                // History for category full path and for the flashcards.
                mLoaderManager.initLoader(LOADER_CATEGORY, null, this);
                mLoaderManager.initLoader(LOADER_FLASHCARDS, null, this);
                break;
            }
            case "internal_user_certification_review": {
                // History for the flashcards.
                mLoaderManager.initLoader(LOADER_FLASHCARDS, null, this);
                // For this destination the extra parcelable is cast to CertificationAsset and sent
                // along with the screen-view event.
                Analytics.getInstance().trackEvent(R.string.event_viewed_certification_progress_screen, (CertificationAsset) mNavigationItemAsset.getExtraParcelable());
                break;
            }
            case "internal_custom_quiz_review": {
                // Category path and flashcards of the custom quiz.
                mLoaderManager.initLoader(LOADER_CUSTOM_QUIZ_REVIEW, null, this);
                break;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Extract category id.
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments the id stays 0; it is then used as the flashcard query key and
            // reported as 0 in onDestroy.
            mCategoryId = arguments.getInt(ARGS_CATEGORY_ID);
        }

        // The adapter exists before any view or loader result, so the null check in updateView
        // only guards calls made before onCreate.
        mAdapter = new ReviewAdapter(mContext, mNavigationItemAsset);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();
        switch (id) {
            case LOADER_CATEGORY: {
                // Load category path for the given category id.
                NavigationItemAsset categoryNavigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
                // A new asset is built from the fragment's asset and given the category id as its
                // extra int, which is how CategoriesLoader is told which path to load.
                categoryNavigationItemAsset.setExtraInt(mCategoryId);
                return new CategoriesLoader(mContext, categoryNavigationItemAsset, null, false);
            }
            case LOADER_FLASHCARDS: {
                // Load flashcards assets for given category id.
                return new FlashcardAssetsLoader(mContext, mCategoryId);
            }
            case LOADER_CUSTOM_QUIZ_REVIEW:
                return new CustomQuizReviewLoader(mContext, mNavigationItemAsset);
        }

        // Any id not handled above is left to the base class.
        return super.onCreateLoader(id, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate different header sections based on navigation destination.
        mView = inflater.inflate(R.layout.fragment_review, container, false);
        // Certification review fills the progress ring, percent, progress and correct-count fields
        // used by updateUserCertificationSection; every other destination fills the title fields
        // used by updateQuizTitle. Only one of the two sets is ever non-null.
        if ("internal_user_certification_review".equals(mNavigationItemAsset.getNavigationDestination())) {
            // Extract views of certification.
            View progressSection = ((ViewStub) mView.findViewById(R.id.user_cert_review_header)).inflate();

            mProgressRing = progressSection.findViewById(R.id.progress_ring);
            mPercentCorrect = progressSection.findViewById(R.id.lbl_percent_correct);
            mCertificationProgress = progressSection.findViewById(R.id.certification_progress_value);
            mAnsweredCorrectly = progressSection.findViewById(R.id.questions_correct_value);
        } else {
            // Extract views of quiz.
            View quizSection = ((ViewStub) mView.findViewById(R.id.quiz_review)).inflate();
            mQuizCategory = quizSection.findViewById(R.id.lbl_quiz_category);
            mQuizTitle = quizSection.findViewById(R.id.lbl_quiz_title);
            // The quiz header's own performance block is hidden, and the base class sets up the
            // performance section instead.
            quizSection.findViewById(R.id.my_performance).setVisibility(View.GONE);
            setUpPerformanceSection();
        }

        // Init recycler view.
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        // The adapter is attached empty; updateFlashcards fills it once loader data arrives.
        mRecyclerView.setAdapter(mAdapter);

        return mView;
    }


    /**
     * Called when the user finishes reviewing the quiz;
     * sends an event informing about it.
     */
    @Override
    public void onDestroy() {
        // Sent on every destroy, certification review included, with the category id as a string,
        // e.g. "0" when no id was passed.
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put(getString(R.string.property_quiz_category_id), String.valueOf(mCategoryId));
        Analytics.getInstance().trackEvent(R.string.event_reviewed_quiz, eventData);
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int loaderId = loader.getId();
        Debug.v("loaderId: %d, data: %s", loaderId, data);
        // A null result is ignored, so the fields and the list keep their previous state.
        if (data != null) {
            switch (loaderId) {
                case LOADER_CATEGORY: {
                    // Category information is loaded.
                    // Extract category info (path).
                    mCategoryInfoHolder = (CategoryInfoHolder) data;
                    updateView(LOADER_CATEGORY);
                    break;
                }
                case LOADER_FLASHCARDS: {
                    // Flashcards assets loaded.
                    // Extract flashcard assets.
                    mFlashcards = (ArrayList<FlashcardAsset>) data;

                    // For certification progress filter un-attempted items.
                    if ("internal_user_certification_review".equals(mNavigationItemAsset
                            .getNavigationDestination())) {
                        // Only cards with a state and a non-null correct flag are kept. E.g. of 10
                        // cards with 4 answered, the list and all header counts cover just those
                        // 4.
                        ArrayList<FlashcardAsset> attemptedFlashcards = new ArrayList<>();
                        for (FlashcardAsset flashcardAsset : mFlashcards) {
                            if (flashcardAsset.getFlashcardState() != null && flashcardAsset.getFlashcardState().getCorrect() != null) {
                                attemptedFlashcards.add(flashcardAsset);
                            }
                        }
                        mFlashcards = attemptedFlashcards;
                    }

                    updateView(LOADER_FLASHCARDS);
                    break;
                }
                case LOADER_CUSTOM_QUIZ_REVIEW: {
                    // A custom quiz result sets both the category path and the flashcards at once.
                    CustomQuizReviewLoader.LoaderData loaderData = (CustomQuizReviewLoader.LoaderData) data;
                    mCategoryInfoHolder = loaderData.categoryInfoHolder;
                    mFlashcards = loaderData.flashcardAssets;
                    updateView(LOADER_CUSTOM_QUIZ_REVIEW);
                    break;
                }
                default: {
                    super.onLoadFinished(loader, data);
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if ("internal_user_certification_review".equals(mNavigationItemAsset.getNavigationDestination())) {
            // Certification review is titled with the item's name; every other destination shares
            // the quiz results title.
            setToolbarTitle(mNavigationItemAsset.getName());
        } else {
            setToolbarTitle(getString(R.string.quiz_results));
        }
    }

    @Override
    public void updateView(int updateFlags) {
        Debug.v();
        // Loader callbacks can arrive before onCreate has built the adapter; nothing is updated
        // then.
        if (mAdapter == null) {
            return;
        }
        switch (updateFlags) {
            // The break falls through to the title and performance updates below, while the
            // flashcards case returns before them, so the quiz title only ever comes from category
            // data.
            case LOADER_CATEGORY:
                // No need for flashcards filling.
                break;
            case LOADER_FLASHCARDS: {
                // Fill certification section for certification only, then update the list.
                if ("internal_user_certification_review".equals(mNavigationItemAsset
                        .getNavigationDestination())) {
                    updateUserCertificationSection();
                }
                mAdapter.updateFlashcards(mFlashcards);
                // The content description reports the adapter's count, e.g. "List length: 4" after
                // filtering.
                mRecyclerView.setContentDescription("List length: " + mAdapter.getItemCount());
                return;
            }
            case LOADER_CUSTOM_QUIZ_REVIEW: {
                mAdapter.updateFlashcards(mFlashcards);
                break;
            }
            default: {
                return;
            }
        }
        // Reached only for the category and custom quiz cases, both of which set
        // mCategoryInfoHolder right before calling here.
        updateQuizTitle();
        updatePerformanceSection();
    }

    /**
     * Updates quiz title and category.
     */
    private void updateQuizTitle() {
        // An empty path leaves the title views as they were inflated.
        if (mCategoryInfoHolder.categoryInfoList.size() != 0) {
            // The first entry of the path is taken as the quiz's own category and is then walked
            // up to its root.
            mParentCategoryInfo = mCategoryInfoHolder.categoryInfoList.get(0);
            if (mParentCategoryInfo != null) {
                CategoryAsset categoryAsset = getRootCategory(mParentCategoryInfo);

                // If parent category name is identical to root category name, no need to show both,
                // just for "Quiz Title".
                boolean topicIsRooted = categoryAsset.getName() != null &&
                        categoryAsset.getName().equals(this.mParentCategoryInfo.getName());

                mQuizTitle.setText(this.mParentCategoryInfo.getName());

                if (topicIsRooted) {
                    mQuizCategory.setVisibility(View.GONE);
                } else {
                    // Otherwise the category label shows the root category's name next to the
                    // title.
                    mQuizCategory.setText(categoryAsset.getName());
                }
            }
        }
    }

    /**
     * Updates certification performance section.
     */
    private void updateUserCertificationSection() {
        Debug.v();
        // Only states with a non-null correct flag are counted; cards with no state or no flag
        // count as neither correct nor incorrect.
        int answeredCorrectly = 0;
        int answeredIncorrectly = 0;
        for (FlashcardAsset flashcardAsset : mFlashcards) {
            FlashcardState flashcardState = flashcardAsset.getFlashcardState();
            if (flashcardState != null) {
                if (flashcardState.getCorrect() != null) {
                    if (flashcardState.getCorrect()) {
                        answeredCorrectly++;
                    } else {
                        answeredIncorrectly++;
                    }
                }
            }
        }
        int answeredOverall = answeredCorrectly + answeredIncorrectly;

        // Calculate percentage correct.
        int percentCorrect = 0;
        if (answeredOverall != 0) {
            // The float cast comes before the division, so rounding is real. E.g. 2 of 3 gives
            // 200/3 = 66.67, which rounds to 67. With no answers the value stays 0 and no division
            // by zero happens.
            percentCorrect = Math.round((float) answeredCorrectly * 100 / answeredOverall);
        }

        // Calculate certification progress.
        int minimumCreditsRequired = 0;
        // Required credits stay 0 when the list is empty or the extra parcelable isn't a
        // CertificationAsset.
        if (mFlashcards.size() > 0 && mNavigationItemAsset.getExtraParcelable() instanceof CertificationAsset) {
            CertificationAsset certificationAsset = (CertificationAsset) mNavigationItemAsset.getExtraParcelable();
            minimumCreditsRequired = certificationAsset.getMinimumCreditsRequired();
        }

        // This animator has no listener of its own; the two listeners below read its current
        // value, which works because all of them run in one set with the same duration and
        // interpolator.
        ValueAnimator creditsEarnedAnimator = ValueAnimator.ofInt(0, answeredCorrectly);
        String creditsEarnedFormat = getString(R.string.x_of_x_credits_earned);
        ValueAnimator creditsRequiredAnimator = ValueAnimator.ofInt(0, minimumCreditsRequired);
        creditsRequiredAnimator.addUpdateListener(animation -> mCertificationProgress.setText(String.format(
                creditsEarnedFormat,
                creditsEarnedAnimator.getAnimatedValue(),
                creditsRequiredAnimator.getAnimatedValue())));

        // Answered correctly animation.
        String questionsCorrectFormat = getString(R.string.x_of_x_correct);
        // Runs from 0 to the number answered overall; the label is formatted with the correct
        // count from creditsEarnedAnimator first and the overall count from this animator second.
        ValueAnimator answeredCorrectAnimator = ValueAnimator.ofInt(0, answeredOverall);
        answeredCorrectAnimator.addUpdateListener(animation -> mAnsweredCorrectly.setText(String.format(
                questionsCorrectFormat,
                creditsEarnedAnimator.getAnimatedValue(),
                answeredCorrectAnimator.getAnimatedValue())));

        AnimatorSet animatorSet = new AnimatorSet();
        // The base class's valueAnimator counts the percent label up to percentCorrect in step
        // with the others.
        animatorSet.playTogether(
                valueAnimator(mPercentCorrect, R.string.value_percent, percentCorrect),
                creditsEarnedAnimator,
                creditsRequiredAnimator,
                answeredCorrectAnimator);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // The duration comes from an integer resource and applies to every child animator in the
        // set.
        animatorSet.setDuration(mContext.getResources().getInteger(R.integer.progress_animation_duration));
        animatorSet.start();

        // Update the progress ring for the percentCorrect
        mProgressRing.setProgress(percentCorrect);
    }
}
