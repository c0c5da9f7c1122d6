/*
 * Model for a cross-promotion entry holding an icon URL, a promotional image URL and a
 * call-to-action link. It fills those three fields from JSON through @Expose or from a cursor, and
 * getContentValues writes the same three keys the Cursor constructor reads.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class CrossSellAsset extends Asset {
    @Expose private String app_icon_url;
    @Expose private String cta_link;
    @Expose private String app_promotional_image_url;

    public CrossSellAsset() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAppIconUrl() {
        return app_icon_url;
    }

    public String getAppPromotionalImageUrl() {
        return app_promotional_image_url;
    }

    /**
     * Builds a fresh ContentValues rather than extending a base class set, so only these three
     * keys are present.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("cta_link", cta_link);
        values.put("app_icon_url", app_icon_url);
        values.put("app_promotional_image_url", app_promotional_image_url);
        return values;
    }

    public String getCtaLink() {
        return cta_link;
    }

    public void setAppIconUrl(String app_icon_url) {
        this.app_icon_url = app_icon_url;
    }

    public void setAppPromotionalImageUrl(String app_promotional_image_url) {
        this.app_promotional_image_url = app_promotional_image_url;
    }

    public void setCtaLink(String cta_link) {
        this.cta_link = cta_link;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {}

    public static final Parcelable.Creator<CrossSellAsset> CREATOR
            = new Parcelable.Creator<CrossSellAsset>() {
        @Override
        public CrossSellAsset createFromParcel(Parcel in) {
            return new CrossSellAsset(in);
        }

        @Override
        public CrossSellAsset[] newArray(int size) {
            return new CrossSellAsset[size];
        }
    };

    /**
     * Reads only the three cross-sell columns and passes no cursor to a superclass constructor; a
     * column the cursor lacks leaves its field null.
     */
    public CrossSellAsset(Cursor crossSellCursor) {
        int columnIndex = crossSellCursor.getColumnIndex("cta_link");
        if (columnIndex != -1) {
            cta_link = crossSellCursor.getString(columnIndex);
        }

        columnIndex = crossSellCursor.getColumnIndex("app_icon_url");
        if (columnIndex != -1) {
            app_icon_url = crossSellCursor.getString(columnIndex);
        }

        columnIndex = crossSellCursor.getColumnIndex("app_promotional_image_url");
        if (columnIndex != -1) {
            app_promotional_image_url = crossSellCursor.getString(columnIndex);
        }
    }

    public CrossSellAsset(Parcel in) {}
}
