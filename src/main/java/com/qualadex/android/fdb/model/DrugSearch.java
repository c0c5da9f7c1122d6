package com.qualadex.android.fdb.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Index;

/**
 * One searchable drug name (generic or brand) and the generic drug it leads to. Built locally from
 * the generic drugs by {@link com.qualadex.android.fdb.FdbUtils#createDatabase}.
 */
public class DrugSearch extends RealmObject {

    /**
     * Id of the {@link GenericDrug} the name belongs to.
     */
    public long generic_drug_id;

    /**
     * The name shown in the list.
     */
    @Index
    public String name;

    /**
     * Whether the name is a generic name (shown bold) rather than a brand name.
     */
    public boolean is_generic;

    /**
     * Every generic and brand name of the drug: the search matches any of them.
     */
    public RealmList<RealmString> realm_strings;

    public DrugSearch() {
        realm_strings = new RealmList<>();
    }
}
