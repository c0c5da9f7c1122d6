/*
 * Builds the sign-in screen on top of the email, password and action-button helpers of
 * BaseUserAccountFragment, and hands the entered credentials to the hosting UserAccountActivity.
 * onCreateView reads a product variable to choose the layout. When sign-up is disabled, the title
 * is the configured detail text. Otherwise it greets the stored active user, pre-fills their
 * email, and wires the Facebook and sign-up buttons. onClick routes taps: forgot-password and
 * sign-up switch fragments through a copied navigation item, and log-in submits. The action button
 * turns on once the email is valid and the password is non-empty.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

public class SignInFragment extends BaseUserAccountFragment {

    /**
     * Views.
     */
    private Button mSignUpButton;
    private TextView mForgotPassword;

    /**
     * Creates as new SignInFragment instance.
     *
     * @return a new SignInFragment instance
     */
    public static SignInFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        SignInFragment fragment = new SignInFragment();
        Bundle bundle = new Bundle();
        // Uses the same argument key as SignUpFragment and SubscriptionFragment, so all three are
        // built the same way.
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    void onActionButtonClick() {
        // The base handling runs first. Then mContext is cast to UserAccountActivity, so this
        // fragment only works inside that activity. The last two signIn arguments are passed as
        // null.
        super.onActionButtonClick();
        // sign in
        ((UserAccountActivity) mContext).signIn(
                getFieldText(mEmailInput),
                getFieldText(mPasswordInput),
                null,
                null);
    }

    @Override
    public void enableAllButtons(boolean isEnabled) {
        super.enableAllButtons(isEnabled);

        // mSignUpButton is assigned only when sign-up is not disabled, so it can be null here.
        // mForgotPassword is assigned on every onCreateView, so this method expects the view to
        // exist already.
        if (mSignUpButton != null) {
            mSignUpButton.setEnabled(isEnabled);
        }
        mForgotPassword.setEnabled(isEnabled);
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        switch (view.getId()) {
            case R.id.forgot_password: {
                // Copies the navigation item so mNavigationItemAsset keeps its own extra int. Only
                // the copy carries 103 into setFragment.
                NavigationItemAsset navigationItemAsset =
                        new NavigationItemAsset(mNavigationItemAsset);
                navigationItemAsset.setExtraInt(103);
                setFragment(navigationItemAsset);
                // Analytics.
                Analytics.getInstance().trackEvent(R.string.event_clicked_on_forgot_password);
                break;
            }
            case R.id.log_in: {
                onActionButtonClick();
                break;
            }
            case R.id.sign_up: {
                NavigationItemAsset navigationItemAsset =
                        new NavigationItemAsset(mNavigationItemAsset);
                // Same copy-and-switch pattern as forgot-password, but with extra int 101.
                navigationItemAsset.setExtraInt(101);
                setFragment(navigationItemAsset);
                break;
            }
            case R.id.facebook_button: {
                ((UserAccountActivity) mContext).startFacebookLogin();
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // mView must be inflated first, because every setup helper and findViewById call below
        // reads from it.
        mView = inflater.inflate(R.layout.fragment_sign_in, container, false);

        // Setup views.
        setupEmailInput(EditorInfo.IME_ACTION_NEXT);
        setupPasswordInput();
        setupActionButton(R.id.log_in);

        // title
        TextView title = mView.findViewById(R.id.title);
        // An unset product variable counts as false, so sign-up is enabled by default.
        boolean isSignupDisabled = AssetHelper.loadProductVar(mContext, getString(R.string.signup_disabled), false);
        if (isSignupDisabled)
        {
            // In this branch the Facebook and sign-up buttons are never set up, and a missing
            // detail variable leaves the title blank.
            title.setText(AssetHelper.loadProductVar(mContext, getString(R.string.sign_in_screen_detail), ""));
        }
        else {
            String titleStr = getString(R.string.welcome_back);
            // if we can show the first name of the logged-in user
            UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
            if (user != null) {
                String name = user.getFirstName();
                if (!TextUtils.isEmpty(name)) {
                    titleStr = getString(R.string.welcome_back_x, name);
                }
                // pre-fill the email address
                String email = user.getEmail();
                // note: only if it's not a facebook email
                if (!TextUtils.isEmpty(email) &&
                        TextUtils.isEmpty(user.getFacebookAuthenticationToken())) {
                    setEmailInputValue(email);
                }
            }
            title.setText(titleStr);
            // facebook
            setupFacebookButton(R.string.log_in_with_facebook);
            // sign up
            mSignUpButton = mView.findViewById(R.id.sign_up);
            mSignUpButton.setOnClickListener(this);
            mSignUpButton.setVisibility(View.VISIBLE);
        }



        mForgotPassword = mView.findViewById(R.id.forgot_password);
        mForgotPassword.setOnClickListener(this);

        // The tangram graphic stays visible unless this product variable is explicitly true.
        if (AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false))
        {
            mView.findViewById(R.id.graphic_tangram).setVisibility(View.GONE);
        }

        return mView;
    }

    @Override
    void onPasswordInputFocusChanged(boolean hasFocus) {
        // Leaving an empty password field shows the required error in place of the unfocused
        // style. No validity check is made, because sign-in accepts any non-empty password.
        if (!hasFocus && mPasswordState == InputFieldState.EMPTY) {
            setFieldError(mPasswordInputHolder, mErrorFieldRequired);
        } else {
            setFieldFocused(mPasswordInputHolder, mPasswordInput, hasFocus);
        }
    }

    @Override
    void updateActionButtonState() {
        // For example, a valid email with a one-character password enables the button. The
        // password only has to be non-EMPTY, not VALID.
        setActionButtonEnabled(
                mEmailState == InputFieldState.VALID &&
                        mPasswordState != InputFieldState.EMPTY);
    }

}
