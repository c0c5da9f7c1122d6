/*
 * Shared base for dashboard widget fragments. The static setArguments helper stores the navigation
 * item and the DashboardWidgetAsset, onCreate reads the widget back, and onActivityCreated starts
 * loader 0, which builds a WidgetLoader for the widget's navigation group. Subclasses inflate
 * their own view and may call setup, which binds icon, title and content description and attaches
 * a WidgetAdapter when the layout has a recycler view; onLoadFinished then feeds loaded navigation
 * items to that adapter.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.WidgetAdapter;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

/**
 * abstract base class for dashboard widget display
 */
@SuppressWarnings("ConstantConditions")
abstract public class WidgetBaseFragment extends BaseFragment implements LoaderManager.LoaderCallbacks
{
    public final static String KEY_ICON_PATH  = "key_icon_path";
    public final static String KEY_WIDGET_NAME = "key_widget_name";

    public final static String ARGS_DASHBOARD_WIDGET = "args_dashboard_widget";

    DashboardWidgetAsset mDashboardWidgetAsset;

    // RecyclerView
    RecyclerView mRecyclerView;
    private WidgetAdapter mWidgetAdapter;

    static void setArguments(@NonNull WidgetBaseFragment widgetBaseFragment,
                             @NonNull NavigationItemAsset navigationItemAsset,
                             @NonNull DashboardWidgetAsset dashboardWidgetAsset)
    {
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        // dashboard widget gets stored in Bundle
        args.putParcelable(ARGS_DASHBOARD_WIDGET, dashboardWidgetAsset);
        widgetBaseFragment.setArguments(args);
    }

    /**
     * use this to include counts in the DashboardWidgetAsset values
     * @return true to 'unlock' the Card for this Deck to calculate counts
     */
    boolean includeNavItemCounts()
    {
        // Passed to WidgetLoader as its third argument; subclasses override this to return false.
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstance)
    {
        super.onActivityCreated(savedInstance);

        // Runs after onCreate has restored mDashboardWidgetAsset, which onCreateLoader reads.
        mLoaderManager.initLoader(0, null, this);
    }

    /**
     * default no-op
     * @param view {@inheritDoc}
     */
    @Override
    public void onClick(View view)
    {
    }

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mDashboardWidgetAsset = bundle.getParcelable(ARGS_DASHBOARD_WIDGET);
        }
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args)
    {
        // The id and args parameters are ignored, and mDashboardWidgetAsset is read unchecked, so
        // the fragment must be created with arguments from setArguments.
        return new WidgetLoader(
            mContext,
            mDashboardWidgetAsset.getNavigationGroupId(),
            includeNavItemCounts());
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data)
    {
        Debug.v("navigation items: %s", data);
        // Nothing happens before setup has made the adapter or when the loader returns null;
        // refreshViews lets a delivery leave the adapter's items in place.
        if (mWidgetAdapter != null && data != null) {
            WidgetLoader.Data widgetLoaderData = (WidgetLoader.Data)data;
            if (widgetLoaderData.refreshViews) {
                mWidgetAdapter.setNavigationItemAssets(widgetLoaderData.navigationItemAssets);
            }
        }
    }

	// ****** Class methods ****** //

	/**
     * Updates the view for this Fragment.
	 *
     * @param loaderId the loader id.
	 */
    @Override
	public void updateView(int loaderId)
    {
        // nop
	}

    void setup(String widgetType)
    {
        // The content description below is the widget id followed by its name in parentheses; an
        // empty or null name with id 7 gives 7().
        Debug.v("widgetType: %s", widgetType);

        // e.g. "41(DashboardWidget name)"
        mView.setContentDescription(mDashboardWidgetAsset.getId() +
            "(" + (TextUtils.isEmpty(mDashboardWidgetAsset.getName()) ? "" :
                mDashboardWidgetAsset.getName()) + ")");

        // icon
        ImageView icon = mView.findViewById(R.id.icon);
        if (icon != null) {
            String iconUrl = mDashboardWidgetAsset.getIconAttachmentUrl();
            // The icon is made visible only when a URL exists; otherwise its visibility stays as
            // the layout set it.
            if (!TextUtils.isEmpty(iconUrl)) {
                icon.setVisibility(View.VISIBLE);
                Picasso.get()
                    .load(iconUrl)
                    .into(icon);
            }
        }

        // title
        TextView title = mView.findViewById(R.id.title);
        if (title != null) {
            title.setText(mDashboardWidgetAsset.getName());
            // The title is hidden only when both name and icon URL are empty; a widget with only
            // an icon keeps a visible, empty title.
            title.setVisibility(TextUtils.isEmpty(mDashboardWidgetAsset.getName()) &&
                TextUtils.isEmpty(mDashboardWidgetAsset.getIconAttachmentUrl()) ? View.GONE :
                View.VISIBLE);
        }

        mRecyclerView = mView.findViewById(R.id.recycler_view);
        // Layouts without a recycler view get no adapter, which leaves onLoadFinished in this
        // class with nothing to update.
        if (mRecyclerView != null) {
            mWidgetAdapter = new WidgetAdapter(mContext, widgetType);
            mRecyclerView.setAdapter(mWidgetAdapter);
        }
    }
}
