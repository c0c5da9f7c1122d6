/*
 * Builds snapshots of what the user owns and could still buy, for each kind of content. Each
 * public getPurchase*Data method creates a fresh Data and fills purchaseOrderTypeName through
 * setupData. It then loads the owned ids or feature names for one kind through AssetHelper. The
 * category and attachment loaders also call includeAvailablePurchaseOrders and collect the ids
 * that those buyable orders would unlock. sortCategoryInfosAddSections then uses category Data to
 * rebuild a category list in place: owned entries first, then unowned ones grouped by the order
 * that unlocks them.
 */
package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.primitives.Ints;
import com.qualadex.android.model.App;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.commons.lang3.ArrayUtils;

public class PurchaseOrderHelper
{
    /**
     * Mutable result holder. Each getter fills only the fields for its own kind, so the other
     * collections keep their empty initial values.
     */
    public static class Data
    {
        public ArrayList<PurchaseOrderAsset> availableOrderAssets = new ArrayList<>();
        public String purchaseOrderTypeName;
        public HashSet<Integer> purchasedCategoryIds = new HashSet<>();
        public HashSet<Integer> availableCategoryIds = new HashSet<>();
        public HashSet<Integer> purchasedNavigationItemIds= new HashSet<>();
        public HashSet<Integer> purchasedMonographIds= new HashSet<>();
        public HashSet<Integer> purchasedTopicIds = new HashSet<>();
        public HashSet<Integer> purchasedFlashcardIds = new HashSet<>();
        public HashSet<Integer> purchasedMnemonicIds = new HashSet<>();
        public HashSet<Integer> purchasedLearningModuleIds = new HashSet<>();
        public HashSet<Integer> purchasedAttachmentsIds = new HashSet<>();
        public HashSet<Integer> availableAttachmentsIds = new HashSet<>();
        public HashSet<String> purchasedFeatures = new HashSet<>();
    }

    /**
     * Attachment ids are requested from the available orders (loadAttachments true, loadCategories
     * false), so that getAttachmentIds is populated for the loop below.
     */
    public static Data getPurchaseAttachmentData(@NonNull Context context)
    {
        Debug.v();

        Data data = new Data();

        // Sets purchaseOrderTypeName
        setupData(context, data);

        // Acquire purchased and available attachment ids
        data.purchasedAttachmentsIds = AssetHelper.loadPurchaseOrderAttachmentsOwned(context.getContentResolver(), null);

        // Get available purchase orders so we know what "Unlock" sections to show
        includeAvailablePurchaseOrders(context, data, false, true);
        for (PurchaseOrderAsset purchaseOrderAsset : data.availableOrderAssets)
        {
            // The HashSet collapses ids shared by several orders, so an attachment offered by two
            // tiers appears once.
            data.availableAttachmentsIds.addAll(Ints.asList(purchaseOrderAsset.getAttachmentIds()));
        }

        return data;
    }

    /**
     * Mirrors getPurchaseAttachmentData but asks the available orders for category ids. Its result
     * is the input sortCategoryInfosAddSections expects.
     */
    public static Data getPurchaseCategoryData(@NonNull Context context)
    {
        Debug.v();

        Data data = new Data();

        // Sets purchaseOrderTypeName
        setupData(context, data);

        // Acquire purchased and available category ids
        data.purchasedCategoryIds = AssetHelper.loadPurchaseOrderCategoriesOwned(context.getContentResolver(), null);

        // Get available purchase orders so we know what "Unlock" sections to show
        includeAvailablePurchaseOrders(context, data, true, false);
        for (PurchaseOrderAsset purchaseOrderAsset : data.availableOrderAssets)
        {
            data.availableCategoryIds.addAll(Ints.asList(purchaseOrderAsset.getCategoryIds()));
        }

        return data;
    }
    
    public static Data getPurchaseFeatureData(@NonNull Context context)
    {
        Debug.v();
        
        Data data = new Data();
    
        // Sets purchaseOrderTypeName
        setupData(context, data);
    
        // Acquire purchased feature names
        data.purchasedFeatures = AssetHelper.loadPurchaseOrderFeaturesOwned(context.getContentResolver(), null);
        
        return data;
    }

    public static Data getPurchaseFlashcardData(@NonNull Context context)
    {
        Debug.v();
        
        Data data = new Data();

        // Sets purchaseOrderTypeName
        setupData(context, data);

        // Acquire purchased flashcard ids
        data.purchasedFlashcardIds = AssetHelper.loadPurchaseOrderFlashcardsOwned(context.getContentResolver(), null);

        return data;
    }

    public static Data getPurchaseLearningModuleData(@NonNull Context context)
    {
        Debug.v();

        Data data = new Data();

        // Sets purchaseOrderTypeName
        setupData(context, data);

        // Acquire purchased learning module ids
        data.purchasedLearningModuleIds = AssetHelper.loadPurchaseOrderLearningModulesOwned(context.getContentResolver(), null);

        return data;
    }

    public static Data getPurchaseMnemonicData(@NonNull Context context)
    {
        Debug.v();
        
        Data data = new Data();

        // Sets purchaseOrderTypeName
        setupData(context, data);

        // Acquire purchased mnemonic ids
        data.purchasedMnemonicIds = AssetHelper.loadPurchaseOrderMnemonicsOwned(context.getContentResolver(), null);

        return data;
    }

    public static Data getPurchaseMonographData(@NonNull Context context)
    {
        Debug.v();

        Data data = new Data();

        // Sets purchaseOrderTypeName
        setupData(context, data);

        // Acquire purchased monograph ids
        data.purchasedMonographIds = AssetHelper.loadPurchaseOrderMonographsOwned(context.getContentResolver(), null);

        return data;
    }

    public static Data getPurchaseNavigationItemData(@NonNull Context context)
    {
        Debug.v();

        Data data = new Data();

        // Sets purchaseOrderTypeName
        setupData(context, data);

        // Acquire purchased navigation item ids
        data.purchasedNavigationItemIds = AssetHelper.loadPurchaseOrderNavigationItemsOwned(context.getContentResolver(), null);

        return data;
    }

    public static Data getPurchaseTopicData(@NonNull Context context)
    {
        Debug.v();

        Data data = new Data();

        // Sets purchaseOrderTypeName
        setupData(context, data);

        // Acquire purchased topic ids
        data.purchasedTopicIds = AssetHelper.loadPurchaseOrderTopicsOwned(context.getContentResolver(), null);

        return data;
    }

    /**
     * Appends to data.availableOrderAssets the orders the user could still buy. setupData must
     * have run first, because the switch reads purchaseOrderTypeName. Any type name other than the
     * two cases adds nothing, and then no "Unlock" sections are produced. The boolean flags are
     * passed straight to AssetHelper and decide which id arrays the loaded orders carry.
     */
    private static void includeAvailablePurchaseOrders(
        @NonNull Context context,
        @NonNull Data data,
        boolean loadCategories,
        boolean loadAttachments)
    {
        Debug.v();

        switch (data.purchaseOrderTypeName) {
            case "Tiered Pricing":
                // Load the owned tier orders
                ArrayList<PurchaseOrderAsset> tierOrders = AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(),
                    data.purchaseOrderTypeName, false, false, false, false, false);
                int ownedTierOrdersCount = tierOrders.size();
                Debug.v("Owned Tiers orders: %d", ownedTierOrdersCount);
                // With no owned tier, nothing is added, so tier users without a base purchase see
                // no upgrade offers.
                if (ownedTierOrdersCount != 0)
                {
                    // The last entry of the owned list is the reference order that AssetHelper
                    // uses to choose the further tiers it returns.
                    PurchaseOrderAsset lastOwnedOrder = tierOrders.get(ownedTierOrdersCount - 1);
                    data.availableOrderAssets.addAll(AssetHelper.loadPurchaseOrdersAvailable(context.getContentResolver(),
                        data.purchaseOrderTypeName, lastOwnedOrder, loadCategories, loadAttachments));
                }
                break;
            case "Subscription":
                // Load the owned subscription orders
                ArrayList<PurchaseOrderAsset> subOrders = AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(),
                    data.purchaseOrderTypeName, false, false, false, false, false);

                Debug.v("Owned Subscription orders: %d", subOrders.size());

                // Only offer subscriptions when none is owned
                if (subOrders.size() == 0)
                {
                    ArrayList<PurchaseOrderAsset> availableOrders = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(),
                        "Subscription", loadCategories, loadAttachments);

                    Debug.v("Subscription orders all: %d", availableOrders.size());

                    // Subscriptions all have the same name
                    for (PurchaseOrderAsset purchaseOrderAsset : availableOrders)
                    {
                        // Overwrites each order's name with the same localized label, so all
                        // subscription offers display identically.
                        purchaseOrderAsset.setName(context.getString(R.string.subscription));
                    }

                    data.availableOrderAssets.addAll(availableOrders);
                }
                break;
        }
    }

    /**
     * The type id is read only for logging; callers depend only on the type name.
     */
    private static void setupData(@NonNull Context context, @NonNull Data data)
    {
        Debug.v();

        // Determine purchase order type
        int typeId = App.getInstance(context).getPurchaseOrderTypeId();
        data.purchaseOrderTypeName = App.getInstance(context).getPurchaseOrderTypeName();

        Debug.v("purchaseOrderTypeId: %d, purchaseOrderTypeName: %s", typeId, data.purchaseOrderTypeName);
    }

    /**
     * Rewrites assets in place. Owned categories come first, then unowned ones that some available
     * order unlocks. Unowned categories that no order covers are dropped. So are
     * ParentCategoryInfo entries when subcategory is false. Example with tiers A and B: category 1
     * is owned, 2 is only in B, 3 is in A and B, and 4 is in none. The result is [1, header A, 3,
     * header B, 2], with 4 removed.
     */
    public static void sortCategoryInfosAddSections(
        @NonNull ArrayList<CategoryInfo> assets,
        @NonNull Data data,
        @Nullable CategoryInfo parentCategoryInfo,
        boolean subcategory,
        boolean recursive)
    {
        Debug.v();

        int orderCount;
        // Tiers get one bucket per available order; any other type gets a single bucket.
        boolean tiers = "Tiered Pricing".equals(data.purchaseOrderTypeName);
        if (tiers)
        {
            orderCount = data.availableOrderAssets.size();
        }
        else
        {
            orderCount = 1;
        }

        // Setup lists
        ArrayList<CategoryInfo> purchasedAssets = new ArrayList<>();
        ArrayList<ArrayList<CategoryInfo>> byOrderAssetsArrays = new ArrayList<>();
        for (int i = 0; i < orderCount; i++)
        {
            byOrderAssetsArrays.add(new ArrayList<>());
        }

        for (int ix = 0; ix < assets.size(); ix++)
        {
            CategoryInfo info = assets.get(ix);

            if (!subcategory && info instanceof ParentCategoryInfo)
            {
                continue;
            }

            // Ownership overrides availability: an owned category is never matched against orders.
            boolean owned = data.purchasedCategoryIds.contains(info.getId());
            if (!owned)
            {
                for (int orderIx = 0; orderIx < data.availableOrderAssets.size(); orderIx++)
                {
                    // Orders are scanned in list order and the first one containing the id wins,
                    // which is why category 3 in the example lands under A.
                    PurchaseOrderAsset orderAsset = data.availableOrderAssets.get(orderIx);

                    // Categories are added to specific lists to be listed according to order
                    if (ArrayUtils.contains(orderAsset.getCategoryIds(), info.getId()))
                    {
                        // For tiers, categories are listed according to tier.
                        // For subscriptions, just the list of categories in defined order.
                        if (tiers)
                        {
                            byOrderAssetsArrays.get(orderIx).add(info);
                        }
                        else
                        {
                            byOrderAssetsArrays.get(0).add(info);
                        }

                        // Set purchase order as being the one to unlock this category
                        info.setPurchaseOrder(orderAsset);

                        break;
                    }
                }
            }
            else
            {
                info.setPurchased(true);
                purchasedAssets.add(info);
            }

            if (recursive)
            {
                // Sorts the children with this category as parent, using subcategory false and
                // recursive false. Nested ParentCategoryInfo children are therefore removed, and
                // recursion goes only one level deep.
                sortCategoryInfosAddSections(info.subcategoryInfos, data, info, false, false);
            }
            else
            {
                // Set purchased value for subcategories
                ArrayList<CategoryInfo> subcategoryInfos = info.subcategoryInfos;
                // Without recursion the children are not reordered; only their purchased flags are
                // set.
                int subcategoryInfoCount = subcategoryInfos.size();
                for (int cx = 0; cx < subcategoryInfoCount; cx++)
                {
                    CategoryInfo categoryInfo = subcategoryInfos.get(cx);
                    if (data.purchasedCategoryIds.contains(categoryInfo.getId()))
                    {
                        categoryInfo.setPurchased(true);
                    }
                }
            }
        }

        // The buckets were filled in place from the original entries, so clearing and refilling
        // the caller's list keeps the same objects in the new order.
        assets.clear();
        assets.addAll(purchasedAssets);

        // List all unpurchased categories under "Unlock" sections
        if (tiers)
        {
            for (int ix = 0; ix < orderCount; ix++)
            {
                ArrayList<CategoryInfo> infos = byOrderAssetsArrays.get(ix);
                int infoCount = infos.size();
                if (infoCount > 0)
                {
                    // Don't add "Unlock" header if the parent category is unlocked by the same order
                    PurchaseOrderAsset purchaseOrderAsset = data.availableOrderAssets.get(ix);
                    // Compares by reference. When the parent is unlocked by this same order, its
                    // children appear without a repeated header.
                    if (parentCategoryInfo == null || parentCategoryInfo.getPurchaseOrder() != purchaseOrderAsset)
                    {
                        assets.add(new CategoriesSection(purchaseOrderAsset.getName()));
                    }
                    assets.addAll(infos);
                }
            }
        }
        else
        {
            // Subscriptions list every unowned match in one block with no section header.
            assets.addAll(byOrderAssetsArrays.get(0));
        }
    }
}
