/*
 * Lists subscription purchase options as cards and reports a tap to the Actions callback. Each
 * card shows the option's price, billing period, banners and whether it is the current
 * subscription. setPurchaseOrderAssets stores the orders and runs notifyDataSetUpdated, which
 * derives two flags from the whole list before redrawing. bind then reads those flags together
 * with each order's product details. An order without product details is shown disabled with a
 * not-available price.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubscriptionHolder>
{
    public interface Actions
    {
        /**
         * Called with the order whose card was tapped. Only orders that have product details can
         * trigger it.
         */
        void onPurchaseOrderSelected(@NonNull PurchaseOrderAsset order);
    }

    private LayoutInflater mLayoutInflater;
    private ArrayList<PurchaseOrderAsset> mPurchaseOrders = new ArrayList<>();
    private Context mContext;
    private Actions mActions;
    /**
     * Starts true, and notifyDataSetUpdated clears it when it reaches an order that has a purchase
     * receipt.
     */
    private boolean mShowBanners;
    /**
     * Set when some order shows intro pricing, meaning it does not hide it and its product details
     * have an intro phase. It decides whether banners advertise intro prices or mark the best
     * value.
     */
    private boolean mHasIntroPricing;

    public SubscriptionAdapter(@NonNull Context context, @NonNull Actions actions)
    {
        mShowBanners = true;
        mContext = context;
        mActions = actions;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount()
    {
        return mPurchaseOrders.size();
    }

    public void notifyDataSetUpdated()
    {
        // The loop stops at the first order that shows intro pricing, so receipts on orders after
        // it are not checked when deciding about banners.
        for (PurchaseOrderAsset order : mPurchaseOrders)
        {
            // Hide banners if one of the purchase orders is purchased.
            if (order.getPurchaseReceipt() != null)
                mShowBanners = false;
            ProductDetails productDetails = order.getProductDetails();
            if (productDetails != null)
            {
                SubscriptionHelper.Details subscriptionDetails = new SubscriptionHelper.Details(productDetails);
                if (!order.hideIntroPricing() && subscriptionDetails.introPricingPhase != null)
                {
                    mHasIntroPricing = true;
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }

    public void setPurchaseOrderAssets(@NonNull ArrayList<PurchaseOrderAsset> purchaseOrders)
    {
        mPurchaseOrders = purchaseOrders;
        notifyDataSetUpdated();
    }

    @Override
    public void onBindViewHolder(@NonNull SubscriptionHolder holder, int position)
    {
        holder.bind();
    }

    @Override
    public @NonNull SubscriptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new SubscriptionHolder(mLayoutInflater.inflate(R.layout.subscription_option, parent, false));
    }

    class SubscriptionHolder extends RecyclerView.ViewHolder
    {
        private CardView optionHolder;
        private TextView banner;
        private TextView period;
        private TextView price;
        private TextView pricePeriod;
        private View currentSubscription;

        void bind()
        {
            // Reads the adapter position at bind time and uses it both to fetch the order and to
            // detect the last row.
            int position = getAdapterPosition();
            Debug.v("position: %d", position);

            PurchaseOrderAsset order = mPurchaseOrders.get(position);
            ProductDetails productDetails = order.getProductDetails();
            Debug.v("productDetails: %s", productDetails);

            if (order.getPurchaseReceipt() != null)
            {
                currentSubscription.setVisibility(View.VISIBLE);
                optionHolder.setSelected(true);
            }

            if (productDetails != null)
            {
                SubscriptionHelper.Details subscriptionDetails = new SubscriptionHelper.Details(productDetails);
                optionHolder.setEnabled(true);
                optionHolder.setAlpha(1.0f);
                optionHolder.setOnClickListener((View view) -> {
                    Debug.v();
                    mActions.onPurchaseOrderSelected(order);
                });

                // If any order in the list shows intro pricing, only orders that show their own
                // intro phase get the intro banner. Otherwise, and also for an order that hides
                // intro pricing, the last row gets the best value banner. For example, with three
                // orders and no intro pricing, only position 2 is marked.
                if (mShowBanners)
                {
                    if (mHasIntroPricing && !order.hideIntroPricing())
                    {
                        if (subscriptionDetails.introPricingPhase != null)
                        {
                            banner.setText(R.string.intro_price);
                            banner.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // The last option is marked as the best value.
                        if (position == mPurchaseOrders.size() - 1)
                        {
                            banner.setText(R.string.best_value);
                            banner.setVisibility(View.VISIBLE);
                        }
                    }
                }

                period.setText(order.getName());
                String pricePeriodText;
                // The price shows the intro price, and the period text is built line by line. One
                // billing cycle gives a for_first_x_period line. A count of 3 gives a per_x_period
                // line and a for_x_period line, both with the intro period. Either way a
                // then_x_per_y line with the base price and base period follows.
                if (!order.hideIntroPricing() && subscriptionDetails.introPricingPhase != null)
                {
                    int billingCycleCount = subscriptionDetails.introPricingPhase.getBillingCycleCount();
                    String introPeriod = SubscriptionHelper.getSubscriptionPeriod(mContext, subscriptionDetails.introPricingPhase);
                    price.setText(subscriptionDetails.introPricingPhase.getFormattedPrice());
                    pricePeriodText = mContext.getString(billingCycleCount == 1 ? R.string.for_first_x_period : R.string.per_x_period, introPeriod);
                    if (billingCycleCount > 1)
                        pricePeriodText = pricePeriodText + "\n" + mContext.getString(R.string.for_x_period, introPeriod);
                    String basePeriod = SubscriptionHelper.getSubscriptionPeriod(mContext, subscriptionDetails.basePlanPricingPhase);
                    String basePrice = subscriptionDetails.basePlanPricingPhase.getFormattedPrice();
                    pricePeriodText = pricePeriodText + "\n" + mContext.getString(R.string.then_x_per_y, basePrice, basePeriod);
                    pricePeriod.setText(pricePeriodText);
                }
                else
                {
                    // Without shown intro pricing, the card gives only the base plan price per
                    // base period.
                    price.setText(subscriptionDetails.basePlanPricingPhase.getFormattedPrice());
                    String basePeriod = SubscriptionHelper.getSubscriptionPeriod(mContext, subscriptionDetails.basePlanPricingPhase);
                    pricePeriod.setText(mContext.getString(R.string.per_x_period, basePeriod));
                }
            }
            else
            {
                // The card is disabled and faded to 70% opacity, and no click listener is set in
                // this branch.
                optionHolder.setEnabled(false);
                optionHolder.setAlpha(0.7f);
                price.setText(mContext.getString(R.string.not_available));
            }
        }

        private SubscriptionHolder(View view)
        {
            super(view);
            optionHolder = view.findViewById(R.id.subscription_option_holder);
            // Every card gets this background when its holder is created.
            optionHolder.setBackgroundResource(R.drawable.bg_subscription_option);
            banner = view.findViewById(R.id.banner);
            period = view.findViewById(R.id.period);
            price = view.findViewById(R.id.price);
            pricePeriod = view.findViewById(R.id.price_period);
            currentSubscription = view.findViewById(R.id.current_subscription);
        }
    }
}
