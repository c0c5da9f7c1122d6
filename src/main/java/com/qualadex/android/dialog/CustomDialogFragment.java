package com.qualadex.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;

/**
 * The app's alert dialog: an optional icon or graphic, a title, a sub title (links in it are
 * clickable) and up to three buttons. Create it with {@link Builder}.
 */
public class CustomDialogFragment extends DialogFragment {

    private static final String KEY_TITLE = "key_title";
    private static final String KEY_SUB_TITLE = "key_sub_title";
    private static final String KEY_ICON = "key_icon";
    private static final String KEY_ICON_SIZE = "key_icon_size";
    private static final String KEY_TITLE_SIZE = "key_title_size";
    private static final String KEY_GRAPHIC_LAYOUT = "key_graphic_layout";
    private static final String KEY_POSITIVE_TEXT = "key_positive_text";
    private static final String KEY_NEGATIVE_TEXT = "key_negative_text";
    private static final String KEY_NEUTRAL_TEXT = "key_neutral_text";

    /* Context the dialog was built with, used by show() to find the fragment manager. */
    private Context mBuilderContext;

    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;
    private DialogInterface.OnClickListener mNeutralListener;

    /**
     * Shows the dialog in the activity of the context it was built with.
     */
    public void show() {
        Debug.v();

        Activity activity = Utils.getActivity(mBuilderContext);
        if (activity instanceof FragmentActivity) {
            show(((FragmentActivity) activity).getSupportFragmentManager(), CustomDialogFragment.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // The button listeners are not kept when the activity is recreated: close the dialog
        // instead of showing buttons that no longer run the caller's action.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Debug.v();

        final Context context = requireContext();
        final Bundle args = requireArguments();

        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);

        // Icon.
        final ImageView iconView = view.findViewById(R.id.icon);
        final int icon = args.getInt(KEY_ICON);
        if (icon != 0) {
            iconView.setImageResource(icon);
            final int iconSize = args.getInt(KEY_ICON_SIZE);
            if (iconSize != 0) {
                final ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
                layoutParams.width = context.getResources().getDimensionPixelSize(iconSize);
                layoutParams.height = layoutParams.width;
                iconView.setLayoutParams(layoutParams);
            }
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        // Graphic.
        final ViewGroup graphicHolder = view.findViewById(R.id.graphic_holder);
        final int graphicLayout = args.getInt(KEY_GRAPHIC_LAYOUT);
        if (graphicLayout != 0) {
            LayoutInflater.from(context).inflate(graphicLayout, graphicHolder, true);
            graphicHolder.setVisibility(View.VISIBLE);
        } else {
            graphicHolder.setVisibility(View.GONE);
        }

        // Title.
        final TextView titleView = view.findViewById(R.id.title);
        final CharSequence title = args.getCharSequence(KEY_TITLE);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            final int titleSize = args.getInt(KEY_TITLE_SIZE);
            if (titleSize != 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(titleSize));
            }
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Sub title.
        final TextView subTitleView = view.findViewById(R.id.subtitle);
        final CharSequence subTitle = args.getCharSequence(KEY_SUB_TITLE);
        if (!TextUtils.isEmpty(subTitle)) {
            subTitleView.setText(subTitle);
            subTitleView.setMovementMethod(LinkMovementMethod.getInstance());
            subTitleView.setVisibility(View.VISIBLE);
        } else {
            subTitleView.setVisibility(View.GONE);
        }

        // Buttons.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view);
        final int positiveText = args.getInt(KEY_POSITIVE_TEXT);
        if (positiveText != 0) {
            builder.setPositiveButton(positiveText, mPositiveListener);
        }
        final int negativeText = args.getInt(KEY_NEGATIVE_TEXT);
        if (negativeText != 0) {
            builder.setNegativeButton(negativeText, mNegativeListener);
        }
        final int neutralText = args.getInt(KEY_NEUTRAL_TEXT);
        if (neutralText != 0) {
            builder.setNeutralButton(neutralText, mNeutralListener);
        }

        return builder.create();
    }

    /**
     * Builds a {@link CustomDialogFragment}.
     */
    public static class Builder {

        private final Context mContext;
        private final Bundle mArgs = new Bundle();
        private boolean mCancelable = true;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;
        private DialogInterface.OnClickListener mNeutralListener;

        /**
         * @param context the activity (or a context wrapping it) the dialog is shown in.
         */
        public Builder(@NonNull Context context) {
            Debug.v();
            mContext = context;
        }

        /**
         * @return a new dialog with the values set on this builder.
         */
        @NonNull
        public CustomDialogFragment create() {
            Debug.v();

            CustomDialogFragment dialogFragment = new CustomDialogFragment();
            dialogFragment.setArguments(mArgs);
            dialogFragment.setCancelable(mCancelable);
            dialogFragment.mBuilderContext = mContext;
            dialogFragment.mPositiveListener = mPositiveListener;
            dialogFragment.mNegativeListener = mNegativeListener;
            dialogFragment.mNeutralListener = mNeutralListener;
            return dialogFragment;
        }

        /**
         * @param cancelable whether back or a touch outside closes the dialog (default true).
         */
        @NonNull
        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * @param graphicLayout a layout shown above the title.
         */
        @NonNull
        public Builder setGraphicLayout(@LayoutRes int graphicLayout) {
            mArgs.putInt(KEY_GRAPHIC_LAYOUT, graphicLayout);
            return this;
        }

        /**
         * @param icon a drawable shown above the title.
         */
        @NonNull
        public Builder setIcon(@DrawableRes int icon) {
            mArgs.putInt(KEY_ICON, icon);
            return this;
        }

        /**
         * @param iconSize the dimension used as width and height of the icon.
         */
        @NonNull
        public Builder setIconSize(@DimenRes int iconSize) {
            mArgs.putInt(KEY_ICON_SIZE, iconSize);
            return this;
        }

        /**
         * @param text     the button text.
         * @param listener called when the button is clicked, after the dialog is closed; may be null.
         */
        @NonNull
        public Builder setNegativeButton(@StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
            mArgs.putInt(KEY_NEGATIVE_TEXT, text);
            mNegativeListener = listener;
            return this;
        }

        /**
         * @param text     the button text.
         * @param listener called when the button is clicked, after the dialog is closed; may be null.
         */
        @NonNull
        public Builder setNeutralButton(@StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
            mArgs.putInt(KEY_NEUTRAL_TEXT, text);
            mNeutralListener = listener;
            return this;
        }

        /**
         * @param text     the button text.
         * @param listener called when the button is clicked, after the dialog is closed; may be null.
         */
        @NonNull
        public Builder setPositiveButton(@StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
            mArgs.putInt(KEY_POSITIVE_TEXT, text);
            mPositiveListener = listener;
            return this;
        }

        /**
         * @param subTitle the text shown under the title.
         */
        @NonNull
        public Builder setSubTitle(@StringRes int subTitle) {
            return setSubTitle(mContext.getText(subTitle));
        }

        /**
         * @param subTitle the text shown under the title (may hold links).
         */
        @NonNull
        public Builder setSubTitle(@Nullable CharSequence subTitle) {
            mArgs.putCharSequence(KEY_SUB_TITLE, subTitle);
            return this;
        }

        /**
         * @param title the title.
         */
        @NonNull
        public Builder setTitle(@StringRes int title) {
            return setTitle(mContext.getText(title));
        }

        /**
         * @param title the title.
         */
        @NonNull
        public Builder setTitle(@Nullable CharSequence title) {
            mArgs.putCharSequence(KEY_TITLE, title);
            return this;
        }

        /**
         * @param titleSize the dimension used as text size of the title.
         */
        @NonNull
        public Builder setTitleSize(@DimenRes int titleSize) {
            mArgs.putInt(KEY_TITLE_SIZE, titleSize);
            return this;
        }
    }
}
