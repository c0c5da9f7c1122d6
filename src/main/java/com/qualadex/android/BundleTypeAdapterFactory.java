package com.qualadex.android;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Lets Gson write and read {@link Bundle}s (e.g. a navigation item's extras) as plain JSON objects
 * instead of reflecting on the framework class: each key becomes a member whose value is serialised
 * with Gson. Read back, strings, booleans, numbers (int, long or double), nested objects (as Bundles)
 * and arrays of primitives (as string lists) are restored.
 */
public class BundleTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (!Bundle.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        return (TypeAdapter<T>) new BundleTypeAdapter(gson);
    }

    private static class BundleTypeAdapter extends TypeAdapter<Bundle> {

        private final Gson mGson;

        BundleTypeAdapter(@NonNull Gson gson) {
            mGson = gson;
        }

        @Override
        public void write(JsonWriter out, Bundle bundle) throws IOException {
            if (bundle == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            for (String key : bundle.keySet()) {
                out.name(key);
                Object value = bundle.get(key);
                if (value == null) {
                    out.nullValue();
                } else {
                    mGson.toJson(value, value.getClass(), out);
                }
            }
            out.endObject();
        }

        @Override
        public Bundle read(JsonReader in) throws IOException {
            JsonElement element = JsonParser.parseReader(in);
            if (!element.isJsonObject()) {
                return null;
            }
            return toBundle(element.getAsJsonObject());
        }

        @NonNull
        private static Bundle toBundle(@NonNull JsonObject object) {
            Bundle bundle = new Bundle();
            for (String key : object.keySet()) {
                JsonElement value = object.get(key);
                if (value.isJsonNull()) {
                    bundle.putString(key, null);
                } else if (value.isJsonObject()) {
                    bundle.putBundle(key, toBundle(value.getAsJsonObject()));
                } else if (value.isJsonArray()) {
                    bundle.putStringArrayList(key, toStringList(value.getAsJsonArray()));
                } else {
                    putPrimitive(bundle, key, value.getAsJsonPrimitive());
                }
            }
            return bundle;
        }

        @NonNull
        private static ArrayList<String> toStringList(@NonNull JsonArray array) {
            ArrayList<String> list = new ArrayList<>();
            for (JsonElement item : array) {
                list.add(item.isJsonPrimitive() ? item.getAsString() : item.toString());
            }
            return list;
        }

        private static void putPrimitive(@NonNull Bundle bundle, @NonNull String key, @NonNull JsonPrimitive primitive) {
            if (primitive.isBoolean()) {
                bundle.putBoolean(key, primitive.getAsBoolean());
            } else if (primitive.isNumber()) {
                double number = primitive.getAsDouble();
                if (number == Math.rint(number) && number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) {
                    bundle.putInt(key, primitive.getAsInt());
                } else if (number == Math.rint(number)) {
                    bundle.putLong(key, primitive.getAsLong());
                } else {
                    bundle.putDouble(key, number);
                }
            } else {
                bundle.putString(key, primitive.getAsString());
            }
        }
    }
}
