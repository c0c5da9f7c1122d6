/*
 * Shows one study strategy in the shared strategies screen. On resume it sets the toolbar title.
 * updateView renders the strategy's raw content and uses its plain content as the accessibility
 * description. The talk-to-an-expert menu action opens a support email prefilled with the strategy
 * text, its id, and app and device details. newInstance packs the strategy, the navigation item
 * and the previous/next flags into the arguments.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.StudyStrategyAsset;

import java.util.Locale;

/**
 * Study strategies fragment.
 */
public class StudyStrategiesFragment extends BaseStrategiesFragment {

    /**
     * Creates a new StudyStrategiesFragment instance.
     *
     * @return a new StudyStrategiesFragment instance.
     */
    public static StudyStrategiesFragment newInstance(NavigationItemAsset navigationItemAsset,
                                                      StudyStrategyAsset studyStrategyAsset,
                                                      boolean hasNavPrevious,
                                                      boolean hasNavNext) {
        StudyStrategiesFragment fragment = new StudyStrategiesFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_id", studyStrategyAsset);
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        bundle.putBoolean("key_nav_previous", hasNavPrevious);
        bundle.putBoolean("key_nav_next", hasNavNext);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * mAsset is cast to StudyStrategyAsset, so this expects the loaded asset to be a strategy. The
     * HTML body has two paragraphs, is wrapped by the email_intro format, and the app and device
     * info is appended after it.
     */
    private void showTalkToAnExpert() {
        StringBuilder body = new StringBuilder();
        body.append(String.format(Locale.US,
                "<p>%s: %s</p><p>%s: %s</p>",
                getString(R.string.study_strategy),
                ((StudyStrategyAsset)mAsset).getContent(),
                getString(R.string.strategy_id),
                mAsset.getId()));
        new Utils.SupportEmailIntentBuilder((Activity)mContext)
            .setBody(getString(R.string.email_intro, body.toString()) +
                    Utils.getAppAndDeviceInfo(mContext))
            .startIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.v();
        // Returning true consumes the expert action. Any other item is passed to the base class.
        switch (item.getItemId()) {
            case R.id.action_talk_to_an_expert: {
                showTalkToAnExpert();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(getString(R.string.study_strategies));
    }

    @Override
    public void updateView(int oldIndex) {
        // When mAsset is null the content view is left as it was.
        if (mAsset != null) {
            mContent.setContent(mAsset, ((StudyStrategyAsset)mAsset).getRawContent());
            mContent.setContentDescription(((StudyStrategyAsset)mAsset).getContent());
        }
    }

}
