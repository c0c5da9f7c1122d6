/*
 * Turns an API response into a ResponseData holding instances of one Asset class. deserialize
 * picks the shape. In a JSON object, arrays under "records" and under the first path segment of
 * the class's @Api path are both parsed, and an object with neither becomes a single asset; a bare
 * array is parsed element by element. Each element goes through parseJsonObject, which fills
 * @Expose fields with Gson and then overwrites fields named in the optional mapping with values
 * found at dotted paths. totalRecords is taken from meta.total_records only when an array sits
 * inside an object.
 */
package com.qualadex.android.model;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.qualadex.android.Debug;
import com.qualadex.android.annotation.Api;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Set;

public class ResponseAssetDeserializer implements JsonDeserializer<ResponseData> {
    private Class<? extends Asset> asset;
    private Gson gson;
    /**
     * Expected to be a JSON object from a declared field name to a dotted path in each record, for
     * example {"purchase_order_id": "order.id"}.
     */
    private JsonElement mapping;

    public ResponseAssetDeserializer(Class<? extends Asset> asset, JsonElement mapping) {
        // This Gson fills only fields marked @Expose and ignores any other field.
        this.gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        this.asset = asset;
        this.mapping = mapping;
    }

    /**
     * jsonObject is null for a bare top-level array, which has no meta block. Array elements that
     * are not objects are skipped without an entry in assets.
     */
    private void parseAsJsonArray(@Nullable JsonObject jsonObject, @NonNull JsonArray jsonArray,
                                  @NonNull ResponseData<Asset> responseData) {
        for (JsonElement element : jsonArray) {
            if (element.isJsonObject()) {
                responseData.assets.add(parseJsonObject(element.getAsJsonObject()));
            }
        }

        if (jsonObject != null) {
            JsonElement meta = jsonObject.get("meta");
            if (meta != null && meta.isJsonObject()) {
                JsonElement totalRecords = meta.getAsJsonObject().get("total_records");
                if (totalRecords != null && totalRecords.isJsonPrimitive()) {
                    responseData.totalRecords = totalRecords.getAsInt();
                }
            }
        }
    }

    private void parseAsJsonObject(@NonNull JsonObject jsonObject, @NonNull ResponseData<Asset> responseData) {
        responseData.assets.add(parseJsonObject(jsonObject));
    }

    /**
     * Returns the asset even when the mapping step fails partway, keeping whatever was set before
     * the failure.
     */
    public Asset parseJsonObject(JsonObject jsonObject) {
        Asset asset = gson.fromJson(jsonObject, this.asset);

        try {
            if (this.mapping != null) {
                JsonObject mapping = this.mapping.getAsJsonObject();
                Set<String> keys = mapping.keySet();

                for (String key : keys) {
                    // getDeclaredField only sees fields declared on the runtime class itself, not
                    // inherited ones. A missing name throws, and the catch below ends the whole
                    // mapping pass.
                    Field field = asset.getClass().getDeclaredField(key);
                    field.setAccessible(true);

                    // Follow the dotted path from the mapping into the response object
                    String[] namespaces = mapping.get(key).getAsString().split("\\.");
                    JsonElement jsonElement = jsonObject;

                    // Walks the path one segment at a time. For "order.id" on {"order":{"id":7}}
                    // it goes object, then order, then 7. Once a primitive is reached it stays
                    // there, so "a.b" on {"a":5} yields 5. A missing key leaves null, the next
                    // call throws, and the catch ends the pass.
                    for (String namespace : namespaces) {
                        if (jsonElement.isJsonObject()) {
                            jsonElement = jsonElement.getAsJsonObject().get(namespace);
                        } else if (jsonElement.isJsonPrimitive()) {
                            jsonElement = jsonElement.getAsJsonPrimitive();
                        }
                    }

                    // Only primitive values are copied, and only into the six field types listed.
                    // Boxed types such as Double are not matched, so a mapped purchased_price
                    // would keep its Gson value.
                    if (jsonElement.isJsonPrimitive()) {
                        Class<?> fieldType = field.getType();

                        if (String.class == fieldType) {
                            field.set(asset, jsonElement.getAsString());
                        } else if (int.class == fieldType) {
                            field.set(asset, jsonElement.getAsInt());
                        } else if (long.class == fieldType) {
                            field.set(asset, jsonElement.getAsLong());
                        } else if (double.class == fieldType) {
                            field.set(asset, jsonElement.getAsDouble());
                        } else if (float.class == fieldType) {
                            field.set(asset, jsonElement.getAsFloat());
                        } else if (boolean.class == fieldType) {
                            field.set(asset, jsonElement.getAsBoolean());
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // Logs the exception and skips any mapping keys not yet handled.
            Debug.v(exception);
        }

        return asset;
    }

    @Override
    public ResponseData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        Api api = this.asset.getAnnotation(Api.class);
        String defaultPath = null;

        if (api != null) {
            Uri uri = Uri.parse(api.path());
            // For "purchase_receipts" the alternate key is "purchase_receipts"; for "a/b" it is
            // "a".
            defaultPath = uri.getPathSegments().get(0);
        }

        Debug.v("alternatePath: %s", defaultPath);

        ResponseData responseData = new ResponseData();
        boolean hasJsonArray = false;

        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            JsonElement jsonElement = jsonObject.get("records");
            if (jsonElement != null && jsonElement.isJsonArray()) {
                Debug.v("found records");
                parseAsJsonArray(jsonObject, jsonElement.getAsJsonArray(), responseData);
                hasJsonArray = true;
            }

            // Checked even when "records" matched, so both arrays are appended to the same assets
            // list.
            jsonElement = jsonObject.get(defaultPath);
            if (jsonElement != null && jsonElement.isJsonArray()) {
                Debug.v("found alternate path records");
                parseAsJsonArray(jsonObject, jsonElement.getAsJsonArray(), responseData);
                hasJsonArray = true;
            }

            // Neither key held an array, so the object is taken as one record.
            if (!hasJsonArray) {
                if (jsonObject.isJsonObject()) {
                    Debug.v("found object");
                    parseAsJsonObject(jsonObject, responseData);
                }
            }
        } else if (json.isJsonArray()) {
            // A bare array has no meta, so totalRecords keeps ResponseData's default. Any other
            // JSON, such as a primitive or null, returns an empty ResponseData.
            JsonArray jsonArray = json.getAsJsonArray();
            Debug.v("found array");
            parseAsJsonArray(null, jsonArray, responseData);
        }

        return responseData;
    }
}
