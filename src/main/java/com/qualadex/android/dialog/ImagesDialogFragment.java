package com.qualadex.android.dialog;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.Imagery;

import java.util.ArrayList;

/**
 * Shows images full screen: the first one large, and a row of thumbnails to switch between them
 * when there are several.
 */
public class ImagesDialogFragment extends BaseDialogFragment {

    /**
     * @param images the images (image or attachment assets) to show.
     * @return a new ImagesDialogFragment.
     */
    @NonNull
    public static <T extends Parcelable & Imagery> ImagesDialogFragment newInstance(@NonNull ArrayList<T> images) {
        Debug.v("images: %d", images.size());

        ImagesDialogFragment dialogFragment = new ImagesDialogFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_ASSETS, images);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle args = getArguments();
        if (args != null) {
            mImages = args.getParcelableArrayList(KEY_ASSETS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        mDialogLayout = inflater.inflate(R.layout.fragment_images, container, false);
        mDialogLayout.findViewById(R.id.btn_close).setOnClickListener(this);
        mMainImage = mDialogLayout.findViewById(R.id.main_image);

        displayContent();

        return mDialogLayout;
    }
}
