/*
 * Shows one monograph as HTML: onCreateView loads the monograph by the navigation item's resource
 * id, fills a Mustache template taken from a product variable with its fields and primitive data
 * attributes, and passes the result to a ContentWebView. The floating action menu is set up with
 * this fragment as its ViewActions listener and gets the monograph as its syncable asset.
 * sendMenuAnalytics reads the mMonograph that onCreateView loads, plus a category id from the
 * navigation item's extra int.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentWebView;
import com.qualadex.android.ui.CustomCoordinatorLayout;
import com.samskivert.mustache.Mustache;

import java.util.HashMap;
import java.util.Map;

public class MonographFragment extends BaseFragment implements CustomCoordinatorLayout.ViewActions {
    private ContentWebView mContentWebView;
    /**
     * Null when no monograph matches the id; then nothing is rendered and the menu gets no
     * syncable asset.
     */
    private MonographAsset mMonograph;
    private CustomCoordinatorLayout mCustomCoordinatorLayout;

    /**
     * A minimum resolution of DAY_IN_MILLIS keeps the phrase in day units rather than hours or
     * minutes, measured against frame. A zero time yields an empty string, so an unset date
     * renders blank instead of as the epoch.
     */
    private String getReadableTime(long frame, long time) {
        return time == 0 ? "" : (String) DateUtils.getRelativeTimeSpanString(time, frame, DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Arguments set with setArguments are restored by the framework when the fragment is
     * recreated, which is why the item travels in a bundle rather than a field.
     */
    public static MonographFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        MonographFragment monographFragment = new MonographFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        monographFragment.setArguments(args);

        return monographFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_monograph, container, false);

        mCustomCoordinatorLayout = mView.findViewById(R.id.floating_action_menu_view);
        mCustomCoordinatorLayout.syncUi("create_bookmark", R.id.image_bookmark);
        mCustomCoordinatorLayout.syncUi("create_note", R.id.image_note);
        mCustomCoordinatorLayout.setupMenu(2, "menu_monograph", this);

        mContentWebView = mView.findViewById(R.id.webview);

        int monographId = mNavigationItemAsset.getResourceId();
        Debug.v("monographId: %d", monographId);
        mMonograph = AssetHelper.loadMonograph(mContext.getContentResolver(), monographId);
        Debug.v("monograph: %s", mMonograph);
        if (mMonograph != null) {
            // The fallback is null, so a product with no template variable shows no body and sends
            // no viewed event.
            String template = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.monograph_template), null);
            Debug.v("template: %s", template);
            if (template != null && !TextUtils.isEmpty(template)) {
                // Both relative-time fields are measured against this one instant.
                long now = System.currentTimeMillis();

                Map<String, Object> templateReplacements = new HashMap<>();
                templateReplacements.put("publisher_id", mMonograph.getPublisherId());
                templateReplacements.put("description", mMonograph.getDescription());
                templateReplacements.put("publisher_last_updated_at", getReadableTime(now, mMonograph.getPublisherLastUpdatedAt()));
                templateReplacements.put("updated_at", getReadableTime(now, mMonograph.getUpdatedAt()));

                // Attribute keys are added after the fixed keys, so an attribute named description
                // replaces the monograph description. Only JSON primitives are copied, through
                // getAsString, so a number 5 becomes "5", while objects, arrays and JSON null are
                // skipped.
                JsonElement dataAttributesTree = mMonograph.getDataAttributes();
                if (dataAttributesTree != null && dataAttributesTree.isJsonObject()) {
                    JsonObject dataAttributes = dataAttributesTree.getAsJsonObject();
                    for (Map.Entry<String, JsonElement> entry : dataAttributes.entrySet()) {
                        if (entry.getValue().isJsonPrimitive()) {
                            templateReplacements.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }

                // defaultValue("") makes a tag with no matching key or a null value render as
                // empty text instead of raising an error.
                Mustache.Compiler compiler = Mustache.compiler().defaultValue("");
                String content = compiler.compile(template).execute(templateReplacements);

                mContentWebView.setContent(mMonograph, content);
                // Only a click on a view with id R.id.more logs the show-more event; other clicks
                // are ignored.
                mContentWebView.setOnClickListener(v -> {
                    if (v.getId() == R.id.more) {
                        sendMenuAnalytics(R.string.event_expanded_show_more);
                    }
                });
                sendMenuAnalytics(R.string.event_viewed_monograph);
            }
            // This runs whenever the monograph loaded, even when no template was rendered.
            mCustomCoordinatorLayout.setSyncableAsset(mMonograph);
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setSearchViewQuery(mNavigationItemAsset.getExtraString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    @Override
    public void onClick(View v) {
        Debug.v();
    }

    @Override
    public void sendMenuAnalytics(@StringRes int event) {
        Debug.v();
        int categoryId = mNavigationItemAsset.getExtraInt();
        CategoryAsset categoryAsset = AssetHelper.loadCategory(mContext.getContentResolver(), categoryId, false, false);

        HashMap<String, String> properties = new HashMap<>();
        properties.put(getString(R.string.property_asset_id), String.valueOf(mMonograph.getId()));
        properties.put(getString(R.string.property_asset_type), mMonograph.getType());
        properties.put(getString(R.string.property_monograph_title), mMonograph.getGenericName());
        properties.put(getString(R.string.property_category_id), String.valueOf(categoryId));
        properties.put(getString(R.string.property_category_name), categoryAsset != null ? categoryAsset.getName() : null);
        Analytics.getInstance().trackEvent(event, properties);
    }

    /**
     * This callback and the ones below only log; this screen takes no action on them.
     */
    @Override
    public void updateView(int view) {
        Debug.v();
    }

    @Override
    public void onButtonPrimaryClick() {
        Debug.v();
    }

    @Override
    public void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable) {
        Debug.v();
    }

    @Override
    public void onButtonAssetTrayClick() {
        Debug.v();
    }

    @Override
    public void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
    }
}
