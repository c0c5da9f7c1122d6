package com.qualadex.android.model;

import java.util.ArrayList;

/**
 * Assets parsed from one API response by {@link ResponseAssetDeserializer}, with the total number of
 * records the server reported for paging ({@code meta.total_records}, 0 when absent).
 *
 * @param <T> asset class.
 */
public class ResponseData<T> {

    public ArrayList<T> assets = new ArrayList<>();
    public int totalRecords;

    public ResponseData() {
    }
}
