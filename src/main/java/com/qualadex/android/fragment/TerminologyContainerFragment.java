/*
 * Shows one terminology flashcard by swapping a front or back child fragment inside
 * R.id.container, with flip animations between them. It records the status the user tags the card
 * with and sends analytics once the flashcard and category loaders have both delivered. It also
 * shows a one-time tip for each side. onCreateView inverts mFlipped and then calls flip, so the
 * card opens on the side that mFlipped held before the inversion. flip, showFront and showBack
 * keep mFlipped and the pager's swipe state in step with the visible side.
 */
package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.TipsDialog;
import com.qualadex.android.model.App;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;

public class TerminologyContainerFragment extends FlashcardContainerFragment {

    public static final int CAMERA_DISTANCE = 4000;
    public static final double MIN_CARD_HEIGHT = 0.4;

    /**
     * Sends the viewed analytic once the asset and category properties are known and the fragment is resumed.
     */
    private void checkTerminologyReady() {
        // The viewed event needs both ids, which arrive from separate loaders in either order, and
        // a resumed fragment. onResume, both loader branches and flip therefore all call this, and
        // it fires on each call where all three conditions hold.
        Debug.v();
        if (mContext != null) {
            boolean hasAssetId = mAnalyticsProperties.containsKey(mContext.getString(R.string.property_asset_id));
            boolean hasCategoryId = mAnalyticsProperties.containsKey(mContext.getString(R.string.property_category_id));
            if (isResumed() && hasAssetId && hasCategoryId) {
                Analytics.getInstance().trackEvent(R.string.event_viewed_terminology, mAnalyticsProperties);
            }
        }
    }

    /**
     * Opens a support email about this terminology.
     */
    private void improveThisTerminology() {
        Debug.v();
        // Casts mContext to Activity to build the intent, so this only works while the fragment is
        // attached to an Activity.
        new Utils.SupportEmailIntentBuilder((Activity) mContext)
                .setSubject(mContext.getString(R.string.improve_this_terminology_subject, App.getInstance(mContext).getProductName(), mAsset.getId()))
                .setBody(mContext.getString(R.string.improve_this_terminology_body, mAsset.getId()))
                .startIntent();
        Analytics.getInstance().trackEvent(R.string.event_clicked_on_improve_this_terminology, mAnalyticsProperties);
    }

    /**
     * Returns a new instance of this fragment for the given index.
     */
    public static TerminologyContainerFragment newInstance(int index, NavigationItemAsset navigationItemAsset, FlashcardAsset flashcardAsset, boolean hasPrevious, boolean hasNext) {
        Debug.v("index: %d, hasNavPrevious: %b, hasNavNext: %b, flashcardAsset: %s", index, hasPrevious, hasNext, flashcardAsset);
        // The argument keys are string literals, so any code that reads them back must use exactly
        // the same strings.
        TerminologyContainerFragment f = new TerminologyContainerFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_id", flashcardAsset);
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putBoolean("key_nav_previous", hasPrevious);
        args.putBoolean("key_nav_next", hasNext);
        args.putInt("key_index", index);
        f.setArguments(args);
        return f;
    }

    private void showBack(boolean animate) {
        // mFlipped is set even when the null guards below skip the transaction, so it records the
        // intended side rather than the side that is shown.
        mFlipped = true;
        if (mChildFragmentManager != null && mPagerNavigationCallbacks != null) {
            // Swiping is turned off while the back is visible, so the user must tag the card or
            // flip back before the pager can move.
            mPagerNavigationCallbacks.disableSwiping();
            FragmentTransaction ft = mChildFragmentManager.beginTransaction();
            if (animate) {
                // The four animators are the enter, exit, pop-enter and pop-exit animations;
                // showFront passes them in mirrored order so the two flips turn in opposite
                // directions.
                ft.setCustomAnimations(R.animator.card_flip_left_in, R.animator.card_flip_left_out, R.animator.card_flip_right_in, R.animator.card_flip_right_out);
            }
            ft.replace(R.id.container, TerminologyBackFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset), "back");
            // Adding to the back stack lets a back press pop the replacement and replay the pop
            // animations.
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();

            if (mHandler != null) {
                // Schedules the back-side tip two seconds after the flip; flip removes it again if
                // the user flips first.
                mHandler.postDelayed(mRunnableShowTip, 2000L);
            }
        }
    }

    private void showFront(boolean animate) {
        Debug.v();
        mFlipped = false;
        if (mChildFragmentManager != null && mPagerNavigationCallbacks != null) {
            // Swiping is turned back on because only the front lets the pager move.
            mPagerNavigationCallbacks.enableSwiping();
            FragmentTransaction ft = mChildFragmentManager.beginTransaction();
            if (animate) {
                ft.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out);
            }
            ft.replace(R.id.container, TerminologyFrontFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset), "front");
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * The boolean parameter only controls animation. With mFlipped true and a tagged status while
     * bHasNext is false, the back stays on screen, mFlipped stays true, and the status is still
     * saved below.
     */
    public void flip(boolean flip, int status) {
        Debug.v("flipped: %b, status: %d, animate: %b", mFlipped, status, flip);

        // Remove our tip delay.
        mHandler.removeCallbacks(mRunnableShowTip);

        if (mFlipped) {
            // Leaving the back with an unanswered status always shows the front. A tagged status
            // shows the front only when there is a next card.
            if (FlashcardStatus.getInstance(mContext).unanswered == status || bHasNext) {
                showFront(flip);
            }
            if (FlashcardStatus.getInstance(mContext).unanswered == status) {
                checkTerminologyReady();
            }
        } else {
            showBack(flip);
            Analytics.getInstance().trackEvent(R.string.event_viewed_terminology_rationale, mAnalyticsProperties);
        }

        // Any status other than unanswered counts as a tag: it is stored, logged, reported to the
        // pager as a colour for this index, and the card is reset.
        if (FlashcardStatus.getInstance(mContext).unanswered != status) {
            updateFlashcardStatus(status);
            Analytics.getInstance().trackEvent(R.string.event_tagged_terminology, mAnalyticsProperties);
            mPagerNavigationCallbacks.flashcardColor(mIndex, status);
            resetFlashcard(mContext, (FlashcardAsset) mAsset, false);
        }
    }

    @Override
    protected void hideTip() {
        Debug.v();
        if (mChildFragmentManager != null) {
            // The tip dialog lives in R.id.card_view, which is separate from the card container,
            // so removing it leaves the shown side untouched.
            Fragment fragmentTips = mChildFragmentManager.findFragmentById(R.id.card_view);
            if (fragmentTips instanceof TipsDialog) {
                mChildFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).remove(fragmentTips).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Debug.v();

        int id = v.getId();
        switch (id) {
            case R.id.text_improve_terminology:
                improveThisTerminology();
                break;
            default:
                // Clicks other than the improve link fall through to the parent's handling.
                super.onClick(v);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v(savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_terminology_container, container, false);

        // Our contact us text view.
        View textImproveTerminology = mView.findViewById(R.id.text_improve_terminology);
        textImproveTerminology.setOnClickListener(this);

        // flip acts on the current mFlipped, so inverting it first makes flip draw the side
        // mFlipped originally held. For example, false becomes true, and flip with unanswered then
        // shows the front.
        mFlipped = !mFlipped;
        // The status passed is unanswered, so this first draw never stores a tag.
        flip(false, FlashcardStatus.getInstance(mContext).unanswered);
        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int id = loader.getId();
        Debug.v("loader: %d, data: %s", id, data);

        switch (id) {
            case LOADER_FLASHCARD:

                // Add additional analytics info.
                if (data instanceof FlashcardAsset) {
                    mAsset = (FlashcardAsset) data;
                    addAnalyticsProperty(R.string.property_asset_id, String.valueOf(mAsset.getId()));
                    addAnalyticsProperty(R.string.property_asset_type, String.valueOf(mAsset.getType()));
                    // The reset and view update run before the readiness check so the card is in
                    // place before the viewed event is sent.
                    resetFlashcard(mContext, (FlashcardAsset) mAsset, false);
                    updateView(id);
                    checkTerminologyReady();
                    ((Activity) mContext).invalidateOptionsMenu();
                }
                break;
            case LOADER_CATEGORY:
                // Stores the category that showBack and showFront pass to their child fragments;
                // cards flipped before it loads get the earlier value.
                if (data instanceof CategoryAsset) {
                    mCategoryAsset = (CategoryAsset) data;
                    addAnalyticsProperty(R.string.property_category_id, String.valueOf(mCategoryAsset.getId()));
                    addAnalyticsProperty(R.string.property_category_name, String.valueOf(mCategoryAsset.getName()));
                    updateActionBar();
                    updateView(id);
                    checkTerminologyReady();
                    ((Activity) mContext).invalidateOptionsMenu();
                }
                break;
            default:
                // Loader ids other than these two are handled by the parent.
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers the case where both loaders finished before the fragment was resumed, when their
        // own checks saw isResumed false.
        checkTerminologyReady();

        // Show our tip after a delay.
        if (mHandler != null) {
            mHandler.postDelayed(mRunnableShowTip, 2000L);
        }
    }

    @SuppressLint("ApplySharedPref")
    @Override
    protected void showTip() {
        Debug.v();
        // The tip is chosen by which child currently fills R.id.container, so a delayed run after
        // a flip shows the tip for the side now visible.
        if (isResumed() && mChildFragmentManager != null) {

            // If we should show our tip dialog.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            Fragment fragment = mChildFragmentManager.findFragmentById(R.id.container);
            if (fragment instanceof TerminologyFrontFragment) {
                Debug.v();
                String tag = TerminologyFrontFragment.class.getSimpleName();
                // Each side's flag is keyed by the child class's simple name and defaults to true,
                // so each tip appears once per installation's preferences.
                boolean showTip = sharedPref.getBoolean(tag, true);
                if (showTip) {

                    // Only show this tip once.
                    sharedPref.edit().putBoolean(TerminologyFrontFragment.class.getSimpleName(), false).commit();

                    // Show our tip dialog.
                    showTip(R.drawable.ic_tips_hand_click, R.string.tips_tap_to_see_the_other_side);

                    // Dismiss our ui elements after some time.
                    mHandler.postDelayed(mRunnableHideTip, 5500L);
                }
            } else if (fragment instanceof TerminologyBackFragment) {
                Debug.v();
                String tag = TerminologyBackFragment.class.getSimpleName();
                boolean showTip = sharedPref.getBoolean(tag, true);
                if (showTip) {

                    // Only show this tip once.
                    sharedPref.edit().putBoolean(TerminologyBackFragment.class.getSimpleName(), false).commit();

                    // Show our tip dialog.
                    showTip(R.drawable.ic_tips_tag, R.string.tips_select_a_tag_to_continue);

                    // Dismiss our ui elements after some time.
                    mHandler.postDelayed(mRunnableHideTip, 5500L);
                }
            }
        }
    }

    private void showTip(int image, int text) {
        Debug.v();
        TipsDialog fragment = TipsDialog.newInstance(image, text);
        if (mChildFragmentManager != null) {
            FragmentTransaction ft = mChildFragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // The dialog goes to the back stack, so a back press can also dismiss it.
            ft.add(R.id.card_view, fragment).addToBackStack(null).commitAllowingStateLoss();
        }
    }
}
