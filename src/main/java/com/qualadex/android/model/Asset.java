/*
 * Root type for the models: every asset is Parcelable and Comparable and prints itself as JSON.
 */
package com.qualadex.android.model;

import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qualadex.android.BundleTypeAdapterFactory;

public abstract class Asset implements Parcelable, Comparable {

    /**
     * Treats all assets as equal; subclasses override this to define an ordering.
     */
    @Override
    public int compareTo(@NonNull final Object compare) {
        return 0;
    }

    @Override
    @NonNull
    public String toString() {
        // A new Gson is built on each call; because excludeFieldsWithoutExposeAnnotation is not
        // set, fields without @Expose are printed too.
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new BundleTypeAdapterFactory())
                .create();
        return gson.toJson(this);
    }

}
