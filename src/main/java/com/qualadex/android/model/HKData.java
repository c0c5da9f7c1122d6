package com.qualadex.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The HumanKit (BioDigital) model described by a HumanKit attachment's {@code content_meta} JSON:
 * {@code content_id} (the model id loaded by the SDK), {@code content_title} and
 * {@code content_thumbnail_url}.
 */
public class HKData {

    private String mContentId;
    private String mContentTitle;
    private String mContentThumbnailUrl;

    public HKData(@Nullable JsonElement contentMeta) {
        if (contentMeta != null && contentMeta.isJsonObject()) {
            JsonObject object = contentMeta.getAsJsonObject();
            mContentId = getString(object, "content_id");
            mContentTitle = getString(object, "content_title");
            mContentThumbnailUrl = getString(object, "content_thumbnail_url");
        }
    }

    @Nullable
    private static String getString(@NonNull JsonObject object, @NonNull String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    @Nullable
    public String getContentId() {
        return mContentId;
    }

    @Nullable
    public String getContentThumbnailUrl() {
        return mContentThumbnailUrl;
    }

    @Nullable
    public String getContentTitle() {
        return mContentTitle;
    }

    @NonNull
    @Override
    public String toString() {
        return "HKData{contentId=" + mContentId + ", contentTitle=" + mContentTitle + ", contentThumbnailUrl=" + mContentThumbnailUrl + "}";
    }
}
