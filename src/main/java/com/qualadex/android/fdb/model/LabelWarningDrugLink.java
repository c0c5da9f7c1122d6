/*
 * Stores label warning drug links, which GenericDrug links to by id, and refreshes them from a
 * download. Only the id is persisted; label_warning_text is @Ignore, so it is read from the
 * download but not written to Realm.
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
@Api(path = "label_warning_drug_links")
public class LabelWarningDrugLink extends RealmObject implements RealmModelDownloader {
    @PrimaryKey
    public long id;

    @Ignore
    public String label_warning_text;

    public LabelWarningDrugLink() {
    }

    // Downloads the whole list, then writes every row in one transaction. copyToRealm throws on an
    // id already stored, which cancels the whole batch.
    @Override
    public void downloadAndSaveModel(@NonNull final Context context, @NonNull Realm realm) {
        // Download list of models.
        final List<LabelWarningDrugLink> models = FdbUtils.downloadModel(context, LabelWarningDrugLink.class);

        // Start local transaction for insertion.
        realm.executeTransaction(db -> db.copyToRealm(models));
    }
}
