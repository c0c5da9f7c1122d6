package com.qualadex.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;

/**
 * A dialog the user cannot close, showing a progress indicator and a message while something
 * is loading. Close it with {@link #cancel()}.
 */
public class LoadingDialogFragment extends DialogFragment {

    private static final String KEY_MESSAGE = "key_message";

    /**
     * @param message the message shown under the progress indicator.
     * @return a new LoadingDialogFragment.
     */
    @NonNull
    public static LoadingDialogFragment newInstance(@Nullable String message) {
        Debug.v(message);

        LoadingDialogFragment dialogFragment = new LoadingDialogFragment();

        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        dialogFragment.setArguments(args);
        dialogFragment.setCancelable(false);

        return dialogFragment;
    }

    /**
     * Closes the dialog.
     */
    public void cancel() {
        Debug.v();
        dismissAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Debug.v();

        final Context context = requireContext();
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);

        final TextView messageView = view.findViewById(R.id.message);
        final String message = requireArguments().getString(KEY_MESSAGE);
        messageView.setText(message);
        messageView.setVisibility(message != null ? View.VISIBLE : View.GONE);

        return new AlertDialog.Builder(context)
                .setView(view)
                .create();
    }

    /**
     * Shows the dialog in the activity of a context.
     *
     * @param context the activity, or a context wrapping it.
     */
    public void show(@NonNull Context context) {
        Debug.v();

        Activity activity = Utils.getActivity(context);
        if (activity instanceof FragmentActivity) {
            show(((FragmentActivity) activity).getSupportFragmentManager(), LoadingDialogFragment.class.getSimpleName());
        }
    }
}
