package com.qualadex.android.adapter;

/**
 * Implemented by view holders that fill their views themselves from the data they hold.
 */
public interface ViewHolderBinder {

    /**
     * Fills the holder's views with its current data.
     */
    void bind();
}
