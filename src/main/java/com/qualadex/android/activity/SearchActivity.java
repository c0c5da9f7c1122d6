/*
 * Drives a search screen: queries typed into the toolbar SearchView are run by a background
 * SearchLoader, and the results fill a tabbed pager, with a suggestion link, a message, or a list
 * of recent searches shown when nothing matches. Each text change stores the query and restarts
 * loader 0. onLoadFinished destroys that loader, shows the results or a message, and two seconds
 * later fires a completed-search analytics event unless another text change cancels it first. For
 * the general "search" destination, onCreate turns the user's purchase-order navigation items into
 * a map of destination key to resource ids, which every new loader receives. Other destinations
 * set a hint and start the loader at once.
 */
package com.qualadex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.RequestCode;
import com.qualadex.android.TourHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.BasePagerAdapter;
import com.qualadex.android.adapter.RecentSearchesAdapter;
import com.qualadex.android.adapter.SearchPagerAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.SearchLoader;
import com.qualadex.android.model.App;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as its own query listener and loader callback, so the query text, loader 0 and the result
 * views are all managed from this one class.
 */
public class SearchActivity extends BasePagerActivity implements SearchView.OnQueryTextListener,
                                                                 LoaderManager.LoaderCallbacks<SearchLoader.SearchResults> {

    // Constants
    public static final int TYPE_NONE        = 0;
    /**
     * Compared with the navigation item's extra int in onCreate; only this value starts the voice
     * recognizer.
     */
    public static final int TYPE_VOICE_SEARCH = 1;

    // Private properties
    private HashMap<String, HashSet<Integer>> mDestinationResourceIds = new HashMap<>();
    /**
     * Base analytics properties filled in onCreate and sent with the opened-search event; the
     * completion task copies them before adding the query, so this map never holds a query.
     */
    private HashMap<String, String>           mAnalyticsProperties    = new HashMap<>();

    /**
     * The latest text from onQueryTextChange; onCreateLoader reads it when each loader is built,
     * so it must be set before restartLoader is called.
     */
    private String mSearchQuery;
    /**
     * These four texts are set in onCreate, and the bookmarks destination then replaces the two
     * empty-search ones.
     */
    private String mEmptySearchTitle;
    private String mEmptySearchDescription;
    private String mZeroResultsTitle;
    private String mZeroResultsDescription;
    /**
     * Last suggestion from the loader, or empty; tapping the suggestion view makes it the query.
     */
    private String mSuggestion;

    private TextView              mSuggestionView;

    private View                  mMessageHolder;
    private TextView              mMessageTitleView;
    private TextView              mMessageDescriptionView;

    private RecentSearchesAdapter mRecentSearchesAdapter;
    /**
     * Shown in place of the message holder when the query is empty on the search destination and
     * saved searches exist.
     */
    private View                  mRecentSearchesHolder;

    /**
     * Posted two seconds after results arrive and removed on every text change, so the event fires
     * only when the query stays unchanged for those two seconds; an empty query or a null context
     * sends nothing.
     */
    private Runnable mOnSearchCompleteTask = () -> {
        if (mContext != null && !TextUtils.isEmpty(mSearchQuery)) {
            HashMap<String, String> properties = new HashMap<>(mAnalyticsProperties);
            properties.put(mContext.getString(R.string.property_query), mSearchQuery);
            Analytics.getInstance().trackEvent(R.string.event_completed_search, properties);
        }
    };

    /**
     * Adds the item's resource id to the set for its destination key, making the set on first use;
     * as a HashSet it drops repeats, so two "topics" items with resource 5 leave {5}.
     */
    private void addNavigationItemResourceId(@NonNull NavigationItemAsset navigationItemAsset) {
        HashSet<Integer> ids = mDestinationResourceIds.get(navigationItemAsset.getNavigationDestination());
        if (ids == null) {
            ids = new HashSet<>();
            mDestinationResourceIds.put(navigationItemAsset.getNavigationDestination(), ids);
        }
        ids.add(navigationItemAsset.getResourceId());
    }

    /**
     * Used when results exist: hides both the message and the recent searches, and clears the
     * texts so no stale message remains.
     */
    private void hideMessageHolder() {
        mMessageTitleView.setText(null);
        mMessageDescriptionView.setText(null);
        mMessageHolder.setVisibility(View.GONE);
        mRecentSearchesHolder.setVisibility(View.GONE);
    }

    /**
     * Recent searches replace the message only on the "search" destination and only when at least
     * one exists; otherwise the empty-search title and description show, which on bookmarks are
     * the bookmark texts.
     */
    private void showEmptySearchMessage() {
        ArrayList<SavedSearch> recentSearches = UserHelper.getRecentSearches(mContext, true);
        if (recentSearches.size() > 0 && "search".equals(mNavigationItemAsset.getNavigationDestination())) {
            mRecentSearchesHolder.setVisibility(View.VISIBLE);
            mRecentSearchesAdapter.setRecentSearches(recentSearches);
            mMessageHolder.setVisibility(View.GONE);
        } else {
            mMessageTitleView.setText(mEmptySearchTitle);
            mMessageDescriptionView.setText(mEmptySearchDescription);
            mMessageHolder.setVisibility(View.VISIBLE);
            mRecentSearchesHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Shown when a non-empty query found no assets; recent searches are always hidden here.
     */
    private void showZeroResultsMessage() {
        mMessageTitleView.setText(mZeroResultsTitle);
        mMessageDescriptionView.setText(mZeroResultsDescription);
        mMessageHolder.setVisibility(View.VISIBLE);
        mRecentSearchesHolder.setVisibility(View.GONE);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_search;
    }

    @Override
    protected int getTabColorResourceId() {
        return R.color.text_tertiary;
    }

    /**
     * Takes the first recognizer match as the query and posts it to the search view so it is
     * applied on a later pass of the UI thread; a cancelled or failed result changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        switch (requestCode) {
            case RequestCode.REQUEST_VOICE_RECOGNIZER:
                // Make sure the request was successful
                if (resultCode == RESULT_OK) {
                    List<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String query = matches.get(0);
                    Debug.v("query: %s", query);
                    mSearchView.post(() -> setSearchViewQuery(query, true));
                    break;
                }
                break;
        }
    }

    /**
     * Views are bound and texts loaded before any loader starts, because onLoadFinished writes to
     * the suggestion, message and recent-search views.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize view properties
        inflateToolbarSearchView();
        mSearchView.setOnQueryTextListener(this);

        // Start voice search if requested
        int type = mNavigationItemAsset.getExtraInt();
        Debug.v("type: %s", type);
        if (type == TYPE_VOICE_SEARCH) {
            startVoiceRecognizer();
        }

        // Suggestion view
        mSuggestionView = findViewById(R.id.suggestion);
        // Passes false here, while the voice result and the initial query pass true.
        mSuggestionView.setOnClickListener(v -> {
            setSearchViewQuery(mSuggestion, false);
        });

        // No results / zero results views
        mMessageHolder = findViewById(R.id.message_holder);
        mMessageTitleView = findViewById(R.id.message_title);
        mMessageDescriptionView = findViewById(R.id.message_description);

        // Recent searches view
        mRecentSearchesAdapter = new RecentSearchesAdapter(mContext);
        mRecentSearchesHolder  = findViewById(R.id.recent_searches_holder);

        RecyclerView recyclerView = findViewById(R.id.recent_searches);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mRecentSearchesAdapter);

        View clearRecentSearches = findViewById(R.id.clear_recent_searches);
        // After clearing, the empty-search view is rebuilt from a fresh read of the saved
        // searches, so the holder can switch to the generic message.
        clearRecentSearches.setOnClickListener(v -> {
            UserHelper.clearRecentSearches(mContext);
            showEmptySearchMessage();
        });

        TextView subscribeBanner = findViewById(R.id.subscribe_banner);
        subscribeBanner.setOnClickListener(v -> FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_search_upgrade_banner), null));
        // The banner shows only in the upgrade-available and trial states; monograph and topic
        // destinations get their own default text, and a product variable keyed by
        // subscribe_banner_text is tried first.
        switch (UserHelper.getUpgradeStatus(mContext).status) {
            case UPGRADE_AVAILABLE:
            case TRIAL_ACTIVE:
            case TRIAL_EXPIRED: {
                String bannerText = getString(R.string.subscribe_now_to_access_content);
                if (NavigationDestination.isMonograph(mNavigationItemAsset.getNavigationDestination())) {
                    bannerText = getString(R.string.subscribe_now_to_access_monographs);
                } else if (NavigationDestination.isTopic(mNavigationItemAsset.getNavigationDestination())) {
                    bannerText = getString(R.string.subscribe_now_to_access_topics);
                }

                subscribeBanner.setText(AssetHelper.loadProductVar(mContext, getString(R.string.subscribe_banner_text), bannerText));
                subscribeBanner.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                subscribeBanner.setVisibility(View.GONE);
                break;
            }
        }

        // Each message comes from AssetHelper.loadProductVar with a key string and a default
        // string; the default title names the app's product.
        mEmptySearchTitle = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.empty_search_title), mContext.getString(R.string.search_x, App.getInstance(mContext).getProductName()));
        mEmptySearchDescription = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.empty_search_description), mContext.getString(R.string.enter_topic_or_keyword));
        mZeroResultsTitle = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.no_results_title), mContext.getString(R.string.search_did_not_match_any_results));
        mZeroResultsDescription = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.no_results_description), mContext.getString(R.string.make_sure_spelling_is_correct));

        // Analytics
        mAnalyticsProperties.put(getString(R.string.property_nav_item_id), String.valueOf(mNavigationItemAsset.getId()));
        // A navigation item with id 0 is logged with the home value instead of its name.
        mAnalyticsProperties.put(getString(R.string.property_nav_item_name), mNavigationItemAsset.getId() == 0 ? getString(R.string.value_home) : mNavigationItemAsset.getName());
        mAnalyticsProperties.put(getString(R.string.property_destination), mNavigationItemAsset.getNavigationDestination());

        // Init
        if ("search".equals(mNavigationItemAsset.getNavigationDestination())) {
            // Set initial query
            mSearchView.post(() -> setSearchViewQuery(mNavigationItemAsset.getExtraString(), true));

            // Initialize offline search info
            View messageView = findViewById(R.id.offline_search);
            // The offline notice depends on network state at creation only. Before it, the initial
            // query from the item's extra string is posted so it runs after onCreate finishes.
            messageView.setVisibility(Utils.isNetworkAvailable(mContext) ? View.GONE : View.VISIBLE);

            // Initialize available search destinations
            UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
            // With no user or no purchase order the destination map stays empty, and the loader
            // gets an empty map.
            if (user != null) {
                BaseAsset purchaseOrder = AssetHelper.loadPurchaseOrderHighestIgnoreOwnership(mContext.getContentResolver(), user, App.getInstance(mContext).getPurchaseOrderTypeName());
                if (purchaseOrder != null) {
                    // Each item's destination is rewritten in place to one plural key per content
                    // type, so spellings such as "topic" and "topics" share one resource id set.
                    ArrayList<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItems(mContext.getContentResolver(), purchaseOrder.getId());
                    for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
                        // Items with no destination are skipped, because a switch on a null string
                        // would throw.
                        if (navigationItemAsset.getNavigationDestination() == null) {
                            continue;
                        }
                        switch (navigationItemAsset.getNavigationDestination()) {
                            case "topic":
                            case "topics": {
                                navigationItemAsset.setNavigationDestination("topics");
                                addNavigationItemResourceId(navigationItemAsset);
                                break;
                            }
                            // A category item also records its resource under
                            // "internal_all_categories"; for example, topic_categories with
                            // resource 12 gives internal_all_categories {12} and topics {12}.
                            case "topic_categories": {
                                NavigationItemAsset fakeNavigationItemAsset = new NavigationItemAsset();
                                fakeNavigationItemAsset.setNavigationDestination("internal_all_categories");
                                fakeNavigationItemAsset.setResourceId(navigationItemAsset.getResourceId());
                                addNavigationItemResourceId(fakeNavigationItemAsset);
                                navigationItemAsset.setNavigationDestination("topics");
                                addNavigationItemResourceId(navigationItemAsset);
                                break;
                            }
                            case "monograph":
                            case "monograph_category":
                            case "monographs": {
                                navigationItemAsset.setNavigationDestination("monographs");
                                addNavigationItemResourceId(navigationItemAsset);
                                break;
                            }
                            // Same pattern as topic categories, with the monographs key; the extra
                            // item exists only to carry the key and the resource id.
                            case "monograph_categories": {
                                NavigationItemAsset fakeNavigationItemAsset = new NavigationItemAsset();
                                fakeNavigationItemAsset.setNavigationDestination("internal_all_categories");
                                fakeNavigationItemAsset.setResourceId(navigationItemAsset.getResourceId());
                                addNavigationItemResourceId(fakeNavigationItemAsset);
                                navigationItemAsset.setNavigationDestination("monographs");
                                addNavigationItemResourceId(navigationItemAsset);
                                break;
                            }
                            case "terminology":
                            case "term":
                            case "term_categories": {
                                navigationItemAsset.setNavigationDestination("terminology");
                                addNavigationItemResourceId(navigationItemAsset);
                                break;
                            }
                            case "quiz":
                            case "quizzes":
                            case "quiz_categories": {
                                navigationItemAsset.setNavigationDestination("quizzes");
                                addNavigationItemResourceId(navigationItemAsset);
                                break;
                            }
                            case "mnemonics":
                            case "mnemonic_categories": {
                                navigationItemAsset.setNavigationDestination("mnemonics");
                                addNavigationItemResourceId(navigationItemAsset);
                                break;
                            }
                            case "attachment":
                            case "attachments":
                            case "attachment_categories": {
                                navigationItemAsset.setNavigationDestination("attachments");
                                addNavigationItemResourceId(navigationItemAsset);
                                break;
                            }
                            case "flashcard_categories":
                            case "flashcard":
                            case "flashcards": {
                                navigationItemAsset.setNavigationDestination("flashcards");
                                addNavigationItemResourceId(navigationItemAsset);
                                break;
                            }
                            // Destinations not listed here add nothing, so they are not searched.
                            default:
                                break;
                        }
                    }
                }
            }
        } else {
            // Default analytics resource values for non-search screens; a non-zero category id
            // later overwrites both.
            mAnalyticsProperties.put(getString(R.string.property_resource_id), String.valueOf(mNavigationItemAsset.getResourceId()));
            mAnalyticsProperties.put(getString(R.string.property_resource_type), getString(R.string.value_category_type));
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "topic_categories":
                case "topics":
                case "monograph_category":
                case "monograph_categories": {
                    // Zero means no single category, so the hint covers all categories, or all
                    // topics on the "topics" destination.
                    int categoryId = mNavigationItemAsset.getExtraInt();
                    if (categoryId != 0) {
                        // If the category fails to load, the plain search hint is used, but
                        // analytics still records the category id.
                        CategoryAsset categoryAsset = AssetHelper.loadCategory(mContext.getContentResolver(), categoryId, false, false);
                        if (categoryAsset != null) {
                            setSearchViewHint(getString(R.string.search_x, categoryAsset.getName()));
                        } else {
                            setSearchViewHint(getString(R.string.search));
                        }
                        mAnalyticsProperties.put(getString(R.string.property_resource_id), String.valueOf(mNavigationItemAsset.getExtraInt()));
                        mAnalyticsProperties.put(getString(R.string.property_resource_type), getString(R.string.value_category));
                    } else {
                        int hint = R.string.search_all_categories;
                        if ("topics".equals(mNavigationItemAsset.getNavigationDestination())) {
                            hint = R.string.search_all_topics;
                        }
                        setSearchViewHint(getString(hint));
                    }
                    break;
                }
                case "monographs": {
                    // The monographs destination is hinted as a search over all medications.
                    setSearchViewHint(getString(R.string.search_all_medications));
                    break;
                }
                case "bookmarks": {
                    setSearchViewHint(getString(R.string.search_bookmarks));
                    ImageView searchImage = findViewById(R.id.search_image);
                    searchImage.setImageResource(R.drawable.icon_bookmark);

                    // These overwrite the defaults loaded above, so the bookmark texts depend on
                    // running after that step.
                    mEmptySearchTitle = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.empty_bookmarks_title), mContext.getString(R.string.bookmark_blank_state_title));
                    mEmptySearchDescription = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.empty_bookmarks_description), mContext.getString(R.string.bookmark_blank_state_subtitle));
                    break;
                }
            }

            // Loader id 0 is the only one used; it starts here so non-search screens show content
            // before any typing.
            mLoaderManager.initLoader(0, null, this);
        }

        // Logs the number of destination keys, not the number of resource ids.
        Debug.v("supportedAssets: %d", mDestinationResourceIds.size());

        // Sent once per creation with the base properties, before any query exists.
        Analytics.getInstance().trackEvent(R.string.event_opened_search, mAnalyticsProperties);
    }

    @Override
    public BasePagerAdapter setupAdapter() {
        return new SearchPagerAdapter(mContext, mFragmentManager, mNavigationItemAsset);
    }

    @NonNull
    @Override
    public Loader<SearchLoader.SearchResults> onCreateLoader(int id, Bundle args) {
        // A new loader is built on every start or restart, so it always gets the query current at
        // that moment together with the shared destination map.
        return new SearchLoader(mContext, mNavigationItemAsset, mDestinationResourceIds, mSearchQuery);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<SearchLoader.SearchResults> loader) {
        Debug.v("Loader reset: %d", loader.getId());
    }

    /**
     * On the search destination an empty query stops any running load, empties the pager and shows
     * the empty state; other destinations reload even with an empty query.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        Debug.v(newText);
        // change the query
        mSearchQuery = newText;
        // check for empty search
        if (TextUtils.isEmpty(mSearchQuery) && "search".equals(mNavigationItemAsset.getNavigationDestination())) {
            mLoaderManager.destroyLoader(0);
            mAdapter.setAssets(new ArrayList<>());
            showEmptySearchMessage();
            // analytics
            Analytics.getInstance().trackEvent(R.string.event_cleared_search);
        } else {
            mLoaderManager.restartLoader(0, null, this);
        }
        // remove on search complete task
        mSearchView.removeCallbacks(mOnSearchCompleteTask);
        // Returning false leaves the SearchView's default handling of the text change in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Debug.v(query);
        // Returning true marks the submit as handled, so the SearchView takes no default action;
        // results come only from text changes.
        return true;
    }

    @Override
    protected void onResume() {
        // Topics and bookmarks reload on every resume so their results match the current data when
        // the user returns.
        super.onResume();
        Debug.v();

        // refresh if needed
        if ("topics".equals(mNavigationItemAsset.getNavigationDestination()) ||
            "bookmarks".equals(mNavigationItemAsset.getNavigationDestination())) {

            mLoaderManager.restartLoader(0, null, this);
        }

        if ("bookmarks".equals(mNavigationItemAsset.getNavigationDestination())) {
            // setup tour action
            NavigationItemAsset action = new NavigationItemAsset();
            action.setName(mContext.getString(R.string.tour_topic_bookmarks_3_action));
            action.setNavigationDestination("home");

            // Checks the "topic_bookmarks" tour with step 3 of its text, whose action leads to the
            // home destination.
            TourHelper.checkForTour(mContext, "topic_bookmarks", mContext.getString(R.string.tour_topic_bookmarks_3_title), mContext.getString(R.string.tour_topic_bookmarks_3_text), action, null, false, 3);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<SearchLoader.SearchResults> loader, SearchLoader.SearchResults searchResults) {
        // The loader is destroyed after each delivery, so the next restart or init always creates
        // a fresh loader with the latest query.
        mLoaderManager.destroyLoader(0);

        ArrayList<NavigationItemAsset> navigationItemAssets = searchResults.navigationItemAssets;
        mSuggestion = searchResults.suggestion;

        // The suggestion text is passed through Html.fromHtml, so markup in the did-you-mean
        // string is rendered.
        if (TextUtils.isEmpty(mSuggestion)) {
            mSuggestionView.setVisibility(View.GONE);
        } else {
            String suggestion = getString(R.string.did_you_mean_x, mSuggestion);
            mSuggestionView.setText(Html.fromHtml(suggestion));
            mSuggestionView.setVisibility(View.VISIBLE);
        }

        // True as soon as any one tab holds at least one asset; results that are all empty tabs
        // count as none found.
        boolean assetsFound = false;
        for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
            if (navigationItemAsset.getAssets().size() != 0) {
                assetsFound = true;
                break;
            }
        }
        if (!assetsFound) {
            // the message shows instead of the previous results, which go as they do for an empty query
            mAdapter.setAssets(new ArrayList<>());
        }
        if (assetsFound) {
            // Tabs appear only with more than one result group: three groups show the tab bar, one
            // hides it, and the pager returns to the first tab.
            mTabLayout.setVisibility(navigationItemAssets.size() > 1 ? View.VISIBLE : View.GONE);
            mAdapter.setAssets(navigationItemAssets);
            setTabIcons();
            mPager.setCurrentItem(0);
            hideMessageHolder();
        } else if (!TextUtils.isEmpty(mSearchQuery)) {
            showZeroResultsMessage();
        } else {
            showEmptySearchMessage();
        }

        // Schedules the completed-search event two seconds after results are shown.
        mSearchView.postDelayed(mOnSearchCompleteTask, 2000);
    }

}
