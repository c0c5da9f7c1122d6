package com.qualadex.android.model;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson serializer for {@code @JsonAdapter} fields whose "unset" value is 0 or an empty string: such
 * values are written as JSON null (and so left out unless nulls are serialised), any other value as usual.
 * Reading is left to Gson's default adapter.
 */
public class EmptyOrZeroValueAsJsonNullSerializer implements JsonSerializer<Object> {

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        if (src == null
                || (src instanceof Number && ((Number) src).doubleValue() == 0)
                || (src instanceof CharSequence && TextUtils.isEmpty((CharSequence) src))) {
            return JsonNull.INSTANCE;
        }
        return context.serialize(src);
    }
}
