/*
 * Screen used between navigations that only sets the activity_transition layout and logs its
 * creation, adding no state or behaviour beyond ViewActivity.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

/**
 * Screen used for transitions between navigations.
 *
 */
public class TransitionActivity extends ViewActivity {

    /* (non-Javadoc)
     * @see com.qualadex.android.activity.ViewActivity#getContentView()
     */
    @Override
    public int getContentView() {
        return R.layout.activity_transition;
    }

    /* (non-Javadoc)
     * @see androidx.appcompat.app.AppCompatActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();
    }
}
