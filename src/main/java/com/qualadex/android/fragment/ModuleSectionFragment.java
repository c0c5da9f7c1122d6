/*
 * Shows one section of a learning module: either its description or, when flagged, its completion
 * page HTML, always under the section title. newInstance stores the section and the flag in the
 * arguments, onCreate reads them back into fields, and onCreateView renders once from those
 * fields. No loaders or click targets are used, so updateView and onClick are empty.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.ui.ContentSmartView;

public class ModuleSectionFragment extends BaseFragment {

    /* Keys */
    private static final String KEY_MODULE_SECTION = "key_module_section";
    /**
     * Both keys are shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String KEY_COMPLETION_PAGE = "key_completion_page";

    /* Asset */
    private ModuleSectionAsset mModuleSectionAsset;

    /* Flag defines whether completion page is required or not */
    private boolean mCompletionPage;

    public static ModuleSectionFragment newInstance(@NonNull final ModuleSectionAsset asset, final boolean completionPage) {
        final ModuleSectionFragment sectionFragment = new ModuleSectionFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_MODULE_SECTION, asset);
        args.putBoolean(KEY_COMPLETION_PAGE, completionPage);
        sectionFragment.setArguments(args);

        return sectionFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetch arguments supplied using new instance
        final Bundle args = getArguments();
        // With no arguments the fields stay unset, and onCreateView expects a section, so the
        // fragment has to be created through newInstance.
        if (args != null) {
            mModuleSectionAsset = args.getParcelable(KEY_MODULE_SECTION);
            mCompletionPage = args.getBoolean(KEY_COMPLETION_PAGE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_module_section, container, false);

        // Components
        final View completeView = mView.findViewById(R.id.complete);
        final TextView titleView = mView.findViewById(R.id.title);
        final ContentSmartView descriptionView = mView.findViewById(R.id.description);

        // Check if Completion page is required
        if (mCompletionPage) {
            // Show completion page html
            descriptionView.setContent(null, mModuleSectionAsset.getCompletionPageHtml());
        } else {
            // Hide completion view
            completeView.setVisibility(View.GONE);

            // Show module section
            descriptionView.setContent(null, mModuleSectionAsset.getDescription());
        }

        // Update view
        titleView.setText(mModuleSectionAsset.getTitle());

        return mView;
    }

    @Override
    public void onClick(final View v) {
    }

    @Override
    public void updateView(final int loaderId) {
    }

}
