package com.qualadex.android.model;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.qualadex.android.Debug;

import java.lang.reflect.Type;

/**
 * Turns a search-service response into the ids of one asset type with their rank.
 * <br/>
 * The response is {@code {"suggest": ..., "hits": [{"type": "topic", "id": 12}, ...]}} (a bare array
 * of hits is accepted too); hits are in relevance order. The result maps each id of the wanted type to
 * its rank among the hits of that type (0 = best).
 */
public class ResponseSearchAssetDeserializer implements JsonDeserializer<SparseIntArray> {

    private static final String HITS = "hits";
    private static final String TYPE = "type";
    private static final String ID = "id";

    private final String mAssetType;

    /**
     * @param assetType the hit type to keep, e.g. {@code "category"}, {@code "monograph"} or {@code "topic"}.
     */
    public ResponseSearchAssetDeserializer(@NonNull String assetType) {
        mAssetType = assetType;
    }

    @Override
    public SparseIntArray deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        Debug.v("assetType: %s", mAssetType);

        SparseIntArray idsWithOrder = new SparseIntArray();

        JsonArray hits = null;
        if (json.isJsonArray()) {
            hits = json.getAsJsonArray();
        } else if (json.isJsonObject()) {
            JsonElement hitsElement = json.getAsJsonObject().get(HITS);
            if (hitsElement != null && hitsElement.isJsonArray()) {
                hits = hitsElement.getAsJsonArray();
            }
        }

        if (hits != null) {
            for (JsonElement hit : hits) {
                if (!hit.isJsonObject()) {
                    continue;
                }
                JsonObject hitObject = hit.getAsJsonObject();
                JsonElement type = hitObject.get(TYPE);
                JsonElement id = hitObject.get(ID);
                if (type != null && type.isJsonPrimitive() && mAssetType.equalsIgnoreCase(type.getAsString())
                        && id != null && id.isJsonPrimitive()) {
                    int assetId = id.getAsInt();
                    if (idsWithOrder.indexOfKey(assetId) < 0) {
                        idsWithOrder.put(assetId, idsWithOrder.size());
                    }
                }
            }
        }

        Debug.v("results: %d", idsWithOrder.size());
        return idsWithOrder;
    }
}
