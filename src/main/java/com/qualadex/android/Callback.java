package com.qualadex.android;

/**
 * Reports the end of a background operation (state upload, content download, ...).
 */
public interface Callback {

    /**
     * Called once the operation has finished.
     *
     * @param successful true when the operation completed without errors.
     */
    void onCompleted(boolean successful);
}
