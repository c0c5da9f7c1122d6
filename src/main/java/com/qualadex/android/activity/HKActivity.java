/*
 * Activity that only shows the activity_hk layout and logs its creation, leaving everything else
 * to ViewActivity.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

public class HKActivity extends ViewActivity {

    @Override
    public int getContentView() {
        return R.layout.activity_hk;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();
    }
}
