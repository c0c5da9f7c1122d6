package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.TopicAsset;

/**
 * Loads the full {@link TopicAsset} of a topic shown in the topic screen.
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
        }
        Debug.v("topicAsset: %s", mLoadedTopicAsset);

        return mLoadedTopicAsset;
    }
}
