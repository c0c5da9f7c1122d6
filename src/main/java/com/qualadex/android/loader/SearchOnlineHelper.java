/*
 * Turns the JSON returned by the online search service into local assets and supports the category
 * results that SearchLoader shows. Each deserialize method runs the response through
 * ResponseSearchAssetDeserializer, keyed by one asset kind, to get a SparseIntArray carrying
 * result ids and their order. It then loads the matching rows from the local provider together
 * with purchase state. getSearchResults makes the blocking request and shouldSearchOnline decides
 * whether it is made; setupTopicCategory and loadCategoryTotals fill in a topic category's type,
 * subcategories and unanswered counts.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.net.Uri;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.ResponseSearchAssetDeserializer;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

public class SearchOnlineHelper {

    /**
     * Map server search results to local categories, in the order of the results
     */
    public static ArrayList<CategoryInfo> deserializeCategories(@NonNull Context context,
                                                                @Nullable JsonElement searchResults,
                                                                @NonNull String... categoryTypeNames) {
        // Read once and reused both for loading and for setupTopicCategory below.
        PurchaseOrderHelper.Data purchaseCategoryData = PurchaseOrderHelper.getPurchaseCategoryData(context);

        // Deserialize the JSON into a SparseIntArray with the proper order IDs
        Type sparseIntArrayType = new TypeToken<SparseIntArray>() {
        }.getType();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(sparseIntArrayType, new ResponseSearchAssetDeserializer("category"));
        Gson gson = gsonBuilder.create();
        SparseIntArray sparseIntArray = gson.fromJson(searchResults, sparseIntArrayType);

        // Load category types and their ids
        ArrayList<CategoryTypeAsset> categoryTypeAssets = AssetHelper.loadCategoryTypes(context.getContentResolver(), categoryTypeNames);
        HashSet<Integer> categoryTypeIds = new HashSet<>();
        for (CategoryTypeAsset asset : categoryTypeAssets) {
            categoryTypeIds.add(asset.getId());
        }
        ArrayList<CategoryInfo> categoryInfos = AssetHelper.loadCategoriesWithOrder(context,
                sparseIntArray,
                categoryTypeIds,
                purchaseCategoryData.purchasedCategoryIds);


        for (CategoryInfo categoryInfo : categoryInfos) {
            // Depends only on the names passed in; SearchLoader passes monograph_categories,
            // monograph_category and monographs in one call and topic_categories and topics in
            // another, so each call takes one of the two branches.
            if (ArrayUtils.contains(categoryTypeNames, "monograph_categories")) {
                // Monograph destination should only include monographs
                categoryInfo.setNavigationDestination("monograph_categories");
            }
            if (ArrayUtils.contains(categoryTypeNames, "topic_categories")) {
                // Reuses the category types loaded above, so each category's type is matched
                // without another query.
                setupTopicCategory(context, categoryTypeAssets, categoryInfo, purchaseCategoryData.purchasedCategoryIds);
            }
        }

        return categoryInfos;
    }

    public static ArrayList<MonographAsset> deserializeMonographs(@NonNull Context context,
                                                                  @Nullable JsonElement searchResults) {
        // Follows the same pipeline as deserializeCategories with the monograph key, returning
        // monographs in server order with purchase state from purchasedMonographIds.
        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseMonographData(context);

        Type sparseIntArrayType = new TypeToken<SparseIntArray>() {
        }.getType();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(sparseIntArrayType, new ResponseSearchAssetDeserializer("monograph"));
        Gson gson = gsonBuilder.create();
        SparseIntArray sparseIntArray = gson.fromJson(searchResults, sparseIntArrayType);
        return AssetHelper.loadMonographsWithOrder(
                context.getContentResolver(),
                sparseIntArray,
                purchaseData.purchasedMonographIds);
    }

    /**
     * Returns the string under suggest when the response is an object and the field is present and
     * not JSON null; otherwise returns null, so {"suggest": null} and a top-level array both give
     * null.
     */
    public static String deserializeSuggestion(@NonNull JsonElement searchResults) {
        if (searchResults.isJsonObject()) {
            JsonObject jsonObject = searchResults.getAsJsonObject();
            JsonElement suggestElement = jsonObject.get("suggest");
            if (suggestElement != null && !suggestElement.isJsonNull()) {
                return suggestElement.getAsString();
            }
        }
        return null;
    }

    public static ArrayList<TopicAsset> deserializeTopics(@NonNull Context context,
                                     @Nullable JsonElement searchResults) {
        // Follows the same pipeline as deserializeMonographs with the topic key and
        // purchasedTopicIds.
        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseTopicData(context);

        Type sparseIntArrayType = new TypeToken<SparseIntArray>() {
        }.getType();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(sparseIntArrayType, new ResponseSearchAssetDeserializer("topic"));
        Gson gson = gsonBuilder.create();
        SparseIntArray sparseIntArray = gson.fromJson(searchResults, sparseIntArrayType);
        return AssetHelper.loadTopicsWithOrder(
                context.getContentResolver(),
                sparseIntArray,
                purchaseData.purchasedTopicIds);
    }

    /**
     * Blocks until the request finishes. The query is percent-encoded with Uri.encode so spaces or
     * ampersands cannot break the parameter list, and subtopics are requested too. An unsuccessful
     * response returns null, while a successful body that is not valid JSON makes parseString
     * throw.
     */
    @WorkerThread // Blocking network call, should be executed on background thread
    @Nullable
    public static JsonElement getSearchResults(@NonNull Context context, @NonNull UserAsset user, @NonNull String searchQuery) {
        JsonElement jsonElement = null;

        Debug.v("query: %s", searchQuery);

        Response response = new NetworkClient.Builder(context)
                .setUrl("https://search-service.example/api/v3/searches?q=" + Uri.encode(searchQuery) + "&show_subtopics=true")
                .setUserAsset(user)
                .buildAndRunSynchronously();

        if (response.successful) {
            jsonElement = JsonParser.parseString(response.content);
        }

        return jsonElement;
    }

    /**
     * Sets the parent's unansweredPurchased and unansweredTotal from topic association counts.
     * Lists longer than 70 are split: the tail past 70 goes to a recursive call with
     * countSubcategories false before this call queries its first 70. With 150 subcategories, the
     * passes query 10, then the 70 that follow the first 70, then the first 70, and each pass
     * assigns both fields.
     */
    private static void loadCategoryTotals(@NonNull Context context, @NonNull CategoryInfo parentCategoryInfo, @NonNull ArrayList<CategoryInfo> subcategoryInfos, boolean countSubcategories) {
        // Load topic info for category, set totals
        int numberOfSubcategories = subcategoryInfos.size();
        if (numberOfSubcategories > 70) {
            // Handle subcategories beyond the first 70 in a separate pass
            loadCategoryTotals(context, parentCategoryInfo, new ArrayList<>(subcategoryInfos.subList(70, numberOfSubcategories)), false);
            subcategoryInfos = new ArrayList<>(subcategoryInfos.subList(0, 70));
        }
        // Index 0 of the returned selections feeds the purchased count and index 1 the total, as
        // the assignments below show.
        String[] categorySelectionSet = CategoriesLoader.buildCategoryInfoSelections(parentCategoryInfo, subcategoryInfos, countSubcategories);
        Uri topicUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS;
        parentCategoryInfo.unansweredPurchased = CategoriesLoader.getCategoryInfo(context, topicUri, categorySelectionSet[0]);
        parentCategoryInfo.unansweredTotal = CategoriesLoader.getCategoryInfo(context, topicUri, categorySelectionSet[1]);
    }

    /**
     * Marks the category as a topic category and attaches the CategoryTypeAsset with a matching
     * id, leaving the type unset when none matches. It then loads subcategories recursively, sets
     * each one's purchase flag from purchasedCategoryIds, and computes totals that include
     * subcategories.
     */
    static void setupTopicCategory(@NonNull Context context,
                                   @NonNull ArrayList<CategoryTypeAsset> categoryTypeAssets,
                                   @NonNull CategoryInfo categoryInfo,
                                   @NonNull HashSet<Integer> purchasedCategoryIds) {
        categoryInfo.setNavigationDestination("topic_categories");
        for (CategoryTypeAsset categoryTypeAsset : categoryTypeAssets) {
            if (categoryTypeAsset.getId() == categoryInfo.getCategoryTypeId()) {
                categoryInfo.setCategoryType(categoryTypeAsset);
                break;
            }
        }
        categoryInfo.subcategoryInfos = AssetHelper.loadCategorySubcategoriesRecursive(context.getContentResolver(), categoryInfo, false);
        for (CategoryInfo subcategoryInfo : categoryInfo.subcategoryInfos) {
            subcategoryInfo.setPurchased(purchasedCategoryIds.contains(subcategoryInfo.getId()));
        }

        loadCategoryTotals(context, categoryInfo, categoryInfo.subcategoryInfos, true);
    }

    // Online search is used when monographs, topics or categories are searched and the network is available
    static boolean shouldSearchOnline(@NonNull Context context, @NonNull Set<String> destinations) {
        // Network state is read once before the loop.
        boolean isNetworkAvailable = Utils.isNetworkAvailable(context);

        boolean shouldSearchOnline = false;
        for (String destination : destinations) {
            // Any one of the three destinations is enough: mnemonics and topics with network gives
            // true, while without network the result is false for every set.
            switch (destination) {
                case "internal_all_categories":
                case "monographs":
                case "topics":
                    shouldSearchOnline = isNetworkAvailable;
                    break;
            }

            // Stops at the first match, since further destinations cannot change the result.
            if (shouldSearchOnline) {
                break;
            }
        }

        return shouldSearchOnline;
    }

}
