package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseHelper.Tables;

import java.util.ArrayList;

/**
 * Loads the dashboard widgets of a dashboard, in their order. The dashboard is the app dashboard
 * the navigation item points to or, without one, the mobile dashboard of the user's classification.
 */
public class DashboardWidgetLoader extends AsyncTaskLoader<ArrayList<DashboardWidgetAsset>> {
    // ============================================================
    // Members
    // ============================================================
    private NavigationItemAsset mNavigationItemAsset;
    /** The widgets loaded, kept: a return to the dashboard delivers them instead of loading them again. */
    private ArrayList<DashboardWidgetAsset> mDashboardWidgetAssets;

    // ============================================================
    // Constructors
    // ============================================================

    /**
     * @param context the context
     * @param args    holds the dashboard's navigation item ("key_navigation_item_asset")
     */
    public DashboardWidgetLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);

        Debug.v("args: %s", args);

        if (args != null) {
            mNavigationItemAsset = args.getParcelable("key_navigation_item_asset");
        }
    }

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        Debug.v();

        if (mDashboardWidgetAssets == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public ArrayList<DashboardWidgetAsset> loadInBackground() {
        Debug.v();

        ContentResolver contentResolver = getContext().getContentResolver();
        ArrayList<DashboardWidgetAsset> dashboardWidgetAssets = new ArrayList<>();

        int appDashboardId = (mNavigationItemAsset != null) ? mNavigationItemAsset.getResourceId() : 0;
        Uri uri = (appDashboardId != 0)
                ? DatabaseContract.AppDashboardsDashboardWidgets.buildAppDashboardUri(String.valueOf(appDashboardId))
                : buildAllDashboardWidgetsUri();
        Debug.v("appDashboardId: %d, uri: %s", appDashboardId, uri);

        Cursor cursor = contentResolver.query(uri,
                DashboardWidgetAsset.PROJECTION,
                "dashboard_widgets.id IS NOT NULL",
                null,
                "app_dashboards_dashboard_widgets.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                dashboardWidgetAssets.add(new DashboardWidgetAsset(cursor));
            }
            cursor.close();
        }

        // Resolve the icon of each widget.
        for (DashboardWidgetAsset dashboardWidgetAsset : dashboardWidgetAssets) {
            if (dashboardWidgetAsset.getIconAttachmentId() != 0) {
                AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(contentResolver, dashboardWidgetAsset.getIconAttachmentId());
                if (attachmentAsset != null) {
                    String iconUrl = attachmentAsset.getLargeContentUrl();
                    if (TextUtils.isEmpty(iconUrl)) {
                        iconUrl = attachmentAsset.getUrl();
                    }
                    dashboardWidgetAsset.setIconAttachmentUrl(iconUrl);
                }
            }
        }

        Debug.v("dashboardWidgets: %d", dashboardWidgetAssets.size());
        mDashboardWidgetAssets = dashboardWidgetAssets;
        return dashboardWidgetAssets;
    }

    // ============================================================
    // Helpers
    // ============================================================

    /**
     * @return app_dashboards/dashboard_widgets: the visible widgets of the mobile dashboards of the
     * user's classification
     */
    @NonNull
    private static Uri buildAllDashboardWidgetsUri() {
        return DatabaseContract.AppDashboards.CONTENT_URI.buildUpon()
                .appendPath(Tables.DASHBOARD_WIDGETS)
                .build();
    }
}
