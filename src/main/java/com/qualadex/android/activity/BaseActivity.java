package com.qualadex.android.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PermissionHelper;
import com.qualadex.android.R;
import com.qualadex.android.RequestCode;
import com.qualadex.android.dialog.LoadingDialogFragment;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.sync.SyncContentAdapter;
import com.qualadex.android.sync.SyncUtils;
import com.qualadex.android.ui.CustomBaseLayout;
import com.qualadex.android.ui.CustomCoordinatorLayout;

import java.util.ArrayList;

/**
 * Base of every screen. It reads the navigation item and the assets the screen was started with
 * (see {@link FragmentFactory#setFragment}), lays out {@link #getContentView()} inside a
 * {@link CustomBaseLayout} (tours and the upgrade button), and sets up the toolbar with its search
 * and user account actions. While resumed it reacts to the local broadcasts of the sync (expired
 * session, content update in progress) and of the message stream.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Request code of the voice recognizer; the result is handled by {@link SearchActivity}.
     */
    private static final int REQUEST_CODE_VOICE_SEARCH = 77;

    /**
     * Fragment tag of the dialog shown while the content is being updated.
     */
    private static final String TAG_UPDATE_DIALOG = "tag_update_dialog";

    protected Context mContext;
    protected FragmentManager mFragmentManager;
    protected LoaderManager mLoaderManager;

    /**
     * The navigation item this screen was started for, or null.
     */
    protected NavigationItemAsset mNavigationItemAsset;

    /**
     * The assets this screen was started with (pages of a pager), or null.
     */
    protected ArrayList<? extends Asset> mAssets;

    protected AppBarLayout mAppBarLayout;
    protected SearchView mSearchView;

    /**
     * Whether the toolbar collapses into a header with logos (product variable {@code collapsible_toolbar}).
     */
    protected boolean mHasCollapsibleToolbar;

    private Toolbar mToolbar;
    private CustomBaseLayout mCustomBaseLayout;
    private Menu mMenu;
    private boolean mToolbarContentVisible = true;

    private View mFullscreenVideoView;
    private WebChromeClient.CustomViewCallback mFullscreenVideoCallback;
    private int mSystemUiVisibility;

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Debug.v("Broadcast received: %s", intent);
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case SyncUtils.SYNC_AUTHENTICATE:
                    startSignIn(intent.getIntExtra(UserAccountActivity.USER_ACTION, 100));
                    break;
                case SyncUtils.SYNC_FORCED_CONTENT_UPDATE:
                case SyncContentAdapter.SYNC_PRIORITY_ASSETS:
                    checkForSyncUpgradeDialogStatus();
                    break;
                case CarnivalHelper.ACTION_MESSAGE_STATUS_CHANGED:
                    carnivalMessagesStatusUpdated();
                    break;
            }
        }
    };

    // Abstract and overridable methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * @return the layout of the screen.
     */
    @LayoutRes
    public abstract int getContentView();

    /**
     * @return true when the toolbar shows the app icon instead of the title.
     */
    boolean hasToolbarIcon() {
        return false;
    }

    /**
     * Called when the read state of the messages changed.
     */
    protected void carnivalMessagesStatusUpdated() {
        Debug.v();
    }

    /**
     * Sets the toolbar ({@code R.id.toolbar}, inside {@code R.id.app_bar_layout}) as the action bar.
     */
    protected void setupToolbar() {
        Debug.v();

        mToolbar = findViewById(R.id.toolbar);
        mAppBarLayout = findViewById(R.id.app_bar_layout);

        if (mToolbar != null) {
            setSupportActionBar(mToolbar);

            boolean toolbarIcon = hasToolbarIcon();
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(!toolbarIcon);
            }
            if (toolbarIcon) {
                mToolbar.setLogo(getApplicationInfo().icon);
            } else {
                mToolbar.setLogo(null);
            }

            showHomeAsUp(true);

            if (mNavigationItemAsset != null && mNavigationItemAsset.getName() != null) {
                setToolbarTitle(mNavigationItemAsset.getName());
            }
        }
    }

    // Toolbar
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Hides or shows the toolbar.
     */
    public void hideToolbar(boolean hide) {
        Debug.v("hide: %b", hide);

        View toolbar = (mAppBarLayout != null) ? mAppBarLayout : mToolbar;
        if (toolbar != null) {
            toolbar.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Adds a search view to the toolbar, in {@link #mSearchView}; the search action is hidden.
     */
    public void inflateToolbarSearchView() {
        Debug.v();

        ActionBar actionBar = getSupportActionBar();
        mSearchView = new SearchView(actionBar != null ? actionBar.getThemedContext() : this);
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setMaxWidth(Integer.MAX_VALUE);

        if (mToolbar != null) {
            mToolbar.addView(mSearchView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }

        updateToolbarContent(false);
    }

    /**
     * Sets the icon of the home-as-up button.
     */
    public void setHomeAsUpIndicator(@DrawableRes int drawableResourceId) {
        Debug.v();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(drawableResourceId);
        }
    }

    /**
     * Sets the hint of the toolbar's search view, if there is one.
     */
    public void setSearchViewHint(@Nullable String hint) {
        Debug.v(hint);

        if (mSearchView != null) {
            mSearchView.setQueryHint(hint);
        }
    }

    /**
     * Sets the query of the toolbar's search view, if there is one.
     *
     * @param query  the query.
     * @param submit whether to submit the query.
     */
    public void setSearchViewQuery(@Nullable String query, boolean submit) {
        Debug.v("query: %s, submit: %b", query, submit);

        if (mSearchView != null) {
            mSearchView.setQuery(query, submit);
        }
    }

    /**
     * Sets the title of the toolbar.
     */
    public void setToolbarTitle(@Nullable String title) {
        Debug.v(title);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            setTitle(title);
        }
    }

    /**
     * Shows or hides the home-as-up button.
     */
    public void showHomeAsUp(boolean show) {
        Debug.v("show: %b", show);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(show);
        }
    }

    /**
     * Shows or hides the toolbar actions (search, user account); they are hidden on screens
     * without static content such as the user account, the upgrade or the messages.
     */
    public void updateToolbarContent(boolean visible) {
        Debug.v("visible: %b", visible);

        mToolbarContentVisible = visible;
        if (mMenu != null) {
            mMenu.setGroupVisible(R.id.action_items, visible);
        }
    }

    // Other screen helpers
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Adds the upgrade button to the screen when the product offers it, or removes it.
     */
    public void checkUpgradeFab() {
        Debug.v();

        if (mCustomBaseLayout != null) {
            mCustomBaseLayout.checkUpgradeFAB(this);
        }
    }

    /**
     * Shows the content update dialog while a forced or priority content update is in progress,
     * and reloads the screen once it is over.
     */
    public void checkForSyncUpgradeDialogStatus() {
        boolean updateInProgress = isUpdateInProgress();
        Debug.v("updateInProgress: %b", updateInProgress);

        Fragment dialog = mFragmentManager.findFragmentByTag(TAG_UPDATE_DIALOG);
        if (updateInProgress && dialog == null) {
            LoadingDialogFragment.newInstance(getString(R.string.updating_content_please_wait))
                    .show(mFragmentManager, TAG_UPDATE_DIALOG);
        } else if (!updateInProgress && dialog instanceof LoadingDialogFragment) {
            ((LoadingDialogFragment) dialog).cancel();

            // The content changed under the screen: load it again.
            recreate();
        }
    }

    /**
     * @return the coordinator layout of the screen ({@code R.id.coordinator_layout}), or null.
     */
    @Nullable
    public CoordinatorLayout getCoordinatorLayout() {
        View view = findViewById(R.id.coordinator_layout);
        return (view instanceof CoordinatorLayout) ? (CoordinatorLayout) view : null;
    }

    /**
     * Closes the full screen video of a web page.
     */
    public void hideHTML5FullscreenVideo() {
        Debug.v();

        if (mFullscreenVideoView != null) {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            decorView.removeView(mFullscreenVideoView);
            decorView.setSystemUiVisibility(mSystemUiVisibility);
            mFullscreenVideoView = null;

            mFullscreenVideoCallback.onCustomViewHidden();
            mFullscreenVideoCallback = null;
        }
    }

    /**
     * @return true while a forced or priority content update is in progress.
     */
    public boolean isUpdateInProgress() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return preferences.getBoolean(SyncUtils.SYNC_FORCED_CONTENT_UPDATE, false)
                || preferences.getBoolean(SyncContentAdapter.SYNC_PRIORITY_ASSETS, false);
    }

    /**
     * Shows an annotation of a content over the visible content.
     *
     * @param annotationAsset the annotation.
     * @param title           the annotated text, used as title.
     * @param syncable        the content holding the annotation.
     */
    public void showAnnotationOverlay(@NonNull AnnotationAsset annotationAsset, @Nullable String title, @Nullable Syncable syncable) {
        Debug.v("annotation: %s, title: %s, content: %s", annotationAsset, title, syncable);

        CustomCoordinatorLayout coordinatorLayout = findVisibleCustomCoordinatorLayout(findViewById(android.R.id.content));
        if (coordinatorLayout != null) {
            coordinatorLayout.showAnnotationOverlay(annotationAsset, title);
        }
    }

    /**
     * Shows the video of a web page full screen.
     *
     * @param view     the video view given by the web page.
     * @param callback told when the full screen video is closed.
     */
    public void showHTML5FullscreenVideo(@NonNull View view, @NonNull WebChromeClient.CustomViewCallback callback) {
        Debug.v();

        if (mFullscreenVideoView != null) {
            callback.onCustomViewHidden();
            return;
        }

        mFullscreenVideoView = view;
        mFullscreenVideoCallback = callback;

        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        mSystemUiVisibility = decorView.getSystemUiVisibility();
        decorView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Shows a short message at the bottom of the screen.
     */
    public void showMessage(@StringRes int message) {
        showMessage(getString(message));
    }

    /**
     * Shows a short message at the bottom of the screen.
     */
    public void showMessage(@NonNull String message) {
        Debug.v(message);

        View view = getCoordinatorLayout();
        if (view == null) {
            view = findViewById(android.R.id.content);
        }
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Starts the voice recognizer; the recognized text comes back in {@code onActivityResult}.
     */
    public void startVoiceRecognizer() {
        Debug.v();

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.search));
        try {
            startActivityForResult(intent, REQUEST_CODE_VOICE_SEARCH);
        } catch (ActivityNotFoundException e) {
            Debug.e(e);
            showMessage(R.string.something_went_wrong);
        }
    }

    // Private methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * @return the first {@link CustomCoordinatorLayout} under a view that is on screen, or null.
     */
    @Nullable
    private CustomCoordinatorLayout findVisibleCustomCoordinatorLayout(@Nullable View view) {
        if (view == null || !view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view instanceof CustomCoordinatorLayout) {
            return (CustomCoordinatorLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CustomCoordinatorLayout found = findVisibleCustomCoordinatorLayout(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens the sign in screen after the server refused the session during a sync. Splash opens its own once its
     * loader is done.
     *
     * @param mode the user account screen mode.
     */
    private void startSignIn(int mode) {
        Debug.v("mode: %d", mode);

        if (!(this instanceof UserAccountActivity) && !(this instanceof SplashActivity)) {
            FragmentFactory.startUserAccountActivityForResults(this, getIntent(), getString(R.string.ua_message_session_expired), mode);
        }
    }

    /**
     * Asks once for the runtime permissions the app uses (the notifications of its reminders).
     */
    private void checkRuntimePermissionsOnce() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (!preferences.getBoolean(PermissionHelper.PREFS_CHECKED_PERMISSIONS, false)) {
            preferences.edit().putBoolean(PermissionHelper.PREFS_CHECKED_PERMISSIONS, true).apply();
            PermissionHelper.checkRuntimePermissions(this);
        }
    }

    // Overrides
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        Debug.v();

        if (mFullscreenVideoView != null) {
            hideHTML5FullscreenVideo();
        } else if (mFragmentManager.getBackStackEntryCount() == 1) {
            // FragmentFactory.commitFragment puts the screen's first fragment on the back stack too: Back closes the screen.
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        mContext = this;
        mFragmentManager = getSupportFragmentManager();
        mLoaderManager = LoaderManager.getInstance(this);

        // Navigation item and assets passed by FragmentFactory.
        Bundle args = getIntent().getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA);
        if (args != null) {
            mNavigationItemAsset = args.getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
            mAssets = args.getParcelableArrayList(FragmentFactory.KEY_ASSETS);
        }
        Debug.v("navigationItem: %s", mNavigationItemAsset);

        mHasCollapsibleToolbar = AssetHelper.loadProductVar(mContext, getString(R.string.collapsible_toolbar), false);

        // The screen's layout goes inside the layout hosting the tours and the upgrade button.
        mCustomBaseLayout = new CustomBaseLayout(this);
        getLayoutInflater().inflate(getContentView(), mCustomBaseLayout, true);
        setContentView(mCustomBaseLayout);

        setupToolbar();

        // The home screen that Splash starts for a deep link, a push or a shortcut opens the linked destination
        if (savedInstanceState == null && args != null && args.containsKey("args_splash_loader_results")
                && mNavigationItemAsset != null && !NavigationDestination.LANDING.equals(mNavigationItemAsset.getNavigationDestination())
                && !NavigationDestination.isHome(mNavigationItemAsset.getNavigationDestination())) {
            FragmentFactory.startDeeplinkNavigationItem(this, mNavigationItemAsset);
        }

        // Splash's loader stops while the request's dialog covers it: the screens it opens ask.
        if (!(this instanceof SplashActivity)) {
            checkRuntimePermissionsOnce();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Debug.v();

        getMenuInflater().inflate(R.menu.menu_main, menu);
        mMenu = menu;
        menu.setGroupVisible(R.id.action_items, mToolbarContentVisible);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Debug.v(item);

        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            case R.id.action_search: {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("search");
                FragmentFactory.setFragment(this, navigationItemAsset);
                return true;
            }
            case R.id.user_account: {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("user_account");
                FragmentFactory.setFragment(this, navigationItemAsset);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Debug.v("requestCode: %d", requestCode);

        if (requestCode == RequestCode.RUNTIME_PERMISSIONS) {
            PermissionHelper.handleResults(permissions, grantResults);
        }
    }

    /**
     * Opens the quiz the custom quiz builder hands back once it has created it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.v("requestCode: %d, resultCode: %d", requestCode, resultCode);

        if (requestCode == RequestCode.REQUEST_CUSTOM_QUIZ_BUILDER && resultCode == RESULT_OK) {
            Bundle bundle = data.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA);
            FragmentFactory.setFragment(this, (NavigationItemAsset) bundle.getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Debug.v();

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.v();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SyncUtils.SYNC_AUTHENTICATE);
        intentFilter.addAction(SyncUtils.SYNC_FORCED_CONTENT_UPDATE);
        intentFilter.addAction(SyncContentAdapter.SYNC_PRIORITY_ASSETS);
        intentFilter.addAction(CarnivalHelper.ACTION_MESSAGE_STATUS_CHANGED);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter);

        // An update may have started or ended while the screen was in the background.
        checkForSyncUpgradeDialogStatus();
    }
}
