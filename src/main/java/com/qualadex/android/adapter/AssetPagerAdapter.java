/*
 * Supplies a ViewPager with one fragment per asset, choosing the fragment class by the asset's
 * runtime type and passing each fragment its position and whether a page exists before and after
 * it. The asset list starts empty and is replaced as a whole by setAssets, which calls
 * notifyDataSetChanged so that getCount and getItem read the new list. For flashcards, the
 * navigation item's destination decides between a terminology container and a question container.
 * The tab title, drawable and custom-view hooks return null or zero here.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.qualadex.android.Debug;
import com.qualadex.android.fragment.ExamStrategiesFragment;
import com.qualadex.android.fragment.MnemonicsFragment;
import com.qualadex.android.fragment.QuestionContainerFragment;
import com.qualadex.android.fragment.StudyStrategiesFragment;
import com.qualadex.android.fragment.TerminologyContainerFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.fragment.WebPageFragment;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.WebPageAsset;

import java.util.ArrayList;

public class AssetPagerAdapter extends FragmentPagerAdapter implements NavigationAdapter {

    public static final String KEY_INDEX = "key_index";
    public static final String KEY_NAV_NEXT = "key_nav_next";
    public static final String KEY_NAV_PREVIOUS = "key_nav_previous";

    protected FragmentManager mFragmentManager;
    protected Context mContext;
    protected NavigationItemAsset mNavigationItemAsset;
    /**
     * Starts empty, so getCount is 0 and the pager asks for no page until setAssets supplies a
     * list. The list is held by reference.
     */
    private ArrayList<? extends Asset> mAssets = new ArrayList<>();

    public AssetPagerAdapter(@NonNull Context context,
                             @NonNull FragmentManager fragmentManager,
                             @NonNull NavigationItemAsset navigationItemAsset) {
        // With this behaviour only the visible page reaches RESUMED, and neighbouring pages the
        // pager keeps stop at STARTED.
        super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        Debug.v();
        mFragmentManager = fragmentManager;
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Debug.v(position);

        // Fallback for an asset matching none of the types below: a blank plain Fragment is
        // returned rather than null, which keeps the @NonNull contract.
        Fragment fragment = new Fragment();
        // Throws IndexOutOfBoundsException for a position outside the current list. The pager only
        // requests positions below getCount.
        Asset childAsset = getAssets().get(position);
        if (childAsset instanceof FlashcardAsset) {
            String destination = mNavigationItemAsset.getNavigationDestination();
            // Only a destination that NavigationDestination.isTerminology accepts gets the
            // terminology container, and every other destination falls through to the question
            // container.
            if (NavigationDestination.isTerminology(destination)) {
                fragment = TerminologyContainerFragment.newInstance(position,
                        mNavigationItemAsset,
                        (FlashcardAsset) childAsset,
                        hasPrevious(position),
                        hasNext(getCount(), position));
            } else {
                // Default navigation is questions.
                fragment = QuestionContainerFragment.newInstance(position,
                        mNavigationItemAsset,
                        (FlashcardAsset) childAsset,
                        hasPrevious(position),
                        hasNext(getCount(), position));
            }
        } else if (childAsset instanceof MnemonicAsset) {
            // Argument order differs between the factories. Here the position follows the asset,
            // the exam and study strategy factories take no position, and TopicFragment takes it
            // last.
            fragment = MnemonicsFragment.newInstance(mNavigationItemAsset,
                    (MnemonicAsset) childAsset,
                    position,
                    hasPrevious(position),
                    hasNext(getCount(), position));
        } else if (childAsset instanceof WebPageAsset) {
            fragment = WebPageFragment.newInstance(mNavigationItemAsset,
                    (WebPageAsset) childAsset,
                    position,
                    hasPrevious(position),
                    hasNext(getCount(), position));
        } else if (childAsset instanceof ExamStrategyAsset) {
            fragment = ExamStrategiesFragment.newInstance(mNavigationItemAsset,
                    (ExamStrategyAsset) childAsset,
                    hasPrevious(position),
                    hasNext(getCount(), position));
        } else if (childAsset instanceof StudyStrategyAsset) {
            fragment = StudyStrategiesFragment.newInstance(mNavigationItemAsset,
                    (StudyStrategyAsset) childAsset,
                    hasPrevious(position),
                    hasNext(getCount(), position));
        } else if (childAsset instanceof TopicAsset) {
            fragment = TopicFragment.newInstance(mNavigationItemAsset,
                    (TopicAsset) childAsset,
                    hasPrevious(position),
                    hasNext(getCount(), position),
                    position);
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position, boolean selected) {
        return null;
    }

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
        // True while a later index exists. For example, with 5 assets index 3 gives 4 < 5, which
        // is true, and index 4 gives 5 < 5, which is false. With 0 assets every index gives false.
        return currentIndex + 1 < totalAssets;
    }

    @Override
    public boolean hasPrevious(int currentIndex) {
        Debug.v();
        // Only index 0 has no previous page. A negative index also gives false.
        return currentIndex > 0;
    }

    @Override
    public void setAssets(@NonNull ArrayList<? extends Asset> assets) {
        mAssets = assets;
        // getItemPosition is not overridden in this class, so the base adapter's default decides
        // whether existing page fragments are kept when the count changes.
        notifyDataSetChanged();
    }

}
