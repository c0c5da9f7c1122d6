/*
 * Shows the welcome screen: a title built from product variables, a sign-up action button, a
 * log-in button and an optional graphic. Taps on log in or sign up send their own analytics event
 * and then move to another screen through setFragment, while the screen-viewed event is sent once
 * from onCreate.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * This {@link BaseUserAccountFragment} is used for display the welcome screen.
 */
public class WelcomeFragment extends BaseUserAccountFragment
{
    // ****** Constructor ****** //

    public WelcomeFragment()
    {
        // no-args Fragment
    }

    // ****** Overridden methods ****** //

    @Override
    public void onClick(View view)
    {
        Debug.v();

        // Both handled ids build a new NavigationItemAsset from the current one, set its extra int
        // to pick the target screen and pass it to setFragment; any other view id is ignored.
        switch (view.getId()) {
            case R.id.log_in:
                Analytics.getInstance().trackEvent(R.string.event_tapped_i_have_account_from_welcome);
                NavigationItemAsset signInItem = new NavigationItemAsset(mNavigationItemAsset);
                signInItem.setExtraInt(100); // log in screen
                setFragment(signInItem);
                break;
            case R.id.sign_up:
                Analytics.getInstance().trackEvent(R.string.event_tapped_sign_up_from_welcome);
                NavigationItemAsset signUpItem = new NavigationItemAsset(mNavigationItemAsset);
                signUpItem.setExtraInt(101); // sign up screen
                setFragment(signUpItem);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Sent from onCreate rather than onCreateView, so it fires once per fragment creation,
        // including recreation by the system, and not each time the view is rebuilt.
        Analytics.getInstance().trackEvent(R.string.event_viewed_welcome_screen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_welcome, container, false);

        // product vars
        String text = AssetHelper.loadProductVar(
                mContext,
                getString(R.string.welcome_screen_prepare_text_line_1),
                getString(R.string.improve_outcomes_through_lifelong_learning));
        String text2 = AssetHelper.loadProductVar(
                mContext,
                getString(R.string.welcome_screen_prepare_text_line_2),
                null);
        if (text2 != null) {
            text = text + "\n" + text2;
        }
        TextView textTitle = mView.findViewById(R.id.title);
        textTitle.setText(text);

        setupActionButton(R.id.sign_up);

        // Only log in is wired to this fragment's onClick here; sign_up is handed to
        // setupActionButton just above.
        mView.findViewById(R.id.log_in).setOnClickListener(this);

        // product vars
        if (AssetHelper.loadProductVar(
                mContext,
                getString(R.string.hide_tangram_graphic),
                false)) {
            // Might be better to remove the view altogether from parent.
            mView.findViewById(R.id.graphic_tangram).setVisibility(View.GONE);
        }

        return mView;
    }

    // ****** Static methods ****** //

    /**
     * Creates a new instance of {@link WelcomeFragment}.
     *
     * @param navigationItemAsset the {@link NavigationItemAsset} from the Navigation drawer.
     * @return {@link WelcomeFragment}
     */
    public static WelcomeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset)
    {
        Debug.v();

        WelcomeFragment welcomeFragment = new WelcomeFragment();

        Bundle args = new Bundle();
        // Stores the navigation item under the same argument key the other fragments' factory
        // methods use, so the fragment can be rebuilt from its arguments.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        welcomeFragment.setArguments(args);

        return welcomeFragment;
    }
}
