/*
 * Shows the purchase orders the user can upgrade to as tabbed pages, with a countdown banner while
 * a trial is active. onCreate reads the requested purchase order id from mNavigationItemAsset and
 * restarts loader 0. That loader is a PurchaseOrderUpgradeLoader, and onLoadFinished stores its
 * list in mAssets, builds a new adapter, binds the pager and tabs, and picks the first page. Each
 * onResume builds a fresh trial timer and each onPause cancels it, so the timer only ticks while
 * the screen is in front. Selecting a page updates the toolbar title.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.PagerAdapter;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TrialCountDownTimer;
import com.qualadex.android.UserHelper;
import com.qualadex.android.adapter.BasePagerAdapter;
import com.qualadex.android.adapter.TiersUpgradeAdapter;
import com.qualadex.android.loader.PurchaseOrderUpgradeLoader;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;
import java.util.Locale;

/**
 * <p>Screen used for displaying available upgrade actions for the user.</p>
 *
 */
public class TiersUpgradeActivity extends BasePagerActivity implements LoaderManager.LoaderCallbacks<ArrayList<PurchaseOrderAsset>> {

    /**
     * Banner for the remaining trial time; setupTrialBanner shows it only for an active trial, and
     * the timer callbacks rewrite or hide it.
     */
    private TextView mTrialBanner;

    /**
     * Timer initialized for the countdown of trial ending.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Requested PurchaseOrderAsset id, to scroll to, loaded through the NavigationItemAsset resource id.
     */
    private int mPurchaseOrderId;

    /* (non-Javadoc)
     * @see com.qualadex.android.activity.ViewActivity#getContentView()
     */
    @Override
    public int getContentView() {
        return R.layout.activity_upgrade;
    }

    /* (non-Javadoc)
     * @see com.qualadex.android.activity.ViewActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // Find resource Id of the requested PurchaseOrderAsset.
        mPurchaseOrderId = mNavigationItemAsset.getResourceId();
        // A value of zero or less means no tier was asked for, so onLoadFinished falls back to the
        // last page.
        Debug.v("Requested Purchase Order Id: %s", mPurchaseOrderId);
        // Instantiate view objects.
        mTrialBanner = findViewById(R.id.trial_banner);
        // Set screen title.
        setToolbarTitle(getString(R.string.action_upgrade));
        // Start data loader.
        startLoader();
    }

    /* (non-Javadoc)
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     */
    @Override
    public Loader<ArrayList<PurchaseOrderAsset>> onCreateLoader(int id, Bundle args) {
        Debug.v("loader: %d", id);
        // The id and args are ignored: any id builds the same loader for the fixed "Tiered
        // Pricing" group.
        return new PurchaseOrderUpgradeLoader(mContext, "Tiered Pricing");
    }

    /* (non-Javadoc)
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onLoaderReset(androidx.loader.content.Loader)
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<PurchaseOrderAsset>> loader) {
        Debug.v("loader: %d", loader.getId());
    }

    /* (non-Javadoc)
     * @see com.qualadex.android.activity.BasePagerActivity#onPageSelectedBehavior(int)
     */
    @Override
    protected void onPageSelectedBehavior(int position) {
        Debug.v(position);
        // The selected page's title, from getPageTitle with true as its second argument, is put
        // into the upgrade_x_version format string.
        setToolbarTitle(String.format(mContext.getString(R.string.upgrade_x_version), mAdapter.getPageTitle(position, true)));
    }

    /* (non-Javadoc)
     * @see com.qualadex.android.activity.ViewActivity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown while the screen is hidden; onResume builds a new timer, so none is
        // resumed.
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
        }
    }

    /* (non-Javadoc)
     * @see com.qualadex.android.activity.ViewActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on each resume so the remaining time is recomputed from the receipt's expiry
        // against the current clock.
        setupTrialBanner();
    }

    /**
     * Restarts the purchase order loader.
     */
    public void startLoader() {
        // restartLoader discards earlier results, so each call loads a fresh list and
        // onLoadFinished rebuilds the adapter.
        Debug.v();
        // Start loading.
        mLoaderManager.restartLoader(0, null, this);
    }

    /* (non-Javadoc)
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onLoadFinished(androidx.loader.content.Loader, java.lang.Object)
     */
    @Override
    public void onLoadFinished(Loader<ArrayList<PurchaseOrderAsset>> loader, ArrayList<PurchaseOrderAsset> data) {
        Debug.v("loader: %d, data: %s", loader.getId(), data);
        // Page choice, for example: with assets of ids 4, 7 and 9, a requested id of 7 gives index
        // 1, while an id of 0 or one not in the list gives index 2, the last page.
        int index = 0;
        mAssets = data;
        Debug.v("assets: %d", mAssets.size());
        // A new adapter is made on every load and replaces the pager's previous one.
        this.mAdapter = setupAdapter();
        this.mAdapter.setAssets(mAssets);
        mPager.setAdapter((PagerAdapter) mAdapter);
        mTabLayout.setupWithViewPager(mPager);
        // Tabs appear only for more than one asset; with one or none they are hidden and the pager
        // keeps its default page.
        if (mAssets.size() > 1) {
            mTabLayout.setVisibility(View.VISIBLE);
            // Setup tab icons.
            setTabIcons();
            if (mAssets.size() > 0) {
                index = mAssets.size() - 1; //defaults to last tab
                if (mPurchaseOrderId > 0) {
                    for (int i = 0; i < mAssets.size(); i++) {
                        // mAssets holds the base list type, so each entry is cast to read its
                        // purchase order id.
                        PurchaseOrderAsset asset = (PurchaseOrderAsset) mAssets.get(i);
                        if (asset.getId() == mPurchaseOrderId) {
                            Debug.v("Select item: %d", i);
                            index = i;
                            break;
                        }
                    }
                }
            }

            // Go to page index.
            Debug.v("Sliding to page: %d", index);
            mPager.setCurrentItem(index);
        } else {
            mTabLayout.setVisibility(View.GONE);
        }
    }

    /* (non-Javadoc)
     * @see com.qualadex.android.activity.BasePagerActivity#setupAdapter()
     */
    @Override
    public BasePagerAdapter setupAdapter() {
        return new TiersUpgradeAdapter(mContext, mFragmentManager, mNavigationItemAsset);
    }

    /**
     * Sets up the UI to display the countdown timer for the trial. The banner is hidden in the overridden TrialCountDownTimer#onFinish().
     */
    private void setupTrialBanner() {
        Debug.v();

        // Cancels the previous timer so two timers never write to the same banner.
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
        }

        // Hidden unless the upgrade status is TRIAL_ACTIVE.
        int visibility = View.GONE;
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);

        if (upgradeStatus.status.equals(UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE)) {
            final String trialName = upgradeStatus.highestTrialActivePurchaseOrder.getName();
            // Duration is expiresAt minus the current time in milliseconds; an expiry 90,000 ms
            // away gives a 90-second countdown.
            mCountDownTimer = new TrialCountDownTimer(upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt() - System.currentTimeMillis()) {
                @Override
                public void onFinish() {
                    // When the countdown ends the banner is hidden, but the tier pages stay as
                    // loaded.
                    if (null != mTrialBanner) {
                        Debug.v("Times up");
                        mTrialBanner.setVisibility(View.GONE);
                    }
                }

                @Override
                public void updateTimerView(@NonNull TimeHolder timeHolder) {
                    if (null != mTrialBanner) {
                        // The remaining time and the trial name fill the time_remaining_on_trial
                        // string, which is then parsed as HTML for its styling.
                        mTrialBanner.setText(Html.fromHtml(String.format(Locale.getDefault(), mContext.getString(R.string.time_remaining_on_trial), timeHolder.toString(), trialName)));
                    }
                }
            }.start();
            visibility = View.VISIBLE;
        }

        mTrialBanner.setVisibility(visibility);
    }
}
