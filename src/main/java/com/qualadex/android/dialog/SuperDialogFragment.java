package com.qualadex.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Base of the full screen dialog fragments: holds the context, the loader manager, the navigation
 * item and the dialog layout, and reports the result the dialog was closed with.
 */
public abstract class SuperDialogFragment extends DialogFragment {

    /**
     * Gets the result the dialog was closed with.
     */
    public interface OnDismissListener {

        /**
         * @param result the result passed to {@link #dismissWithResult(String)}, or null when the
         *               dialog was closed without one.
         */
        void onDismiss(@Nullable String result);
    }

    protected Context mContext;
    protected LoaderManager mLoaderManager;
    protected NavigationItemAsset mNavigationItemAsset;
    protected View mDialogLayout;

    private OnDismissListener mOnDismissListener;
    private String mResult;

    /**
     * Closes the dialog with a result for the {@link OnDismissListener}.
     *
     * @param result the result.
     */
    public void dismissWithResult(@Nullable String result) {
        Debug.v("result: %s", result);
        mResult = result;
        dismissAllowingStateLoss();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Debug.v();
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.HLT_NoActionBar);
        mLoaderManager = LoaderManager.getInstance(this);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        Debug.v("result: %s", mResult);

        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(mResult);
        }
    }

    /**
     * Sets the listener told when the dialog is closed.
     *
     * @param onDismissListener the listener.
     */
    public void setOnDismissListener(@Nullable OnDismissListener onDismissListener) {
        Debug.v();
        mOnDismissListener = onDismissListener;
    }
}
