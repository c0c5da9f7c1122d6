/*
 * Shows a dashboard widget for one day's study progress against the user's daily question goal,
 * with a horizontal calendar for picking earlier dates. The widget asset arrives through the
 * arguments bundle, and its JSON config is parsed once in onCreate. Each resume restarts loader 0.
 * When it finishes, onLoadFinished stores per-date answered counts and the saved goal, pushes both
 * to the calendar adapter, and then draws either the progress card or the blank "set a goal" card.
 * Picking a date in the calendar updates the shared selection timestamp and redraws the progress
 * card from the counts already loaded.
 */
package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.adapter.TodayCalendarAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.StudyGoalDialogFragment;
import com.qualadex.android.loader.UserMetricsLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DashboardWidgetConfig;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.GroupPagerSnapHelper;
import com.qualadex.android.ui.ProgressRing;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.apache.commons.lang3.time.DateFormatUtils;

public class WidgetTodayFragment extends BaseFragment {

	private static final String ARGS_DASHBOARD_WIDGET = "args_dashboard_widget";
	/**
	 * The adapter and the snap helper both get this size, so the calendar scrolls and snaps in
	 * groups of seven dates.
	 */
	private static final int CALENDAR_DATE_GROUP_SIZE = 7;

	private DashboardWidgetAsset mDashboardWidgetAsset;
	private DashboardWidgetConfig mDashboardWidgetConfig;
	private TodayCalendarAdapter mTodayCalendarAdapter;
	/**
	 * Keyed by "yyyy-MM-dd" date strings, because setupProgressCard looks counts up with that
	 * pattern; dates with no entry count as zero.
	 */
	private HashMap<String, Integer> mQuestionsAnsweredCounts = new HashMap<>();
	/**
	 * A value of zero or less means no goal is set; every path that divides by this value first
	 * checks that it is above zero.
	 */
	private int mDailyStudyGoal;
	/**
	 * Starts at the current time, so the first load shows today's progress before the user picks
	 * any date.
	 */
	private long mCurrentSelectionTimestamp = System.currentTimeMillis();

	private TextView mDateTitle;
	private View mResetIcon;
	private CardView mProgressCard;
	private ProgressRing mProgressRing;
	private TextView mProgressNumber;
	private View mUnstartedIcon;
	private TextView mDetailDescription;
	private ImageView mStatusIcon;

	/**
	 * The asset goes into the arguments bundle so it outlives fragment recreation; onCreate reads
	 * it back and onCreateView uses its id and name without a null check, so the fragment relies
	 * on being built here.
	 */
	public static WidgetTodayFragment newInstance(@NonNull DashboardWidgetAsset dashboardWidgetAsset) {
		WidgetTodayFragment todayFragment = new WidgetTodayFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARGS_DASHBOARD_WIDGET, dashboardWidgetAsset);
		todayFragment.setArguments(args);
		return todayFragment;
	}

	/**
	 * Restarts the loader rather than initialising it, so the metrics are fetched again and
	 * onLoadFinished runs with fresh data even when loader 0 already exists.
	 */
	private void refreshViews() {
		mLoaderManager.restartLoader(0, null, this);
	}

	private void setupBlankStateCard() {
		// Show unstarted icon.
		mUnstartedIcon.setVisibility(View.VISIBLE);
		// Hide progress.
		mProgressRing.setVisibility(View.GONE);
		// Set detail description text.
		mDetailDescription.setText(R.string.set_your_daily_goal_now);
		// Impact status icon.
		setupStatusIcon(false);
		// Show study goal dialog on click.
		mProgressCard.setOnClickListener(v -> {
			// Both configs are needed: the dialog lists the widget config's suggested goals, and
			// the study goal config is checked here before it opens.
			if (StudyGoalHelper.getStudyGoalConfig(mContext) != null && mDashboardWidgetConfig != null) {
				StudyGoalDialogFragment studyGoalDialogFragment = StudyGoalDialogFragment.newInstance(mDashboardWidgetConfig.today_suggested_goals);
				studyGoalDialogFragment.setOnDismissListener(seletedGoal -> {
					// A null selection means the dialog closed without a choice, so nothing is
					// reloaded; any chosen goal triggers a reload, which reads the new goal and
					// switches to the progress card.
					if (seletedGoal != null) {
						refreshViews();
					}
				});
				studyGoalDialogFragment.show(mFragmentManager, StudyGoalDialogFragment.class.getSimpleName());
			} else {
				Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@SuppressLint("DefaultLocale")
	private void setupProgressCard() {
		// The same pattern used as the map's keys, for example a selection on 5 March 2024 looks
		// up "2024-03-05".
		String selectedDate = DateFormatUtils.format(mCurrentSelectionTimestamp, "yyyy-MM-dd");
		Integer answeredCount = mQuestionsAnsweredCounts.get(selectedDate);
		if (answeredCount == null) {
			answeredCount = 0;
		}

		// Hide unstarted icon.
		mUnstartedIcon.setVisibility(View.GONE);
		// Show progress.
		mProgressRing.setVisibility(View.VISIBLE);
		// Update progress ring. No animated.
		mProgressRing.setProgress(answeredCount * 100f / mDailyStudyGoal, false);
		// Update progress labels.
		mProgressNumber.setText(String.format("%02d", answeredCount));
		// Update detail description.
		mDetailDescription.setText(getString(R.string.answer_x_questions, mDailyStudyGoal));
		// Impact status icon.
		setupStatusIcon(answeredCount >= mDailyStudyGoal);
		// Open the quick start navigation item.
		mProgressCard.setOnClickListener(v -> {
			NavigationItemAsset quickNavItem = mDashboardWidgetConfig != null ? mDashboardWidgetConfig.quickStartNavItem : null;
			if (quickNavItem != null ) {
				FragmentFactory.setFragment((Activity) mContext, quickNavItem);
				Analytics.getInstance().trackEvent(R.string.event_started_practice_questions_from_today_widget);
			}
		});

		// Only enable progress card click for today date.
		if (DateUtils.isToday(mCurrentSelectionTimestamp)) {
			mProgressCard.setEnabled(true);
			mProgressCard.setCardElevation(getResources().getDimensionPixelSize(R.dimen.global_elevation));
		} else {
			mProgressCard.setEnabled(false);
			mProgressCard.setCardElevation(0);
		}
	}

	private void setupStatusIcon(boolean correct) {
		if (correct) {
			mStatusIcon.setImageResource(R.drawable.icon_radio_correct);
			// The same ImageView is reused across redraws, so the black tint applied in the unmet
			// state has to be removed here or it would stay on the correct icon.
			mStatusIcon.clearColorFilter();
		} else {
			mStatusIcon.setImageResource(R.drawable.icon_radio_unselected);
			// Set black color.
			mStatusIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.black));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			mDashboardWidgetAsset = args.getParcelable(ARGS_DASHBOARD_WIDGET);
		}

		// Any failure while parsing or loading the navigation item is only logged. The config can
		// stay null, or be set without a quick start item if the second step fails, and the later
		// code checks for both.
		if (mDashboardWidgetAsset != null && !TextUtils.isEmpty(mDashboardWidgetAsset.getConfig())) {
			try {
				mDashboardWidgetConfig = AssetFactory.createAssetFromResponse(DashboardWidgetConfig.class, mDashboardWidgetAsset.getConfig());
				mDashboardWidgetConfig.quickStartNavItem = AssetHelper.loadNavigationItem(mContext.getContentResolver(), String.valueOf(mDashboardWidgetConfig.today_quick_start_nav_item_id));
			} catch (Exception e) {
				Debug.w(e);
			}
		}

		// Built here rather than in onCreateView, so the adapter and its loaded calendar outlive
		// the view being recreated.
		mTodayCalendarAdapter = new TodayCalendarAdapter(mContext, CALENDAR_DATE_GROUP_SIZE);
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_widget_today, container, false);
		mView = view;
		// For example, an asset with id 12 and no name gives "12()".
		mView.setContentDescription(mDashboardWidgetAsset.getId() + "(" + (TextUtils.isEmpty(mDashboardWidgetAsset.getName()) ? "" : mDashboardWidgetAsset.getName()) + ")");
		mDateTitle = view.findViewById(R.id.date_title);
		mResetIcon = view.findViewById(R.id.reset);
		mProgressCard = view.findViewById(R.id.progress_card);
		mProgressRing = view.findViewById(R.id.progress_ring);
		mProgressNumber = view.findViewById(R.id.progress_number);
		mUnstartedIcon = view.findViewById(R.id.unstarted_icon);
		mDetailDescription = view.findViewById(R.id.detail_description);
		mStatusIcon = view.findViewById(R.id.status_icon);
		// When date is changed by user.
		mTodayCalendarAdapter.setSelectionUpdatedCallback(selectedTimestamp -> {
			// Stores the selection before redrawing, because setupProgressCard reads the timestamp
			// from the field rather than from this argument.
			boolean isToday = DateUtils.isToday(selectedTimestamp);
			mCurrentSelectionTimestamp = selectedTimestamp;
			if (isToday) {
				mDateTitle.setText(R.string.today);
				// Hide reset.
				mResetIcon.setVisibility(View.GONE);
			} else {
				mDateTitle.setText(DateFormatUtils.format(selectedTimestamp, "MMMM d"));
				// Show reset.
				mResetIcon.setVisibility(View.VISIBLE);
			}

			// If user has set a goal, then show the progress and update progress. Otherwise do nothing.
			if (mDailyStudyGoal > 0) {
				setupProgressCard();
			}
		});

		// Calendar controller.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, true);
		GroupPagerSnapHelper groupPagerSnapHelper = new GroupPagerSnapHelper(CALENDAR_DATE_GROUP_SIZE);
		RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(mTodayCalendarAdapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			// Starts at -1 so the first idle state after any snap is tracked as a date picker
			// change.
			private int currentSnapPosition = -1;

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Check to determine if at end of the calendar list. Load more days to display.
				if (linearLayoutManager.findLastVisibleItemPosition() == (linearLayoutManager.getItemCount() - 1)) {
					mTodayCalendarAdapter.loadPreviousWeek();
				}
			}

			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Track event for calendar scrolling.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int newSnapPosition = groupPagerSnapHelper.getNextSnapPosition();
					// Only a change of snap group counts, so a scroll that settles back on the
					// same group sends no event.
					if (currentSnapPosition != newSnapPosition) {
						currentSnapPosition = newSnapPosition;
						Analytics.getInstance().trackEvent(R.string.event_adjusted_date_picker_in_today_widget);
					}
				}
			}
		});
		groupPagerSnapHelper.attachToRecyclerView(recyclerView);

		// Click to reset.
		mResetIcon.setOnClickListener(v -> {
			// Reset data and UI.
			recyclerView.scrollToPosition(0);
			mDateTitle.setText(R.string.today);
			mResetIcon.setVisibility(View.GONE);
			mTodayCalendarAdapter.resetCalendar();
		});

		// On click Edit, then redirect to user account.
		view.findViewById(R.id.edit).setOnClickListener(v -> {
			NavigationItemAsset userAccountNavItem = new NavigationItemAsset();
			userAccountNavItem.setNavigationDestination("user_account");
			// Like the quick start click, this casts the context to Activity, so the fragment has
			// to be hosted by one.
			FragmentFactory.setFragment((Activity) mContext, userAccountNavItem);
		});

		// Set goal card title.
		TextView detailTitle = view.findViewById(R.id.detail_title);
		if (mDashboardWidgetConfig != null) {
			detailTitle.setText(mDashboardWidgetConfig.today_goal_card_title);
		}

		// If icon is existing, then show it.
		String iconAttachmentUrl = mDashboardWidgetAsset.getIconAttachmentUrl();
		// The icon view is only made visible when a URL is present; otherwise it keeps whatever
		// visibility the layout gives it.
		if (!TextUtils.isEmpty(iconAttachmentUrl)) {
			ImageView iconImage = view.findViewById(R.id.icon);
			iconImage.setVisibility(View.VISIBLE);
			Picasso.get().load(iconAttachmentUrl).into(iconImage);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up questions answered and goals changed elsewhere while
		// the fragment was paused.
		refreshViews();
	}

	@NonNull
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// The id and args are ignored, since refreshViews only ever restarts loader 0 with null
		// args.
		return new UserMetricsLoader(mContext);
	}

	@Override
	public void onLoadFinished(@NonNull Loader loader, Object data) {
		// Update questions answered counts.
		mQuestionsAnsweredCounts = (HashMap<String, Integer>) data;

		// Check if users created study goal.
		mDailyStudyGoal = StudyGoalHelper.getUserStudyGoal(mContext);

		// Update calendar list with new data.
		mTodayCalendarAdapter.updateCalendar(mQuestionsAnsweredCounts, mDailyStudyGoal);

		// Check to determine if users set goal or not. Set visibility/text for some views in the progress card.
		// Set goal, then show the progress. Otherwise show the blank state card.
		if (mDailyStudyGoal > 0) {
			setupProgressCard();
		} else {
			setupBlankStateCard();
		}
	}

	@Override
	public void onClick(View v) {
		// Do nothing.
	}

	@Override
	public void updateView(int studyEpisodeAssetId) {
	}

}
