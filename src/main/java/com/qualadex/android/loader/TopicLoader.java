package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.TopicAsset;

/**
 * Loads the full {@link TopicAsset} of a topic shown in the topic screen: its subtopics and associated assets, keeping the
 * primary action the topic was given, or else its own.
 */
public class TopicLoader extends AsyncTaskLoader<TopicAsset> {
    // ============================================================
    // Members
    // ============================================================
    private TopicAsset mTopicAsset;
    private TopicAsset mLoadedTopicAsset;

    // ============================================================
    // Constructors
    // ============================================================

    /**
     * @param context    the context
     * @param topicAsset the topic to load
     */
    public TopicLoader(@NonNull Context context, @NonNull TopicAsset topicAsset) {
        super(context);

        Debug.v("topic: %s", topicAsset);

        mTopicAsset = topicAsset;
    }

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        if (mLoadedTopicAsset == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public TopicAsset loadInBackground() {
        Debug.v();

        mLoadedTopicAsset = AssetHelper.loadTopicAsset(getContext(), mTopicAsset.getId());
        if (mLoadedTopicAsset != null) {
            mLoadedTopicAsset.setSubTopics(AssetHelper.loadTopicAssetSubtopics(getContext(), mLoadedTopicAsset.getId()));
            mLoadedTopicAsset.setAssetAssociables(AssetHelper.loadTopicAssetAssociables(getContext(), mLoadedTopicAsset.getId()));
            // the action the topic was given (a case study's "Start case", "Resume" or "Restart" on its start topic), else its own
            AssetAssociable primary = mTopicAsset.getAssetAssociablePrimary();
            mLoadedTopicAsset.setAssetAssociablePrimary(primary != null ? primary
                    : AssetHelper.loadTopicAssetAssociationsPrimary(getContext(), mLoadedTopicAsset.getId()));
        }
        Debug.v("topicAsset: %s", mLoadedTopicAsset);

        return mLoadedTopicAsset;
    }
}
