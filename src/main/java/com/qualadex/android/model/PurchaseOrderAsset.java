package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;
import com.qualadex.android.provider.DatabaseHelper;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

/**
 * A purchase order: a product the user can buy or own for free (a subscription or tier), with the
 * categories, navigation items, attachments, learning modules and features it unlocks, its Google Play product
 * and, when loaded with the user's receipts, the user's {@link PurchaseReceiptAsset}.
 * Synced from the {@code purchase_orders} endpoint into the {@code purchase_orders} table; the id arrays and
 * {@code features} fill the {@code purchase_orders_*} tables.
 */
@Api(path = "purchase_orders")
public class PurchaseOrderAsset extends BaseAsset {

    /**
     * Alias of {@code purchase_order_types.name} in purchase order rows.
     */
    public static final String PURCHASE_ORDER_TYPE_NAME = "purchase_order_type_name";

    /**
     * Feature that hides the introductory price on the upgrade screens.
     */
    public static final String FEATURE_HIDE_INTRO_PRICING = "Hide Intro Pricing";

    /**
     * Columns of purchase order rows (with {@code purchase_order_types} joined).
     */
    public static final String[] PROJECTION = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter(DatabaseHelper.Tables.PURCHASE_ORDERS + ".id"),
            DatabaseHelper.Tables.PURCHASE_ORDERS + ".app_id",
            DatabaseHelper.Tables.PURCHASE_ORDERS + ".name",
            DatabaseHelper.Tables.PURCHASE_ORDERS + ".description",
            DatabaseHelper.Tables.PURCHASE_ORDERS + ".google_product_id",
            DatabaseHelper.Tables.PURCHASE_ORDERS + ".amazon_product_id",
            DatabaseHelper.Tables.PURCHASE_ORDERS + ".sort_order",
            DatabaseHelper.Tables.PURCHASE_ORDERS + ".tagline",
            DatabaseHelper.Tables.PURCHASE_ORDERS + ".background_color_red",
            DatabaseHelper.Tables.PURCHASE_ORDERS + ".background_color_green",
            DatabaseHelper.Tables.PURCHASE_ORDERS + ".background_color_blue",
            DatabaseHelper.Tables.PURCHASE_ORDERS + ".background_color_alpha",
            DatabaseHelper.Tables.PURCHASE_ORDERS + ".number_of_questions",
            DatabaseHelper.Tables.PURCHASE_ORDERS + ".number_of_quizzes",
            DatabaseHelper.Tables.PURCHASE_ORDERS + ".purchase_order_type_id",
            DatabaseHelper.Tables.PURCHASE_ORDERS + ".parent_id",
            DatabaseHelper.Tables.PURCHASE_ORDERS + ".is_free",
            DatabaseHelper.Tables.PURCHASE_ORDERS + ".tagline_html",
            DatabaseHelper.Tables.PURCHASE_ORDERS + ".description_html",
            DatabaseHelper.Tables.PURCHASE_ORDERS + ".upgrade_image_url",
            DatabaseHelper.Tables.PURCHASE_ORDERS + ".show_on_mobile",
            DatabaseHelper.Tables.PURCHASE_ORDERS + ".user_classification",
            DatabaseHelper.Tables.PURCHASE_ORDER_TYPES + ".name AS " + PURCHASE_ORDER_TYPE_NAME
    };

    /**
     * {@link #PROJECTION} plus the columns of the user's receipt ({@code purchase_receipts} joined).
     */
    public static final String[] PROJECTION_JOIN_RECEIPT = ArrayUtils.addAll(PROJECTION,
            DatabaseHelper.Tables.PURCHASE_RECEIPTS + "._id",
            DatabaseHelper.Tables.PURCHASE_RECEIPTS + ".purchase_order_id",
            DatabaseHelper.Tables.PURCHASE_RECEIPTS + ".platform",
            DatabaseHelper.Tables.PURCHASE_RECEIPTS + ".platform_receipt",
            DatabaseHelper.Tables.PURCHASE_RECEIPTS + ".payment_method",
            DatabaseHelper.Tables.PURCHASE_RECEIPTS + ".purchased_price",
            DatabaseHelper.Tables.PURCHASE_RECEIPTS + ".purchased_currency",
            DatabaseHelper.Tables.PURCHASE_RECEIPTS + ".purchased_at",
            DatabaseHelper.Tables.PURCHASE_RECEIPTS + ".mobile_created_at",
            DatabaseHelper.Tables.PURCHASE_RECEIPTS + ".synced",
            DatabaseHelper.Tables.PURCHASE_RECEIPTS + ".trial_mode",
            DatabaseHelper.Tables.PURCHASE_RECEIPTS + ".starts_at",
            DatabaseHelper.Tables.PURCHASE_RECEIPTS + ".expires_at",
            DatabaseHelper.Tables.PURCHASE_RECEIPTS + ".subscription_data",
            DatabaseHelper.Tables.PURCHASE_RECEIPTS + ".auto_renew");

    public static final Parcelable.Creator<PurchaseOrderAsset> CREATOR = new Parcelable.Creator<PurchaseOrderAsset>() {
        @Override
        public PurchaseOrderAsset createFromParcel(Parcel source) {
            return new PurchaseOrderAsset(source);
        }

        @Override
        public PurchaseOrderAsset[] newArray(int size) {
            return new PurchaseOrderAsset[size];
        }
    };

    @Expose
    private int app_id;
    @Expose
    private String name;
    @Expose
    private String description;
    @Expose
    private String google_product_id;
    @Expose
    private String amazon_product_id;
    @Expose
    private int order;
    @Expose
    private String tagline;
    @Expose
    private int background_color_red;
    @Expose
    private int background_color_green;
    @Expose
    private int background_color_blue;
    @Expose
    private double background_color_alpha;
    @Expose
    private int number_of_questions;
    @Expose
    private int number_of_quizzes;
    @Expose
    private int purchase_order_type_id;
    @Expose
    private int parent_id;
    @Expose
    private boolean is_free;
    @Expose
    private String tagline_html;
    @Expose
    private String description_html;
    @Expose
    private String upgrade_image_url;
    @Expose
    private boolean show_on_mobile;
    @Expose
    private String user_classification;
    @Expose
    private int[] category_ids = new int[0];
    @Expose
    private int[] navigation_item_ids = new int[0];
    @Expose
    private int[] attachment_ids = new int[0];
    @Expose
    private int[] learning_module_ids = new int[0];
    @Expose
    private String[] features = new String[0];

    /**
     * (Not serialized) The name of the purchase order type ({@code purchase_order_type_name} column).
     */
    private String purchase_order_type_name;

    /**
     * (Not serialized) The user's receipt for this purchase order, when loaded with the receipts.
     */
    private PurchaseReceiptAsset purchaseReceipt;

    /**
     * (Not serialized, not parcelled) The Google Play product details, when queried.
     */
    private transient ProductDetails productDetails;

    /**
     * Creates an empty asset (used by Gson).
     */
    public PurchaseOrderAsset() {
        super();
    }

    /**
     * Reads the asset from the current row of a cursor; columns missing from the row are left unset.
     *
     * @param cursor positioned on the row to read.
     */
    public PurchaseOrderAsset(@NonNull Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("app_id")) != -1) {
            app_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("description")) != -1) {
            description = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("google_product_id")) != -1) {
            google_product_id = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("amazon_product_id")) != -1) {
            amazon_product_id = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("sort_order")) != -1) {
            order = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("tagline")) != -1) {
            tagline = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("background_color_red")) != -1) {
            background_color_red = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("background_color_green")) != -1) {
            background_color_green = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("background_color_blue")) != -1) {
            background_color_blue = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("background_color_alpha")) != -1) {
            background_color_alpha = cursor.getDouble(index);
        }
        if ((index = cursor.getColumnIndex("number_of_questions")) != -1) {
            number_of_questions = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("number_of_quizzes")) != -1) {
            number_of_quizzes = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("purchase_order_type_id")) != -1) {
            purchase_order_type_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("parent_id")) != -1) {
            parent_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("is_free")) != -1) {
            is_free = cursor.getInt(index) != 0;
        }
        if ((index = cursor.getColumnIndex("tagline_html")) != -1) {
            tagline_html = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("description_html")) != -1) {
            description_html = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("upgrade_image_url")) != -1) {
            upgrade_image_url = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("show_on_mobile")) != -1) {
            show_on_mobile = cursor.getInt(index) != 0;
        }
        if ((index = cursor.getColumnIndex("user_classification")) != -1) {
            user_classification = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex(PURCHASE_ORDER_TYPE_NAME)) != -1) {
            purchase_order_type_name = cursor.getString(index);
        }

        // Purchase receipt support: rows joined with purchase_receipts carry the user's receipt.
        if ((index = cursor.getColumnIndex("platform_receipt")) != -1 && !cursor.isNull(index)) {
            purchaseReceipt = new PurchaseReceiptAsset(cursor);
        }
    }

    /**
     * Reads the asset written by {@link #writeToParcel(Parcel, int)}.
     *
     * @param in parcel to read from.
     */
    public PurchaseOrderAsset(@NonNull Parcel in) {
        super(in);
        app_id = in.readInt();
        name = in.readString();
        description = in.readString();
        google_product_id = in.readString();
        amazon_product_id = in.readString();
        order = in.readInt();
        tagline = in.readString();
        background_color_red = in.readInt();
        background_color_green = in.readInt();
        background_color_blue = in.readInt();
        background_color_alpha = in.readDouble();
        number_of_questions = in.readInt();
        number_of_quizzes = in.readInt();
        purchase_order_type_id = in.readInt();
        parent_id = in.readInt();
        is_free = in.readByte() != 0;
        tagline_html = in.readString();
        description_html = in.readString();
        upgrade_image_url = in.readString();
        show_on_mobile = in.readByte() != 0;
        user_classification = in.readString();
        category_ids = in.createIntArray();
        navigation_item_ids = in.createIntArray();
        attachment_ids = in.createIntArray();
        learning_module_ids = in.createIntArray();
        features = in.createStringArray();
        purchase_order_type_name = in.readString();
        purchaseReceipt = in.readParcelable(PurchaseReceiptAsset.class.getClassLoader());
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        DatabaseContractHelper.addLinkInserts(operations, DatabaseContract.PurchaseOrdersCategories.CONTENT_URI,
                DatabaseHelper.PurchaseOrdersCategories.PURCHASE_ORDER_ID, id, DatabaseHelper.PurchaseOrdersCategories.CATEGORY_ID, category_ids);
        DatabaseContractHelper.addLinkInserts(operations, DatabaseContract.PurchaseOrdersNavigationItems.CONTENT_URI,
                DatabaseHelper.PurchaseOrdersNavigationItems.PURCHASE_ORDER_ID, id, DatabaseHelper.PurchaseOrdersNavigationItems.NAVIGATION_ITEM_ID, navigation_item_ids);
        DatabaseContractHelper.addLinkInserts(operations, DatabaseContract.PurchaseOrdersAttachments.CONTENT_URI,
                DatabaseHelper.PurchaseOrdersAttachments.PURCHASE_ORDER_ID, id, DatabaseHelper.PurchaseOrdersAttachments.ATTACHMENT_ID, attachment_ids);
        DatabaseContractHelper.addLinkInserts(operations, DatabaseContract.PurchaseOrdersLearningModules.CONTENT_URI,
                DatabaseHelper.PurchaseOrdersLearningModules.PURCHASE_ORDER_ID, id, DatabaseHelper.PurchaseOrdersLearningModules.LEARNING_MODULE_ID, learning_module_ids);
        if (features != null) {
            for (String feature : features) {
                final ContentValues values = new ContentValues();
                values.put(DatabaseHelper.PurchaseOrdersFeatures.PURCHASE_ORDER_ID, id);
                values.put(DatabaseHelper.PurchaseOrdersFeatures.FEATURE, feature);
                operations.add(ContentProviderOperation
                        .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrdersFeatures.CONTENT_URI))
                        .withValues(values)
                        .build());
            }
        }
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues values = super.getContentValues();
        values.put("app_id", app_id);
        values.put("name", name);
        values.put("description", description);
        values.put("google_product_id", google_product_id);
        values.put("amazon_product_id", amazon_product_id);
        values.put("sort_order", order);
        values.put("tagline", tagline);
        values.put("background_color_red", background_color_red);
        values.put("background_color_green", background_color_green);
        values.put("background_color_blue", background_color_blue);
        values.put("background_color_alpha", background_color_alpha);
        values.put("number_of_questions", number_of_questions);
        values.put("number_of_quizzes", number_of_quizzes);
        values.put("purchase_order_type_id", purchase_order_type_id);
        values.put("parent_id", parent_id);
        values.put("is_free", is_free);
        values.put("tagline_html", tagline_html);
        values.put("description_html", description_html);
        values.put("upgrade_image_url", upgrade_image_url);
        values.put("show_on_mobile", show_on_mobile);
        values.put("user_classification", user_classification);
        return values;
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrders.CONTENT_URI;
    }

    /**
     * @return the purchase order name.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the purchase order name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the Google Play product id.
     */
    public String getGoogleProductId() {
        return google_product_id;
    }

    /**
     * @return whether the purchase order is the free tier.
     */
    public boolean isFree() {
        return is_free;
    }

    /**
     * @return the tagline as HTML.
     */
    public String getTaglineHtml() {
        return tagline_html;
    }

    /**
     * @return the description as HTML.
     */
    public String getDescriptionHtml() {
        return description_html;
    }

    /**
     * @return the URL of the image shown on upgrade screens.
     */
    public String getUpgradeImageUrl() {
        return upgrade_image_url;
    }

    /**
     * @return the user classification the purchase order is meant for.
     */
    public String getUserClassification() {
        return user_classification;
    }

    /**
     * @return the ids of the categories unlocked.
     */
    public int[] getCategoryIds() {
        return category_ids;
    }

    /**
     * @param categoryIds the ids of the categories unlocked.
     */
    public void setCategoryIds(int[] categoryIds) {
        this.category_ids = categoryIds;
    }

    /**
     * @return the ids of the navigation items unlocked.
     */
    public int[] getNavigationItemIds() {
        return navigation_item_ids;
    }

    /**
     * @param navigationItemIds the ids of the navigation items unlocked.
     */
    public void setNavigationItemIds(int[] navigationItemIds) {
        this.navigation_item_ids = navigationItemIds;
    }

    /**
     * @return the ids of the attachments unlocked.
     */
    public int[] getAttachmentIds() {
        return attachment_ids;
    }

    /**
     * @param attachmentIds the ids of the attachments unlocked.
     */
    public void setAttachmentIds(int[] attachmentIds) {
        this.attachment_ids = attachmentIds;
    }

    /**
     * @return the Google Play product details, or null when not queried.
     */
    @Nullable
    public ProductDetails getProductDetails() {
        return productDetails;
    }

    /**
     * @param productDetails the Google Play product details.
     */
    public void setProductDetails(@Nullable ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    /**
     * @return the name of the purchase order type, e.g. {@code Subscription}, or null when not loaded.
     */
    @Nullable
    public String getPurchaseOrderTypeName() {
        return purchase_order_type_name;
    }

    /**
     * @return the user's receipt for this purchase order, or null if not owned (or not loaded).
     */
    @Nullable
    public PurchaseReceiptAsset getPurchaseReceipt() {
        return purchaseReceipt;
    }

    /**
     * @param purchaseReceipt the user's receipt for this purchase order.
     */
    public void setPurchaseReceipt(@Nullable PurchaseReceiptAsset purchaseReceipt) {
        this.purchaseReceipt = purchaseReceipt;
    }

    /**
     * Whether the introductory price of the product must not be advertised: set by the
     * {@value #FEATURE_HIDE_INTRO_PRICING} feature.
     *
     * @return true to hide the introductory pricing.
     */
    public boolean hideIntroPricing() {
        return ArrayUtils.contains(features, FEATURE_HIDE_INTRO_PRICING);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(app_id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(google_product_id);
        dest.writeString(amazon_product_id);
        dest.writeInt(order);
        dest.writeString(tagline);
        dest.writeInt(background_color_red);
        dest.writeInt(background_color_green);
        dest.writeInt(background_color_blue);
        dest.writeDouble(background_color_alpha);
        dest.writeInt(number_of_questions);
        dest.writeInt(number_of_quizzes);
        dest.writeInt(purchase_order_type_id);
        dest.writeInt(parent_id);
        dest.writeByte((byte) (is_free ? 1 : 0));
        dest.writeString(tagline_html);
        dest.writeString(description_html);
        dest.writeString(upgrade_image_url);
        dest.writeByte((byte) (show_on_mobile ? 1 : 0));
        dest.writeString(user_classification);
        dest.writeIntArray(category_ids);
        dest.writeIntArray(navigation_item_ids);
        dest.writeIntArray(attachment_ids);
        dest.writeIntArray(learning_module_ids);
        dest.writeStringArray(features);
        dest.writeString(purchase_order_type_name);
        dest.writeParcelable(purchaseReceipt, flags);
    }
}
