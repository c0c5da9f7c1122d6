package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.DashboardWidgetLoader;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.CustomCoordinatorLayout;

import java.util.HashMap;
import java.util.List;

/**
 * This class is in charge of holding Dashboard Widgets and loading the Dashboard Loader.
 */
public class DashboardWidgetFragment extends BaseFragment implements
        CustomCoordinatorLayout.ViewActions {

    // Region: Constants
    // -----------------------------------------------------------------------------------------

    /** Loader with id for loading the Dashboard Widgets. */
    private static final int LOADER_DASHBOARD = 100;

    // Region: Custom Variables
    // -----------------------------------------------------------------------------------------

    /** View that contains a FloatingActionButton that has a custom hide/show implementation. */
    private CustomCoordinatorLayout mCustomCoordinatorLayout;

    // Region: Lifecycle Methods
    // -----------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initLoader reuses an existing loader with this id and its last result. forceLoad makes
        // it load again anyway. The fragment arguments, which hold the navigation item under
        // "key_navigation_item_asset", become the loader's args.
        super.onCreate(savedInstanceState);

        Debug.v();

        // Setup loaders.
        mLoaderManager.initLoader(LOADER_DASHBOARD, getArguments(), this).forceLoad();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        mView = inflater.inflate(R.layout.fragment_dashboard_widget, container, false);
        // May be null if the layout lacks this view; setupSearchWidget checks for that before
        // using it.
        mCustomCoordinatorLayout = mView.findViewById(R.id.floating_action_menu_view);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Debug.v();

        // Retrieve index as we only want to check for transition banners on the first dashboard.
        int dashboardIndex = mNavigationItemAsset.getExtraBundle().getInt("key_dashboard_index");
        Debug.v("dashboardIndex: %d", dashboardIndex);
        // Bundle.getInt returns 0 when the key is absent, so a navigation item without a dashboard
        // index is treated as the first dashboard and gets the banner check.
        if(dashboardIndex == 0) {
            checkForTransitionBanner();
        }
    }

    // Region: Loader Methods
    // -----------------------------------------------------------------------------------------

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();
        switch (id) {
            case LOADER_DASHBOARD:
                return new DashboardWidgetLoader(mContext, args);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    /**
     * The dashboard loader must deliver a non-null List of DashboardWidgetAsset. The cast is
     * unchecked, and createWidgets iterates the list directly.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int id = loader.getId();
        Debug.v(id);
        switch (id) {
            case LOADER_DASHBOARD:
                List<DashboardWidgetAsset> dashboardWidgetAssets = (List<DashboardWidgetAsset>) data;
                createWidgets(dashboardWidgetAssets);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    // Region: Transition Banner
    // -----------------------------------------------------------------------------------------

    /**
     * Checks if the Transition Banner should be shown.
     */
    private void checkForTransitionBanner() {
        Debug.v();

        // Checks to see if the transition banner should be displayed.
        boolean displayTransitionBanner = TransitionHelper.getInstance().checkForTransitionBanner(mContext);
        Debug.v("displayTransitionBanner: %b", displayTransitionBanner);

        // Only one banner can live in this container, because a new one is added only when none is
        // found. Without a banner, any existing one is removed. Since this runs on every resume,
        // the banner follows the current TransitionHelper answer.
        Fragment fragment = mChildFragmentManager.findFragmentById(R.id.dashboard_widget_transition);
        Debug.v("transition fragment: %s", fragment);

        // Show the fragment if necessary.
        if(displayTransitionBanner) {
            if(fragment == null) {
                // commitAllowingStateLoss lets this run after state has been saved; such a change
                // is not kept if the state is later restored.
                mChildFragmentManager.beginTransaction()
                        .add(R.id.dashboard_widget_transition, WidgetTransitionFragment.newInstance(), null)
                        .commitAllowingStateLoss();
            }
        } else {
            // Remove the fragment.
            if(fragment != null) {
                mChildFragmentManager.beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    // Region: Create Widgets
    // -----------------------------------------------------------------------------------------

    /**
     * Creates widgets for the Dashboard.
     *
     * @param dashboardWidgetAssets to create widgets for.
     */
    private void createWidgets(List<DashboardWidgetAsset> dashboardWidgetAssets) {
        // The holder is emptied first so that a repeated load result replaces the widgets instead
        // of adding to them. Widgets are added one transaction each, in list order.
        Debug.v("dashboardWidgets: %s", dashboardWidgetAssets);

        // Clear any widgets already in the widget holder before adding the new ones.
        removeChildFragments(R.id.dashboard_widgets_holder);

        // Every branch of the switch assigns fragment, including default, so no fragment from an
        // earlier loop pass is ever added twice.
        BaseFragment fragment;
        for(DashboardWidgetAsset dashboardWidgetAsset : dashboardWidgetAssets) {
            // Widgets without a type are skipped.
            String widgetType = dashboardWidgetAsset.getWidgetType();
            if(widgetType == null) {
                continue;
            }
            switch(widgetType) {
                case "carousel":
                    fragment = WidgetCarouselFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
                    break;
                case "custom_quiz":
                    fragment = WidgetCustomQuizFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
                    break;
                case "directory":
                    fragment = WidgetDirectoryFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
                    break;
                case "media_library":
                    fragment = WidgetLibraryFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
                    break;
                case "resume":
                    fragment = WidgetResumeFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
                    break;
                case "search":
                    // Search adds no child fragment. It only configures the floating action
                    // button, whose primary click opens the search screen.
                    fragment = null;
                    setupSearchWidget();
                    break;
                case "tiles":
                    fragment = WidgetTilesFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
                    break;
                case "today":
                    // Skip the today widget if it is disabled.
                    if(ApptimizeHelper.isTodayWidgetDisabled(mContext)) {
                        // A disabled today widget is skipped like an unknown type.
                        fragment = null;
                    } else {
                        fragment = WidgetTodayFragment.newInstance(dashboardWidgetAsset);
                    }
                    break;
                case "test_prep":
                    fragment = WidgetTestPrepFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
                    break;
                case "recommended_queue":
                    fragment = WidgetRecommendedQueueFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
                    break;
                // Both widget types are rendered by the same deck fragment.
                case "showcase":
                case "block":
                    fragment = WidgetDeckFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
                    break;
                case "messages_marquee":
                    fragment = WidgetMessagesMarqueeFragment.newInstance();
                    break;
                case "reference":
                    fragment = WidgetReferenceFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
                    break;
                default:
                    // Unknown widget types are ignored rather than failing the whole dashboard.
                    fragment = null;
            }

            // If valid fragment, add it to the widget holder.
            if(fragment != null) {
                mChildFragmentManager.beginTransaction()
                        .add(R.id.dashboard_widgets_holder, fragment, null)
                        .commitAllowingStateLoss();
            }
        }
    }

    // Region: Search Widget Methods
    // -----------------------------------------------------------------------------------------

    /**
     * Sets up the widget view specific to the Search widget.
     */
    private void setupSearchWidget() {
        Debug.v();

        // Set up the menu and fab if CustomCoordinatorLayout is available.
        if(mCustomCoordinatorLayout != null) {
            // This fragment receives the menu callbacks, so a primary button click reaches
            // onButtonPrimaryClick.
            mCustomCoordinatorLayout.setupMenu(1, null, this);
            mCustomCoordinatorLayout.setFabIcon(R.drawable.icon_search);
        }
    }

    /**
     * Called when the primary button is clicked.
     */
    @Override
    public void onButtonPrimaryClick() {
        Debug.v();

        // Open the search screen.
        search();
    }

    /**
     * Called when the secondary button is clicked.
     *
     * @param assetAssociable click.
     */
    @Override
    public void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable) {
        Debug.v();
    }

    /**
     * Not used here.
     */
    @Override
    public void onButtonAssetTrayClick() {
        Debug.v();
    }

    /**
     * Not used here.
     *
     * @param navigationItemAsset clicked.
     */
    @Override
    public void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
    }

    /**
     * Not used here.
     */
    @Override
    public void sendMenuAnalytics(int destination) {
        Debug.v();
    }

    /**
     * Not used here.
     *
     * @param view that was clicked.
     */
    @Override
    public void onClick(View view) {
        Debug.v();
    }

    /**
     * Not used here.
     *
     * @param percentVisible of view.
     */
    @Override
    public void updateView(int percentVisible) {
        Debug.v();
    }

    /**
     * Launches the Search dashboard.
     */
    private void search() {
        Debug.v();

        // A fresh navigation item whose only content is the "search" destination. The cast below
        // requires mContext to be an Activity.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("search");

        // Launch the search screen.
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);

        // Track the event.
        HashMap<String, String> propertiesMap = new HashMap<>();
        // The property key comes from resources; the widget type value is fixed to "search".
        propertiesMap.put(mContext.getString(R.string.property_widget_type), "search");
        Analytics.getInstance().trackEvent(R.string.event_selected_nav_item, propertiesMap);
    }

    // Region: Static Methods
    // -----------------------------------------------------------------------------------------

    /**
     * Creates and returns an instance of this class.
     *
     * @param navigationItemAsset of the DashboardWidgets.
     *
     * @return instance of this class.
     */
    public static DashboardWidgetFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        DashboardWidgetFragment instance = new DashboardWidgetFragment();

        // The navigation item goes into the arguments so that it survives fragment recreation.
        // onCreate passes these same arguments to the dashboard loader.
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        instance.setArguments(bundle);

        return instance;
    }

}
