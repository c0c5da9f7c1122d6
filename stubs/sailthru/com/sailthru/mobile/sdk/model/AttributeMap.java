// Stand-in for the Sailthru Mobile SDK, formerly Carnival (com.sailthru.mobile.sdk): user attributes to set.
package com.sailthru.mobile.sdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A set of user attributes, by key.
 */
public class AttributeMap {

    private final Map<String, Object> mAttributes = new HashMap<>();

    public AttributeMap() {
    }

    public void putString(String key, String value) {
        mAttributes.put(key, value);
    }

    public void putInt(String key, int value) {
        mAttributes.put(key, value);
    }

    /**
     * @return a copy of the attributes put so far
     */
    public Map<String, Object> getAttributes() {
        return new HashMap<>(mAttributes);
    }
}
