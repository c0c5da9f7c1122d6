/*
 * Stores pregnancy precautions that GenericDrug and GenericDrugRoute link to by id, and loads them
 * from a download in one transaction. Unlike the lactation and geriatric forms, severity is kept
 * here as a persisted string next to narrative and severity_description. Only
 * precautions_pregnancy_description is @Ignore.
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

@SuppressWarnings({"unused", "WeakerAccess"})
@Api(path = "precautions_pregnancies")
public class PrecautionsPregnancy extends RealmObject implements RealmModelDownloader {
    @PrimaryKey
    public long id;
    public String narrative;

    public String severity;
    public String severity_description;

    @Ignore
    public String precautions_pregnancy_description;

    public PrecautionsPregnancy() {
    }

    // Must run before GenericDrug.downloadAndSaveModel so that its id lookups find these rows.
    @Override
    public void downloadAndSaveModel(@NonNull final Context context, @NonNull Realm realm) {
        // Download list of models.
        final List<PrecautionsPregnancy> models = FdbUtils.downloadModel(context, PrecautionsPregnancy.class);

        // Start local transaction for insertion.
        realm.executeTransaction(db -> db.copyToRealm(models));
    }
}
