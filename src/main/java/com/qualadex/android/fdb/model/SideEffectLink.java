/*
 * Maps one side-effect link record to a Realm row keyed by id, keeping only the condition,
 * frequency and severity descriptions. downloadAndSaveModel pulls every record of this class
 * through FdbUtils and stores the batch inside a single Realm transaction.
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

@Api(path = "side_effect_links")
public class SideEffectLink extends RealmObject implements RealmModelDownloader {

    @PrimaryKey
    public long id;

    public String condition_description;

    public String frequency_of_occurrence_code_description;

    public String severity_description;

    // Ignored data/fields
    @Ignore public String fdb_condition_id;
    @Ignore public String contact_physician_code_description;
    @Ignore public String labTest_code_description;
    @Ignore public String visibility_code_description;

    public SideEffectLink() {
    }

    // Required by RealmModelDownloader.
    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        // No instance state is used, so any instance, even an unmanaged empty one, can start the
        // download.
        List<SideEffectLink> models = FdbUtils.downloadModel(context, SideEffectLink.class); // Request web service.
        // copyToRealm inserts instead of updating, so an id already present in the table makes the
        // transaction throw and roll back.
        realm.executeTransaction(r -> r.copyToRealm(models)); // Save to database.
    }
}
