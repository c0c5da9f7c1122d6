/*
 * Lists the user's custom quizzes, with a create button, an empty-state panel and an edit mode
 * that reveals a delete button. Quizzes arrive from a loader. onLoadFinished stores them and
 * updateView shows either the list or the empty state, then passes the list to the adapter.
 * Creating a quiz is gated first by purchase and then by a quiz limit read from a product
 * variable; if both pass, it navigates to a quiz-builder destination. Edit mode is driven by the
 * options menu item, whose title doubles as the state. Rebuilding the menu, including after a
 * delete, always returns the screen to normal mode.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.adapter.CustomQuizAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.CustomQuizLoader;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * A {@link Fragment} subclass showing the user's custom quizzes.
 */
public class CustomQuizListFragment extends BaseFragment {

    private static final int LOADER_CUSTOM_QUIZZES = 100;
    /**
     * Used as the fallback when AssetHelper.loadProductVar supplies the quiz limit in onCreate.
     */
    public static final int MAX_NUMBER_OF_QUIZZES_DEFAULT = 25;

    private CustomQuizAdapter mAdapter;
    private Button mCreateQuizButton;
    private View mEmptyStateView;
    private Button mDeleteQuizzesButton;
    private RecyclerView mRecyclerView;

    private int mQuizLimit = MAX_NUMBER_OF_QUIZZES_DEFAULT;
    /**
     * Null until the loader delivers. While it is null, updateView does nothing and the list views
     * stay hidden.
     */
    private ArrayList<NavigationItemAsset> mNavigationUserQuizAssets;

    private void createQuiz() {
        Debug.v();

        // The purchase check comes first, so a user who has not purchased sees the upgrade screen
        // even when at the limit. With a limit of 25, having 25 quizzes shows the dialog and
        // having 24 opens the builder.
        if (!mNavigationItemAsset.isPurchased()) {
            FragmentFactory.showUpgradeScreen(mContext);
        } else if (mQuizLimit <= mNavigationUserQuizAssets.size()) {
            CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(mContext);
            builder.setTitle(R.string.custom_quiz_limit_reached_title);
            builder.setSubTitle(Html.fromHtml(mContext.getString(R.string.custom_quiz_limit_reached_subtitle)));
            builder.setPositiveButton(R.string.got_it, null);
            builder.create().show();
        } else {
            // A new navigation item is built for the builder destination, carrying over this
            // item's resource id.
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("internal_user_quiz_builder");
            navigationItemAsset.setResourceId(mNavigationItemAsset.getResourceId());
            // The cast requires mContext to be an Activity.
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);

            Analytics analytics = Analytics.getInstance();
            analytics.trackEvent(R.string.event_create_custom_quiz_from_list_screen);
        }
    }

    private void deleteQuizzes() {
        Debug.v();

        if (mAdapter != null) {
            mAdapter.deleteQuizzes();
            // The empty state is shown only if the fragment's list is empty after the adapter has
            // deleted quizzes.
            if (mNavigationUserQuizAssets != null && mNavigationUserQuizAssets.size() == 0) {
                showEmptyState();
            }
        }
        Activity activity = (Activity) mContext;
        // Rebuilding the menu runs onCreateOptionsMenu again, which switches the screen out of
        // edit mode.
        activity.invalidateOptionsMenu();
    }

    /**
     *
     * Creates a new instance of a {@link CustomQuizListFragment}.
     * @param navigationItemAsset The selected navigation item.
     * @return {@link CustomQuizListFragment}
     */
    public static CustomQuizListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        CustomQuizListFragment customQuizListFragment = new CustomQuizListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        customQuizListFragment.setArguments(bundle);
        return customQuizListFragment;
    }

    private void showEmptyState() {
        // The list is hidden and the empty panel is shown. Its title and subtitle are replaced
        // only when the product variables return text; otherwise the layout's own text stays.
        mRecyclerView.setVisibility(View.GONE);
        mEmptyStateView.setVisibility(View.VISIBLE);

        TextView titleView = mEmptyStateView.findViewById(R.id.title);
        String headerText = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_header_text), null);

        if (headerText != null) {
            titleView.setText(headerText);
        }

        TextView subtitleView = mEmptyStateView.findViewById(R.id.subtitle);
        String detailText = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_detail_text), null);

        if (detailText != null) {
            subtitleView.setText(detailText);
        }
    }

    /**
     * Toggles edit mode from the Edit menu item.
     * The menu item's title is either Edit or Close.
     * @param item The current menu item
     */
    private void toggleEditMode(@NonNull MenuItem item) {
        Debug.v();

        Resources resources = mContext.getResources();

        String close = resources.getString(R.string.close);
        String edit = resources.getString(R.string.edit);
        CharSequence title = item.getTitle();

        // Any title other than the edit string, including close, takes the else branch and leaves
        // edit mode.
        if (title.equals(edit)) {
            item.setTitle(close);
            mAdapter.setEditMode(true);

            mDeleteQuizzesButton.setVisibility(View.VISIBLE);
            // Bottom padding equal to navigation_bar_height is added only while the delete button
            // is visible.
            mRecyclerView.setPaddingRelative(0, 0, 0, resources.getDimensionPixelSize(R.dimen.navigation_bar_height));
        } else {
            item.setTitle(edit);
            mAdapter.setEditMode(false);

            mDeleteQuizzesButton.setVisibility(View.GONE);
            mRecyclerView.setPaddingRelative(0, 0, 0, 0);
        }
    }

    //region LIFECYCLE

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLoaderManager.initLoader(LOADER_CUSTOM_QUIZZES, null, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_create_quiz:
                createQuiz();
                break;
            case R.id.btn_delete_quizzes:
                deleteQuizzes();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // The limit is read from a product variable, falling back to 25.
        mQuizLimit = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_limit), mQuizLimit);
        mAdapter = new CustomQuizAdapter(mContext, mNavigationItemAsset);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_CUSTOM_QUIZZES:
                return new CustomQuizLoader(mContext, mNavigationItemAsset);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Debug.v();

        inflater.inflate(R.menu.menu_custom_quiz, menu);

        MenuItem myAccountMenuItem = menu.findItem(R.id.user_account);
        if (myAccountMenuItem != null) {
            // Moves the account item into the overflow menu on this screen.
            myAccountMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        MenuItem menuItem = menu.findItem(R.id.action_edit);
        if (menuItem != null) {
            // The title is set to close first so that the toggle takes its else branch. As a
            // result, a new menu always starts with the title edit, edit mode off, the delete
            // button hidden and the padding removed.
            menuItem.setTitle(mContext.getString(R.string.close));
            toggleEditMode(menuItem);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_custom_quiz_list, container, false);

        mCreateQuizButton = mView.findViewById(R.id.btn_create_quiz);
        // A value of 0 means no drawable, so the lock icon appears on the right only when the item
        // is not purchased.
        mCreateQuizButton.setCompoundDrawablesWithIntrinsicBounds(0,0, mNavigationItemAsset.isPurchased() ? 0 : R.drawable.icon_lock_card, 0);
        mCreateQuizButton.setOnClickListener(this);
        // The create button, empty state, delete button and list all start hidden until updateView
        // receives data.
        mCreateQuizButton.setVisibility(View.GONE);

        mEmptyStateView = mView.findViewById(R.id.empty_state);
        mEmptyStateView.setVisibility(View.GONE);

        mDeleteQuizzesButton = mView.findViewById(R.id.btn_delete_quizzes);
        mDeleteQuizzesButton.setOnClickListener(this);
        mDeleteQuizzesButton.setVisibility(View.GONE);

        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);

        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v();

        switch (loader.getId()) {
            case LOADER_CUSTOM_QUIZZES:
                // The loader is expected to deliver an ArrayList of NavigationItemAsset; the cast
                // is unchecked.
                mNavigationUserQuizAssets = (ArrayList<NavigationItemAsset>) data;
                updateView(LOADER_CUSTOM_QUIZZES);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.v();

        switch (item.getItemId()) {
            case R.id.action_edit:
                toggleEditMode(item);
                return true;
        }
        // Any item other than edit is passed to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @Override
    public void updateView(int mode) {
        Debug.v();

        if (mNavigationUserQuizAssets != null) {
            // Once data has arrived the create button is shown, even when the list is empty.
            mCreateQuizButton.setVisibility(View.VISIBLE);

            // Show the header and subheader text
            if (mNavigationUserQuizAssets.size() == 0) {
                showEmptyState();
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyStateView.setVisibility(View.GONE);
            }
            // The adapter receives the list whether or not it is empty.
            mAdapter.setData(mNavigationUserQuizAssets);
        }
    }

    //endregion
}
