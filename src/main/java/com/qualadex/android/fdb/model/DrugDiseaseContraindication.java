/*
 * Model for drug-disease contraindications fetched from the drug_disease_contraindications
 * endpoint. Of the mapped fields only condition_description, id and severity_description are
 * stored, while the @Ignore fields exist only on the objects Gson builds.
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

/**
 * Drug disease contraindication Realm object.
 */
@Api(path = "drug_disease_contraindications")
public class DrugDiseaseContraindication extends RealmObject implements RealmModelDownloader {

    /**
     * Drug disease condition description.
     */
    public String condition_description;

    /**
     * Contraindication hit condition description.
     */
    @Ignore
    public String hit_condition_description;

    /**
     * Drug disease contraindication id.
     */
    @PrimaryKey
    public long id;

    /**
     * Severity.
     */
    @Ignore
    public String severity;

    /**
     * Severity description.
     */
    public String severity_description;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        // Downloads, then saves in a single transaction, so the rows land together or not at all;
        // a duplicate id aborts the whole batch.
        List<DrugDiseaseContraindication> contraindications = FdbUtils.downloadModel(context, DrugDiseaseContraindication.class);
        realm.executeTransaction(r -> r.copyToRealm(contraindications));
    }
}
