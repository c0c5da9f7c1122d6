/*
 * Stores patient education monographs, each with its id and a list of sections, and loads them
 * from a download in one transaction. GenericDrug links to these rows by id. The sections arrive
 * nested in each monograph, and copyToRealm writes them along with it, with no lookup step.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
@Api(path = "patient_education_monographs")
public class PatientEducationMonograph extends RealmObject implements RealmModelDownloader {
    @PrimaryKey
    public long id;

    public RealmList<PatientEducationMonographSection> sections;

    // No list is created here, so sections stays null unless the download sets it.
    public PatientEducationMonograph() {
    }

    @Override
    public void downloadAndSaveModel(@NonNull final Context context, @NonNull Realm realm) {
        // Download list of models.
        final List<PatientEducationMonograph> models = FdbUtils.downloadModel(context, PatientEducationMonograph.class);

        // Start local transaction for insertion.
        realm.executeTransaction(db -> db.copyToRealm(models));
    }
}
