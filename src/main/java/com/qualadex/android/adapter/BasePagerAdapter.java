/*
 * Abstract base for pagers that build one page per asset. It holds the asset list, the page count
 * and the neighbour checks, and leaves getItem to subclasses. It uses FragmentStatePagerAdapter
 * with only the current page resumed. Because getItemPosition always returns POSITION_NONE, every
 * existing page fragment is destroyed and recreated from the current list after setAssets or
 * refreshAdapter.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public abstract class BasePagerAdapter extends FragmentStatePagerAdapter implements NavigationAdapter {

    protected FragmentManager mFragmentManager;
    protected Context mContext;
    protected NavigationItemAsset mNavigationItemAsset;
    private ArrayList<? extends Asset> mAssets = new ArrayList<>();

    public BasePagerAdapter(@NonNull Context context,
                            @NonNull FragmentManager fragmentManager,
                            @NonNull NavigationItemAsset navigationItemAsset) {
        super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragmentManager = fragmentManager;
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    public CharSequence getPageTitle(int position, boolean addCount) {
        return null;
    }

    @Nullable
    @Override
    public Drawable getPageDrawable(int position, boolean selected) {
        return null;
    }

    @Override
    public int getTabCustomView() {
        return 0;
    }

    @NonNull
    @Override
    public ArrayList<? extends Asset> getAssets() {
        return mAssets;
    }

    @Override
    public int getCount() {
        return mAssets.size();
    }

    @Override
    public boolean hasNext(int totalAssets, int currentIndex) {
        Debug.v();
        // For example, with 1 asset, index 0 gives 1 < 1, which is false.
        return currentIndex + 1 < totalAssets;
    }

    @Override
    public boolean hasPrevious(int currentIndex) {
        Debug.v();
        return currentIndex > 0;
    }

    @Override
    public void setAssets(@NonNull ArrayList<? extends Asset> assets) {
        mAssets = assets;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * Rebuilds all pages without replacing the list, which covers changes made to the assets in
     * place.
     */
    public void refreshAdapter() {
        notifyDataSetChanged();
    }

}
