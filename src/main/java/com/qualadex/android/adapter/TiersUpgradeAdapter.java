/*
 * Supplies one upgrade option page per entry in the inherited getAssets list, each entry cast to
 * PurchaseOrderAsset. Each page is an UpgradeOptionFragment built from the inherited navigation
 * item, the order and its position. The order's name titles the tab, and the tab icon can mark the
 * first position as the current tier.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.fragment.UpgradeOptionFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

public class TiersUpgradeAdapter extends BasePagerAdapter {

    public TiersUpgradeAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, fragmentManager, navigationItemAsset);
        Debug.v();
    }

    @Override
    public Fragment getItem(int position) {
        Debug.v(position);
        // An entry that is not a PurchaseOrderAsset makes this cast throw.
        return UpgradeOptionFragment.newInstance(mNavigationItemAsset, (PurchaseOrderAsset) getAssets().get(position), position);
    }

    @Override
    public @Nullable Drawable getPageDrawable(int position, boolean highlight) {
        // Use a different drawable for current/new subscription tier.
        int drawableResId;
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
        // Position 0 gets the current-tier icon unless the upgrade status is TRIAL_ACTIVE, in
        // which case it uses the same icon as the other positions. The status is looked up again
        // on every call.
        if (position == 0 && !upgradeStatus.status.equals(UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE))
            drawableResId = R.drawable.upgrade_option_tab_icon_current;
        else
            drawableResId = R.drawable.upgrade_option_tab_icon;
        return ContextCompat.getDrawable(mContext, drawableResId);
    }

    @Override
    public CharSequence getPageTitle(int position, boolean highlight) {
        Debug.v(position);
        return ((PurchaseOrderAsset) getAssets().get(position)).getName();
    }

    @Override
    public int getTabCustomView() {
        return R.layout.tab_item_view_upgrade;
    }
}
