/*
 * Runs a search on a background thread and groups the hits into tabs, one NavigationItemAsset per
 * content destination, each holding the matched assets, a title with the hit count, and the query.
 * loadInBackground first loads per-product tab titles into mTabNames. It then takes one of two
 * paths: it walks every destination key in mDestinationResourceIds, sharing at most one online
 * result set among monographs, topics and categories, or, when that map is empty, it searches only
 * the parent item's own destination. createTabNavItem turns each non-empty result list into a tab
 * and reads mTabNames through getTabName, so titles depend on loadInBackground having replaced
 * that field first.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Delivers a SearchResults and keeps no cached result, so every start of the loader runs the whole
 * search again.
 */
public class SearchLoader extends AsyncTaskLoader<SearchLoader.SearchResults> {

    /**
     * May be null or empty; it is passed unchanged to every local search and stored on each tab as
     * its extra string.
     */
    private String mSearchQuery;
    /**
     * The item the search starts from; its destination, resource id and extra int decide the scope
     * of the single-destination search and of the category searches.
     */
    private NavigationItemAsset mNavigationItemAsset;
    /**
     * Keys are destination names such as monographs or topics, and values are the category type
     * ids to search in each; an empty map switches loadInBackground to the single-destination
     * path.
     */
    private HashMap<String, HashSet<Integer>> mDestinationResourceIds;

    /**
     * Starts empty so getTabName falls back to built-in strings; loadInBackground replaces it when
     * the product variable holds a JSON object mapping destination names to titles.
     */
    private JsonObject mTabNames = new JsonObject();

    /**
     * navigationItemAssets holds the tabs, and suggestion holds the server's suggested query,
     * which stays null when no online search ran or the server sent none.
     */
    public static class SearchResults {
        public ArrayList<NavigationItemAsset> navigationItemAssets;
        public String suggestion;
    }

    /**
     * Loader that will search all monographs, topics, and categories within the navigationItemAsset resource id
     *
     * @param context                used to access provider, preferences
     * @param navigationItemAsset    will have some resource id within it
     * @param destinationResourceIds category type ids for each destination to search
     * @param searchQuery            contents of the search box
     */
    public SearchLoader(@NonNull Context context,
                        @NonNull NavigationItemAsset navigationItemAsset,
                        @NonNull HashMap<String, HashSet<Integer>> destinationResourceIds,
                        @Nullable String searchQuery) {
        super(context);

        Debug.v("query: %s", searchQuery);

        // The sets in the map are read later on the background thread, and the category loaders
        // may add the parent's resource id to the monographs or topics set.
        mNavigationItemAsset = navigationItemAsset;
        mDestinationResourceIds = destinationResourceIds;
        mSearchQuery = searchQuery;
    }

    /**
     * Adds a tab only when tabAssets is non-empty, so a destination with no hits produces no tab
     * at all.
     */
    private void createTabNavItem(@NonNull Context context, @NonNull ArrayList<NavigationItemAsset> tabNavItems, @NonNull ArrayList<BaseAsset> tabAssets, @NonNull String navigationDestination) {
        // Create tabbed NavigationItemAsset

        if (tabAssets.size() != 0) {
            NavigationItemAsset tabNavItem = new NavigationItemAsset();
            // For destination mnemonics with 4 hits and no override in mTabNames, the format
            // receives the mnemonics string and 4.
            String name = context.getString(R.string.search_x_x, getTabName(context, navigationDestination), tabAssets.size());
            tabNavItem.setName(name);
            tabNavItem.setAssets(tabAssets);
            tabNavItem.setNavigationDestination(navigationDestination);
            // Stores the scope the search ran within, the parent's destination, beside the query
            // kept as the extra string.
            tabNavItem.setExtraSource(mNavigationItemAsset.getNavigationDestination()); // Search within
            tabNavItem.setExtraString(mSearchQuery);
            tabNavItems.add(tabNavItem);
        } else {
            Debug.v("No results for %s", navigationDestination);
        }
    }

    /**
     * Never returns null: a destination with no entry gets a new empty set. When an entry exists,
     * the stored set itself is returned, so adding to it changes the map's entry.
     */
    private HashSet<Integer> getCategoryTypeIdsForDestination(@NonNull String destination) {
        HashSet<Integer> categoryTypeIds = mDestinationResourceIds.get(destination);
        if (categoryTypeIds == null) {
            categoryTypeIds = new HashSet<>();
        }
        return categoryTypeIds;
    }

    /**
     * Prefers a string title from mTabNames, then a built-in string per destination, then the
     * generic items string; a non-primitive value such as a nested object is ignored.
     */
    private String getTabName(@NonNull Context context, @NonNull String navigationDestination) {
        String tabName = null;
        JsonElement tabNameElement = mTabNames.get(navigationDestination);
        if (tabNameElement != null && tabNameElement.isJsonPrimitive()) {
            tabName = tabNameElement.getAsString();
        }

        if (tabName == null) {
            tabName = "";
            // Some keys map to differently named strings: terminology shows the flipcards title
            // and flashcards shows the questions title.
            switch (navigationDestination) {
                case "terminology":
                    tabName = context.getString(R.string.flipcards);
                    break;
                case "flashcards":
                    tabName = context.getString(R.string.questions);
                    break;
                case "monographs":
                    tabName = context.getString(R.string.monographs);
                    break;
                case "attachments":
                    tabName = context.getString(R.string.multimedia);
                    break;
                case "mnemonics":
                    tabName = context.getString(R.string.mnemonics);
                    break;
                case "quizzes":
                    tabName = context.getString(R.string.quizzes);
                    break;
                case "topics":
                    tabName = context.getString(R.string.topics);
                    break;
                case "internal_all_categories":
                    tabName = context.getString(R.string.categories);
                    break;
                default:
                    tabName = context.getString(R.string.items);
                    break;
            }
        }

        return tabName;
    }

    /**
     * Searches categories for the monographs destination. When the parent is itself a monograph
     * destination, its resource id joins the category type ids and its extra int becomes the
     * resource id filter; otherwise resourceId stays null. Of the three trailing flags, only the
     * second is true here, unlike loadTopicCategories.
     */
    private ArrayList<CategoryInfo> loadMonographCategories(@NonNull ContentResolver contentResolver,
                                                            @NonNull HashSet<Integer> purchasedCategoryIds) {
        String resourceId = null;
        HashSet<Integer> categoryTypeIds = getCategoryTypeIdsForDestination("monographs");
        if (NavigationDestination.isMonograph(mNavigationItemAsset.getNavigationDestination())) {
            // If the parent destination is a monograph, add its resource ID as a category type ID
            categoryTypeIds.add(mNavigationItemAsset.getResourceId());
            resourceId = String.valueOf(mNavigationItemAsset.getExtraInt());
        }

        ArrayList<CategoryInfo> categoryInfos = AssetHelper.loadCategories(contentResolver,
                categoryTypeIds,
                resourceId,
                mSearchQuery,
                purchasedCategoryIds,
                false,
                true,
                false);

        // Monograph categories only get monographs, override this setting
        for (CategoryInfo categoryInfo : categoryInfos) {
            // Runs after loading, so it overrides whatever destination loadCategories assigned to
            // each result.
            categoryInfo.setNavigationDestination("monograph_categories");
        }

        return categoryInfos;
    }

    /**
     * Uses the same scoping as loadMonographCategories, but for the topics destination and topic
     * parents. Each result then gets its category type, subcategories and totals from
     * setupTopicCategory.
     */
    private ArrayList<CategoryInfo> loadTopicCategories(@NonNull Context context,
                                                        @NonNull HashSet<Integer> purchasedCategoryIds) {
        String resourceId = null;
        HashSet<Integer> categoryTypeIds = getCategoryTypeIdsForDestination("topics");
        if (NavigationDestination.isTopic(mNavigationItemAsset.getNavigationDestination())) {
            // If the parent destination is a topic, add its resource ID as a category type ID
            categoryTypeIds.add(mNavigationItemAsset.getResourceId());
            resourceId = String.valueOf(mNavigationItemAsset.getExtraInt());
        }

        // Loaded once before the loop so setupTopicCategory can match each result's category type
        // id against this list without querying again per result.
        ArrayList<CategoryTypeAsset> topicCategoryTypeAssets = AssetHelper.loadCategoryTypes(
                context.getContentResolver(),
                "topic_categories",
                "topics",
                "topic");

        ArrayList<CategoryInfo> categoryInfos = AssetHelper.loadCategories(context.getContentResolver(),
                categoryTypeIds,
                resourceId,
                mSearchQuery,
                purchasedCategoryIds,
                false,
                false,
                false);

        for (CategoryInfo categoryInfo : categoryInfos) {
            SearchOnlineHelper.setupTopicCategory(context, topicCategoryTypeAssets, categoryInfo, purchasedCategoryIds);
        }

        return categoryInfos;
    }

    @Override
    protected void onStartLoading() {
        // Forces a new load on every start instead of delivering an earlier result.
        forceLoad();
    }

    @Override
    public SearchResults loadInBackground() {
        Debug.v();
        // Start time for the duration logged at the end of the load.
        long t = System.currentTimeMillis();

        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        SearchResults searchResults = new SearchResults();

        // May be null; without a user the online search is skipped and every destination uses
        // local queries.
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

        // Retrieve title names for destinations
        String tabNamesJson = AssetHelper.loadProductVar(context, context.getString(R.string.search_tab_names), null);
        // A missing or empty product variable, or JSON that is not an object, leaves mTabNames
        // unchanged; malformed JSON makes parseString throw, and nothing here catches it.
        if (!TextUtils.isEmpty(tabNamesJson)) {
            JsonElement tabNamesElement = JsonParser.parseString(tabNamesJson);
            if (tabNamesElement.isJsonObject()) {
                mTabNames = tabNamesElement.getAsJsonObject();
            }
        }

        // Created before branching, so callers always get a non-null list, which is empty when
        // nothing matched or the parent is the search destination itself.
        searchResults.navigationItemAssets = new ArrayList<>();

        if (mDestinationResourceIds.size() != 0) {
            // There are categoryTypeIds

            JsonElement jsonElement = null;
            // The online request runs at most once per load, and its JSON is shared by the
            // monographs, topics and internal_all_categories branches. It is attempted only with a
            // user and when shouldSearchOnline returns true.
            if (user != null && SearchOnlineHelper.shouldSearchOnline(context, mDestinationResourceIds.keySet())) {
                jsonElement = SearchOnlineHelper.getSearchResults(context, user, mSearchQuery);
                if (jsonElement != null) {
                    searchResults.suggestion = SearchOnlineHelper.deserializeSuggestion(jsonElement);
                }
            }
            // A failed request leaves jsonElement null, so those three branches fall back to local
            // database searches for this load.
            boolean isOnlineSearch = jsonElement != null;

            // Follows the HashMap's key iteration order; the sort after the loop decides the final
            // tab order.
            for (String destination : mDestinationResourceIds.keySet()) {
                ArrayList<BaseAsset> tabAssets = new ArrayList<>();

                HashSet<Integer> categoryTypeIds = getCategoryTypeIdsForDestination(destination);

                // Destinations not listed here leave tabAssets empty, so createTabNavItem creates
                // no tab for them.
                switch (destination) {
                    case "attachments":
                        // Each local search receives the purchased ids of its own content kind,
                        // fetched fresh for that call.
                        tabAssets.addAll(AssetHelper.searchAttachments(context,
                                categoryTypeIds,
                                mSearchQuery,
                                PurchaseOrderHelper.getPurchaseAttachmentData(context).purchasedAttachmentsIds));
                        break;
                    case "flashcards":
                    case "terminology":
                        tabAssets.addAll(AssetHelper.searchFlashcards(contentResolver,
                                categoryTypeIds,
                                mSearchQuery,
                                PurchaseOrderHelper.getPurchaseFlashcardData(context).purchasedFlashcardIds));
                        break;
                    // Combines monograph and topic categories into one tab, monograph categories
                    // first; online results keep the server's order within each kind.
                    case "internal_all_categories":
                        if (isOnlineSearch) {
                            tabAssets.addAll(SearchOnlineHelper.deserializeCategories(
                                    context, jsonElement,
                                    "monograph_categories", "monograph_category", "monographs"));
                            tabAssets.addAll(SearchOnlineHelper.deserializeCategories(
                                    context, jsonElement,
                                    "topic_categories", "topics"));
                        } else {
                            // Purchase data is fetched once and shared by both category loaders.
                            HashSet<Integer> purchasedCategoryIds = PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds;
                            tabAssets.addAll(loadMonographCategories(contentResolver, purchasedCategoryIds));
                            tabAssets.addAll(loadTopicCategories(context, purchasedCategoryIds));
                        }
                        break;
                    case "mnemonics":
                        tabAssets.addAll(AssetHelper.searchMnemonics(contentResolver,
                                categoryTypeIds,
                                mSearchQuery,
                                PurchaseOrderHelper.getPurchaseMnemonicData(context).purchasedMnemonicIds));
                        break;
                    case "monographs":
                        if (isOnlineSearch) {
                            tabAssets.addAll(SearchOnlineHelper.deserializeMonographs(context, jsonElement));
                        } else {
                            tabAssets.addAll(AssetHelper.searchMonographs(
                                    contentResolver,
                                    mSearchQuery,
                                    PurchaseOrderHelper.getPurchaseMonographData(context).purchasedMonographIds));
                        }
                        break;
                    case "quizzes":
                        // Quizzes are loaded as categories, with no resource id and with only the
                        // last flag set, unlike the two category loaders.
                        tabAssets.addAll(AssetHelper.loadCategories(contentResolver,
                                categoryTypeIds,
                                null,
                                mSearchQuery,
                                PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds,
                                false,
                                false,
                                true));
                        break;
                    case "topics":
                        if (isOnlineSearch) {
                            tabAssets.addAll(SearchOnlineHelper.deserializeTopics(context, jsonElement));
                        } else {
                            // Passes 0 as the category id, the same value the single-destination
                            // topics branch treats as no specific category.
                            tabAssets.addAll(AssetHelper.searchTopics(
                                    contentResolver,
                                    mSearchQuery,
                                    categoryTypeIds,
                                    0,
                                    PurchaseOrderHelper.getPurchaseTopicData(context).purchasedTopicIds));
                        }
                        break;
                }

                // Called for every destination; empty lists are dropped inside createTabNavItem.
                createTabNavItem(context, searchResults.navigationItemAssets, tabAssets, destination);
            }
            // Sort tabs with most results first
            Collections.sort(searchResults.navigationItemAssets, (o1, o2) -> Integer.compare(o2.getAssets().size(), o1.getAssets().size()));
        } else {
            // No category IDs, search within the current destination
            if (!"search".equals(mNavigationItemAsset.getNavigationDestination())) {
                ArrayList<BaseAsset> tabAssets = new ArrayList<>();
                // Unlisted destinations leave tabAssets empty and so produce no tab.
                switch (mNavigationItemAsset.getNavigationDestination()) {
                    case "bookmarks":
                        // Merges bookmarked monographs and topics that match the query into one
                        // tab, monographs first.
                        tabAssets.addAll(AssetHelper.loadBookmarkedTypesMonograph(context,
                                mSearchQuery,
                                PurchaseOrderHelper.getPurchaseMonographData(context).purchasedMonographIds));
                        tabAssets.addAll(AssetHelper.loadBookmarkedTypesTopic(context,
                                mSearchQuery,
                                PurchaseOrderHelper.getPurchaseTopicData(context).purchasedTopicIds));
                        break;
                    case "monograph_category":
                    case "monographs":
                        // Both monograph destinations search drug names, scoped by the parent's
                        // extra int.
                        tabAssets.addAll(AssetHelper.searchMonographsDrugNames(
                                contentResolver,
                                mSearchQuery,
                                mNavigationItemAsset.getExtraInt(),
                                PurchaseOrderHelper.getPurchaseMonographData(context).purchasedMonographIds));
                        break;
                    case "monograph_categories":
                        tabAssets.addAll(loadMonographCategories(contentResolver,
                                PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds));
                        break;
                    case "topic_categories":
                        tabAssets.addAll(loadTopicCategories(context,
                                PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds));
                        break;
                    case "topics":
                        // The parent's resource id serves as the category type id and its extra
                        // int as the category id; the checks below treat 0 in either as no such
                        // scope.
                        int categoryTypeId = mNavigationItemAsset.getResourceId();
                        int categoryId = mNavigationItemAsset.getExtraInt();
                        // With no query, topics are listed rather than searched: by category when
                        // one is set, otherwise by category type.
                        if (TextUtils.isEmpty(mSearchQuery)) {
                            PurchaseOrderHelper.Data purchaseCategoryData = PurchaseOrderHelper.getPurchaseCategoryData(context);
                            // No search, get cards for category(s)
                            if (categoryId != 0) {
                                tabAssets.addAll(AssetHelper.loadTopicsForCategoryId(context, categoryId, purchaseCategoryData));
                            } else {
                                tabAssets.addAll(AssetHelper.loadTopicsForCategoryTypeId(context, categoryTypeId, purchaseCategoryData));
                            }
                        } else {
                            // Search cards for category(s)
                            HashSet<Integer> categoryTypeIds = null;
                            // Passes null rather than a set holding 0 when no category type is
                            // set, e.g. resource id 0 with extra int 5 passes null and category 5.
                            if (categoryTypeId != 0) {
                                // The double-brace initializer builds an anonymous HashSet
                                // subclass holding only categoryTypeId.
                                categoryTypeIds = new HashSet<Integer>() {{
                                    add(categoryTypeId);
                                }};
                            }
                            tabAssets.addAll(AssetHelper.searchTopics(contentResolver,
                                    mSearchQuery,
                                    categoryTypeIds,
                                    categoryId,
                                    PurchaseOrderHelper.getPurchaseTopicData(context).purchasedTopicIds));
                        }
                        break;
                }

                // The single tab is titled by the parent's destination, which getTabName may map
                // to the generic items title.
                createTabNavItem(context, searchResults.navigationItemAssets, tabAssets, mNavigationItemAsset.getNavigationDestination());
            }
        }
        // Logs the elapsed time of the whole load, including any online request.
        Debug.v("time: %sms", System.currentTimeMillis() - t);
        return searchResults;
    }

}
