/*
 * Shows the user's progress: a list of categories filled by a categories loader and, only when no
 * parent category was passed in, a bar chart and totals of questions answered over a chosen week,
 * month or year. Two loaders are started in onStart and destroyed in onStop; onLoadFinished stores
 * each result and routes it through updateView, which either feeds the adapter or rebuilds the
 * chart. Chart state lives in mSelectedFilterType and mCalendarRangeStart, reset by
 * setSelectedFilterType and shifted by changeDateRange, and refreshChartData turns mQuestionCounts
 * into bars for that range. The chart pieces exist only if the metrics stub was inflated, so
 * refreshChartData returns early when mBarChart is null.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.ProgressAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CategoriesLoader;
import com.qualadex.android.loader.UserMetricsLoader;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Parent fields such as mParentCategoryInfo, mCategoryInfoHolder, mLoaderManager and mRecyclerView
 * are inherited from BaseProgressFragment and filled in here.
 */
public class ProgressFragment extends BaseProgressFragment {

    /**
     * Bundle key for the optional parent category; it is read back in onCreate.
     */
    private static final String ARGS_CATEGORY_INFO = "args_category_info";

    /**
     * Loader ids. They double as request codes for updateView, so each id selects both the loader
     * and the part of the screen it refreshes.
     */
    private static final int LOADER_PROGRESS = 30;
    private static final int LOADER_METRICS = 31;

    private ProgressAdapter mAdapter;

    // Progress Metrics
    private BarChart mBarChart;
    private BarDataSet mBarDataSet;
    /**
     * Defaults to 0, which equals FilterType.WEEK; setupChart sets WEEK explicitly anyway.
     */
    private @FilterType int mSelectedFilterType;
    /**
     * First day of the displayed range: the start of the current week, month or year after
     * setSelectedFilterType, moved a whole period at a time by changeDateRange.
     */
    private Calendar mCalendarRangeStart;
    private TextView mDateRange, mRangeTotal;
    private TextView mTotalAnswered, mMostAnswered;
    /**
     * Maps a date string, in the form produced by QuestionsAnsweredCountState.getFormattedDate, to
     * the number of questions answered that day. It starts empty so the chart can draw zero bars
     * before the metrics loader delivers.
     */
    private HashMap<String, Integer> mQuestionCounts = new HashMap<>();

    /**
     * A null categoryInfo makes onCreateView inflate the metrics chart section; a non-null one
     * shows only that category's breakdown. The navigation item is stored under a literal key
     * rather than a constant of this class.
     */
    public static ProgressFragment newInstance(@NonNull NavigationItemAsset navigationItem, @Nullable CategoryInfo categoryInfo) {
        Debug.v(categoryInfo);
        ProgressFragment fragment = new ProgressFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItem);
        args.putParcelable(ARGS_CATEGORY_INFO, categoryInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        Analytics.getInstance().trackEvent(R.string.event_viewed_my_progress);
        // The parent category must be read here, before onCreateView, because it decides whether
        // the chart section is inflated.
        Bundle args = getArguments();
        if (args != null) {
            mParentCategoryInfo = args.getParcelable(ARGS_CATEGORY_INFO);
        }

        // Setup adapter
        mAdapter = new ProgressAdapter(mContext, mNavigationItemAsset, mFragmentManager);
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int loaderId, Bundle args) {
        Debug.v();
        // LOADER_PROGRESS loads the categories list and LOADER_METRICS loads the per-date count
        // map; any other id is left to the base class.
        switch (loaderId) {
            case LOADER_PROGRESS:
                return new CategoriesLoader(mContext, mNavigationItemAsset, null,
                        false, "flashcard_categories");
            case LOADER_METRICS:
                return new UserMetricsLoader(mContext);
            default:
                return super.onCreateLoader(loaderId, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_progress, container, false);

        // Only the top-level screen gets the metrics section. On a sub-category screen mBarChart
        // and the metric text views stay null, which refreshChartData checks before touching them.
        if (mParentCategoryInfo == null) {
            // Setup progress metrics
            View progressMetrics = ((ViewStub) mView.findViewById(R.id.progress_metrics)).inflate();

            // Setup buttons
            RadioButton weekButton = progressMetrics.findViewById(R.id.week);
            // Checking Week here matches the WEEK filter that setupChart selects at its end.
            weekButton.setChecked(true);
            weekButton.setOnClickListener(this);
            progressMetrics.findViewById(R.id.month).setOnClickListener(this);
            progressMetrics.findViewById(R.id.year).setOnClickListener(this);

            // Setup text views
            mDateRange = progressMetrics.findViewById(R.id.date_range);
            mRangeTotal = progressMetrics.findViewById(R.id.range_total);

            progressMetrics.findViewById(R.id.btn_previous).setOnClickListener(this);
            progressMetrics.findViewById(R.id.btn_today).setOnClickListener(this);
            progressMetrics.findViewById(R.id.btn_next).setOnClickListener(this);

            // Setup per-section view configurations
            View totalAnswered = progressMetrics.findViewById(R.id.total_answered_holder);
            totalAnswered.setBackgroundResource(R.drawable.bg_progress_metrics_stat_1);
            TextView totalLabel = totalAnswered.findViewById(R.id.label);
            totalLabel.setText(R.string.total_questions_answered);
            View mostAnswered = progressMetrics.findViewById(R.id.most_answered_holder);
            mostAnswered.setBackgroundResource(R.drawable.bg_progress_metrics_stat_2);
            TextView mostLabel = mostAnswered.findViewById(R.id.label);
            mostLabel.setText(R.string.most_answered_in_one_day);

            // These views must be assigned before setupChart runs, because setupChart ends in
            // refreshChartData, which writes into them.
            mTotalAnswered = totalAnswered.findViewById(R.id.total);
            mMostAnswered = mostAnswered.findViewById(R.id.total);

            // Setup chart
            setupChart();
        }

        // Performance section
        setUpPerformanceSection();

        // Setup recycler view
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        // Nested scrolling is turned off so the list scrolls together with its surrounding content
        // instead of on its own.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);
        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int loaderId = loader.getId();
        Debug.v("loaderId: %d", loaderId);

        switch (loaderId) {
            case LOADER_PROGRESS:
                // The result is kept in a field so onResume can re-apply it through updateView.
                mCategoryInfoHolder = (CategoryInfoHolder) data;
                updateView(LOADER_PROGRESS);
                break;
            case LOADER_METRICS:
                // Unchecked cast: the metrics loader's result replaces the whole count map, and
                // the chart is then rebuilt for the current range.
                mQuestionCounts = (HashMap<String, Integer>) data;
                updateView(LOADER_METRICS);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        CategoryAsset categoryAsset = mParentCategoryInfo;
        // A parent category titles the screen with its name; otherwise the generic "my progress"
        // title is used.
        setToolbarTitle((categoryAsset != null) ? categoryAsset.getName()
                : getString(R.string.my_progress));
        // Re-applies whatever data is already held, so the screen is filled on resume even before
        // the loaders deliver again.
        updateView(LOADER_PROGRESS);
        updateView(LOADER_METRICS);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loaders are created on each start and destroyed on each stop, so every return to the
        // screen loads fresh data.
        mLoaderManager.initLoader(LOADER_PROGRESS, null, this);
        mLoaderManager.initLoader(LOADER_METRICS, null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mLoaderManager.destroyLoader(LOADER_PROGRESS);
        mLoaderManager.destroyLoader(LOADER_METRICS);
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.week:
                setSelectedFilterType(FilterType.WEEK);
                break;
            case R.id.month:
                setSelectedFilterType(FilterType.MONTH);
                break;
            case R.id.year:
                setSelectedFilterType(FilterType.YEAR);
                break;
            case R.id.btn_previous:
                changeDateRange(false);
                break;
            case R.id.btn_next:
                changeDateRange(true);
                break;
            // Re-selecting the current filter resets mCalendarRangeStart to the start of the
            // present week, month or year; it also logs a period-toggle event.
            case R.id.btn_today:
                // Setting to today
                setSelectedFilterType(mSelectedFilterType);
                break;
        }
    }

    @Override
    public void updateView(int requestCode) {
        Debug.v(requestCode);
        switch (requestCode) {
            // The progress request refreshes the performance section and the list; the list is
            // updated only once both the adapter and loaded data exist.
            case LOADER_PROGRESS:
                updatePerformanceSection();
                if (mAdapter != null && mCategoryInfoHolder != null) {
                    mAdapter.updateData(mCategoryInfoHolder.categoryInfoList);
                }
                break;
            case LOADER_METRICS:
                refreshChartData();
                break;
        }
    }

    private void setupChart() {
        @ColorInt int textColor = ContextCompat.getColor(mContext, R.color.text_secondary);
        @ColorInt int primaryColor = ContextCompat.getColor(mContext, R.color.primary);
        // Alpha values out of 255: 230 is about 90% and 153 is 60%.
        @ColorInt int gridColor = ColorUtils.setAlphaComponent(textColor, 230); // 90%
        @ColorInt int yGridColor = ColorUtils.setAlphaComponent(textColor, 153); // 60%

        mBarChart = mView.findViewById(R.id.stats_chart);
        mBarChart.setFitBars(true);
        mBarChart.setDrawValueAboveBar(false);
        // Only the right axis is used; the data set is bound to it further down.
        mBarChart.getAxis(YAxis.AxisDependency.LEFT).setEnabled(false);
        mBarChart.getLegend().setEnabled(false);
        mBarChart.getDescription().setEnabled(false);

        mBarChart.setPinchZoom(true);
        mBarChart.setHighlightPerDragEnabled(false);
        mBarChart.setMinOffset(0f);
        mBarChart.setExtraTopOffset(getResources().getDimension(R.dimen.global_padding_small));
        mBarChart.setExtraBottomOffset(getResources().getDimension(R.dimen.global_padding_small));

        // Each entry's data is the Long timestamp attached when its bar was built, so the tapped
        // day or month can be logged.
        mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                String date = DateFormatUtils.format((long) entry.getData(), "yyyy-MM-dd");
                Debug.v("Selected date: %s", date);
                if (mContext != null) {
                    HashMap<String, String> properties = new HashMap<>();
                    String periodKey = mContext.getString(R.string.property_period_type);
                    String dateKey = mContext.getString(R.string.property_date);
                    switch (mSelectedFilterType) {
                        case FilterType.WEEK:
                            properties.put(periodKey, mContext.getString(R.string.value_week));
                            properties.put(dateKey, date);
                            break;
                        case FilterType.MONTH:
                            properties.put(periodKey, mContext.getString(R.string.value_month));
                            properties.put(dateKey, date);
                            break;
                        case FilterType.YEAR:
                            properties.put(periodKey, mContext.getString(R.string.value_year));
                            // In year mode the timestamp falls on a day of the tapped month, so
                            // only the "yyyy-MM" prefix of the formatted date is sent.
                            properties.put(dateKey, date.substring(0, 7));
                            break;
                    }
                    Analytics.getInstance().trackEvent(R.string.event_tapped_time_period, properties);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
        // Returns an offset that puts the marker's top at the chart's top (-posY) and shifts it
        // left by posX.
        mBarChart.setMarker(new MarkerView(mContext, R.layout.chart_marker_view) {
            @Override
            public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
                float markerWidth = getMeasuredWidth();
                float markerHalfWidth = markerWidth / 2;
                // If there is enough space on the left, center the marker on the bar,
                // shifting it left when it would run past the right edge of the chart
                if (!(markerHalfWidth > posX)) {
                    float markerRight = posX - markerHalfWidth + markerWidth;
                    float chartWidth = mBarChart.getWidth();
                    if (markerRight > chartWidth) {
                        posX = markerRight - chartWidth + markerHalfWidth;
                    } else {
                        posX = markerHalfWidth;
                    }
                }
                return new MPPointF(-posX, -posY);
            }

            @Override
            public void refreshContent(Entry entry, Highlight highlight) {
                Context context = getContext();
                View descriptionHolder = findViewById(R.id.description_holder);
                TextView description = findViewById(R.id.description);
                View markerPole = findViewById(R.id.marker_pole);

                // Week and month bars are single days; year bars are whole months, so only month
                // and year are shown.
                String dateString = null;
                switch (mSelectedFilterType) {
                    case FilterType.WEEK:
                    case FilterType.MONTH:
                        dateString = DateFormatUtils.format((long) entry.getData(), "MMM dd, yyyy");
                        break;
                    case FilterType.YEAR:
                        dateString = DateFormatUtils.format((long) entry.getData(), "MMM, yyyy");
                        break;
                }

                String questionsAndDate = context.getString(R.string.x_questions_date, (int) entry.getY(), dateString);
                @ColorInt int color = ColorUtils.setAlphaComponent(
                        ContextCompat.getColor(mContext, R.color.text_primary), 163);
                SpannableString descriptionSpan = new SpannableString(questionsAndDate);
                // Text from the first '-' in the formatted string to its end gets the faded
                // colour.
                descriptionSpan.setSpan(new ForegroundColorSpan(color),
                        questionsAndDate.indexOf('-'),
                        questionsAndDate.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                description.setText(descriptionSpan);
                // The marker is re-measured after its text changes so that getMeasuredWidth in
                // getOffsetForDrawingAtPoint uses the new width.
                measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                MPPointF offset = getOffsetForDrawingAtPoint(highlight.getDrawX(), highlight.getDrawY());
                // Any pole from the previous highlight is removed first, so only one pole exists
                // at a time.
                if (markerPole != null) {
                    this.removeView(markerPole);
                }
                // Add custom bottom pole marker view
                markerPole = LayoutInflater.from(context).inflate(R.layout.chart_marker_pole, this, false);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) markerPole.getLayoutParams();
                // The pole runs from under the description box down to the bar top, because the
                // marker itself is drawn from the top of the chart.
                layoutParams.height = (int) highlight.getDrawY() - descriptionHolder.getHeight();
                // -offset.x equals the posX computed above, which is the bar's horizontal position
                // inside the marker; half of the xxsmall padding is subtracted from it.
                layoutParams.leftMargin = -((int) offset.x) - context.getResources().getDimensionPixelSize(R.dimen.global_padding_xxsmall) / 2;
                layoutParams.addRule(RelativeLayout.BELOW, R.id.description_holder);
                addView(markerPole);
                super.refreshContent(entry, highlight);
            }
        });

        // Setting the x and y axis values
        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceMin(0.15f);
        // A granularity of 1 gives at most one label per bar index, which the value formatter maps
        // to xAxisLabels.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(16);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(textColor);
        xAxis.setGridColor(gridColor);
        xAxis.setGridLineWidth(1f);

        YAxis rightAxis = mBarChart.getAxis(YAxis.AxisDependency.RIGHT);
        rightAxis.setGranularity(1f);
        rightAxis.setLabelCount(7);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setTextColor(textColor);
        rightAxis.setGridColor(yGridColor);

        // One data set is created here and reused; refreshChartData only swaps its values.
        mBarDataSet = new BarDataSet(new ArrayList<>(), "");
        mBarDataSet.setColor(primaryColor);
        mBarDataSet.setHighLightColor(primaryColor);
        mBarDataSet.setDrawValues(false);
        mBarDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

        // Must come last: it calls refreshChartData, which needs mBarChart and mBarDataSet already
        // set up.
        setSelectedFilterType(FilterType.WEEK);
    }

    /**
     * Dates missing from the map count as 0, so days with no record still get a zero-height bar.
     */
    private int getDateQuestionCount(@NonNull String date) {
        Integer count = mQuestionCounts.get(date);
        Debug.v("Date: %s; Count: %s", date, count);
        return (count != null) ? count : 0;
    }

    /**
     * Appends one day's bar and x label. The bar index is the current list size, so bars run
     * 0..n-1 in step with the labels. The timestamp is attached for the marker and the tap
     * listener, and the day's count is returned so callers can total it.
     */
    private int addBarEntryAsDate(@NonNull Calendar calendar,
                                  @NonNull ArrayList<BarEntry> barEntries,
                                  @NonNull ArrayList<String> xAxisLabels,
                                  int filterType) {
        // Add x-label
        xAxisLabels.add(DateFormatUtils.format(calendar, (filterType == FilterType.WEEK) ? "EEE" : "d"));
        // Add y-value
        String date = QuestionsAnsweredCountState.getFormattedDate(calendar);
        int count = getDateQuestionCount(date);
        barEntries.add(new BarEntry(barEntries.size(), count, (Long) calendar.getTimeInMillis()));
        return count;
    }

    /**
     * Moves the range one period at a time. Week ranges move by 7 days; month and year starts are
     * the 1st, and adding whole months or years keeps them there.
     */
    private void changeDateRange(boolean forward) {
        HashMap<String, String> properties = new HashMap<>();
        String periodKey = getString(R.string.property_period_type);
        int delta = forward ? 1 : -1;
        switch (mSelectedFilterType) {
            case FilterType.WEEK:
                mCalendarRangeStart.add(Calendar.DAY_OF_MONTH, 7 * delta);
                properties.put(periodKey, getString(R.string.value_week));
                break;
            case FilterType.MONTH:
                mCalendarRangeStart.add(Calendar.MONTH, delta);
                properties.put(periodKey, getString(R.string.value_month));
                break;
            case FilterType.YEAR:
                mCalendarRangeStart.add(Calendar.YEAR, delta);
                properties.put(periodKey, getString(R.string.value_year));
                break;
        }
        Debug.v("New range start date: %s", mCalendarRangeStart.getTime());
        Analytics.getInstance().trackEvent((forward)
                ? R.string.event_selected_next_time_period : R.string.event_selected_previous_time_period, properties);
        refreshChartData();
    }

    /**
     * Every call restarts at the present period and logs a toggle event. Only the date is moved to
     * the period start; the time of day stays at now, and isSameDay comparisons ignore it.
     */
    private void setSelectedFilterType(@FilterType int filterType) {
        mSelectedFilterType = filterType;
        mCalendarRangeStart = Calendar.getInstance();
        HashMap<String, String> properties = new HashMap<>();
        String periodKey = getString(R.string.property_period_type);
        switch (filterType) {
            case FilterType.WEEK:
                mCalendarRangeStart.set(Calendar.DAY_OF_WEEK, mCalendarRangeStart.getFirstDayOfWeek());
                properties.put(periodKey, getString(R.string.value_week));
                break;
            case FilterType.MONTH:
                mCalendarRangeStart.set(Calendar.DAY_OF_MONTH, 1);
                properties.put(periodKey, getString(R.string.value_month));
                break;
            case FilterType.YEAR:
                mCalendarRangeStart.set(Calendar.DAY_OF_YEAR, 1);
                properties.put(periodKey, getString(R.string.value_year));
                break;
        }
        Debug.v("Selected filter: %s; Range start date: %s", mSelectedFilterType, mCalendarRangeStart.getTime());
        Analytics.getInstance().trackEvent(R.string.event_toggled_questions_answered_time_period, properties);
        refreshChartData();
    }

    /**
     * Rebuilds the bars, range text, axis limits and today's highlight from mCalendarRangeStart
     * and mQuestionCounts.
     */
    private void refreshChartData() {
        if (mBarChart == null) {
            Debug.v("Chart not set up");
            return;
        }
        // Works on a clone so that stepping through the days leaves the stored range start alone.
        Calendar calendar = (Calendar) mCalendarRangeStart.clone();
        Calendar today = Calendar.getInstance();
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        ArrayList<String> xAxisLabels = new ArrayList<>();

        // Clears the old highlight, which may point at a bar missing from the new range.
        mBarChart.highlightValues(null);

        // Used to display total questions
        int totalCount = 0;
        // Where text will be appended to
        String rangeStartDate = null;
        // Text used to display the period in total questions answered
        String period = null;
        // Index of where the bar entry for today's date exists
        int todayIndex = -1;

        switch (mSelectedFilterType) {
            case FilterType.WEEK:
                period = getString(R.string.week).toLowerCase();
                rangeStartDate = DateFormatUtils.format(calendar, "MMM d - ");
                // Add x/y values for each of the days of the week
                for (int i = 0; i < 7; i++) {
                    // Add range end date to text
                    if (i == 6) {
                        // The end date is appended before the seventh day is counted and advanced,
                        // so the text reads start through last day of the week.
                        rangeStartDate += DateFormatUtils.format(calendar, "MMM d, yyyy");
                    }
                    if (DateUtils.isSameDay(today, calendar)) {
                        todayIndex = barEntries.size();
                    }

                    totalCount += addBarEntryAsDate(calendar, barEntries, xAxisLabels,
                            mSelectedFilterType);
                    // Advance a day
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                break;
            case FilterType.MONTH:
                period = getString(R.string.month);
                rangeStartDate = DateFormatUtils.format(calendar, "MMM yyyy");
                // Starts on the 1st and stops once the day of month wraps back to 1, giving one
                // bar per day; a 30-day month yields 30 bars.
                do {
                    if (DateUtils.isSameDay(today, calendar)) {
                        todayIndex = barEntries.size();
                    }

                    totalCount += addBarEntryAsDate(calendar, barEntries, xAxisLabels,
                            mSelectedFilterType);
                    // Advance a day
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                } while (calendar.get(Calendar.DAY_OF_MONTH) != 1); // Cycle until a new month occurs
                break;
            case FilterType.YEAR:
                period = getString(R.string.year);
                rangeStartDate = DateFormatUtils.format(calendar, "yyyy");
                // One bar per month; the outer loop stops when the month wraps to January, giving
                // 12 bars. The current month's bar gets todayIndex, because that bar is added at
                // the current list size after the inner loop.
                do {
                    xAxisLabels.add(DateFormatUtils.format(calendar, "MMM"));
                    int cumulativeCount = 0;

                    long monthTimeInMillis;
                    do {
                        if (DateUtils.isSameDay(today, calendar)) {
                            todayIndex = barEntries.size();
                        }

                        // Add y-value
                        String date = QuestionsAnsweredCountState.getFormattedDate(calendar);
                        cumulativeCount += getDateQuestionCount(date);
                        // Left holding the last day of the month, which becomes the bar's
                        // timestamp for the marker and the tap listener.
                        monthTimeInMillis = calendar.getTimeInMillis();

                        // Advance a day
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                    } while (calendar.get(Calendar.DAY_OF_MONTH) != 1); // Cycle until a new month occurs

                    totalCount += cumulativeCount;
                    barEntries.add(new BarEntry(barEntries.size(), cumulativeCount, (Long) monthTimeInMillis));
                } while (calendar.get(Calendar.MONTH) != 0); // Cycle until a new year occurs
                break;
        }

        mDateRange.setText(rangeStartDate);
        mRangeTotal.setText(Html.fromHtml(getString(R.string.x_answered_this_y, totalCount, period)));

        // Setup chart refresh
        mBarDataSet.setValues(barEntries);
        // Setup bar data and update chart
        BarData barData = new BarData(mBarDataSet);
        // Bars take 65% of each x unit, leaving gaps between neighbours.
        barData.setBarWidth(0.65f);

        // Getting max bar value to set the limit of the right axis
        YAxis axis = mBarChart.getAxis(YAxis.AxisDependency.RIGHT);
        axis.removeAllLimitLines();
        // A max of 0 (an empty or all-zero range) gives a fixed -2 to 50 scale so the empty chart
        // still has gridlines. Otherwise the top is left to auto-scale, with a limit line at the
        // max except in year mode.
        float maxY = mBarDataSet.getYMax();
        if (maxY != 0) {
            // Draw a line at maxY (not drawn when filtering by year as it shows monthly totals)
            if (mSelectedFilterType != FilterType.YEAR) {
                LimitLine maxLine = new LimitLine(maxY);
                maxLine.setLineWidth(1f);
                maxLine.setLineColor(ContextCompat.getColor(mContext, R.color.text_secondary));
                axis.addLimitLine(maxLine);
            }
            axis.resetAxisMaximum();
        } else {
            axis.setAxisMaximum(50);
            axis.setAxisMinimum(-2);
        }
        mBarChart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Positions past the last label get an empty string, so extra axis ticks show
                // nothing.
                return (value < xAxisLabels.size()) ? xAxisLabels.get((int) value) : "";
            }
        });

        mBarChart.setData(barData);

        // Ensuring X-values show up at the bottom of the bars
        if (maxY != 0) {
            RectF rectF = mBarChart.getContentRect();
            float maxValue = mBarDataSet.getYMax();
            if (rectF.height() > 0) {
                float heightMultiplier = getResources().getDimensionPixelSize(R.dimen.dimen_4) /
                        rectF.height();
                axis.setAxisMinimum(-maxValue * heightMultiplier); // Multiplying by -1 to invert the value
            } else {
                axis.resetAxisMinimum();
            }
        }

        if (todayIndex != -1) {
            // The last argument false highlights today's bar without calling onValueSelected, so
            // no tap event is logged.
            mBarChart.highlightValue(todayIndex, 0, false);
        }

        // Refresh
        mBarChart.invalidate();

        // Lifetime stats use the whole map rather than the range, but are recomputed on every
        // refresh.
        updateLifeTimeStats();
    }

    /**
     * Totals every count in the map and finds the single busiest day. The comparison is strict, so
     * when several days tie, the first one met in HashMap iteration order wins. If every count is
     * 0, only the number is shown, with no date.
     */
    private void updateLifeTimeStats() {
        // Map holding the date and the count
        Map.Entry<String, Integer> mostAnsweredDate =
                new AbstractMap.SimpleEntry<>(DateFormatUtils.format(new Date(0), "yyyy-MM-dd"), 0);
        int totalAnswered = 0;
        for (Map.Entry<String, Integer> mapEntry : mQuestionCounts.entrySet()) {
            int count = mapEntry.getValue();
            totalAnswered += count;
            if (count > mostAnsweredDate.getValue()) {
                mostAnsweredDate = mapEntry;
            }
        }

        CharSequence text = mostAnsweredDate.getValue().toString();
        if (mostAnsweredDate.getValue() != 0) {
            String formattedDate;
            try {
                formattedDate = DateFormatUtils.format(DateUtils.parseDate(mostAnsweredDate.getKey(),
                        "yyyy-MM-dd"), "MMM d, yyyy");
                SpannableString spannedText = new SpannableString(
                        text.toString() + "  |  " + formattedDate);
                text = spannedText;
                int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_10);
                // The smaller size covers the date plus the one space before it. If the stored key
                // fails to parse, the plain count is shown.
                spannedText.setSpan(new AbsoluteSizeSpan(textSize),
                        spannedText.length() - formattedDate.length() - 1,
                        spannedText.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
        mTotalAnswered.setText(String.valueOf(totalAnswered));
        mMostAnswered.setText(text);
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface FilterType {
        int WEEK = 0;
        int MONTH = 1;
        int YEAR = 2;
    }
}
