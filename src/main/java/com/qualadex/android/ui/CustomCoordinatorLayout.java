/*
 * Builds a bottom menu from navigation items loaded by group name: a lone floating button, a
 * floating button that opens an overflow list over a dimmed overlay, or a navigation bar that
 * spills extra items into that overflow. It also runs an asset tray panel that animates open,
 * resizes on drag and switches to fullscreen, and it shows annotation popups on their own
 * overlays. Hosts call setupMenu first, because it inflates the layout, finds the views and stores
 * the ViewActions that every listener calls. After that, setSyncableAsset and syncUi load
 * bookmark, note and tray state into the menu items and the indicator views. Item taps go through
 * onMenuItemSelected and then to the host. The nested ScrollBehavior hides the menu layout on
 * downward scrolls and brings it back on upward ones.
 */
package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.NoteDialogFragment;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.samskivert.mustache.Mustache;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomCoordinatorLayout extends CoordinatorLayout {

    /**
     * Upward fling speed, in pixels per second as GestureDetector reports it, above which the tray
     * content goes fullscreen.
     */
    private static float FLING_VELOCITY_THRESHOLD = 6000;
    /**
     * Slots in the navigation bar. When there are more items than this, one slot holds the
     * overflow button, so 5 items put 2 in the bar and 3 in the overflow.
     */
    private static int MAX_ICONS_IN_NAV = 3;
    /**
     * Tag values stored on each item's icon ImageView to record whether it sits in the bar or in
     * the overflow list. Only bar icons fall back to the default drawable.
     */
    private static int ICON_TAG_NAVIGATION = 1;
    private static int ICON_TAG_OVERFLOW = 2;

    /**
     * Host callbacks stored by setupMenu. Listeners call them without a null check, so setupMenu
     * must run before any button can be tapped.
     */
    public interface ViewActions {
        void onButtonAssetTrayClick();
        void onButtonPrimaryClick();
        void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable);
        void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset);
        void sendMenuAnalytics(@StringRes int event);
    }

    /**
     * Menu variants accepted by setupMenu. With SOURCE retention the annotation exists only for
     * source checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MenuType {
        int FAB = 1;
        int FAB_MENU = 2;
        int NAVIGATION = 3;
    }

    /**
     * Strings stored as the tag of mAssetTrayLayout by updateAssetTrayButton. toggleAssetTray
     * compares against ASSET_TRAY_OPENED, so any other tag, including none, counts as closed.
     */
    @SuppressWarnings("WeakerAccess")
    @Retention(RetentionPolicy.SOURCE)
    @interface AssetTrayState {
        // constants
        String ASSET_TRAY_CLOSED = "closed";
        String ASSET_TRAY_OPENED = "opened";
    }

    // member data
    private Context mContext;
    /**
     * Row of bar items from the inflated layout, or null when that layout has none. A non-null
     * value also stops setupMenu from inflating a second time.
     */
    private LinearLayout mMenuNavigationItemsLayout;
    /**
     * Vertical overflow list inside the overlay. It is created together with mOverlay, so it
     * exists whenever mOverlay does.
     */
    private LinearLayout mMenuOverflowItemsLayout;
    /**
     * Dimmed full-size layer that holds the overflow list. Its visibility is the open/closed state
     * that the menu click listener reads.
     */
    @Nullable
    private FrameLayout mOverlay;
    @Nullable
    private ImageButton mImageButtonFab;
    @Nullable
    private ImageButton mImageButtonPrimary;
    @Nullable
    private Button mButtonSecondary;
    /**
     * Tray panel. Its layout-params height is the tray's size, and its tag holds an AssetTrayState
     * string.
     */
    private View mAssetTrayLayout;
    @Nullable
    private ImageButton mImageButtonAssetTray;
    @Nullable
    private View mImageBookmark;
    @Nullable
    private View mImageNote;
    private int mMenuType;
    private Syncable mSyncable;
    private BookmarkState mBookmarkState;
    private NoteState mNoteState;
    /**
     * Every item view created by setupMenu, each tagged with its NavigationItemAsset. setItemState
     * searches this list by destination.
     */
    private ArrayList<View> mMenuItems = new ArrayList<>();
    /**
     * Assets shown as tray buttons. updateAssetTray replaces the reference rather than filling the
     * list.
     */
    private ArrayList<AssetAssociable> mAssetTrayAssets = new ArrayList<>();
    /**
     * Index of the selected tray button. It is kept across close and reopen, and openAssetTray
     * resets it to 0 when it is past the last button.
     */
    private int mAssetTraySelectedAssetIndex = 0;
    private View mToolbarLayout;
    private ViewActions mViewActions;

    /**
     * Shared by the floating button and the bar's overflow button. A FAB menu forwards the tap to
     * the host's primary action. The other types toggle the overlay and do nothing when no overlay
     * was created.
     */
    private final View.OnClickListener mMnuClickListener = view -> {
        Debug.v();
        if (mMenuType == MenuType.FAB) {
            mViewActions.onButtonPrimaryClick();
        } else {
            if (mOverlay != null) {
                if (mOverlay.getVisibility() == VISIBLE) {
                    closeMenu();
                } else {
                    openMenu();
                    Analytics.getInstance().trackEvent(R.string.event_viewed_floating_action_screen);
                }
            }
        }
    };

    @SuppressWarnings("WeakerAccess")
    public CustomCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Debug.v();
        mContext = context;
        setClipChildren(false);
    }

    /**
     * clearAnimation stops any animation already running on the view. The view is made VISIBLE
     * only when the fade actually starts, so it stays in its current state until then.
     */
    private void animateIn(@NonNull View view) {
        Debug.v();
        view.clearAnimation();
        final Animation alphaAnimationIn = AnimationUtils.loadAnimation(mContext, R.anim.view_animate_alpha_in);
        alphaAnimationIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(VISIBLE);
            }
        });
        view.startAnimation(alphaAnimationIn);
    }

    /**
     * Entering fullscreen sets the tray height to the longer side of this layout and hides the
     * toolbar, the button strip and the bar background. Leaving it only flips visibilities, so
     * callers that leave fullscreen set the height themselves. The collapse listener is reattached
     * on every call; it restores the opened height and then leaves fullscreen.
     */
    private void assetTrayFullscreenMode(boolean fullscreenMode) {
        Debug.v("fullscreenMode: %b", fullscreenMode);

        if (fullscreenMode) {
            ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
            layoutParams.height = getAssetTrayFullHeight();
            mAssetTrayLayout.setLayoutParams(layoutParams);
        }
        setToolbarVisibility(fullscreenMode ? GONE : VISIBLE);
        ContentSmartView viewTopicTitle = mAssetTrayLayout.findViewById(R.id.view_topic_title);
        viewTopicTitle.setVisibility(fullscreenMode ? VISIBLE : GONE);
        mAssetTrayLayout.findViewById(R.id.view_topic_divider).setVisibility(fullscreenMode ? VISIBLE : GONE);
        View graphicCollapse = mAssetTrayLayout.findViewById(R.id.graphic_collapse);
        graphicCollapse.setVisibility(fullscreenMode ? VISIBLE : GONE);
        graphicCollapse.setOnClickListener(view -> {
            Debug.v();
            ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
            layoutParams.height = getAssetTrayOpenedHeight();
            mAssetTrayLayout.setLayoutParams(layoutParams);
            assetTrayFullscreenMode(false);
        });
        HorizontalScrollView assetTray = mAssetTrayLayout.findViewById(R.id.asset_tray);
        assetTray.setVisibility(fullscreenMode ? GONE : VISIBLE);
        mAssetTrayLayout.findViewById(R.id.asset_tray_bar_bg_1).setVisibility(fullscreenMode ? GONE : VISIBLE);
    }

    /**
     * Snaps the tray to its closed height without animation and marks it closed. closeMenu runs
     * even when the tray views are missing.
     */
    private void closeAssetTray() {
        Debug.v();
        if (mImageButtonAssetTray != null && mAssetTrayLayout != null) {
            Debug.v("Asset Tray - Closing");
            ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
            layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_closed);
            mAssetTrayLayout.setLayoutParams(layoutParams);
            updateAssetTrayButton(false);
        }
        closeMenu();
    }

    /**
     * Restores the "open menu" icon on the floating button and hides the overlay without
     * animation.
     */
    private void closeMenu() {
        Debug.v();
        setupFabAsOpenMenu();
        if (mOverlay != null) {
            mOverlay.setVisibility(GONE);
        }
    }

    /**
     * Starts GONE so callers can fade it in with animateIn. It is used both for the menu overlay
     * and for each annotation popup.
     */
    @NonNull
    private FrameLayout createOverlay() {
        FrameLayout overlay = new FrameLayout(mContext);
        overlay.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        overlay.setBackgroundColor(ContextCompat.getColor(mContext, R.color.black_60_transparent));
        overlay.setVisibility(View.GONE);
        return overlay;
    }

    private int getAssetTrayClosedHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_closed);
    }

    /**
     * Longer of height and width, so a 1080 by 1920 layout gives 1920 in either orientation.
     */
    private int getAssetTrayFullHeight() {
        return Math.max(getHeight(), getWidth());
    }

    private int getAssetTrayOpenedHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_opened);
    }

    /**
     * Smallest height a drag can shrink the tray to.
     */
    private int getAssetTrayZoneLower() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_zone_lower);
    }

    /**
     * Raw screen y above which a drag switches the tray to fullscreen.
     */
    private int getAssetTrayZoneUpper() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_zone_upper);
    }

    /**
     * A resource id of 0 returns null. mutate keeps the tint from spreading to other users of the
     * same drawable, and SRC_ATOP recolours the opaque pixels with the tertiary text colour.
     */
    @Nullable
    private Drawable getDrawableAndStyleFromResourceId(@DrawableRes final int drawableResourceId) {
        Drawable drawable = null;
        if (drawableResourceId != 0) {
            drawable = ContextCompat.getDrawable(mContext, drawableResourceId);
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color.text_tertiary),
                        PorterDuff.Mode.SRC_ATOP));
            }
        }
        return drawable;
    }

    /**
     * Looks up a drawable named "nav_icon_" plus the id, so id 12 gives "nav_icon_12". With id 0
     * or no such resource, the result is the default icon only when useDefault is set, and null
     * otherwise.
     */
    private Drawable getDrawableFromNavigationItemIconId(final int navigationIconId, final boolean useDefault) {
        int drawableResourceId = 0;
        if (navigationIconId != 0) {
            final String iconName = "nav_icon_" + navigationIconId;
            drawableResourceId = Utils.getResourceDrawableFromString(mContext, iconName);
        }
        if (drawableResourceId == 0 && useDefault) {
            drawableResourceId = R.drawable.icon_btn_default;
        }
        return drawableResourceId == 0 ? null : getDrawableAndStyleFromResourceId(drawableResourceId);
    }

    /**
     * Generic name for monographs and title for topics. Any other or missing syncable gives null,
     * and the share template and note dialog accept that.
     */
    @Nullable
    private String getScreenName() {
        if (mSyncable != null) {
            if (mSyncable instanceof MonographAsset) {
                return ((MonographAsset) mSyncable).getGenericName();
            } else if (mSyncable instanceof TopicAsset) {
                return ((TopicAsset) mSyncable).getTitle();
            }
        }
        return null;
    }

    /**
     * Items the user hasn't purchased are replaced by an "upgrade" destination. Purchased items
     * switch on their destination string, and the host is notified in every case. The default
     * branch and the upgrade path cast the context to Activity, so this view must be hosted
     * directly by one.
     */
    private void onMenuItemSelected(@NonNull final NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        if (navigationItemAsset.isPurchased()) {
            switch (navigationItemAsset.getNavigationDestination()) {
                case "create_bookmark":
                    // The analytics event is picked from the state before the toggle. A currently
                    // deleted bookmark reports bookmarking, anything else reports removal, and the
                    // negated deleted flag is then passed on.
                    if ((mSyncable != null) && (mBookmarkState != null)) {
                        mViewActions.sendMenuAnalytics(mBookmarkState.isDeleted() ? R.string.event_bookmarked_asset : R.string.event_removed_bookmark);
                        BookmarkState bookmarkState = AssetHelper.updateBookmarkState(mContext, mSyncable, null, !mBookmarkState.isDeleted());
                        updateBookmarkState(bookmarkState);
                    }
                    break;
                case "create_note":
                    showNote();
                    break;
                case "email": {
                    final Activity activity = Utils.getActivity(mContext);
                    if (activity != null) {
                        // Topic assets get a prefilled subject and body carrying the product name
                        // and the topic id. Other assets open a blank support email. Without a
                        // resolvable activity nothing happens.
                        if (mSyncable instanceof TopicAsset) {
                            new Utils.SupportEmailIntentBuilder(activity)
                                    .setSubject(activity.getString(R.string.improve_this_topic_subject, App.getInstance(activity).getProductName(), mSyncable.getId()))
                                    .setBody(activity.getString(R.string.improve_this_topic_body, mSyncable.getId()))
                                    .startIntent();
                            mViewActions.sendMenuAnalytics(R.string.event_clicked_on_improve_this_topic);
                        } else {
                            new Utils.SupportEmailIntentBuilder(activity).startIntent();
                        }
                    }
                }
                break;
                case "share":
                    // A false return means the product variables or the share URL were missing. A
                    // share with no app to receive it still returns true.
                    if (!shareAsset()) {
                        Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                    break;
            }
        } else {
            final NavigationItemAsset upgradeNavigationItemAsset = new NavigationItemAsset();
            upgradeNavigationItemAsset.setNavigationDestination("upgrade");
            FragmentFactory.setFragment((Activity) mContext, upgradeNavigationItemAsset);
        }
        mViewActions.onMenuItemSelected(navigationItemAsset);
    }

    /**
     * Marks the tray open before animating, then grows its height from the closed to the opened
     * dimension with a decelerating curve. The buttons are rebuilt from mAssetTrayAssets on every
     * open, one per asset and tagged with it, and the strip is scrolled back to its start. The
     * animation always starts from the closed height, whatever the current height is.
     */
    private void openAssetTray() {
        Debug.v();
        if (mImageButtonAssetTray != null && mAssetTrayLayout != null) {
            Debug.v("Asset Tray - Opening");
            updateAssetTrayButton(true);
            ValueAnimator animator = ValueAnimator.ofInt(getAssetTrayClosedHeight(), getAssetTrayOpenedHeight());
            animator.addUpdateListener(valueAnimator -> {
                ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
                layoutParams.height = (int) valueAnimator.getAnimatedValue();
                mAssetTrayLayout.setLayoutParams(layoutParams);
            });
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(mContext.getResources().getInteger(R.integer.animation_duration));
            animator.start();
            final ViewGroup buttonHolder = mAssetTrayLayout.findViewById(R.id.asset_tray_buttons_holder);
            buttonHolder.removeAllViews();
            final HorizontalScrollView assetTray = mAssetTrayLayout.findViewById(R.id.asset_tray);
            assetTray.fullScroll(HorizontalScrollView.FOCUS_LEFT);
            if (mAssetTrayAssets.size() > 0) {
                for (int i = 0; i < mAssetTrayAssets.size(); i++) {
                    AssetAssociable asset = mAssetTrayAssets.get(i);
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    Button button = (Button) inflater.inflate(R.layout.asset_tray_button, buttonHolder, false);
                    button.setTag(asset);
                    button.setText(asset.getAssetAssociationButtonText());
                    button.setTypeface(null, Typeface.NORMAL);
                    // Walks every button: the tapped one is bolded and its index stored, and the
                    // others are set back to normal.
                    button.setOnClickListener(buttonClicked -> {
                        Debug.v("button clicked: %s", buttonClicked);
                        for (int childIndex = 0; childIndex < buttonHolder.getChildCount(); childIndex++) {
                            Button buttonInHolder = (Button) buttonHolder.getChildAt(childIndex);
                            final boolean selected = (buttonInHolder == buttonClicked);
                            if (selected) {
                                mAssetTraySelectedAssetIndex = childIndex;
                            }
                            setSelectedAssetTrayAsset(assetTray, buttonInHolder, selected);
                        }
                    });
                    buttonHolder.addView(button);
                }
                // Clamps a stale index left from a longer list. With 3 assets and a stored index
                // of 4, the first button is selected. An empty list builds no buttons and selects
                // nothing.
                if (mAssetTraySelectedAssetIndex >= buttonHolder.getChildCount()) {
                    mAssetTraySelectedAssetIndex = 0;
                }
                Button button = (Button) buttonHolder.getChildAt(mAssetTraySelectedAssetIndex);
                setSelectedAssetTrayAsset(assetTray, button, true);
            }
        }
        closeMenu();
    }

    /**
     * Pads the bottom of the overflow list by the tray's current height so the items sit above the
     * tray, then fades the overlay in.
     */
    private void openMenu() {
        Debug.v();
        setupFabAsCloseMenu();
        if (mAssetTrayLayout != null) {
            mMenuOverflowItemsLayout.setPaddingRelative(0, 0, 0, mAssetTrayLayout.getHeight());
        }
        if (mOverlay != null) {
            animateIn(mOverlay);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setInitialAssetTrayFullScreenAction() {
        Debug.v();
        mAssetTrayLayout.findViewById(R.id.drag_view).setOnTouchListener((v, event) -> {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                    // Raw y is the screen position. Anything above the upper zone sends the tray
                    // fullscreen; lower positions resize it.
                    final int y = (int) event.getRawY();
                    if (y < getAssetTrayZoneUpper()) {
                        Debug.v("Asset tray entering to full screen");
                        assetTrayFullscreenMode(true);
                        updateAssetTrayButton(true);
                    } else {
                        Debug.v("Asset tray resizing on drag");

                        assetTrayFullscreenMode(false);

                        ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
                        int minHeight = getAssetTrayZoneLower();
                        // getY is relative to the drag view, so a move above it is negative and
                        // grows the tray. With height 600, y -40 gives 640 and y 100 gives 500;
                        // results below the lower zone are clamped up to it.
                        int resizedHeight = (int) (layoutParams.height - event.getY());
                        Debug.v("minHeight: %d", minHeight);
                        Debug.v("resizedHeight: %d", resizedHeight);
                        layoutParams.height = resizedHeight >= minHeight ? resizedHeight : minHeight;
                        mAssetTrayLayout.setLayoutParams(layoutParams);

                        updateAssetTrayButton(true);
                    }
                }
                break;
            }
            // Consuming every event keeps the drag's move events coming to this listener.
            return true;
        });
        ContentSmartView contentSmartView = mAssetTrayLayout.findViewById(R.id.view_topic_content);
        View view = contentSmartView.getRenderedView();
        if (view != null) {
            GestureDetectorCompat gestureDetection = new GestureDetectorCompat(mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    Debug.v("onFling velocity: %s", velocityY);
                    // velocityY is negative for upward flings, so -7000 passes the 6000 threshold
                    // and an upward fling at 5000 does not.
                    if (-velocityY > FLING_VELOCITY_THRESHOLD) {
                        assetTrayFullscreenMode(true);
                    }
                    return true;
                }
            });

            view.setOnTouchListener((v, event) -> {
                gestureDetection.onTouchEvent(event);
                // Returning false leaves the touch to the content view, so it still scrolls while
                // the detector watches for flings.
                return false;
            });
        }
    }

    /**
     * Updates every item whose destination matches, so duplicates all change together. The cast
     * relies on setupMenu tagging each item with its asset.
     */
    private void setItemState(String navigationDestination, boolean navigationIconIdSelected) {
        Debug.v("destination: %s, active: %b", navigationDestination, navigationIconIdSelected);
        for (View view : mMenuItems) {
            NavigationItemAsset navigationItemAsset = (NavigationItemAsset) view.getTag();
            if (navigationItemAsset.getNavigationDestination().equals(navigationDestination)) {
                setupMenuItemText(view, navigationIconIdSelected);
                setupMenuItemIcon(view, navigationIconIdSelected);
            }
        }
    }

    /**
     * Only the selected TopicAsset loads content. Other assets are just bolded or unbolded.
     */
    private void setSelectedAssetTrayAsset(@NonNull HorizontalScrollView assetTray, @NonNull Button button, boolean selected) {
        Debug.v("selected: %b", selected);
        button.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        if (selected) {
            AssetAssociable assetAssociable = (AssetAssociable) button.getTag();
            if (assetAssociable instanceof TopicAsset) {
                TopicAsset topicAsset = (TopicAsset) assetAssociable;
                final View graphicCollapse = mAssetTrayLayout.findViewById(R.id.graphic_collapse);
                graphicCollapse.setVisibility(GONE);
                ContentSmartView contentSmartViewHead = mAssetTrayLayout.findViewById(R.id.view_topic_title);
                // The title is filled but left GONE; assetTrayFullscreenMode shows it only in
                // fullscreen.
                contentSmartViewHead.setTextTypeFace(Typeface.BOLD);
                contentSmartViewHead.setContent(topicAsset, assetAssociable.getAssetAssociationButtonText(), "title");
                contentSmartViewHead.setVisibility(GONE);
                mAssetTrayLayout.findViewById(R.id.view_topic_divider).setVisibility(GONE);
                ContentSmartView contentSmartViewContent = mAssetTrayLayout.findViewById(R.id.view_topic_content);
                contentSmartViewContent.setContent(topicAsset, topicAsset.getContent(), "content");
                // Centres the button in the visible strip: a button at x 500, 200 wide, in a
                // 1080-wide layout scrolls to 500 + 100 - 540 = 60.
                assetTray.smoothScrollTo((int) (button.getX() + (button.getWidth() / 2) - getWidth() / 2), 0);
                setInitialAssetTrayFullScreenAction();
            }
        }
    }

    /**
     * A FAB menu keeps whatever icon setFabIcon set. The other types swap between open and close
     * icons and their descriptions.
     */
    private void setupFabAsCloseMenu() {
        if (mMenuType != MenuType.FAB) {
            if (mImageButtonFab != null) {
                mImageButtonFab.setImageResource(R.drawable.ic_fab_close);
                mImageButtonFab.setContentDescription(mContext.getResources().getString(R.string.fab_menu_close_menu));
            }
        }
    }

    private void setupFabAsOpenMenu() {
        if (mMenuType != MenuType.FAB) {
            if (mImageButtonFab != null) {
                mImageButtonFab.setImageResource(R.drawable.ic_fab_open);
                mImageButtonFab.setContentDescription(mContext.getResources().getString(R.string.fab_menu_open_menu));
            }
        }
    }

    /**
     * The icon tag must already hold an Integer, as setupMenu sets before calling this. When
     * selected, the active icon is tried first, and a null result falls back to the normal icon.
     * Only overflow icons get no default, so only they can return null. An icon with no drawable
     * is hidden.
     */
    private void setupMenuItemIcon(@NonNull final View menuItem, boolean iconIdSelected) {
        final ImageView iconImageView = menuItem.findViewById(R.id.icon);
        if (iconImageView != null) {
            final NavigationItemAsset navigationItemAsset = (NavigationItemAsset) menuItem.getTag();
            Drawable drawable = null;
            if (iconIdSelected) {
                drawable = getDrawableFromNavigationItemIconId(navigationItemAsset.getActiveNavigationIconId(), (int) iconImageView.getTag() == ICON_TAG_NAVIGATION);
            }
            if (drawable == null) {
                drawable = getDrawableFromNavigationItemIconId(navigationItemAsset.getNavigationIconId(), (int) iconImageView.getTag() == ICON_TAG_NAVIGATION);
            }
            if (drawable != null) {
                iconImageView.setImageDrawable(drawable);
            } else {
                iconImageView.setVisibility(GONE);
            }
        }
    }

    /**
     * The active name is used only when the item is selected and the name is non-empty. The
     * content description is set even when the item has no text view.
     */
    private void setupMenuItemText(@NonNull final View menuItem, boolean iconIdSelected) {
        final NavigationItemAsset navigationItemAsset = (NavigationItemAsset) menuItem.getTag();
        final String name = iconIdSelected && !TextUtils.isEmpty(navigationItemAsset.getActiveName()) ?
                navigationItemAsset.getActiveName() : navigationItemAsset.getName();
        final TextView textView = menuItem.findViewById(R.id.text);
        if (textView != null) {
            textView.setText(name);
        }
        menuItem.setContentDescription(name);
    }

    /**
     * Needs a base URL that matches Patterns.WEB_URL and a non-empty key; otherwise it returns
     * false. The subject falls back to an "information from" string with the product name. A
     * configured message body is rendered as a Mustache template with "generic" and "url" keys.
     */
    private boolean shareAsset() {
        Debug.v();
        final String baseUrl = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.content_sharing_base_url), null);
        final String key = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.content_sharing_key), null);
        final String subject = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.content_sharing_message_title),
                mContext.getString(R.string.information_from_x, App.getInstance(mContext).getProductName()));
        final String messageBody = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.content_sharing_message_body), null);
        if ((baseUrl != null) && (Patterns.WEB_URL.matcher(baseUrl).matches()) && !TextUtils.isEmpty(key)) {
            final String shareUrl = Utils.getShareUrl(mSyncable, baseUrl, key);
            if (shareUrl != null) {
                String message = null;
                if (messageBody != null) {
                    Map<String, String> data = new HashMap<>();
                    data.put("generic", getScreenName());
                    data.put("url", shareUrl);
                    // defaultValue("") makes missing or null values, such as a null screen name,
                    // render as empty text.
                    message = Mustache.compiler().defaultValue("").compile(messageBody).execute(data);
                } else {
                    message = mContext.getString(R.string.im_using_x_access_here, App.getInstance(mContext).getProductName(), shareUrl);
                }

                Intent intent = ShareCompat.IntentBuilder.from((Activity) mContext)
                        .setType("text/plain")
                        .setSubject(subject)
                        .setText(message)
                        .getIntent();
                // The chooser starts only when some activity can take the text/plain share.
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.share)));
                }
            } else {
                return false;
            }
        } else {
            Debug.v("One or more required product vars are not set up");
            return false;
        }
        return true;
    }

    /**
     * Does nothing without a syncable. The placeholder NavigationItemAsset only carries the screen
     * name into the dialog. Saving in the dialog feeds the new state back through updateNoteState.
     * The context must be a FragmentActivity.
     */
    private void showNote() {
        Debug.v();
        if (mSyncable != null) {
            final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setName(getScreenName());
            NoteDialogFragment noteDialogFragment = NoteDialogFragment.newInstance(navigationItemAsset, mNoteState, mSyncable, null);
            noteDialogFragment.setOnUpdateListener(new NoteDialogFragment.OnUpdateListener() {
                @Override
                public void onUpdate(@NonNull NoteState noteState) {
                    Debug.v();
                    updateNoteState(noteState);
                }
            });
            noteDialogFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), NoteDialogFragment.class.getSimpleName());
        }
    }

    private void toggleAssetTray() {
        Debug.v();
        if (AssetTrayState.ASSET_TRAY_OPENED.equals(mAssetTrayLayout.getTag())) {
            closeAssetTray();
        } else {
            openAssetTray();
        }
    }

    /**
     * Shows the tray button only for a non-empty list. updateButtonAssetTray also closes the tray,
     * so a new asset never opens with an old tray.
     */
    private void updateAssetTray(@NonNull final ArrayList<AssetAssociable> topicAssetAssociationsAssetTray) {
        Debug.v();
        mAssetTrayAssets = topicAssetAssociationsAssetTray;
        updateButtonAssetTray(mAssetTrayAssets.size() > 0);
    }

    /**
     * The icon and the tag together record open versus closed. Both views are dereferenced
     * directly, so callers check them first.
     */
    private void updateAssetTrayButton(boolean open) {
        Debug.v("opened: %b", open);
        mImageButtonAssetTray.setImageDrawable(ContextCompat.getDrawable(mContext, open ? R.drawable.ic_asset_tray_close : R.drawable.ic_asset_tray_open));
        mAssetTrayLayout.setTag(open ? AssetTrayState.ASSET_TRAY_OPENED : AssetTrayState.ASSET_TRAY_CLOSED);
    }

    /**
     * The bookmark counts as set when a state exists and isn't deleted. The separate indicator
     * image is used only by non-navigation menus.
     */
    private void updateBookmarkState(@Nullable BookmarkState bookmarkState) {
        Debug.v();
        mBookmarkState = bookmarkState;
        boolean navigationIconIdSelected = (mBookmarkState != null) && (!mBookmarkState.isDeleted());
        setItemState("create_bookmark", navigationIconIdSelected);
        if ((mImageBookmark != null) && (mMenuType != MenuType.NAVIGATION)) {
            mImageBookmark.setVisibility(navigationIconIdSelected ? VISIBLE : GONE);
        }
    }

    /**
     * Any non-null note state counts as an existing note.
     */
    private void updateNoteState(@Nullable NoteState noteState) {
        Debug.v();
        mNoteState = noteState;
        boolean navigationIconIdSelected = mNoteState != null;
        setItemState("create_note", navigationIconIdSelected);
        if ((mImageNote != null) && (mMenuType != MenuType.NAVIGATION)) {
            mImageNote.setVisibility(navigationIconIdSelected ? VISIBLE : GONE);
        }
    }

    public void setFabIcon(@DrawableRes int drawableResourceId) {
        Debug.v("drawableResourceId: %d", drawableResourceId);
        if (mImageButtonFab != null) {
            mImageButtonFab.setImageResource(drawableResourceId);
        }
    }

    /**
     * Call after setupMenu. The states are stored either way, but only item views that already
     * exist get their icons and names refreshed.
     */
    public void setSyncableAsset(@NonNull Syncable syncable) {
        Debug.v();
        mSyncable = syncable;
        updateBookmarkState(AssetHelper.loadBookmarkState(mContext, mSyncable, null));
        updateNoteState(AssetHelper.loadNoteState(mContext, mSyncable, null));
        updateAssetTray(AssetHelper.loadTopicAssetAssociationsAssetTray(mContext, mSyncable));
    }

    /**
     * No-op until setupMenu has found the toolbar holder.
     */
    public void setToolbarVisibility(final int visibility) {
        if (mToolbarLayout != null) {
            mToolbarLayout.setVisibility(visibility);
        }
    }

    public void setupMenu(@CustomCoordinatorLayout.MenuType int menuType, @Nullable String navigationGroupName, @NonNull final ViewActions viewActions) {
        Debug.v("menuType: %d, menuString: %s", menuType, navigationGroupName);
        mMenuType = menuType;
        mViewActions = viewActions;
        // Number of overflow buttons in the navigation bar (0 or 1), also the insert index for navigation items
        int overflowButtonCount = 0;
        // Items still to place in the bar. Once it reaches 0, the remaining items go to the
        // overflow list.
        int keepNumberOfIcons = 0;
        int menuIconLayout = 0;
        int gravity = Gravity.RIGHT;
        int offsetVertical = 0;

        // Load navigation items
        final ContentResolver contentResolver = mContext.getContentResolver();
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
        if (navigationGroupName != null) {
            BaseAsset navigationGroupAsset = AssetHelper.loadNavigationGroupByName(contentResolver, navigationGroupName);
            Debug.v("navigationGroupAsset: %s", navigationGroupAsset);
            if (navigationGroupAsset != null) {
                navigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(mContext, navigationGroupAsset.getId(), null);
            }
        }
        Debug.v("navigationItemAssets: %s", navigationItemAssets);

        // Configure layout based on menu type and items count
        final int menuItemsCount = navigationItemAssets.size();
        // FAB uses the fab layout with no overflow. FAB_MENU gets an overflow only when items
        // exist, and with none it inflates nothing. NAVIGATION fills the bar up to the limit. Any
        // other type leaves the layout id at 0, so nothing is inflated.
        switch (mMenuType) {
            case MenuType.FAB:
                menuIconLayout = R.layout.menu_fab;
                break;
            case MenuType.FAB_MENU:
                overflowButtonCount = menuItemsCount > 0 ? 1 : 0;
                menuIconLayout = overflowButtonCount != 0 ? R.layout.menu_fab : 0;
                offsetVertical = mContext.getResources().getDimensionPixelSize(R.dimen.menu_offset_vertical_fab);
                break;
            case MenuType.NAVIGATION:
                if (menuItemsCount > MAX_ICONS_IN_NAV) {
                    overflowButtonCount = 1;
                    keepNumberOfIcons = MAX_ICONS_IN_NAV - 1;
                } else {
                    overflowButtonCount = 0;
                    keepNumberOfIcons = menuItemsCount;
                }
                gravity = Gravity.LEFT;
                menuIconLayout = R.layout.menu_navigation;
                offsetVertical = mContext.getResources().getDimensionPixelSize(R.dimen.menu_offset_vertical_navigation);
                break;
            default:
                gravity = 0;
                break;
        }

        // Create overlay view
        if (overflowButtonCount != 0) {
            // Created once: later calls reuse the existing overlay and list. A tap on the dimmed
            // area closes the menu.
            if (mOverlay == null) {
                mOverlay = createOverlay();
                mOverlay.setOnClickListener(view -> closeMenu());
                addView(mOverlay);

                final FrameLayout frameLayout = new FrameLayout(mContext);
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Anchors the list at the bottom on the menu's side, right for FAB_MENU and left
                // for NAVIGATION. The bottom padding lifts it above the button or bar.
                layoutParams.gravity = Gravity.BOTTOM | gravity;
                frameLayout.setLayoutParams(layoutParams);
                final int paddingValue = mContext.getResources().getDimensionPixelSize(R.dimen.menu_offset_horizontal);
                frameLayout.setPadding(paddingValue, 0, paddingValue, offsetVertical);
                mOverlay.addView(frameLayout);

                mMenuOverflowItemsLayout = new LinearLayout(mContext);
                mMenuOverflowItemsLayout.setOrientation(LinearLayout.VERTICAL);
                mMenuOverflowItemsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                mMenuOverflowItemsLayout.setContentDescription(mContext.getString(R.string.menu_overflow));
                frameLayout.addView(mMenuOverflowItemsLayout);
            }
        }

        // Inflate view
        Debug.v("layoutId: %d", menuIconLayout);
        // Inflates only once. When either reference is already set, a repeat call skips the layout
        // and the items but still updates mMenuType, mViewActions and the overlay.
        if ((menuIconLayout != 0) && (mMenuNavigationItemsLayout == null) && (mImageButtonFab == null)) {
            final ViewGroup menuLayout = (ViewGroup) View.inflate(mContext, menuIconLayout, null);
            addView(menuLayout);

            // Refs
            mToolbarLayout = findViewById(R.id.toolbar_holder);
            mMenuNavigationItemsLayout = menuLayout.findViewById(R.id.navigation_bar_menu);
            // Non-navigation types hide the bar row and its backgrounds, so their items appear
            // only in the overflow list.
            if (mMenuType != MenuType.NAVIGATION) {
                View navigationBarBg1 = menuLayout.findViewById(R.id.navigation_bar_bg_1);
                if (navigationBarBg1 != null) {
                    navigationBarBg1.setVisibility(GONE);
                }
                View navigationBarBg2 = menuLayout.findViewById(R.id.navigation_bar_bg_2);
                if (navigationBarBg2 != null) {
                    navigationBarBg2.setVisibility(GONE);
                }
                if (mMenuNavigationItemsLayout != null) {
                    mMenuNavigationItemsLayout.setVisibility(GONE);
                }
            }
            mImageButtonFab = menuLayout.findViewById(R.id.button_fab);
            if (mImageButtonFab != null) {
                mImageButtonFab.setOnClickListener(mMnuClickListener);
            }
            mImageButtonPrimary = menuLayout.findViewById(R.id.button_action_primary);
            // Each button starts hidden, and these update calls also attach its click listener.
            updateButtonPrimary(0, false);
            mButtonSecondary = menuLayout.findViewById(R.id.button_action_secondary);
            updateButtonSecondary((AssetAssociable) null);
            mAssetTrayLayout = menuLayout.findViewById(R.id.asset_tray_layout);
            mImageButtonAssetTray = menuLayout.findViewById(R.id.button_asset_tray);
            updateButtonAssetTray(false);

            // Overflow menu button in the navigation bar
            if ((mMenuNavigationItemsLayout != null) && (overflowButtonCount != 0)) {
                final View menuAction = View.inflate(mContext, R.layout.menu_action_item_navigation, null);
                menuAction.setContentDescription(mContext.getString(R.string.menu));
                menuAction.findViewById(R.id.item_view).setOnClickListener(mMnuClickListener);
                ((ImageView) menuAction.findViewById(R.id.icon)).setImageDrawable(getDrawableAndStyleFromResourceId(R.drawable.ic_more_options_vertical));
                if (mMenuNavigationItemsLayout != null) {
                    mMenuNavigationItemsLayout.addView(menuAction);
                }
            }

            // Behaviour
            LayoutParams layoutParams = (LayoutParams) menuLayout.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.BOTTOM | gravity;
            // Lets vertical nested scrolls from scrolling content in this layout hide and show the
            // menu layout.
            ScrollBehavior<ViewGroup> scrollBehavior = new ScrollBehavior<>();
            ((LayoutParams) menuLayout.getLayoutParams()).setBehavior(scrollBehavior);

            // Fill in menu items
            for (final NavigationItemAsset navigationItemAsset : navigationItemAssets) {
                View itemView;
                View itemIcon;
                int itemIconTag;
                if (keepNumberOfIcons > 0) {
                    itemView = View.inflate(mContext, R.layout.menu_action_item_navigation, null);
                    itemIcon = itemView.findViewById(R.id.item_view);
                    itemIconTag = ICON_TAG_NAVIGATION;
                    if (mMenuNavigationItemsLayout != null) {
                        // Inserting at a fixed index reverses the load order: with items A then B
                        // the row becomes overflow, B, A. Overflow items inserted at 0 are
                        // reversed the same way.
                        mMenuNavigationItemsLayout.addView(itemView, overflowButtonCount);
                    }
                    keepNumberOfIcons--;
                } else {
                    itemView = View.inflate(mContext, R.layout.menu_action_item_overflow, null);
                    itemIcon = itemView.findViewById(R.id.item_view);
                    itemIconTag = ICON_TAG_OVERFLOW;
                    ((FrameLayout.LayoutParams) itemIcon.getLayoutParams()).gravity = gravity;
                    if (mMenuOverflowItemsLayout != null) {
                        mMenuOverflowItemsLayout.addView(itemView, 0);
                    }
                }

                final ImageView itemIconImageView = itemView.findViewById(R.id.icon);
                itemView.setTag(navigationItemAsset);
                itemIconImageView.setTag(itemIconTag);
                // Hides the overlay and restores the open icon directly, without animation, before
                // dispatching the item.
                itemIcon.setOnClickListener(itemClicked -> {
                    Debug.v();
                    if (mOverlay != null) {
                        mOverlay.setVisibility(GONE);
                    }
                    setupFabAsOpenMenu();
                    onMenuItemSelected(navigationItemAsset);
                });
                itemIcon.setTag(navigationItemAsset.getNavigationDestination());
                mMenuItems.add(itemView);
                // Items start unselected; the update*State methods apply the real bookmark and
                // note states later.
                setupMenuItemIcon(itemView, false);
                setupMenuItemText(itemView, false);
            }
        }
        // Leaves the overlay hidden and the floating button showing its open icon.
        closeMenu();
    }

    /**
     * Each call adds a separate overlay, which removes itself from this layout on a background tap
     * or the close button.
     */
    public void showAnnotationOverlay(@NonNull AnnotationAsset annotationAsset, @Nullable String annotationTitle) {
        Debug.v();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        FrameLayout overlayBackground = createOverlay();
        OnClickListener overlayDismiss = view -> {
            CustomCoordinatorLayout.this.removeView(overlayBackground);
        };
        overlayBackground.setVisibility(View.GONE);
        overlayBackground.setOnClickListener(overlayDismiss);
        addView(overlayBackground);

        ViewGroup overlayContent = (ViewGroup) inflater.inflate(R.layout.view_annotation_overlay, overlayBackground, false);
        // setOnClickListener makes the content clickable even with a null listener, so taps on it
        // are consumed instead of reaching the background's dismiss listener.
        overlayContent.setOnClickListener(null);
        overlayContent.findViewById(R.id.close).setOnClickListener(overlayDismiss);
        ContentWebView contentAnnotation = overlayContent.findViewById(R.id.content_web_view);
        contentAnnotation.setContent(annotationAsset, annotationAsset.getBody());
        if (!TextUtils.isEmpty(annotationTitle)) {
            TextView title = overlayContent.findViewById(R.id.title);
            title.setText(annotationTitle);
        }
        overlayBackground.addView(overlayContent);

        overlayContent.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom));
        // The content slides in from the bottom while animateIn fades the background in and makes
        // it visible.
        animateIn(overlayBackground);
    }

    public void syncUi(@NonNull String navigationDestination, @IdRes int resourceId) {
        Debug.v("navigationDestination: %s, resourceId: %d", navigationDestination, resourceId);
        // An id not found in this layout gives null, which the other overload accepts.
        syncUi(navigationDestination, findViewById(resourceId));
    }

    /**
     * The listener is reattached on every call; it toggles the tray and then notifies the host.
     * Each call ends by closing the tray and the menu.
     */
    public void updateButtonAssetTray(boolean show) {
        Debug.v();
        if (mImageButtonAssetTray != null) {
            mImageButtonAssetTray.setVisibility(show ? VISIBLE : GONE);
            mImageButtonAssetTray.setOnClickListener(view -> {
                Debug.v();
                toggleAssetTray();
                mViewActions.onButtonAssetTrayClick();
            });
        }
        if (mAssetTrayLayout != null) {
            mAssetTrayLayout.setVisibility(show ? VISIBLE : GONE);
        }
        closeAssetTray();
    }

    /**
     * A resource id of 0 clears the image. A tap closes the menu before the host sees it.
     */
    public void updateButtonPrimary(@DrawableRes int drawableResourceId, boolean show) {
        Debug.v();
        if (mImageButtonPrimary != null) {
            mImageButtonPrimary.setImageDrawable(drawableResourceId != 0 ?
                    ContextCompat.getDrawable(mContext, drawableResourceId) : null);
            mImageButtonPrimary.setVisibility(show ? VISIBLE : GONE);
            mImageButtonPrimary.setOnClickListener(view -> {
                closeMenu();
                mViewActions.onButtonPrimaryClick();
            });
        }
    }

    /**
     * The tap hands the host the same asset whose text is shown. A null asset hides the button.
     */
    public void updateButtonSecondary(@Nullable AssetAssociable assetAssociable) {
        Debug.v("assetAssociable: %s", assetAssociable);
        if (mButtonSecondary != null) {
            if (assetAssociable != null) {
                mButtonSecondary.setText(assetAssociable.getAssetAssociationButtonText());
                mButtonSecondary.setVisibility(VISIBLE);
                mButtonSecondary.setOnClickListener(view -> {
                    closeMenu();
                    mViewActions.onButtonSecondaryClick(assetAssociable);
                });
            } else {
                mButtonSecondary.setText(null);
                mButtonSecondary.setVisibility(GONE);
            }
        }
    }

    /**
     * Registers an outside indicator view for bookmarks or notes and starts it hidden, then
     * refreshes it from the stored syncable if one is set. Passing null drops the reference, and
     * other destinations are ignored.
     */
    public void syncUi(@NonNull String navigationDestination, @Nullable View view) {
        Debug.v("navigationDestination: %s, view: %s", navigationDestination, view);
        switch (navigationDestination) {
            case "create_bookmark":
                mImageBookmark = view;
                if (mImageBookmark != null) {
                    mImageBookmark.setVisibility(GONE);
                    if (mSyncable != null) {
                        updateBookmarkState(AssetHelper.loadBookmarkState(mContext, mSyncable, null));
                    }
                }
                break;
            case "create_note":
                mImageNote = view;
                if (mImageNote != null) {
                    mImageNote.setVisibility(GONE);
                    // Tapping the note indicator opens the same dialog as the menu item.
                    mImageNote.setOnClickListener(v -> showNote());
                    if (mSyncable != null) {
                        updateNoteState(AssetHelper.loadNoteState(mContext, mSyncable, null));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Empty or null text hides the button. A tap passes a null asset to the host.
     */
    public void updateButtonSecondary(@Nullable final String buttonText) {
        Debug.v("buttonText: %s", buttonText);
        if (mButtonSecondary != null) {
            if (TextUtils.isEmpty(buttonText)) {
                mButtonSecondary.setText(null);
                mButtonSecondary.setVisibility(GONE);
            } else {
                mButtonSecondary.setText(buttonText);
                mButtonSecondary.setVisibility(VISIBLE);
                mButtonSecondary.setOnClickListener(view -> {
                    closeMenu();
                    mViewActions.onButtonSecondaryClick(null);
                });
            }
        }
    }

    /**
     * Inner rather than static so it can reach mOverlay, mContext and closeAssetTray. A non-null
     * animation field means that direction has started, so repeated scroll events don't restart
     * it. Starting one direction cancels and clears the other.
     */
    public class ScrollBehavior<V extends View> extends Behavior<V> {

        private Animation mHideAnimation;
        private Animation mShowAnimation;

        ScrollBehavior() {
            Debug.v();
        }

        @Override
        public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int dxConsumed,
                                   int dyConsumed, int dxUnconsumed, int dyUnconsumed, @ViewCompat.NestedScrollType int type, @NonNull int[] consumed) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
            Debug.v();
            // Movement of more than 1 pixel either way is needed, which ignores jitter. Unconsumed
            // distance counts too, so scrolling past the content's edge still hides or shows the
            // layout.
            if (((dyConsumed > 1) || (dyUnconsumed > 1)) && (mHideAnimation == null)) {
                hideLayout(child);
            } else if (((dyConsumed < -1) || (dyUnconsumed < -1)) && (mShowAnimation == null)) {
                showLayout(child);
            }
        }

        @Override
        public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                           @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, @ViewCompat.NestedScrollType int type) {
            Debug.v("onStartNestedScroll");
            // Returning true for vertical scrolls is what makes onNestedScroll get called for
            // them.
            return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
        }

        @Override
        public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, @ViewCompat.NestedScrollType int type) {
            super.onStopNestedScroll(coordinatorLayout, child, target, type);
            Debug.v("onStopNestedScroll");
        }

        /**
         * The overlay is hidden at once so an open overflow list doesn't float over hidden
         * content. INVISIBLE at the end keeps the layout's space, and closeAssetTray also closes
         * the menu.
         */
        private void hideLayout(@NonNull final V child) {
            Debug.v();
            if (mOverlay != null) {
                mOverlay.setVisibility(GONE);
            }
            if (mShowAnimation != null) {
                mShowAnimation.cancel();
                mShowAnimation = null;
            }
            mHideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.view_animate_translate_alpha_out);
            mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    child.setVisibility(INVISIBLE);
                    closeAssetTray();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            child.startAnimation(mHideAnimation);
        }

        /**
         * mHideAnimation is cleared, so a later downward scroll can hide the layout again. The
         * floating button gets its open icon back because hideLayout closed the overlay.
         */
        private void showLayout(@NonNull final V child) {
            if (mHideAnimation != null) {
                mHideAnimation.cancel();
                mHideAnimation = null;
            }
            mShowAnimation = AnimationUtils.loadAnimation(mContext, R.anim.view_animate_translate_alpha_in);
            mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    child.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            child.startAnimation(mShowAnimation);
            setupFabAsOpenMenu();
        }
    }
}
