/*
 * Works out where an interactive case study stands and what its start screen should offer. The
 * grouping named by the navigation item must have exactly three topics, read in order as start,
 * interactive and follow-up. The last viewed topic in the interactive tree and the follow-up topic
 * are compared by their mobile created-at times to choose unstarted, in-progress or completed, and
 * the start topic's primary association is set to match. The result is cached in mCaseStudyInfo,
 * so onStartLoading forces a load only while nothing is cached.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;
import java.util.List;

public class InteractiveCaseStudyLoader extends AsyncTaskLoader<InteractiveCaseStudyLoader.CaseStudyInfo> {

    /**
     * Last result; while it is non-null, onStartLoading skips reloading.
     */
    private CaseStudyInfo mCaseStudyInfo;
    private NavigationItemAsset mNavigationItemAsset;

    public InteractiveCaseStudyLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        Debug.v();
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        if (mCaseStudyInfo == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public CaseStudyInfo loadInBackground() {
        Debug.v();
        Context context = getContext();
        CaseStudyInfo caseStudyInfo = new CaseStudyInfo();
        // Load the case study grouping asset.
        GroupingAsset groupingAsset = AssetHelper.loadGrouping(context, mNavigationItemAsset.getResourceId());
        Debug.v("groupingAsset: %s", groupingAsset);
        if (groupingAsset != null) {
            caseStudyInfo.groupingAsset = groupingAsset;
            // Load the topics associated with the grouping.
            List<TopicAsset> topicAssets = AssetHelper.loadTopicsForGroupingId(context, groupingAsset.getId());
            // Requires exactly 3 topic assets.
            if (topicAssets.size() == 3) {
                // Start Case Study
                caseStudyInfo.startTopicAsset = topicAssets.get(0);
                // Interactive Case Study
                TopicAsset interactiveTopicAsset = AssetHelper.loadLastViewedTopicInTree(context, topicAssets.get(1).getId());
                // Follow Up
                TopicAsset followUpTopicAsset = AssetHelper.loadTopicAsset(context, topicAssets.get(2).getId());
                // Make sure we always have valid asset instances.
                if (interactiveTopicAsset == null) {
                    // Empty instances replace missing topics so the time comparison below can
                    // still run.
                    interactiveTopicAsset = new TopicAsset();
                }
                if (followUpTopicAsset == null) {
                    followUpTopicAsset = new TopicAsset();
                }
                long interactiveCreatedAt = interactiveTopicAsset.getTopicStateMobileCreatedAt();
                long followUpCreatedAt = followUpTopicAsset.getTopicStateMobileCreatedAt();
                // Unstarted state if both interactive and follow up have never been completed.
                if (interactiveCreatedAt == 0 && followUpCreatedAt == 0) {
                    Debug.v("state unstarted");
                    // Load the appropriate primary asset association.
                    // Here we don't want the interactive topic asset details, but the start topic's.
                    TopicAsset startTopicAsset = caseStudyInfo.startTopicAsset;
                    AssetAssociable assetAssociation = AssetHelper.loadTopicAssetAssociationsPrimary(context, startTopicAsset.getId());
                    startTopicAsset.setAssetAssociablePrimary(assetAssociation);
                    caseStudyInfo.caseStudyState |= 1;
                } else if (interactiveCreatedAt > followUpCreatedAt) {
                    Debug.v("state in-progress");
                    ArrayList<Integer> interactivePathList = TopicAsset.getPathAsList(interactiveTopicAsset.getPath());
                    int currentTopicIndex = interactivePathList.indexOf(interactiveTopicAsset.getId());
                    // When the current topic sits at an odd position in its path, the id moves
                    // back one entry. Example: path [10, 11, 12, 13] with current id 13 at index 3
                    // sets the id to 12; at index 2 the id is kept.
                    if (currentTopicIndex != -1 && (currentTopicIndex % 2) != 0) {
                        int previousTopicId = interactivePathList.get(currentTopicIndex - 1);
                        interactiveTopicAsset.setId(previousTopicId);
                    }
                    // If in-progress set the primary button to "Resume".
                    interactiveTopicAsset.setAssetAssociationButtonText(context.getString(R.string.resume));
                    // Here the interactive topic itself, labelled Resume, becomes the start
                    // topic's primary association.
                    caseStudyInfo.startTopicAsset.setAssetAssociablePrimary(interactiveTopicAsset);
                    caseStudyInfo.caseStudyState |= 2;
                } else {
                    Debug.v("state completed");
                    // If completed load the appropriate primary asset association.
                    AssetAssociable assetAssociation = AssetHelper.loadTopicAssetAssociationsPrimary(context, caseStudyInfo.startTopicAsset.getId());
                    // If completed set the primary button to "Restart".
                    if (assetAssociation != null) {
                        assetAssociation.setAssetAssociationButtonText(context.getString(R.string.restart));
                    }
                    caseStudyInfo.startTopicAsset.setAssetAssociablePrimary(assetAssociation);
                    // State bits: 1 is unstarted, 2 is in-progress and 4 is completed.
                    caseStudyInfo.caseStudyState |= 4;
                }
                // A recorded follow-up adds bit 4 whatever branch ran, so an in-progress study
                // that was completed earlier gives 2 | 4 = 6.
                if (followUpCreatedAt > 0) {
                    Debug.v("completed in the past");
                    caseStudyInfo.caseStudyState |= 4;
                }
                // Get the topic Ids for the grouping.
                for (TopicAsset topicAsset : topicAssets) {
                    caseStudyInfo.groupingTopicIds.add(topicAsset.getId());
                }
            }
        }
        mCaseStudyInfo = caseStudyInfo;
        return caseStudyInfo;
    }

    public class CaseStudyInfo {

        public GroupingAsset groupingAsset;
        public ArrayList<Integer> groupingTopicIds;
        public TopicAsset startTopicAsset;
        public TopicAsset currentTopicAsset;
        public int caseStudyState;

        public CaseStudyInfo() {
            groupingTopicIds = new ArrayList<>();
        }
    }
}
