/*
 * Displays one mnemonic as a pager page: title, rendered content, an optional image button,
 * collapsible subtopic rows, and an action button with previous and next controls. Two loaders run
 * side by side. One reloads the mnemonic, fills the content and records a viewed event. The other
 * fetches related flashcards and a study-now state that picks both the action button's label and
 * what tapping it does. The navigation row stays hidden until that second result arrives. Subtopic
 * rows expand and collapse by animating their holder's height, and the arrow's rotation serves as
 * the stored open or closed state.
 */
package com.qualadex.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.ImagesDialogFragment;
import com.qualadex.android.loader.MnemonicAssetLoader;
import com.qualadex.android.loader.MnemonicFlashcardsLoader;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.MnemonicSubtopicAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;

import java.util.ArrayList;
import java.util.Locale;

public class MnemonicsFragment extends BasePagerLoaderFragment {

    /* Loaders */
    public static final int LOADER_MNEMONIC = 110;
    /**
     * Both ids are routed by the same switch in onCreateLoader, onLoadFinished and updateView.
     */
    public static final int LOADER_MNEMONIC_FLASHCARDS = 120;

    /* Data */
    private MnemonicFlashcardsLoader.MnemonicFlashcardsData mMnemonicFlashcardsData = new MnemonicFlashcardsLoader.MnemonicFlashcardsData();

    /* UI */
    private View mNavigationHolder;
    /**
     * Views bound in onCreateView; they are only valid while the fragment's view exists.
     */
    private TextView mTitleView;
    private ContentSmartView mContentView;
    private LinearLayout mSubtopicHolderView;
    private Button mImageButton;
    private Button mActionButton;
    private ImageButton mPreviousButton;
    private ImageButton mNextButton;

    public static MnemonicsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull final MnemonicAsset mnemonicAsset,
                                                final int piIndex, final boolean pbHasPrevious, final boolean pbHasNext) {
        Debug.v("mnemonic: %s, index: %d, hasPrevious: %b, hasNext: %b", mnemonicAsset, piIndex, pbHasPrevious, pbHasNext);
        final MnemonicsFragment mnemonicsFragment = new MnemonicsFragment();
        final Bundle args = new Bundle();
        // The mnemonic goes under key_id, next to the navigation item, the page index and two
        // flags telling whether neighbouring pages exist.
        args.putParcelable("key_id", mnemonicAsset);
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putInt("key_index", piIndex);
        args.putBoolean("key_nav_previous", pbHasPrevious);
        args.putBoolean("key_nav_next", pbHasNext);
        mnemonicsFragment.setArguments(args);

        return mnemonicsFragment;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both loaders are created here from the current mAsset, so the flashcard loader works
        // from the mnemonic as passed in, not the one the first loader reloads. They may finish in
        // either order; updateView treats each id on its own.
        mLoaderManager.initLoader(LOADER_MNEMONIC, null, this);
        mLoaderManager.initLoader(LOADER_MNEMONIC_FLASHCARDS, null, this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        Debug.v("Loader id: %s", id);
        switch (id) {
            case LOADER_MNEMONIC:
                // This loader looks the mnemonic up again by its id, passed as a string.
                return new MnemonicAssetLoader(mContext, String.valueOf(mAsset.getId()));
            case LOADER_MNEMONIC_FLASHCARDS:
                return new MnemonicFlashcardsLoader(mContext, (MnemonicAsset) mAsset);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public void onLoadFinished(@NonNull final Loader loader, final Object data) {
        Debug.v("Loader id: %s", loader.getId());
        switch (loader.getId()) {
            case LOADER_MNEMONIC:
                // Replaces the page-supplied mnemonic with the freshly loaded one, which is then
                // used by the image dialog, analytics and the support email.
                mAsset = (MnemonicAsset) data;

                // Update the View with loaded model
                updateView(LOADER_MNEMONIC);
                break;
            case LOADER_MNEMONIC_FLASHCARDS:
                // Kept in a field because onClick later reads studyNowState and continueStudying
                // reads flashcardAssets from it.
                mMnemonicFlashcardsData = (MnemonicFlashcardsLoader.MnemonicFlashcardsData) data;

                // Update the View with study now button state
                updateView(LOADER_MNEMONIC_FLASHCARDS);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_mnemonics, container, false);
        mTitleView = mView.findViewById(R.id.title);
        mContentView = mView.findViewById(R.id.content);
        mImageButton = mView.findViewById(R.id.btn_view_image);
        mImageButton.setOnClickListener(this);
        mNavigationHolder = mView.findViewById(R.id.navigation_buttons);
        // Hidden until the flashcard result sets the button states, so the user never sees a
        // wrongly labelled action button.
        mNavigationHolder.setVisibility(View.GONE);
        mActionButton = mView.findViewById(R.id.lbl_flip);
        mActionButton.setOnClickListener(this);
        mPreviousButton = mView.findViewById(R.id.btn_previous);
        mPreviousButton.setOnClickListener(this);
        mNextButton = mView.findViewById(R.id.btn_next);
        mNextButton.setOnClickListener(this);
        mSubtopicHolderView = mView.findViewById(R.id.subtopic_holder);

        return mView;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_view_image:
                // Opens a dialog over this fragment showing the mnemonic's image list.
                final ImagesDialogFragment fragment = ImagesDialogFragment.newInstance(((MnemonicAsset) mAsset).getImages());
                fragment.show(mFragmentManager, ImagesDialogFragment.class.getSimpleName());
                break;
            case R.id.btn_previous:
                previousModel();
                break;
            case R.id.btn_next:
                nextModel();
                break;
            case R.id.lbl_flip:
                // Check for the current state of the Study Now button
                switch (mMnemonicFlashcardsData.studyNowState) {
                    case StudyNowButtonConfig.STUDY_NOW:
                        continueStudying();
                        break;
                    case StudyNowButtonConfig.STUDY_NOW_LOCKED:
                        FragmentFactory.showUpgradeScreen(mContext,
                                mContext.getString(R.string.property_upgrade_screen_source_mnemonic_screen_flashcards_button_x, mAsset.getId()), null);
                        break;
                    case StudyNowButtonConfig.DEFAULT:
                    default:
                        // In the default state the action button acts as a plain forward step,
                        // matching its Next or Done label.
                        nextModel();
                        break;
                }
                break;
        }
    }

    @Override
    public void updateView(final int loaderId) {
        Debug.v();
        switch (loaderId) {
            case LOADER_MNEMONIC:
                // The mnemonic loader may deliver null, in which case the view is left as it is
                // and no analytics event is sent.
                if (mAsset != null) {
                    final MnemonicAsset mnemonicAsset = (MnemonicAsset) mAsset;

                    // Plug in title and content
                    mTitleView.setText(mnemonicAsset.getTitle());
                    mTitleView.setContentDescription(mnemonicAsset.getTitle());
                    mContentView.setContent(mnemonicAsset, mnemonicAsset.getRawContent());

                    // Configure image button
                    if (mnemonicAsset.getImages().size() > 0) {
                        // The button is only ever made visible here; with no images it keeps
                        // whatever visibility the layout gives it.
                        mImageButton.setVisibility(View.VISIBLE);
                    }

                    // Populate list with subtopics
                    ArrayList<MnemonicSubtopicAsset> mnemonicSubtopicAssets = mnemonicAsset.getMnemonicSubtopics();
                    if (mnemonicSubtopicAssets.size() > 0) {
                        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                        // Clears earlier rows so a second delivery of the mnemonic does not
                        // duplicate them; with an empty subtopic list the old rows stay.
                        mSubtopicHolderView.removeAllViews();
                        for (MnemonicSubtopicAsset mnemonicSubtopicAsset : mnemonicSubtopicAssets) {
                            // Inflated with attachToRoot false so the row gets the holder's layout
                            // params, then added explicitly.
                            View view = layoutInflater.inflate(R.layout.mnemonic_subtopic_view, mSubtopicHolderView, false);
                            // A freshly inflated row has no arrow rotation yet, so this call takes
                            // the setup branch and leaves the row collapsed.
                            toggleSubtopicView(view, mnemonicSubtopicAsset);
                            mSubtopicHolderView.addView(view);
                        }
                    }

                    // Mnemonic specific analytic data will be collected here and passed off..
                    addAnalyticsProperty(R.string.property_asset_id, String.valueOf(mnemonicAsset.getId()));
                    addAnalyticsProperty(R.string.property_mnemonic_name, mnemonicAsset.getTitle());
                    addAnalyticsProperty(R.string.property_category_id, String.valueOf(mnemonicAsset.getCategoryId()));

                    // Add any other properties which are relevant to the MnemonicAsset
                    final CategoryAsset categoryAsset = AssetHelper.loadCategory(mContext.getContentResolver(), mnemonicAsset.getCategoryId(), false, false);
                    if (categoryAsset != null) {
                        addAnalyticsProperty(R.string.property_category_name, categoryAsset.getName());
                    }

                    // Track the analytics
                    Analytics.getInstance().trackEvent(R.string.event_viewed_mnemonic, mAnalyticsProperties);
                }
                break;

            case LOADER_MNEMONIC_FLASHCARDS:
                // Determine the Study Now button state and apply appropriate updates
                switch (mMnemonicFlashcardsData.studyNowState) {
                    case StudyNowButtonConfig.STUDY_NOW:
                        // The label comes from a product variable, falling back to the study_now
                        // string when none is set.
                        mActionButton.setText(AssetHelper.loadProductVar(mContext, getString(R.string.mnemonics_study_now_button_title), getString(R.string.study_now)));
                        mActionButton.setBackgroundResource(R.drawable.btn_negative_color);
                        break;
                    case StudyNowButtonConfig.STUDY_NOW_LOCKED:
                        // Same label as STUDY_NOW, plus a lock icon at the end side of the text to
                        // show it leads to the upgrade screen.
                        mActionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lock_text_primary, 0);
                        mActionButton.setText(AssetHelper.loadProductVar(mContext, getString(R.string.mnemonics_study_now_button_title), getString(R.string.study_now)));
                        mActionButton.setBackgroundResource(R.drawable.btn_negative_color);
                        break;
                    case StudyNowButtonConfig.DEFAULT:
                    default:
                        // Here the action button becomes the forward control: with bHasNext true
                        // it reads Next, otherwise Done. The separate next button turns INVISIBLE
                        // so it keeps its space in the row.
                        mActionButton.setText(bHasNext ? R.string.next : R.string.done);
                        mNextButton.setVisibility(View.INVISIBLE);
                        break;
                }

                // Check if previous button should be enabled
                if (!bHasPrevious) {
                    // INVISIBLE rather than GONE keeps the row's spacing the same on the first
                    // page.
                    mPreviousButton.setVisibility(View.INVISIBLE);
                }

                // Show the Navigation buttons
                mNavigationHolder.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Set the Toolbar title
        setToolbarTitle(mNavigationItemAsset.getExtraString());
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        // Pause embedded media when the fragment is paused
        stopEmbeddedMedia();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.v();
        switch (item.getItemId()) {
            case R.id.action_talk_to_an_expert:
                showTalkToAnExpert();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Pause embedded media in the rendered content
    private void stopEmbeddedMedia() {
        Debug.v();
        if (mContentView != null) {
            // Only content rendered as a ContentWebView has embedded media to pause; any other
            // rendered view is ignored.
            View contentWebView = mContentView.getRenderedView();
            if (contentWebView instanceof ContentWebView) {
                ((ContentWebView) contentWebView).pauseEmbeddedMedia();
            }
        }
    }

    private void continueStudying() {
        Debug.v();

        // Get total flashcards
        int totalDisplayFlashcards = mMnemonicFlashcardsData.flashcardAssets.size();
        Debug.v("Total flashcards: %d", totalDisplayFlashcards);

        // Setup a basic ProgressMeterData to count remaining flashcards
        ProgressMeterData progressMeterData = new ProgressMeterData(mContext,
                totalDisplayFlashcards, 0, 0, 0, 0, 0, false,
                FlashcardStatus.getInstance(mContext).unanswered, null);

        // Randomize flashcards list
        ArrayList<FlashcardAsset> randomFlashcards = Utils.randomizeFlashcards(mContext, mMnemonicFlashcardsData.flashcardAssets);

        // Create NavigationItemAsset with Flashcards Category list destination
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        // The destination key tells FragmentFactory which screen to open with the cards.
        navigationItemAsset.setNavigationDestination("flashcard_categories");

        // Delegate the rest to FragmentFactory
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, randomFlashcards, progressMeterData);
    }

    /**
     * The arrow rotation is the row's state: 90 means collapsed, 270 means expanded, and any other
     * value, such as a new view's 0, means the row is not yet set up. Each call flips the state
     * and animates the holder's height. For example, with a measured content height of 300,
     * expanding animates 0 to 300 and then sets WRAP_CONTENT, while collapsing animates 300 to 0
     * and ends at 0.
     */
    private void toggleSubtopicView(final View view, final MnemonicSubtopicAsset mnemonicSubtopicAsset) {
        Debug.v();
        final View headerView = view.findViewById(R.id.header_holder);
        final ImageView arrowView = view.findViewById(R.id.arrow);
        final TextView titleView = view.findViewById(R.id.title);
        final FrameLayout collapsibleHolderView = view.findViewById(R.id.collapsible_holder);
        final ContentSmartView contentView = view.findViewById(R.id.content);

        // Measure desired size of ContentSmartView (full visible height)
        contentView.measure(
                View.MeasureSpec.makeMeasureSpec(contentView.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );

        final ValueAnimator animator;
        final ViewGroup.LayoutParams layoutParams = collapsibleHolderView.getLayoutParams();

        // Setup finishing height based on current state
        final int completedHeight;
        // The float rotation is truncated to int so it matches the exact case labels.
        switch (((int) arrowView.getRotation())) {
            case 90: // Setup expand animation
                Debug.v("expand");
                animator = ValueAnimator.ofInt(0, contentView.getMeasuredHeight());
                animator.setDuration(getResources().getInteger(R.integer.animation_duration));
                arrowView.setRotation(270);
                titleView.setTypeface(null, Typeface.BOLD);
                headerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primary_60_transparent));
                // WRAP_CONTENT after expanding lets the holder follow later changes in content
                // height instead of staying fixed at the measured size.
                completedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            case 270: // Setup collapse animation
                Debug.v("collapse");
                animator = ValueAnimator.ofInt(contentView.getMeasuredHeight(), 0);
                animator.setDuration(getResources().getInteger(R.integer.animation_duration));
                arrowView.setRotation(90);
                titleView.setTypeface(null, Typeface.NORMAL);
                headerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primary_10_transparent));
                completedHeight = 0;
                break;
            default: // ContentSmartView is being setup for the first time
                Debug.v("setup");
                // A zero-length animation, so only the end listener runs and sets the holder
                // height to 0, leaving the new row collapsed.
                animator = ValueAnimator.ofInt(0, 0);
                animator.setDuration(0);

                // Setup basics and attach click listener
                arrowView.setRotation(90);
                titleView.setTypeface(null, Typeface.NORMAL);
                headerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primary_10_transparent));
                headerView.setContentDescription(mnemonicSubtopicAsset.getTitle());
                // The listener calls this method again with the same view; since the rotation is
                // now 90, the first tap expands the row.
                headerView.setOnClickListener(v -> toggleSubtopicView(view, mnemonicSubtopicAsset));

                // Setup title and description
                titleView.setText(mnemonicSubtopicAsset.getTitle());
                contentView.setContent(mnemonicSubtopicAsset, mnemonicSubtopicAsset.getRawContent());

                completedHeight = 0;
                break;
        }

        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(valueAnimator -> {
            // Each frame writes the animated value into the shared layout params and reapplies
            // them to force a new layout pass.
            layoutParams.height = (int) valueAnimator.getAnimatedValue();
            collapsibleHolderView.setLayoutParams(layoutParams);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                Debug.v();

                // Setup final height upon animation completion
                layoutParams.height = completedHeight;
                collapsibleHolderView.setLayoutParams(layoutParams);
            }
        });
        animator.start();
    }

    // Showing Talk to an Expert exclusively for MnemonicFragment
    private void showTalkToAnExpert() {
        Debug.v();

        // Stays null when no mnemonic is loaded; it is still passed to the email intro below.
        String contextHtml = null;
        if (mAsset != null) {
            // Build context HTML
            contextHtml = String.format(Locale.US,
                    "<p>%s: %s</p>" +
                            "<p>%s: %s</p>" +
                            "<p>%s: %s</p>",
                    getString(R.string.mnemonic),
                    ((MnemonicAsset) mAsset).getTitle(),
                    getString(R.string.mnemonic_id),
                    mAsset.getId(),
                    getString(R.string.text),
                    ((MnemonicAsset) mAsset).getText()
            );
        }

        // Prepare the e-mail intent
        new Utils.SupportEmailIntentBuilder((Activity) mContext)
                .setBody(getString(R.string.email_intro, contextHtml) + Utils.getAppAndDeviceInfo(mContext))
                .startIntent();
    }

    /**
     * There are 3 usages for Study Now button:
     * 1. To continue studying flashcards if user has already
     * subscribed to the category which contains this asset. (STUDY_NOW)
     * 2. Invoke upgrade screen if user isn't premium therefore don't have access. (STUDY_NOW_LOCKED)
     * 3. Nothing to do here but just Next. (DEFAULT)
     */
    public class StudyNowButtonConfig {
        /**
         * Int states compared with studyNowState in onClick and updateView; any other value falls
         * to the default branch in both.
         */
        public static final int DEFAULT = 0;
        public static final int STUDY_NOW = 1;
        public static final int STUDY_NOW_LOCKED = 2;
    }
}
