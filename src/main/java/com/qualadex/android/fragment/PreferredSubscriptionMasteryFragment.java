/*
 * Shows the membership offer with a snapping carousel of benefit slides that advances on its own
 * and reports each slide that comes to rest. A one-shot TimerTask scrolls to the next slide after
 * a delay. When that scroll goes idle, the scroll listener schedules the next task and logs the
 * benefit, which keeps the cycle going, while dragging or settling cancels the pending task.
 * setupUIWithSubscriptionDetails sets the detail and button text from the pricing.
 */
package com.qualadex.android.fragment;

import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.adapter.PreferredPoModalSlidesAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PreferredPoModalSlide;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.Timer;
import java.util.TimerTask;

public class PreferredSubscriptionMasteryFragment extends BasePreferredSubscriptionFragment {
    /**
     * Milliseconds the carousel rests before moving one slide.
     */
    private static final long AUTO_SCROLL_DELAY = 5000;

    private RecyclerView mRecyclerView;
    private GravitySnapHelper mGravitySnapHelper;

    private TimerTask mTimerTask;
    /**
     * One Timer serves the whole fragment. Each start makes a fresh TimerTask, because a task that
     * was already scheduled or cancelled cannot be scheduled again.
     */
    private final Timer mTimer = new Timer();

    private void benefitsModalAnalytics() {
        // A snapped position of -1 means no slide is centred, so nothing is reported. The benefit
        // text goes into the navigation item's extra bundle and into the shared analytics map,
        // which also carries any screen type set by setupUIWithSubscriptionDetails.
        if (mRecyclerView != null && mGravitySnapHelper.getCurrentSnappedPosition() != -1) {
            PreferredPoModalSlidesAdapter adapter = (PreferredPoModalSlidesAdapter) mRecyclerView.getAdapter();
            if (adapter != null) {
                PreferredPoModalSlide modalAtPosition = adapter.getModalAtPosition(mGravitySnapHelper.getCurrentSnappedPosition());
                String description = modalAtPosition != null ? modalAtPosition.line1 : null;
                mNavigationItemAsset.getExtraBundle().putString(mRecyclerView.getContext().getString(R.string.property_benefit_viewed), description);
                mAnalyticsProperties.put(mRecyclerView.getContext().getString(R.string.property_description), description);
                Analytics.getInstance().trackEvent(R.string.event_viewed_benefit, mAnalyticsProperties);
            }
        }
    }

    public static PreferredSubscriptionMasteryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull PurchaseOrderAsset purchaseOrder) {
        Debug.v();

        PreferredSubscriptionMasteryFragment preferredSubscriptionFragment = new PreferredSubscriptionMasteryFragment();
        setArguments(preferredSubscriptionFragment, navigationItemAsset, purchaseOrder);

        return preferredSubscriptionFragment;
    }

    private void startAutoScrollTimer() {
        // Cancelling first keeps at most one task pending, for example when onResume and an idle
        // scroll state both start the timer.
        stopAutoScrollTimer();
        Debug.v("Starting auto scroll timer");

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (mRecyclerView != null) {
                    PreferredPoModalSlidesAdapter adapter = (PreferredPoModalSlidesAdapter) mRecyclerView.getAdapter();
                    if (adapter != null) {
                        // With four slides, a snapped position of 3 gives 4, which equals the item
                        // count and wraps to 0. An unsnapped -1 also gives 0.
                        int nextPosition = mGravitySnapHelper.getCurrentSnappedPosition() + 1;

                        if (nextPosition == adapter.getItemCount()) {
                            nextPosition = 0;
                        }

                        mRecyclerView.smoothScrollToPosition(nextPosition);
                    }
                }
            }
        };
        // This runs once after the delay rather than repeating. The next run is scheduled by the
        // idle state that the smooth scroll ends in.
        mTimer.schedule(mTimerTask, AUTO_SCROLL_DELAY);
    }

    private void stopAutoScrollTimer() {
        // Cancelling a task that has already run or been cancelled has no effect, so this can be
        // called at any time. mTimerTask keeps its last value.
        if (mTimerTask != null) {
            Debug.v("Stopping auto scroll timer");
            mTimerTask.cancel();
        }
    }

    @LayoutRes
    @Override
    int getLayoutResouceId() {
        return R.layout.fragment_preferred_subscription_mastery;
    }

    @Override
    void setupAdditionalViews() {
        // The title comes from a product variable and falls back to the become_a_member string.
        String mastery_preferred_po_title = AssetHelper.loadProductVar(mContext, getString(R.string.mastery_preferred_po_title), getString(R.string.become_a_member));
        ((TextView) mView.findViewById(R.id.title)).setText(mastery_preferred_po_title);

        mRecyclerView = mView.findViewById(R.id.slides);
        mRecyclerView.setAdapter(new PreferredPoModalSlidesAdapter(mContext));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // A drag or a settling fling cancels the pending advance. Returning to idle
                // restarts the full delay and reports the slide now snapped.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        startAutoScrollTimer();
                        benefitsModalAnalytics();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        stopAutoScrollTimer();
                        break;
                }
            }
        });

        // Centre snapping is what gives getCurrentSnappedPosition a slide to report and to advance
        // from.
        mGravitySnapHelper = new GravitySnapHelper(Gravity.CENTER, true);
        mGravitySnapHelper.attachToRecyclerView(mRecyclerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAutoScrollTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAutoScrollTimer();
        // Posting defers the report until after the pending layout pass, so the snapped position
        // is read once the slides are laid out.
        mRecyclerView.post(this::benefitsModalAnalytics);
    }

    @Override
    void setupUIWithSubscriptionDetails(@NonNull SubscriptionHelper.Details details) {
        ProductDetails.PricingPhase basePlanPricingPhase = details.basePlanPricingPhase;
        // Without a base plan, the button reads not available and its enabled state is left
        // unchanged. With one, trial text wins over intro text, and plain base pricing goes
        // through Html.fromHtml so any markup in the formatted string is rendered.
        if (basePlanPricingPhase != null) {
            if (details.trialPricingPhase != null) {
                mSubscriptionDetails.setText(SubscriptionHelper.getSubscriptionTrialPeriodText(mContext, details));
                mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_trial));
            } else if (details.introPricingPhase != null) {
                mSubscriptionDetails.setText(SubscriptionHelper.getSubscriptionIntroPricePeriodText(mContext, details));
                mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_intro_pricing));
            } else {
                String subscriptionPeriod = SubscriptionHelper.getSubscriptionPeriod(mContext, basePlanPricingPhase);
                String montlyText = getString(R.string.start_your_membership_just_x_per_y, details.basePlanPricingPhase.getFormattedPrice(), subscriptionPeriod);
                mSubscriptionDetails.setText(Html.fromHtml(montlyText, 0));
            }
            mStartButton.setText(getString(R.string.become_a_member));
            mStartButton.setSelected(true);
            mStartButton.setEnabled(true);
        } else {
            mStartButton.setText(getString(R.string.not_available));
        }
    }
}
