package com.qualadex.android.fdb.model;

import io.realm.RealmObject;

/**
 * A section of a {@link PatientEducationMonograph}; its code tells what the text is about
 * (e.g. "U" for the indications for use, "V" for other uses).
 */
public class PatientEducationMonographSection extends RealmObject {

    public String sectionCode;

    public String text;

    public PatientEducationMonographSection() {
    }
}
