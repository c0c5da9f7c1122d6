package com.qualadex.android.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.fragment.ExhibitFragment;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.ExhibitAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

/**
 * Pages of the exhibits of a flashcard: one {@link ExhibitFragment} per exhibit item or topic.
 */
public class ExhibitsPagerAdapter extends BasePagerAdapter {

    public ExhibitsPagerAdapter(@NonNull Context context,
                                @NonNull FragmentManager fragmentManager,
                                @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, fragmentManager, navigationItemAsset);
        Debug.v();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Debug.v(position);
        return ExhibitFragment.newInstance(mNavigationItemAsset, (BaseAsset) getAssets().get(position));
    }

    @Override
    public CharSequence getPageTitle(int position, boolean selected) {
        Asset asset = getAssets().get(position);
        if (asset instanceof ExhibitAsset) {
            return ((ExhibitAsset) asset).getTitle();
        } else if (asset instanceof TopicAsset) {
            return ((TopicAsset) asset).getTitle();
        }
        return null;
    }

    @Override
    public int getTabCustomView() {
        return R.layout.tab_item_view;
    }
}
