/*
 * Shows a horizontal strip of calendar days, newest first, with each cell showing the day's
 * initial, its date number, whether it is selected and whether that day's answered-question count
 * met the daily study goal. The constructor builds fourteen day entries ending on the Sunday of
 * the current Monday-based week and selects today, and loadPreviousWeek appends older days to the
 * end. No rows appear until updateCalendar supplies the per-day counts, keyed by yyyy-MM-dd
 * strings. Tapping an enabled cell moves the selection, reports the timestamp through
 * SelectionUpdatedCallback and logs an analytics event.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.lang3.time.DateFormatUtils;

public class TodayCalendarAdapter extends RecyclerView.Adapter<TodayCalendarAdapter.DateHolder> {

    /**
     * Ordered newest to oldest, so a higher index means an earlier date and days after today sit
     * at indices below today's.
     */
    private ArrayList<DateViewModel> mDateViewModels = new ArrayList<>();

    private LayoutInflater mLayoutInflater;
    /**
     * Number of cells that share the parent's width, and the number of days each loadPreviousWeek
     * call adds.
     */
    private int mCalendarDateGroupSize;
    /**
     * A goal of 0 or less means no cell is ever drawn as complete.
     */
    private int mDailyStudyGoal;
    private Context mContext;
    @ColorInt
    private int mDailyStudyGoalCompleteTextColor;
    @ColorInt
    private int mDailyStudyGoalIncompleteTextColor;
    private SelectionUpdatedCallback mSelectionUpdatedCallback;
    /**
     * Null until updateCalendar runs, and getItemCount reports zero while it is null, so bind
     * never reads it as null.
     */
    private HashMap<String, Integer> mQuestionAnsweredCounts;

    /**
     * Each entry is one day earlier than the previous one, starting a day before lastTimestamp, so
     * the start day itself is not added and its time of day is kept.
     */
    private void addPreviousXDaysTimestamps(long lastTimestamp, int days) {
        for (int i = 0; i < days; i++) {
            mDateViewModels.add(new DateViewModel(lastTimestamp -= DateUtils.DAY_IN_MILLIS));
        }
    }

    /**
     * Scans from the newest entry for the one falling on today's date, or returns -1 if no entry
     * does.
     */
    private int getTodayPosition() {
        int count = mDateViewModels.size();

        for (int i = 0; i < count; i++) {
            DateViewModel dateViewModel = mDateViewModels.get(i);

            if (DateUtils.isToday(dateViewModel.dateTimestamp)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Selects exactly the given index and clears any other selected entry, redrawing only the rows
     * whose flag changed. A position of -1 clears every selection and does not invoke the
     * callback.
     */
    private void setSelectedDatePosition(int position) {
        int count = mDateViewModels.size();

        for (int i = 0; i < count; i++) {
            DateViewModel dateViewModel = mDateViewModels.get(i);

            if (i == position) {
                dateViewModel.isSelected = true;

                notifyItemChanged(i);

                if (mSelectionUpdatedCallback != null) {
                    mSelectionUpdatedCallback.updatedSelectionTimestamp(dateViewModel.dateTimestamp);
                }
            } else {
                if (dateViewModel.isSelected) {
                    dateViewModel.isSelected = false;

                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * calendarDateGroupSize must be above zero, because each cell's width is the parent's width
     * divided by it.
     */
    public TodayCalendarAdapter(@NonNull Context context, int calendarDateGroupSize) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mCalendarDateGroupSize = calendarDateGroupSize;

        // With Monday as the first day, setting DAY_OF_WEEK to Sunday lands on the Sunday ending
        // this week, and adding one day gives the next Monday. On Wednesday the 10th, for example,
        // the start is Monday the 15th and the entries run from Sunday the 14th back to Monday the
        // 1st.
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(java.util.Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, java.util.Calendar.SUNDAY);
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        // Add previous 2 weeks to start. This may expand.
        addPreviousXDaysTimestamps(calendar.getTimeInMillis(), 14);

        // Default to current date.
        setSelectedDatePosition(getTodayPosition());

        mDailyStudyGoalCompleteTextColor = ContextCompat.getColor(context, R.color.accent_four);
        mDailyStudyGoalIncompleteTextColor = ContextCompat.getColor(context, R.color.black);
    }

    @Override
    public int getItemCount() {
        // Stays empty until the question counts arrive.
        return mQuestionAnsweredCounts != null ? mDateViewModels.size() : 0;
    }

    /**
     * Appends older days after the current last entry, so existing positions, including the
     * selected one, keep their indices.
     */
    public void loadPreviousWeek() {
        int count = mDateViewModels.size();

        long lastDateTimestamp = mDateViewModels.get(count - 1).dateTimestamp;

        addPreviousXDaysTimestamps(lastDateTimestamp, mCalendarDateGroupSize);

        // The new rows start at the old size: 14 entries plus 7 new days inserts positions 14 to
        // 20.
        notifyItemRangeInserted(count, mCalendarDateGroupSize);
    }

    public void resetCalendar() {
        setSelectedDatePosition(getTodayPosition());
    }

    public void setSelectionUpdatedCallback(@NonNull SelectionUpdatedCallback selectionUpdatedCallback) {
        mSelectionUpdatedCallback = selectionUpdatedCallback;
    }

    /**
     * Replaces the counts and the goal and redraws every row. The first call is what makes the
     * list visible.
     */
    public void updateCalendar(@NonNull HashMap<String, Integer> questionsAnswered, int dailyStudyGoal) {
        mQuestionAnsweredCounts = questionsAnswered;
        mDailyStudyGoal = dailyStudyGoal;

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull DateHolder holder, int position) {
        holder.bind();
    }

    @Override
    @NonNull
    public DateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.today_calendar_date, parent, false);

        return new DateHolder(v, parent);
    }

    class DateHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private TextView dayOfWeek;
        private TextView date;
        private View selectedIndicator;

        DateHolder(View view, ViewGroup parent) {
            super(view);

            // Splits the parent's current width evenly: a 700-pixel parent with a group size of 7
            // makes each cell 100 pixels wide.
            view.getLayoutParams().width = parent.getWidth() / mCalendarDateGroupSize;

            dayOfWeek = view.findViewById(R.id.day_of_week);
            date = view.findViewById(R.id.date);
            selectedIndicator = view.findViewById(R.id.selected_indicator);
        }

        @Override
        public void bind() {
            // The click listener reuses this captured position, so it acts on the index the row
            // had when it was last bound.
            final int position = getAdapterPosition();
            final DateViewModel dateViewModel = mDateViewModels.get(position);

            // Uses the same key format as the map given to updateCalendar. A day with no entry
            // counts as not meeting the goal.
            String yyyyMMdd = DateFormatUtils.format(dateViewModel.dateTimestamp, "yyyy-MM-dd");

            Integer questionAnsweredCount = mQuestionAnsweredCounts.get(yyyyMMdd);

            // Keeps only the first character of the short weekday name, so "Mon" becomes "M".
            dayOfWeek.setText(DateFormatUtils.format(dateViewModel.dateTimestamp, "E").subSequence(0, 1));
            date.setText(DateFormatUtils.format(dateViewModel.dateTimestamp, "d"));

            if (dateViewModel.isSelected) {
                date.setTypeface(Typeface.DEFAULT_BOLD);
                selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                date.setTypeface(Typeface.DEFAULT);
                selectedIndicator.setVisibility(View.INVISIBLE);
            }

            // If daily study goal is set and complete.
            if (questionAnsweredCount != null && mDailyStudyGoal > 0 && questionAnsweredCount >= mDailyStudyGoal) {
                // Meeting the goal makes the date bold even when the day is not selected. With a
                // goal of 20, 25 answered gives bold accent text, while 19 answered gives black
                // text.
                date.setTypeface(Typeface.DEFAULT_BOLD) ;
                date.setTextColor(mDailyStudyGoalCompleteTextColor);
            } else {
                date.setTextColor(mDailyStudyGoalIncompleteTextColor);
            }

            // Handle date click.
            itemView.setOnClickListener(view -> {
                setSelectedDatePosition(position);

                if (mSelectionUpdatedCallback != null) {
                    mSelectionUpdatedCallback.updatedSelectionTimestamp(dateViewModel.dateTimestamp);
                }

                HashMap<String, String> properties = new HashMap<>();
                // Because the list runs newest first, this value is positive for past days: with
                // today at index 3, a tap at index 5 records 2.
                properties.put(mContext.getString(R.string.property_days_from_current_date), String.valueOf(position - getTodayPosition()));
                properties.put(mContext.getString(R.string.property_date_viewed), yyyyMMdd);
                Analytics.getInstance().trackEvent(R.string.event_viewed_progress_in_today_widget, properties);
            });

            // If future date.
            if (position < getTodayPosition()) {
                // Disable future dates.
                itemView.setEnabled(false);
                // Indices below today's hold the later days of this week, which are disabled and
                // dimmed.
                date.setAlpha(0.4f);
            } else {
                itemView.setEnabled(true);
                date.setAlpha(1f);
            }
        }
    }

    /**
     * One calendar day: its timestamp and whether it is the current selection.
     */
    private static class DateViewModel {

        long dateTimestamp;
        boolean isSelected;

        DateViewModel(long dateTimestamp) {
            this.dateTimestamp = dateTimestamp;
        }
    }

    /**
     * Receives the timestamp of the day that becomes selected.
     */
    public interface SelectionUpdatedCallback {

        void updatedSelectionTimestamp(long timestamp);
    }
}
