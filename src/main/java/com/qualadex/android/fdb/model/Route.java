/*
 * Maps one route record to a Realm row keyed by id, where short_description is the only other
 * stored value. downloadAndSaveModel fetches the full list through FdbUtils and writes the whole
 * batch to Realm in one transaction.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.List;

@Api(path = "routes")
public class Route extends RealmObject implements RealmModelDownloader {

    @PrimaryKey
    public long id;

    public String short_description;

    // Ignored data/fields
    @Ignore public String long_description;
    @Ignore public String adverb;
    @Ignore public String is_discretionary_route;
    @Ignore public String discretionary_route_admin_text;
    @Ignore public boolean is_continuous;
    @Ignore public String fdb_route_id;

    public Route() {
    }

    // Required by RealmModelDownloader.
    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        // This reads no field of the instance, so an empty unmanaged Route is enough to trigger
        // the download.
        List<Route> models = FdbUtils.downloadModel(context, Route.class); // Request web service.
        // copyToRealm inserts rather than updates, so a list id that is already stored makes Realm
        // throw and roll the transaction back.
        realm.executeTransaction(r -> r.copyToRealm(models)); // Save to database.
    }
}
