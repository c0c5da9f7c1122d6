package com.qualadex.android.network;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Assets downloaded from one endpoint (all pages), with the status of the last request and the
 * server time to send as {@code HLT-Last-Updated-At} next time.
 *
 * @param <T> asset class.
 */
public class AssetData<T> {

    public ArrayList<T> assets = new ArrayList<>();
    public long lastUpdatedAt;
    public int status;
    public boolean successful;

    public AssetData() {
    }

    @NonNull
    @Override
    public String toString() {
        return "AssetData{successful=" + successful + ", status=" + status + ", lastUpdatedAt=" + lastUpdatedAt
                + ", assets=" + assets.size() + "}";
    }
}
