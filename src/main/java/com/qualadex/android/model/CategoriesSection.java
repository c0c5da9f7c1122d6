package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A section header in a category list (e.g. the name of the purchase order the following categories
 * belong to).
 */
public class CategoriesSection extends CategoryInfo {

    public static final Parcelable.Creator<CategoriesSection> CREATOR = new Parcelable.Creator<CategoriesSection>() {
        @Override
        public CategoriesSection createFromParcel(Parcel source) {
            return new CategoriesSection(source);
        }

        @Override
        public CategoriesSection[] newArray(int size) {
            return new CategoriesSection[size];
        }
    };

    public String title;

    public CategoriesSection(String title) {
        super();
        this.title = title;
    }

    protected CategoriesSection(@NonNull Parcel in) {
        super(in);
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
    }
}
