/*
 * Shows the answer side of a flashcard inside a QuestionContainerFragment parent and sends the
 * learner's choices back to that parent. onCreate stores the analytics flag and builds a
 * FlashcardBackAdapter over the parent's analytics map. onCreateView then inflates the layout,
 * applies the rationale lock and sets up the list. It shows either a next/previous bar or the tag
 * buttons, and calls updateView for events 101 and 102. updateView runs tour steps. For event 101
 * it can fetch answer statistics from the network and hand them to the adapter after a minimum
 * delay, so the list, adapter and navigation asset inherited from the base fragment are shared
 * across these steps.
 */
package com.qualadex.android.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.FlashcardBackAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

public class FlashcardBackFragment extends BaseFlashcardFragment {
    /**
     * Page position read from "key_index"; values 0 and 1 pick tour steps in updateView, and it
     * stays 0 when the fragment has no arguments.
     */
    private int mIndex;

    public static final String KEY_UNLOCK_RATIONALE = "key_unlock_rationale";
    public static final String SHARED_PREF_FLASHCARD_TAG_TIP_DISPLAYED =
            "shared_pref_flashcard_tag_tip_displayed";

    /**
     * True when the hide_tags product variable is set or the destination is a quiz review, user
     * quiz, certification, certification review or learning module. It also decides what the Next
     * button does in onClick.
     */
    boolean bHideTags;
    private boolean bShowSimpleFilters;

    private Button mNext;
    private ImageButton mPrevious;
    private View mKnowButtons;
    private ImageButton mDiscussion;
    /**
     * Starts false, so updateLockedRationales applies the banner and adapter state only once a
     * computed value differs from the previous one.
     */
    private boolean bLockRationale;
    private View mRationalesLockedBanner;

    /**
     * Acts only for "Multiple Choice" and "Single Correct SATA" questions, only for event 101, and
     * only on flashcard destinations that are not user quizzes; every other question type falls
     * out of the switch with nothing done.
     */
    private void fetchMetaData(int event) {
        switch (mFlashcardAsset.getQuestionType()) {
            case "Multiple Choice":
            case "Single Correct SATA":
                if (event == 101 && NavigationDestination
                        .isFlashcard(mNavigationItemAsset.getNavigationDestination()) && !NavigationDestination.isUserQuiz(mNavigationItemAsset.
                        getNavigationDestination())) {
                    // Start time of the request, used later to pad short responses up to the
                    // animation delay.
                    final long startTime = System.currentTimeMillis();
                    // The URL is the API base, then the path from FlashcardMetaDataAsset's Api
                    // annotation, then the flashcard id.
                    String url = Uri.parse("https://web-service.example/api/v3")
                            .buildUpon()
                            .appendEncodedPath(FlashcardMetaDataAsset.class.getAnnotation(Api.class).path())
                            .appendEncodedPath(String.valueOf(mFlashcardAsset.getId()))
                            .toString();
                    new NetworkClient.Builder(mContext).setUrl(url).setCallback(new NetworkClient.Callback
                            () {
                        @Override
                        public void failed(Response response) {
                            Debug.v("Failed to fetch flashcard answer stats: %s", response);
                        }

                        @Override
                        public void success(Response response) {
                            Debug.v("Flashcard meta data response: %s", response);
                            final FlashcardMetaDataAsset meta = AssetFactory
                                    .createAssetFromResponse(FlashcardMetaDataAsset.class, response
                                            .content);
                            // Skips the animation when the view has been torn down or the response
                            // could not be turned into an asset.
                            if (mRecyclerView != null && meta != null) {
                                long minValue = 0;
                                long delayTime = mContext.getResources().getInteger(R.integer.answer_status_animation_delay);
                                long actualTime = System.currentTimeMillis() - startTime;
                                // Ensures the stats animation never starts before the configured
                                // delay; for example, with a delay of 800 ms and a response after
                                // 300 ms, minValue is 500, while a 900 ms response gives 0.
                                if (actualTime < delayTime) {
                                    minValue = delayTime - actualTime;
                                }
                                mRecyclerView.postDelayed(() -> {
                                    ((FlashcardBackAdapter) mFlashcardAdapter).startStatsAnimations(mRecyclerView, meta);
                                }, minValue);
                            }
                        }
                    }).buildAndExecute();
                }
                break;
        }

    }

    /**
     * Packs every input into the argument bundle so the fragment can be rebuilt by the framework;
     * of these keys only "key_index" is read in this class.
     */
    public static FlashcardBackFragment newInstance(FlashcardAsset flashcardAsset, CategoryAsset
            categoryAsset, NavigationItemAsset navigationItemAsset, int index, boolean previous,
            boolean next) {
        Debug.v(flashcardAsset);

        FlashcardBackFragment fragment = new FlashcardBackFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("key_index", index);
        arguments.putBoolean("key_nav_previous", previous);
        arguments.putBoolean("key_nav_next", next);
        arguments.putParcelable("key_flashcard", flashcardAsset);
        arguments.putParcelable("key_category", categoryAsset);
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);

        fragment.setArguments(arguments);

        return fragment;
    }

    private void openDiscussions() {
        // Without a network connection, show the offline dialog instead.
        boolean validInternet = Utils.isNetworkAvailable(mContext);
        Debug.v("networkAvailable: %b", validInternet);
        if (validInternet) {
            // A fresh navigation item is built instead of reusing the current one, keeping this
            // screen's title while pointing at the discussion destination with the flashcard as
            // its extra.
            String title = mNavigationItemAsset.getName();
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setName(title);
            navigationItemAsset.setNavigationDestination("internal_discussion");
            navigationItemAsset.setExtraParcelable(mFlashcardAsset);
            setFragment(navigationItemAsset);
            Analytics.getInstance().trackEvent(R.string.event_viewed_discussion);
        } else {
            DiscussionFragment.showOfflineDialog(mContext);
        }
    }

    /**
     * Passes the chosen status to the parent so it can tag the card and flip back; if the parent
     * is not a QuestionContainerFragment, the click does nothing.
     */
    private void unflip(int status) {
        Debug.v();

        Fragment fragment = getParentFragment();

        if (fragment instanceof QuestionContainerFragment) {
            QuestionContainerFragment questionContainerFragment = (QuestionContainerFragment) fragment;
            questionContainerFragment.unflipTaggedFlashcard(status);
        }

    }

    private void updateLockedRationales() {
        Debug.v();
        boolean lastLocked = bLockRationale;
        // Rationales stay locked unless the navigation extra is the unlock key or the onboarding
        // flow, or the purchased features include "Paid Rationales".
        bLockRationale = !KEY_UNLOCK_RATIONALE.equals(mNavigationItemAsset.getExtraString()) &&
                !"key_onboarding_flow".equals(mNavigationItemAsset.getExtraString()) &&
                !PurchaseOrderHelper.getPurchaseFeatureData(mContext).purchasedFeatures.contains("Paid Rationales");
        Debug.v("lockRationale: %b", bLockRationale);
        // Runs only on a change, so calling this again from onResume unlocks the view after a
        // purchase without rebuilding it.
        if (lastLocked != bLockRationale) {
            Debug.v("Update locked rationales");

            // Needs the banner found in onCreateView, so this method must not run before the view
            // is inflated.
            mRationalesLockedBanner.setVisibility(bLockRationale ? View.VISIBLE : View.GONE);
            // The banner opens the upgrade screen, passing the banner source and this flashcard's
            // id.
            mRationalesLockedBanner.setOnClickListener(view -> FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_explanations_locked_banner),
                    String.valueOf(mFlashcardAsset.getId())));

            ((FlashcardBackAdapter) mFlashcardAdapter).updateLockedRationales(bLockRationale);
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        switch (view.getId()) {
            case R.id.btn_discussion:
                Debug.v("Click Discussion");
                openDiscussions();
                break;
            case R.id.btn_green:
                Debug.v("Click Green");
                unflip(FlashcardStatus.getInstance(mContext).green);
                break;
            case R.id.btn_red:
                Debug.v("Click Red");
                unflip(FlashcardStatus.getInstance(mContext).red);
                break;
            case R.id.btn_yellow:
                Debug.v("Click Yellow");
                unflip(FlashcardStatus.getInstance(mContext).yellow);
                break;
            // The Next button's listener is set only in the navigation-bar branch of onCreateView,
            // where simple filters or hidden tags hold.
            case R.id.lbl_flip:
                Debug.v("Click Next");

                String destination = mNavigationItemAsset.getNavigationDestination();
                // In quiz review and certification review the parent just moves to the next model
                // and no status is recorded.
                if (NavigationDestination.isQuizReview(destination) || "internal_user_certification_review".equals(destination)) {
                    ((QuestionContainerFragment) getParentFragment()).nextModel();
                } else {
                    // Reached from the navigation bar, so the else branch runs only when simple
                    // filters are on and tags are shown, and then Next counts as a green tag.
                    if (bHideTags || !bShowSimpleFilters) {
                        ((QuestionContainerFragment)
                                getParentFragment()).reviewedFlashcard(mCategoryAsset);
                    } else {
                        unflip(FlashcardStatus.getInstance(mContext).green);
                    }
                }

                break;
            // Any other view id is handled by the base fragment.
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        Bundle arguments = getArguments();

        if (arguments != null) {
            mIndex = arguments.getInt("key_index");
        }

        // Casts without checking, so this fragment must be created as a child of a
        // QuestionContainerFragment. Marking the rationale as viewed in the parent's map before
        // the adapter receives that same map lets later events carry the flag.
        QuestionContainerFragment parentFragment = (QuestionContainerFragment) getParentFragment();
        parentFragment.mAnalyticsProperties.put(getString(R.string.property_rationale_viewed),
                String.valueOf(true));
        mFlashcardAdapter = new FlashcardBackAdapter(mContext, parentFragment.mAnalyticsProperties);
        // Certification reviews expect the navigation extra to be a CertificationAsset, which the
        // cast requires.
        if ("internal_user_certification_review".equals(mNavigationItemAsset.getNavigationDestination())) {
            Analytics.getInstance().trackEvent(R.string.event_reviewed_certification_question, (CertificationAsset) mNavigationItemAsset.getExtraParcelable());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_flashcard_back, container, false);

        mRationalesLockedBanner = mView.findViewById(R.id.explanations_locked);

        // The adapter already exists from onCreate, so updating the lock here is safe before the
        // list is configured.
        updateLockedRationales();

        mRecyclerView = mView.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);

        mRecyclerView.setLayoutManager(layoutManager);

        RecyclerView.ItemDecoration itemDecoration = new RecyclerViewListDividerFlashcard(mContext);
        mRecyclerView.addItemDecoration(itemDecoration);

        RecyclerView.RecycledViewPool recycledViewPool = mRecyclerView.getRecycledViewPool();
        // Stops holders of view type 4 from being pooled, so each one is rebuilt rather than
        // reused.
        recycledViewPool.setMaxRecycledViews(4, 0);

        mRecyclerView.setAdapter(mFlashcardAdapter);
        mKnowButtons = mView.findViewById(R.id.know_buttons);
        // This tag is the target that the tour steps in updateView point at.
        mKnowButtons.setTag("tag_know_tags");
        bShowSimpleFilters = ApptimizeHelper.getShowSimpleFilters(mContext);
        Debug.v("showSimpleFilters: %b", bShowSimpleFilters);

        boolean hideTags = AssetHelper.loadProductVar(mContext, getString(R.string.hide_tags), false);
        String destination = mNavigationItemAsset.getNavigationDestination();

        bHideTags = hideTags || NavigationDestination.isQuizReview(destination) ||
                NavigationDestination.isUserQuiz(destination) ||
                "internal_user_certification".equals(destination) ||
                "internal_user_certification_review".equals(destination) ||
                NavigationDestination.isLearningModule(destination);

        // Either a next/previous navigation bar replaces the tag buttons, or the navigation view
        // is hidden and tag buttons are drawn.
        if (bShowSimpleFilters || bHideTags) {
            mKnowButtons.setVisibility(View.GONE);
            View buttonNext = mView.findViewById(R.id.btn_next);
            buttonNext.setVisibility(View.INVISIBLE);

            boolean discussionEnabled = AssetHelper.loadProductVar(mContext, mContext
                    .getString(R.string.discussion_enabled), false);
            Debug.v("discussionEnabled: %b", discussionEnabled);

            if (discussionEnabled) {
                mDiscussion = mView.findViewById(R.id.btn_discussion);

                // The discussion button is shown and wired only when the icon is set successfully
                // from its resource name.
                boolean network = Utils.setResourceDrawableFromString(mContext, mDiscussion,
                        "ic_certification_conversations");
                if (network) {
                    mDiscussion.setVisibility(View.VISIBLE);
                    mDiscussion.setOnClickListener(this);
                }
            }

            mNext = mView.findViewById(R.id.lbl_flip);
            mNext.setText(R.string.next);
            mNext.setOnClickListener(this);

            mPrevious = mView.findViewById(R.id.btn_previous);
            mPrevious.setOnClickListener(this);

            // With no next card, the button reads Done, except on learning module assets, which
            // keep Next.
            if (!bHasNext && !"internal_learning_module_asset".equals(destination)) {
                mNext.setText(R.string.done);
            }

            if (!bHasPrevious) {
                mPrevious.setVisibility(View.INVISIBLE);
                mPrevious.setEnabled(false);
            }

            // Certification runs hide both the next icon and Previous and relabel the main button
            // Continue, overriding the settings above.
            if ("internal_user_certification".equals(destination)) {
                buttonNext.setVisibility(View.GONE);
                mNext.setText(R.string.continue_button);
                mPrevious.setVisibility(View.GONE);
            }
        } else {
            mView.findViewById(R.id.navigation_view).setVisibility(View.GONE);
            renderTagButtons();
        }

        // Both events go through updateView, but only 101 can trigger the stats request.
        updateView(101);
        updateView(102);

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Debug.v();

    }

    @Override
    public void onPause() {
        super.onPause();

        Debug.v();

    }

    @Override
    public void onResume() {
        super.onResume();

        Debug.v();

        // Re-checks purchases on each resume, since the lock can change while the fragment is
        // paused.
        updateLockedRationales();
    }

    @Override
    public void updateView(int event) {
        super.updateView(event);

        Debug.v();

        // Onboarding adds a step of the category tour for pages 0 and 1; other indexes get none.
        if ("key_onboarding_flow".equals(mNavigationItemAsset.getExtraString())) {
            // Show the onboarding tour step for this page.
            switch (mIndex) {
                case 0: {
                    TourHelper.checkForTour(mContext, "category_onboarding",
                            mContext.getString(R.string.tour_category_onboarding_0_title),
                            mContext.getString(R.string.tour_category_onboarding_0_text),
                            null, "tag_know_tags", true, 0);
                }
                break;
                case 1: {
                    TourHelper.checkForTour(mContext, "category_onboarding",
                            mContext.getString(R.string.tour_category_onboarding_1_title),
                            mContext.getString(R.string.tour_category_onboarding_1_text),
                            null, "tag_question_status", true, 1);
                }
                break;
            }
        }

        // The first page also checks the question bank tour, whether or not onboarding is active.
        if (mIndex == 0) {
            TourHelper.checkForTour(mContext, "question_bank",
                    mContext.getString(R.string.tour_question_bank_0_title),
                    mContext.getString(R.string.tour_question_bank_0_text),
                    null,
                    "tag_know_tags", true, 0);
        }


        // Stats are fetched only when the Apptimize helper enables them; fetchMetaData applies its
        // own further checks.
        if (ApptimizeHelper.isFlashcardStatsEnabled(mContext)) {
            fetchMetaData(event);
        }
    }

}
