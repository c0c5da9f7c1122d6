/*
 * Shared base for account fragments that build an email field, a password field, an action button
 * and an optional Facebook button from view stubs, and track whether each field is empty, invalid
 * or valid. Text watchers recompute mEmailState and mPasswordState on every edit and then call
 * updateActionButtonState, which does nothing here, so subclasses decide when the action button is
 * enabled. Focus listeners show a "required" or "invalid" error when a field loses focus in a
 * non-valid state, and clear the error otherwise. The setup methods read mView, so they must run
 * after the layout is inflated. onCreate must run before any focus change, because it loads the
 * error strings those handlers show.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.UserAccountActivity;

public abstract class BaseUserAccountFragment extends BaseFragment {

    /**
     * Both fields start EMPTY, so a field the user enters and leaves without typing reports the
     * required message.
     */
    InputFieldState mEmailState = InputFieldState.EMPTY;
    InputFieldState mPasswordState = InputFieldState.EMPTY;
    String mErrorFirstNameInvalid;
    String mErrorFieldRequired;
    String mErrorEmailInvalid;
    String mErrorPasswordInvalid;

    TextInputEditText mEmailInput;
    TextInputEditText mPasswordInput;
    Button mActionButton;
    Button mFacebookButton;
    TextInputLayout mEmailInputHolder;
    TextInputLayout mPasswordInputHolder;

    /**
     * Three-way state; the focus handlers use it to choose between the required message, the
     * invalid message or no error.
     */
    enum InputFieldState {
        EMPTY,
        INVALID,
        VALID
    }

    /**
     * Re-enabling goes through updateActionButtonState rather than enabling directly, so the
     * action button stays off while the subclass rule says the fields are not ready; disabling
     * forces it off. The Facebook button exists only if setupFacebookButton inflated it, hence the
     * null check.
     */
    public void enableAllButtons(boolean enable) {
        if (enable) {
            updateActionButtonState();
        } else {
            setActionButtonEnabled(false);
        }
        if (mFacebookButton != null) {
            mFacebookButton.setEnabled(enable);
        }
    }

    String getFieldText(@NonNull TextInputEditText editText) {
        Editable editable = editText.getText();
        String value = editable != null ? editable.toString() : "";
        if (editText.equals(mEmailInput)) {
            value = value.toLowerCase().trim();
        }
        return value;
    }

    /**
     * Shared by the action button and the keyboard GO action: it hides the keyboard and disables
     * all buttons, so no further press is accepted until enableAllButtons(true) is called.
     */
    void onActionButtonClick() {
        Utils.hideKeyboard(mContext, mActionButton);
        enableAllButtons(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mErrorFieldRequired = getString(R.string.ua_required);
        mErrorFirstNameInvalid = getString(R.string.ua_invalid_characters_found);
        mErrorEmailInvalid = getString(R.string.ua_sorry_email_invalid);
        mErrorPasswordInvalid = getString(R.string.ua_must_be_at_least_8_characters);
    }

    @Override
    public void updateView(int arg) {
        // Do nothing
    }

    /**
     * Runs only on focus change, so errors appear when the user leaves the field, not while
     * typing. Losing focus while EMPTY shows the required message, and while INVALID the email
     * format message. Gaining focus, or losing it while VALID, clears the error, and gaining focus
     * also shows the keyboard.
     */
    void onEmailInputFocusChanged(boolean hasFocus) {
        if (!hasFocus && mEmailState == InputFieldState.EMPTY) {
            setFieldError(mEmailInputHolder, mErrorFieldRequired);
        } else if (!hasFocus && mEmailState == InputFieldState.INVALID) {
            setFieldError(mEmailInputHolder, mErrorEmailInvalid);
        } else {
            setFieldFocused(mEmailInputHolder, mEmailInput, hasFocus);
        }
    }

    /**
     * Same rules as the email field, with the minimum-length message for the INVALID case.
     */
    void onPasswordInputFocusChanged(boolean hasFocus) {
        if (!hasFocus && mPasswordState == InputFieldState.EMPTY) {
            setFieldError(mPasswordInputHolder, mErrorFieldRequired);
        } else if (!hasFocus && mPasswordState == InputFieldState.INVALID) {
            setFieldError(mPasswordInputHolder, mErrorPasswordInvalid);
        } else {
            setFieldFocused(mPasswordInputHolder, mPasswordInput, hasFocus);
        }
    }

    void setActionButtonEnabled(boolean isEnabled) {
        if (mActionButton != null) {
            mActionButton.setEnabled(isEnabled);
        }
    }

    void setEmailInputValue(@NonNull String text) {
        // Posting defers setText to a later pass of the view's message queue. The set fires the
        // text watcher, so mEmailState and the action button follow the prefilled value.
        mEmailInput.post(() -> mEmailInput.setText(text));
    }

    void setFieldError(@NonNull TextInputLayout textInputLayout, @NonNull String error) {
        textInputLayout.setError(error);
    }

    /**
     * The error is cleared whatever hasFocus is; the keyboard is shown only when gaining focus.
     */
    void setFieldFocused(@NonNull TextInputLayout textInputLayout, @NonNull TextInputEditText editText, boolean hasFocus) {
        textInputLayout.setError(null);
        if (hasFocus) {
            Utils.showKeyboard(mContext, editText);
        }
    }

    void setupActionButton(@IdRes int resId) {
        mActionButton = mView.findViewById(resId);
        mActionButton.setSelected(true);
        // Clicks go to this fragment's onClick, where the subclass tells the buttons apart by id.
        mActionButton.setOnClickListener(this);
    }

    void setupEmailInput(int imeOptions) {
        // A ViewStub is replaced by its layout on inflate, so this setup can run only once per
        // view.
        mEmailInputHolder = (TextInputLayout) ((ViewStub) mView.findViewById(R.id.email_holder)).inflate();
        mEmailInput = mEmailInputHolder.findViewById(R.id.email);
        mEmailInput.setImeOptions(imeOptions);
        mEmailInput.setOnFocusChangeListener((view, hasFocus) -> onEmailInputFocusChanged(hasFocus));
        mEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mEmailState = TextUtils.isEmpty(s)
                        ? InputFieldState.EMPTY
                        : Patterns.EMAIL_ADDRESS.matcher(s).matches()
                        ? InputFieldState.VALID
                        : InputFieldState.INVALID;
                updateActionButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }
        });
        // Prefills the email when the navigation item carries a non-empty extra string.
        if (!TextUtils.isEmpty(mNavigationItemAsset.getExtraString())) {
            setEmailInputValue(mNavigationItemAsset.getExtraString());
        }
    }

    void setupFacebookButton(@StringRes int resId) {
        // The cast requires the host to be a UserAccountActivity. If login is disabled or the
        // layout has no facebook_holder stub, mFacebookButton stays null.
        if (((UserAccountActivity) mContext).isFacebookLoginEnabled()) {
            ViewStub viewStub = mView.findViewById(R.id.facebook_holder);
            if (viewStub != null) {
                viewStub.inflate();
                mFacebookButton = mView.findViewById(R.id.facebook_button);
                mFacebookButton.setText(resId);
                mFacebookButton.setOnClickListener(this);
            }
        }
    }

    void setupPasswordInput() {
        mPasswordInputHolder = (TextInputLayout) ((ViewStub)mView.findViewById(R.id.password_holder)).inflate();
        mPasswordInput = mPasswordInputHolder.findViewById(R.id.password);
        mPasswordInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        mPasswordInput.setOnFocusChangeListener((view, hasFocus) -> onPasswordInputFocusChanged(hasFocus));
        mPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                InputFieldState oldState = mPasswordState;
                // Length is counted in chars: "1234567" (7) is INVALID and "12345678" (8) is
                // VALID; no other rule applies.
                mPasswordState = TextUtils.isEmpty(s)
                        ? InputFieldState.EMPTY
                        : s.length() < 8
                        ? InputFieldState.INVALID
                        : InputFieldState.VALID;
                // Only on the change into VALID, this clears the error left from an earlier
                // invalid state. It passes the current focus, so the keyboard is re-shown only if
                // the field is focused.
                if (mPasswordState == InputFieldState.VALID && oldState != mPasswordState) {
                    setFieldFocused(mPasswordInputHolder, mPasswordInput, mPasswordInput.hasFocus());
                }
                updateActionButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }
        });
        // GO on the password keyboard calls onActionButtonClick directly, and returning true
        // consumes the action; other actions fall through to default handling.
        mPasswordInput.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                onActionButtonClick();
                return true;
            }
            return false;
        });
    }

    /**
     * Called after every edit and on re-enable. With no override, the action button changes only
     * through setActionButtonEnabled or enableAllButtons(false).
     */
    void updateActionButtonState() {
        // Override in subclasses
    }

}
