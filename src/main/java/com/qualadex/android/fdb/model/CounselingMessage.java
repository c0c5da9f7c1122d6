/*
 * Model for counseling messages that downloads its rows from the counseling_messages endpoint and
 * saves them to Realm; id is the primary key, and priority is filled by Gson but not stored.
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
 * Counseling message class.
 */
@Api(path = "counseling_messages")
public class CounselingMessage extends RealmObject implements RealmModelDownloader {

    /**
     * Counseling message id.
     */
    @PrimaryKey
    public long id;

    /**
     * Counseling message text.
     */
    public String patient_text;

    /**
     * Counseling message priority.
     */
    @Ignore
    public int priority;
    public String professional_text;

    /**
     * Saves the whole list in one transaction; an id that is already stored makes copyToRealm
     * throw, which cancels the transaction so none of the rows are kept.
     */
    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        List<CounselingMessage> counselingMessages = FdbUtils.downloadModel(context, CounselingMessage.class);
        realm.executeTransaction(r -> r.copyToRealm(counselingMessages));
    }
}
