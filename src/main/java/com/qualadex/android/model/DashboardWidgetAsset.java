/*
 * Model for a dashboard widget that maps its JSON fields to a content-provider row and to a
 * Parcel. getContentValues and the Cursor constructor share the same six column names, and the
 * insert and delete builders turn them into sync-adapter operations. equals and hashCode compare
 * the id together with those six fields. iconAttachmentUrl is not marked @Expose and is neither
 * stored in nor read from the database; it travels only through its setter and the Parcel.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

import javax.annotation.Nullable;

@Api(path = "dashboard_widgets")
public class DashboardWidgetAsset extends BaseAsset {
    /**
     * Prefixes each column with the dashboard_widgets table so it stays unambiguous in a query
     * that also selects from other tables.
     */
    public static final String[] PROJECTION = new String[] {
            "dashboard_widgets.id",
            "dashboard_widgets.name",
            "dashboard_widgets.navigation_group_id",
            "dashboard_widgets.widget_type",
            "dashboard_widgets.question_id",
            "dashboard_widgets.icon_attachment_id",
            "dashboard_widgets.config"
    };

    @Expose private String name;
    @Expose private int navigation_group_id;
    @Expose private String widget_type;
    @Expose private int question_id;
    @Expose private int icon_attachment_id;
    @Expose private String config;

    /**
     * Stays null after the Cursor constructor; only setIconAttachmentUrl or the Parcel constructor
     * assign it.
     */
    private String iconAttachmentUrl;

    public DashboardWidgetAsset() {
        super();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operationArrayList = new ArrayList<>();
        operationArrayList.add(
                ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                        getDatabaseUri()))
                        .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        operationArrayList.add(
                ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                        DatabaseContract.AppDashboardsDashboardWidgets.CONTENT_URI))
                        .withSelection("dashboard_widget_id=?", new String[]{String.valueOf(id)}).build());
        return operationArrayList;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operationArrayList = new ArrayList<>();
        operationArrayList.add(
                ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                        getDatabaseUri()))
                        .withValues(getContentValues()).build());
        return operationArrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DashboardWidgetAsset that = (DashboardWidgetAsset) o;
        return id == that.id &&
                Objects.equals(name, that.name) &&
                navigation_group_id == that.navigation_group_id &&
                Objects.equals(widget_type, that.widget_type) &&
                question_id == that.question_id &&
                icon_attachment_id == that.icon_attachment_id &&
                Objects.equals(config, that.config);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, navigation_group_id, widget_type, question_id, icon_attachment_id, config);
    }

    public String getConfig() {
        return config;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("navigation_group_id", navigation_group_id);
        values.put("widget_type", widget_type);
        values.put("question_id", question_id);
        values.put("icon_attachment_id", icon_attachment_id);
        values.put("config", config);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.DashboardWidgets.CONTENT_URI;
    }

    public int getIconAttachmentId() {
        return icon_attachment_id;
    }

    public String getIconAttachmentUrl() {
        return iconAttachmentUrl;
    }

    public String getName() {
        return name;
    }

    public int getNavigationGroupId() {
        return navigation_group_id;
    }

    public int getQuestionId() {
        return question_id;
    }

    public String getWidgetType() {
        return widget_type;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setIconAttachmentId(int icon_attachment_id) {
        this.icon_attachment_id = icon_attachment_id;
    }

    public void setIconAttachmentUrl(String iconAttachmentUrl) {
        this.iconAttachmentUrl = iconAttachmentUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNavigationGroupId(int navigation_group_id) {
        this.navigation_group_id = navigation_group_id;
    }

    public void setQuestionId(int question_id) {
        this.question_id = question_id;
    }

    public void setWidgetType(String widget_type) {
        this.widget_type = widget_type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(navigation_group_id);
        dest.writeString(widget_type);
        dest.writeInt(question_id);
        dest.writeInt(icon_attachment_id);
        dest.writeString(config);
        dest.writeString(iconAttachmentUrl);
    }

    public static final Parcelable.Creator<DashboardWidgetAsset> CREATOR
            = new Parcelable.Creator<DashboardWidgetAsset>() {
        @Override
        public DashboardWidgetAsset createFromParcel(Parcel in) {
            return new DashboardWidgetAsset(in);
        }

        @Override
        public DashboardWidgetAsset[] newArray(int size) {
            return new DashboardWidgetAsset[size];
        }
    };

    /**
     * Reads each column only if the cursor has it, so a missing column leaves that field at 0 or
     * null; iconAttachmentUrl is not read here.
     */
    public DashboardWidgetAsset(Cursor cursor) {
        super(cursor);

        int columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1) {
            name = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("navigation_group_id");
        if (columnIndex != -1) {
            navigation_group_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("widget_type");
        if (columnIndex != -1) {
            widget_type = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("question_id");
        if (columnIndex != -1) {
            question_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("icon_attachment_id");
        if (columnIndex != -1) {
            icon_attachment_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("config");
        if (columnIndex != -1) {
            config = cursor.getString(columnIndex);
        }
    }

    public DashboardWidgetAsset(Parcel in) {
        // Mirrors writeToParcel field for field, including iconAttachmentUrl, which the cursor
        // path never sets.
        super(in);
        name = in.readString();
        navigation_group_id = in.readInt();
        widget_type = in.readString();
        question_id = in.readInt();
        icon_attachment_id = in.readInt();
        config = in.readString();
        iconAttachmentUrl = in.readString();
    }
}
