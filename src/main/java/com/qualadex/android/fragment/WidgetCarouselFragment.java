/*
 * Shows a dashboard widget as a stack of child fragments, one HomeSectionExtendedCardsFragment per
 * navigation item returned by the base class's WidgetLoader, which here runs with its counts flag
 * off. Each delivery flagged refreshViews clears the container and adds a fresh child for every
 * item, after writing the widget's icon URL and name into that item's extra bundle so they travel
 * with the item into newInstance.
 */
package com.qualadex.android.fragment;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

// widget container with child fragments HomeSectionXXXFragment

/**
 * Display a widget as rows containng a {@link HomeSectionExtendedCardsFragment}.
 */
public class WidgetCarouselFragment extends WidgetBaseFragment
{
    // ****** Constructor ****** //

    public WidgetCarouselFragment()
    {
        // reflection
    }

    // ****** Overridden methods ****** //

    @Override
    boolean includeNavItemCounts() {
        // Read by the base onCreateLoader as the counts flag for WidgetLoader.
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // setup is not called, so no icon, title or WidgetAdapter is bound here; the loaded items
        // become child fragments instead.
        mView = inflater.inflate(R.layout.fragment_widget_container, container, false);

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data)
    {
        if (data != null) {
            WidgetLoader.Data widgetLoaderData = (WidgetLoader.Data)data;
            Debug.v("navigation items: %s", widgetLoaderData.navigationItemAssets);
            if (widgetLoaderData.refreshViews) {
                // Clearing first keeps repeated deliveries from stacking duplicate children; when
                // refreshViews is false the existing children stay as they are.
                removeChildFragments(R.id.widget_container);

                for (NavigationItemAsset navigationItemAsset : widgetLoaderData.navigationItemAssets) {
                    BaseBundle baseBundle = navigationItemAsset.getExtraBundle();
                    baseBundle.putString(KEY_ICON_PATH, mDashboardWidgetAsset.getIconAttachmentUrl());
                    baseBundle.putString(KEY_WIDGET_NAME, mDashboardWidgetAsset.getName());
                    HomeSectionExtendedCardsFragment homeSectionExtendedCardsFragment =
                        HomeSectionExtendedCardsFragment.newInstance(navigationItemAsset);
                    // Each child is added in its own transaction, so children appear in list
                    // order; commitAllowingStateLoss lets the commit go through even when the
                    // callback arrives after state was saved, at the cost of the add being missing
                    // from that saved state.
                    mChildFragmentManager
                        .beginTransaction()
                        .add(R.id.widget_container, homeSectionExtendedCardsFragment, null)
                        .commitAllowingStateLoss();
                }
            }
        }
    }

    // ****** Static methods ****** //

    /**
     * Creates a new instance of {@link WidgetCarouselFragment}.
     *
     * @param navigationItemAsset the {@link NavigationItemAsset} from the Navigation drawer.
     * @param dashboardWidgetAsset the {@link DashboardWidgetAsset} to display.
     * @return {@link WidgetCarouselFragment}
     */
    public static WidgetCarouselFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                     @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s",
            dashboardWidgetAsset.getName(),
            dashboardWidgetAsset.getNavigationGroupId());
        WidgetCarouselFragment widgetBaseFragment = new WidgetCarouselFragment();
        setArguments(widgetBaseFragment, navigationItemAsset, dashboardWidgetAsset);

        return widgetBaseFragment;
    }
}
