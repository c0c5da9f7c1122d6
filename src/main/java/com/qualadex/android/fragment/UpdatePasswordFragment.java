/*
 * Lets a signed-in user choose a new password, reusing the reset-password layout and the base
 * class's password field handling. The action button turns on once the field is not empty. A click
 * sends the text to the host UserAccountActivity only when the field state is VALID; otherwise it
 * shows the invalid-password error.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.NavigationItemAsset;

public class UpdatePasswordFragment extends BaseUserAccountFragment {

    public static UpdatePasswordFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        UpdatePasswordFragment fragment = new UpdatePasswordFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    void onActionButtonClick() {
        // The base click handling runs only for valid input. mContext must be a
        // UserAccountActivity, or the cast throws.
        if (mPasswordState == InputFieldState.VALID) {
            super.onActionButtonClick();

            UserAccountActivity activity = (UserAccountActivity) mContext;
            activity.updatePassword(getFieldText(mPasswordInput));
        } else {
            setFieldError(mPasswordInputHolder, mErrorPasswordInvalid);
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
        View view = layoutInflater.inflate(R.layout.fragment_reset_password, viewGroup, false);
        mView = view;

        TextView title = view.findViewById(R.id.title);
        title.setText(R.string.enter_new_password);

        setupPasswordInput();
        setupActionButton(R.id.action_button);
        mActionButton.setText(R.string.change_password);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(getString(R.string.change_password));
    }

    @Override
    void updateActionButtonState() {
        // Enabled for any non-empty input, even invalid input, so a click reaches
        // onActionButtonClick and shows the error there.
        setActionButtonEnabled(mPasswordState != InputFieldState.EMPTY);
    }
}
