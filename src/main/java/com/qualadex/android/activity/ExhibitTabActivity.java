/*
 * Activity that shows the exhibits of one flashcard in a tabbed pager and closes when its close
 * button is tapped. The last viewed exhibit is remembered per flashcard in the default shared
 * preferences, under a key built from the flashcard id. On creation it loads the assets into the
 * adapter and moves to the saved position. Every time an exhibit is selected, its index is saved
 * and an analytics event describing it is sent.
 */
package com.qualadex.android.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.BasePagerAdapter;
import com.qualadex.android.adapter.ExhibitsPagerAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.ExhibitAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.HashMap;
import java.util.Map;

public class ExhibitTabActivity extends BasePagerActivity implements View.OnClickListener {
    /**
     * Example: flashcard id 42 formats to "prefs_key_index_exhibit_flashcard_id_42".
     */
    public static final String PREFS_KEY_INDEX_EXHIBIT = "prefs_key_index_exhibit_flashcard_id_%s";

    private SharedPreferences mSharedPreferences;
    private int mFlashcardId;
    private Button mButtonClose;

    @Override
    public int getContentView() {
        return R.layout.activity_exhitib_tab;
    }

    @Override
    public void onClick(View view) {

        Debug.v();

        // Only the close button is handled; any other view id does nothing.
        switch (view.getId()) {
            case R.id.btn_close: {
                finish();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Debug.v(mAssets);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        mFlashcardId = mNavigationItemAsset.getResourceId();

        mButtonClose = findViewById(R.id.btn_close);
        mButtonClose.setOnClickListener(this);

        mAdapter.setAssets(mAssets);

        // Because super is not called, this listener only saves and reports the selection, while
        // tab syncing is left to the listener added by setupWithViewPager.
        mPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout) {
            @Override
            public void onPageSelected(int position) {
                exhibitSelected(position);
            }
        });

        final int position = getCurrentPosition();

        // A position above 0 makes the pager fire onPageSelected, which saves and reports it.
        // Position 0 is already current, so no callback would fire and exhibitSelected is called
        // directly.
        if (position > 0) {
            mPager.setCurrentItem(position);

        } else {
            exhibitSelected(position);
        }

        // Set the initial view for tabs.
        setTabIcons();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Debug.v();
    }

    private int getCurrentPosition() {

        Debug.v();

        int position = mSharedPreferences.getInt(getFormattedPrefKey(), 0);

        // Example: a saved index of 5 with only 3 assets falls back to 0.
        if (mAssets.size() == 0 || mAssets.size() <= position) {
            position = 0;
        }

        Debug.v("position: %d", position);

        return position;
    }

    private String getFormattedPrefKey() {
        Debug.v("flashcardId: %d", mFlashcardId);
        return String.format(PREFS_KEY_INDEX_EXHIBIT, mFlashcardId);
    }

    @Override
    public BasePagerAdapter setupAdapter() {
        return new ExhibitsPagerAdapter(mContext, mFragmentManager, mNavigationItemAsset);
    }

    @SuppressLint("ApplySharedPref")
    private void exhibitSelected(int position) {

        Debug.v("position: %d", position);

        // Skipped when there are no assets, since get(position) would fail on an empty list.
        if (mAssets.size() > 0) {
            // Save the exhibit index.
            mSharedPreferences.edit().putInt(getFormattedPrefKey(), position).commit();

            Map<String, String> properties = new HashMap<>();

            BaseAsset asset = (BaseAsset) mAssets.get(position);

            // Exhibits report their exhibit id and topics report their id and type; any other
            // asset type sends the event with no properties.
            if (asset instanceof ExhibitAsset) {
                properties.put(getString(R.string.property_exhibit_id), String.valueOf(((ExhibitAsset) asset).getExhibitId()));

            } else if (asset instanceof TopicAsset) {
                properties.put(getString(R.string.property_asset_id), String.valueOf(asset.getId()));
                properties.put(getString(R.string.property_asset_type), String.valueOf(asset.getType()));
            }

            Analytics.getInstance().trackEvent(R.string.event_viewed_exhibit, properties);
        }
    }
}
