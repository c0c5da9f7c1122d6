/*
 * Shows one topic screen inside a pager: it turns navigation arguments into a TopicAsset, loads
 * the full topic once through a loader, and feeds it to a TopicAdapter shown in a vertical
 * RecyclerView. The loaded topic drives the header title, the floating action menu chosen by topic
 * type, the toolbar title, a saved "viewed" state and analytics events. When the topic carries a
 * subtopic path, updateView expands the matching subtopic and, right after loading, opens the next
 * deeper subtopic through TopicAdapter.openTopic. The nesting level read in onCreate must be known
 * before onCreateView, because it picks the layout, the top margin and whether the toolbar is
 * hidden. The adapter and the coordinator layout call back into this fragment through the UiUpdate
 * and ViewActions interfaces.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.adapter.TopicAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.TopicLoader;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.ui.ContentWebView;
import com.qualadex.android.ui.CustomCoordinatorLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicFragment extends BasePagerLoaderFragment implements CustomCoordinatorLayout.ViewActions, TopicAdapter.UiUpdate {

    //--------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------
    // Loaders
    private static final int LOADER_TOPICS = 100;

    //--------------------------------------------------------------
    // Members
    //--------------------------------------------------------------
    // Data
    private TopicAsset mTopicAsset;

    // Views
    private TopicAdapter mAdapter;
    /**
     * Null until onCreateView runs, which is why updateView and onViewReady check it before use.
     */
    private CustomCoordinatorLayout mCustomCoordinatorLayout;
    /**
     * Nesting depth from the navigation item's extra int: 0 uses the plain layout, 1 or more uses
     * the nested layout and hides the activity toolbar.
     */
    private int mLevels;

    // Header
    private View mHeaderClose;
    /**
     * May be null if the inflated layout has no header_title view; updateView checks before use.
     */
    private ContentWebView mHeaderTitle;

    // Screen
    private RecyclerView mRecyclerView;

    //--------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------

    public static TopicFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        TopicAsset topicAsset;
        // Reuses a TopicAsset already carried by the navigation item; otherwise a bare one is
        // built from the resource id and filled in later by the loader.
        if(navigationItemAsset.getExtraParcelable() instanceof TopicAsset) {
            topicAsset = (TopicAsset) navigationItemAsset.getExtraParcelable();
        } else {
            topicAsset = new TopicAsset();
            topicAsset.setId(navigationItemAsset.getResourceId());
            // The category is taken only when there is exactly one extra int: {7} gives 7, while
            // null or {7, 9} gives 0.
            topicAsset.setCategoryId((navigationItemAsset.getExtraInts() != null && navigationItemAsset.getExtraInts().length == 1) ? navigationItemAsset.getExtraInts()[0] : 0);
        }

        // A topic opened this way is treated as a single page with no previous or next neighbour,
        // at index 0.
        return newInstance(navigationItemAsset, topicAsset, false, false, 0);
    }

    //--------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------

    public static TopicFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull TopicAsset topicAsset, boolean navigationPrevious, boolean navigationNext, int index) {
        Debug.v("navigationItem: %s", navigationItemAsset);

        TopicFragment frag = new TopicFragment();
        Bundle args = new Bundle();
        // Every value goes into the argument bundle so it survives the fragment being re-created
        // by the system; the topic itself is stored under "key_id".
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable("key_id", topicAsset);
        args.putInt("key_index", index);
        args.putBoolean("key_nav_previous", navigationPrevious);
        args.putBoolean("key_nav_next", navigationNext);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Builds a property map describing the given topic and its parent, root and category, then
     * sends it as the given event.
     */
    private void sendAnalytics(@StringRes int event, TopicAsset subtopicAsset) {
        Debug.v();

        // Events from a fragment that is not resumed are dropped, as are calls before a context is
        // attached or with no topic.
        if(mContext == null || subtopicAsset == null || !isResumed()) {
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put(mContext.getString(R.string.property_asset_id), String.valueOf(subtopicAsset.getId()));
        map.put(mContext.getString(R.string.property_asset_type), subtopicAsset.getType());
        map.put(mContext.getString(R.string.property_asset_title), subtopicAsset.getTitle());

        int categoryId = subtopicAsset.getCategoryId();
        // Category properties are added only for a positive id, and the name only when it is
        // non-empty.
        if(categoryId > 0) {
            map.put(mContext.getString(R.string.property_category_id), String.valueOf(categoryId));
            String categoryName = subtopicAsset.getCategoryName();
            if(!TextUtils.isEmpty(categoryName)) {
                map.put(mContext.getString(R.string.property_category_name), categoryName);
            }
        }

        int parentId = subtopicAsset.getParentId();
        // Parent and root details are only sent for a topic that has a parent; each title needs an
        // extra asset load, and a missing asset simply leaves its title out.
        if(parentId != 0) {
            map.put(mContext.getString(R.string.property_parent_asset_id), String.valueOf(parentId));

            TopicAsset parentAsset = AssetHelper.loadTopicAsset(mContext, parentId);
            if(parentAsset != null) {
                map.put(mContext.getString(R.string.property_parent_asset_title), String.valueOf(parentAsset.getTitle()));
            }

            String path = subtopicAsset.getPath();
            map.put(mContext.getString(R.string.property_asset_path), path);

            ArrayList<Integer> pathArrayList = TopicAsset.getPathAsList(path);
            if(pathArrayList.size() != 0) {
                // The root is taken as the first entry of the topic's path list.
                int rootId = pathArrayList.get(0);
                map.put(mContext.getString(R.string.property_root_asset_id), String.valueOf(rootId));

                TopicAsset rootAsset = AssetHelper.loadTopicAsset(mContext, rootId);
                if(rootAsset != null) {
                    map.put(mContext.getString(R.string.property_root_asset_title), String.valueOf(rootAsset.getTitle()));
                }
            }
        }

        // For learning modules this replaces any parent_asset_id put above, since HashMap.put
        // keeps only the last value for a key.
        if(NavigationDestination.isLearningModule(mNavigationItemAsset.getNavigationDestination())) {
            map.put(mContext.getString(R.string.property_parent_asset_type), "LearningModule");
            map.put(mContext.getString(R.string.property_parent_asset_id), mNavigationItemAsset.getExtraSource());
        }

        Analytics.getInstance().trackEvent(event, map);
    }

    /**
     * Configures the floating action menu for the current topic; navigationType and
     * navigationGroup are passed straight to the coordinator layout.
     */
    private void setupMenu(int navigationType, String navigationGroup, boolean includeNav, boolean includePrimary) {
        Debug.v("MenuType: %s, MenuGroupName: %s, setupNavigation: %s, setupPrimaryAction: %s", navigationType, navigationGroup, includeNav, includePrimary);

        mCustomCoordinatorLayout.setupMenu(navigationType, navigationGroup, this);

        mCustomCoordinatorLayout.setSyncableAsset(mTopicAsset);

        if(includeNav) {
            // Update primary button for pager
            if(mPagerNavigationCallbacks != null) {
                // A page with a following page shows the next icon; the last page shows the done
                // icon instead.
                int navigationIcon = bHasNext ? R.drawable.ic_menu_next : R.drawable.ic_menu_done;
                mCustomCoordinatorLayout.updateButtonPrimary(navigationIcon, true);
            }
        }

        if(includePrimary) {
            // Update secondary button
            AssetAssociable assetAssociable = mTopicAsset.getAssetAssociablePrimary();
            mCustomCoordinatorLayout.updateButtonSecondary(assetAssociable);
        }
    }

    /**
     * Sets the toolbar title from the loaded topic, but only while the fragment is resumed.
     */
    private void updateActionBar() {
        Debug.v();
        Debug.v("visible: %b, topic: %s", isResumed(), mTopicAsset);

        if(!isResumed()) {
            return;
        }

        String title = null;
        if(mTopicAsset != null) {
            // Each call records a new viewed state, and this runs from both onCreateOptionsMenu
            // and updateView, so one visit can save more than one state.
            updateTopicState(mContext, mTopicAsset);
            // Case study topics show the shared case studies label rather than their own title;
            // with no topic loaded the title passed on is null.
            title = "Case Study".equals(mTopicAsset.getTopicType())
                    ? getString(R.string.case_studies)
                    : mTopicAsset.getTitle();
        }

        setToolbarTitle(title);
    }

    /**
     * Saves a "viewed" TopicState for the topic, stamped with the current time in milliseconds.
     */
    private void updateTopicState(@NonNull Context context, @NonNull TopicAsset topicAsset) {
        Debug.v("topicAsset: %s", topicAsset.getTitle());

        // Save as viewed
        TopicState topicState = new TopicState();
        topicState.setMobileCreatedAt(System.currentTimeMillis());
        topicState.setTopicId(topicAsset.getId());
        topicState.setStatus("viewed");
        AssetHelper.saveState(context, topicState);
    }

    //--------------------------------------------------------------
    // Interface - View Click Listener
    //--------------------------------------------------------------

    @Override
    public void onClick(View view) {
        Debug.v();

        // The header close button acts as a back press on the hosting activity; every other click
        // goes to the base fragment.
        if (view.getId() == R.id.header_close) {
            ((BaseActivity) mContext).onBackPressed();
        } else {
            super.onClick(view);
        }
    }

    //--------------------------------------------------------------
    // Interface - CustomCoordinatorLayout Callbacks
    //--------------------------------------------------------------

    @Override
    public void onButtonAssetTrayClick() {
        // The asset tray button has no action on this screen.
        Debug.v();
    }

    @Override
    public void onButtonPrimaryClick() {
        Debug.v();
        // The primary button moves on through the base fragment's nextModel.
        nextModel();
    }

    @Override
    public void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable) {
        Debug.v();

        // Add attachment properties
        if(assetAssociable instanceof AttachmentAsset) {
            AttachmentAsset attachmentAsset = (AttachmentAsset) assetAssociable;
            if(MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset)) {
                HashMap<String, String> attachmentProperties = attachmentAsset.getSourceProperties();

                // Add asset as parent audio/video property
                attachmentProperties.put(mContext.getString(R.string.property_av_resource_id), String.valueOf(mTopicAsset.getId()));
                attachmentProperties.put(mContext.getString(R.string.property_av_resource_type), mContext.getString(R.string.value_asset_association));
            }
        }

        // Open asset association
        Utils.openAssetAssociation(mContext, assetAssociable);

        // In the interactive case study activity, the click is also tracked; the second value is
        // the opened topic's id, or 0 when the association is not a topic.
        if(mContext instanceof InteractiveCaseStudyActivity) {
            int categoryId = 0;

            if (assetAssociable instanceof TopicAsset) {
                categoryId = ((TopicAsset) assetAssociable).getId();
            }

            ((InteractiveCaseStudyActivity) mContext).trackInteractiveCaseStudyEvent(
                    mAsset.getId(),
                    categoryId
            );
        }
    }

    //--------------------------------------------------------------
    // Interface - Fragment Lifecycle Callbacks
    //--------------------------------------------------------------

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Debug.v();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Tells the case study activity which asset is being shown before its topic has loaded.
        if(mContext instanceof InteractiveCaseStudyActivity){
            ((InteractiveCaseStudyActivity) mContext).updateUI(
                    mAsset.getId()
            );
        }

        // Check levels
        mLevels = mNavigationItemAsset.getExtraInt();
        Debug.v("levels: %d", mLevels);

        // Load topic
        mLoaderManager.initLoader(LOADER_TOPICS, null, this);

        // The adapter is created once per fragment instance, so it outlives view re-creation and
        // is reattached in each onCreateView.
        mAdapter = new TopicAdapter(mContext, mNavigationItemAsset, this);
    }

    //--------------------------------------------------------------
    // Interface - LoaderManager Callbacks
    //--------------------------------------------------------------

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_TOPICS:
                // Assumes the fragment's asset is a TopicAsset; any other loader id goes to the
                // base fragment.
                return new TopicLoader(mContext, ((TopicAsset) mAsset));

            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Debug.v();
        updateActionBar();

        // When the product variable is set (default false), the action items group is shown but
        // the search item is hidden and the toolbar content is updated.
        if (AssetHelper.loadProductVar(mContext, mContext.getString(R.string.hide_topic_search_icon), false)) {
            ((BaseActivity) mContext).updateToolbarContent(false);

            menu.setGroupVisible(R.id.action_items, true);

            MenuItem item = menu.findItem(R.id.action_search);
            if (item != null) {
                item.setVisible(false);
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        // Level 0 uses the plain topic layout; any deeper level uses the nested layout, which has
        // the main_tab and nested_tab views used below.
        mView = inflater.inflate(mLevels == 0 ? R.layout.fragment_topic : R.layout.fragment_topic_nested, container, false);

        // Initialize coordinator layout
        mCustomCoordinatorLayout = mView.findViewById(R.id.floating_action_menu_view);

        if (mLevels > 0) {
            View mainTab = mView.findViewById(R.id.main_tab);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainTab.getLayoutParams();
            // Level 1 gets the normal padding as its top margin and hides the nested tab; level 2
            // or more gets the extra large padding and shows the nested tab.
            params.topMargin = mContext.getResources().getDimensionPixelSize(mLevels == 1 ? R.dimen.global_padding : R.dimen.global_padding_xlarge);
            mainTab.setLayoutParams(params);
            mView.findViewById(R.id.nested_tab).setVisibility(mLevels == 1 ? View.GONE : View.VISIBLE);
        }
        // Header
        mHeaderTitle = mView.findViewById(R.id.header_title);

        mHeaderClose = mView.findViewById(R.id.header_close);
        // Layouts without a close button are allowed.
        if (mHeaderClose != null) {
            mHeaderClose.setOnClickListener(this);
        }

        // Grab a reference to this fragment's RecyclerView
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        // Topics and subtopics are listed top to bottom in a single column.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(mRecyclerView != null) {
            // Detaches the adapter so the longer-lived adapter stops being attached to the
            // destroyed RecyclerView.
            mRecyclerView.setAdapter(null);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int loaderId = loader.getId();
        Debug.v(loaderId);

        switch (loaderId) {
            case LOADER_TOPICS: {
                // Stores the loaded topic, refreshes the screen with the post-load branch, then
                // destroys the loader so it delivers no further results here.
                mTopicAsset = (TopicAsset) data;

                updateView(loaderId);

                // Destroy loader
                mLoaderManager.destroyLoader(LOADER_TOPICS);
                break;
            }

            default: {
                super.onLoadFinished(loader, data);
                break;
            }
        }
    }

    @Override
    public void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        // Choosing to bookmark a standard topic moves the bookmark tour to its next step, whose
        // action leads home.
        if ("create_bookmark".equalsIgnoreCase(navigationItemAsset.getNavigationDestination()) && mTopicAsset != null && "Standard".equalsIgnoreCase(mTopicAsset.getTopicType())) {
            // Check for tour
            NavigationItemAsset tempNavigationItem = new NavigationItemAsset();
            tempNavigationItem.setName(mContext.getString(R.string.tour_topic_bookmarks_1_action));
            tempNavigationItem.setNavigationDestination("home");
            TourHelper.checkForTour(mContext, "topic_bookmarks", mContext.getString(R.string.tour_topic_bookmarks_1_title), mContext.getString(R.string.tour_topic_bookmarks_1_text), tempNavigationItem, null, false, 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Update UI
        updateView(0);

        // Hide toolbar for nested levels
        ((BaseActivity) mContext).hideToolbar(mLevels > 0);

        // Set search query
        setSearchViewQuery(mNavigationItemAsset.getExtraString());
    }

    //--------------------------------------------------------------
    // Interface - Topic Adapter
    //--------------------------------------------------------------

    @Override
    public void onSubtopicExpand(@NonNull TopicAsset subtopicAsset) {
        Debug.v("subtopic: %s", subtopicAsset);

        // Expanding a subtopic in the list records it as viewed and sends a subtopic event.
        updateTopicState(mContext, subtopicAsset);
        sendAnalytics(R.string.event_viewed_subtopic, subtopicAsset);
    }

    //--------------------------------------------------------------
    // Interface - CustomCoordinatorLayout Callbacks
    //--------------------------------------------------------------

    @Override
    public void onViewReady(@NonNull String tag, @Nullable View view) {
        Debug.v("navigationDestination: %s, view: %s", tag, view);

        // Update UI for floating action items
        if (mCustomCoordinatorLayout != null) {
            // Lets the coordinator layout update a floating action item once its view is ready.
            mCustomCoordinatorLayout.syncUi(tag, view);
        }
    }

    @Override
    public void sendMenuAnalytics(@StringRes int event) {
        Debug.v();
        // Menu events are reported against the topic currently shown.
        sendAnalytics(event, mTopicAsset);
    }

    //--------------------------------------------------------------
    // Methods - UI
    //--------------------------------------------------------------

    @Override
    public void updateView(int loaderId) {
        // Applies the loaded topic to the screen; loaderId selects whether the one-time post-load
        // work also runs.
        Debug.v();

        if(mTopicAsset != null) {
            // Check level
            ArrayList<Integer> topicLevels = TopicAsset.getPathAsList(mTopicAsset.getSubTopicPath());

            if(topicLevels.size() != 0) {
                // Make sure we are not at last level
                if(topicLevels.indexOf(mTopicAsset.getId()) < topicLevels.size() - 1) {
                    // Expand next level
                    for(TopicAsset topicAsset : mTopicAsset.getSubTopics()) {
                        if(topicLevels.contains(topicAsset.getId())) {
                            topicAsset.setExpanded(true);
                            // Passes the path down so the expanded subtopic can follow it further.
                            topicAsset.setSubTopicPath(mTopicAsset.getSubTopicPath());

                            // On subtopic expand
                            onSubtopicExpand(topicAsset);
                            // Only the first subtopic found in the path is expanded.
                            break;
                        }
                    }
                }
            }

            // Header
            if(mHeaderTitle != null) {
                String title = mTopicAsset.getTitle();

                // An empty title hides the header rather than showing an empty view.
                if(TextUtils.isEmpty(title)) {
                    mHeaderTitle.setVisibility(View.GONE);
                } else {
                    mHeaderTitle.setVisibility(View.VISIBLE);
                    mHeaderTitle.setContent(null, title, null, true);
                    // The title may hold HTML, so it is converted to plain text for accessibility.
                    mHeaderTitle.setContentDescription(String.valueOf(Html.fromHtml(title)));
                }
            }

            if(mCustomCoordinatorLayout != null) {
                // Set up menu items
                if (!"internal_learning_module_asset".equals(mNavigationItemAsset.getNavigationDestination())) {
                    switch (mTopicAsset.getTopicType()) {
                        case "Case Study":
                            setupMenu(3, "menu_topic_case_study", false, true);
                            break;

                        case "Reference":
                            setupMenu(2, "menu_topic_reference", false, false);
                            break;

                        case "Standard":
                            setupMenu(3, "menu_topic_standard", true, true);
                            break;
                    }
                }
            }

            // Update data after loading
            switch(loaderId) {
                case LOADER_TOPICS: {
                    // The adapter gets the data only after a real load, not on resume.
                    mAdapter.updateData(mTopicAsset);

                    if(topicLevels.size() != 0) {
                        for (TopicAsset topicAsset : mTopicAsset.getSubTopics()) {
                            int index = topicLevels.indexOf(topicAsset.getId());
                            // Example with levels [10, 20, 30]: subtopic 20 has index 1, which is
                            // below 2, so its successor 30 is the one to open.
                            if(index != -1 && index < topicLevels.size() - 1) {
                                int subtopicId = topicLevels.get(index + 1);

                                // Make sure the last subtopic has content
                                if(index == topicLevels.size() - 2) {
                                    TopicAsset subtopicAsset = AssetHelper.loadTopicAsset(mContext, subtopicId);
                                    if(subtopicAsset == null || TextUtils.isEmpty(subtopicAsset.getContent())) {
                                        // With a missing or empty final subtopic, updateView stops
                                        // here entirely, so none of the steps below run.
                                        return;
                                    }
                                }

                                TopicAsset subtopicAsset = new TopicAsset();
                                subtopicAsset.setId(subtopicId);
                                subtopicAsset.setCategoryId(mTopicAsset.getCategoryId());
                                subtopicAsset.setSubTopicPath(mTopicAsset.getSubTopicPath());

                                // Use adapter logic
                                TopicAdapter.openTopic(mContext, subtopicAsset, mTopicAsset.getCategoryId(), mNavigationItemAsset.getExtraInt());
                            }
                        }
                    }

                    // Send analytics
                    sendAnalytics(mTopicAsset.getParentId() == 0 ? R.string.event_viewed_topic : R.string.event_viewed_subtopic, mTopicAsset);
                    break;
                }
            }

            // Set current topic in activity
            if(mContext instanceof InteractiveCaseStudyActivity){
                ((InteractiveCaseStudyActivity) mContext).setCurrentTopic(
                        mTopicAsset
                );
            }

            // Check for tour props
            if (isResumed() && "Standard".equalsIgnoreCase(mTopicAsset.getTopicType())) {
                TourHelper.checkForTour(mContext, "topic_bookmarks", mContext.getString(R.string.tour_topic_bookmarks_0_title), mContext.getString(R.string.tour_topic_bookmarks_0_text), null, "create_bookmark", false, 0);
            }
        }

        // Runs even when no topic has loaded yet.
        updateActionBar();
    }
}
