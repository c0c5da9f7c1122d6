package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.fragment.TabbedFragment;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.lang.ref.SoftReference;

/**
 * Pager of navigation tabs. Each page gets a fragment and an icon and title that can switch on
 * selection.
 */
public class HomeAdapter extends BasePagerAdapter {

    /**
     * Soft references let unused tab fragments be reclaimed under memory pressure. getItem then
     * builds a fresh one.
     */
    private SparseArray<SoftReference<Fragment>> mTabbedFragments = new SparseArray<>();

    public HomeAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull NavigationItemAsset navigationItem) {
        super(context, fragmentManager, navigationItem);
        Debug.v();
    }

    @Override
    public Fragment getItem(int position) {
        Debug.v(position);
        Fragment fragment;

        SoftReference<Fragment> fragmentReference = mTabbedFragments.get(position);
        // A cleared soft reference is treated the same as a fragment that was never created.
        if (fragmentReference == null || fragmentReference.get() == null) {
            // the fragment hasn't been created before
            NavigationItemAsset childNavigationItem = (NavigationItemAsset) getAssets().get(position);
            if (NavigationDestination.isNavigationItemSupportedInsideTab(childNavigationItem.getNavigationDestination())) {
                // navigation item supports its fragment being created inside a tab
                fragment = TabbedFragment.newInstance(childNavigationItem);
            } else {
                // navigation item does NOT support its fragment being created inside a tab
                // so a placeholder fragment will be used instead
                fragment = new Fragment();
            }

            // save the newly created fragment, for later retrieval
            mTabbedFragments.put(position, new SoftReference<>(fragment));

        } else {
            // the fragment has been created before
            fragment = fragmentReference.get();
        }

        Debug.v("fragment: %s", fragment);
        return fragment;
    }

    @Override
    @Nullable
    public Drawable getPageDrawable(int position, boolean selected) {
        NavigationItemAsset navigationItem = (NavigationItemAsset) getAssets().get(position);

        // The active icon is used only when the page is selected and an active icon id is set.
        // Otherwise the normal icon is used.
        int iconID = selected && navigationItem.getActiveNavigationIconId() != 0 ? getPageIcon(navigationItem.getActiveNavigationIconId()) : getPageIcon(navigationItem.getNavigationIconId());
        // A zero result means no drawable matched the name, so the default icon is used.
        iconID = iconID == 0? R.drawable.icon_btn_default : iconID;
        Drawable tabIcon = ContextCompat.getDrawable(mContext, iconID);

        if (tabIcon != null) {
            // mutate() keeps the tint from affecting other users of the same cached drawable.
            tabIcon.mutate();
            tabIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color.text_tertiary), PorterDuff.Mode.SRC_ATOP));
        }

        return tabIcon;
    }

    /**
     * Callers pass an icon id here, not a page position.
     */
    public int getPageIcon(int position) {
        // example: "nav_icon_2" would be defined as "@drawable/nav_icon_2" in customer XML
        // so the equivalent value using XML syntax would be: R.drawable.nav_icon_2
        // and the equivalent value of the code below would return: R.drawable.nav_icon_2
        return Utils.getResourceDrawableFromString(mContext, "nav_icon_" + position);
    }

    @Override
    public CharSequence getPageTitle(int position, boolean selected) {
        NavigationItemAsset navigationItem = (NavigationItemAsset) getAssets().get(position);
        // The active name is used only when the page is selected and that name is non-empty.
        return (selected && !TextUtils.isEmpty(navigationItem.getActiveName()))? navigationItem.getActiveName() : navigationItem.getName();
    }

    @Override
    public int getTabCustomView() {return R.layout.tab_item_view_home; }
}
