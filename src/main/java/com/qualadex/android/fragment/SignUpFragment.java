/*
 * Builds the account-creation screen. It has a first-name field inflated from a ViewStub with its
 * own validation state, the base email, password, create-account and Facebook controls, and an
 * optional terms sentence with clickable links. Each first-name change recomputes mFirstNameState
 * and calls updateActionButtonState, which needs a valid first name and email and a non-empty
 * password. The stricter password-validity check waits until onActionButtonClick. That method
 * either passes the three field values to UserAccountActivity.signUp or shows the invalid-password
 * error. Each terms link appears only when its product variable is set, and tapping it opens a
 * dialog showing that variable's text.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class SignUpFragment extends BaseUserAccountFragment {

    /**
     * Views.
     */
    private TextInputEditText mFirstNameInput;

    /**
     * First name field state.
     */
    private InputFieldState mFirstNameState = InputFieldState.EMPTY;

    /**
     * Creates as new SignUpFragment instance.
     *
     * @return a new SignUpFragment instance
     */
    public static SignUpFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        SignUpFragment fragment = new SignUpFragment();
        Bundle bundle = new Bundle();
        // Uses the same argument key as the sign-in and subscription fragments.
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds one sentence from the prefix plus the links that are present. With conditions and
     * privacy set, for example, it becomes "prefix conditions and privacy". With three links it is
     * "prefix A B and C", with no commas. Then each present link is made a clickable span.
     */
    private void setupTermsOfUse() {
        Debug.v();
        // terms of use
        String[] links = new String[3];
        links[0] = getString(R.string.agree_to_conditions);
        links[1] = getString(R.string.agree_to_terms_of_use);
        links[2] = getString(R.string.privacy_policy_link);

        // The order is fixed: conditions of use, then terms, then privacy policy. Only links whose
        // product variable exists are added.
        ArrayList<String> linkArray = new ArrayList<>();
        // Whether the string is supposed to be appended depends
        // on whether the corresponding product var is set or not.
        final String conditionsOfUseProductVar = AssetHelper.loadProductVar(mContext,
                getString(R.string.conditions_of_use), null);
        // A non-null product variable both enables the link and provides the text its dialog
        // shows.
        if(conditionsOfUseProductVar != null) {
            linkArray.add(links[0]);
        }
        final String termsAndConditionsVar = AssetHelper.loadProductVar(mContext,
                getString(R.string.terms_and_conditions), null);
        if(termsAndConditionsVar != null) {
            linkArray.add(links[1]);
        }
        final String privacyPolicyVar = AssetHelper.loadProductVar(mContext,
                getString(R.string.privacy_policy), null);
        if(privacyPolicyVar != null) {
            linkArray.add(links[2]);
        }

        int numLinks = linkArray.size();
        // With no links the terms view is never touched, so it keeps the visibility set in the
        // layout.
        if(numLinks == 0){
            return;
        }

        StringBuilder builder = new StringBuilder(getString(R.string.by_continuing_you_agree_to_the));
        for (int i = 0; i < numLinks; i++) {
            // The if condition checks if it's the last element in the list and if list length is more than one.
            // Separate the last element with the word "and"
            if (i != 0 && i == numLinks - 1) {
                builder.append(" ").append(getString(R.string.and));
            }

            builder.append(" ").append(linkArray.get(i));
        }

        // create spannable string
        String text = builder.toString();
        SpannableString spannable = new SpannableString(text);

        // Conditions of Use
        if(conditionsOfUseProductVar != null) {
            // The dialog text is the product variable captured above, held in a final local so the
            // anonymous span can read it.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    new CustomDialogFragment.Builder(mContext)
                            .setTitle(R.string.conditions_of_use_popup)
                            .setSubTitle(conditionsOfUseProductVar)
                            .create()
                            .show();
                }
            };

            // The span bounds come from the first occurrence of the link text anywhere in the full
            // sentence. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
            spannable.setSpan(clickableSpan, text.indexOf(links[0]), text.indexOf(links[0]) + links[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Terms and Conditions
        if(termsAndConditionsVar != null) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    new CustomDialogFragment.Builder(mContext)
                            .setTitle(R.string.terms_conditions)
                            .setSubTitle(termsAndConditionsVar)
                            .create()
                            .show();
                }
            };

            spannable.setSpan(clickableSpan, text.indexOf(links[1]), text.indexOf(links[1]) + links[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Privacy policy
        if(privacyPolicyVar != null) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    new CustomDialogFragment.Builder(mContext)
                            .setTitle(R.string.privacy_policy_title)
                            .setSubTitle(privacyPolicyVar)
                            .create()
                            .show();
                }
            };

            spannable.setSpan(clickableSpan, text.indexOf(links[2]), text.indexOf(links[2]) + links[2].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        TextView termsOfUse = mView.findViewById(R.id.terms_of_use);
        // Without LinkMovementMethod, taps would not reach the ClickableSpans.
        termsOfUse.setMovementMethod(LinkMovementMethod.getInstance());
        termsOfUse.setText(spannable);
        termsOfUse.setVisibility(View.VISIBLE);
    }

    @Override
    void onActionButtonClick() {
        // The button is enabled for any non-empty password, but only a VALID one is submitted. For
        // example, a short password gets the invalid-password error instead of a signUp call.
        if (mPasswordState == InputFieldState.VALID) {
            super.onActionButtonClick();
            //sign up
            ((UserAccountActivity) mContext).signUp(
                    getFieldText(mFirstNameInput),
                    getFieldText(mEmailInput),
                    getFieldText(mPasswordInput));
        } else {
            setFieldError(mPasswordInputHolder, mErrorPasswordInvalid);
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        switch (view.getId()) {
            case R.id.create_account: {
                onActionButtonClick();
                break;
            }
            case R.id.facebook_button: {
                ((UserAccountActivity) mContext)
                        .startFacebookLogin();
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_sign_up, container, false);

        // Setup views.
        ViewStub firstNameHolderStub = mView.findViewById(R.id.first_name_holder);
        // A ViewStub can be inflated only once. The stub comes from the freshly inflated mView,
        // and inflate returns the TextInputLayout that replaces it.
        final TextInputLayout firstNameHolder = (TextInputLayout) firstNameHolderStub.inflate();
        mFirstNameInput = firstNameHolder.findViewById(R.id.first_name);
        mFirstNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mFirstNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Check if the input matches a series of letters, optionally including
                // these special characters: whitespace, ".", ",", "'", and "-".
                mFirstNameState = TextUtils.isEmpty(s) ? InputFieldState.EMPTY :
                        s.toString().matches("^[\\p{L}\\p{M}\\s.,'-]+$") ?
                                InputFieldState.VALID : InputFieldState.INVALID;
                // The button state is recomputed on every keystroke, so it follows the first name
                // immediately.
                updateActionButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mFirstNameInput.setOnFocusChangeListener((v, hasFocus) -> {
            // When focus is lost, an empty field shows the required error and an invalid one shows
            // the first-name error. Gaining focus, or leaving with a valid name, only updates the
            // focus styling.
            if (!hasFocus && mFirstNameState == InputFieldState.EMPTY) {
                setFieldError(firstNameHolder, mErrorFieldRequired);
            } else if (!hasFocus && mFirstNameState == InputFieldState.INVALID) {
                setFieldError(firstNameHolder, mErrorFirstNameInvalid);
            } else {
                setFieldFocused(firstNameHolder, mFirstNameInput, hasFocus);
            }
        });
        setupEmailInput(EditorInfo.IME_ACTION_NEXT);
        setupPasswordInput();
        // Replaces the password hint with the sign-up version, which states the 8-character rule.
        mPasswordInputHolder.setHint(getString(R.string.password_8_characters));
        setupActionButton(R.id.create_account);
        setupFacebookButton(R.string.sign_up_with_facebook);
        // Must run after mView is inflated, because it looks up the terms_of_use view in it.
        setupTermsOfUse();

        if (AssetHelper.loadProductVar( mContext, getString(R.string.hide_tangram_graphic), false)) {
            mView.findViewById(R.id.graphic_tangram).setVisibility(View.GONE);
        }

        return mView;
    }

    @Override
    void updateActionButtonState() {
        // Unlike sign-in, the first name must also be VALID. An empty or invalid first name keeps
        // the button off even when email and password are fine.
        setActionButtonEnabled(
                mFirstNameState == InputFieldState.VALID &&
                        mEmailState == InputFieldState.VALID &&
                        mPasswordState != InputFieldState.EMPTY);
    }

}
