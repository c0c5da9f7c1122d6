package com.qualadex.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.qualadex.android.Debug;

/**
 * A dialog to pick a date with spinners; some spinners (day, month, year) can be hidden
 * for dates that only need a month or a year.
 */
public class DatePickerDialog extends AlertDialog {

    private final DatePicker mDatePicker;

    /**
     * @param context the activity showing the dialog.
     */
    public DatePickerDialog(@NonNull Context context) {
        super(context);
        Debug.v();

        // The framework's plain date picker style uses spinners.
        mDatePicker = new DatePicker(getContext(), null, 0, android.R.style.Widget_DatePicker);
        mDatePicker.setCalendarViewShown(false);
        mDatePicker.setSpinnersShown(true);
        setView(mDatePicker);

        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    /**
     * @return the selected day of the month.
     */
    public int getDayOfMonth() {
        return mDatePicker.getDayOfMonth();
    }

    /**
     * @return the selected month, 0 (January) to 11.
     */
    public int getMonth() {
        return mDatePicker.getMonth();
    }

    /**
     * @return the selected year.
     */
    public int getYear() {
        return mDatePicker.getYear();
    }

    /**
     * Hides one of the spinners.
     *
     * @param field "day", "month" or "year".
     */
    public void hideSpinnerField(@NonNull String field) {
        Debug.v(field);

        int id = Resources.getSystem().getIdentifier(field, "id", "android");
        if (id != 0) {
            View spinner = mDatePicker.findViewById(id);
            if (spinner != null) {
                spinner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @param maxDate the latest date that can be picked, in milliseconds since the epoch.
     */
    public void setMaxDate(long maxDate) {
        mDatePicker.setMaxDate(maxDate);
    }

    /**
     * @param minDate the earliest date that can be picked, in milliseconds since the epoch.
     */
    public void setMinDate(long minDate) {
        mDatePicker.setMinDate(minDate);
    }

    /**
     * Sets the listener called when the user confirms the date.
     *
     * @param listener the listener.
     */
    public void setOnSubmitListener(@Nullable DialogInterface.OnClickListener listener) {
        Debug.v();
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(android.R.string.ok), listener);
    }

    /**
     * Selects a date.
     *
     * @param year       the year.
     * @param month      the month, 0 (January) to 11.
     * @param dayOfMonth the day of the month.
     */
    public void updateDate(int year, int month, int dayOfMonth) {
        Debug.v("year: %d, month: %d, day: %d", year, month, dayOfMonth);
        mDatePicker.updateDate(year, month, dayOfMonth);
    }
}
