package com.qualadex.android;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncContentAdapter;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The backend stand-in's content (backend/content.json), stored as the content sync stores it: each endpoint's
 * response parsed by AssetFactory and written with the assets' own batch operations, in SyncContentAdapter's order.
 */
public final class ContentFixture {

    private ContentFixture() {
    }

    /** The records of one content endpoint, e.g. "flashcards". */
    public static JsonArray records(String path) {
        return data().getAsJsonObject("content").getAsJsonArray(path);
    }

    /** The app record (GET /app). */
    public static String app() {
        return data().get("app").toString();
    }

    /** The response of an endpoint as the server gives it: {"path": [...], "meta": {"total_records": n}}. */
    public static String response(String path) {
        JsonObject response = new JsonObject();
        response.add(path, records(path));
        JsonObject meta = new JsonObject();
        meta.addProperty("total_records", records(path).size());
        response.add("meta", meta);
        return response.toString();
    }

    /** Syncs the app and every content endpoint, then forgets the status and app singletons read before. */
    @SuppressWarnings("unchecked")
    public static void sync(Context context) throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(
                AssetFactory.createAssetFromResponse(AppAsset.class, app()).createInsertDatabaseOperations());
        for (Class<? extends Syncable> assetClass : SyncContentAdapter.sAssets) {
            String path = assetClass.getAnnotation(Api.class).path();
            for (Asset asset : AssetFactory.createAssetsFromResponse((Class<? extends Asset>) assetClass, response(path)).assets) {
                operations.addAll(((BaseAsset) asset).createInsertDatabaseOperations());
            }
        }
        context.getContentResolver().applyBatch(DatabaseContract.CONTENT_AUTHORITY, operations);
        App.destroy();
        FlashcardStatus.destroy();
        // CategoryStatus has no destroy(): its ids would stay those of an earlier test's empty database
        Field instance = CategoryStatus.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static JsonObject data() {
        return JsonParser.parseReader(new InputStreamReader(ContentFixture.class.getResourceAsStream("/backend/content.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
