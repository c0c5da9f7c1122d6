/*
 * Stores lactation precautions that GenericDrug and GenericDrugRoute link to by id, and refreshes
 * them from a download in one transaction. The three int codes and
 * precautions_lactation_description are @Ignore. Only the id, narrative and the text descriptions
 * of severity, lactation effect and excretion effect are kept.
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
@Api(path = "precautions_lactations")
public class PrecautionsLactation extends RealmObject implements RealmModelDownloader {
    @PrimaryKey
    public long id;
    public String narrative;

    public String severity_description;
    public String lactation_effect_code_description;
    public String excretion_effect_code_description;

    @Ignore
    public String precautions_lactation_description;

    // The numeric codes are read from the download but not stored, so only the *_description
    // strings survive the save.
    @Ignore
    public int severity;

    @Ignore
    public int lactation_effect_code;

    @Ignore
    public int excretion_effect_code;

    public PrecautionsLactation() {
    }

    // copyToRealm throws on an id already stored, which cancels the whole list.
    @Override
    public void downloadAndSaveModel(@NonNull final Context context, @NonNull Realm realm) {
        // Download list of models.
        final List<PrecautionsLactation> models = FdbUtils.downloadModel(context, PrecautionsLactation.class);

        // Start local transaction for insertion.
        realm.executeTransaction(db -> db.copyToRealm(models));
    }
}
