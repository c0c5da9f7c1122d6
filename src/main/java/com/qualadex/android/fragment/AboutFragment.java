/*
 * Shows the About screen with Facebook, Twitter and rate-app buttons, and logs an analytics event
 * before each tap opens its target. onCreateView makes this fragment the click listener, then
 * reads both social links from App and hides any button whose link is empty. onClick therefore
 * parses only links that were non-empty when the view was built.
 */
package com.qualadex.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;

public class AboutFragment extends NavigationFragment {

    /**
     * Filled in onCreateView from App and read by onClick when the matching button is tapped.
     */
    private String mFacebookLink;
    private String mTwitterLink;

    public static AboutFragment newInstance(NavigationItemAsset navigationItem, int position) {
        Debug.v();

        AboutFragment fragment = new AboutFragment();
        setupBundle(fragment, navigationItem, position);
        return fragment;
    }

    @Override
    protected int getLayoutViewId() {
        // The inflated layout must contain the facebook, twitter and rate views, because
        // onCreateView dereferences each lookup without a null check.
        return R.layout.fragment_about;
    }

    @Override
    public void onClick(View v) {
        Debug.v();

        switch (v.getId()) {
            case R.id.twitter: {
                Analytics.getInstance().trackEvent(R.string.event_tapped_on_follow_us_on_twitter);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW with the parsed link lets the system pick whichever installed app
                // handles that URI.
                intent.setData(Uri.parse(mTwitterLink));
                startActivity(intent);
            } break;

            case R.id.facebook: {
                Analytics.getInstance().trackEvent(R.string.event_tapped_on_like_us_on_facebook);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mFacebookLink));
                startActivity(intent);
            } break;

            case R.id.rate: {
                Analytics.getInstance().trackEvent(R.string.event_tapped_on_rate_this_app);

                startActivity(Utils.getRateIntent(mContext));
            } break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Listeners are attached before the links are read, so a button hidden just below still
        // has its listener but cannot be tapped.
        view.findViewById(R.id.facebook).setOnClickListener(this);
        view.findViewById(R.id.twitter).setOnClickListener(this);
        view.findViewById(R.id.rate).setOnClickListener(this);

        mFacebookLink = App.getInstance(mContext).getFacebookLink();
        // A link of null or "" makes TextUtils.isEmpty true, and the button becomes GONE, so it
        // takes no space and receives no clicks.
        if (TextUtils.isEmpty(mFacebookLink)) {
            Button buttonFacebook = view.findViewById(R.id.facebook);
            buttonFacebook.setVisibility(View.GONE);
        }

        mTwitterLink = App.getInstance(mContext).getTwitterLink();
        if (TextUtils.isEmpty(mTwitterLink)) {
            Button buttonTwitter = view.findViewById(R.id.twitter);
            buttonTwitter.setVisibility(View.GONE);
        }

        return view;
    }
}
