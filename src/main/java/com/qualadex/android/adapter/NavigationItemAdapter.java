/*
 * Lists navigation items in a RecyclerView, showing each item's name, a purchased-of-total count,
 * an optional icon and a lock mark. Data arrives through refreshAdapter, which replaces the list
 * and redraws every row; until then the list is null and the count is zero. Binding also sets each
 * row's click: a purchased item first notifies the context's callback, when it has one, and then
 * opens a fragment, while an unpurchased item opens the upgrade screen and logs an analytics event
 * with its id. The fragment path casts the context to Activity, so clicks on purchased rows need
 * an Activity context.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.NavigationItemsCallback;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NavigationItemAdapter extends RecyclerView.Adapter<NavigationItemAdapter.ListViewHolder> {

    private Context mContext;
    private FragmentManager mFragmentManager;
    private List<NavigationItemAsset> mNavigationItems;

    private NavigationItemsCallback mNavigationItemsCallback;

    public NavigationItemAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager) {
        this.mContext = context;
        this.mFragmentManager = fragmentManager;
        // The callback is optional and is set only when the context itself implements
        // NavigationItemsCallback; otherwise it stays null and startFragment skips the
        // notification.
        if (context instanceof NavigationItemsCallback) this.mNavigationItemsCallback = (NavigationItemsCallback) context;
    }

    /**
     * Holds the four row views, looked up once per inflated row so binding does not search the
     * layout again.
     */
    static class ListViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView status;
        ImageView menuIcon;
        ImageView lock;

        ListViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text);
            status = itemView.findViewById(R.id.status);
            menuIcon = itemView.findViewById(R.id.image);
            lock = itemView.findViewById(R.id.img_lock);
        }
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return new ListViewHolder(inflater.inflate(R.layout.navigation_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
        // Binding happens only after refreshAdapter has supplied a list, because getItemCount
        // reports zero while the list is null.
        NavigationItemAsset navigationItem = mNavigationItems.get(position);
        holder.title.setText(navigationItem.getName());
        // The helper gets both the singular and plural word along with the purchased and total
        // counts, so it can build the right phrase.
        holder.status.setText(Utils.getStatusText(mContext,
                mContext.getString(R.string.item),
                mContext.getString(R.string.items),
                navigationItem.getPurchasedAssetsCount(),
                navigationItem.getTotalAssetsCount()));

        // The resource name is built from the icon id, so id 7 gives "nav_icon_7". When the helper
        // reports failure the icon is set to GONE so the row collapses; both branches set
        // visibility because recycled rows would otherwise keep the previous item's state.
        if (Utils.setResourceDrawableFromString(mContext, holder.menuIcon,
                "nav_icon_" + navigationItem.getNavigationIconId())) {
            holder.menuIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.menuIcon.setVisibility(View.GONE);
        }

        setupItemOwnership(navigationItem, holder.itemView, holder.status, holder.lock);
    }

    /**
     * Set up the ownership state of the item. Determines if locked and sets click listener accordingly.
     * @param navigationItem The navigation item.
     * @param parentView The parent view.
     * @param status The status text view
     * @param locked The locked state ImageView.
     */
    private void setupItemOwnership(@NonNull NavigationItemAsset navigationItem, @NonNull View parentView, @NonNull TextView status,
                                    @NonNull ImageView locked) {

        // If purchased the user should be able to view the item, regardless if there is content available.
        boolean isAsset;
        // A row is shown as open only when the item is purchased and has at least one purchased
        // asset. A purchased item with a count of zero is dimmed and locked, yet the click
        // listener checks isPurchased alone, so it still opens.
        if (navigationItem.isPurchased() && navigationItem.getPurchasedAssetsCount() != 0) isAsset = true;
        else isAsset = false;

        status.setAlpha(isAsset ? 1.0f : 0.5f);
        locked.setVisibility(isAsset ? View.GONE : View.VISIBLE);

        // Each bind sets a new listener that captures this row's item, replacing the listener left
        // by the previous item on a recycled row.
        parentView.setOnClickListener(view -> {
            if (navigationItem.isPurchased()) {
                startFragment(navigationItem);
            } else {
                FragmentFactory.showUpgradeScreen(mContext);
                // The event properties hold the item id as text, under a key read from a string
                // resource.
                HashMap<String, String> properties = new HashMap<>();
                properties.put(mContext.getString(R.string.property_navigation_item_id), String.valueOf(navigationItem.getId()));
                Analytics.getInstance().trackEvent(R.string.event_selected_locked_feature, properties);
            }
        });

    }

    /**
     * Notifies the callback before navigating. When FragmentFactory has no fragment for the item,
     * setFragment handles it through the activity; otherwise the fragment is committed through
     * this adapter's FragmentManager.
     */
    private void startFragment(NavigationItemAsset navigationItem) {
        Debug.v(navigationItem);
        if (mNavigationItemsCallback != null) {
            mNavigationItemsCallback.onNavigationItemSelected(navigationItem);
        }
        Fragment fragment = FragmentFactory.getFragment((Activity) mContext, navigationItem);
        if (fragment == null) {
            FragmentFactory.setFragment((Activity) mContext, navigationItem);
        }
        else {
            FragmentFactory.commitFragment(mFragmentManager, fragment);
        }
    }

    @Override
    public int getItemCount() {
        return (mNavigationItems != null) ? mNavigationItems.size() : 0;
    }

    /**
     * Replaces the whole list and redraws every row; passing null empties the list, because
     * getItemCount treats null as zero.
     */
    public void refreshAdapter(ArrayList<NavigationItemAsset> products) {
        Debug.v();

        mNavigationItems = products;
        notifyDataSetChanged();
    }
}
