package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Forgot-password screen: the user enters the account email and a password reset email is sent.
 */
public class ResetPasswordFragment extends BaseUserAccountFragment {

    /**
     * Creates as new ResetPasswordFragment instance.
     *
     * @param navigationItemAsset the user account navigation item; its extra string may hold the email
     * @return a new ResetPasswordFragment instance
     */
    public static ResetPasswordFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    void onActionButtonClick() {
        if (mEmailState == InputFieldState.VALID) {
            super.onActionButtonClick();

            UserAccountActivity activity = (UserAccountActivity) mContext;
            activity.resetPassword(getFieldText(mEmailInput));
        } else {
            setFieldError(mEmailInputHolder, mErrorEmailInvalid);
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        int id = view.getId();
        if (id == R.id.action_button) {
            onActionButtonClick();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_forgot_password, viewGroup, false);
        mView = view;

        TextView title = view.findViewById(R.id.title);
        title.setText(R.string.ua_enter_email_to_reset_password);

        setupEmailInput(EditorInfo.IME_ACTION_GO);
        mEmailInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                onActionButtonClick();
                return true;
            }
            return false;
        });
        setupActionButton(R.id.action_button);
        mActionButton.setText(R.string.reset);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(getString(R.string.forgot_password));
    }

    @Override
    void updateActionButtonState() {
        setActionButtonEnabled(mEmailState != InputFieldState.EMPTY);
    }
}
