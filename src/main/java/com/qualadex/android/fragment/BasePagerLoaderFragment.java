/*
 * A page fragment inside a pager that moves to the next or previous page and logs what the user
 * did. onCreate takes navigation callbacks from the host context and reads the asset, page index
 * and previous/next flags from the fragment arguments. onClick sends the flip label to nextModel
 * and the previous button to previousModel. Each of those asks the callbacks to move, then logs an
 * analytics event chosen by the navigation destination, with the properties gathered through
 * addAnalyticsProperty. isCurrentIndex compares this page's stored index with the host activity's
 * current page.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.qualadex.android.Debug;
import com.qualadex.android.PagerNavigationCallbacks;
import com.qualadex.android.R;
import com.qualadex.android.activity.BasePagerActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationDestination;

import java.util.HashMap;

public abstract class BasePagerLoaderFragment extends BaseFragment {

    // Map of analytics properties
    protected HashMap<String, String> mAnalyticsProperties = new HashMap<>();

    // Asset
    protected BaseAsset mAsset;

    // Index
    protected int mIndex;

    // Has navigation assets
    protected boolean bHasPrevious;
    /**
     * Both flags stay false when the fragment has no arguments, and subclasses use them to hide
     * navigation controls.
     */
    protected boolean bHasNext;

    // Navigation callbacks
    protected PagerNavigationCallbacks mPagerNavigationCallbacks;

    /**
     * Adds an analytics property.
     *
     * @param key   String resource id of the property key
     * @param value Value of property
     */
    void addAnalyticsProperty(int key, String value) {
        // The key is a string resource id, resolved through the application context. Without a
        // context the property is dropped.
        if (mContext != null) {
            mAnalyticsProperties.put(mContext.getApplicationContext().getString(key), value);
        }
    }

    /**
     * Returns true if is current index.
     *
     * @return True if is current index, false if not.
     */
    boolean isCurrentIndex() {
        // Only a BasePagerActivity host can report its current page, so any other host gives
        // false.
        if (mContext instanceof BasePagerActivity) {
            if (((BasePagerActivity) mContext).getCurrentIndex() == mIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * Move to the next model.
     */
    void nextModel() {
        Debug.v();
        if (mPagerNavigationCallbacks != null) {
            // The move happens before the event is logged. A destination that is not a flashcard,
            // terminology or topic moves the pager but logs nothing.
            mPagerNavigationCallbacks.modelNext();
            // Track analytics depending on the destination
            String navigationDestination = mNavigationItemAsset.getNavigationDestination();
            if (NavigationDestination.isFlashcard(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_skipped_practice_question, mAnalyticsProperties);
            } else if (NavigationDestination.isTerminology(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_skipped_terminology, mAnalyticsProperties);
            } else if (NavigationDestination.isTopic(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_tapped_next_topic, mAnalyticsProperties);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        // Only the flip label and the previous button are handled; the flip label acts as "next",
        // and other views are ignored.
        switch (view.getId()) {
            case R.id.lbl_flip:
                Debug.v("Click Next");
                nextModel();
                break;

            case R.id.btn_previous:
                Debug.v("Click Previous");
                previousModel();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Use the context as navigation callbacks if it provides them
        if (mContext instanceof PagerNavigationCallbacks) {
            // If the host does not implement the interface, the callbacks stay null and nextModel
            // and previousModel do nothing.
            mPagerNavigationCallbacks = (PagerNavigationCallbacks) mContext;
        }
        Debug.v("PagerNavigationCallbacks: %s", mPagerNavigationCallbacks);

        // Read arguments
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Store asset data
            mAsset = arguments.getParcelable("key_id");
            // Missing keys read as false or 0, so a page without arguments looks like index 0 with
            // no neighbours.
            bHasPrevious = arguments.getBoolean("key_nav_previous");
            bHasNext = arguments.getBoolean("key_nav_next");
            mIndex = arguments.getInt("key_index");
        }
        Debug.v("index: %d, asset: %s, navigationDestination: %s, hasPrevious: %b, hasNext: %b",
                mIndex, mAsset, mNavigationItemAsset.getNavigationDestination(), bHasPrevious, bHasNext);
    }

    /**
     * Move to the previous model.
     */
    void previousModel() {
        Debug.v();
        if (mPagerNavigationCallbacks != null) {
            // The navigation call comes first, then one analytics event is logged.
            mPagerNavigationCallbacks.modelPrevious();

            // Send Tracking analytics
            String navigationDestination = mNavigationItemAsset.getNavigationDestination();
            // Five destinations are checked here, including mnemonic and web page, where nextModel
            // checks three. The first match wins, and any other destination logs nothing.
            if (NavigationDestination.isFlashcard(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_tapped_previous_practice_question, mAnalyticsProperties);
            } else if (NavigationDestination.isTerminology(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_tapped_previous_terminology, mAnalyticsProperties);
            } else if (NavigationDestination.isMnemonic(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_tapped_previous_mnemonic, mAnalyticsProperties);
            } else if (NavigationDestination.isWebPage(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_tapped_previous_web_page, mAnalyticsProperties);
            } else if (NavigationDestination.isTopic(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_tapped_previous_topic, mAnalyticsProperties);
            }
        }
    }
}
