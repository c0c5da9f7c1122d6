/*
 * Builds the user profile screen as a column of section views, rebuilt from scratch on every
 * updateView call: account, an optional study goal, plan, A/B tests for testers, journey sections
 * grouped by classification, customer success and settings, plus the sign-out link and the app
 * info footer. updateView first reloads the active user into mUserAsset, and every create and
 * setup helper reads that field, so they must only run after it is loaded. A content observer is
 * registered in onResume and removed in onPause; while registered it rebuilds the screen when user
 * or profile-state rows change. syncContentCompleted clears the syncing flag and rebuilds, which
 * stops the sync row's progress bar. Each row's tap or info action is an ItemNotification callback
 * that opens dialogs, sends network updates, saves state or starts uploads.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.apptimize.Apptimize;
import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.dialog.DatePickerDialog;
import com.qualadex.android.dialog.PhoneNumberDialog;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.user.UserPhone;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseObserver;
import com.qualadex.android.sync.SyncUtils;
import com.qualadex.android.ui.ProfileSection;
import com.qualadex.android.ui.ProfileSectionItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.text.WordUtils;

/**
 * Displays user account information, plan, journey and settings.
 */
public class UserProfileFragment extends BaseFragment {

    /**
     * Callback contract for interactive rows, passed to ProfileSectionItem.setNotification
     * together with three flags. Row callbacks here implement both methods, and many leave one
     * empty or log-only. onItemSelected receives the row itself, so handlers such as syncProgress
     * and resetProgress can switch on that row's progress bar.
     */
    public interface ItemNotification {
        void onItemSelected(@NonNull ProfileSectionItem item);
        void onInfoSelected();
    }

    /**
     * Current {@link UserAsset}.
     */
    private UserAsset mUserAsset;

    /**
     * Whether a sync is running.
     */
    private boolean bIsSyncing;

    /**
     * Used to observe changes to the database.
     */
    private DatabaseObserver mDatabaseObserver = new DatabaseObserver(new Handler()) {
        // Runs on the thread that created the fragment, because the observer's Handler is bound to
        // that thread's looper.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Debug.v("User data changed (selfChange: %b, uri: %s)", selfChange, uri);
            // Any change under either observed URI rebuilds the whole screen; no attempt is made
            // to update only the changed row.
            updateView(0);
        }
    };

    /**
     * Fragments need a public no-argument constructor because the framework re-creates them by
     * reflection on restore; pass data through newInstance instead of constructor parameters.
     */
    public UserProfileFragment() {
        // Empty constructor
    }

    /**
     * Arguments are stored in the fragment's Bundle, so they survive re-creation by the framework,
     * unlike fields set after construction.
     */
    public static UserProfileFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        UserProfileFragment fragment = new UserProfileFragment();

        // Put navigationItemAsset in arguments.
        Bundle arguments = new Bundle();
        // The key string must match whatever later reads the navigation item back from the
        // arguments; renaming it on one side only loses the value.
        arguments.putParcelable("key_navigation_item_asset",
                navigationItemAsset);

        // setArguments must be called before the fragment is attached, which holds here because
        // the fragment is brand new.
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Reads the sync state once at creation so that a sync already running when the screen opens
     * shows its progress bar on the first build.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // This value only feeds the sync row's progress bar in createSettingsSection; it is set to
        // true again in syncProgress and cleared in syncContentCompleted.
        bIsSyncing = SyncUtils.isSyncRunning();
        Debug.v("isSyncing: %b", bIsSyncing);
    }

    /**
     * Intentionally does nothing; taps are handled by the row callbacks and by the sign-out
     * listener instead.
     */
    @Override
    public void onClick(View v) {
        Debug.v();
    }

    /**
     * Sets the title, starts observing data changes and rebuilds, so edits made while the screen
     * was paused appear as soon as it returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        setToolbarTitle(getString(R.string.user_profile));

        // Add observers
        mContext.getContentResolver().registerContentObserver(
                DatabaseContract.UserProfileStateEntries.CONTENT_URI, true, mDatabaseObserver);
        // The same observer is registered for both URIs with descendants included, so changes to
        // any row under either path trigger a rebuild. A single unregister call in onPause removes
        // both registrations.
        mContext.getContentResolver().registerContentObserver(
                DatabaseContract.User.CONTENT_URI, true, mDatabaseObserver);

        // A rebuild is needed here because the observer was off while paused and could have missed
        // changes.
        updateView(0);
    }

    /**
     * Unregistering here, paired with the registration in onResume, stops rebuilds from running
     * while the screen is not visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        // Remove observers
        mContext.getContentResolver().unregisterContentObserver(mDatabaseObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    /**
     * The layout is inflated once per view creation; updateView then fills its sections container.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Debug.v();

        // Setup fragment view
        mView = inflater.inflate(R.layout.fragment_user_profile, container, false);

        // mView must be assigned before this call, because updateView builds nothing while mView
        // is null.
        updateView(0);

        return mView;
    }

    /**
     * Called when a content sync finishes; the flag is cleared before the rebuild because
     * createSettingsSection reads it to decide whether the sync row shows a progress bar.
     */
    @Override
    public void syncContentCompleted() {
        Debug.v();
        bIsSyncing = false;
        updateView(0);
    }

    /**
     * Hides and disables the account and search actions on this screen; each lookup is
     * null-checked because the inflated menu may not contain the item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item = menu.findItem(R.id.user_account);
        if (item != null) {
            item.setVisible(false);
            item.setEnabled(false);
        }

        item = menu.findItem(R.id.action_search);
        if (item != null) {
            item.setVisible(false);
            item.setEnabled(false);
        }
    }

    /**
     * The direction argument is not read in this body; every call rebuilds all sections in a fixed
     * order from the freshly loaded user.
     */
    @Override
    public void updateView(int direction) {
        Debug.v();

        // Get current user asset
        mUserAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));

        // Nothing is rebuilt unless context, view and user are all present; if the user cannot be
        // loaded, the previously built sections stay on screen unchanged.
        if (mContext != null && mView != null && mUserAsset != null) {
            // Sign Out section
            setupSignOutSection();

            // Remove all existing sections
            ViewGroup sections = mView.findViewById(R.id.sections);
            // Clearing first is what makes repeated calls (observer, resume, sync completion)
            // replace the sections instead of stacking duplicates.
            sections.removeAllViews();

            // User account
            View userAccountView = createAccountSection();
            // The account section is always added, even when the user has no first name.
            sections.addView(userAccountView);

            View studyGoalView = createStudyGoalSection();
            // Null when no study goal is configured, so the section is simply skipped.
            if (studyGoalView != null) {
                sections.addView(studyGoalView);
            }

            // Plan
            View planView = createPlanSection();
            // Null when the plan section ended up with no rows, for example when the purchase
            // order type is neither tiered pricing nor subscription.
            if (planView != null) {
                sections.addView(planView);
            }

            // A/B testing
            if (mUserAsset.isTester()) {
                // A/B testing controls are shown only to users flagged as testers.
                View abTestingView = createABTestingSection();
                sections.addView(abTestingView);
            }

            // Journey
            String classification = mUserAsset.getClassification();
            // Journey sections need a classification; users without one get no journey rows at
            // all.
            if (!TextUtils.isEmpty(classification)) {
                // Classification
                View journeyClassificationView = createJourneySectionClassification();
                // The classification view is null when its asset cannot be found. It is also
                // passed on below, where a null value makes the first dates-and-statuses section
                // carry the Journey title instead.
                if (journeyClassificationView != null) {
                    sections.addView(journeyClassificationView);
                }

                // Remaining dates and statuses
                ArrayList<View> sectionViews = createJourneySectionDatesAndStatuses(
                        journeyClassificationView);
                // One view per classification that produced at least one row, current
                // classification first.
                for (View sectionView : sectionViews) {
                    sections.addView(sectionView);
                }
            }

            // Customer Success
            ProfileSection sectionCustomerSuccess = createCustomerSuccessSection();
            // Customer success and settings are always present, after any journey sections.
            sections.addView(sectionCustomerSuccess);

            // Settings
            View settingsView = createSettingsSection();
            sections.addView(settingsView);

            // Refreshes the version and content footer, which lives outside the rebuilt sections
            // container.
            setupAppInfoSection();
        }
    }

    /**
     * Adds {@link com.qualadex.android.model.UserProfileStateEntry} to the specified {@link ProfileSection}.
     *
     * @param section                               List {@link ProfileSection}.
     * @param userProfileStateEntries                List of {@link UserProfileStateEntry} to process.
     * @param uniqueKeys                             List of <tt>strings</tt> containing string keys that are unique.
     * @param bCurrentClassification                 Flag indicating if current {@link #mUserAsset}'s classification is being processed.
     * @return <tt>true</tt> if {@link ProfileSectionItem} is added, <tt>false</tt> otherwise.
     */
    private boolean addUniqueSectionItems(@NonNull ProfileSection section,
                                          @NonNull ArrayList<UserProfileStateEntry> userProfileStateEntries,
                                          @NonNull ArrayList<String> uniqueKeys,
                                          boolean bCurrentClassification) {
        // uniqueKeys is shared with the caller and grows across calls, so a key shown for one
        // classification is skipped for every later classification. Callers process the current
        // classification first, so its entry wins over older ones. Example: if both the current
        // and a previous classification have "exam_date", only the current one's row appears.
        boolean isItemAdded = false;

        for (UserProfileStateEntry userProfileStateEntry : userProfileStateEntries) {
            String key = userProfileStateEntry.getKey();

            // Entries without a key are never shown, and a key already in the list (including the
            // pre-seeded study goal column) is skipped.
            if (key != null && !uniqueKeys.contains(key)) {
                ProfileSectionItem sectionItem =
                        createJourneyItem(userProfileStateEntry, bCurrentClassification);
                section.addItem(sectionItem);
                // Recording the key right after adding the row keeps duplicates out within this
                // list as well as across lists.
                uniqueKeys.add(key);
                isItemAdded = true;
            }
        }

        // The caller drops the section when this is false, so classifications whose entries were
        // all duplicates produce no empty section.
        return isItemAdded;
    }

    /**
     * Changes current {@link #mUserAsset}'s password.
     */
    private void changePassword() {
        // Logs the event, then hands the request to UserUtils with a callback that reacts to the
        // result.
        Debug.v();

        // Track event change password initiated.
        Analytics.getInstance().trackEvent(R.string.event_change_password);

        // Both callback methods re-check the context, because the result can arrive after the
        // screen has gone away; mContext is cast to Activity, so it must be one.
        NetworkClient.Callback callback = new NetworkClient.Callback() {
            @Override
            public void failed(Response response) {
                Debug.v(response.status);
                // An error message is shown only if the activity is still alive and the response
                // carries a non-empty message; otherwise the failure is only logged.
                if (mContext != null && !((Activity) mContext).isFinishing()
                        && !TextUtils.isEmpty(response.message)) {
                    Snackbar.make(mView, response.message, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void success(Response response) {
                Debug.v();
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    // On success the screen switches to a navigation item whose destination is
                    // "user_account", with the extra integer set as shown.
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("user_account");
                    navigationItemAsset.setExtraInt(104);
                    setFragment(navigationItemAsset);
                }
            }
        };

        // The callback above is the only place the result is handled; this method returns
        // immediately.
        UserUtils.changePassword(mContext, mUserAsset, callback);
    }

    /**
     * Creates {@link ProfileSection} containing settings for internal A/B testing.
     *
     * @return {@link ProfileSection} containing A/B settings.
     */
    @NonNull
    private View createABTestingSection() {
        // Lists each running experiment as a row that opens a dialog to force or clear that
        // variant, followed by a row that clears all forced variants.
        Debug.v();

        ProfileSection section = new ProfileSection(mContext);
        section.setTitle(getString(R.string.user_profile_ab_testing));

        // Get available tests
        final Map<Long, Map<String, Object>> tests = Apptimize.getVariants();
        // When the library returns no variants map, the section keeps only its title and no rows,
        // including no clear-all row.
        if (tests != null) {
            // Iterate over each test
            for (Map.Entry<Long, Map<String, Object>> testEntry : tests.entrySet()) {
                Map<String, Object> test = testEntry.getValue();
                // The experiment key and title are captured as finals for use in the dialog button
                // callbacks, which run after this loop has moved on.
                final Long key = testEntry.getKey();

                // Example "Onboarding, Test 1"
                final String title = getString(
                        R.string.ab_testing_test_entry,
                        test.get("experimentName"),
                        test.get("variantName"));

                // The row title is formatted from the variant map's "experimentName" and
                // "variantName" entries through a string resource.
                ProfileSectionItem item = new ProfileSectionItem(mContext);
                item.setText(title);
                item.setNotification(new ItemNotification() {
                    @Override
                    public void onItemSelected(@NonNull ProfileSectionItem item) {
                        Debug.v();

                        // Create option dialog
                        CustomDialogFragment dialogFragment = new CustomDialogFragment.Builder(mContext)
                                .setTitle(title)
                                .setPositiveButton(R.string.ab_testing_button_force, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Debug.v("Force test");
                                        // Forces this experiment's variant for the current device
                                        // and confirms with a short toast.
                                        Apptimize.forceVariant(key);
                                        Toast.makeText(mContext,
                                                getString(R.string.ab_testing_test_done_force, title),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                })
                                .setNegativeButton(R.string.ab_testing_button_clear, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Debug.v("Clear test");
                                        // Removes only this experiment's forced variant; other
                                        // forced variants stay in place.
                                        Apptimize.clearForcedVariant(key);
                                        Toast.makeText(mContext,
                                                getString(R.string.ab_testing_test_done_clear, title),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                })
                                .create();
                        dialogFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(),
                                CustomDialogFragment.class.getSimpleName());
                    }

                    @Override
                    public void onInfoSelected() {
                        Debug.v();
                    }
                }, true, true, false);

                // Add item to section
                section.addItem(item);
            }

            // Add clear all forced tests option
            ProfileSectionItem item = new ProfileSectionItem(mContext);
            // This row is always added after all experiment rows whenever the variants map is
            // non-null, even if the map is empty.
            item.setText(getString(R.string.ab_testing_button_clear_all));
            item.setCustomColor(R.color.floater_text_two);
            item.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem item) {
                    Debug.v();
                    // Clears every forced variant at once, with no confirmation dialog.
                    Apptimize.clearAllForcedVariants();
                    Toast.makeText(mContext,
                            getString(R.string.ab_testing_test_done_clear_all),
                            Toast.LENGTH_SHORT)
                            .show();
                }

                @Override
                public void onInfoSelected() {
                    Debug.v();
                }
            }, true, true, false);

            // Add item to section
            section.addItem(item);
        }

        // The return type is View, but the value is always a non-null ProfileSection.
        return section;
    }

    /**
     * Creates {@link ProfileSection} containing user information.
     *
     * @return {@link ProfileSection} containing user information.
     */
    @NonNull
    private View createAccountSection() {
        // Shows the first name, the email with an info dialog, the password change action and,
        // when enabled by a product variable, the phone number.
        Debug.v();

        ProfileSection section = new ProfileSection(mContext);
        section.setTitle(getString(R.string.user_profile_account));

        // First name
        String fullname = mUserAsset.getFirstName();
        // Only the first name is shown, and the row is omitted when it is empty.
        if (!TextUtils.isEmpty(fullname)) {
            ProfileSectionItem item = new ProfileSectionItem(mContext);
            item.setText(fullname);
            section.addItem(item);
        }

        // Email
        ProfileSectionItem emailItem = new ProfileSectionItem(mContext);
        // The email row is display-only; tapping it does nothing, while the info action explains
        // how email is handled.
        emailItem.setText(mUserAsset.getEmail());
        emailItem.setCustomColor(R.color.text_tertiary_70_transparent);
        // The flags passed with this callback differ from the password row, which uses true, true,
        // false.
        emailItem.setNotification(new ItemNotification() {
            @Override
            public void onItemSelected(@NonNull ProfileSectionItem item) {
                Debug.v();
            }

            @Override
            public void onInfoSelected() {
                Debug.v();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setTitle(R.string.user_profile_account_email_dialog_title)
                        .setMessage(R.string.user_profile_account_email_dialog_message)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                        });
                alertDialogBuilder.show();
            }
        }, false, false, true);
        section.addItem(emailItem);

        // Password
        ProfileSectionItem passwordItem = new ProfileSectionItem(mContext);
        passwordItem.setText(getString(R.string.user_profile_password));
        // Tapping starts the password change flow directly, with no confirmation dialog.
        passwordItem.setNotification(new ItemNotification() {
            @Override
            public void onItemSelected(@NonNull ProfileSectionItem item) {
                Debug.v();
                changePassword();
            }

            @Override
            public void onInfoSelected() {
                Debug.v();
            }
        }, true, true, false);
        section.addItem(passwordItem);

        // Phone number
        boolean bShowPhoneNumber = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.show_phone_number), false);
        Debug.v("showPhoneNumber: %b", bShowPhoneNumber);
        // The phone row appears only when the show_phone_number product variable is true; it
        // defaults to false.
        if (bShowPhoneNumber) {
            ProfileSectionItem phoneItem = new ProfileSectionItem(mContext);
            // The number is formatted for the device's default country; an empty phone is passed
            // as an empty string, so the row still renders its label.
            phoneItem.setText(getString(R.string.user_profile_phone, TextUtils.isEmpty(mUserAsset.getPhone()) ? "" :
                    PhoneNumberUtils.formatNumber(mUserAsset.getPhone(),
                            Locale.getDefault().getCountry())));
            phoneItem.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem item) {
                    Debug.v();
                    updatePhoneNumber();
                }

                @Override
                public void onInfoSelected() {
                    Debug.v();

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setTitle(R.string.user_profile_account_phone_dialog_title)
                            .setMessage(R.string.user_profile_account_phone_dialog_message)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                dialog.dismiss();
                            });
                    alertDialogBuilder.show();
                }
            }, true, false, true);
            section.addItem(phoneItem);
        }

        return section;
    }

    /**
     * Creates {@link ProfileSection} containing link to app specific support.
     *
     * @return {@link ProfileSection} containing link to app specific support.
     */
    private ProfileSection createCustomerSuccessSection() {
        // Both rows are plain actions with empty info callbacks; the section is always returned
        // with two items.
        ProfileSection section = new ProfileSection(mContext);
        section.setTitle(getString(R.string.user_profile_customer_success));

        // Customer Support
        ProfileSectionItem item = new ProfileSectionItem(mContext);
        item.setText(getString(R.string.contact_us));
        item.setNotification(new ItemNotification() {
            @Override
            public void onInfoSelected() {
                // Empty
            }

            @Override
            public void onItemSelected(@NonNull ProfileSectionItem item) {
                Debug.v("Open support email");
                // Opens a support email intent built from the hosting activity, so mContext must
                // be an Activity.
                new Utils.SupportEmailIntentBuilder((Activity) mContext).startIntent();
            }
        }, true, true, false);
        section.addItem(item);

        // FAQ
        final String faqUrl = AssetHelper.loadProductVar(
                mContext,
                mContext.getString(R.string.faq_support_url),
                "http://support.example/support");
        // The FAQ address comes from a product variable with a built-in default, and is captured
        // once when the section is built.
        item = new ProfileSectionItem(mContext);
        item.setText(getString(R.string.faq));
        item.setNotification(new ItemNotification() {
            @Override
            public void onInfoSelected() {
                // Empty
            }

            @Override
            public void onItemSelected(@NonNull ProfileSectionItem item) {
                Debug.v("Open external link to Help page");
                // The link opens in a Custom Tab instead of inside the app's own views.
                Utils.openUrlInCustomTabs(mContext, faqUrl);
            }
        }, true, true, false);
        section.addItem(item);

        return section;
    }

    /**
     * Creates {@link ProfileSectionItem} that describes a states associated to a {@link com.qualadex.android.model.UserProfileStateEntry}.
     *
     * @param userProfileStateEntry         Object that contains information about an user's state.
     * @param bCurrentClassification        Flag used to indicate if {@link #mUserAsset}'s classification.
     */
    private ProfileSectionItem createJourneyItem(@NonNull UserProfileStateEntry userProfileStateEntry,
                                                 boolean bCurrentClassification) {
        // Builds one journey row: its label from the display name or key, a description from the
        // date or status value, and, for the current classification only, a tap action when
        // TransitionHelper enables the field.
        Debug.v("currentClassification: %b, userProfileStateEntry: %s",
                bCurrentClassification, userProfileStateEntry);

        ProfileSectionItem item = new ProfileSectionItem(mContext);

        String displayName = userProfileStateEntry.getDisplayName();
        Debug.v("displayName: %s", displayName);

        // Fallback label from the key: underscores become spaces and each word is capitalized, so
        // "exam_date" becomes "Exam Date". A null key leaves the label null.
        if (TextUtils.isEmpty(displayName)) {
            String key = userProfileStateEntry.getKey();
            Debug.v("key: %s", key);
            displayName = key;
            if (key != null) {
                displayName = WordUtils.capitalize(key.replaceAll("_", " "));
            }
        }

        // Set item text
        item.setText(displayName);

        // An entry that is neither a date nor a status gets only its label, with no description
        // and no action.
        if (userProfileStateEntry.isValueDate()) {
            Debug.v("Value is date");

            // Set date as description
            item.setDescription(userProfileStateEntry.getFormattedDateValueForUserDisplay());

            // Dates from previous classifications are shown read-only; only current-classification
            // dates can be made editable.
            if (bCurrentClassification) {
                // Verify date can be set
                boolean bCanEnableDatePicker = TransitionHelper.getInstance().isFieldEnabled(
                        mContext, userProfileStateEntry, "date",
                        mUserAsset.getClassification());
                Debug.v("enabled: %b", bCanEnableDatePicker);

                // Whether the date field is editable is decided by TransitionHelper for this
                // entry, the "date" field type and the user's classification.
                if (bCanEnableDatePicker) {
                    item.setNotification(new ItemNotification() {
                        @Override
                        public void onItemSelected(@NonNull ProfileSectionItem item) {
                            Debug.v();

                            // Create a new dialog and initialize with state value
                            DatePickerDialog datePickerDialog = new DatePickerDialog(mContext);
                            // The picker opens on the stored date, so the entry must yield a
                            // usable Calendar here.
                            Calendar calendar = userProfileStateEntry.getValueAsCalenderDate();
                            datePickerDialog.updateDate(calendar.get(Calendar.YEAR),
                                    calendar.get(Calendar.MONTH),
                                    calendar.get(Calendar.DAY_OF_MONTH));

                            // Set callback method
                            datePickerDialog.setOnSubmitListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int b) {
                                    Debug.v();

                                    // Get date entered
                                    Calendar calendar = Calendar.getInstance();
                                    // The Calendar starts at the current time and only year, month
                                    // and day are replaced, so the time of day comes from the
                                    // moment of submission.
                                    calendar.set(datePickerDialog.getYear(),
                                            datePickerDialog.getMonth(),
                                            datePickerDialog.getDayOfMonth());
                                    // The date is converted to the API format before it is stored,
                                    // so the local value and the uploaded value use the same
                                    // format.
                                    String apiDate = userProfileStateEntry.getFormattedDateForApi(calendar);
                                    Debug.v("apiDate: %s", apiDate);

                                    // Update local and remote state
                                    userProfileStateEntry.setValue(apiDate);
                                    // The entry is marked unsynced and saved locally before the
                                    // upload is requested, so the new value is stored even if the
                                    // upload does not run.
                                    userProfileStateEntry.setSynced(false);
                                    AssetHelper.saveState(mContext, userProfileStateEntry);
                                    // Starts the upload of profile states; this listener does not
                                    // wait for its result.
                                    SyncUtils.uploadUserProfileStates(mContext);

                                    // Track date updated
                                    HashMap<String, String> eventProperties = new HashMap<>();
                                    eventProperties.put(getString(R.string.property_date), apiDate);
                                    // The analytics date type is the entry key converted to camel
                                    // case using underscore as the separator.
                                    eventProperties.put(getString(R.string.property_date_type),
                                            Utils.convertToCamelcase(userProfileStateEntry.getKey(), '_'));
                                    Analytics.getInstance().trackEvent(
                                            R.string.event_updated_journey_date,
                                            eventProperties);
                                }
                            });

                            // Show date picker dialog
                            datePickerDialog.show();
                        }

                        @Override
                        public void onInfoSelected() {
                            Debug.v();
                        }
                    }, true, false, false);
                }
            }
        } else if (userProfileStateEntry.isValueStatus()) {
            // Item contains a status
            Debug.v("Value is status");

            // A current-classification status row gets its display text formatted with the enabled
            // flag, and only an enabled status starts the questionnaire on tap.
            if (bCurrentClassification) {
                // Verify questionnaire can be launched
                boolean isFieldEnabled = TransitionHelper.getInstance().isFieldEnabled(
                        mContext, userProfileStateEntry, "status",
                        mUserAsset.getClassification());
                Debug.v("enabled: %b", isFieldEnabled);
                // The enabled flag is passed into the formatter, so the same status can read
                // differently depending on whether it can be acted on.
                String statusDisplay = userProfileStateEntry.getFormattedStatusValueForUserDisplay(
                        mContext, isFieldEnabled);
                item.setDescription(statusDisplay);

                if (isFieldEnabled) {
                    item.setNotification(new ItemNotification() {
                        @Override
                        public void onItemSelected(@NonNull ProfileSectionItem item) {
                            Debug.v();
                            // Tapping launches the questionnaire through TransitionHelper; the
                            // result of that flow is not handled here.
                            TransitionHelper.getInstance().startQuestionnaire(mContext);
                        }

                        @Override
                        public void onInfoSelected() {
                            // Empty
                        }
                    }, true, false, false);
                }
            } else {
                // Set status as description
                String statusDisplay = userProfileStateEntry.getFormattedStatusValueForUserDisplay(
                        mContext, false);
                // Statuses from previous classifications are always formatted as not enabled and
                // get no tap action.
                item.setDescription(statusDisplay);
            }
        }

        // The row is returned whether or not it received a notification callback.
        return item;
    }

    /**
     * Creates {@link ProfileSection} for the current classification.
     *
     * @return {@link ProfileSection} for the current classification, <tt>null</tt> if not found.
     */
    @Nullable
    private View createJourneySectionClassification() {
        // Returns null when no classification asset matches the user, which also removes the
        // Journey title from this section and moves it to the next journey section.
        ClassificationAsset classificationAsset = AssetHelper.loadClassification(mContext, mUserAsset);
        Debug.v("classificationAsset: %s", classificationAsset);

        ProfileSection section = null;
        // When an asset is found, the section holds a single row with the classification name and
        // an info dialog.
        if (classificationAsset != null) {
            section = new ProfileSection(mContext);
            section.setTitle(getString(R.string.user_profile_journey));

            // Classification
            ProfileSectionItem item = new ProfileSectionItem(mContext);
            String classDisplayName = classificationAsset.getDisplayName();
            if (TextUtils.isEmpty(classDisplayName)) {
                // Same fallback as journey items: underscores become spaces and each word is
                // capitalized, for example "first_year" becomes "First Year".
                classDisplayName = WordUtils.capitalize(classificationAsset.getName().replaceAll("_", " "));
            }
            item.setText(classDisplayName);
            // Tapping the row does nothing; only the info action shows the explanatory dialog.
            item.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem item) {
                    // Empty
                }

                @Override
                public void onInfoSelected() {
                    Debug.v();

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setTitle(R.string.user_profile_journey_dialog_title)
                            .setMessage(R.string.user_profile_journey_dialog_message)
                            .setNegativeButton(android.R.string.ok, (dialog, which) -> {
                                dialog.dismiss();
                            });
                    alertDialogBuilder.show();
                }
            }, false, false, true);
            section.addItem(item);
        }

        return section;
    }

    /**
     * Creates {@link ProfileSection} for <b>all</b> the saved state entries, such as, dates and statuses.
     *
     * @param previousSectionView Previous {@link ProfileSection} for chaining purposes, <tt>null</tt> if not available.
     * @return {@link ArrayList} of {@link View} containing the {@link ProfileSection} for each of the states.
     */
    @NonNull
    private ArrayList<View> createJourneySectionDatesAndStatuses(@Nullable View previousSectionView) {
        // Groups all stored profile states by classification, current classification first, and
        // builds one section per group that ends up with at least one row.
        Debug.v();

        ArrayList<View> sectionViews = new ArrayList<>();

        // Get current classification
        String classificationName = mUserAsset.getClassification();

        // Load all profile state entries
        ArrayList<UserProfileStateEntry> userProfileStateEntries =
                AssetHelper.loadUserProfileStateEntries(mContext);

        // Separate states by classification, with the current classification first
        Map<String, ArrayList<UserProfileStateEntry>> statesByClassification =
                new LinkedHashMap<>();
        // Inserting the current classification's list first into the LinkedHashMap fixes it as the
        // first section, even if no state belongs to it yet.
        ArrayList<UserProfileStateEntry> currentClassificationStates = new ArrayList<>();
        statesByClassification.put(classificationName, currentClassificationStates);
        Debug.v("classification: %s", classificationName);
        for (UserProfileStateEntry userProfileStateEntry : userProfileStateEntries) {
            Debug.v("userProfileStateEntry: %s", userProfileStateEntry);

            // Objects.equals also matches entries whose classification name is null when the
            // user's classification is null.
            if (Objects.equals(classificationName, userProfileStateEntry.getClassificationName())) {
                // State is part of the current classification
                currentClassificationStates.add(userProfileStateEntry);
            } else if (!TextUtils.isEmpty(userProfileStateEntry.getValue())) {
                // State with a value from another classification, add to the list for that classification
                String previousClassificationName = userProfileStateEntry.getClassificationName();
                ArrayList<UserProfileStateEntry> previousClassificationStates =
                        statesByClassification.get(previousClassificationName);
                // States from other classifications are kept only when they have a value, and are
                // grouped by classification in the order they first appear.
                if (previousClassificationStates == null) {
                    previousClassificationStates = new ArrayList<>();
                    statesByClassification.put(previousClassificationName, previousClassificationStates);
                }
                previousClassificationStates.add(userProfileStateEntry);
            }
        }

        // Keys already added, to avoid duplicates
        ArrayList<String> uniqueKeys = new ArrayList<>();

        // Skip the study goal column, it has its own section
        uniqueKeys.add(StudyGoalHelper.getStudyGoalColumnName());

        // Create ProfileSectionItem for each state
        for (Map.Entry<String, ArrayList<UserProfileStateEntry>> entry : statesByClassification.entrySet()) {
            // Before this loop the study goal column is placed in uniqueKeys, so its state never
            // appears here because it has its own section.
            ArrayList<UserProfileStateEntry> userProfileStateEntriesPerClass = entry.getValue();
            String stateClassificationName = entry.getKey();

            ProfileSection section = new ProfileSection(mContext);
            // The content description carries the classification name, giving each untitled
            // section an accessible label.
            section.setContentDescription(stateClassificationName);

            boolean bIsSameClassification = Objects.equals(classificationName, stateClassificationName);
            // Only the current classification's section is titled, and only when no classification
            // section above already shows the Journey title.
            if (bIsSameClassification && previousSectionView == null) {
                section.setTitle(getString(R.string.user_profile_journey));
            }

            // Example: current "b" has [exam_date], previous "a" has [exam_date, start_date].
            // Section b shows Exam Date; section a skips exam_date and shows Start Date, so both
            // are kept. If a had only exam_date, it would add nothing and be dropped.
            if (addUniqueSectionItems(section, userProfileStateEntriesPerClass, uniqueKeys,
                    bIsSameClassification)) {
                sectionViews.add(section);
            }
        }

        return sectionViews;
    }

    /**
     * Creates {@link ProfileSection} for user's plan information, if applicable.
     *
     * @return {@link ProfileSection} for user's plan information, if applicable; <tt>null</tt> otherwise.
     */
    @Nullable
    private View createPlanSection() {
        // Builds an untitled section with up to three rows: member since, plan or expiry text, and
        // an action. It returns null when no row was added.
        Debug.v();

        ProfileSection section = new ProfileSection(mContext);

        // Get the purchase order type
        String purchaseOrderType = App.getInstance(mContext).getPurchaseOrderTypeName();
        Debug.v("purchaseOrderType: %s", purchaseOrderType);

        // Get order information
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
        Debug.v("upgradeStatus: %s", upgradeStatus);

        // A paid, non-trial active order overrides the app-level purchase order type, so the
        // switch below follows what the user actually bought.
        if ((upgradeStatus.highestNonTrialActivePurchaseOrder != null) &&
                !upgradeStatus.highestNonTrialActivePurchaseOrder.isFree()) {
            purchaseOrderType = upgradeStatus.highestNonTrialActivePurchaseOrder.getPurchaseOrderTypeName();
            Debug.v("original purchaseOrderType: %s", purchaseOrderType);
        }
        // A null type skips the switch entirely, which also avoids switching on a null string.
        if (purchaseOrderType != null) {
            // Store information to display in profile
            String memberSinceText = null;
            String expiresAtText = null;
            String actionText = null;
            ItemNotification itemNotification = null;

            // Only the two type names below produce rows; any other type leaves the section empty
            // and the method returns null.
            switch (purchaseOrderType) {
                case "Tiered Pricing": {
                    Debug.v();

                    // The plan row shows the highest non-trial order's name, replaced by a trial
                    // label using the trial order's name when a trial is also active.
                    if (upgradeStatus.highestNonTrialActivePurchaseOrder != null) {
                        // Set plan text
                        expiresAtText = upgradeStatus.highestNonTrialActivePurchaseOrder.getName();
                        // Without a non-trial active order, no plan text is shown even if a trial
                        // is active.
                        if (upgradeStatus.highestTrialActivePurchaseOrder != null) {
                            expiresAtText = getString(R.string.x_trial, upgradeStatus.highestTrialActivePurchaseOrder.getName());
                        }
                    }

                    // Set action text
                    if (UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE.equals(upgradeStatus.status)) {
                        // The unlock action is offered only when the upgrade status is
                        // UPGRADE_AVAILABLE; otherwise tiered pricing shows at most the plan text.
                        actionText = getString(R.string.user_profile_unlock);
                        itemNotification = new ItemNotification() {
                            @Override
                            public void onItemSelected(@NonNull ProfileSectionItem item) {
                                Debug.v();

                                FragmentFactory.showUpgradeScreen(mContext,
                                        getString(R.string.property_upgrade_screen_source_profile_screen),
                                        null);
                            }

                            @Override
                            public void onInfoSelected() {
                                Debug.v();
                            }
                        };
                    }

                    break;
                }
                case "Subscription": {
                    Debug.v();

                    // Subscribed means a non-trial order with an expiry date exists and is not
                    // free; any other case falls to the become-a-member branch.
                    if ((upgradeStatus.highestNonTrialExpiresAtPurchaseOrder != null) &&
                            !upgradeStatus.highestNonTrialExpiresAtPurchaseOrder.isFree()) {
                        // Subscribed, get membership
                        Debug.v("subscribed");

                        // Verify membership info
                        final PurchaseReceiptAsset purchaseReceiptAsset =
                                upgradeStatus.highestNonTrialExpiresAtPurchaseOrder.getPurchaseReceipt();
                        // Without a purchase receipt there is no manage action and no expiry text,
                        // though the member-since row can still appear.
                        if (purchaseReceiptAsset != null) {
                            boolean bHideProfileManageSubscription = AssetHelper.loadProductVar(
                                    mContext, mContext.getString(R.string.hide_profile_manage_subscription), false);
                            Debug.v("hideProfileManageSubscription: %b", bHideProfileManageSubscription);

                            // The expiry text is assigned inside this check too, so hiding
                            // manage-subscription also hides the expiry row.
                            if (!bHideProfileManageSubscription) {
                                // Get platform type and action url
                                String platformType = purchaseReceiptAsset.getPlatform();
                                Debug.v("platform: %s", platformType);
                                // The receipt platform is compared case-insensitively against the
                                // platform names from resources; each platform gets its own way of
                                // managing the subscription.
                                if (getString(R.string.api_purchase_receipt_platform_android).equalsIgnoreCase(platformType)) {
                                    actionText = getString(R.string.user_profile_manage_subscription);

                                    itemNotification = new ItemNotification() {
                                        @Override
                                        public void onItemSelected(@NonNull ProfileSectionItem item) {
                                            Debug.v();
                                            SubscriptionHelper.openManageSubscriptionScreen(mContext,
                                                    upgradeStatus.highestNonTrialExpiresAtPurchaseOrder.getGoogleProductId());
                                        }

                                        @Override
                                        public void onInfoSelected() {
                                            Debug.v();
                                        }
                                    };

                                } else if (getString(R.string.api_purchase_receipt_platform_web_app).equalsIgnoreCase(platformType)) {
                                    // Web purchases get a manage action only when a
                                    // manage-subscription URL product variable is set; without it
                                    // only the expiry row appears.
                                    String manageSubscriptionUrl = AssetHelper.loadProductVar(
                                            mContext, getString(R.string.manage_subscription_url), null);
                                    // The URL is copied to a final local so the callback below can
                                    // capture it.
                                    if (manageSubscriptionUrl != null) {
                                        actionText = getString(R.string.user_profile_manage_subscription);

                                        final String finalManageSubscriptionUrl = manageSubscriptionUrl;
                                        itemNotification = new ItemNotification() {
                                            @Override
                                            public void onItemSelected(@NonNull ProfileSectionItem item) {
                                                Debug.v();

                                                Utils.openUrlInCustomTabs(mContext, finalManageSubscriptionUrl);
                                            }

                                            @Override
                                            public void onInfoSelected() {
                                                Debug.v();
                                            }
                                        };
                                    }
                                }
                                // For platforms matching neither name, no action is set but the
                                // expiry text is still shown.
                                expiresAtText = SubscriptionHelper.getExpiresAtString(mContext, purchaseReceiptAsset);
                            }
                        }

                        // The member-since row uses the first purchase order's receipt, which can
                        // differ from the receipt used for expiry above.
                        if ((upgradeStatus.firstPurchaseOrder != null) &&
                                (upgradeStatus.firstPurchaseOrder.getPurchaseReceipt() != null)) {
                            boolean bHideProfileMemberSince = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.hide_profile_member_since), false);
                            Debug.v("hideMemberSince: %b", bHideProfileMemberSince);

                            if (!bHideProfileMemberSince) {
                                // Get the date first member
                                memberSinceText = mContext.getString(R.string.user_profile_member_since_x,
                                        DateUtils.formatDateTime(mContext,
                                                upgradeStatus.firstPurchaseOrder.getPurchaseReceipt().getPurchasedAt(),
                                                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY));
                            }
                        }
                    } else {
                        // Not subscribed, get CTA
                        Debug.v("start membership");

                        // Set member upgrade text
                        boolean bHideProfileUpgrade = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.hide_profile_upgrade), false);
                        Debug.v("hideProfileUpgrade: %b", bHideProfileUpgrade);

                        // Unsubscribed users see the become-a-member action unless the
                        // hide_profile_upgrade product variable is true.
                        if (!bHideProfileUpgrade) {
                            actionText = getString(R.string.user_profile_become_a_member);

                            itemNotification = new ItemNotification() {
                                @Override
                                public void onItemSelected(@NonNull ProfileSectionItem item) {
                                    Debug.v();

                                    FragmentFactory.showUpgradeScreen(mContext,
                                            getString(R.string.property_upgrade_screen_source_profile_screen),
                                            null);
                                }

                                @Override
                                public void onInfoSelected() {
                                    Debug.v();
                                }
                            };
                        }
                    }

                    break;
                }
            }

            // Rows are added in a fixed order: member since, then plan or expiry text, then the
            // action.
            if (memberSinceText != null) {
                ProfileSectionItem item = new ProfileSectionItem(mContext);
                item.setText(memberSinceText);
                item.setCustomColor(R.color.text_tertiary_70_transparent);
                section.addItem(item);
            }

            if (expiresAtText != null) {
                ProfileSectionItem item = new ProfileSectionItem(mContext);
                item.setText(expiresAtText);
                item.setCustomColor(R.color.text_tertiary_70_transparent);
                section.addItem(item);
            }

            // Every branch that sets actionText also sets itemNotification, so an action row
            // always has a callback.
            if (actionText != null) {
                ProfileSectionItem item = new ProfileSectionItem(mContext);
                item.setText(actionText);
                item.setNotification(itemNotification, true, true, false);
                section.addItem(item);
            }
        }

        // Returning null instead of an empty section lets updateView leave it out entirely.
        return (section.hasItems() ? section : null);
    }

    /**
     * Creates {@link ProfileSection} containing app settings ie. sync, reset.
     *
     * @return {@link ProfileSection} containing app settings.
     */
    @NonNull
    private View createSettingsSection() {
        // Always contains the sync row; the reset row is added unless a product variable disables
        // it.
        Debug.v();

        ProfileSection section = new ProfileSection(mContext);
        section.setTitle(getString(R.string.user_profile_settings));

        // Sync
        String syncTitle = AssetHelper.loadProductVar(mContext, getString(R.string.profile_progress_title),
                getString(R.string.user_profile_sync_progress));
        ProfileSectionItem item = new ProfileSectionItem(mContext);
        item.setText(syncTitle);
        // The progress bar follows bIsSyncing, so a rebuild during a running sync keeps the
        // spinner visible on the new row.
        item.setProgressbar(bIsSyncing);
        item.setNotification(new ItemNotification() {
            @Override
            public void onItemSelected(@NonNull ProfileSectionItem item) {
                Debug.v();
                // The tapped row is passed along so syncProgress can start its progress bar right
                // away.
                syncProgress(item);
            }

            @Override
            public void onInfoSelected() {
                Debug.v();
            }
        }, true, true, false);
        section.addItem(item);

        // Reset
        boolean bResettableProgress = AssetHelper.loadProductVar(mContext, getString(R.string.resettable_progress), true);
        Debug.v("resettableProgress: %b", bResettableProgress);
        // Reset is shown by default; only an explicit false for resettable_progress removes it.
        if (bResettableProgress) {
            item = new ProfileSectionItem(mContext);
            item.setText(getString(R.string.user_profile_reset_progress));
            item.setCustomColor(R.color.floater_text_two);
            item.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem item) {
                    Debug.v();
                    resetProgress(item);
                }

                @Override
                public void onInfoSelected() {
                    Debug.v();
                }
            }, true, true, false);
            section.addItem(item);
        }

        return section;
    }

    /**
     * Creates {@link ProfileSection} containing settings associated with the {@link StudyGoalHelper#getStudyGoalColumnName()}.
     *
     * @return {@link ProfileSection} containing study goal section if configured; <tt>null</tt> otherwise.
     */
    @Nullable
    private View createStudyGoalSection() {
        // Returns null when no study goal configuration exists, otherwise an untitled section with
        // one editable row.
        Debug.v();

        ProfileSection section = null;

        UserProfileConfigurationAsset userProfileConfigurationAsset = StudyGoalHelper.getStudyGoalConfig(mContext);
        // The configuration both decides whether the section exists and supplies the label shown
        // before the current value.
        if (userProfileConfigurationAsset != null) {
            // Study Goal is configured, show it on the Profile Screen.

            section = new ProfileSection(mContext);

            // Load the current study goal
            ProfileSectionItem item = new ProfileSectionItem(mContext);
            // The row reads as "<display name>: <goal>", for example "Daily Goal: 20".
            int currentStudyGoal = StudyGoalHelper.getUserStudyGoal(mContext);
            item.setText(userProfileConfigurationAsset.getDisplayName() + ": " + currentStudyGoal);
            item.setNotification(new ItemNotification() {
                @Override
                public void onItemSelected(@NonNull ProfileSectionItem item) {
                    Debug.v();

                    // Create dialog with numeric input
                    View dialogView = LayoutInflater.from(mContext).inflate(
                            R.layout.dialog_number, null);
                    // The dialog uses an inflated layout with a numeric field.
                    EditText et = dialogView.findViewById(R.id.number);
                    final Dialog dialog = new AlertDialog.Builder(mContext)
                            .setView(dialogView)
                            .setPositiveButton(R.string.submit, (dialogInterface, i) -> {
                                // Input that does not parse as an int, such as empty text or a
                                // number beyond int range, is logged and ignored; the dialog still
                                // closes and the goal stays unchanged.
                                try {
                                    // Update the study goal with the entered value
                                    int studyGoal = Integer.parseInt(et.getText().toString());
                                    StudyGoalHelper.setUserStudyGoal(mContext, studyGoal,
                                            mContext.getString(R.string.value_profile_screen));
                                } catch (Exception e) {
                                    Debug.e(e);
                                }
                                dialogInterface.dismiss();
                            })
                            .create();
                    // Focus and the visible soft-input mode are set before show so the keyboard
                    // opens with the dialog.
                    et.requestFocus();
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    }
                    dialog.show();
                }

                @Override
                public void onInfoSelected() {
                    Debug.v();
                }
            }, true, false, false);
            section.addItem(item);
        }

        return section;
    }

    /**
     * Reset {@link #mUserAsset}'s progress to nothing.
     */
    private void resetProgress(@NonNull ProfileSectionItem item) {
        // Asks for confirmation first; only the positive button clears anything.
        Debug.v();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setMessage(R.string.reset_confirm)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    Debug.v();
                    // The spinner is switched on before the clear starts; nothing here switches it
                    // off, so it stays until a rebuild replaces the row.
                    item.setProgressbar(true);
                    UserUtils.clearProgress(mContext, mView, mUserAsset);
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    dialog.dismiss();
                });
        alertDialogBuilder.show();
    }

    /**
     * Display app information.
     */
    private void setupAppInfoSection() {
        // Fills the footer with the app version and the last content update date.
        Debug.v();

        // Set app version.
        String versionString = Utils.getAppVersionString();
        TextView versionTextView = mView.findViewById(R.id.version);
        versionTextView.setText(String.format(getString(R.string.version), versionString));

        // Remaining info
        TextView contentTextView = mView.findViewById(R.id.content);
        // updated_at is multiplied by 1000L, which turns the stored seconds into milliseconds for
        // formatDateTime. The long literal keeps the product from overflowing: 1,700,000,000 ×
        // 1000 is far above the int maximum of 2,147,483,647.
        Object[] args = new Object[] {
                DateUtils.formatDateTime(mContext,
                        AssetHelper.loadSyncHistoryItem(mContext.getContentResolver(), AppAsset.class).updated_at * 1000L,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)
        };
        // The formatted date is passed as the single argument of the content string resource.
        contentTextView.setText(getString(R.string.content, args));
    }

    /**
     * Configures the sign out {@link View}.
     */
    private void setupSignOutSection() {
        // Runs on every rebuild; the listener set here replaces any earlier one on the same view.
        Debug.v();

        TextView signOutButton = mView.findViewById(R.id.signout);
        // The underline flag is OR-ed into the existing paint flags so other flags already set are
        // kept.
        signOutButton.setPaintFlags(signOutButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signOutButton.setOnClickListener(view -> signOut());
    }

    /**
     * Logout the user and destroy local data.
     */
    private void signOut() {
        // Sign-out removes local data, so it is only done after the user confirms.
        Debug.v();

        // Display dialog to confirm destructive action
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setMessage(R.string.ua_sign_out_message)
                .setPositiveButton(R.string.ua_signout, (dialog, which) -> {
                    // Logout is requested only from the positive button; cancel just closes the
                    // dialog.
                    UserUtils.logout(mContext);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                });
        alertDialogBuilder.show();
    }

    /**
     * Pushes any pending progress to the server and pulling any new progress down from the server.
     */
    private void syncProgress(@NonNull ProfileSectionItem item) {
        // Offline, only a message is shown and no sync state changes. Online, the flag and spinner
        // are set, pending states are uploaded, and the content sync is started from the upload
        // callback. The analytics event is tracked in both cases.
        Debug.v();

        if (!Utils.isNetworkAvailable(mContext)) {
            Snackbar.make(mView, getString(R.string.offline_message), Snackbar.LENGTH_LONG).show();
        } else {
            Debug.v();
            // Setting the flag keeps the spinner on rows rebuilt mid-sync, until
            // syncContentCompleted clears it.
            bIsSyncing = true;
            item.setProgressbar(true);
            // Content sync starts only from the upload callback, so it always runs after the state
            // upload step.
            SyncUtils.uploadStates(mContext, mUserAsset, true, completed -> {
                Debug.v("Staring content sync");
                SyncUtils.syncContent();
            });
        }

        Analytics.getInstance().trackEvent(R.string.event_tapped_on_sync_button);
    }

    /**
     * Prompts the user to update their phone number.
     */
    private void updatePhoneNumber() {
        // Opens a phone dialog pre-filled with the current number and saves a changed number both
        // remotely and locally.
        Debug.v();

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Debug.v();

                // The listener assumes it is attached to a PhoneNumberDialog, which is true for
                // the dialog created below.
                PhoneNumberDialog dialog = (PhoneNumberDialog) dialogInterface;
                String phone = dialog.getPhone();
                Debug.v("phone: %s", phone);

                // Nothing happens if the entered phone is null or the same as the stored one,
                // which avoids pointless requests.
                if ((phone != null) && !Objects.equals(mUserAsset.getPhone(), phone)) {
                    // Update phone number
                    Debug.v("phone is updated");

                    // Serialize user phone
                    UserPhone userPhone = new UserPhone(phone);
                    Debug.v("userPhone: %s", userPhone.toString());

                    // Create web request
                    Api apiAnnotation = UserAsset.class.getAnnotation(Api.class);
                    // Sends a PUT with the serialized phone to the path from the Api annotation on
                    // UserAsset, authenticated with the current user; the response is not handled
                    // here.
                    new NetworkClient.Builder(mContext)
                            .setMethod(NetworkClient.Method.PUT)
                            .setRequestBody(userPhone.toString())
                            .setUserAsset(mUserAsset)
                            .setUrl("https://web-service.example/api/v3/" + apiAnnotation.path())
                            .buildAndExecute();

                    // Update local asset
                    mUserAsset.setPhone(phone);
                    // The local user is updated and saved right after the request is started,
                    // without waiting for its response.
                    AssetHelper.saveUser(mContext, mUserAsset);
                }
            }
        };

        // The listener is handed to the dialog, which calls it on submit.
        Dialog dialog = new PhoneNumberDialog(mContext, onClickListener, mUserAsset.getPhone());
        dialog.show();
    }
}
