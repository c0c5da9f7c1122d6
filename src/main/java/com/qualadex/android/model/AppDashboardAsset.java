/*
 * Models an app dashboard record and its list of widget links. Each record moves between JSON
 * (through Gson's @Expose fields), a database row read through a Cursor, and
 * ContentProviderOperation lists for the app_dashboards and app_dashboards_dashboard_widgets
 * tables. The Cursor constructor fills only the dashboard's own columns, so the widget list comes
 * only from JSON or from setAppDashboardDashboardWidgets. createInsertDatabaseOperations builds
 * the dashboard row first and then one row per non-deleted widget keyed by this asset's id, so id
 * must be set before it is called.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@Api(path = "app_dashboards", deltas = false)
public class AppDashboardAsset extends BaseAsset {

    /**
     * Creator interface required to create an AppDashboardAsset from a {@link Parcel}.
     */
    @SuppressWarnings("unused")
    public static final Creator<AppDashboardAsset> CREATOR = new Creator<AppDashboardAsset>() {

        public AppDashboardAsset createFromParcel(Parcel in) {
            return new AppDashboardAsset(in);
        }

        public AppDashboardAsset[] newArray(int size) {
            return new AppDashboardAsset[size];
        }

    };

    /**
     * One JSON element linking the dashboard to a widget; it stores no dashboard id of its own and
     * takes the parent's id only when it is turned into ContentValues.
     */
    public static class AppDashboardDashboardWidget {

        /**
         * When true, createInsertDatabaseOperations skips this entry; the flag itself is never
         * written to a column.
         */
        @Expose
        private boolean deleted;

        @Expose
        private int dashboard_widget_id;

        @Expose
        private boolean hidden;

        /**
         * The JSON key is order, but the field and the column are sort_order, so {"order": 2} ends
         * up as column sort_order = 2.
         */
        @SerializedName("order")
        @Expose
        private int sort_order;

        /**
         * The caller passes appDashboardId because the widget does not hold it; deleted is left
         * out of the row.
         */
        @NonNull
        public ContentValues getContentValues(int appDashboardId) {
            ContentValues contentValues = new ContentValues();

            contentValues.put("app_dashboard_id",  appDashboardId);
            contentValues.put("dashboard_widget_id",  dashboard_widget_id);
            contentValues.put("sort_order",  sort_order);
            contentValues.put("hidden",  hidden);

            return contentValues;
        }

        public int getDashboardWidgetId() {
            return dashboard_widget_id;
        }

        public int getSortOrder() {
            return sort_order;
        }

        public boolean isDeleted() {
            return deleted;
        }

        public boolean isHidden() {
            return hidden;
        }

        public void setDashboardWidgetId(int dashboardWidgetId) {
            this.dashboard_widget_id = dashboardWidgetId;
        }

        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public void setSortOrder(int sortOrder) {
            this.sort_order = sortOrder;
        }

    }

    @Expose
    private String name;

    @Expose
    private String platform;

    @Expose
    private String user_classification;

    /**
     * Stays null unless it is set from JSON or by the setter, because the Cursor constructor never
     * reads it.
     */
    @Expose
    private ArrayList<AppDashboardDashboardWidget> app_dashboards_dashboard_widgets;

    public AppDashboardAsset() {
        super();
    }

    // Builds an asset from a database row.
    public AppDashboardAsset(Cursor cursor) {
        super(cursor);

        int columnIndex;

        // name
        columnIndex = cursor.getColumnIndex("name");
        // getColumnIndex returns -1 when the projection lacks the column, so a partial projection
        // leaves the field null instead of failing.
        if(columnIndex != -1) {
            this.name = cursor.getString(columnIndex);
        }

        // platform
        columnIndex = cursor.getColumnIndex("platform");
        if(columnIndex != -1) {
            this.platform = cursor.getString(columnIndex);
        }

        // user_classification
        columnIndex = cursor.getColumnIndex("user_classification");
        if(columnIndex != -1) {
            this.user_classification = cursor.getString(columnIndex);
        }

    }

    // Constructor used by AppDashboardAsset.CREATOR (Parcelable interface).
    private AppDashboardAsset(Parcel in) {
        super(in);

        // Only the base fields are parcelled.
    }

    /**
     * Builds, without running, a single delete on the app_dashboards URI that selects the row by
     * this asset's id.
     */
    @Override
    @NonNull
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation contentProviderOperation;

        // app_dashboards
        contentProviderOperation = ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build();
        contentProviderOperations.add(contentProviderOperation);

        return contentProviderOperations;
    }

    /**
     * Operations come back in order: the dashboard insert at index 0, then one insert for each
     * widget whose deleted flag is false. With three widgets and one of them deleted, the list
     * holds 3 operations.
     */
    @Override
    @NonNull
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation contentProviderOperation;

        // app_dashboards
        contentProviderOperation = ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build();
        contentProviderOperations.add(contentProviderOperation);

        // app_dashboards_dashboard_widgets
        if(this.app_dashboards_dashboard_widgets != null) {
            for(AppDashboardDashboardWidget appDashboardDashboardWidget : this.app_dashboards_dashboard_widgets) {
                if (!appDashboardDashboardWidget.isDeleted()) {
                    // Each widget row carries this.id directly rather than a back-reference to the
                    // first insert, so the id must already be known.
                    contentProviderOperation = ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.AppDashboardsDashboardWidgets.CONTENT_URI))
                            .withValues(appDashboardDashboardWidget.getContentValues(id))
                            .build();
                    contentProviderOperations.add(contentProviderOperation);
                }
            }
        }

        return contentProviderOperations;
    }

    /**
     * Zero signals that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares id and the exposed fields, including the widget list; the list compares its entries
     * with Object.equals, since the nested class defines no equals of its own.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        AppDashboardAsset that = (AppDashboardAsset) other;

        return id == that.id
                && Objects.equals(name, that.name)
                && Objects.equals(platform, that.platform)
                && Objects.equals(user_classification, that.user_classification)
                && Objects.equals(app_dashboards_dashboard_widgets, that.app_dashboards_dashboard_widgets);
    }

    /**
     * Returns the stored list itself, which may be null, so changes the caller makes show up in
     * later inserts.
     */
    public ArrayList<AppDashboardDashboardWidget> getAppDashboardsDashboardWidgets() {
        return this.app_dashboards_dashboard_widgets;
    }

    /**
     * Starts from the base class's values and adds the three dashboard columns; widgets go to
     * their own table instead.
     */
    @Override
    @NonNull
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();

        contentValues.put("name", name);
        contentValues.put("platform", platform);
        contentValues.put("user_classification", user_classification);

        return contentValues;
    }

    @Override
    @NonNull
    public Uri getDatabaseUri() {
        return DatabaseContract.AppDashboards.CONTENT_URI;
    }

    public String getName() {
        return this.name;
    }

    public String getPlatform() {
        return this.platform;
    }

    public String getUserClassification() {
        return this.user_classification;
    }

    /**
     * Hashes the same fields that equals compares, which keeps the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, name, platform, user_classification, app_dashboards_dashboard_widgets);
    }

    /**
     * Keeps the given list itself, so later edits to it by the caller change this asset.
     */
    public void setAppDashboardDashboardWidgets(@NonNull ArrayList<AppDashboardDashboardWidget> appDashboardDashboardWidgets) {
        this.app_dashboards_dashboard_widgets = appDashboardDashboardWidgets;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setUserClassification(String userClassification) {
        this.user_classification = userClassification;
    }

    /**
     * This must stay in step with the Parcel constructor: anything added here has to be read there
     * in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
