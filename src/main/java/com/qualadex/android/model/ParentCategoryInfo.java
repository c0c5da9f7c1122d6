package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * The parent category shown as the first row of its own subcategory list ("All &lt;name&gt;"), so that
 * all of its flashcards can be studied at once.
 */
public class ParentCategoryInfo extends CategoryInfo {

    public static final Parcelable.Creator<ParentCategoryInfo> CREATOR = new Parcelable.Creator<ParentCategoryInfo>() {
        @Override
        public ParentCategoryInfo createFromParcel(Parcel source) {
            return new ParentCategoryInfo(source);
        }

        @Override
        public ParentCategoryInfo[] newArray(int size) {
            return new ParentCategoryInfo[size];
        }
    };

    public ParentCategoryInfo(@NonNull CategoryInfo categoryInfo) {
        super(categoryInfo);
    }

    protected ParentCategoryInfo(@NonNull Parcel in) {
        super(in);
    }
}
