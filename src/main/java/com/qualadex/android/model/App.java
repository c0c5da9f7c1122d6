/*
 * Keeps one AppAsset shared across the process: getInstance loads record 965029848 through the
 * content resolver, falls back to an empty AppAsset, and sets the Mastery flag from a product
 * variable defaulting to false. destroy clears it so the next getInstance reloads.
 */
package com.qualadex.android.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;

public class App {

    private static AppAsset sInstance;

    public static void destroy() {
        Debug.v();
        sInstance = null;
    }

    public static synchronized AppAsset getInstance(@NonNull Context context) {
        Debug.v();
        if (sInstance == null) {
            // Id of this app's record
            sInstance = AssetHelper.loadAppAsset(context.getContentResolver(),
                    965029848);
            if (sInstance == null) {
                sInstance = new AppAsset();
            }
            final boolean isMasteryApp = AssetHelper.loadProductVar(context, context.getString(R.string.is_mastery_app), false);
            sInstance.setIsMasteryApp(isMasteryApp);
        }
        return sInstance;
    }
}
