package com.qualadex.android.fdb.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.util.List;

/**
 * Classification Realm object.
 * */
@Api(path = "classifications")
public class Classification extends RealmObject implements RealmModelDownloader {

        /** Classification id. */
        public long id;

        /** Description of the classification. */
        public String classification_description;

        /** Classification type description. */
        @Ignore
        public String classification_type_code_description;

        /** Parent classification description. */
        @Ignore
        public String parent_classification_description;

        /** Ultimate parent classification description. */
        @Ignore
        public String ultimate_parent_classification_description;

        /**
         * Method used to create local DB instance from the download API Data.
         *
         * @param context Application context.
         * @param realm Local realm database instance.
         * */
        @Override
        public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
                // Gson also fills the @Ignore fields, but only id and classification_description
                // are stored.
                List<Classification> classificationList = FdbUtils.downloadModel(context, Classification.class);
                // There is no primary key, so rows with repeated ids are all inserted. Exceptions
                // propagate to the per-class catch in createDatabase.
                realm.executeTransaction(r -> r.copyToRealm(classificationList));
        }
}
