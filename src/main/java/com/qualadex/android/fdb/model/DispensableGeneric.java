/*
 * Model for dispensable generics, downloaded from the dispensable_generics endpoint and saved to
 * Realm keyed by id.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

/**
 * DispensableGeneric Realm object.
 */
@Api(path = "dispensable_generics")
public class DispensableGeneric extends RealmObject implements RealmModelDownloader {

    /**
     * Dispensable Generic description.
     */
    public String dispensable_generic_description;
    /**
     * Primary key: copyToRealm throws if a downloaded id is already stored, and that cancels the
     * whole save transaction.
     */
    @PrimaryKey
    public long id;

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        List<DispensableGeneric> dispensableGenerics = FdbUtils.downloadModel(context, DispensableGeneric.class);
        realm.executeTransaction(r -> r.copyToRealm(dispensableGenerics));
    }
}
