/*
 * Displays a single exhibit or topic in a ContentWebView. newInstance stores the navigation item
 * and the asset in the arguments, and onCreate reads the asset back. onCreateView then picks which
 * text to render based on the asset's concrete type.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.ExhibitAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.ContentWebView;

public class ExhibitFragment extends BaseFragment {
    /**
     * Shared by newInstance and onCreate so the asset is written and read under the same key.
     */
    private static final String KEY_ASSET = "key_asset";

    private BaseAsset mAsset;

    public static ExhibitFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                              @NonNull BaseAsset asset) {
        Debug.v();

        ExhibitFragment fragment = new ExhibitFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        arguments.putParcelable(KEY_ASSET, asset);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Get arguments
        Bundle bundle = getArguments();
        if (null != bundle) {
            // Without arguments, mAsset stays null.
            mAsset = bundle.getParcelable(KEY_ASSET);
        }

        Debug.v("asset: %s", mAsset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_exhibit, container, false);

        ContentWebView contentWebView = mView.findViewById(R.id.content_web_view);

        // Gather the raw content
        String rawContent = null;
        // An exhibit supplies its raw content and a topic its content. Any other asset type passes
        // null content to the view.
        if (mAsset instanceof ExhibitAsset) {
            rawContent = ((ExhibitAsset) mAsset).getRawContent();
        } else if (mAsset instanceof TopicAsset) {
            rawContent = ((TopicAsset) mAsset).getContent();
        }

        contentWebView.setContent(mAsset, rawContent);
        // The description is built from the asset id, so an asset with id 17 is described as
        // "exhibit_17".
        contentWebView.setContentDescription("exhibit_" + mAsset.getId());

        return mView;
    }

    @Override
    public void updateView(int action) {
    }
}
