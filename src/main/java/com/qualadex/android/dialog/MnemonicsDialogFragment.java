package com.qualadex.android.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.MnemonicAsset;

import java.util.ArrayList;

/**
 * Shows the mnemonics of a flashcard one at a time (title, content and images), with previous
 * and next buttons when there are several.
 */
public class MnemonicsDialogFragment extends BaseDialogFragment {

    private static final String KEY_INDEX = "key_index";

    private ArrayList<MnemonicAsset> mMnemonicAssets = new ArrayList<>();
    private int mIndex;
    private TextView mTitleView;
    private View mPreviousButton;
    private View mNextButton;

    /**
     * @param mnemonicAssets the mnemonics to show.
     * @return a new MnemonicsDialogFragment.
     */
    @NonNull
    public static MnemonicsDialogFragment newInstance(@NonNull ArrayList<MnemonicAsset> mnemonicAssets) {
        Debug.v("mnemonics: %d", mnemonicAssets.size());

        MnemonicsDialogFragment dialogFragment = new MnemonicsDialogFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_ASSETS, mnemonicAssets);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    /**
     * Shows the mnemonic at {@link #mIndex}.
     */
    private void showMnemonic() {
        Debug.v("index: %d", mIndex);

        MnemonicAsset mnemonicAsset = mMnemonicAssets.get(mIndex);
        mTitleView.setText(mnemonicAsset.getTitle());
        mContent = mnemonicAsset.getRawContent();
        mImages = mnemonicAsset.getImages();

        // Reset the image views of the previous mnemonic.
        ViewGroup thumbnails = mDialogLayout.findViewById(R.id.thumbnails_parent);
        thumbnails.removeAllViews();
        mDialogLayout.findViewById(R.id.missing_image).setVisibility(View.GONE);
        mMainImage.setImageDrawable(null);
        mMainImage.setVisibility((mImages != null && !mImages.isEmpty()) ? View.VISIBLE : View.GONE);

        mPreviousButton.setVisibility(mIndex > 0 ? View.VISIBLE : View.INVISIBLE);
        mNextButton.setVisibility(mIndex < mMnemonicAssets.size() - 1 ? View.VISIBLE : View.INVISIBLE);

        displayContent();
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        switch (view.getId()) {
            case R.id.btn_previous:
                mIndex--;
                showMnemonic();
                break;
            case R.id.btn_next:
                mIndex++;
                showMnemonic();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle args = getArguments();
        if (args != null) {
            mMnemonicAssets = args.getParcelableArrayList(KEY_ASSETS);
        }
        if (savedInstanceState != null) {
            mIndex = savedInstanceState.getInt(KEY_INDEX);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        mDialogLayout = inflater.inflate(R.layout.fragment_mnemonics_dialog, container, false);
        mDialogLayout.findViewById(R.id.btn_close).setOnClickListener(this);
        mTitleView = mDialogLayout.findViewById(R.id.title);
        mContentView = mDialogLayout.findViewById(R.id.content);
        mMainImage = mDialogLayout.findViewById(R.id.main_image);
        mPreviousButton = mDialogLayout.findViewById(R.id.btn_previous);
        mPreviousButton.setOnClickListener(this);
        mNextButton = mDialogLayout.findViewById(R.id.btn_next);
        mNextButton.setOnClickListener(this);

        if (!mMnemonicAssets.isEmpty()) {
            showMnemonic();
        }

        return mDialogLayout;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_INDEX, mIndex);
    }
}
