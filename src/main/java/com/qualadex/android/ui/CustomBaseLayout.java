/*
 * Shows onboarding tooltips and an upgrade floating action button in an overlay holder that sits
 * above this layout's other children. A tip starts by clearing the previous one, resetting the
 * stored target position and creating an observer that watches global layout passes until the
 * tagged target view has a position on screen. It then renders the tooltip, arrow and pulse. Each
 * render first compares the layout size and target center with the values stored by the last
 * check, so repeated layout passes redraw only when something moved. A cleanup step removes the
 * tooltip, pulse and listener as its flags ask, and can report the dismissal to the tour callback.
 * Separately, the upgrade button is added or removed from product data and the user's upgrade
 * status.
 */
package com.qualadex.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.gson.Gson;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserHelper.UpgradeStatus;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.TiersUpgradeActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.BaseUpgradeFragment;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The holder is added in the constructor, before any children inflated from XML, and its maximum Z
 * draws the tooltip, pulse and button above them.
 */
public class CustomBaseLayout extends FrameLayout {

    /**
     * Flags are powers of two so they can be OR-ed, e.g. size changed and target moved gives 1|2|4
     * = 7; every result of checkUiState carries bit 1, so callers test only bits 2 and 4.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface UiState {
        int NO_CHANGE = 1;
        int ORIENTATION_CHANGE = 2;
        int LAYOUT_CHANGE = 4;
    }

    /**
     * Cleanup removes only the views with the tooltip and pulse ids from here, so an upgrade
     * button added to the same holder stays.
     */
    private FrameLayout mLayoutHolder;
    /**
     * Set by showUserOnboardingTip; cleanUp clears it only when it notifies and the observer has a
     * tour callback, so without a callback the reference stays after dismissal.
     */
    private TargetViewObserver mTargetViewObserver;

    /**
     * checkUpgradeFAB looks this tag up in the holder to decide whether a button already exists,
     * which keeps it to a single button.
     */
    final String FAB_TAG = "TAG_FAB_UPGRADE";

    /**
     * Zero means no size has been recorded yet, so the first check does not report a size change.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * The reset value -1 differs from the 0 stored when no target is found, so the first check
     * after a reset always reports a layout change, even for an untargeted tip.
     */
    private float mTargetX = -1;
    private float mTargetY = -1;

    /**
     * Each constructor builds the overlay holder through init, so it exists before any child from
     * XML is added.
     */
    public CustomBaseLayout(@NonNull Context context) {
        super(context);

        Debug.v();
        init(context);
    }

    public CustomBaseLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        Debug.v();
        init(context);
    }

    public CustomBaseLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Debug.v();
        init(context);
    }

    /**
     * Computes the target's center in window-content coordinates, compares it and the current size
     * with the stored values, then overwrites the stored values even when nothing changed. The
     * context must be an Activity whenever the tag resolves to a view.
     */
    private int checkUiState(@NonNull Context context, @Nullable Object tag) {
        Debug.v();

        int screenWidth = getWidth();
        int screenHeight = getHeight();
        int uiOrientationChange;
        float targetX = 0;
        float targetY = 0;
        int uiLayoutChange;
        int uiState;

        Debug.v("screenWidth w: %s, screenHeight: %s", screenWidth, screenHeight);

        // With no tag, or no view carrying it, the center stays (0, 0), which renderView reads as
        // "no target" and uses to center the tooltip.
        if (tag != null) {
            //
            // Find view with tag
            //

            View view = findViewWithTag(tag);

            Debug.v("view: %s", view);

            if (view != null) {
                Rect rect = new Rect();

                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

                // The visible display frame starts below system decorations such as a status bar;
                // subtracting its origin turns screen coordinates into coordinates inside the
                // window content.
                int topOffset = rect.top;
                int leftOffset = rect.left;

                Debug.v("topOffset: %s, leftOffset: %s", topOffset, leftOffset);

                int[] l = new int[2];

                view.getLocationOnScreen(l);

                // E.g. a view at screen (100, 300), 40 by 50 pixels, with offsets left 0 and top
                // 72, gives a center of 100 + 20 = 120 and 300 - 72 + 25 = 253.
                targetX = l[0] - leftOffset + ((float) view.getWidth() / 2);
                targetY = l[1] - topOffset + ((float) view.getHeight() / 2);
            }
        }

        Debug.v("targetX: %s, targetY: %s", targetX, targetY);

        //
        // Determine UI state
        //

        if (mScreenWidth != 0 && mScreenHeight != 0 && (mScreenWidth != screenWidth || mScreenHeight != screenHeight)) {
            // Any change of width or height against a recorded non-zero size sets this flag, not
            // only a rotation.
            uiOrientationChange = UiState.NO_CHANGE | UiState.ORIENTATION_CHANGE;
        } else {
            uiOrientationChange = UiState.NO_CHANGE;
        }

        // Floats are compared exactly, so a sub-pixel move also counts as a layout change.
        if (mTargetX != targetX || mTargetY != targetY) {
            uiLayoutChange = UiState.LAYOUT_CHANGE;
        } else {
            uiLayoutChange = UiState.NO_CHANGE;
        }

        // E.g. the first check after a reset has no recorded size, giving 1, and a center that
        // differs from -1, giving 4, so the result is 5.
        uiState = uiOrientationChange | uiLayoutChange;

        //
        // Update state
        //

        mScreenWidth = screenWidth;
        // Stored before any drawing, so the next layout pass compares against the position just
        // rendered.
        mScreenHeight = screenHeight;
        mTargetX = targetX;
        mTargetY = targetY;

        Debug.v("uiState: %d", uiState);

        return uiState;
    }

    /**
     * Each step is independent and guarded by its flag; views are found by id in the holder only,
     * and nothing fails when a view or the observer is absent.
     */
    private void cleanUp(boolean removeTooltip, boolean removeTarget, boolean removeObserver, boolean notifyListeners) {
        Debug.v("tooltip: %b, target: %b, listener: %b, userClosed: %b", removeTooltip, removeTarget, removeObserver, notifyListeners);

        // Remove layout listener

        if (removeObserver && mTargetViewObserver != null) {
            Debug.v("Removing layout listener");

            // Left in place, the listener would run check on every later layout pass and could
            // draw the tip again after dismissal.
            mTargetViewObserver.mCustomBaseLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mTargetViewObserver.mLayoutListener);
        }

        // Remove target

        if (removeTarget && mLayoutHolder != null) {
            View targetLayout = mLayoutHolder.findViewById(R.id.pulse);

            Debug.v("Removing target view: %s", targetLayout);

            if (targetLayout != null) {
                mLayoutHolder.removeView(targetLayout);
            }
        }

        // Remove tooltip

        if (removeTooltip && mLayoutHolder != null) {
            View tooltipLayout = mLayoutHolder.findViewById(R.id.tooltip);

            Debug.v("Removing tooltip view: %s", tooltipLayout);

            if (tooltipLayout != null) {
                mLayoutHolder.removeView(tooltipLayout);
            }
        }

        // Notify listeners

        if (notifyListeners && mTargetViewObserver != null && mTargetViewObserver.mTourInterface != null) {
            Debug.v("Notifying listeners");

            // Dropping the observer here means a later cleanup cannot notify the same callback
            // twice.
            mTargetViewObserver.mTourInterface.onDismiss();

            mTargetViewObserver = null;
        }
    }

    /**
     * Holds every argument of a tip so it can be rendered later; building it registers a global
     * layout listener and runs one check at once, and each later layout pass repeats the check
     * until cleanUp removes the listener.
     */
    private static class TargetViewObserver {

        CustomBaseLayout mCustomBaseLayout;
        Context mContext;
        TourHelper.TourInterface mTourInterface;
        TourHelper.TourConfig mTourConfig;
        String mTitle;
        String mText;
        Object mTag;
        boolean mDisableTarget;
        NavigationItemAsset mAction;
        String mTour;
        int mUserId;
        int mSequenceNumber;
        Object[] mParams;
        /**
         * Kept as a field so cleanUp can remove this exact listener instance.
         */
        ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

        TargetViewObserver(@NonNull CustomBaseLayout customBaseLayout, @NonNull Context context, @Nullable TourHelper.TourInterface tourInterface, @NonNull TourHelper.TourConfig tourConfig, @Nullable String title, @Nullable String text, @Nullable Object tag, boolean disableTarget, @Nullable NavigationItemAsset action, @NonNull String tour, int userId, int sequenceNumber, @Nullable Object... params) {
            Debug.v("title: %s, text: %s, tag: %s", title, text, tag);

            mCustomBaseLayout = customBaseLayout;
            mContext = context;
            mTourInterface = tourInterface;
            mTourConfig = tourConfig;
            mTitle = title;
            mText = text;
            mTag = tag;
            mDisableTarget = disableTarget;
            mAction = action;
            mTour = tour;
            mUserId = userId;
            mSequenceNumber = sequenceNumber;
            mParams = params;

            mLayoutListener = () -> {
                Debug.v();

                check();
            };

            // Set initial listener and check

            customBaseLayout.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);

            // The immediate check covers a target that is already laid out, when no further layout
            // pass may come.
            check();
        }

        /**
         * May render on many passes in a row; renderView's state comparison turns the calls
         * without a change into no-ops.
         */
        private void check() {
            Debug.v();

            if (isTargetReady(mCustomBaseLayout, mTag)) {
                CustomBaseLayout.renderFromObserver(mCustomBaseLayout, mContext, mTourConfig, mTitle, mText, mTag, mDisableTarget, mAction, mTour, mUserId, mSequenceNumber, mParams);
            }
        }

        private boolean isTargetReady(CustomBaseLayout customBaseLayout, Object tag) {
            Debug.v("tag: %s", tag);

            boolean ready = true;

            if (tag != null) {
                View view = customBaseLayout.findViewWithTag(tag);

                Debug.v("view: %s", view);

                if (view != null) {
                    int[] l = new int[2];

                    view.getLocationOnScreen(l);

                    // A view still at screen (0, 0), for example one not yet positioned, counts as
                    // not ready; a null tag counts as ready at once and leads to a centered
                    // tooltip.
                    ready = (l[0] > 0 || l[1] > 0);
                } else {
                    ready = false;
                }
            }

            Debug.v("ready: %b", ready);

            return ready;
        }

    }

    /**
     * Forwards its arguments to renderView unchanged.
     */
    static void renderFromObserver(CustomBaseLayout customBaseLayout, Context context, TourHelper.TourConfig tourConfig, String title, String text, Object tag, boolean disableTarget, NavigationItemAsset action, String tour, int userId, int sequenceNumber, Object[] params) {
        customBaseLayout.renderView(context, tourConfig, title, text, tag, disableTarget, action, tour, userId, sequenceNumber, params);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(@NonNull Context context) {
        Debug.v();

        mLayoutHolder = new FrameLayout(context);
        // The maximum Z draws the holder above every sibling, whatever their elevation.
        mLayoutHolder.setZ(Float.MAX_VALUE);

        addView(mLayoutHolder, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Close on touch outside tooltip

        mLayoutHolder.setOnTouchListener((v, e) -> {
            Debug.v("Touch outside the tooltip");

            // Touches not consumed by a child view reach this listener and dismiss the whole tip,
            // notifying the callback; the return value comes from this layout's own FrameLayout
            // touch handling, not from the holder's.
            cleanUp(true, true, true, true);

            return super.onTouchEvent(e);
        });
    }

    /**
     * Skips the work when neither size nor target changed, otherwise replaces the tooltip and
     * pulse but keeps the layout listener, positions the tooltip next to the target or in the
     * center, then records the tip through TourHelper.
     */
    private void renderView(@NonNull Context context, @NonNull TourHelper.TourConfig tourConfig, @Nullable String title, @Nullable String text, @Nullable Object tag, boolean disableTarget, @Nullable NavigationItemAsset action, @NonNull String tour, int userId, int sequenceNumber, @Nullable Object... params) {
        Debug.v("title: %s, text: %s, tag: %s, tour: %s, userId: %d, sequenceNumber: %d", title, text, tag, tour, userId, sequenceNumber);

        // Check if we need to draw new view

        int uiState = checkUiState(context, tag);
        // Bit tests on the flags from checkUiState.
        boolean uiOrientationChange = ((uiState & UiState.ORIENTATION_CHANGE) == UiState.ORIENTATION_CHANGE);
        boolean uiLayoutChange = ((uiState & UiState.LAYOUT_CHANGE) == UiState.LAYOUT_CHANGE);

        Debug.v("uiOrientationChange: %b, uiLayoutChange: %b", uiOrientationChange, uiLayoutChange);

        // The layout listener fires on every pass, and adding the tooltip itself triggers new
        // passes, so this guard stops endless re-inflation.
        if (!uiOrientationChange && !uiLayoutChange) {
            Debug.v("No change");
            return;
        }

        // Update views

        Debug.v("Rendering new layout");

        View tooltipLayout;
        TextView tooltipTitle;
        TextView tooltipText;
        Button tooltipButton;
        View tooltipClose;
        View tooltipArrowTop;
        View tooltipArrowBottom;
        View pulseLayout;

        // Clean up

        cleanUp(true, true, false, false);

        // Inflater

        LayoutInflater inflater = LayoutInflater.from(context);

        // Determine if a target is present

        boolean renderTarget = (mTargetX != 0 || mTargetY != 0);

        // (0, 0) is the value checkUiState stores when there is no tag or no matching view.
        Debug.v("renderTarget: %b", renderTarget);

        // Add tooltip view

        tooltipLayout = inflater.inflate(R.layout.view_tooltip, mLayoutHolder, true).findViewById(R.id.tooltip);

        // Title

        tooltipTitle = tooltipLayout.findViewById(R.id.tooltip_title);

        // Title and text are parsed as HTML; null or empty hides the view so it takes no space.
        if (!TextUtils.isEmpty(title)) {
            tooltipTitle.setText(Html.fromHtml(title));
        } else {
            tooltipTitle.setVisibility(GONE);
        }

        // Text

        tooltipText = tooltipLayout.findViewById(R.id.tooltip_text);

        if (!TextUtils.isEmpty(text)) {
            tooltipText.setText(Html.fromHtml(text));
        } else {
            tooltipText.setVisibility(GONE);
        }

        // Button

        tooltipButton = tooltipLayout.findViewById(R.id.tooltip_button);

        // The button navigates to the action's destination, then removes everything, including the
        // listener, and notifies the callback.
        if (action != null) {
            tooltipButton.setText(Html.fromHtml(action.getName()));

            // Set icon for home

            if (NavigationDestination.isHome(action.getNavigationDestination())) {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_home);

                if (drawable != null) {
                    // Mutating first keeps the color filter off other drawables loaded from the
                    // same resource.
                    drawable.mutate();
                    drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.text_primary), PorterDuff.Mode.SRC_ATOP));
                }

                // A null drawable is accepted and leaves the button without a start icon.
                tooltipButton.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            }

            tooltipButton.setOnClickListener((v) -> {
                Debug.v("Clicked on tooltip");

                // This cast requires the context to be an Activity.
                FragmentFactory.setFragment((Activity) context, action);

                cleanUp(true, true, true, true);
            });
        } else {
            tooltipButton.setVisibility(GONE);
        }

        // Close button

        tooltipClose = tooltipLayout.findViewById(R.id.close);
        tooltipClose.setOnClickListener((v) -> {
            Debug.v("Clicked on close button");

            // Unlike a touch outside or the action button, closing leaves the pulse view in the
            // holder, because removeTarget is false.
            cleanUp(true, false, true, true);
        });

        // Arrows

        // Width must be given in order to calculate the height of onboarding layout. Height has to be 0 as initial start value
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(mScreenWidth, View.MeasureSpec.AT_MOST);
        // Measuring gives the tooltip's natural height before layout; the lower-half placement
        // needs it to set the tooltip above the target.
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mLayoutHolder.measure(widthSpec, heightSpec);
        int tooltipWidth = tooltipLayout.getMeasuredWidth();
        int tooltipHeight = tooltipLayout.getMeasuredHeight();
        Debug.v("tooltipWidth: %s, tooltipHeight: %s", tooltipWidth, tooltipHeight);

        // Distance of the clamped target from the horizontal center, used as the X of the visible
        // arrow.
        int arrowOffset;
        tooltipArrowTop = tooltipLayout.findViewById(R.id.tooltip_arrow_top);
        tooltipArrowBottom = tooltipLayout.findViewById(R.id.tooltip_arrow_bottom);

        if (renderTarget) {
            Debug.v("Creating tooltip");

            float targetX = mTargetX;

            // Clamp target position to the allowed horizontal range

            int minDimension = context.getResources().getDimensionPixelSize(R.dimen.user_onboarding_tooltip_min);
            // E.g. a width of 1080 and a minimum of 60 allow 60 to 1020; a target at 30 is clamped
            // to 60, so arrowOffset is 60 - 540 = -480.
            int maxDimension = mScreenWidth - minDimension;

            if (targetX < minDimension) {
                targetX = minDimension;
            } else if (targetX > maxDimension) {
                targetX = maxDimension;
            }

            // Offset for center position

            arrowOffset = (int) (targetX - mScreenWidth / 2);

            // Position Y

            if (mTargetY < ((float) mScreenHeight / 2)) {
                // Top

                // Hide bottom arrow and position layout below target

                tooltipArrowBottom.setVisibility(GONE);

                // In the upper half, the tooltip's top edge sits at the target center with the
                // arrow pointing up.
                tooltipLayout.setY(mTargetY);

                // Position arrow pointing to target

                tooltipArrowTop.setX(arrowOffset);
            } else {
                // Bottom

                // Hide top arrow and position layout above target

                tooltipArrowTop.setVisibility(GONE);

                // In the lower half, the tooltip is lifted by its measured height, e.g. a target
                // at 1500 with a height of 300 puts its top at 1200.
                tooltipLayout.setY(mTargetY - tooltipHeight);

                // Position arrow pointing to target

                tooltipArrowBottom.setX(arrowOffset);
            }

            // The pulse uses the unclamped center, so it stays on the real view even when the
            // arrow was clamped, e.g. a size of 100 and a center at 120 give X 70.
            if (!disableTarget) {
                // Build and draw pulsing target.

                Debug.v("Creating pulse view");

                float pulseSize = context.getResources().getDimension(R.dimen.user_onboarding_pulse_layout_size);

                pulseLayout = inflater.inflate(R.layout.pulse_view, mLayoutHolder, true).findViewById(R.id.pulse);
                pulseLayout.setX(mTargetX - pulseSize / 2);
                pulseLayout.setY(mTargetY - pulseSize / 2);
            }
        } else {
            // Remove arrows

            tooltipArrowTop.setVisibility(GONE);
            tooltipArrowBottom.setVisibility(GONE);

            // Set gravity to center

            FrameLayout.LayoutParams layoutParams = (LayoutParams) tooltipLayout.getLayoutParams();

            // The cast relies on the tooltip having been inflated into the FrameLayout holder,
            // which gives it FrameLayout parameters.
            layoutParams.gravity = Gravity.CENTER;

            tooltipLayout.setLayoutParams(layoutParams);
        }

        // Track

        TourHelper.trackEvent(context, tour, tourConfig, userId, sequenceNumber, title, text, params);

        // Update

        TourHelper.updateUniqueKey(context, tour, userId, sequenceNumber);
    }

    /**
     * Leaves the upgrade screens alone; otherwise it adds the button when the user is entitled and
     * none exists, removes it when not entitled, and does nothing when the state already matches.
     * The context must be a FragmentActivity, and any exception is logged and swallowed.
     */
    public void checkUpgradeFAB(@NonNull Context context) {
        Debug.v();

        if (context instanceof TiersUpgradeActivity) {
            return;
        }

        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.container);

        if (fragment instanceof BaseUpgradeFragment) {
            return;
        }

        try {
            String data = AssetHelper.loadProductVar(context, context.getString(R.string.fab_upgrade), null);
            // With no product data, the method does nothing, and an existing button is left in
            // place.
            if (data != null) {
                UpgradeStatus.Status status = UserHelper.getUpgradeStatus(context).status;
                // Every status other than these two counts as entitled.
                boolean entitlement = !UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(status) && !UpgradeStatus.Status.NOT_UPGRADEABLE_APP.equals(status);
                ExtendedFloatingActionButton fab = (ExtendedFloatingActionButton) mLayoutHolder.findViewWithTag(FAB_TAG);

                if (!entitlement && fab != null) {
                    mLayoutHolder.removeView(fab);
                } else if (entitlement && fab == null) {
                    // build FAB

                    UpgradeFABData upgradeFABData = new Gson().fromJson(data, UpgradeFABData.class);

                    fab = new ExtendedFloatingActionButton(context);
                    fab.setTag(FAB_TAG);

                    // layout params

                    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // Top-right is the default, and any position string not listed below keeps it.
                    int gravity = Gravity.TOP | Gravity.RIGHT;

                    if (!TextUtils.isEmpty(upgradeFABData.position)) {
                        switch (upgradeFABData.position) {
                            case "topLeft":
                                gravity = Gravity.TOP | Gravity.LEFT;
                                break;
                            case "bottomLeft":
                                gravity = Gravity.BOTTOM | Gravity.LEFT;
                                break;
                            case "bottomRight":
                                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                                break;
                        }
                    }

                    layoutParams.gravity = gravity;
                    // The same margins are set on all four sides, so whichever corner gravity
                    // picks gets an inset.
                    layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.fab_upgrade_margin_vertical);
                    layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.fab_upgrade_margin_vertical);
                    layoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.fab_upgrade_margin_horizontal);
                    layoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.fab_upgrade_margin_horizontal);

                    fab.setLayoutParams(layoutParams);
                    fab.setPadding(context.getResources().getDimensionPixelSize(R.dimen.global_padding_large), 0, context.getResources().getDimensionPixelSize(R.dimen.global_padding_large), 0);

                    // properties

                    if (!TextUtils.isEmpty(upgradeFABData.text)) {
                        fab.setText(upgradeFABData.text);
                    }

                    if (!TextUtils.isEmpty(upgradeFABData.icon)) {
                        int iconResId = Utils.getResourceDrawableFromString(context, upgradeFABData.icon);
                        // A resource id of 0 means no drawable matched the name, so no icon is
                        // set.
                        if (iconResId != 0) {
                            fab.setIcon(ContextCompat.getDrawable(context, iconResId));
                        }
                    }

                    if (!TextUtils.isEmpty(upgradeFABData.color)) {
                        // Color.parseColor throws on an unparseable string; the catch below then
                        // skips the addView, so no button appears.
                        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(upgradeFABData.color)));
                    }

                    fab.setTextColor(ContextCompat.getColor(context, R.color.white));
                    fab.setTypeface(null, Typeface.BOLD);
                    fab.setGravity(Gravity.CENTER);
                    fab.setIconTint(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));

                    // event

                    fab.setOnClickListener(v -> {
                        Debug.v();

                        // The upgrade screen is opened, then the tap is recorded in analytics.
                        FragmentFactory.showUpgradeScreen(context, context.getResources().getString(R.string.property_fab_upgrade), null);

                        Analytics.getInstance().trackEvent(R.string.event_tapped_on_fab_upgrade);
                    });

                    // Added last, after every property is set, so a failure earlier leaves the
                    // holder without a half-built button.
                    mLayoutHolder.addView(fab);
                }
            }
        } catch (Exception e) {
            // Exceptions from JSON parsing, resources or color parsing end up here and are only
            // logged.
            Debug.v(e);
        }
    }

    /**
     * Allows one tip at a time. The previous tooltip, pulse and listener are removed without
     * notifying its callback before a new observer takes over.
     */
    public void showUserOnboardingTip(@NonNull Context context, @Nullable TourHelper.TourInterface tourInterface, @NonNull TourHelper.TourConfig tourConfig, @Nullable String title, @Nullable String text, @Nullable Object tag, boolean disableTarget, @Nullable NavigationItemAsset action, @NonNull String tour, int userId, int sequenceNumber, @Nullable Object... params) {
        Debug.v("title: %s, text: %s, tag: %s, tour: %s, userId: %d, sequenceNumber: %d", title, text, tag, tour, userId, sequenceNumber);

        // Clean up

        cleanUp(true, true, true, false);

        // Resetting to -1 makes the next check report a layout change, so a tip aimed at the same
        // target as before is still drawn.
        mTargetX = -1;
        mTargetY = -1;

        // Add view listener

        mTargetViewObserver = new TargetViewObserver(this, context, tourInterface, tourConfig, title, text, tag, disableTarget, action, tour, userId, sequenceNumber, params);
    }

    /**
     * Gson fills these fields from the product data JSON; keys that are missing leave them null,
     * which the empty checks in checkUpgradeFAB treat as "not set".
     */
    private static class UpgradeFABData {

        public String text;
        public String position;
        public String color;
        public String icon;

    }

}
