/*
 * Builds a wrapping row of tappable items from a list of associables, keeping only those whose
 * association context matches the one given. It orders them by their association order and then
 * inflates one view per item, each added in that order. Humankit attachments get a thumbnail card,
 * with a lock overlay and upgrade button when not purchased. Every other associable gets a plain
 * text button. Each tap opens the item and then notifies the optional listener. The layout hides
 * itself when no view was added.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexboxLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.HKHelper;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AssetAssociationFlexboxLayout extends FlexboxLayout {

    /**
     * Callback run after an item's own open action when the user taps it.
     */
    public interface AssetAssociableClickedListener {
        void onAssetAssociableClicked(AssetAssociable assetAssociable);
    }

    public AssetAssociationFlexboxLayout(Context context) {
        super(context);
        Debug.v();
    }

    public AssetAssociationFlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Debug.v();
    }

    public AssetAssociationFlexboxLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Debug.v();
    }

    /**
     * Rebuilds the whole layout on each call, so calling it twice never stacks up old views.
     * resourceType is only written into audio/video attachments' source properties. listener may
     * be null.
     */
    public void setAssociations(@NonNull ArrayList<AssetAssociable> associables, @NonNull String assetAContext, int resourceType, @Nullable AssetAssociableClickedListener listener) {
        Debug.v();

        // Always clear current layout contents.
        removeAllViews();

        // Filter by assetAssociationAssetAContext.
        ArrayList<AssetAssociable> filteredAssociables = new ArrayList<>();
        for (AssetAssociable assetAssociable : associables) {
            String assetAssociationAssetAContext = assetAssociable.getAssetAssociationAssetAContext();
            // Matching ignores case, so a context of "Intro" keeps items tagged "intro". An item
            // whose own context is null never matches, because equalsIgnoreCase(null) is false.
            if (assetAContext.equalsIgnoreCase(assetAssociationAssetAContext)) {
                filteredAssociables.add(assetAssociable);
            }
        }
        // The filtered copy replaces the parameter, so the sort below never reorders the caller's
        // list.
        associables = filteredAssociables;

        // Sort by assetAssociationOrder.
        Collections.sort(associables, (assetAssociable1, assetAssociable2) -> {
            int assetAssociationOrder1 = assetAssociable1.getAssetAssociationOrder();
            int assetAssociationOrder2 = assetAssociable2.getAssetAssociationOrder();
            return Integer.compare(assetAssociationOrder1, assetAssociationOrder2);
        });

        // Add each associable to the layout.
        for (AssetAssociable assetAssociable : associables) {
            Debug.v("assetAssociable: %s", assetAssociable);

            // Only attachments whose content type is Humankit take this branch. Any other
            // attachment, and any non-attachment, gets a plain button.
            if ((assetAssociable instanceof AttachmentAsset) && (MediaHelper.isMediaTypeHumankit(((AttachmentAsset) assetAssociable).getContentContentType()))) {
                final AttachmentAsset attachmentAsset = (AttachmentAsset) assetAssociable;
                Debug.v("humankitAttachment: %s", assetAssociable);

                // When Humankit is unavailable the item is skipped and adds no view. If every item
                // is skipped this way, the layout ends up hidden.
                if (HKHelper.getInstance().isHKAvailable()) {
                    // View.
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.asset_association_humankit, this, false);

                    // Click listener.
                    View.OnClickListener onClickListener = v -> {
                        MediaHelper.startMediaAttachments(getContext(), (AttachmentAsset) assetAssociable, null);
                        if (listener != null) {
                            listener.onAssetAssociableClicked(assetAssociable);
                        }
                    };

                    // Preview holder.
                    View previewHolderView = view.findViewById(R.id.image_preview_holder);
                    // The card's tap target is the preview holder, not the whole inflated view.
                    previewHolderView.setVisibility(View.VISIBLE);
                    previewHolderView.setOnClickListener(onClickListener);

                    // Holder button text.
                    TextView textView = previewHolderView.findViewById(R.id.button_interact);
                    textView.setText(assetAssociable.getAssetAssociationButtonText());

                    // Thumbnail.
                    String thumbnailUrl = attachmentAsset.getContentMetaAsHumankit().getContentThumbnailUrl();
                    ImageView imageView = previewHolderView.findViewById(R.id.image);
                    // The bundled thumbnail is set first, so the image is never blank when the URL
                    // is empty or while Picasso loads.
                    imageView.setImageResource(R.drawable.media_humankit_thumb);
                    if (!TextUtils.isEmpty(thumbnailUrl)) {
                        Picasso.get().load(thumbnailUrl).placeholder(R.drawable.media_humankit_thumb).into(imageView);
                    }

                    // Locked.
                    int attachmentId = attachmentAsset.getId();
                    // An attachment counts as locked unless its id is in the purchased-attachment
                    // id set. For example, id 42 with purchases {7, 9} is locked.
                    boolean isLocked = !PurchaseOrderHelper.getPurchaseAttachmentData(getContext()).purchasedAttachmentsIds.contains(attachmentId);
                    Debug.v("locked: %b", isLocked);
                    if (isLocked) {
                        // Show the lock overlay.
                        View generalPurposeLockedView = view.findViewById(R.id.humankit_overlay_lock);
                        generalPurposeLockedView.setVisibility(View.VISIBLE);

                        // Update frame title
                        TextView titleText = generalPurposeLockedView.findViewById(R.id.card_overlay_lock_title);
                        titleText.setText(R.string.model_locked);

                        // Update frame message
                        TextView messageText = generalPurposeLockedView.findViewById(R.id.card_overlay_lock_message);
                        messageText.setText(R.string.access_models_when_you_purchase_subscription_access);

                        // Wire-up click listener for upselling to subscriptions
                        View.OnClickListener subscriptionClickListener = v -> {
                            int assetId = assetAssociable.getAssetId();
                            // The upgrade screen gets the locked-Humankit source string and the
                            // asset id as text, so it can tell where the upsell came from.
                            FragmentFactory.showUpgradeScreen(getContext(), getContext().getString(R.string.property_upgrade_screen_source_locked_humankit), String.valueOf(assetId));
                        };
                        Button subscribeButton = generalPurposeLockedView.findViewById(R.id.card_overlay_lock_button);
                        // A trial period greater than zero switches the button to the trial
                        // wording. Zero or less shows the subscribe wording.
                        boolean allowTrial = App.getInstance(getContext()).getSubscriptionTrialPeriod() > 0;
                        subscribeButton.setText(allowTrial ? R.string.start_trial_now : R.string.subscribe_now);
                        subscribeButton.setOnClickListener(subscriptionClickListener);
                        subscribeButton.setContentDescription(getContext().getString(R.string.property_upgrade_screen_source_locked_humankit));
                    }

                    // Add to layout.
                    addView(view);
                }
            } else {
                // Stays null for non-attachments and for attachments that are not audio/video.
                // Only the audio/video case fills it and writes it out.
                String avResourceType = null;
                if (assetAssociable instanceof AttachmentAsset) {
                    final AttachmentAsset attachmentAsset = (AttachmentAsset) assetAssociable;

                    if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset)) {
                        avResourceType = getContext().getString(R.string.value_asset_association);

                        HashMap<String, String> sourceProperties = ((AttachmentAsset) assetAssociable).getSourceProperties();
                        // Stores resourceType and the association type in the attachment's
                        // source-property map before the button is built. Whatever reads those
                        // properties later then sees that this item came from an asset
                        // association.
                        sourceProperties.put(getContext().getString(R.string.property_av_resource_id), String.valueOf(resourceType));
                        sourceProperties.put(getContext().getString(R.string.property_av_resource_type), avResourceType);
                    }
                }

                // View.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.asset_association_button, this, false);

                // Button text.
                Button button = view.findViewById(R.id.button);
                button.setText(assetAssociable.getAssetAssociationButtonText());

                // Wire up click listener.
                button.setOnClickListener(v -> {
                    // The listener runs after the association is opened, and only if one was
                    // given.
                    Utils.openAssetAssociation(getContext(), assetAssociable);
                    if (listener != null) {
                        listener.onAssetAssociableClicked(assetAssociable);
                    }
                });

                // Add to layout.
                addView(view);
            }
        }

        // GONE rather than INVISIBLE, so an empty layout takes up no space, for example when
        // nothing matched the context.
        setVisibility(getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }
}
