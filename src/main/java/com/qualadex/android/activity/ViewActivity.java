package com.qualadex.android.activity;

import android.os.Bundle;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;

/**
 * This class implements FragmentFactory-based activity.
 */
public class ViewActivity extends BaseActivity {

    // Overrides
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Debug.v();

        // Hook up page navigation item asset.
        if (null == savedInstanceState) {
            // Open sub-screen passed via extra.
            FragmentFactory.setFragment(this, mNavigationItemAsset, null);
        }
    }
}
