/*
 * Shared base for the app's fragments. onCreate caches the host activity as mContext, the fragment
 * and loader managers, a Handler, and the NavigationItemAsset from the arguments. It also builds a
 * receiver for the sync-completed broadcast, which is registered in onResume and unregistered in
 * onPause, so syncContentCompleted runs only while the fragment is resumed. Subclasses implement
 * updateView and override the loader callbacks, falling back to the logging defaults here. Network
 * callbacks from registerForNetworkCallbacks are kept in a list and unregistered in onDestroy.
 * onResume casts mContext to BaseActivity, so the host activity must be one.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.NetworkConnectivityNotification;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

abstract public class BaseFragment extends Fragment implements
        LoaderManager.LoaderCallbacks, View.OnClickListener {

    public static final String KEY_ID = "key_id";

    /**
     * Set to the hosting activity in onCreate; various methods cast it to Activity or
     * BaseActivity.
     */
    public Context mContext;
    public FragmentManager mFragmentManager;
    protected FragmentManager mChildFragmentManager;
    protected LoaderManager mLoaderManager;
    /**
     * Created in onCreate, so it is bound to that thread's looper, and network callbacks are
     * posted back to it.
     */
    protected Handler mHandler;
    protected View mView;

    /**
     * Read from the key_navigation_item_asset argument, and stays null when the fragment has no
     * arguments.
     */
    protected NavigationItemAsset mNavigationItemAsset;

    // Broadcast receiver to listen for content sync completion.
    private BroadcastReceiver mBroadcastReceiver;

    // Used to track registered network change listeners.
    private ArrayList<ConnectivityManager.NetworkCallback> mNetworkCallbacks = new ArrayList<>();

    /**
     * Keeps the last title passed to setToolbarTitle, even when a home activity does not display
     * it.
     */
    protected String mTitle;

    /**
     * Called by subclasses with a loader id once that loader's data has been stored, to refresh
     * the matching part of the view.
     */
    public abstract void updateView(int id);

    private void updateToolbar() {
        Debug.v();

        // The toolbar changes only when the host is a BaseActivity and a navigation item exists;
        // it receives whether the item's destination supports the static content view.
        if (mContext instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) mContext;
            if (mNavigationItemAsset != null) {
                boolean isStaticViewSupported = NavigationDestination.isStaticContentViewSupported(mNavigationItemAsset.getNavigationDestination());
                activity.updateToolbarContent(isStaticViewSupported);
            }
        }
    }

    public NavigationItemAsset getNavigationItemAsset() {
        return mNavigationItemAsset;
    }

    public String getToolbarTitle() {
        return mTitle;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Debug.v("mView: %s", mView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        setHasOptionsMenu(true);
        // The fragment is attached to its activity by onCreate, so getActivity returns the host
        // here.
        mContext = getActivity();
        mFragmentManager = getParentFragmentManager();
        mChildFragmentManager = getChildFragmentManager();
        mLoaderManager = LoaderManager.getInstance(this);
        mHandler = new Handler();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mNavigationItemAsset = bundle.getParcelable("key_navigation_item_asset");
        }

        Debug.v("navigationItem: %s", mNavigationItemAsset);

        // Created here but registered only in onResume, so broadcasts are missed while the
        // fragment is paused.
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Debug.v("Broadcast received: %s", intent);
                // The filter built in onResume admits only this action, so getAction is non-null
                // when the switch runs.
                switch (intent.getAction()) {
                    case "com.qualadex.crc.SYNC_CONTENT_COMPLETED":
                        Debug.v();
                        syncContentCompleted();
                        break;
                }
            }
        };
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v(id);
        // A bare Loader that loads nothing; subclasses return their own loaders for known ids and
        // fall back to this one.
        return new Loader(mContext);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Debug.v();

        // The toolbar content is refreshed each time the options menu is created.
        updateToolbar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();

        // This releases every network callback still recorded in mNetworkCallbacks.
        unregisterForNetworkCallbacks();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Debug.v();
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Subclasses route unknown loader ids here, where the result is only logged.
        Debug.v(loader);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Debug.v(menuItem);

        switch (menuItem.getItemId()) {
            case R.id.action_talk_to_an_expert:
                // This opens the support email flow from the host activity and consumes the menu
                // event.
                new Utils.SupportEmailIntentBuilder(((Activity) mContext)).startIntent();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        // Unregister the broadcast receiver.
        if (mBroadcastReceiver != null) {
            Debug.v("Unregistering receiver");
            // Paired with the registration in onResume, so the receiver is active only between
            // resume and pause.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Register the broadcast receiver.
        if (mBroadcastReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.qualadex.crc.SYNC_CONTENT_COMPLETED");
            Debug.v("Registering receiver");
            // LocalBroadcastManager limits delivery to broadcasts sent inside this app process.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter);
        }

        ((BaseActivity) mContext).hideToolbar(false);
        ((BaseActivity) mContext).checkUpgradeFab();
    }

    /**
     * Registers this fragment to listen to network changes.
     * This can be called in case you are interested in network status updates.
     * If they are no longer needed, then call unregisterForNetworkCallbacks(...).
     * @return The NetworkCallback instance that is used when registering with network changes.
     * The NetworkCallback is needed when unregistering for future callbacks.  When this call
     * is successful, then the return value is non-null.  If no instance is returned, then
     * this attempt was not successful.
     */
    @Nullable
    ConnectivityManager.NetworkCallback registerForNetworkCallbacks(@NonNull final NetworkConnectivityNotification notification) {
        Debug.v();

        // Stays null when no ConnectivityManager is available, which is how callers see that
        // registration failed.
        ConnectivityManager.NetworkCallback networkCallback = null;

        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // A request built with no added capabilities, so the callback is notified about
            // networks in general rather than one specific type.
            NetworkRequest networkRequest = new NetworkRequest.Builder().build();
            networkCallback = new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(Network network) {
                    Debug.v();
                    if (mHandler != null) {
                        // Posting through mHandler makes notification run on the thread that
                        // created the handler, not on the thread ConnectivityManager uses for its
                        // callbacks.
                        mHandler.post(() -> notification.networkStatusChanged(true));
                    }
                }

                @Override
                public void onLost(Network network) {
                    Debug.v();
                    if (mHandler != null) {
                        mHandler.post(() -> notification.networkStatusChanged(false));
                    }
                }
            };

            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);

            // Add a reference to the network callback, so we can clear out registrations on fragment destroy.
            mNetworkCallbacks.add(networkCallback);
        }

        return networkCallback;
    }

    public void setFragment(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        // FragmentFactory performs the actual navigation for the given item, using the host
        // activity.
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    void setSearchViewQuery(@Nullable final String search) {
        ((BaseActivity) mContext).setSearchViewQuery(search, false);
    }

    public void setToolbarTitle(@Nullable final String title) {
        // The title is stored before the host check, so getToolbarTitle returns it even for home
        // activities.
        mTitle = title;

        // Both home activity types count as home; for them only mTitle changes.
        boolean isHomeActivity = (mContext instanceof HomeActivity || mContext instanceof HomeWidgetActivity);

        Debug.v("isHomeActivity: %b, title: %s", isHomeActivity, mTitle);

        // Only set the activity's toolbar title outside the home activities.
        if (!isHomeActivity) {
            ((BaseActivity) mContext).setToolbarTitle(mTitle);
        }
    }

    /**
     * Hook the receiver calls when sync completes; this base version only logs, and subclasses
     * override it to reload.
     */
    public void syncContentCompleted() {
        Debug.v();
    }

    /**
     * Unregisters the network callback with the network change updates.
     * @param networkCallback The NetworkCallback to unregister.
     */
    void unregisterForNetworkCallbacks(@NonNull ConnectivityManager.NetworkCallback networkCallback) {
        Debug.v();

        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Remove the network listener from the list of listeners.
            mNetworkCallbacks.remove(networkCallback);

            // This runs only when a ConnectivityManager exists; otherwise the callback stays both
            // registered and listed.
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * Unregisters all tracked network callbacks.
     */
    private void unregisterForNetworkCallbacks() {
        Debug.v();

        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no tracked callbacks or no ConnectivityManager, this does nothing.
        if (connectivityManager != null && mNetworkCallbacks.size() > 0) {
            for (ConnectivityManager.NetworkCallback networkCallback : mNetworkCallbacks) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        }
    }

    /**
     * Removes the child fragments shown in a container, before it is filled again.
     */
    void removeChildFragments(@IdRes int containerId) {
        Debug.v();

        FragmentTransaction transaction = mChildFragmentManager.beginTransaction();
        for (Fragment fragment : mChildFragmentManager.getFragments()) {
            // A child fragment's id is the container id it was added to, so only fragments shown
            // in that container are removed.
            if (fragment.getId() == containerId) {
                transaction.remove(fragment);
            }
        }
        // commitAllowingStateLoss does not throw when the state is already saved, but the removal
        // may then be lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }
}
