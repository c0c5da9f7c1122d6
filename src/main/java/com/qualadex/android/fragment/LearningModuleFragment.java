/*
 * Shows one learning module in one of two modes chosen by the completion-page flag: the completion
 * page with only its completion HTML, or the module page with featured image, description and
 * additional information. newInstance packs the module and flag into arguments, onCreate unpacks
 * them, and onCreateView fills the layout. Both fields must be set before the view is built.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.ui.ContentSmartView;
import com.squareup.picasso.Picasso;

public class LearningModuleFragment extends BaseFragment {

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String KEY_COMPLETION_PAGE = "key_completion_page";
    private static final String KEY_LEARNING_MODULE = "key_learning_module";

    private boolean isCompletionPage;
    private LearningModuleAsset mLearningModuleAsset;

    public static LearningModuleFragment newInstance(@NonNull LearningModuleAsset learningModuleAsset, boolean isCompletionPage) {
        LearningModuleFragment fragment = new LearningModuleFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_LEARNING_MODULE, learningModuleAsset);
        bundle.putBoolean(KEY_COMPLETION_PAGE, isCompletionPage);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // With no arguments the module stays null and the flag stays false.
        if (bundle != null) {
            mLearningModuleAsset = bundle.getParcelable(KEY_LEARNING_MODULE);
            isCompletionPage = bundle.getBoolean(KEY_COMPLETION_PAGE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_learning_module, container, false);

        View complete = mView.findViewById(R.id.complete);
        ImageView featuredImage = mView.findViewById(R.id.featured_image);
        TextView title = mView.findViewById(R.id.title);
        View divider = mView.findViewById(R.id.divider);
        ContentSmartView description = mView.findViewById(R.id.description);
        ContentSmartView additionalInformation = mView.findViewById(R.id.additional_information);

        // The completion page hides the image and the extra section but leaves the complete marker
        // and the divider as the layout has them.
        if (isCompletionPage) {
            featuredImage.setVisibility(View.GONE);
            additionalInformation.setVisibility(View.GONE);

            // Set completion page HTML content
            description.setContent(null, mLearningModuleAsset.getCompletionPageHtml());
        } else {
            // On the module page the complete marker shows only for finished modules.
            if (!mLearningModuleAsset.isCompleted()) {
                complete.setVisibility(View.GONE);
            }

            // The divider is hidden on the module page only.
            divider.setVisibility(View.GONE);

            AttachmentAsset featuredImageAsset = mLearningModuleAsset.getFeaturedImage();

            if (featuredImageAsset != null) {
                // No image is requested when there is no featured image or its preview URL is
                // empty, and the image view is then left blank.
                String previewUrl = Utils.getImagePreviewUrl(mContext, featuredImageAsset, 1);

                if (!TextUtils.isEmpty(previewUrl)) {
                    // Resizes to the screen width minus the root view's horizontal padding; a
                    // height of 0 makes Picasso keep the image's aspect ratio.
                    Picasso.get()
                            .load(previewUrl)
                            .resize(getResources().getDisplayMetrics().widthPixels - mView.getPaddingStart() - mView.getPaddingEnd(), 0)
                            .into(featuredImage);
                }
            }

            // Set learning module HTML content
            description.setContent(null, mLearningModuleAsset.getDescription());
            additionalInformation.setContent(null, mLearningModuleAsset.getAdditionalInformationHtml());
        }

        // The title is parsed as HTML in both modes, so markup in it renders instead of showing as
        // tags.
        title.setText(Html.fromHtml(mLearningModuleAsset.getTitle()));

        return mView;
    }

    @Override
    public void updateView(int selectedFont) {
    }

}
