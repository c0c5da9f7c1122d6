package com.qualadex.android.provider;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * Query parameters that callers add to {@link DatabaseContract} URIs to change how
 * {@link DatabaseProvider} handles them, and the sync adapter's inserts of join-table rows.
 */
public final class DatabaseContractHelper {

    /**
     * Query parameter asking for a SELECT DISTINCT.
     */
    private static final String QUERY_PARAMETER_DISTINCT = "distinct";

    /**
     * Query parameter naming the user to act for instead of the active user.
     */
    private static final String QUERY_PARAMETER_OVERRIDE_USER_ID = "overrideUserId";

    /**
     * Query parameter marking a call from the sync adapter (no change notifications).
     */
    private static final String QUERY_PARAMETER_CALLER_IS_SYNC_ADAPTER = "callerIsSyncAdapter";

    private DatabaseContractHelper() {
    }

    /**
     * Adds, as the sync adapter, the inserts of the join-table rows that link an asset to each of the given ids.
     *
     * @param operations   the batch to add to
     * @param joinUri      the join table's URI
     * @param ownColumn    the join table's column of the asset's id
     * @param ownId        the asset's id
     * @param linkedColumn the join table's column of the linked ids
     * @param linkedIds    the linked ids, or null for none
     */
    public static void addLinkInserts(ArrayList<ContentProviderOperation> operations, Uri joinUri, String ownColumn,
                                      long ownId, String linkedColumn, @Nullable int[] linkedIds) {
        if (linkedIds == null) {
            return;
        }
        for (int linkedId : linkedIds) {
            final ContentValues values = new ContentValues();
            values.put(ownColumn, ownId);
            values.put(linkedColumn, linkedId);
            operations.add(ContentProviderOperation.newInsert(setUriAsCalledFromSyncAdapter(joinUri)).withValues(values).build());
        }
    }

    /**
     * Prefixes the first column of a projection so that the query selects distinct rows,
     * e.g. {@code "attachments.id"} → {@code "distinct attachments.id"}.
     *
     * @param parameter first projection column
     * @return the column prefixed with DISTINCT
     */
    public static String formatQueryDistinctParameter(String parameter) {
        return QUERY_PARAMETER_DISTINCT + " " + parameter;
    }

    /**
     * @param uri content URI
     * @return whether the query on this URI asks for distinct rows
     */
    public static boolean isQueryDistinct(Uri uri) {
        return !TextUtils.isEmpty(uri.getQueryParameter(QUERY_PARAMETER_DISTINCT));
    }

    /**
     * @param uri content URI
     * @return the user id set by {@link #addOverrideUserId}, or {@code null}
     */
    @Nullable
    public static String getOverrideUserId(Uri uri) {
        return uri.getQueryParameter(QUERY_PARAMETER_OVERRIDE_USER_ID);
    }

    /**
     * Makes the provider act for the given user instead of the active one.
     *
     * @param uri    content URI
     * @param userId user id
     * @return the URI with the override parameter
     */
    public static Uri addOverrideUserId(Uri uri, String userId) {
        return uri.buildUpon().appendQueryParameter(QUERY_PARAMETER_OVERRIDE_USER_ID, userId).build();
    }

    /**
     * @param uri content URI
     * @return whether the URI was marked by {@link #setUriAsCalledFromSyncAdapter}
     */
    public static boolean isUriCalledFromSyncAdapter(Uri uri) {
        return uri.getBooleanQueryParameter(QUERY_PARAMETER_CALLER_IS_SYNC_ADAPTER, false);
    }

    /**
     * Marks the URI as used by the sync adapter, so the provider does not notify observers of changes.
     *
     * @param uri content URI
     * @return the marked URI
     */
    public static Uri setUriAsCalledFromSyncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(QUERY_PARAMETER_CALLER_IS_SYNC_ADAPTER, "true").build();
    }
}
