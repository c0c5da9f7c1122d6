/*
 * A Gson ExclusionStrategy that skips any field annotated @ExcludeSerialization and never skips a
 * whole class.
 */
package com.qualadex.android.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.qualadex.android.annotation.ExcludeSerialization;

public class SerializationExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes field) {
        // getAnnotation returns null when the field lacks the annotation, so unannotated fields
        // are kept.
        ExcludeSerialization excludeSerialization = field.getAnnotation(ExcludeSerialization.class);
        return excludeSerialization != null;
    }
}
