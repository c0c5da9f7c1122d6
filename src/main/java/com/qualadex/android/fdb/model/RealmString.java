package com.qualadex.android.fdb.model;

import io.realm.RealmObject;
import io.realm.annotations.Index;

/**
 * Realm wrapper for a single indexed String value.
 */
public class RealmString extends RealmObject {

    /**
     * Indexed so that queries filtering on this value avoid scanning every row.
     */
    @Index
    public String value;

    public RealmString() {
    }

    public RealmString(String value) {
        this.value = value;
    }
}
