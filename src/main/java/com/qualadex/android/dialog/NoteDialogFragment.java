/*
 * Shows a dialog for writing a new note on an asset, or for viewing, editing or deleting an
 * existing one. newInstance packs the navigation item, the optional note state and the two assets
 * into the arguments, and onCreate reads them back. onCreateView builds the form, and the presence
 * of a note state decides the title, the delete button and the starting text. Every click goes
 * through onClick, which hides the keyboard and then closes, saves or asks to delete. Save and
 * delete both store the state through AssetHelper, log an analytics event and call close, which
 * hands the current note state to the listener before dismissing.
 */
package com.qualadex.android.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.Syncable;

import java.util.HashMap;
import java.util.Map;

public class NoteDialogFragment extends SuperDialogFragment implements View.OnClickListener {
    /**
     * Argument keys shared by newInstance and onCreate; the navigation item key is written as a
     * literal in both places, so the two spellings must stay identical.
     */
    private static final String KEY_NOTE_STATE = "key_note_state";
    private static final String KEY_NOTABLE_ASSET = "key_notable_asset";
    private static final String KEY_CONTEXT_ASSET = "key_context_asset";
    /**
     * Null means no note exists yet; save fills it, and delete sets it back to null before
     * closing.
     */
    private NoteState mNoteState;
    private Syncable mNotableAsset;
    private Syncable mContextAsset;
    private OnUpdateListener mOnUpdateListener;
    private TextView mTitleText;
    private Button mSubmitButton;
    private ImageView mDeleteButton;
    private ImageView mCloseButton;
    private EditText mInputText;

    public interface OnUpdateListener {
        void onUpdate(@NonNull NoteState noteState);
    }

    /**
     * Any non-null asset must also implement Parcelable, or the cast throws ClassCastException;
     * null assets and a null note state are stored as null.
     */
    public static <T extends Syncable> NoteDialogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable NoteState noteState, @Nullable T notableAsset, @Nullable T contextAsset) {
        Debug.v();

        NoteDialogFragment dialogFragment = new NoteDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item", navigationItemAsset);
        args.putParcelable(KEY_NOTE_STATE, noteState);
        args.putParcelable(KEY_NOTABLE_ASSET, (Parcelable) notableAsset);
        args.putParcelable(KEY_CONTEXT_ASSET, (Parcelable) contextAsset);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    /**
     * getDialog() and getWindow() can both be null, for example before the dialog exists, so each
     * is checked; this is why onResume calls it again once the window is up.
     */
    private void setSoftInputModeResize() {
        Debug.v();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    /**
     * Uses mNotableAsset's id and type for the analytics properties, so a notable asset is needed
     * here; with no note state a new one is created from both assets, otherwise the existing one
     * gets the text and a millisecond timestamp.
     */
    private void save() {
        Debug.v();

        String content = mInputText.getText().toString();
        Map<String, String> properties = new HashMap<>();
        properties.put(getString(R.string.property_asset_id), String.valueOf(mNotableAsset.getId()));
        properties.put(getString(R.string.property_asset_type), mNotableAsset.getType());

        if (mNoteState == null) {
            mNoteState = AssetHelper.createNoteState(mNotableAsset, mContextAsset, content);
            Analytics.getInstance().trackEvent(R.string.event_created_note, properties);
        } else {
            long now = System.currentTimeMillis();
            mNoteState.setUpdatedAt(now);
            mNoteState.setContent(content);
            Analytics.getInstance().trackEvent(R.string.event_edited_note, properties);
        }

        AssetHelper.saveState(mContext, mNoteState);
        close();
    }

    /**
     * Nothing changes until the user confirms in the CustomDialogFragment, and cancel does
     * nothing; only then is the note marked deleted and saved, not removed, which relies on
     * mNoteState being set, since the delete button is hidden when there is none.
     */
    private void delete() {
        Debug.v();

        final CustomDialogFragment dialogFragment = new CustomDialogFragment.Builder(mContext)
                .setIcon(R.drawable.ic_alert)
                .setSubTitle(R.string.delete_note_confirmation)
                .setNegativeButton(R.string.delete, (DialogInterface dialog, int which) -> {
                    Debug.v();

                    long now = System.currentTimeMillis();
                    mNoteState.setUpdatedAt(now);
                    mNoteState.setDeleted(true);
                    AssetHelper.saveState(mContext, mNoteState);
                    // Cleared after saving, so the following close passes the cleared state, not
                    // the deleted note, to the listener.
                    mNoteState = null;

                    Map<String, String> properties = new HashMap<>();
                    properties.put(getString(R.string.property_asset_id), String.valueOf(mNotableAsset.getId()));
                    properties.put(getString(R.string.property_asset_type), mNotableAsset.getType());
                    Analytics.getInstance().trackEvent(R.string.event_deleted_note, properties);

                    close();
                })
                .setNeutralButton(android.R.string.cancel, null)
                .create();
        dialogFragment.show(getParentFragmentManager(), CustomDialogFragment.class.getSimpleName());
    }

    private void close() {
        Debug.v();

        // The listener is optional; without one the dialog only dismisses.
        if (mOnUpdateListener != null) {
            mOnUpdateListener.onUpdate(mNoteState);
        }
        dismissAllowingStateLoss();
    }

    public void setOnUpdateListener(@NonNull OnUpdateListener listener) {
        Debug.v();

        mOnUpdateListener = listener;
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        // Runs before every branch, so the keyboard is hidden whichever button was pressed.
        Utils.hideKeyboard(mContext, mInputText);

        switch (view.getId()) {
            case R.id.close:
                Analytics.getInstance().trackEvent(R.string.event_dismissed_notes_screen);
                close();
                break;
            case R.id.button_submit:
                save();
                break;
            case R.id.button_delete:
                delete();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        Bundle args = getArguments();
        if (args != null) {
            mNavigationItemAsset = args.getParcelable("key_navigation_item");
            mNoteState = args.getParcelable(KEY_NOTE_STATE);
            mNotableAsset = (Syncable) args.getParcelable(KEY_NOTABLE_ASSET);
            mContextAsset = (Syncable) args.getParcelable(KEY_CONTEXT_ASSET);
        }

        // Runs on each onCreate, so a recreated fragment logs the view event again.
        Analytics.getInstance().trackEvent(R.string.event_viewed_notes_screen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mDialogLayout = inflater.inflate(R.layout.fragment_note, container, false);
        View bottomBar = mDialogLayout.findViewById(R.id.bottom_bar);
        // Starts focus on the bottom bar rather than the text field; together with the hidden
        // cursor, the input looks inactive until it is tapped.
        bottomBar.requestFocus();
        mCloseButton = mDialogLayout.findViewById(R.id.close);
        mCloseButton.setOnClickListener(this);
        mTitleText = mDialogLayout.findViewById(R.id.title);
        mSubmitButton = mDialogLayout.findViewById(R.id.button_submit);
        mSubmitButton.setOnClickListener(this);
        mDeleteButton = mDialogLayout.findViewById(R.id.button_delete);
        mDeleteButton.setOnClickListener(this);
        mInputText = mDialogLayout.findViewById(R.id.text_input);
        // The cursor is shown only while the field has focus.
        mInputText.setOnFocusChangeListener((view, b) -> mInputText.setCursorVisible(b));
        mInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled only while the text is non-empty, so clearing every character
                // disables it again.
                mSubmitButton.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });

        // A null note state gives the create title and no delete button; otherwise the view title,
        // the delete button and the saved text are used.
        if (mNoteState == null) {
            mTitleText.setText(mContext.getString(R.string.create_a_note_for_x, mNavigationItemAsset.getName()));
            mDeleteButton.setVisibility(View.GONE);
        } else {
            mTitleText.setText(mContext.getString(R.string.view_note_for_x, mNavigationItemAsset.getName()));
            mDeleteButton.setVisibility(View.VISIBLE);
            mInputText.setText(mNoteState.getContent());
        }

        setSoftInputModeResize();

        // Set after setText on purpose: filling in an existing note fires afterTextChanged and
        // enables submit, so this resets it until the user edits.
        mInputText.setCursorVisible(false);
        mSubmitButton.setEnabled(false);

        return mDialogLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        Debug.v();

        // Posted to the layout so it runs after the dialog window has been attached, when
        // getDialog().getWindow() can succeed.
        mDialogLayout.post(this::setSoftInputModeResize);
    }
}
