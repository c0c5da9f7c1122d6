package com.qualadex.android.model;

/**
 * An asset that can be shown as an image in an image dialog.
 */
public interface Imagery {

    /**
     * @return the image url (remote, or the cached image key).
     */
    String getUrl();

    /**
     * @return true when the image must be loaded from the device's image cache rather than the network.
     */
    boolean isLoadFromStorage();

    /**
     * Sets the image url.
     */
    void setUrl(String url);
}
