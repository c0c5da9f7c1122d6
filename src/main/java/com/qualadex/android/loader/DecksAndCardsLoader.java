package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseHelper.Tables;

import java.util.ArrayList;

/**
 * Loads the decks of a deck dashboard widget ("showcase" or "block"), each with its cards.
 */
public class DecksAndCardsLoader extends AsyncTaskLoader<ArrayList<DeckAsset>> {
    // ============================================================
    // Members
    // ============================================================
    private DashboardWidgetAsset mDashboardWidgetAsset;

    // ============================================================
    // Constructors
    // ============================================================

    /**
     * @param context the context
     * @param args    arguments of the widget fragment, holding its dashboard widget ("args_dashboard_widget")
     */
    public DecksAndCardsLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);

        Debug.v("args: %s", args);

        if (args != null) {
            mDashboardWidgetAsset = args.getParcelable("args_dashboard_widget");
        }
    }

    // ============================================================
    // AsyncTaskLoader Overrides
    // ============================================================
    @Override
    protected void onStartLoading() {
        Debug.v();

        forceLoad();
    }

    @Nullable
    @Override
    public ArrayList<DeckAsset> loadInBackground() {
        Debug.v();

        Context context = getContext();
        ArrayList<DeckAsset> deckAssets = new ArrayList<>();

        if (mDashboardWidgetAsset != null) {
            Cursor cursor = context.getContentResolver().query(
                    buildDecksUri(String.valueOf(mDashboardWidgetAsset.getId())),
                    DeckAsset.PROJECTION_ATTACHMENTS,
                    null,
                    null,
                    "dashboard_widgets_decks.sort_order");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    deckAssets.add(new DeckAsset(cursor));
                }
                cursor.close();
            }

            for (DeckAsset deckAsset : deckAssets) {
                deckAsset.setCards(AssetHelper.loadCardAssets(context, deckAsset.getId()));
            }
        }

        Debug.v("decks: %d", deckAssets.size());
        return deckAssets;
    }

    // ============================================================
    // Helpers
    // ============================================================

    /**
     * @param dashboardWidgetId id of a dashboard widget
     * @return dashboard_widgets_decks/dashboard_widgets/{id}/decks: the decks of the widget, with their icon
     */
    @NonNull
    private static Uri buildDecksUri(@NonNull String dashboardWidgetId) {
        return DatabaseContract.DashboardWidgetsDecks.CONTENT_URI.buildUpon()
                .appendPath(Tables.DASHBOARD_WIDGETS)
                .appendPath(dashboardWidgetId)
                .appendPath(Tables.DECKS)
                .build();
    }
}
