/*
 * Model for drug-drug interactions fetched from the drug_drug_interactions endpoint and stored by
 * id; clinical_effect_2_desc is marked @Ignore, so it is read from JSON but dropped when copied
 * into Realm.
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
 * DrugDrugInteraction realm object.
 * */
@Api(path = "drug_drug_interactions")
public class DrugDrugInteraction extends RealmObject implements RealmModelDownloader {

    /**
     * Primary key.
     * */
    @PrimaryKey
    public long id;

    /**
     * Clinical effect 1 description.
     * */
    public String clinical_effect_1_desc;

    /**
     * Clinical effect 2 description.
     * */
    @Ignore
    public String clinical_effect_2_desc;

    /**
     * Interaction description.
     * */
    public String interaction_description;

    /**
     * Severity description.
     * */
    public String severity_description;

    /**
     * Called by FdbUtils.createDatabase with its open Realm; an exception here, such as a
     * duplicate id, cancels this transaction and is logged by that caller.
     */
    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        List<DrugDrugInteraction> drugDrugInteractions = FdbUtils.downloadModel(context, DrugDrugInteraction.class);
        realm.executeTransaction(r -> r.copyToRealm(drugDrugInteractions));
    }
}
