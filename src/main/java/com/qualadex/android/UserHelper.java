/*
 * Static helpers that keep per-user state in the app's default SharedPreferences and work out the
 * user's upgrade and trial standing from purchase orders. Most preference keys end in the active
 * user id stored under ACTIVE_USER, so setActiveUser decides which recent searches and flags later
 * calls read and write. getUpgradeStatus scans the owned orders into an UpgradeStatus, and the
 * trial notices and isSubscriptionUser read their result from it. The trial notices are shown at
 * most once per platform receipt through a boolean flag keyed by that receipt. User quizzes are
 * created, numbered and soft-deleted through the content resolver.
 */
package com.qualadex.android;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * Stateless holder: every member is static and any state lives in SharedPreferences or the content
 * provider.
 */
public class UserHelper {

    public static final String ACTIVE_USER = "prefs_active_user";
    /**
     * Prefix completed with a receipt's platform receipt, so each trial receipt has its own
     * shown-once flag.
     */
    public static final String PREFS_SHOW_TRIAL_EXPIRED_NOTIFICATION = "prefs_show_trial_mode_expired_notification";
    public static final String PREFS_SHOW_TRIAL_STARTED_NOTIFICATION = "prefs_show_trial_mode_started_notification";
    /**
     * Keys ending in an underscore get a user id appended, keeping each user's flag apart.
     */
    private static final String PREFS_ASKED_FOR_IMPORTANT_DATES = "prefs_asked_for_important_dates_";
    private static final String PREFS_UPGRADE_POPUP_VIEWED_ = "prefs_upgrade_popup_viewed_";
    private static final String PREFS_RECENT_SEARCHES = "prefs_recent_searches_";
    /**
     * Cap on stored recent searches; addRecentSearch drops index 9, the last slot, when the list
     * is full.
     */
    private static final int RECENT_SEARCHES_COUNT = 10;

    /**
     * Reads the active user's list, puts a new search at the front and writes the whole list back
     * as JSON. With ten entries stored, the oldest at index 9 is dropped before the insert, so the
     * list never grows past ten. A search already in the list, judged by SavedSearch equality, is
     * not moved or duplicated, though the list is still rewritten.
     */
    public static void addRecentSearch(@NonNull Context context, @NonNull SavedSearch savedSearch) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            // Ownership is not computed here, since only the list contents are stored.
            final ArrayList<SavedSearch> recentSearches = getRecentSearches(context, false);
            if (!recentSearches.contains(savedSearch)) {
                if (recentSearches.size() == RECENT_SEARCHES_COUNT) {
                    recentSearches.remove(9);
                }
                recentSearches.add(0, savedSearch);
            }
            prefs.edit().putString(PREFS_RECENT_SEARCHES + getActiveUser(context),
                                   new Gson().toJson(recentSearches)).apply();
        }
    }

    /**
     * Shows the trial-started dialog once per active trial receipt, and only when the status is
     * TRIAL_ACTIVE with a trial order set. The context must be a FragmentActivity, because it is
     * cast to reach the fragment manager.
     */
    public static void checkForTrialStartedDialog(@NonNull Context context,
                                                  @NonNull NavigationItemAsset navigationItemAsset,
                                                  @NonNull UpgradeStatus upgradeStatus) {
        Debug.v();
        if (upgradeStatus.status == UpgradeStatus.Status.TRIAL_ACTIVE
                && upgradeStatus.highestTrialActivePurchaseOrder != null) {
            final SharedPreferences prefs = getSharedPreferences(context);
            if (prefs != null) {
                // When the status comes from getUpgradeStatus, the trial order always has a
                // receipt, since orders without one are skipped there.
                final String prefsShowTrialStartedNotification = PREFS_SHOW_TRIAL_STARTED_NOTIFICATION
                        + upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt().getPlatformReceipt();
                // The flag defaults to true, so a receipt never seen before shows the dialog.
                if (prefs.getBoolean(prefsShowTrialStartedNotification, true)) {
                    Debug.v("Showing notification message.");
                    // The flag is cleared before the dialog is built, so it stays cleared even if
                    // showing it fails.
                    prefs.edit().putBoolean(prefsShowTrialStartedNotification, false).apply();

                    final com.qualadex.android.model.AppAsset app = com.qualadex.android.model.App.getInstance(context);
                    final int duration = app.getDefaultTrialDuration();
                    // The title gets the order name followed by a space unless the order type is
                    // "Subscription". The subtitle gets the trial length and a plural suffix: 1
                    // gives "", 7 gives "s".
                    new CustomDialogFragment.Builder(context)
                            .setIcon(R.drawable.ic_dialog_unlocked)
                            .setTitle(context.getString(R.string.trial_dialog_line_1,
                                                       !upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseOrderTypeName().equals("Subscription") ? upgradeStatus.highestTrialActivePurchaseOrder.getName() + " "
                                                               : ""))
                            .setSubTitle(context.getString(R.string.trial_dialog_line_2, duration,
                                                           duration != 1 ? "s" : ""))
                            .setPositiveButton(R.string.trial_dialog_line_3, null)
                            .create()
                            .show(((FragmentActivity) context).getSupportFragmentManager(),
                                  CustomDialogFragment.class.getSimpleName());
                }
            }
        }
    }

    /**
     * Removes only the active user's list, leaving other users' searches in place.
     */
    public static void clearRecentSearches(@NonNull Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            prefs.edit().remove(PREFS_RECENT_SEARCHES + getActiveUser(context)).apply();
        }
    }

    /**
     * Builds a quiz whose id and category id are the same value from createUserQuizId, and saves
     * it through AssetHelper before returning it.
     */
    @NonNull
    public static UserQuizAsset createUserQuiz(@NonNull Context context,
            @NonNull String quizName, @NonNull int[] flashcardIds, boolean reviewAfterFinish) {
        Debug.v();
        final UserQuizAsset userQuiz = new UserQuizAsset();
        final int id = UserHelper.createUserQuizId(context);
        userQuiz.setId(id);
        userQuiz.setCategoryId(id);
        userQuiz.setQuizName(quizName);
        userQuiz.setFlashcardIds(flashcardIds);
        userQuiz.setReviewAfterFinish(reviewAfterFinish);
        AssetHelper.saveState(context, userQuiz);
        return userQuiz;
    }

    /**
     * Picks a new quiz id one below the smallest stored _id, so new ids count down. A minimum of 5
     * gives 4, and -3 gives -4. When the query yields 0 or no row, or the cursor is null, the
     * result is Integer.MAX_VALUE.
     */
    public static int createUserQuizId(@NonNull Context context) {
        Debug.v();
        int id = Integer.MAX_VALUE;
        final String[] projection = new String[] {"MIN(_id)"};
        final Cursor cursor = context.getContentResolver().query(
                DatabaseContract.UserQuiz.buildUserQuizzesAllUri(), projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                final int minId = cursor.getInt(0);
                // A zero minimum is treated as having no quizzes, so MAX_VALUE is kept rather than
                // returning -1.
                if (minId != 0) {
                    id = minId - 1;
                }
            }
            cursor.close();
        }

        Debug.v("id: %d", id);
        return id;
    }

    /**
     * Soft delete: the row stays and its "deleted" column is set to "1" through the provider's
     * per-id URI.
     */
    public static void deleteUserQuiz(@NonNull Context context, int id) {
        Debug.v("id: %d", id);
        final ContentValues values = new ContentValues();
        values.put("deleted", "1");
        context.getContentResolver().update(DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(id)),
                                            values, null, null);
    }

    /**
     * Returns 0 when the context is null, preferences can't be opened, or no user was ever set, so
     * per-user keys then end in "0".
     */
    public static int getActiveUser(Context context) {
        int userId = 0;
        if (context != null) {
            final SharedPreferences prefs = getSharedPreferences(context);
            if (prefs != null) {
                userId = prefs.getInt(ACTIVE_USER, (int) 0);
            }
        }
        return userId;
    }

    /**
     * Builds a summary such as "Ph (7), Ca (12)" from the owned orders: each name cut to its first
     * two characters, then the order id in brackets. No owned orders gives an empty string.
     */
    @NonNull
    public static String getOwnedPackagesString(@NonNull Context context, @NonNull UserAsset user) {
        final StringBuilder packages = new StringBuilder();
        final ArrayList<PurchaseOrderAsset> purchaseOrders = AssetHelper.loadPurchaseOrdersOwned(
                context.getContentResolver(), user, null, false, false, false, false, false);
        Debug.v("Owned orders: %s", purchaseOrders);

        for (PurchaseOrderAsset purchaseOrder : purchaseOrders) {
            // The separator goes before every entry except the first, so there is no trailing
            // comma.
            if (packages.length() > 0) {
                packages.append(", ");
            }

            // Show the first two characters of each title.
            String name = purchaseOrder.getName();
            // A null name becomes empty, giving entries like " (7)".
            if (name == null) {
                name = "";
            }
            // Names of two characters or fewer are kept whole.
            if (name.length() > 2) {
                name = name.substring(0, 2);
            }

            packages.append(name)
                    .append(" (")
                    .append(purchaseOrder.getId())
                    .append(")");
        }

        Debug.v(packages);
        return packages.toString();
    }

    /**
     * Parses the active user's stored JSON, or "[]" when nothing is stored, into SavedSearch
     * objects. With isSetIsOwned true, it also sets each search's owned field from the purchased
     * id sets for its asset destination. Destinations not listed in the switch keep their stored
     * owned value.
     */
    @NonNull
    public static ArrayList<SavedSearch> getRecentSearches(@NonNull Context context,
                                                           boolean isSetIsOwned) {
        ArrayList<SavedSearch> recentSearches = new ArrayList<>();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            final String recentSearchesJson = prefs.getString(
                    PREFS_RECENT_SEARCHES + getActiveUser(context), "[]");
            recentSearches = new Gson().fromJson(recentSearchesJson,
                                                 new TypeToken<ArrayList<SavedSearch>>() {
                                                 }.getType());
            if (isSetIsOwned) {
                // Id sets start empty and are filled on first need, so each kind is fetched only
                // when a search of that kind appears. An empty set counts as not loaded, so if a
                // fetch returns nothing, each later search of that kind fetches again.
                final PurchaseOrderHelper.Data data = new PurchaseOrderHelper.Data();
                for (SavedSearch savedSearch : recentSearches) {
                    switch (savedSearch.assetDestination) {
                        // Terms and flashcards share the flashcard id set.
                        case "term":
                        case "flashcard":
                            if (data.purchasedFlashcardIds.size() == 0) {
                                data.purchasedFlashcardIds = PurchaseOrderHelper.getPurchaseFlashcardData(context).purchasedFlashcardIds;
                            }
                            savedSearch.owned = data.purchasedFlashcardIds.contains(savedSearch.id);
                            break;
                        case "attachment":
                            if (data.purchasedAttachmentsIds.size() == 0) {
                                data.purchasedAttachmentsIds = PurchaseOrderHelper.getPurchaseAttachmentData(context).purchasedAttachmentsIds;
                            }
                            savedSearch.owned = data.purchasedAttachmentsIds.contains(savedSearch.id);
                            break;
                        case "monograph":
                            if (data.purchasedMonographIds.size() == 0) {
                                data.purchasedMonographIds = PurchaseOrderHelper.getPurchaseMonographData(context).purchasedMonographIds;
                            }
                            savedSearch.owned = data.purchasedMonographIds.contains(savedSearch.id);
                            break;
                        // Category-like destinations match on categoryId rather than id.
                        case "monograph_category":
                        case "topic_categories":
                        case "topics":
                        case "quiz":
                        case "monograph_categories":
                            if (data.purchasedCategoryIds.size() == 0) {
                                data.purchasedCategoryIds = PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds;
                            }
                            savedSearch.owned = data.purchasedCategoryIds.contains(savedSearch.categoryId);
                            break;
                        case "topic":
                            if (data.purchasedTopicIds.size() == 0) {
                                data.purchasedTopicIds = PurchaseOrderHelper.getPurchaseTopicData(context).purchasedTopicIds;
                            }
                            savedSearch.owned = data.purchasedTopicIds.contains(savedSearch.id);
                            break;
                        case "mnemonic":
                            if (data.purchasedMnemonicIds.size() == 0) {
                                data.purchasedMnemonicIds = PurchaseOrderHelper.getPurchaseMnemonicData(context).purchasedMnemonicIds;
                            }
                            savedSearch.owned = data.purchasedMnemonicIds.contains(savedSearch.id);
                            break;
                    }
                }
            }
        }
        return recentSearches;
    }

    /**
     * Wraps the lookup so any exception yields null; every caller checks for null before using the
     * result.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        SharedPreferences prefs = null;
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        } catch (Exception ignored) {
            // Preferences unavailable; callers handle null.
        }
        return prefs;
    }

    /**
     * Scans the user's owned orders into an UpgradeStatus, then sets status from the app's
     * purchase order type and the full order list. A null user is passed straight to AssetHelper,
     * which is how the one-argument overload calls it.
     */
    @VisibleForTesting
    @NonNull
    public static UpgradeStatus getUpgradeStatus(@NonNull Context context,
            @Nullable UserAsset user) {
        Debug.v();

        final UpgradeStatus upgradeStatus = new UpgradeStatus();

        // Despite the name, this is the device clock, used for every activity check in this call.
        final long serverTime = System.currentTimeMillis();

        upgradeStatus.type = com.qualadex.android.model.App.getInstance(context).getPurchaseOrderTypeName();
        Debug.v("Type: %s", upgradeStatus.type);

        final ArrayList<PurchaseOrderAsset> purchaseOrders = AssetHelper.loadPurchaseOrdersOwned(
                context.getContentResolver(), user, null, true, true, false, false, false);
        Debug.v("Total owned orders: %d", purchaseOrders.size());
        // Each order is classed by its receipt. Active trials keep the latest expiry, expired
        // trials keep the latest expiry, and paid receipts feed the active, expiry and
        // first-purchase fields.
        for (PurchaseOrderAsset purchaseOrder : purchaseOrders) {
            final PurchaseReceiptAsset purchaseReceipt = purchaseOrder.getPurchaseReceipt();
            if (purchaseReceipt == null) {
                continue;
            }

            // Check trial status.
            if (purchaseReceipt.isTrialMode()) {
                if (isPurchaseReceiptActive(purchaseReceipt, serverTime)) {
                    // Ties keep the earlier order, since only a strictly later expiry replaces it.
                    if (upgradeStatus.highestTrialActivePurchaseOrder == null
                        || upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt() < purchaseReceipt.getExpiresAt()) {
                        upgradeStatus.highestTrialActivePurchaseOrder = purchaseOrder;
                    }
                } else {
                    if (upgradeStatus.latestTrialExpiredPurchaseOrder == null
                        || upgradeStatus.latestTrialExpiredPurchaseOrder.getPurchaseReceipt().getExpiresAt() < purchaseReceipt.getExpiresAt()) {
                        upgradeStatus.latestTrialExpiredPurchaseOrder = purchaseOrder;
                    }
                }
            } else {
                // Find an active purchase order (non-trial).
                if (isPurchaseReceiptActive(purchaseReceipt, serverTime)) {
                    // There is no comparison here: the last active non-trial order in list order
                    // is the one kept.
                    upgradeStatus.highestNonTrialActivePurchaseOrder = purchaseOrder;
                }

                // Find the highest non-trial purchase order by expiration date (non-trial).
                if (upgradeStatus.highestNonTrialExpiresAtPurchaseOrder == null
                    || purchaseReceipt.getExpiresAt() == 0L
                    || purchaseReceipt.getExpiresAt() > upgradeStatus.highestNonTrialExpiresAtPurchaseOrder.getPurchaseReceipt().getExpiresAt()) {
                    upgradeStatus.highestNonTrialExpiresAtPurchaseOrder = purchaseOrder;
                }
            }

            // Find the first paid order by purchase date (neither free nor trial).
            if (!purchaseOrder.isFree() && !purchaseReceipt.isTrialMode()) {
                // Long.MAX_VALUE stands in for "no earlier date", so the first paid order found
                // always gets taken.
                long smallestPurchaseTime = Long.MAX_VALUE;
                if (upgradeStatus.firstPurchaseOrder != null
                    && upgradeStatus.firstPurchaseOrder.getPurchaseReceipt() != null) {
                    final long tempSmallestPurchaseTime = upgradeStatus.firstPurchaseOrder.getPurchaseReceipt()
                            .getPurchasedAt();
                    // If the current first order's purchasedAt is 0, the limit stays MAX_VALUE and
                    // the next paid order replaces it. For example, a current date of 0 and a new
                    // date of 500 gives the new order.
                    if (tempSmallestPurchaseTime != 0L) {
                        smallestPurchaseTime = tempSmallestPurchaseTime;
                    }
                }

                // Strictly earlier only: an equal purchase time keeps the order already chosen.
                if (purchaseReceipt.getPurchasedAt() < smallestPurchaseTime) {
                    upgradeStatus.firstPurchaseOrder = purchaseOrder;
                }
            }
        }

        final ArrayList<PurchaseOrderAsset> allPurchaseOrders = AssetHelper.loadAllPurchaseOrders(
                context.getContentResolver(), upgradeStatus.type);
        // An app with no orders, or with a single free one, can't be upgraded, whatever the user
        // owns.
        if (allPurchaseOrders.size() == 0
            || (allPurchaseOrders.size() == 1 && allPurchaseOrders.get(0).isFree())) {
            // These apps do not support upgrades.
            upgradeStatus.status = UpgradeStatus.Status.NOT_UPGRADEABLE_APP;
            Debug.v("upgradeStatus: %s", upgradeStatus);
        } else {
            switch (upgradeStatus.type) {
                case "Tiered Pricing":
                    // An upgrade exists only if orders above the active non-trial order are available.
                    boolean isAvailablePurchaseOrderAvailable = upgradeStatus.highestNonTrialActivePurchaseOrder != null
                            && !AssetHelper.loadPurchaseOrdersAvailable(context.getContentResolver(),
                                                                        "Tiered Pricing",
                                                                        upgradeStatus.highestNonTrialActivePurchaseOrder,
                                                                        false, false).isEmpty();

                    if (isAvailablePurchaseOrderAvailable) {
                        // An active trial comes first. An expired trial counts only while the
                        // active order is free, and anything else is a plain upgrade.
                        if (upgradeStatus.highestTrialActivePurchaseOrder != null) {
                            upgradeStatus.status = UpgradeStatus.Status.TRIAL_ACTIVE;
                        } else if (upgradeStatus.latestTrialExpiredPurchaseOrder != null
                                   && upgradeStatus.highestNonTrialActivePurchaseOrder != null
                                   && upgradeStatus.highestNonTrialActivePurchaseOrder.isFree()) {
                            upgradeStatus.status = UpgradeStatus.Status.TRIAL_EXPIRED;
                        } else {
                            upgradeStatus.status = UpgradeStatus.Status.UPGRADE_AVAILABLE;
                        }
                    }
                    break;
                case "Subscription":
                    // For subscriptions a status is set only while the active non-trial order is
                    // free. A paid active order, or none at all, leaves NO_UPGRADE_AVAILABLE.
                    if (upgradeStatus.highestNonTrialActivePurchaseOrder != null
                        && upgradeStatus.highestNonTrialActivePurchaseOrder.isFree()) {
                        if (upgradeStatus.highestTrialActivePurchaseOrder != null) {
                            upgradeStatus.status = UpgradeStatus.Status.TRIAL_ACTIVE;
                        } else if (upgradeStatus.latestTrialExpiredPurchaseOrder != null) {
                            upgradeStatus.status = UpgradeStatus.Status.TRIAL_EXPIRED;
                        } else {
                            upgradeStatus.status = UpgradeStatus.Status.UPGRADE_AVAILABLE;
                        }
                    }
                    // Other type names fall through and keep the default status.
                    break;
            }

            Debug.v("upgradeStatus: %s, data: %s", upgradeStatus.status, upgradeStatus);
        }

        return upgradeStatus;
    }

    public static boolean hasViewedUpgradeScreenPopup(@NonNull Context context) {
        boolean hasViewedUpgradeScreenPopup = false;
        final SharedPreferences prefs = getSharedPreferences(context);
        if (prefs != null) {
            final int user = getActiveUser(context);
            hasViewedUpgradeScreenPopup = prefs.getBoolean(PREFS_UPGRADE_POPUP_VIEWED_ + user,
                                                           false);
        }
        return hasViewedUpgradeScreenPopup;
    }

    /**
     * Active means started strictly before the given time and either expiring strictly after it or
     * with expiry 0 as open-ended. For example, with startsAt 100 and expiresAt 200, time 150 is
     * active but 100 and 200 are not.
     */
    private static boolean isPurchaseReceiptActive(@NonNull PurchaseReceiptAsset purchaseReceipt,
                                                   long serverTime) {
        Debug.v("time: %d, receipt: %s", serverTime, purchaseReceipt);
        return purchaseReceipt.getStartsAt() < serverTime &&
               (purchaseReceipt.getExpiresAt() > serverTime || purchaseReceipt.getExpiresAt() == 0L);
    }

    /**
     * Chooses the order type to test in priority order: an active trial's type, then a paid active
     * order's type, then the app's default type. Only a case-insensitive match with "Subscription"
     * returns true.
     */
    public static boolean isSubscriptionUser(@NonNull Context context) {
        Debug.v();
        String userType;
        // Runs the full status scan, including its content-provider queries, on every call.
        final UpgradeStatus upgradeStatus = getUpgradeStatus(context);
        if (upgradeStatus.highestTrialActivePurchaseOrder != null) {
            Debug.v("User is in trial");
            userType = upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseOrderTypeName();
        } else if (upgradeStatus.highestNonTrialActivePurchaseOrder != null
                   && !upgradeStatus.highestNonTrialActivePurchaseOrder.isFree()) {
            Debug.v("User is premium or subscribed");
            userType = upgradeStatus.highestNonTrialActivePurchaseOrder.getPurchaseOrderTypeName();
        } else {
            Debug.v("User is free");
            final com.qualadex.android.model.AppAsset app = com.qualadex.android.model.App.getInstance(
                    context);
            userType = app.getPurchaseOrderTypeName();
        }
        Debug.v("userType: %s", userType);
        return "Subscription".equalsIgnoreCase(userType);
    }

    /**
     * The value written here becomes the suffix of every per-user key read afterwards.
     */
    @SuppressLint("ApplySharedPref")
    public static void setActiveUser(Context context, int userId) {
        Debug.v("userId: %d", userId);
        if (context != null) {
            final SharedPreferences prefs = getSharedPreferences(context);
            if (prefs != null) {
                // commit() writes synchronously, so the value is stored before returning.
                prefs.edit()
                     .putInt(ACTIVE_USER, (int) userId)
                     .commit();
            }
        }
    }

    /**
     * Marks the active user as asked. shouldAskForImportantDates reads this key for the user it is
     * given, so they match only when that user is the active one.
     */
    public static void setAskedForImportantDates(@NonNull Context context) {
        final SharedPreferences prefs = getSharedPreferences(context);
        if (prefs != null) {
            final int user = getActiveUser(context);
            prefs.edit().putBoolean(PREFS_ASKED_FOR_IMPORTANT_DATES + user, true).apply();
        }
    }

    public static void setViewedUpgradeScreenPopup(@NonNull Context context) {
        final SharedPreferences prefs = getSharedPreferences(context);
        if (prefs != null) {
            final int user = getActiveUser(context);
            prefs.edit().putBoolean(PREFS_UPGRADE_POPUP_VIEWED_ + user, true).apply();
        }
    }

    /**
     * True only when this user was never marked as asked and both dates are unset, meaning both
     * equal 0. Missing preferences give false.
     */
    public static boolean shouldAskForImportantDates(@NonNull Context context,
                                                     @NonNull UserAsset user) {
        boolean shouldAskForImportantDates = false;
        final SharedPreferences prefs = getSharedPreferences(context);
        if (prefs != null) {
            // Keyed by the passed user's id, not the active user.
            if (!prefs.getBoolean(PREFS_ASKED_FOR_IMPORTANT_DATES + user.getId(), false)) {
                if (user.getEstimatedTestDate() == 0L && user.getExpectedGraduationDate() == 0L) {
                    shouldAskForImportantDates = true;
                }
            }
        }
        return shouldAskForImportantDates;
    }

    /**
     * Shows a long snackbar once per expired trial receipt, then clears the flag and tells
     * Analytics. A null order or receipt returns without doing anything.
     */
    public static void showTrialExpired(@NonNull Context context, @NonNull View view,
                                        PurchaseOrderAsset trialPurchaseOrder) {
        Debug.v();
        if (trialPurchaseOrder == null || trialPurchaseOrder.getPurchaseReceipt() == null) {
            return;
        }

        final SharedPreferences prefs = getSharedPreferences(context);
        if (prefs != null) {
            final String prefsShowTrialNotification = PREFS_SHOW_TRIAL_EXPIRED_NOTIFICATION
                    + trialPurchaseOrder.getPurchaseReceipt().getPlatformReceipt();
            if (prefs.getBoolean(prefsShowTrialNotification, true)) {
                Debug.v("Showing toast message.");

                final com.qualadex.android.model.AppAsset app = com.qualadex.android.model.App.getInstance(context);
                final int duration = app.getDefaultTrialDuration();
                // The message takes the order name and the app's default trial length.
                final Snackbar message = Snackbar.make(view,
                        context.getString(R.string.your_access_has_expired,
                                          trialPurchaseOrder.getName(), duration), Snackbar.LENGTH_LONG);
                message.show();

                // The flag is cleared only after the snackbar is shown, so a failure before this
                // point leaves it to show again.
                prefs.edit().putBoolean(prefsShowTrialNotification, false).apply();

                Analytics.getInstance().updateTrialStatus();
            }
        }
    }

    /**
     * Status for the default scan, with no specific user.
     */
    @NonNull
    public static UpgradeStatus getUpgradeStatus(@NonNull Context context) {
        return getUpgradeStatus(context, null);
    }

    /**
     * Result of getUpgradeStatus: the derived status, the app's order type, and the orders it
     * picked, any of which may be null.
     */
    public static class UpgradeStatus {

        /**
         * Kept when no branch of getUpgradeStatus assigns a status.
         */
        public Status status = Status.NO_UPGRADE_AVAILABLE;
        public String type;
        public PurchaseOrderAsset firstPurchaseOrder;
        public PurchaseOrderAsset highestNonTrialActivePurchaseOrder;
        public PurchaseOrderAsset highestNonTrialExpiresAtPurchaseOrder;
        public PurchaseOrderAsset highestTrialActivePurchaseOrder;
        public PurchaseOrderAsset latestTrialExpiredPurchaseOrder;

        @Override
        public String toString() {
            // Serialises every field, the nested orders included, for debug logging.
            return new Gson().toJson(this);
        }

        /**
         * NOT_UPGRADEABLE_APP depends only on the app's order list, while the other values also
         * depend on the user's orders.
         */
        public enum Status {TRIAL_ACTIVE, TRIAL_EXPIRED, UPGRADE_AVAILABLE, NO_UPGRADE_AVAILABLE, NOT_UPGRADEABLE_APP}
    }
}
