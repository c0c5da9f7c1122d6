/*
 * Shows one exam strategy inside the shared strategies screen and offers a menu action to email an
 * expert about it. newInstance stores the strategy under key_id, together with the navigation item
 * and the previous and next flags. updateView and the email builder both treat mAsset as an
 * ExamStrategyAsset.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.Locale;

public class ExamStrategiesFragment extends BaseStrategiesFragment {
    public static ExamStrategiesFragment newInstance(
            NavigationItemAsset navigationItemAsset, ExamStrategyAsset examStrategyAsset,
            boolean hasPrevious, boolean hasNext) {
        ExamStrategiesFragment fragment = new ExamStrategiesFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_id", examStrategyAsset);
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putBoolean("key_nav_previous", hasPrevious);
        args.putBoolean("key_nav_next", hasNext);
        fragment.setArguments(args);

        return fragment;
    }


    // ------------------------------------------------------------------------
    // Private methods.
    // ------------------------------------------------------------------------

    /**
     * Show email intent to talk to an expert to report current strategy.
     */
    private void showTalkToAnExpert() {
        // Produces two HTML paragraphs, "label: strategy content" and "label: strategy id", with
        // both labels taken from string resources.
        String info = String.format(Locale.US,
                "<p>%s: %s</p>" +
                "<p>%s: %s</p>",
                getString(R.string.exam_strategy),
                ((ExamStrategyAsset) mAsset).getContent(),
                getString(R.string.strategy_id), mAsset.getId());

        // The HTML is inserted into the email_intro template, and app and device details are
        // appended after it. mContext must be an Activity for this cast to succeed.
        new Utils.SupportEmailIntentBuilder((Activity) mContext)
                .setBody(getString(R.string.email_intro, info)
                        + Utils.getAppAndDeviceInfo(mContext))
                .startIntent();
    }


    // ------------------------------------------------------------------------
    // Overridden methods.
    // ------------------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.v();
        switch (item.getItemId()) {
            case R.id.action_talk_to_an_expert:
                showTalkToAnExpert();
                return true;
            default:
                // Other menu items fall through to the parent, which handles the shared strategy
                // actions.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update the title
        setToolbarTitle(getString(R.string.exam_strategies));
    }

    @Override
    public void updateView(int action) {
        // Nothing is drawn until an asset is present. The raw content is rendered, and the plain
        // content becomes the accessibility description.
        if (null != mAsset) {
            mContent.setContent(mAsset, ((ExamStrategyAsset) mAsset).getRawContent());
            mContent.setContentDescription(((ExamStrategyAsset) mAsset).getContent());
        }
    }
}
