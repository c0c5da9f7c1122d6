package com.qualadex.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

/**
 * A dialog to enter or change the user's phone number.
 */
public class PhoneNumberDialog extends AlertDialog {

    private final EditText mPhoneInput;

    /**
     * @param context  the activity showing the dialog.
     * @param listener called with this dialog when the user saves the number.
     * @param phone    the current phone number, shown for editing.
     */
    public PhoneNumberDialog(@NonNull Context context, @Nullable DialogInterface.OnClickListener listener, @Nullable String phone) {
        super(context);
        Debug.v();

        mPhoneInput = new EditText(getContext());
        mPhoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        mPhoneInput.setHint(R.string.phone_number);
        mPhoneInput.setText(phone);

        setTitle(R.string.phone_number);
        setView(mPhoneInput, getContext().getResources().getDimensionPixelSize(R.dimen.global_padding), 0,
                getContext().getResources().getDimensionPixelSize(R.dimen.global_padding), 0);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), listener);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    /**
     * @return the phone number entered, or null when the field is empty.
     */
    @Nullable
    public String getPhone() {
        String phone = mPhoneInput.getText().toString().trim();
        return TextUtils.isEmpty(phone) ? null : phone;
    }
}
