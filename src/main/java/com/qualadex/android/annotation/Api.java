package com.qualadex.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the server endpoint of a model class. Read at run time by the sync code.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Api {

    /**
     * Path of the endpoint below the API base URL, e.g. {@code "navigation_items"}.
     */
    String path();

    /**
     * Page size sent as {@code limit=}; 0 sends none.
     */
    int limit() default 0;

    /**
     * Whether the endpoint answers deltas since the last update; when false the table is wiped before inserting.
     */
    boolean deltas() default true;

    /**
     * Extra query parameters appended to the URL.
     */
    String params() default "";
}
