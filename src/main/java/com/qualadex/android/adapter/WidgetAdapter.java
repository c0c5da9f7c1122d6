/*
 * Feeds a RecyclerView of dashboard navigation items whose row layout and holder class are chosen
 * from a widget-type string fixed at construction. setNavigationItemAssets swaps the backing list
 * and asks for a full rebind. onBindViewHolder then hands off to each holder's bind(), which reads
 * its own item from the shared list by adapter position. Taps open the item's fragment, or the
 * upgrade screen for unpurchased reference items, and record an analytics event built by
 * sendSelectedItemAnalytics.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetAdapter
        extends RecyclerView.Adapter {

    /**
     * Used for inflation, resources and the content resolver, and cast to Activity when an item is
     * tapped, so taps only work if the adapter was built with an Activity context.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Decides the row layout for every item, because onCreateViewHolder switches on it and ignores
     * viewType; it is also sent as an analytics property. A null value makes that String switch
     * throw a NullPointerException.
     */
    private String mWidgetType;
    /**
     * Starts empty so getItemCount returns 0 before any data arrives; setNavigationItemAssets
     * replaces the whole reference.
     */
    private ArrayList<NavigationItemAsset> mNavigationItemAssets = new ArrayList<>();

    public WidgetAdapter(@NonNull Context context, String widgetType) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mWidgetType = widgetType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Since viewType is unused, all rows in one adapter share a layout; for example
        // "test_prep" gives a pill-button WidgetNameHolder for every position.
        switch (mWidgetType) {
            case "directory":
                return new WidgetImageAndNameHolder(
                        mLayoutInflater.inflate(
                                R.layout.dashboard_widget_directory_item,
                                parent,
                                false
                        )
                );
            case "media_library":
                return new WidgetLibraryHolder(
                        mLayoutInflater.inflate(
                                R.layout.dashboard_widget_library_item,
                                parent,
                                false
                        )
                );
            case "reference":
                return new WidgetReferenceHolder(
                        mLayoutInflater.inflate(
                                R.layout.dashboard_widget_reference_item,
                                parent,
                                false
                        )
                );
            // Both types share the pill-button layout; WidgetNameHolder's constructor widens and
            // enlarges the text only for "recommended_queue".
            case "recommended_queue":
            case "test_prep":
                return new WidgetNameHolder(
                        mLayoutInflater.inflate(
                                R.layout.dashboard_widget_pill_button,
                                parent,
                                false
                        )
                );
            case "tiles":
                return new WidgetNameHolder(
                        mLayoutInflater.inflate(
                                R.layout.dashboard_widget_tile,
                                parent,
                                false
                        )
                );
            default:
                // The anonymous holder wraps an empty View and does not implement
                // ViewHolderBinder, so onBindViewHolder skips it and unknown widget types render
                // blank rows.
                return new RecyclerView.ViewHolder(new View(mContext)) {};
        }
    }

    /**
     * Set asset(s),
     * invoking update UI
     */
    public void setNavigationItemAssets(@NonNull ArrayList<NavigationItemAsset> navigationItemAssets) {
        // The caller's list object itself is stored, and holders read from it at bind time;
        // notifyDataSetChanged rebinds every visible row.
        mNavigationItemAssets = navigationItemAssets;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binders look up their item through getAdapterPosition instead of using the position
        // argument, and holders without the interface are left untouched.
        if (holder instanceof ViewHolderBinder) {
            ((ViewHolderBinder) holder).bind();
        }
    }

    @Override
    public int getItemCount() {
        return mNavigationItemAssets.size();
    }

    /**
     * Builds a map keyed by string resources holding the item id, item name, group id and widget
     * type, then fires the selected-nav-item event through the Analytics singleton.
     */
    private void sendSelectedItemAnalytics(@NonNull NavigationItemAsset navigationItemAsset) {
        final HashMap<String, String> properties = new HashMap<>();
        properties.put(
                mContext.getString(R.string.property_nav_item_id),
                String.valueOf(navigationItemAsset.getId())
        );
        properties.put(
                mContext.getString(R.string.property_nav_item_name),
                navigationItemAsset.getName()
        );
        properties.put(
                mContext.getString(R.string.property_nav_group_id),
                String.valueOf(navigationItemAsset.getNavigationGroupId())
        );
        properties.put(
                mContext.getString(R.string.property_widget_type),
                mWidgetType
        );
        // The group lookup runs through the content resolver on every tap; when it returns null,
        // the group-name property is left out instead of being sent empty.
        NavigationGroupAsset navigationGroupAsset = AssetHelper.loadNavigationGroup(mContext.getContentResolver(), navigationItemAsset.getNavigationGroupId());
        if (navigationGroupAsset != null) {
            properties.put(mContext.getString(R.string.property_nav_group_name), navigationGroupAsset.getName());
        }
        Analytics.getInstance().trackEvent(R.string.event_selected_nav_item, properties);
    }

    /**
     * Base holder for image-plus-name rows. The status and lock views are optional in the layout,
     * which is why bind checks them for null. The bound item is kept in a field so subclasses and
     * the click lambda can read it after bind.
     */
    private class WidgetImageAndNameHolder
            extends RecyclerView.ViewHolder
            implements ViewHolderBinder {

        ImageView mImage;
        TextView mName;
        TextView mStatus;
        ImageView mLock;
        NavigationItemAsset mNavigationItemAsset;

        private WidgetImageAndNameHolder(@NonNull View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.image);
            mName = itemView.findViewById(R.id.name);
            mStatus = itemView.findViewById(R.id.status);
            mLock = itemView.findViewById(R.id.lock);
        }

        @Override
        public void bind() {
            // The position is read at bind time, and the item found there replaces the one left
            // from any earlier binding of this recycled holder.
            int position = getAdapterPosition();
            mNavigationItemAsset = mNavigationItemAssets.get(position);
            // The drawable name is built from the icon id, so icon id 7 gives "nav_icon_7", which
            // is then resolved to a resource id.
            int resResourceId = Utils.getResourceDrawableFromString(mContext, "nav_icon_" + mNavigationItemAsset.getNavigationIconId());
            mImage.setImageResource(resResourceId);
            mName.setText(mNavigationItemAsset.getName());
            if (mStatus != null) {
                mStatus.setText(
                        Utils.getStatusText(
                                mContext,
                                mContext.getString(R.string.item),
                                mContext.getString(R.string.items),
                                mNavigationItemAsset.getPurchasedAssetsCount(),
                                mNavigationItemAsset.getTotalAssetsCount()
                        )
                );
                // Status is dimmed to half opacity when nothing is purchased: 0 of 12 gives alpha
                // 0.5, while 3 of 12 gives 1.0.
                mStatus.setAlpha(mNavigationItemAsset.getPurchasedAssetsCount() == 0 ? 0.5f : 1.0f);
            }
            // The lock shows under the same zero-purchased condition that dims the status text.
            if (mLock != null) {
                mLock.setVisibility(
                        mNavigationItemAsset.getPurchasedAssetsCount() == 0 ? View.VISIBLE : View.GONE
                );
            }
            // The listener is replaced on every bind so a recycled row opens the item it now
            // shows; it reads the holder field, which holds the latest bound item.
            itemView.setOnClickListener(view -> {
                // The context cast throws ClassCastException on tap unless the adapter was built
                // with an Activity.
                FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset);

                // Track analytics event
                sendSelectedItemAnalytics(mNavigationItemAsset);
            });
        }
    }

    /**
     * Library rows reuse the base binding, then tint a background square with the item's color.
     */
    private class WidgetLibraryHolder
            extends WidgetImageAndNameHolder {

        private View mBgSquare;

        private WidgetLibraryHolder(@NonNull View itemView) {
            super(itemView);
            mBgSquare = itemView.findViewById(R.id.bg_square);
        }

        @Override
        public void bind() {
            super.bind();
            final int color =
                    Utils.getNavigationItemColor(
                            mContext,
                            mNavigationItemAsset
                    );
            // A ColorStateList whose only state set is empty matches every state, so the square
            // shows this one color whether pressed, selected or idle.
            mBgSquare.setBackgroundTintList(
                    new ColorStateList(
                            new int[][] {
                                    new int[] { }
                            },
                            new int[] {
                                    color
                            }
                    )
            );
        }
    }

    /**
     * Reference rows show either a tinted icon or, when no icon resource is found, a solid color
     * strip, and send unpurchased items to the upgrade screen. Its own mLock field hides the base
     * class field but is looked up from the same view id.
     */
    private class WidgetReferenceHolder
            extends WidgetImageAndNameHolder {

        private View mCardView;
        private View mCardColor;
        private View mLock;
        private int mCardViewLeftMargin;

        private WidgetReferenceHolder(@NonNull View itemView) {
            super(itemView);
            mCardView = itemView.findViewById(R.id.card_view);
            mCardColor = itemView.findViewById(R.id.card_color);
            mLock = itemView.findViewById(R.id.lock);
            // The layout's original left margin is saved so that an icon row bound after a
            // color-strip row on a recycled view can restore it.
            mCardViewLeftMargin = ((FrameLayout.LayoutParams) mCardView.getLayoutParams()).leftMargin;
        }

        @Override
        public void bind() {
            // super.bind() already sets the image, name, status and a click listener that opens
            // the item; the code below replaces the image and, for unpurchased items, the
            // listener.
            super.bind();

            // Color
            int color = Utils.getNavigationItemColor(mContext, mNavigationItemAsset);

            // Image
            int resResourceId = Utils.getResourceDrawableFromString(mContext, "nav_icon_" + mNavigationItemAsset.getNavigationIconId());
            // A non-zero id shows the icon tinted with the item color and restores the saved
            // margin; zero hides the icon and shows a color strip with a large-padding margin
            // instead.
            if (resResourceId != 0) {
                Drawable drawable = ContextCompat.getDrawable(mContext, resResourceId);
                if (drawable != null) {
                    // mutate() gives this drawable its own state, so the color filter does not
                    // tint other uses of the same resource.
                    drawable.mutate();
                    // SRC_ATOP paints the color only over the icon's opaque pixels, which keeps
                    // its shape.
                    drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                }
                mImage.setImageDrawable(drawable);
                mImage.setVisibility(View.VISIBLE);
                mCardColor.setVisibility(View.GONE);
                ((FrameLayout.LayoutParams) mCardView.getLayoutParams()).leftMargin = mCardViewLeftMargin;
            } else {
                Debug.v("Color: %s", color);
                mImage.setVisibility(View.GONE);
                mCardColor.setVisibility(View.VISIBLE);
                mCardColor.setBackgroundColor(color);
                ((FrameLayout.LayoutParams) mCardView.getLayoutParams()).leftMargin =
                        mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_large);
            }

            // Title
            float deviceFontSize = mContext.getResources().getDimension(R.dimen.text_size_14) / mContext.getResources().getDisplayMetrics().density;
            // The default size is the 14 dimension's pixel size divided by display density, for
            // example 42 px at density 3.0 gives 14. That value is passed as the fallback to
            // loadProductVar, and the one-argument setTextSize treats the result as sp.
            mName.setTextSize(AssetHelper.loadProductVar(mContext, mContext.getString(R.string.card_title_font_size), deviceFontSize));
            mName.setLines(1);

            // Lock
            mLock.setVisibility(mNavigationItemAsset.isPurchased() ? View.GONE : View.VISIBLE);

            // Click
            if (!mNavigationItemAsset.isPurchased()) {
                // Only unpurchased items replace the listener set by super.bind(), so purchased
                // items keep opening their fragment. The upgrade source string embeds the item id,
                // and the same analytics event is sent on both paths.
                itemView.setOnClickListener(view -> {

                    // Show upgrade screen
                    FragmentFactory.showUpgradeScreen(
                            mContext,
                            mContext.getString(R.string.property_upgrade_screen_source_home_screen_nav_item_header_x, mNavigationItemAsset.getId()),
                            null
                    );

                    // Track analytics event
                    sendSelectedItemAnalytics(mNavigationItemAsset);
                });
            }
        }
    }

    /**
     * Text-only holder whose whole item view is cast to TextView, so its layouts must have a
     * TextView root.
     */
    private class WidgetNameHolder
            extends RecyclerView.ViewHolder
            implements ViewHolderBinder {

        private WidgetNameHolder(@NonNull View itemView) {
            super(itemView);
            // Applied once at creation, which works because mWidgetType never changes for this
            // adapter. Inflating with a parent gives the root LayoutParams, so getLayoutParams is
            // non-null here. The text size is passed in raw pixels.
            if ("recommended_queue".equals(mWidgetType)) {
                itemView.setSelected(true);
                final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = mContext.getResources().getDimensionPixelSize(R.dimen.dashboard_widget_pill_button_width_large);
                ((TextView) itemView).setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.text_size_16));
            }
        }

        @Override
        public void bind() {
            int position = getAdapterPosition();
            // A final local instead of a field, so each click lambda captures the item bound at
            // that moment.
            final NavigationItemAsset navigationItemAsset = mNavigationItemAssets.get(position);
            ((TextView) itemView).setText(navigationItemAsset.getName());
            itemView.setOnClickListener(view -> {
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);

                // Track analytics event
                sendSelectedItemAnalytics(navigationItemAsset);
            });
        }
    }

}
