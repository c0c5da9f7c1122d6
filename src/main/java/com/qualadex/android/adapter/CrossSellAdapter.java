/*
 * Supplies pages for a ViewPager, one per cross-sell asset, each showing that asset's promotional
 * image. Each page is a freshly inflated view that is added to the container and returned as its
 * own key, then removed when the pager destroys it. Replacing the asset list triggers a refresh in
 * which every page is treated as gone and rebuilt.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CrossSellAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CrossSellAdapter extends PagerAdapter {

    private Context mContext;

    private LayoutInflater mLayoutInflater;

    private ArrayList<CrossSellAsset> mCrossSellAssets;

    public CrossSellAdapter(@NonNull Context context) {
        mCrossSellAssets = new ArrayList<>();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mCrossSellAssets.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    public CrossSellAsset getCrossSellAssetAtPosition(int position) {
        Debug.v();
        return mCrossSellAssets.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Always rebind the cross sell views when the data changes, instead of
        // reusing them by position.
        return POSITION_NONE;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Debug.v();

        CrossSellAsset crossSell = mCrossSellAssets.get(position);

        View view = mLayoutInflater.inflate(R.layout.cross_sell_view, container, false);

        ImageView promoImage = view.findViewById(R.id.promo_image);
        String promoUrl = crossSell.getAppPromotionalImageUrl();
        // An empty or null URL leaves the image view unloaded. Otherwise the image is scaled to
        // the screen width, and a height of 0 lets Picasso keep the aspect ratio.
        if (!TextUtils.isEmpty(promoUrl)) {
            String absoluteUrl = Utils.getImagePathWithUrlAsDefault(mContext, promoUrl);
            Picasso.get()
                .load(absoluteUrl)
                .resize(mContext.getResources().getDisplayMetrics().widthPixels, 0)
                .into(promoImage);
        }

        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Matches by identity because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    public void updateCrossSells(@NonNull ArrayList<CrossSellAsset> crossSellAssets) {
        Debug.v();
        // Keeps the caller's list instead of copying it, so later changes to that list affect the
        // pager.
        mCrossSellAssets = crossSellAssets;
        notifyDataSetChanged();
    }

}
