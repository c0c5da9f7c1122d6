/*
 * Runs an interactive case study. It loads the case study info for the navigation item, opens its
 * start topic, and keeps a bit-flag progress state that drives analytics events, the completed
 * banner and the close confirmation. onCreate starts loader 0, and onLoadFinished stores the
 * result in mCaseStudyInfo and shows the start topic. setCurrentTopic,
 * trackInteractiveCaseStudyEvent and updateUI all dereference that shared info, so they must run
 * only after the load has finished. They find a grouping by its position in groupingTopicIds;
 * updateUI moves the state forward, and trackInteractiveCaseStudyEvent reads it to choose which
 * event to send.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.InteractiveCaseStudyLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public class InteractiveCaseStudyActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<InteractiveCaseStudyLoader.CaseStudyInfo> {

    /**
     * Each value is its own bit, so the state can hold several flags at once and is tested with a
     * mask. For example, it holds 6 after COMPLETED is set on the last topic and STARTED is then
     * ORed in on a middle topic.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CaseStudyState {
        int NOT_STARTED = 1;
        int STARTED = 2;
        int COMPLETED = 4;
    }

    /**
     * Null until onLoadFinished runs. onBackPressed checks for that, but the other public methods
     * use it directly.
     */
    private InteractiveCaseStudyLoader.CaseStudyInfo mCaseStudyInfo;
    /**
     * Banner shown on the last topic, and on the first topic once the state has the COMPLETED bit.
     */
    private View mCompletedView;

    /**
     * Analytics tracking
     */
    private void trackEvent(@StringRes int eventResId) {
        // Grouping id and title go on every event when a grouping is known. The abandoned topic's
        // id and path are added only for the abandoned event, and only after setCurrentTopic has
        // recorded a topic.
        Debug.v();
        HashMap<String, String> properties = new HashMap<>();
        // Grouping properties
        if (mCaseStudyInfo.groupingAsset != null) {
            properties.put(getString(R.string.property_grouping_id), String.valueOf(mCaseStudyInfo.groupingAsset.getId()));
            properties.put(getString(R.string.property_grouping_title), mCaseStudyInfo.groupingAsset.getName());
        }
        // Abandoned properties
        if (eventResId == R.string.event_abandoned_case_study) {
            if (mCaseStudyInfo.currentTopicAsset != null) {
                properties.put(getString(R.string.property_abandoned_asset_id), String.valueOf(mCaseStudyInfo.currentTopicAsset.getId()));
                properties.put(getString(R.string.property_abandoned_asset_path), mCaseStudyInfo.currentTopicAsset.getPath());
            }
        }
        Analytics.getInstance().trackEvent(eventResId, properties);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_interactive_case_study;
    }

    @Override
    public void onBackPressed() {
        // Before the load finishes there is no state to check, so back closes at once.
        if (mCaseStudyInfo == null) {
            finish();
            return;
        }
        Debug.v("state: %d", mCaseStudyInfo.caseStudyState);
        // Only the STARTED bit matters here. On the last topic updateUI replaces the state with
        // plain COMPLETED, so after finishing, back closes without asking until a middle topic is
        // visited again.
        if ((mCaseStudyInfo.caseStudyState & CaseStudyState.STARTED) == CaseStudyState.STARTED) {
            // User has started the case study, confirm close.
            new CustomDialogFragment.Builder(mContext).setTitle(R.string.are_you_sure_you_want_to_close_this_case_study)
                    .setSubTitle(R.string.well_save_your_progress_so_you_can_continue_later)
                    .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                        Debug.v("User abandoned ics");
                        // The abandoned event carries the topic last passed to setCurrentTopic.
                        trackEvent(R.string.event_abandoned_case_study);
                        finish();
                    }).setNegativeButton(android.R.string.cancel, null).create().show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v("Case study: %s", mNavigationItemAsset);

        setHomeAsUpIndicator(R.drawable.ic_fab_close);

        mCompletedView = findViewById(R.id.ics_complete);

        mLoaderManager.initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<InteractiveCaseStudyLoader.CaseStudyInfo> onCreateLoader(int id, @Nullable Bundle args) {
        return new InteractiveCaseStudyLoader(mContext, mNavigationItemAsset);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // NOTE: Override, always show
       return true;
    }

    @Override
    public void onLoaderReset(@NonNull Loader<InteractiveCaseStudyLoader.CaseStudyInfo> loader) {
        Debug.v();
    }

    public void setCurrentTopic(TopicAsset topicAsset) {
        Debug.v("topic: %s",topicAsset);
        mCaseStudyInfo.currentTopicAsset = topicAsset;
    }

    public void trackInteractiveCaseStudyEvent(int currentGroupingId, int nextGroupingId) {
        Debug.v();
        // indexOf gives -1 for an id that is not in the list. In a non-empty list, -1 matches
        // neither the first nor the last position, so such a move sends no event.
        int currentGroupingIndex = mCaseStudyInfo.groupingTopicIds.indexOf(currentGroupingId);
        int nextGroupingIndex = mCaseStudyInfo.groupingTopicIds.indexOf(nextGroupingId);
        Debug.v("currentGroupingId: %d, nextGroupingId: %d, state: %d", currentGroupingIndex, nextGroupingIndex, mCaseStudyInfo.caseStudyState);

        // The last-position check runs first, so reaching the final topic sends the completed
        // event whatever the current topic is.
        if (nextGroupingIndex == mCaseStudyInfo.groupingTopicIds.size() - 1) {
            // Last interactive case study topic
            Debug.v("User completed ics");
            trackEvent(R.string.event_completed_case_study);
        } else if (currentGroupingIndex == 0) {
            // First interactive case study topic
            if ((mCaseStudyInfo.caseStudyState & CaseStudyState.NOT_STARTED) == CaseStudyState.NOT_STARTED) {
                Debug.v("User started ics");
                trackEvent(R.string.event_started_case_study);
            } else if ((mCaseStudyInfo.caseStudyState & CaseStudyState.STARTED) == CaseStudyState.STARTED) {
                Debug.v("User resumed ics");
                trackEvent(R.string.event_resumed_case_study);
            } else if ((mCaseStudyInfo.caseStudyState & CaseStudyState.COMPLETED) == CaseStudyState.COMPLETED) {
                Debug.v("User restarted ics");
                trackEvent(R.string.event_restarted_case_study);
            }
        }
    }

    public void updateUI(int groupingId) {
        int currentGroupingIndex = mCaseStudyInfo.groupingTopicIds.indexOf(groupingId);
        Debug.v("groupingIndex: %d, state: %d", currentGroupingIndex, mCaseStudyInfo.caseStudyState);
        if (currentGroupingIndex == mCaseStudyInfo.groupingTopicIds.size() - 1) {
            // Last topic, set state to COMPLETED, and show completed view.
            Debug.v("Show completed view on end topic");
            mCompletedView.setVisibility(View.VISIBLE);
            // This is an assignment, not an OR, so COMPLETED replaces any STARTED or NOT_STARTED
            // bit.
            mCaseStudyInfo.caseStudyState = CaseStudyState.COMPLETED;
        } else if (currentGroupingIndex == 0) {
            // First topic, check case study state
            if ((mCaseStudyInfo.caseStudyState & CaseStudyState.COMPLETED) == CaseStudyState.COMPLETED) {
                Debug.v("Show completed view on start topic");
                mCompletedView.setVisibility(View.VISIBLE);
            } else {
                Debug.v("Hide completed view on start topic");
                mCompletedView.setVisibility(View.GONE);
            }
        } else {
            // Any other index, including -1 for an unknown id, hides the banner and ORs in
            // STARTED, keeping COMPLETED if it is already set.
            Debug.v("Hide completed view on ICS topic");
            mCompletedView.setVisibility(View.GONE);
            // For ICS topics, set state to STARTED
            mCaseStudyInfo.caseStudyState |= CaseStudyState.STARTED;
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<InteractiveCaseStudyLoader.CaseStudyInfo> loader, InteractiveCaseStudyLoader.CaseStudyInfo info) {
        Debug.v("CaseStudyInfo: %s", info);
        mCaseStudyInfo = info;
        // Navigate to the start topic
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        // The start topic travels as the parcelable extra of a new navigation item whose
        // destination is topic, and FragmentFactory shows it in this activity.
        navigationItemAsset.setNavigationDestination("topic");
        navigationItemAsset.setExtraParcelable(info.startTopicAsset);
        FragmentFactory.setFragment(this, navigationItemAsset);
    }
}
