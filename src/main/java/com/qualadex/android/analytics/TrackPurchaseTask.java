/*
 * Reports one purchase, described by mAnalyticsInfo, to Facebook, Localytics, Sailthru, Firebase
 * Analytics, AppsFlyer, Crashlytics and Apptimize. The amount arrives as priceCents: Localytics
 * and Apptimize receive cents, Facebook and Firebase receive the value divided by 100, and
 * AppsFlyer receives the price property text. Currency, product ID, order ID and purchase order
 * name are all looked up in the event properties.
 */
package com.qualadex.android.analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.apptimize.Apptimize;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.localytics.androidx.Localytics;
import com.sailthru.mobile.sdk.SailthruMobile;
import com.sailthru.mobile.sdk.enums.EventSource;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class TrackPurchaseTask extends BaseAnalyticsTask {

    TrackPurchaseTask(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void processTask() {
        Debug.v();

        if (mAnalyticsInfo != null) {
            executePurchase();
        }
    }

    private void executePurchase() {
        Debug.v();

        // Get the currency and the standardized price (different from the price cents we send to Localytics)
        String currency = mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_currency));
        // Float division turns 1999 cents into 19.99f; that float is not an exact decimal, so new
        // BigDecimal(price) below carries its binary value rather than exactly 19.99.
        float price = (float) mAnalyticsInfo.priceCents / 100.0f;

        if (sAnalytics.mFacebookLogger != null) {
            Currency currencyInstance;

            // Currency.getInstance throws for a null or unknown code; the catch falls back to the
            // default locale's currency so the Facebook purchase is still logged.
            try {
                currencyInstance = Currency.getInstance(currency);
            } catch (Exception e) {
                Debug.e(e);
                currencyInstance = Currency.getInstance(Locale.getDefault());
            }

            sAnalytics.mFacebookLogger.logPurchase(new BigDecimal(price), currencyInstance);
            sAnalytics.mFacebookLogger.logEvent(mContext.getString(R.string.event_track_charge));
        }

        if (sAnalytics.isLocalyticsInitialized()) {
            String productId = mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_product_id));
            // When no order matches the product ID, both the name and the ID sent to Localytics
            // are the not-available text.
            PurchaseOrderAsset purchaseOrderAsset = AssetHelper.loadPurchaseOrder(mContext.getContentResolver(), productId);
            String name = mContext.getString(R.string.value_na);
            String id = name;

            if (purchaseOrderAsset != null) {
                id = String.valueOf(purchaseOrderAsset.getId());
                name = purchaseOrderAsset.getName();
            }

            // The event properties are attached to the purchase as its attributes.
            Localytics.tagPurchased(name, id, null, mAnalyticsInfo.priceCents, mAnalyticsInfo.eventProperties);
        }

        if (sAnalytics.isCarnivalInitialized()) {
            // Track the same purchase event in Carnival
            SailthruMobile sailthruMobile = new SailthruMobile();
            sailthruMobile.logEvent(EventSource.SOURCE_LOCALYTICS, mContext.getString(R.string.event_localytics_purchased));
        }

        // Firebase Analytics
        if (sAnalytics.mFirebaseAnalytics != null) {
            String productId = mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_product_id));
            // This bundle is logged twice: under the general charge event and under a name built
            // from the charge event, an underscore and the product ID, both cleaned by
            // getFirebaseEventValidValue.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, Analytics.getFirebaseEventValidValue(productId, false));
            // VALUE and PRICE carry the same unit price.
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
            bundle.putDouble(FirebaseAnalytics.Param.PRICE, price);
            // The currency is passed as received, without the locale fallback used for Facebook.
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);

            // General event
            sAnalytics.mFirebaseAnalytics.logEvent(Analytics.getFirebaseEventValidValue(mContext.getString(R.string.event_track_charge), true), bundle);

            // Specific product event
            sAnalytics.mFirebaseAnalytics.logEvent(Analytics.getFirebaseEventValidValue(mContext.getString(R.string.event_track_charge) + "_" + productId, true), bundle);
        }

        // AppsFlyer
        AppsFlyerLib appsFlyerLog = AppsFlyerLib.getInstance();
        // AppsFlyer gets the raw currency property, which is null when it was not supplied.
        appsFlyerLog.setCurrencyCode(currency);
        Map<String, Object> appsFlyerEventValue = new HashMap<>();
        appsFlyerEventValue.put("af_currency", currency);
        // Price and revenue both come from the price property text, not from priceCents.
        appsFlyerEventValue.put("af_price", mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_price)));
        appsFlyerEventValue.put("af_revenue", mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_price)));
        appsFlyerEventValue.put("af_content_id", mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_product_id)));
        // Quantity is fixed at 1 for every purchase.
        appsFlyerEventValue.put("af_quantity", 1);
        appsFlyerEventValue.put("af_content_type", mContext.getString(R.string.event_track_charge));
        appsFlyerEventValue.put("af_receipt_id", mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_order_id))); // Helps determine unique transactions
        appsFlyerLog.logEvent(mContext, "af_purchase", appsFlyerEventValue);

        // Firebase Crashlytics
        if (sAnalytics.isCrashlyticsInitialized()) {
            FirebaseCrashlytics.getInstance().log(mContext.getString(R.string.event_track_charge));
        }

        // Track with Apptimize as well
        Apptimize.track(mContext.getString(R.string.event_apptimize_purchased), mAnalyticsInfo.priceCents);
        // The second event name appends a space and the purchase order name; string concatenation
        // turns a missing name into the text "null".
        Apptimize.track(mContext.getString(R.string.event_apptimize_purchased) + " " + mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_purchase_order_name)), mAnalyticsInfo.priceCents);
    }
}
