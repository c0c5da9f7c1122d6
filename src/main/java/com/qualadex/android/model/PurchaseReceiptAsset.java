/*
 * Represents one purchase receipt record and moves it between three forms: JSON through Gson,
 * where only the @Expose fields are read or written; rows read from a database Cursor; and
 * ContentValues written to the provider URI returned by getDatabaseUri. The Cursor constructor and
 * getContentValues use the same column names, so a row written by one is read back by the other.
 * The Parcel constructor and writeToParcel only delegate to BaseState, so none of the fields
 * declared here are written to or read from a Parcel. Equality and hashing depend only on the
 * purchase order id and the receipt string.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;

/**
 * ResponseAssetDeserializer takes the first path segment of this path as a second key under which
 * a response may hold an array of these records.
 */
@Api(path = "purchase_receipts")
public class PurchaseReceiptAsset extends BaseState {
    @Expose
    private int purchase_order_id;
    @Expose
    private String platform;
    @Expose
    private String platform_receipt;
    @Expose
    private String payment_method;
    /**
     * Boxed, so the field stays null until it is set or read from JSON or a Cursor, unlike the
     * primitive fields, which default to 0 or false.
     */
    @Expose
    private Double purchased_price;
    @Expose
    private String purchased_currency;
    @Expose
    private long purchased_at;
    @Expose
    private boolean trial_mode;
    /**
     * Gson writes and reads this field through the named adapter class instead of its default
     * handling for long.
     */
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private long starts_at;
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private long expires_at;
    @Expose
    private String subscription_data;
    @Expose
    private boolean auto_renew;

    /**
     * Android's factory for rebuilding instances from a Parcel; newArray only allocates a typed
     * array of nulls.
     */
    public static final Parcelable.Creator<PurchaseReceiptAsset> CREATOR = new Parcelable.Creator<PurchaseReceiptAsset>() {
        @Override
        public PurchaseReceiptAsset createFromParcel(Parcel in) {
            return new PurchaseReceiptAsset(in);
        }

        @Override
        public PurchaseReceiptAsset[] newArray(int size) {
            return new PurchaseReceiptAsset[size];
        }
    };

    /**
     * Only BaseState's state is restored here, so the fields below keep their defaults.
     */
    public PurchaseReceiptAsset(Parcel in) {
        super(in);
    }

    /**
     * Each column is looked up by name, and getColumnIndex returns -1 when the projection lacks
     * it. A partial projection therefore leaves those fields at their defaults (0, null or false)
     * and does not throw.
     */
    public PurchaseReceiptAsset(Cursor cursor) {
        super(cursor);

        int purchaseOrderIdColumn = cursor.getColumnIndex("purchase_order_id");
        if (purchaseOrderIdColumn != -1) {
            this.purchase_order_id = cursor.getInt(purchaseOrderIdColumn);
        }

        int platformColumn = cursor.getColumnIndex("platform");
        if (platformColumn != -1) {
            this.platform = cursor.getString(platformColumn);
        }

        int platformReceiptColumn = cursor.getColumnIndex("platform_receipt");
        if (platformReceiptColumn != -1) {
            this.platform_receipt = cursor.getString(platformReceiptColumn);
        }

        int paymentMethodColumn = cursor.getColumnIndex("payment_method");
        if (paymentMethodColumn != -1) {
            this.payment_method = cursor.getString(paymentMethodColumn);
        }

        int purchasedPriceColumn = cursor.getColumnIndex("purchased_price");
        if (purchasedPriceColumn != -1) {
            this.purchased_price = cursor.getDouble(purchasedPriceColumn);
        }

        int purchasedCurrencyColumn = cursor.getColumnIndex("purchased_currency");
        if (purchasedCurrencyColumn != -1) {
            this.purchased_currency = cursor.getString(purchasedCurrencyColumn);
        }

        int purchasedAtColumn = cursor.getColumnIndex("purchased_at");
        if (purchasedAtColumn != -1) {
            this.purchased_at = cursor.getLong(purchasedAtColumn);
        }

        int trialModeColumn = cursor.getColumnIndex("trial_mode");
        if (trialModeColumn != -1) {
            // Booleans are stored as integers, and only exactly 1 reads as true, so 0, 2 or -1 all
            // give false.
            this.trial_mode = cursor.getInt(trialModeColumn) == 1;
        }

        int startsAtColumn = cursor.getColumnIndex("starts_at");
        if (startsAtColumn != -1) {
            this.starts_at = cursor.getLong(startsAtColumn);
        }

        int expiresAtColumn = cursor.getColumnIndex("expires_at");
        if (expiresAtColumn != -1) {
            this.expires_at = cursor.getLong(expiresAtColumn);
        }

        int subscriptionDataColumn = cursor.getColumnIndex("subscription_data");
        if (subscriptionDataColumn != -1) {
            this.subscription_data = cursor.getString(subscriptionDataColumn);
        }

        int autoRenewColumn = cursor.getColumnIndex("auto_renew");
        if (autoRenewColumn != -1) {
            this.auto_renew = cursor.getInt(autoRenewColumn) == 1;
        }
    }

    /**
     * Gson uses a no-argument constructor when one exists, so JSON parsing starts from the same
     * field defaults.
     */
    public PurchaseReceiptAsset() {

    }

    @Override
    public ContentValues getContentValues() {
        // BaseState's columns are added first and this class's columns after them, in one
        // ContentValues for a single insert or update.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("purchase_order_id", purchase_order_id);
        contentValues.put("platform", platform);
        contentValues.put("platform_receipt", platform_receipt);
        contentValues.put("payment_method", payment_method);
        // A null price is stored as SQL NULL.
        contentValues.put("purchased_price", purchased_price);
        contentValues.put("purchased_currency", purchased_currency);
        contentValues.put("purchased_at", purchased_at);
        // Android binds a Boolean as 1 or 0, which matches the == 1 test in the Cursor
        // constructor.
        contentValues.put("trial_mode", trial_mode);
        contentValues.put("starts_at", starts_at);
        contentValues.put("expires_at", expires_at);
        contentValues.put("subscription_data", subscription_data);
        contentValues.put("auto_renew", auto_renew);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseReceipts.CONTENT_URI;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int hashCode() {
        // Only these two fields take part, matching equals. Two receipts with order id 5 and the
        // same receipt string are equal even if, say, expires_at differs, so a HashSet keeps only
        // the first.
        return Objects.hash(purchase_order_id, platform_receipt);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // getClass comparison means a subclass instance is never equal to a plain
        // PurchaseReceiptAsset.
        if (obj == null || getClass() != obj.getClass()) return false;
        PurchaseReceiptAsset that = (PurchaseReceiptAsset) obj;
        return purchase_order_id == that.purchase_order_id && Objects.equals(platform_receipt, that.platform_receipt);
    }

    public int getPurchaseOrderId() {
        return purchase_order_id;
    }

    public void setPurchaseOrderId(int purchase_order_id) {
        this.purchase_order_id = purchase_order_id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformReceipt() {
        return platform_receipt;
    }

    public void setPlatformReceipt(String platform_receipt) {
        this.platform_receipt = platform_receipt;
    }

    public String getPaymentMethod() {
        return payment_method;
    }

    public void setPaymentMethod(String payment_method) {
        this.payment_method = payment_method;
    }

    /**
     * The boxed field is unboxed here, so it must hold a value before this is called.
     */
    public double getPurchasedPrice() {
        return purchased_price;
    }

    public void setPurchasedPrice(double purchasedPrice) {
        this.purchased_price = purchasedPrice;
    }

    public String getPurchasedCurrency() {
        return purchased_currency;
    }

    public void setPurchasedCurrency(String purchased_currency) {
        this.purchased_currency = purchased_currency;
    }

    public long getPurchasedAt() {
        return purchased_at;
    }

    public void setPurchasedAt(long purchased_at) {
        this.purchased_at = purchased_at;
    }

    public boolean isTrialMode() {
        return trial_mode;
    }

    public void setTrialMode(boolean trial_mode) {
        this.trial_mode = trial_mode;
    }

    public long getStartsAt() {
        return starts_at;
    }

    public void setStartsAt(long starts_at) {
        this.starts_at = starts_at;
    }

    public long getExpiresAt() {
        return expires_at;
    }

    public void setExpiresAt(long expires_at) {
        this.expires_at = expires_at;
    }

    public String getSubscriptionData() {
        return subscription_data;
    }

    public void setSubscriptionData(String subscription_data) {
        this.subscription_data = subscription_data;
    }

    public boolean isAutoRenew() {
        return auto_renew;
    }

    public void setAutoRenew(boolean auto_renew) {
        this.auto_renew = auto_renew;
    }
}
