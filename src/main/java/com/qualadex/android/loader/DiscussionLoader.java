/*
 * Fetches the discussion posts for one flashcard from the web service and arranges them into
 * top-level posts with their replies. loadInBackground sends a GET request as the active user and
 * runs it synchronously on the loader thread. It then passes the Response to createDiscussionData,
 * which groups entries by the first segment of their dot-separated path. The result is kept in
 * mDiscussionAssets, so onStartLoading skips the network call once a list exists.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.util.ArrayList;

public class DiscussionLoader extends AsyncTaskLoader<ArrayList<DiscussionAsset>> {
    // ============================================================
	// Members
	// ============================================================
	private FlashcardAsset mFlashcardAsset;
	/**
	 * Cached result. It stays null until the first load completes and is checked in
	 * onStartLoading.
	 */
	private ArrayList<DiscussionAsset> mDiscussionAssets;

	// ============================================================
	// Constructors
	// ============================================================
    public DiscussionLoader(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset) {
        super(context);

        Debug.v();

        mFlashcardAsset = flashcardAsset;
    }

    // ============================================================
    // Public
    // ============================================================
    @NonNull
    public ArrayList<DiscussionAsset> createDiscussionData(@NonNull Response response) {
        // Returns an empty list when the response was not successful. Otherwise it returns only
        // the top-level posts, each with its replies attached.
        Debug.v();

        ArrayList<DiscussionAsset> discussionAssets = new ArrayList<>();
        // Keyed by the top-level post id. SparseArray keeps its keys in ascending order, so the
        // output is ordered by id, not by response order.
        SparseArray<DiscussionAsset> discussionAssetsMap = new SparseArray<>();

        if (response.successful) {
            for (DiscussionAsset responseDiscussionAsset: AssetFactory.createAssetsFromResponse(DiscussionAsset.class, response.content).assets) {
                int id = responseDiscussionAsset.getId();

                String path = responseDiscussionAsset.getPath();
                // Stays 0 for an empty path, a path with more than two segments, or a first
                // segment that is not a number. Such entries are not added to the result.
                int topLevelPathId = 0;
                if (!TextUtils.isEmpty(path)) {
                    try {
                        String[] pathElements = path.split("\\.");
                        // For example, "12" gives 12, so it is the top-level post when the id is
                        // 12. "12.34" gives 12, so post 34 becomes a reply to 12. "12.34.56"
                        // leaves 0.
                        if (pathElements.length <= 2) {
                            topLevelPathId = Integer.parseInt(pathElements[0]);
                        }
                    } catch (Exception e) {
                        // Ignore
                    }
                }

                Debug.v("id: %d, topLevelPathId: %d, path: %s", id, topLevelPathId, path);

                if (topLevelPathId != 0) {
                    // If the topLevelPathId equals the id, then the current discussion asset is a top level one.
                    if (id == topLevelPathId) {
                        responseDiscussionAsset.isTopLevel = true;

                        discussionAssetsMap.put(id, responseDiscussionAsset);
                    } else {
                        // Add the discussion asset as a reply to its top level one
                        DiscussionAsset topLevelDiscussionAsset = discussionAssetsMap.get(topLevelPathId);
                        // A reply is attached only if its top-level post came earlier in the
                        // response. Otherwise the lookup returns null and the reply is not kept.
                        if (topLevelDiscussionAsset != null) {
                            topLevelDiscussionAsset.replies.add(responseDiscussionAsset);
                        }
                    }
                }
            }
        }

        // Copies the grouped posts out in ascending key order.
        for (int i=0; i<discussionAssetsMap.size(); i++) {
            discussionAssets.add(discussionAssetsMap.valueAt(i));
        }

        return discussionAssets;
	}

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        Debug.v();

        // Loads only when no list is cached yet.
        if (mDiscussionAssets == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<DiscussionAsset> loadInBackground() {
        Debug.v();

        Context context = getContext();

        // The request always asks for resource type "flashcard" and the id of the flashcard given
        // to the constructor.
        int id = mFlashcardAsset.getId();
        String type = "flashcard";
        Debug.v("type: %s, id: %d", type, id);

        // The request is sent with the active user's asset.
        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

        // Blocks the loader's worker thread until the response arrives. The path segment comes
        // from the Api annotation on DiscussionAsset.
        Response response = new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.GET)
                .setUserAsset(userAsset)
                .setUrl("https://web-service.example/api/v3/" + DiscussionAsset.class.getAnnotation(Api.class).path() + "?resource_type=" + type + "&resource_id=" + id)
                .buildAndRunSynchronously();

        // Stored before returning, so a later start reuses the list instead of fetching again.
        mDiscussionAssets = createDiscussionData(response);

        return mDiscussionAssets;
    }
}
