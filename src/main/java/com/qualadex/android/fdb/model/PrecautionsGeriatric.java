/*
 * Stores geriatric precautions that GenericDrug and GenericDrugRoute link to by id, and loads them
 * from a download in one transaction. Only id, narrative and severity_description are persisted.
 * The description, severity code, id string and the boolean list and risk flags are @Ignore, so
 * they are read from the download but dropped on save.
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
@Api(path = "precautions_geriatrics")
public class PrecautionsGeriatric extends RealmObject implements RealmModelDownloader {
    @PrimaryKey
    public long id;
    public String narrative;

    public String severity_description;

    @Ignore
    public String precautions_geriatric_description;

    @Ignore
    public String severity;

    @Ignore
    public String fdb_precautions_geriatric_id;

    // These flags are never stored, so on a row read back from Realm they are false unless set on
    // that object.
    @Ignore
    public boolean is_on_Beers_list;

    @Ignore
    public boolean is_on_HEDIS_list;

    @Ignore
    public boolean is_on_STOPP_list;

    @Ignore
    public boolean has_pulmonary_risk;

    @Ignore
    public boolean has_hepatic_risk;

    @Ignore
    public boolean has_cardiovascular_risk;

    @Ignore
    public boolean has_neurological_risk;

    @Ignore
    public boolean has_endocrine_risk;

    @Ignore
    public boolean has_renal_risk;

    public PrecautionsGeriatric() {
    }

    // Saves in one transaction. These rows must be stored before GenericDrug.downloadAndSaveModel
    // runs, since that method finds them by query.
    @Override
    public void downloadAndSaveModel(@NonNull final Context context, @NonNull Realm realm) {
        // Download list of models.
        final List<PrecautionsGeriatric> models = FdbUtils.downloadModel(context, PrecautionsGeriatric.class);

        // Start local transaction for insertion.
        realm.executeTransaction(db -> db.copyToRealm(models));
    }
}
