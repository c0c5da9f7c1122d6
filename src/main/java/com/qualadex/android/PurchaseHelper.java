package com.qualadex.android;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;

public class PurchaseHelper {

    /**********************************************************************************************
     * Play Billing Library helpers
     *********************************************************************************************/

    /**
     * Prepares the container that defines further specifications for the product/s being
     * purchased. This includes the product specs, token used, etc.
     *
     * @param productDetailsParams contains the necessary product details information
     * @param subscriptionUpdateParams contains the information needed to upgrade or downgrade
     *                                 subscriptions
     * @return the purchase flow parameters
     */
    @Nullable
    public static BillingFlowParams buildBillingFlowParams(
        BillingFlowParams.ProductDetailsParams productDetailsParams,
        BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams) {
        BillingFlowParams billingFlowParams;

        // Null comes back when there are no product details params, so callers must not launch a
        // billing flow with the result unchecked.
        if (productDetailsParams != null) {
            BillingFlowParams.Builder builder = BillingFlowParams
                    .newBuilder()
                    .setProductDetailsParamsList(ImmutableList.of(productDetailsParams));

            if (subscriptionUpdateParams != null) {
                builder.setSubscriptionUpdateParams(subscriptionUpdateParams);
            }

            billingFlowParams = builder.build();
        } else {
            billingFlowParams = null;
        }

        return billingFlowParams;
    }

    /**
     * Prepares the product details container.
     *
     * @param productDetails the corresponding product details
     * @return the product details parameters
     */
    @Nullable
    public static BillingFlowParams.ProductDetailsParams buildProductDetailsParams(@NonNull ProductDetails productDetails) {
        BillingFlowParams.ProductDetailsParams productDetailsParams = null;
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();

        if (offers != null && !offers.isEmpty()) {
            for (ProductDetails.SubscriptionOfferDetails offerDetails : offers) {
                // The first offer with more than one pricing phase is chosen, for example an
                // introductory phase before the base price. A single offer is used regardless of
                // its phases. With several offers that each have one phase, nothing is chosen and
                // null is returned.
                if (offerDetails.getPricingPhases().getPricingPhaseList().size() > 1 || offers.size() == 1) {
                    productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerDetails.getOfferToken())
                        .build();
                    break;
                }
            }
        } else if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            // One-time products are built without an offer token.
            productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build();
        }

        return productDetailsParams;
    }

    /**
     * Prepares the Google products queried.
     *
     * @param purchaseOrders the purchase orders to query
     * @param purchaseOrderType the purchase order type to set the appropriate Billing type
     * @return the query product details parameters
     */
    @Nullable
    public static QueryProductDetailsParams buildQueryProductDetailsParams(
        @NonNull ArrayList<PurchaseOrderAsset> purchaseOrders,
        String purchaseOrderType) {
        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
        String billingType = getBillingType(purchaseOrderType);

        // Check if the type is valid first.
        if (billingType != null) {
            for (PurchaseOrderAsset purchaseOrder : purchaseOrders) {
                String productId = purchaseOrder.getGoogleProductId();

                // Orders without a Google product ID are skipped. If none remain, or the type is
                // unknown, null is returned instead of an empty query.
                if (!TextUtils.isEmpty(productId)) {
                    products.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(billingType)
                        .build());
                }
            }
        }

        QueryProductDetailsParams queryProductDetailsParams = null;

        if (products.size() > 0) {
            queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        }

        return queryProductDetailsParams;
    }

    /**
     * Prepares the base subscriptions to be queried.
     *
     * @param billingType Product types supported by the library.
     * @return the query subscription parameters with the appropriate product type
     */
    @NonNull
    public static QueryPurchasesParams buildQueryPurchasesParamsWithProductType(String billingType) {
        return QueryPurchasesParams.newBuilder().setProductType(billingType).build();
    }

    /**
     * Prepares the base subscriptions to be queried.
     *
     * @param purchaseOrderType the purchase order type to set the appropriate Billing type
     * @return the subscription params with the appropriate product type
     */
    @Nullable
    public static QueryPurchasesParams buildQueryPurchasesParamsWithPurchaseType(String purchaseOrderType) {
        QueryPurchasesParams subscriptionParams = null;
        String billingType = getBillingType(purchaseOrderType);

        // Null comes back for a purchase order type that getBillingType does not recognise.
        if (billingType != null) {
            subscriptionParams = buildQueryPurchasesParamsWithProductType(billingType);
        }

        return subscriptionParams;
    }

    /**
     * Prepares the (optional) data for the flow update of subscriptions and inserts it
     * to the billing flow.
     *
     * @param purchaseOrder the purchase order containing purchase receipt related data
     * @return the subscription update parameters
     */
    @Nullable
    public static BillingFlowParams.SubscriptionUpdateParams buildSubscriptionUpdateParams(PurchaseOrderAsset purchaseOrder) {
        BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = null;

        if (purchaseOrder != null) {
            PurchaseReceiptAsset purchaseReceipt = purchaseOrder.getPurchaseReceipt();

            // The old token is the receipt's subscription data, which savePurchaseReceipt fills
            // with the purchase token.
            if (purchaseReceipt != null && !TextUtils.isEmpty(purchaseReceipt.getSubscriptionData())) {
                subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(purchaseReceipt.getSubscriptionData())
                        .setReplaceProrationMode(1)
                        .build();
            }
        }

        return subscriptionUpdateParams;
    }

    private static String getBillingType(String purchaseOrderType) {
        String billingType = null;
        Debug.v("purchaseOrderType: %s", purchaseOrderType);

        // Switching on a null String throws NullPointerException, so purchaseOrderType must be
        // non-null. Types other than the two cases give null.
        switch (purchaseOrderType) {
            case "Subscription":
                billingType = com.android.billingclient.api.BillingClient.ProductType.SUBS;
                break;
            case "Tiered Pricing":
                billingType = com.android.billingclient.api.BillingClient.ProductType.INAPP;
                break;
        }

        Debug.v(billingType);
        return billingType;
    }

    /**
     * Retrieves the corresponding product ID from the Google purchase object.
     *
     * @param googlePurchase the purchase object with info about the purchased purchase order
     * @return the product ID
     */
    @Nullable
    public static String getProductIdFromPurchase(@NonNull Purchase googlePurchase) {
        // Only the first product of the purchase is used, so a multi-product purchase is matched
        // by its first product ID alone.
        return googlePurchase.getProducts().size() > 0
            ? googlePurchase.getProducts().get(0) : null;
    }

    /**
     * Checks the purchase object and processes it if fulfilled to mark it as acknowledged on
     * the Google server.
     *
     * @param context the application context
     * @param billingClient the Billing Client to handle the transactions
     * @param googlePurchase the purchase object with info about the purchased purchase order
     * @param purchaseOrders a list of purchase orders owned, enabled, and active
     * @param googlePlayAnalyticsProperties optional analytics reporting properties
     * @param checkIsAcknowledged whether should check if the purchase has been
     *                            acknowledged prior to processing it
     */
    public static boolean processPurchase(@NonNull Context context,
        BillingClient billingClient,
        @NonNull Purchase googlePurchase,
        @NonNull ArrayList<PurchaseOrderAsset> purchaseOrders,
        @Nullable Bundle googlePlayAnalyticsProperties,
        boolean checkIsAcknowledged) {
        // Returns true only after the receipt is saved. It returns false for a pending purchase,
        // for an acknowledged one when checkIsAcknowledged is set, when verification fails, and
        // when no order matches.
        Debug.v("Process purchase: %s", googlePurchase);

        // Check if purchase was previously acknowledged.
        boolean wasAcknowledged = googlePurchase.isAcknowledged();

        // Skip pending purchases and, if requested, already acknowledged ones.
        if (googlePurchase.getPurchaseState() == Purchase.PurchaseState.PENDING ||
            (checkIsAcknowledged && wasAcknowledged)) {
            return false;
        }

        // Verify the purchase signature.
        if (!verifyPurchase(context, googlePurchase)) {
            return false;
        }

        // Find the matching purchase order.
        PurchaseOrderAsset matchingPurchaseOrder = null;

        for (PurchaseOrderAsset purchaseOrder : purchaseOrders) {
            // The first order whose Google product ID equals the purchase's first product wins.
            if (!TextUtils.isEmpty(purchaseOrder.getGoogleProductId()) && purchaseOrder.getGoogleProductId().equals(PurchaseHelper.getProductIdFromPurchase(googlePurchase))) {
                matchingPurchaseOrder = purchaseOrder;
                break;
            }
        }

        if (matchingPurchaseOrder == null) {
            return false;
        }

        // Save receipt.
        PurchaseHelper.savePurchaseReceipt(context, matchingPurchaseOrder, googlePurchase, googlePlayAnalyticsProperties);

        // Acknowledge only when a billing client is given.
        if (billingClient != null) {
            // Acknowledgment is requested only after the receipt is saved, and its result is
            // ignored, so a failed acknowledgment does not undo the save. With a null billing
            // client the receipt is saved but never acknowledged.
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(googlePurchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    // The result is ignored.
                }
            });
        }

        return true;
    }

    private static void savePurchaseReceipt(@NonNull Context context, @NonNull PurchaseOrderAsset purchaseOrder, @NonNull Purchase purchase, @Nullable Bundle googlePlayAnalyticsProperties) {
        Debug.v("purchaseOrder: %s; purchase: %s", purchaseOrder, purchase);

        // Without product details the price stays 0 and the currency falls back to the default
        // locale's.
        double price = 0;
        String currencyCode = null;
        ProductDetails productDetails = purchaseOrder.getProductDetails();

        if (productDetails != null) {
            SubscriptionHelper.Details googleDetails = new SubscriptionHelper.Details(productDetails);
            ProductDetails.PricingPhase basePlan = googleDetails.basePlanPricingPhase;

            if (basePlan != null) {
                currencyCode = basePlan.getPriceCurrencyCode();
                // Prices arrive in micros, e.g. 4990000 / 1000000 = 4.99.
                price = basePlan.getPriceAmountMicros() / 1000000d;
            } else if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                ProductDetails.OneTimePurchaseOfferDetails productDetailsOneTimePurchaseOfferDetails =
                    productDetails.getOneTimePurchaseOfferDetails();
                currencyCode = productDetailsOneTimePurchaseOfferDetails.getPriceCurrencyCode();
                price = productDetailsOneTimePurchaseOfferDetails.getPriceAmountMicros() / 1000000d;
            }
        }

        if (TextUtils.isEmpty(currencyCode)) {
            currencyCode = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        }

        // Save receipt.
        PurchaseReceiptAsset receipt = new PurchaseReceiptAsset();
        receipt.setPurchaseOrderId(purchaseOrder.getId());
        receipt.setPlatformReceipt(purchase.getOrderId());
        receipt.setPlatform(context.getString(R.string.api_purchase_receipt_platform_android));
        receipt.setPaymentMethod(context.getString(R.string.api_purchase_receipt_payment_method_google_play));
        receipt.setPurchasedPrice(price);
        receipt.setPurchasedCurrency(currencyCode);
        // The purchase token is stored as subscription data so buildSubscriptionUpdateParams can
        // later pass it as the old purchase token.
        receipt.setSubscriptionData(purchase.getPurchaseToken());
        receipt.setPurchasedAt(purchase.getPurchaseTime());
        // The receipt is saved locally before analytics and upload, so it exists even if those
        // steps fail.
        AssetHelper.saveState(context, receipt);

        // Send analytics.
        final HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_platform), receipt.getPlatform());
        properties.put(context.getString(R.string.property_payment_method), receipt.getPaymentMethod());
        properties.put(context.getString(R.string.property_purchase_order_name), purchaseOrder.getName());
        properties.put(context.getString(R.string.property_product_id), purchaseOrder.getGoogleProductId());
        properties.put(context.getString(R.string.property_order_id), receipt.getPlatformReceipt());
        properties.put(context.getString(R.string.property_price), String.valueOf(price));
        properties.put(context.getString(R.string.property_currency), currencyCode);
        properties.put(context.getString(R.string.property_purchase_token), purchase.getPurchaseToken());
        properties.put(context.getString(R.string.property_purchased_at), Utils.formatCalendarAsISO8601(DateUtils.toCalendar(new Date(purchase.getPurchaseTime())), true, false));

        // Include Google Play analytics properties.
        if (googlePlayAnalyticsProperties != null) {
            // A missing Bundle key gives null, which String.valueOf turns into the text "null".
            properties.put(context.getString(R.string.property_purchase_screen), String.valueOf(googlePlayAnalyticsProperties.get(context.getString(R.string.property_purchase_screen))));
            properties.put(context.getString(R.string.property_benefit_viewed), String.valueOf(googlePlayAnalyticsProperties.get(context.getString(R.string.property_benefit_viewed))));
            // The destination property is filled from the source type and the resource id from the
            // source value.
            properties.put(context.getString(R.string.property_destination), String.valueOf(googlePlayAnalyticsProperties.get(context.getString(R.string.property_source_type))));
            properties.put(context.getString(R.string.property_resource_id), String.valueOf(googlePlayAnalyticsProperties.get(context.getString(R.string.property_source_value))));
        }

        // Price is sent in hundredths, e.g. 1.5 becomes 150. The cast truncates toward zero.
        Analytics.getInstance().trackPurchase((long) (price * 100), properties);

        // Upload the purchase receipts.
        SyncUtils.uploadPurchaseReceipts(context);
    }

    /**
     * Verifies the purchase signature against the stored public key.
     *
     * @param context the application context
     * @param googlePurchase purchase object requiring verification from Google's platform
     */
    private static boolean verifyPurchase(@NonNull Context context, @NonNull Purchase googlePurchase) {
        Debug.v();
        boolean verificationPassed = false;

        String base64EncodedPublicKey = AssetHelper.loadProductVar(context, context.getString(R.string.base_64_encoded_public_key), null);

        // Additional verification details for tracking.
        HashMap<String, String> properties = new HashMap<>();
        // Signature and JSON are gathered first so both the exception event and the failure event
        // carry them.
        properties.put(context.getString(R.string.property_purchase_signature), googlePurchase.getSignature());
        properties.put(context.getString(R.string.property_purchase_json), googlePurchase.getOriginalJson());

        if (!TextUtils.isEmpty(base64EncodedPublicKey)) {
            try {
                verificationPassed = Security.verifyPurchase(base64EncodedPublicKey,
                    googlePurchase.getOriginalJson(), googlePurchase.getSignature());
            } catch (Exception e) {
                Debug.v("Unable to verify purchase: %s", e);

                // Track whenever there's a need for further assessing verification signature process.
                properties.put(context.getString(R.string.property_reason), e.toString());
                Analytics.getInstance().trackEvent(R.string.event_billing_service_purchase_verification_exception, properties);

                // Proceed with the purchase in lieu of public key exception.
                verificationPassed = true;
            }
        } else {
            // If missing, just proceed with the purchase.
            verificationPassed = true;
        }

        // The failure event is tracked only when Security.verifyPurchase returned false.
        if (!verificationPassed) {
            Analytics.getInstance().trackEvent(R.string.event_billing_service_purchase_verification_failed, properties);
        }

        Debug.v("verified: %b", verificationPassed);
        return verificationPassed;
    }

}
