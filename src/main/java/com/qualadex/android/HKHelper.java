package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.biodigital.humansdk.HKServices;
import com.biodigital.humansdk.HKServicesInterface;

/**
 * Sets up the BioDigital HumanKit SDK (3D anatomy models) and answers whether it can be used.
 * {@link #setup(Context)} starts the SDK validation once; the result arrives later, so callers
 * wait for {@link #isHKInitialized()} before asking {@link #isHKAvailable()}.
 */
public class HKHelper implements HKServicesInterface {

    private static HKHelper sInstance;

    private volatile boolean mSetupStarted;
    private volatile boolean mInitialized;
    private volatile boolean mAvailable;

    private HKHelper() {
    }

    /**
     * @return the single instance
     */
    @NonNull
    public static synchronized HKHelper getInstance() {
        if (sInstance == null) {
            sInstance = new HKHelper();
        }
        return sInstance;
    }

    /**
     * Starts the SDK set-up; later calls do nothing.
     */
    public void setup(@NonNull Context context) {
        synchronized (this) {
            if (mSetupStarted) {
                return;
            }
            mSetupStarted = true;
        }
        Debug.v();
        HKServices.getInstance().setup(context.getApplicationContext() != null ? context.getApplicationContext() : context, this);
    }

    /**
     * @return true once the SDK set-up has finished, either way
     */
    public boolean isHKInitialized() {
        return mInitialized;
    }

    /**
     * @return true when the SDK was set up and validated
     */
    public boolean isHKAvailable() {
        return mInitialized && mAvailable;
    }

    /**
     * @return true when the model of the content id is already on the device
     */
    public boolean isModuleDownloaded(@Nullable String contentId) {
        return contentId != null && HKServices.getInstance().isModuleDownloaded(contentId);
    }

    @Override
    public void onValidSDK() {
        Debug.v();
        mAvailable = true;
        mInitialized = true;
    }

    @Override
    public void onInvalidSDK() {
        Debug.v();
        mAvailable = false;
        mInitialized = true;
    }
}
