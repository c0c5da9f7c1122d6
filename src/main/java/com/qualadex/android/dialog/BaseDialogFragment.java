/*
 * Shows a dialog with text content and a set of images, and is extended by concrete dialogs. A
 * subclass inflates mDialogLayout, binds mContentView and mMainImage, fills mContent and mImages,
 * and then calls displayContent. That call loads the first image into the main view and, when
 * there are several images, builds a thumbnail row whose taps swap the main image. A missing or
 * failed main image reveals the missing-image view. onStart makes the dialog cancelable with a
 * transparent window.
 */
package com.qualadex.android.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.Imagery;
import com.qualadex.android.ui.ContentSmartView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public abstract class BaseDialogFragment extends SuperDialogFragment implements View.OnClickListener {

    protected ContentSmartView mContentView;
    protected ImageView mMainImage;

    protected String mContent;
    protected ArrayList<? extends Imagery> mImages;

    protected static final String KEY_ASSETS = "key_assets";

    /**
     * Loads asynchronously through Picasso, so the callbacks run after this method returns. A null
     * asset or empty URL shows the error view at once. If the resolved path is empty, nothing is
     * loaded and no error is shown.
     */
    private void loadMainImage(final Imagery imageAsset) {
        if (imageAsset == null || TextUtils.isEmpty(imageAsset.getUrl())) {
            displayImageDownloadError();
            return;
        }

        String imagePath = imageAsset.getUrl();
        // Only assets flagged for storage go through the local path lookup; other assets load
        // straight from their URL.
        if (imageAsset.isLoadFromStorage()) imagePath = Utils.getImagePathWithUrlAsDefault(mContext, imageAsset.getUrl());

        if (!TextUtils.isEmpty(imagePath)) {
            Picasso.get().load(imagePath).into(mMainImage, new Callback() {
                @Override
                public void onSuccess() {
                    Debug.v("Image loaded: %s", imageAsset.getUrl());
                    mMainImage.setContentDescription(imageAsset.getUrl());
                }

                @Override
                public void onError(Exception e) {
                    Debug.v();
                    displayImageDownloadError();
                }
            });
        }
    }

    /**
     * Set up the image thumbnails.
     */
    private void setThumbnails() {
        // The row is cleared first, so calling this again does not duplicate the thumbnails.
        LinearLayout thumbnailLayout = mDialogLayout.findViewById(R.id.thumbnails_parent);
        thumbnailLayout.removeAllViews();

        int padding = getResources().getDimensionPixelSize(R.dimen.dialog_thumbnail_padding);
        // One LayoutParams instance with equal margins on all sides is shared by every thumbnail.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(padding, padding, padding, padding);

        for (final Imagery imageAsset : mImages) {
            final ImageView thumbnail = new ImageView(mContext);
            // A tap reloads the main image from this asset, so an empty-URL thumbnail leads to the
            // error view.
            thumbnail.setOnClickListener(v -> loadMainImage(imageAsset));
            thumbnailLayout.addView(thumbnail, lp);

            if (!TextUtils.isEmpty(imageAsset.getUrl())) {
                // Unlike loadMainImage, thumbnails always go through the storage lookup, whatever
                // isLoadFromStorage says.
                String imagePath = Utils.getImagePathWithUrlAsDefault(mContext, imageAsset.getUrl());
                Picasso.get().load(imagePath).into(thumbnail, new Callback() {
                    @Override
                    public void onSuccess() {
                        Debug.v("Thumbnail loaded: %s", imageAsset.getUrl());
                        thumbnail.setContentDescription(imageAsset.getUrl());
                    }

                    // A failed thumbnail stays blank and does not trigger the error view.
                    @Override
                    public void onError(Exception e) {
                    }
                });
            }
        }
    }

    /**
     * Populate images and dialog content.
     */
    protected void displayContent() {
        // Populate content.
        if (!TextUtils.isEmpty(mContent)) {
            mContentView.setContent(null, mContent);
        }

        // Populate image views.
        if (mImages != null && !mImages.isEmpty()) {
            // A single image gets no thumbnail row; only two or more build one.
            loadMainImage(mImages.get(0));
            if (mImages.size() > 1) setThumbnails();
        }
    }

    /**
     * Display download error.
     */
    protected void displayImageDownloadError() {
        Debug.v("Displaying download error");
        mDialogLayout.findViewById(R.id.missing_image).setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        setCancelable(true);

        Window window = getDialog().getWindow();
        // With a transparent window background, only the layout's own background is drawn.
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled; clicks from other views are ignored.
        switch (v.getId()) {
            case R.id.btn_close:
                dismissAllowingStateLoss();
                break;
        }
    }
}
