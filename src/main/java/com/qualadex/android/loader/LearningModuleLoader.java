/*
 * Loads one learning module by id in the background and works out where the learner is in it.
 * After the module is read, buildAssetIndexPath walks its sections, their assets and any grouped
 * child assets. It records the position of the last "viewed" item as the current-asset index path,
 * and marks the module completed when that position is the very last item. The featured image
 * attachment is then loaded onto the module, and the result is cached so onStartLoading forces a
 * load only while nothing is cached.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.GroupingAssetAssociation;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;

import java.util.ArrayList;

public class LearningModuleLoader extends AsyncTaskLoader<LearningModuleAsset> {

    private int mLearningModuleId;
    /**
     * Cached result; a non-null value stops onStartLoading from reloading.
     */
    private LearningModuleAsset mLearningModuleAsset;

    public LearningModuleLoader(@NonNull Context context, int learningModuleId) {
        super(context);
        mLearningModuleId = learningModuleId;
    }

    /**
     * Changes the module in place: its current-asset indices and, possibly, its completed flag.
     */
    private void buildAssetIndexPath(@NonNull LearningModuleAsset learningModuleAsset) {
        Debug.v();
        // Get the current asset.
        LearningModuleAsset.CurrentAsset currentAsset = learningModuleAsset.getCurrentAsset();
        // Initialize asset index path.
        currentAsset.setIndices(0, null, null);
        ArrayList<ModuleSectionAsset> moduleSectionAssets = learningModuleAsset.getModuleSectionAssets();
        // Traversal runs in list order and each match overwrites the path, so the last viewed item
        // in that order wins. Example: viewed items at (0, 1) and (1, 0) leave the path at (1, 0).
        for (ModuleSectionAsset moduleSectionAsset : moduleSectionAssets) {
            int moduleSectionAssetIndex = moduleSectionAssets.indexOf(moduleSectionAsset);
            ArrayList<AssetAssociation> sectionAssets = moduleSectionAsset.getSectionAssets();
            for (AssetAssociation assetAssociation : sectionAssets) {
                int sectionAssetsIndex = sectionAssets.indexOf(assetAssociation);
                // For a grouping only its children's states are checked, and the path records the
                // child's index as its third part.
                if (assetAssociation instanceof GroupingAssetAssociation) {
                    GroupingAssetAssociation groupingAssetAssociation = (GroupingAssetAssociation) assetAssociation;
                    ArrayList<AssetAssociation> groupingAssetAssociations = groupingAssetAssociation.getGroupingAssetAssociations();
                    for (AssetAssociation groupAssetAssociation : groupingAssetAssociations) {
                        int groupingAssetIndex = groupingAssetAssociations.indexOf(groupAssetAssociation);
                        if ("viewed".equals(groupAssetAssociation.getState())) {
                            currentAsset.setIndices(moduleSectionAssetIndex, sectionAssetsIndex, groupingAssetIndex);
                        }
                    }
                } else {
                    if ("viewed".equals(assetAssociation.getState())) {
                        currentAsset.setIndices(moduleSectionAssetIndex, sectionAssetsIndex, null);
                    }
                }
            }
        }
        // Completion requires the path to end at the last section, on its last asset and, for a
        // grouping, on its last child. Example: with 2 sections, the second holding 3 assets, a
        // path (1, 2, null) on a non-grouping asset marks the module completed.
        int moduleSectionIndex = currentAsset.getModuleSectionIndex();
        // The != -1 test stops an index of -1 from matching an empty list, whose size - 1 is also
        // -1.
        if (moduleSectionIndex == (moduleSectionAssets.size() - 1) && moduleSectionIndex != -1) {
            ModuleSectionAsset moduleSectionAsset = moduleSectionAssets.get(moduleSectionIndex);
            ArrayList<AssetAssociation> sectionAssets = moduleSectionAsset.getSectionAssets();
            int sectionAssetIndex = currentAsset.getSectionAssetIndex();
            if (sectionAssetIndex == (sectionAssets.size() - 1) && sectionAssetIndex != -1) {
                AssetAssociation assetAssociation = sectionAssets.get(sectionAssetIndex);
                if (assetAssociation instanceof GroupingAssetAssociation) {
                    GroupingAssetAssociation groupingAssetAssociation = (GroupingAssetAssociation) assetAssociation;
                    ArrayList<AssetAssociation> groupingAssetAssociations = groupingAssetAssociation.getGroupingAssetAssociations();
                    int groupingAssetIndex = currentAsset.getGroupingAssetIndex();
                    if (groupingAssetIndex == (groupingAssetAssociations.size() - 1) && groupingAssetIndex != -1) {
                        learningModuleAsset.setCompleted(true);
                    }
                } else {
                    learningModuleAsset.setCompleted(true);
                }
            }
        }
    }

    @Override
    protected void onStartLoading() {
        if (mLearningModuleAsset == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public LearningModuleAsset loadInBackground() {
        // Returns null when the module cannot be loaded; that null is cached too, so the next
        // onStartLoading forces another load.
        ContentResolver contentResolver = getContext().getContentResolver();
        LearningModuleAsset learningModuleAsset = AssetHelper.loadLearningModuleAsset(contentResolver, mLearningModuleId);
        if (learningModuleAsset != null) {
            buildAssetIndexPath(learningModuleAsset);
            learningModuleAsset.setFeaturedImage(AssetHelper.loadAttachment(contentResolver, learningModuleAsset.getFeaturedAttachmentId()));
        }
        mLearningModuleAsset = learningModuleAsset;
        return learningModuleAsset;
    }
}
