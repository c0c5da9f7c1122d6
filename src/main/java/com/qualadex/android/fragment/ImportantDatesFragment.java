/*
 * Runs one step of a graduation and exam date flow, and the navigation item's destination picks
 * the step: "grad_status" shows two buttons, while "grad_date" and "exam_date" show a
 * month-and-year field backed by a picker dialog. The buttons replace this screen with a copy of
 * the navigation item aimed at a date screen, or end the flow when a product variable disables the
 * test date screen. Picked months collect in mCalendar, and the action button writes that value
 * into the loaded user asset, saves it, reports analytics and leaves the screen. onCreate must run
 * before onCreateView because the view setup reads mCalendar and mUserAsset.
 */
package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.DatePickerDialog;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.time.DateFormatUtils;

public class ImportantDatesFragment extends BaseFragment {

    /**
     * Compared with the navigation item's extra int: when equal, the screen shows the welcome
     * header and onResume leaves the toolbar title alone.
     */
    public static final int NEW_USER_ONBOARDING_SOURCE = 505;

    private Button mActionButton;
    private DatePickerDialog mDatePickerDialog;
    private TextInputEditText mDateInput;
    private TextInputLayout mDateInputHolder;
    /**
     * Holds the month being edited; stored dates and the picker write into it and both save paths
     * read its millis, so it must exist before any view setup.
     */
    private Calendar mCalendar;
    /**
     * Loaded in onCreate and may be null; then dates are not persisted, but analytics and
     * navigation still happen.
     */
    private UserAsset mUserAsset;

    /**
     * Closes the whole activity when the navigation item carries an extra source, otherwise pops
     * back as if Back were pressed; both paths assume the host is a BaseActivity.
     */
    private void finishActivity() {
        if (mNavigationItemAsset.getExtraSource() != null) {
            ((BaseActivity) mContext).finish();
        } else {
            ((BaseActivity) mContext).onBackPressed();
        }
    }

    /**
     * Packs the navigation item under key_navigation_item_asset; every lifecycle method below
     * branches on that item's destination and extras.
     */
    public static ImportantDatesFragment newInstance(@NonNull NavigationItemAsset navigationItem) {
        Debug.v();

        ImportantDatesFragment fragment = new ImportantDatesFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItem);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void openDateInputScreen(@NonNull String destination) {
        // Copies the current item so the next screen keeps its extras while this instance's item
        // stays unchanged.
        NavigationItemAsset navigationItem = new NavigationItemAsset(mNavigationItemAsset);
        navigationItem.setNavigationDestination(destination);

        FragmentFactory.setFragment((BaseActivity) mContext, navigationItem);

        Map<String, String>  propertyMap = new HashMap<>();
        // The selected-status property is yes only when heading to the exam date screen, which is
        // the positive button path; the graduation date path reports no.
        propertyMap.put(getString(R.string.property_selected_status), getString(destination.equals("exam_date") ? R.string.yes : R.string.no));

        Analytics.getInstance().trackEvent(R.string.event_selected_grad_status, propertyMap);
    }

    /**
     * Called from the action button on the graduation date screen with mCalendar's millis, which
     * point at day 1 of the picked or stored month.
     */
    private void saveGradDate(long expectedGraduationDate) {
        if (mUserAsset != null) {
            mUserAsset.setExpectedGraduationDate(expectedGraduationDate);

            AssetHelper.saveUser(mContext, mUserAsset);
        }

        Map<String, String> dataMap = new HashMap<>();
        // The event gets the full day, while the user attribute below gets only month and year,
        // matching what the field shows.
        dataMap.put(mContext.getString(R.string.property_date), DateFormatUtils.format(expectedGraduationDate, "MM/dd/yyyy"));

        Analytics.getInstance().trackEvent(R.string.event_saved_grad_date, dataMap);
        Analytics.getInstance().setCarnivalAttribute(mContext.getString(R.string.property_graduation_date), DateFormatUtils.format(expectedGraduationDate, "MMMM yyyy"));

        // Leaving last means the save and both analytics calls happen before the screen goes away.
        finishActivity();
    }

    /**
     * Mirrors saveGradDate for the estimated test date, with its own event and attribute names.
     */
    private void saveTestDate(long estimatedTestDate) {
        if (mUserAsset != null) {
            mUserAsset.setEstimatedTestDate(estimatedTestDate);

            AssetHelper.saveUser(mContext, mUserAsset);
        }

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put(mContext.getString(R.string.property_date), DateFormatUtils.format(estimatedTestDate, "MM/dd/yyyy"));

        Analytics.getInstance().trackEvent(R.string.event_saved_test_date, dataMap);
        Analytics.getInstance().setCarnivalAttribute(mContext.getString(R.string.property_test_date), DateFormatUtils.format(estimatedTestDate, "MMMM yyyy"));

        finishActivity();
    }

    /**
     * Shows mCalendar as month and year and reveals the action button, so saving is offered only
     * once a stored or picked date is displayed.
     */
    private void setDateInput() {
        // The restyle runs only on the first fill, while the field still shows its hint; later
        // picks just replace the text.
        if (TextUtils.isEmpty(mDateInput.getText())) {
            mDateInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16));
            mDateInput.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            mDateInputHolder.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);
        }

        mDateInput.setText(DateFormatUtils.format(mCalendar, "MMMM yyyy"));

        mActionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Must run after setupDateInput, which creates the field and dialog configured here.
     */
    private void setupAsExamDate() {
        mDateInput.setHint(R.string.test_date);

        // 728 days from now
        mDatePickerDialog.setMaxDate(System.currentTimeMillis() + 62899200000L);

        // Zero means no test date is stored; then mCalendar stays at now, the field stays empty
        // and the picker keeps its own starting date.
        if (mUserAsset != null && mUserAsset.getEstimatedTestDate() != 0) {
            mCalendar.setTimeInMillis(mUserAsset.getEstimatedTestDate());
            // Day 1 matches how submitted picks are stored, since the day spinner is hidden.
            mDatePickerDialog.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 1);

            setDateInput();
        }
    }

    /**
     * Like setupAsExamDate, but with a longer limit and a default month when no graduation date is
     * stored.
     */
    private void setupAsGraduationDate() {
        mDateInput.setHint(R.string.graduation_date);

        // 1456 days from now
        mDatePickerDialog.setMaxDate(System.currentTimeMillis() + 125798400000L);

        if (mUserAsset != null && mUserAsset.getExpectedGraduationDate() != 0) {
            mCalendar.setTimeInMillis(mUserAsset.getExpectedGraduationDate());

            setDateInput();
        } else {
            // Without a stored date the picker starts at May or December of the current year:
            // Calendar months count from zero with MAY as 4, so a current month of July (6) gives
            // December, while March (2) or May itself gives May. The field stays empty and the
            // action button is not revealed until the user picks.
            mCalendar.set(Calendar.MONTH, (mCalendar.get(Calendar.MONTH) > 4) ? Calendar.DECEMBER : Calendar.MAY);
        }

        // Runs in both branches, so the picker opens on the stored month or on the default one.
        mDatePickerDialog.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 1);
    }

    /**
     * Used only on the grad_status screen; both buttons route to onClick.
     */
    private void setupButtonOptions() {
        View buttonOptions = ((ViewStub) mView.findViewById(R.id.button_options_stub)).inflate();
        buttonOptions.findViewById(R.id.btn_negative).setOnClickListener(this);
        buttonOptions.findViewById(R.id.btn_positive).setOnClickListener(this);
    }

    /**
     * Inflates the field stub and wires the field, action button and picker; the setupAs methods
     * depend on the fields set here.
     */
    private void setupDateInput() {
        mDateInputHolder = (TextInputLayout) ((ViewStub) mView.findViewById(R.id.date_input_stub)).inflate();
        mDateInput = mDateInputHolder.findViewById(R.id.date_input);
        mDateInput.setOnClickListener(this);

        mActionButton = mView.findViewById(R.id.action_button);
        mActionButton.setSelected(true);
        mActionButton.setOnClickListener(this);

        mDatePickerDialog = new DatePickerDialog(mContext);
        // With the day spinner hidden, only month and year are chosen.
        mDatePickerDialog.hideSpinnerField("day");
        // A minimum of now keeps past months out of the picker.
        mDatePickerDialog.setMinDate(System.currentTimeMillis());
        mDatePickerDialog.setOnSubmitListener((dialog, which) -> {
            Debug.v("Selected date: Month - %s; Year - %s", mDatePickerDialog.getMonth(), mDatePickerDialog.getYear());

            // Day 1 is fixed, and Calendar.set leaves the hour and smaller fields as mCalendar
            // already held them, so the saved millis point at the first of the chosen month at
            // that time of day.
            mCalendar.set(mDatePickerDialog.getYear(), mDatePickerDialog.getMonth(), 1);

            setDateInput();
        });
    }

    /**
     * Only onboarding entries get the welcome header; for others the stub stays uninflated and
     * onResume sets a toolbar title instead.
     */
    private void setupHeader() {
        if (mNavigationItemAsset.getExtraInt() == NEW_USER_ONBOARDING_SOURCE) {
            View headerView = ((ViewStub) mView.findViewById(R.id.header_stub)).inflate();

            TextView title = headerView.findViewById(R.id.title);
            TextView subtitle = headerView.findViewById(R.id.subtitle);

            String firstName = (mUserAsset != null)
                    ? mUserAsset.getFirstName()
                    : null;

            // Falls back to the plain welcome when the user or first name is missing or empty.
            title.setText(TextUtils.isEmpty(firstName) ? getString(R.string.welcome) : getString(R.string.welcome_x, firstName));
            // Entries whose extra source is grad_status get the two-question subtitle, others the
            // one-question one.
            subtitle.setText("grad_status".equals(mNavigationItemAsset.getExtraSource()) ?
                    R.string.answer_two_questions_to_begin_study :
                    R.string.answer_one_question_to_begin_study);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_button:
                // Only the date screens wire the action button, so grad_status never reaches this
                // switch.
                switch (mNavigationItemAsset.getNavigationDestination()) {
                    case "grad_date":
                        saveGradDate(mCalendar.getTimeInMillis());

                        break;
                    case "exam_date":
                        saveTestDate(mCalendar.getTimeInMillis());

                        break;
                }

                break;
            case R.id.btn_negative:
                v.setSelected(true);

                // The negative answer goes on to the graduation date screen.
                openDateInputScreen("grad_date");

                break;
            case R.id.btn_positive:
                v.setSelected(true);

                // Skip the test date screen when it is disabled
                if (AssetHelper.loadProductVar(mContext, getString(R.string.disable_test_date_screen), false)) {
                    finishActivity();
                } else {
                    openDateInputScreen("exam_date");
                }

                break;
            case R.id.date_input:
                // Taps on the field open the picker; its submit listener fills mCalendar and the
                // field.
                mDatePickerDialog.show();

                break;
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        mCalendar = Calendar.getInstance();

        // The asked flag is set as soon as the fragment is created, whether or not a date is later
        // saved.
        UserHelper.setAskedForImportantDates(mContext);

        mUserAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));

        // Records one screen-view event per destination; any other destination tracks nothing.
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "grad_status":
                Analytics.getInstance().trackEvent(R.string.event_viewed_grad_status_screen);

                break;
            case "grad_date":
                Analytics.getInstance().trackEvent(R.string.event_viewed_grad_date_screen);

                break;
            case "exam_date":
                Analytics.getInstance().trackEvent(R.string.event_viewed_test_date_screen);

                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing the menu removes any options items from the toolbar on these screens.
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        mView = layoutInflater.inflate(R.layout.fragment_important_dates_screen, container, false);

        TextView description = mView.findViewById(R.id.input_description);

        // Runs before the destination switch and relies on mUserAsset from onCreate.
        setupHeader();

        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "grad_status":
                description.setText(R.string.have_you_graduated);

                setupButtonOptions();

                break;
            case "grad_date":
                description.setText(R.string.when_graduate);

                setupDateInput();
                setupAsGraduationDate();

                break;
            case "exam_date":
                // Entries that came from grad_status get the congratulating question.
                description.setText("grad_status".equals(mNavigationItemAsset.getExtraSource()) ? R.string.congrats_when_taking_exam : R.string.when_taking_exam);

                // Field setup must come before setupAsExamDate, which uses the dialog and field it
                // creates.
                setupDateInput();
                setupAsExamDate();

                break;
        }

        // A product variable can hide the decorative graphic; it defaults to shown.
        if (AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false)) {
            mView.findViewById(R.id.graphic_tangram).setVisibility(View.GONE);
        }

        return mView;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();

        // Only the Up button is tracked; its handling is left to the base class.
        if (itemId == android.R.id.home) {
            Analytics.getInstance().trackEvent(R.string.event_clicked_onboarding_grad_back);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Onboarding entries show the header instead, so only other entries get a
        // destination-specific toolbar title.
        if (mNavigationItemAsset.getExtraInt() != NEW_USER_ONBOARDING_SOURCE) {
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "grad_status":
                    setToolbarTitle(getString(R.string.your_grad_status));

                    break;
                case "grad_date":
                    setToolbarTitle(getString(R.string.your_grad_date));

                    break;
                case "exam_date":
                    setToolbarTitle(getString(R.string.your_exam_date));

                    break;
            }
        }
    }

    @Override
    public void updateView(int selectedFont) {
    }

}
