/*
 * Shows a HumanKit 3D model and reports how the user interacts with it. onCreateView builds the
 * layout and an HKHuman with every UI option on, registers this fragment as its callback
 * interface, and starts a loader for the attachment asset. When the loader delivers HKData,
 * updateView picks one of three states: the error message, the offline message with a network
 * callback that re-runs updateView, or loading the model by its content id. The HKHuman callbacks
 * hide the loading view and send analytics for selections, chapter changes, animation completion
 * and load errors. sendAnalyticEvent adds the model id and title, and uses mStartTimeMillis to
 * time the span from the viewed event to the dismissed event.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.loader.content.Loader;

import com.biodigital.humansdk.HKAnnotation;
import com.biodigital.humansdk.HKCamera;
import com.biodigital.humansdk.HKColor;
import com.biodigital.humansdk.HKHuman;
import com.biodigital.humansdk.HKHumanInterface;
import com.biodigital.humansdk.HKTimeline;
import com.biodigital.humansdk.HumanUIOptions;
import com.qualadex.android.Debug;
import com.qualadex.android.HKHelper;
import com.qualadex.android.NetworkConnectivityNotification;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.HKLoader;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.HKData;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;
import java.util.Map;

/**
 * Displays HumanKit model content.
 */
public class HKFragment extends BaseFragment implements NetworkConnectivityNotification, HKHumanInterface
{
    /**
     * Loader id passed to initLoader and matched in onCreateLoader and onLoadFinished; any other
     * id goes to the superclass.
     */
    private static final int LOADER_HUMANKIT = 100;

    /**
     * Registered only while the offline message is shown; updateView unregisters it before it
     * decides the view state again.
     */
    private ConnectivityManager.NetworkCallback   mNetworkCallback;
    /**
     * Wall-clock time of the last viewed-model event; it stays 0 until then, which leaves the
     * time-spent property off the dismissal event.
     */
    private long                                  mStartTimeMillis;
    /**
     * Null until the loader finishes, and still null if the loader delivers no data, in which case
     * updateView shows the error message.
     */
    private HKData                                mHKData;
    private HKHuman                               mHKHuman;
    private View                                  mCloseButtonView;
    private View                                  mLoadingView;
    private View                                  mMessageOfflineView;
    private RelativeLayout                        mHumanHolder;
    private TextView                              mMessageErrorView;


    public HKFragment()
    {
        super();
    }


    public static HKFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset)
    {
        Debug.v();
        HKFragment fragment = new HKFragment();
        Bundle     args     = new Bundle();
        // Putting the asset in the arguments bundle lets it survive when the system recreates the
        // fragment.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * See {@link #sendAnalyticEvent(int, int, String)}
     *
     * @param event event
     */
    private void sendAnalyticEvent(@StringRes int event)
    {
        Debug.v();
        // Property 0 and a null value make the three-argument overload skip the extra property.
        sendAnalyticEvent(event, 0, null);
    }


    @Override
    public void networkStatusChanged(boolean isConnected)
    {
        Debug.v("connected: %b", isConnected);
        // Runs the whole view decision again, so a model that was blocked offline starts loading
        // once the network comes back; updateView does not read the request code.
        updateView(0);
    }


    @Override
    public void onAnimationComplete()
    {
        Debug.v();
        sendAnalyticEvent(R.string.event_completed_animation);
    }


    @Override
    public void onAnnotationCreated(String annotationID)
    {
        Debug.v();
    }


    @Override
    public void onAnnotationDestroyed(String annotationID)
    {
        Debug.v();
    }


    @Override
    public void onAnnotationUpdated(HKAnnotation annotation)
    {
        Debug.v();
    }


    @Override
    public void onAnnotationsShown(Boolean shown)
    {
        Debug.v();
    }


    @Override
    public void onCameraUpdated(HKCamera camera)
    {
        Debug.v();
    }


    @Override
    public void onChapterTransition(String chapterId)
    {
        Debug.v(chapterId);
        // Hides the loading indicator here as well as in onModelLoaded; the null check covers
        // callbacks that arrive before onCreateView has assigned the view.
        if (mLoadingView != null)
        {
            mLoadingView.setVisibility(View.GONE);
        }
        sendAnalyticEvent(R.string.event_transitioned_chapter, R.string.property_chapter_id, chapterId);
    }


    @Override
    public void onClick(View view)
    {
        Debug.v();
        // Only the close button is given this listener; the cast assumes the fragment's context is
        // its hosting Activity.
        if (view.getId() == R.id.close)
        {
            ((Activity) mContext).finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Debug.v();
    }


    @Override
    @NonNull
    public Loader onCreateLoader(int id, Bundle args)
    {
        Debug.v();
        switch (id)
        {
            case LOADER_HUMANKIT:
                // The navigation item's extra parcelable must be an AttachmentAsset, otherwise
                // this cast throws ClassCastException.
                AttachmentAsset attachmentAsset = (AttachmentAsset) mNavigationItemAsset.getExtraParcelable();
                return new HKLoader(mContext, attachmentAsset);

            default:
                return super.onCreateLoader(id, args);
        }
    }


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_hk, container, false);

        mCloseButtonView = mView.findViewById(R.id.close);
        mCloseButtonView.setOnClickListener(this);

        mMessageErrorView = mView.findViewById(R.id.message_error);
        mMessageErrorView.setVisibility(View.GONE);

        mMessageOfflineView = mView.findViewById(R.id.offline_holder);
        mMessageOfflineView.setVisibility(View.GONE);

        mLoadingView = mView.findViewById(R.id.loading_view);
        mLoadingView.setVisibility(View.VISIBLE);

        mHumanHolder = mView.findViewById(R.id.human_body);

        // HK interaction options
        HashMap<HumanUIOptions, Boolean> options = new HashMap<HumanUIOptions, Boolean>()
        {
            {
                put(HumanUIOptions.all, true);
            }
        };
        // The map enables every HumanKit UI option through the single `all` key; setInterface
        // routes model events to the callback methods in this class.
        mHKHuman = new HKHuman(mHumanHolder, options);
        mHKHuman.setInterface(this);

        // Init data loader
        mLoaderManager.initLoader(LOADER_HUMANKIT, null, this);

        return mView;
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Debug.v();

        // Sends the dismissal event, which carries the viewing time only if a viewed event set
        // mStartTimeMillis earlier.
        sendAnalyticEvent(R.string.event_dismissed_model);
    }


    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        Debug.v();
        switch (loader.getId())
        {
            case LOADER_HUMANKIT:
                mHKData = (HKData) data;
                // Decides between error, offline and model load as soon as the data is available.
                updateView(0);
                break;

            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }


    @Override
    public void onModelLoadError(String error)
    {
        Debug.v("error: %s", error);
        sendAnalyticEvent(R.string.event_model_load_error, R.string.property_error, error);
    }


    @Override
    public void onModelLoaded(String name)
    {
        Debug.v("title: %s", name);
        // The view change is posted to the UI thread because Android views may only be changed
        // there; a null context skips it once the fragment has no host.
        if (mContext != null)
        {
            ((Activity) mContext).runOnUiThread(() -> {
                if (mLoadingView != null)
                {
                    mLoadingView.setVisibility(View.GONE);
                }
            });
        }
    }


    @Override
    public void onObjectColor(String id, HKColor color)
    {
        Debug.v();
    }


    @Override
    public void onObjectDeselected(String id)
    {
        Debug.v(id);
        sendAnalyticEvent(R.string.event_deselected_object, R.string.property_object_id, id);
    }


    @Override
    public void onObjectPicked(String objectID, double[] point)
    {
        Debug.v();
    }


    @Override
    public void onObjectSelected(String id)
    {
        Debug.v(id);
        sendAnalyticEvent(R.string.event_selected_object, R.string.property_object_id, id);
    }


    @Override
    public void onObjectsShown(Map<String, Object> result)
    {
        Debug.v();
    }


    @Override
    public void onSceneCapture(String JSON)
    {
        Debug.v();
    }


    @Override
    public void onSceneInit(String sceneID)
    {
        Debug.v();
    }


    @Override
    public void onSceneRestore()
    {
        Debug.v();
    }


    @Override
    public void onScreenshot(Bitmap bitmap)
    {
        Debug.v();
    }


    @Override
    public void onTimelineUpdated(HKTimeline timeline)
    {
        Debug.v();
    }


    @Override
    public void onXrayEnabled(Boolean shown)
    {
        Debug.v();
    }


    /**
     * Track an analytic event with the model's id and title and an optional extra property.
     *
     * @param event         event
     * @param property      optional property name resource or 0
     * @param propertyValue optional property value or null
     */
    private void sendAnalyticEvent(@StringRes int event, @StringRes int property, @Nullable String propertyValue)
    {
        Debug.v();
        HashMap<String, String> properties = new HashMap<>();
        // With no loaded data the event is still tracked, but with an empty property map, so the
        // extra property is dropped too.
        if (mHKData != null)
        {
            properties.put(mContext.getString(R.string.property_id), mHKData.getContentId());
            if (mHKData.getContentTitle() != null)
            {
                properties.put(mContext.getString(R.string.property_title), mHKData.getContentTitle());
            }

            if (event == R.string.event_dismissed_model &&
                mStartTimeMillis > 0)
            {
                // Integer division truncates to whole seconds, for example viewed at 10,000 ms and
                // dismissed at 75,500 ms gives 65,500 / 1000 = 65.
                int timeSpentViewing = (int) ((System.currentTimeMillis() - mStartTimeMillis) / 1000);
                properties.put(mContext.getString(R.string.property_time_spent_viewing), String.valueOf(timeSpentViewing));
            }

            if (event == R.string.event_viewed_model)
            {
                // Every viewed event resets the start time, so loading the model again restarts
                // the timer.
                mStartTimeMillis = System.currentTimeMillis();
            }

            if (property != 0)
            {
                // The value is stored as given, even when it is null.
                properties.put(mContext.getString(property), propertyValue);
            }
        }
        Analytics.getInstance().trackEvent(event, properties);
    }


    @Override
    public void updateView(int requestCode)
    {
        Debug.v("humankitData: %s", mHKData);
        // Clears any earlier connectivity callback first, so a screen that has moved past the
        // offline state stops receiving network changes.
        if (mNetworkCallback != null)
        {
            unregisterForNetworkCallbacks(mNetworkCallback);
        }
        if (mHKData == null)
        {
            mMessageErrorView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
        }
        else
        {
            mMessageErrorView.setVisibility(View.GONE);

            boolean networkAvailable = Utils.isNetworkAvailable(mContext);
            Debug.v("networkAvailable: %b", networkAvailable);

            boolean moduleDownloaded = HKHelper.getInstance().isModuleDownloaded(mHKData.getContentId());
            Debug.v("moduleDownloaded: %b", moduleDownloaded);

            // Offline with no downloaded copy means the model cannot load now; the callback calls
            // networkStatusChanged, which runs this method again.
            if (!networkAvailable && !moduleDownloaded)
            {
                mLoadingView.setVisibility(View.GONE);
                mMessageOfflineView.setVisibility(View.VISIBLE);

                mNetworkCallback = registerForNetworkCallbacks(this);
            }
            else
            {
                Debug.v("loading module");
                mMessageOfflineView.setVisibility(View.GONE);
                // Loads the model by content id and records the viewed event, which also starts
                // the viewing timer.
                mHKHuman.load(mHKData.getContentId());

                sendAnalyticEvent(R.string.event_viewed_model);
            }
        }
    }
}
