/*
 * Model for the app record from the "app" endpoint: Gson fills the @Expose fields,
 * getContentValues flattens most of them into a row, and createInsertDatabaseOperations inserts
 * that row and replaces the whole cross-sell table with cross_sells. PROJECTION joins theme CSS
 * and purchase order type name under aliases that the Cursor constructor reads through
 * THEME_CONTENT_CSS and PURCHASE_ORDER_TYPE_NAME. The Mastery flag, subscription trial period,
 * theme CSS and purchase order type name are never put in the row; they come only from setters or
 * the cursor. Parcel support goes through BaseAsset alone.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * Unlike answers, no limit is given, only the "app" path.
 */
@Api(path = "app")
public class AppAsset extends BaseAsset {

    /**
     * Columns are qualified with "app." so the projection works in a join with themes and
     * purchase_order_types; the two AS aliases equal the constants below, which is how the Cursor
     * constructor finds them.
     */
    public static final String[] PROJECTION = {
            "app.id",
            "app.name",
            "app.product_name",
            "app.product_email",
            "app.product_phone",
            "app.product_website",
            "app.google_play_link",
            "app.facebook_link",
            "app.twitter_link",
            "app.default_trial_duration",
            "app.last_forced_mobile_data_reset_at",
            "app.purchase_order_type_id",
            "app.theme_id",
            "themes.content_css AS theme_content_css",
            "purchase_order_types.name AS purchase_order_type_name"
    };

    @Expose
    private String name;

    @Expose
    private String product_name;

    @Expose
    private String product_email;

    @Expose
    private String product_phone;

    @Expose
    private String product_website;

    @Expose
    private String google_play_link;

    @Expose
    private String facebook_link;

    @Expose
    private String twitter_link;

    @Expose
    private int default_trial_duration;

    @Expose
    private long last_forced_mobile_data_reset_at;

    /**
     * The JSON key "purchase_order_type" lands here and is stored under the column
     * purchase_order_type_id.
     */
    @Expose
    @SerializedName("purchase_order_type")
    private int purchase_order_type_id;

    /**
     * Not part of getContentValues; each entry becomes its own cross-sell row in
     * createInsertDatabaseOperations.
     */
    @Expose
    private ArrayList<CrossSellAsset> cross_sells;

    @Expose
    private int theme_id;

    /**
     * Not exposed to Gson, so it is filled only from the aliased cursor column or the setter.
     */
    private String purchase_order_type_name;

    /* ===============================================================
     * -- Local Values --
     * ===============================================================
     */
    public static final String THEME_CONTENT_CSS = "theme_content_css";
    /**
     * Both values must stay equal to the AS aliases in PROJECTION, or the Cursor constructor will
     * skip those columns.
     */
    public static final String PURCHASE_ORDER_TYPE_NAME = "purchase_order_type_name";

    /**
     * Read from the aliased cursor column or the setter and never written back by
     * getContentValues.
     */
    private String theme_content_css;

    /**
     * Asset setting. {@code true} if this Asset describes a Mastery app.
     */
    private boolean isMasteryApp;

    /**
     * Default subscription trial period.
     */
    private int subscriptionTrialPeriod;

    public AppAsset() {
    }

    /**
     * @see BaseAsset#createDeleteDatabaseOperations()
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // Removes only the app row; cross-sell rows are left as they are.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    /**
     * @see BaseAsset#createInsertDatabaseOperations()
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        // The cross-sell URI gets the same sync-adapter treatment as the app URI.
        final Uri crossSellUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CrossSells.CONTENT_URI);
        // This delete has no selection, so it clears every cross-sell row; it sits before the
        // inserts because the batch runs in order, so reversing them would wipe the new rows too.
        // With null cross_sells the table is simply emptied.
        operations.add(ContentProviderOperation.newDelete(crossSellUri).build());
        if (cross_sells != null) {
            for (final CrossSellAsset crossSellAsset : cross_sells) {
                operations.add(ContentProviderOperation.newInsert(crossSellUri)
                        .withValues(crossSellAsset.getContentValues())
                        .build());
            }
        }
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @see BaseAsset#getContentValues()
     */
    @Override
    public ContentValues getContentValues() {
        // Each key must match the name the Cursor constructor reads; cross_sells, theme CSS, the
        // purchase order type name and both local settings are left out.
        final ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("product_name", product_name);
        values.put("product_email", product_email);
        values.put("product_email", product_email);
        values.put("product_phone", product_phone);
        values.put("product_website", product_website);
        values.put("google_play_link", google_play_link);
        values.put("facebook_link", facebook_link);
        values.put("twitter_link", twitter_link);
        values.put("default_trial_duration", default_trial_duration);
        values.put("last_forced_mobile_data_reset_at", last_forced_mobile_data_reset_at);
        values.put("purchase_order_type_id", purchase_order_type_id);
        values.put("theme_id", theme_id);
        return values;
    }

    public ArrayList<CrossSellAsset> getCrossSells() {
        return cross_sells;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.App.CONTENT_URI;
    }

    public int getDefaultTrialDuration() {
        return default_trial_duration;
    }

    public String getFacebookLink() {
        return facebook_link;
    }

    public String getGooglePlayLink() {
        return google_play_link;
    }

    public long getLastForcedMobileDataResetAt() {
        return last_forced_mobile_data_reset_at;
    }

    public String getName() {
        return name;
    }

    public String getProductEmail() {
        return product_email;
    }

    public String getProductName() {
        return product_name;
    }

    public String getProductPhone() {
        return product_phone;
    }

    public String getProductWebsite() {
        return product_website;
    }

    public int getPurchaseOrderTypeId() {
        return purchase_order_type_id;
    }

    /**
     * @return The PurchaseOrderType name or a 'undefined' default.
     */
    public String getPurchaseOrderTypeName() {
        // TextUtils.isEmpty is true for null and "", so either gives "undefined"; any other value
        // is returned as is.
        return TextUtils.isEmpty(purchase_order_type_name) ? "undefined" : purchase_order_type_name;
    }

    /**
     * @return The default subscription trial period.
     */
    public int getSubscriptionTrialPeriod() {
        // Set only through the setter, so it is 0 until something calls
        // setSubscriptionTrialPeriod.
        return subscriptionTrialPeriod;
    }

    public String getThemeContentCss() {
        return theme_content_css;
    }

    public int getThemeId() {
        return theme_id;
    }

    public String getTwitterLink() {
        return twitter_link;
    }

    /**
     * @return {@code true} if this is a Mastery app.
     */
    public boolean isMasteryApp() {
        // App.getInstance sets this from a product variable after loading; instances built any
        // other way stay false unless the setter is called.
        return isMasteryApp;
    }

    public void setCrossSells(ArrayList<CrossSellAsset> crossSells) {
        this.cross_sells = crossSells;
    }

    public void setDefaultTrialDuration(int defaultTrialDuration) {
        this.default_trial_duration = defaultTrialDuration;
    }

    public void setFacebookLink(String facebookLink) {
        this.facebook_link = facebookLink;
    }

    public void setGooglePlayLink(String googlePlayLink) {
        this.google_play_link = googlePlayLink;
    }

    /**
     * @param isMasteryApp {@code true} if this Asset describes a Mastery app.
     */
    public void setIsMasteryApp(boolean isMasteryApp) {
        this.isMasteryApp = isMasteryApp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductEmail(String productEmail) {
        this.product_email = productEmail;
    }

    public void setProductName(String productName) {
        this.product_name = productName;
    }

    public void setProductPhone(String productPhone) {
        this.product_phone = productPhone;
    }

    public void setProductWebsite(String productWebsite) {
        this.product_website = productWebsite;
    }

    public void setPurchaseOrderTypeId(int purchaseOrderTypeId) {
        this.purchase_order_type_id = purchaseOrderTypeId;
    }

    public void setPurchaseOrderTypeName(String purchaseOrderTypeName) {
        this.purchase_order_type_name = purchaseOrderTypeName;
    }

    public void setSubscriptionTrialPeriod(int period) {
        this.subscriptionTrialPeriod = period;
    }

    public void setThemeContentCss(String themeContentCss) {
        this.theme_content_css = themeContentCss;
    }

    /**
     * The parameter id shadows the inherited id field; only theme_id is changed.
     */
    public void setThemeId(int id) {
        this.theme_id = id;
    }

    public void setTwitterLink(String twitterLink) {
        this.twitter_link = twitterLink;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    /**
     * Each column is optional and absent ones keep their defaults; a cursor without the PROJECTION
     * aliases leaves theme CSS and the purchase order type name null, so getPurchaseOrderTypeName
     * gives "undefined".
     */
    public AppAsset(Cursor in) {
        super(in);
        int column = in.getColumnIndex("name");
        if (column != -1) {
            name = in.getString(column);
        }
        column = in.getColumnIndex("product_name");
        if (column != -1) {
            product_name = in.getString(column);
        }
        column = in.getColumnIndex("product_email");
        if (column != -1) {
            product_email = in.getString(column);
        }
        column = in.getColumnIndex("product_phone");
        if (column != -1) {
            product_phone = in.getString(column);
        }
        column = in.getColumnIndex("product_website");
        if (column != -1) {
            product_website = in.getString(column);
        }
        column = in.getColumnIndex("google_play_link");
        if (column != -1) {
            google_play_link = in.getString(column);
        }
        column = in.getColumnIndex("facebook_link");
        if (column != -1) {
            facebook_link = in.getString(column);
        }
        column = in.getColumnIndex("twitter_link");
        if (column != -1) {
            twitter_link = in.getString(column);
        }
        column = in.getColumnIndex("default_trial_duration");
        if (column != -1) {
            default_trial_duration = in.getInt(column);
        }
        column = in.getColumnIndex("last_forced_mobile_data_reset_at");
        if (column != -1) {
            last_forced_mobile_data_reset_at = in.getLong(column);
        }
        column = in.getColumnIndex("purchase_order_type_id");
        if (column != -1) {
            purchase_order_type_id = in.getInt(column);
        }
        column = in.getColumnIndex("theme_id");
        if (column != -1) {
            theme_id = in.getInt(column);
        }
        // These two names resolve only when the query used the aliases in PROJECTION.
        column = in.getColumnIndex(THEME_CONTENT_CSS);
        if (column != -1) {
            theme_content_css = in.getString(column);
        }
        column = in.getColumnIndex(PURCHASE_ORDER_TYPE_NAME);
        if (column != -1) {
            purchase_order_type_name = in.getString(column);
        }
    }

    /**
     * Rebuilds an instance from a {@link Parcel}.
     *
     * @param in The {@link android.os.Parcel} containing the data to read.
     */
    public AppAsset(Parcel in) {
        // Reads only the BaseAsset part, matching writeToParcel, so the fields of this class stay
        // at defaults.
        super(in);
    }

    /**
     * {@link android.os.Parcelable.Creator} used by the Android framework to create
     * instances of this class from a {@link Parcel}.
     */
    public static final Parcelable.Creator<AppAsset> CREATOR = new Parcelable.Creator<AppAsset>() {

        @Override
        public AppAsset createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor.
            return new AppAsset(source);
        }

        @Override
        public AppAsset[] newArray(int size) {
            return new AppAsset[size];
        }
    };
}
