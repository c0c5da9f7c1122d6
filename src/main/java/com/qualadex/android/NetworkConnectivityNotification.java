package com.qualadex.android;

/**
 * Receives the changes of the network connectivity, see
 * {@link com.qualadex.android.fragment.BaseFragment} {@code registerForNetworkCallbacks}.
 */
public interface NetworkConnectivityNotification {

    /**
     * Called on the main thread when a network becomes available or is lost.
     *
     * @param isConnected true when a network is available.
     */
    void networkStatusChanged(boolean isConnected);
}
