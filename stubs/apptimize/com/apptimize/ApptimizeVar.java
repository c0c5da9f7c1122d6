// Stand-in for the Apptimize Android SDK (com.apptimize): a dynamic variable with a default value.
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A named variable whose value is its default unless a variant forced through {@link Apptimize}
 * sets it.
 *
 * @param <T> value type
 */
public final class ApptimizeVar<T> {

    private interface Converter<T> {
        T convert(Object json);
    }

    private final String mName;
    private final T mDefaultValue;
    private final Converter<T> mConverter;

    private ApptimizeVar(String name, T defaultValue, Converter<T> converter) {
        mName = name;
        mDefaultValue = defaultValue;
        mConverter = converter;
    }

    public static ApptimizeVar<Boolean> createBoolean(String name, Boolean defaultValue) {
        return new ApptimizeVar<>(name, defaultValue, json -> (Boolean) json);
    }

    public static ApptimizeVar<List<Integer>> createListOfIntegers(String name, List<Integer> defaultValue) {
        return new ApptimizeVar<>(name, defaultValue, json -> {
            JSONArray array = (JSONArray) json;
            List<Integer> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optInt(i));
            }
            return list;
        });
    }

    public static ApptimizeVar<Map<String, Integer>> createMapOfIntegers(String name, Map<String, Integer> defaultValue) {
        return new ApptimizeVar<>(name, defaultValue, json -> {
            JSONObject object = (JSONObject) json;
            Map<String, Integer> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optInt(key));
            }
            return map;
        });
    }

    /**
     * @return the variable name
     */
    public String name() {
        return mName;
    }

    /**
     * @return the value of the forced variant, else the default
     */
    public T value() {
        Object forced = Apptimize.forcedValue(mName);
        return forced == null ? mDefaultValue : mConverter.convert(forced);
    }
}
