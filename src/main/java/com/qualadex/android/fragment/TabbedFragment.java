/*
 * Hosts one child fragment, chosen by FragmentFactory for this navigation item, and keeps the
 * activity's up arrow and toolbar title in step with the child back stack. The child is added only
 * on first creation; after recreation the child fragment manager restores it. Back-stack changes
 * and options-menu creation both call updateHomeAsUp, and navigateBack lets the caller pop a child
 * entry and learn whether back was consumed.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;

public class TabbedFragment extends BaseFragment {

    public static TabbedFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        TabbedFragment fragment = new TabbedFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Listen for back stack changes.
        mChildFragmentManager.addOnBackStackChangedListener(() -> updateHomeAsUp());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_tabbed_container, container, false);

        // Skipped when state is restored, so a recreated fragment does not stack a second child on
        // top of the one already restored.
        if (savedInstanceState == null) {
            // First start.
            Fragment fragment = FragmentFactory.getFragment((Activity) mContext, mNavigationItemAsset);
            if (fragment != null) {
                // commitAllowingStateLoss lets the replace go through even after state has been
                // saved, at the cost that the transaction may not survive a restore.
                mChildFragmentManager.beginTransaction()
                        .replace(R.id.container, fragment)
                        .commitAllowingStateLoss();
            }
        }

        return mView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The FragmentManager.OnBackStackChangedListener() is not called for first start, make sure
        // we have an updated title/arrow.
        super.onCreateOptionsMenu(menu, inflater);
        Debug.v();
        updateHomeAsUp();
    }

    @Override
    public void onClick(View v) {}

    @Override
    public void updateView(int code) {}

    private void updateHomeAsUp() {
        Debug.v();

        // Update the home as up arrow and title depending on fragment back stack count.
        int backStackCount = mChildFragmentManager.getBackStackEntryCount();
        String title = mNavigationItemAsset.getName();
        // Assumes the child in the container is a BaseFragment; when the container is empty the
        // title falls back to the navigation item's name.
        BaseFragment fragment = (BaseFragment) mChildFragmentManager.findFragmentById(R.id.container);
        if (fragment != null) {
            title = fragment.getToolbarTitle();
        }
        Debug.v("name: %s, backStackCount: %d", title, backStackCount);
        BaseActivity activity = (BaseActivity) mContext;
        // The up arrow shows only when at least one child entry is stacked: a count of 0 hides it,
        // and 1 or more shows it.
        activity.showHomeAsUp((backStackCount > 0));
        // For the mastery app the title is left alone, but the arrow is still updated.
        if (!App.getInstance(mContext).isMasteryApp()) {
            activity.setToolbarTitle(title);
        }
    }

    /**
     * Returns true only when it popped a child entry. popBackStack is asynchronous, so the title
     * and arrow are refreshed afterwards by the back-stack listener.
     */
    public boolean navigateBack() {
        Debug.v();
        boolean isBackHandled = false;

        // Manually pop the child fragment manager if it has any backstack entries.
        if (mChildFragmentManager != null && mChildFragmentManager.getBackStackEntryCount() > 0) {
            mChildFragmentManager.popBackStack();
            isBackHandled = true;
        }

        Debug.v(isBackHandled);
        return isBackHandled;
    }
}
