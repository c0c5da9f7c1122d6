package com.qualadex.android;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.ResponseAssetDeserializer;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.SerializationExclusionStrategy;

/**
 * Converts API JSON to assets and assets to API JSON.
 * <br/>
 * Responses are parsed by {@link ResponseAssetDeserializer}: a {@code records} array (or an array
 * named after the asset's {@code @Api} path, or a bare array) gives a list of assets, any other object
 * is one asset. Only {@code @Expose} fields are read and written.
 */
public final class AssetFactory {

    private AssetFactory() {
    }

    /**
     * Parses a response holding one asset.
     *
     * @return the (first) asset, or null when the response has none or cannot be parsed.
     */
    @Nullable
    public static <T extends Asset> T createAssetFromResponse(@NonNull Class<T> tClass, @Nullable String json) {
        Debug.v("tClass: %s", tClass);

        ResponseData<T> responseData = createAssetsFromResponse(tClass, json);
        return responseData.assets.isEmpty() ? null : responseData.assets.get(0);
    }

    /**
     * Parses a response holding a list of assets (or one asset).
     *
     * @return the parsed assets; empty when the response cannot be parsed.
     */
    @NonNull
    public static <T extends Asset> ResponseData<T> createAssetsFromResponse(@NonNull Class<T> tClass, @Nullable String json) {
        return createAssetsFromResponse(tClass, json, null);
    }

    /**
     * Parses a response holding a list of assets (or one asset).
     *
     * @param mapping optional model mapping (product var {@code model_mapping_<path>}): asset field name →
     *                dotted path of the value in each response object.
     * @return the parsed assets; empty when the response cannot be parsed.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static <T extends Asset> ResponseData<T> createAssetsFromResponse(@NonNull Class<T> tClass, @Nullable String json,
                                                                            @Nullable JsonElement mapping) {
        Debug.v("tClass: %s, mapping: %s", tClass, mapping);

        ResponseData<T> responseData = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(ResponseData.class, new ResponseAssetDeserializer(tClass, mapping))
                        .create();
                responseData = gson.fromJson(json, ResponseData.class);
            } catch (Exception e) {
                Debug.e(e);
            }
        }

        if (responseData == null) {
            responseData = new ResponseData<>();
        }

        Debug.v("assets: %d", responseData.assets.size());
        return responseData;
    }

    /**
     * Serialises an asset for an API request body: exposed fields only, minus those marked
     * {@link com.qualadex.android.annotation.ExcludeSerialization}.
     */
    @NonNull
    public static String createJsonFromAsset(@NonNull Asset asset) {
        Debug.v();

        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .addSerializationExclusionStrategy(new SerializationExclusionStrategy())
                .create();
        return gson.toJson(asset);
    }
}
