package com.qualadex.android.fdb;

import android.content.Context;

import androidx.annotation.NonNull;

import io.realm.Realm;

/**
 * A drug-data model that fills its own Realm table from the drug-data web service.
 */
public interface RealmModelDownloader {

    /**
     * Downloads every record of the model and saves it, linked to the records it refers to, in the Realm.
     *
     * @param context Context.
     * @param realm   The Realm that is being built.
     */
    void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm);
}
