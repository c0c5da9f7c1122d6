// Stand-in for the BioDigital HumanKit SDK (com.biodigital.humansdk): SDK set-up and the modules loaded so far.
package com.biodigital.humansdk;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * SDK services: set-up, and the content modules already loaded (kept in memory). There is no
 * BioDigital key or licence server here, so set-up reports an invalid SDK, as a licence check
 * that can't reach its server does, from a background thread.
 */
public class HKServices {

    private static HKServices sInstance;

    private final Set<String> mDownloadedModules = new HashSet<>();

    private HKServices() {
    }

    public static synchronized HKServices getInstance() {
        if (sInstance == null) {
            sInstance = new HKServices();
        }
        return sInstance;
    }

    /**
     * Sets the SDK up for the app and reports the outcome to the listener.
     */
    public void setup(Context context, final HKServicesInterface listener) {
        new Thread(listener::onInvalidSDK, "HKServices-setup").start();
    }

    /**
     * @return true when the module of the content id has been loaded before
     */
    public synchronized boolean isModuleDownloaded(String contentId) {
        return mDownloadedModules.contains(contentId);
    }

    synchronized void moduleDownloaded(String contentId) {
        mDownloadedModules.add(contentId);
    }
}
