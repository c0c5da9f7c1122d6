/*
 * Shows a vertical list of categories for one navigation item, loaded in the background by a
 * CategoriesLoader. onCreate resolves the filter state, title and parent-category flag from the
 * arguments, with a saved filter state taking priority, and then builds the adapter through the
 * overridable setupAdapter. Each onStart throws away the loader and starts a new one.
 * onLoadFinished keeps the resulting CategoryInfoHolder, and updateView hands it to the adapter.
 * onCreateView attaches the adapter built in onCreate to the RecyclerView, and onResume sets the
 * toolbar title, falling back to one chosen from the destination.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.CategoriesItemAdapter;
import com.qualadex.android.loader.CategoriesLoader;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

public class CategoriesFragment extends BaseFragment {

    /**
     * Loader id; onCreateLoader and onLoadFinished handle only this id themselves and pass any
     * other id to BaseFragment.
     */
    private static final int LOADER_CATEGORIES = 100;

    /**
     * Key is used both in the arguments bundle and in the saved instance state, so onCreate reads
     * the filter state from either place under one name.
     */
    private static final String ARGS_FILTER_STATE = "args_filter_state";
    private static final String ARGS_CATEGORY_TITLE = "args_category_title";
    private static final String ARGS_DISPLAY_PARENT_CATEGORY = "args_display_parent_category";

    RecyclerView mRecyclerView;
    LinearLayoutManager mLinearLayoutManager;

    CategoriesItemAdapter mAdapter;

    /**
     * Initialized up front so an updateView call before the first load finishes never hands the
     * adapter a null holder.
     */
    CategoryInfoHolder mCategoryInfoHolder = new CategoryInfoHolder();

    FilterState mFilterState;
    String mTitle;

    /**
     * Whether the parent category is added to the set of displayed categories
     */
    boolean mDisplayParentCategory;

    /**
     * Get the default title for the given screen
     */
    private String getDefaultScreenTitle() {

        // Get the destination
        String destination = mNavigationItemAsset.getNavigationDestination();

        // Map the title based on the destination
        @StringRes int titleRes;
        // Checks run in order and the first match wins; quiz and user quiz destinations share the
        // quizzes title, and any destination that matches none gets the empty_value string.
        if (NavigationDestination.isFlashcard(destination)) {
            // Practice questions
            titleRes = R.string.practice_questions;
        } else if (NavigationDestination.isTerminology(destination)) {
            // Terminology
            titleRes = R.string.terminology;
        } else if (NavigationDestination.isQuiz(destination) || NavigationDestination.isUserQuiz(destination)) {
            // Quizzes
            titleRes = R.string.quizzes;
        } else if (NavigationDestination.isMnemonic(destination)) {
            // Mnemonics
            titleRes = R.string.mnemonics;
        } else if (NavigationDestination.isWebPage(destination)) {
            // Web Pages -> Items
            titleRes = R.string.items;
        } else if (NavigationDestination.isLearningModule(destination)) {
            // Learning Modules
            titleRes = R.string.learning_modules;
        } else {
            // Fall back to an empty title
            titleRes = R.string.empty_value;
        }

        return mContext.getString(titleRes);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // Load arguments passed in to fragment
        Bundle args = getArguments();
        if (args != null) {
            Debug.v("bundle");
            // Can still be null here, because the factory methods may store a null filter state in
            // the arguments.
            mFilterState = args.getParcelable(ARGS_FILTER_STATE);
            mTitle = args.getString(ARGS_CATEGORY_TITLE);
            mDisplayParentCategory = args.getBoolean(ARGS_DISPLAY_PARENT_CATEGORY);
        }

        // Load data from saved instance state
        if (savedInstanceState != null) {
            Debug.v("savedInstanceState");
            // Runs after the arguments are read, so a filter state saved before recreation
            // replaces the one originally passed in.
            mFilterState = savedInstanceState.getParcelable(ARGS_FILTER_STATE);
        }

        // Create a default filter state if one isn't passed in
        if (mFilterState == null) {
            // Reached when neither source had one, e.g. an instance made by newInstance(item,
            // title, flag), which stores null.
            mFilterState = new FilterState(mContext);
        }

        // Allow subclasses to override the default categories adapter
        mAdapter = setupAdapter();

    }

    protected CategoriesItemAdapter setupAdapter() {
        // Called from onCreate only after mFilterState is resolved and non-null, so overrides can
        // rely on it and on mDisplayParentCategory.
        return new CategoriesItemAdapter(mContext, mFragmentManager, mNavigationItemAsset, mFilterState);
    }

    @Override
    public void updateView(int loaderId) {

        Debug.v();

        // Load results can arrive while the activity is closing; in that case the adapter is not
        // touched.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (mAdapter != null) {
            // Pushes the latest holder, which is either the initial one or the last result
            // accepted by onLoadFinished.
            mAdapter.setCategoryInfo(mCategoryInfoHolder);
        }

    }

    // --------------------
    // Fragment Factories
    // --------------------

    public static CategoriesFragment newInstance(@NonNull NavigationItemAsset item) {

        // Infer title from item
        String title = item.getName();

        // Return new instance
        return CategoriesFragment.newInstance(item, title, false);

    }

    /**
     * Passes a null filter state, so onCreate later builds a default FilterState for this
     * instance.
     */
    public static CategoriesFragment newInstance(@NonNull NavigationItemAsset item, @NonNull String title, boolean displayParentCategory) {

        Debug.v();

        CategoriesFragment fragment = new CategoriesFragment();
        setupInstance(item, fragment, null, title, displayParentCategory);
        return fragment;

    }

    /**
     * Shared by subclass factories, which may fetch the bundle via getArguments afterwards and add
     * their own keys to it.
     */
    static void setupInstance(@NonNull NavigationItemAsset item, @NonNull CategoriesFragment fragment, @Nullable FilterState filterState, @NonNull String title, boolean displayParentCategory) {

        Debug.v();

        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", item);
        bundle.putParcelable(ARGS_FILTER_STATE, filterState);
        bundle.putString(ARGS_CATEGORY_TITLE, title);
        bundle.putBoolean(ARGS_DISPLAY_PARENT_CATEGORY, displayParentCategory);
        fragment.setArguments(bundle);

    }

    // --------------------
    // Lifecycle
    // --------------------

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);

        Debug.v();

        // Only the filter state is saved; the title and parent flag are read again from the
        // arguments, which the fragment keeps across recreation.
        outState.putParcelable(ARGS_FILTER_STATE, mFilterState);

    }

    @Override
    public void onPause() {

        super.onPause();

        Debug.v();

    }

    @Override
    public void onResume() {

        super.onResume();

        Debug.v();

        // Update the toolbar title
        // Default to the destination's title if no category title has been set yet
        if (mTitle == null) {
            // Computed once and cached in mTitle, so later resumes reuse it.
            mTitle = getDefaultScreenTitle();
        }
        setToolbarTitle(mTitle);

        // Re-applies the currently held data on every resume, even if the reload started in
        // onStart has not finished yet.
        updateView(LOADER_CATEGORIES);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Reload the categories
        mLoaderManager.destroyLoader(LOADER_CATEGORIES);
        // Destroying first and then restarting means each onStart runs a fresh CategoriesLoader
        // rather than delivering an earlier result.
        mLoaderManager.restartLoader(LOADER_CATEGORIES, null, this);

    }

    // --------------------
    // Loader implementation
    // --------------------

    @Override
    public @NonNull
    Loader onCreateLoader(int id, Bundle args) {

        Debug.v();

        if (id == LOADER_CATEGORIES) {
            // The parent-category flag from the arguments decides whether the loader includes the
            // parent category.
            return new CategoriesLoader(mContext, mNavigationItemAsset, mDisplayParentCategory);
        } else {
            return super.onCreateLoader(id, args);
        }

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        Debug.v();

        if (loader.getId() == LOADER_CATEGORIES) {
            // Save the data from our action
            if (data != null && data instanceof CategoryInfoHolder) {
                mCategoryInfoHolder = (CategoryInfoHolder) data;

                // Update the view to reflect what is passed in
                updateView(loader.getId());
            }
        } else {
            super.onLoadFinished(loader, data);
        }

    }

    // --------------------
    // Views
    // --------------------

    @Override
    public void onClick(View view) {

    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        Debug.v();

        // Set the layout view for reference in our methods
        mView = inflater.inflate(R.layout.fragment_categories, container, false);

        // Initialize the recycler view
        mLinearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mRecyclerView = mView.findViewById(R.id.category_list);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        // mAdapter already exists because the fragment lifecycle runs onCreate before
        // onCreateView.
        mRecyclerView.setAdapter(mAdapter);

        return mView;

    }

}
