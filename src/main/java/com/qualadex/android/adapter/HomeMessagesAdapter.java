/*
 * Feeds a view pager with up to four home-screen pages: an optional trial-status page first, then
 * one page per inbox Message. updateMessages replaces the message list, the upgrade status and the
 * trial flag together, then forces every page to rebuild, because getItemPosition reports each
 * existing page as gone. instantiateItem gives position 0 to the trial page when the flag is set.
 * Otherwise it maps the position onto the message list, shifted by one when a trial page is
 * present. Both page builders inflate a fresh view each time and attach a click handler that opens
 * either the message or the upgrade screen.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.viewpager.widget.PagerAdapter;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.ui.TrialTimer;
import com.sailthru.mobile.sdk.model.Message;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HomeMessagesAdapter extends PagerAdapter {
    /**
     * getCount clamps to this cap. Messages past it are never shown, and only three fit when the
     * trial page takes slot zero.
     */
    public static final int MAX_ITEMS = 4;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private NavigationItemAsset mNavigationItemAsset;
    /**
     * Starts empty and is replaced wholesale by updateMessages, which stores the caller's list
     * itself rather than a separate list.
     */
    private ArrayList<Message> mMessages = new ArrayList<>();
    /**
     * Holds a default status until the first updateMessages call. getTrialMessageView reads its
     * status, type and purchase-order fields.
     */
    private UserHelper.UpgradeStatus mUpgradeStatus = new UserHelper.UpgradeStatus();
    /**
     * When true, page 0 is the trial page and every message page moves right by one.
     */
    private boolean mHasTrialHeaderMessage;

    public HomeMessagesAdapter(@NonNull final Context context, @NonNull final NavigationItemAsset navigationItemAsset) {
        Debug.v();
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(@NonNull final ViewGroup container,
                            final int position,
                            @NonNull final Object object) {
        // The object is the View that instantiateItem returned, so it can be removed from the
        // container directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Example: a trial page plus 5 messages gives 6, which the next line clamps to 4.
        int numOfMessages = mHasTrialHeaderMessage ? mMessages.size() + 1 : mMessages.size();
        return numOfMessages <= MAX_ITEMS ? numOfMessages : MAX_ITEMS;
    }

    @Override
    public int getItemPosition(@NonNull final Object object) {
        return POSITION_NONE; // required to update adapter.notifyDataSetChanged
    }

    public boolean hasTrialHeaderMessage() {
        return mHasTrialHeaderMessage;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container,
                                  final int position) {
        // Every page is built from scratch on each data change, so this runs once per visible page
        // after each updateMessages call.
        Debug.v("position: %d", position);

        final View view;

        // Only page 0 can be the trial page, and only while the flag is set.
        if (mHasTrialHeaderMessage && position == 0) {
            view = getTrialMessageView(container);
        } else {
            view = getCarnivalMessageView(container, position);
        }

        // The adapter adds the view itself, and the view doubles as the page key, so
        // isViewFromObject compares by identity.
        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull final View view,
                                    @NonNull final Object object) {
        return view == object;
    }

    public void updateMessages(@NonNull final ArrayList<Message> messages,
                               @NonNull final UserHelper.UpgradeStatus upgradeStatus,
                               final boolean hasTrialHeaderMessage) {
        Debug.v();
        // All three fields change before notifyDataSetChanged, so getCount and instantiateItem
        // never see old and new state mixed.
        mMessages = messages;
        mUpgradeStatus = upgradeStatus;
        mHasTrialHeaderMessage = hasTrialHeaderMessage;
        notifyDataSetChanged();
    }

    private View getCarnivalMessageView(@NonNull final ViewGroup container,
                                      final int position) {
        Debug.v();
        // Removes the trial-page offset. With a trial page, position 1 reads message 0; without
        // one, position 1 reads message 1.
        final Message message = mMessages.get(mHasTrialHeaderMessage ? position - 1 : position);
        final View view = mLayoutInflater.inflate(R.layout.home_message_item, container, false);

        final TextView titleTextView = view.findViewById(R.id.title_text_view);
        titleTextView.setText(message.getTitle());

        final ImageView mediaImageView = view.findViewById(R.id.media_image_view);
        // Clears the image when the message has none; otherwise Picasso loads it into the view.
        if (TextUtils.isEmpty(message.getImageURL())) {
            mediaImageView.setImageDrawable(null);
        } else {
            Picasso.get().load(message.getImageURL()).into(mediaImageView);
        }

        // The lambda captures this page's message, so a tap opens the message the page was built
        // from.
        view.setOnClickListener(v -> CarnivalHelper.openMessage(mContext,
                                                                message,
                                                                R.string.event_viewed_sailthru_message));

        return view;
    }

    /**
     * The status chooses the background, the texts, the screen-source string and the purchase
     * order that the button passes to the upgrade screen. Statuses other than active or expired
     * keep the layout defaults, the trial-view source string and a null order.
     */
    private View getTrialMessageView(@NonNull final ViewGroup container) {
        Debug.v();
        final View view = mLayoutInflater.inflate(R.layout.home_trial_message, container, false);

        final TextView titleTextView = view.findViewById(R.id.trial_message_title);
        final TextView detailsTextView = view.findViewById(R.id.trial_message_details);
        final Button ctaButton = view.findViewById(R.id.cta_button);

        final UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        // Yields ", " plus the first name, so it can be slotted into greeting strings. It is empty
        // when no user or first name is loaded.
        final String firstName = user == null || TextUtils.isEmpty(user.getFirstName())
                                 ? ""
                                 : ", " + user.getFirstName();

        // Under tiered pricing, the texts name the specific product instead of a generic
        // subscription.
        final boolean isTieredPricing = "Tiered Pricing".equals(mUpgradeStatus.type);

        @StringRes
        int screenSource = R.string.property_upgrade_screen_source_home_screen_trial_view;
        PurchaseOrderAsset upgradePurchaseOrder = null;

        // Exposes the status name as the title's content description.
        titleTextView.setContentDescription(mUpgradeStatus.status.name());

        switch (mUpgradeStatus.status) {
            default:
                // NOP
                break;
            case TRIAL_ACTIVE: {
                screenSource = R.string.property_upgrade_screen_source_home_screen_trial_countdown_view;

                view.setBackgroundResource(R.drawable.home_trial_active_background);

                titleTextView.setText(mContext.getString(R.string.welcome_xx, firstName));

                final PurchaseOrderAsset highestTrialActivePurchaseOrder = mUpgradeStatus.highestTrialActivePurchaseOrder;
                upgradePurchaseOrder = highestTrialActivePurchaseOrder;
                // Without a receipt there is no expiry time, so the timer and details keep their
                // layout defaults. The greeting and the trial-started dialog check still run.
                if (highestTrialActivePurchaseOrder != null
                        && highestTrialActivePurchaseOrder.getPurchaseReceipt() != null) {
                    final long expiresAt = highestTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt();
                    final String productName = highestTrialActivePurchaseOrder.getName();

                    final TrialTimer countdownTimer = view.findViewById(R.id.trial_timer);

                    // expiresAt is a millisecond timestamp, the same value later given to new
                    // Date, and it becomes the timer's content description.
                    countdownTimer.setContentDescription(String.valueOf(expiresAt));

                    countdownTimer.setVisibility(View.VISIBLE);
                    countdownTimer.setOnFinishedListener(() ->
                                                                 // Refresh UI when the trial ends
                                                                 UserUtils.resetActivity(mContext,
                                                                                         false));
                    countdownTimer.startCountDownTimer(expiresAt);

                    // Produces the full weekday, short month, two-digit day and 12-hour time with
                    // an AM/PM marker, in the device locale.
                    final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, MMM dd 'at' hh:mm aa",
                                                                                   Locale.getDefault());
                    final String endDate = simpleDateFormat.format(new Date(expiresAt));

                    detailsTextView.setText(isTieredPricing
                                                    ? mContext.getString(R.string.free_trial_of_x_ends_at,
                                                                         productName,
                                                                         endDate)
                                                    : mContext.getString(R.string.free_trial_ends_at,
                                                                         endDate));

                    ctaButton.setText(isTieredPricing
                                              ? mContext.getString(R.string.purchase_x_now,
                                                                   productName)
                                              : mContext.getString(R.string.subscribe_now));
                }

                // Runs whenever an active-trial page is built, which happens after every data
                // change because all pages are rebuilt.
                UserHelper.checkForTrialStartedDialog(mContext, mNavigationItemAsset, mUpgradeStatus);
            }
            break;
            case TRIAL_EXPIRED: {
                screenSource = R.string.property_upgrade_screen_source_home_screen_trial_expired_view;
                // The expired case uses the most recently expired order. If that order is null,
                // the tiered button text gets an empty product name.
                upgradePurchaseOrder = mUpgradeStatus.latestTrialExpiredPurchaseOrder;

                view.setBackgroundResource(R.drawable.home_trial_ended_background);

                titleTextView.setPadding(0,
                                         mContext.getResources().getDimensionPixelSize(R.dimen.margin_20),
                                         0,
                                         0);
                titleTextView.setText(mContext.getString(R.string.your_free_trial_has_ended, firstName));

                ctaButton.setText(isTieredPricing
                                          ? mContext.getString(R.string.purchase_x_now,
                                                               upgradePurchaseOrder != null
                                                               ? upgradePurchaseOrder.getName()
                                                               : "")
                                          : mContext.getString(R.string.subscribe_now));

                detailsTextView.setPadding(0,
                                           0,
                                           0,
                                           mContext.getResources().getDimensionPixelSize(R.dimen.margin_18));
                // The details come from a product variable keyed by the trial_expired_offer_text
                // string, falling back to the unlock_access text.
                detailsTextView.setText(AssetHelper.loadProductVar(mContext,
                                                                   mContext.getString(R.string.trial_expired_offer_text),
                                                                   mContext.getString(R.string.unlock_access)));

                // Receives the pager container and the same expired order used for the button.
                UserHelper.showTrialExpired(mContext, container, mUpgradeStatus.latestTrialExpiredPurchaseOrder);
            }
            break;
        }

        // Copies the values chosen in the switch into final locals so the click lambda can capture
        // them.
        final PurchaseOrderAsset purchaseOrder = upgradePurchaseOrder;
        final int upgradeScreenSource = screenSource;
        ctaButton.setOnClickListener(v -> {
            Debug.v("navigationItem: %s", mNavigationItemAsset);
            FragmentFactory.showUpgradeScreen(mContext,
                                              purchaseOrder,
                                              mContext.getString(upgradeScreenSource),
                                              null);

            Analytics.getInstance().trackEvent(R.string.event_tapped_on_upgrade);
        });

        return view;
    }

}
