/*
 * Builds, on a background thread, the flat list of attachment rows that the attachments adapter
 * shows for one navigation item. When the item carries category ids, every supported attachment in
 * those categories becomes an owned row. Otherwise, attachments of the item's category type are
 * split into owned rows first. Those are followed by one section per purchase order that offers
 * unowned ones, and each section is headed by a row holding only that order.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.adapter.AttachmentsAdapter;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class AttachmentsListLoader extends AsyncTaskLoader<ArrayList<AttachmentsAdapter.AttachmentHolder>> {

    /**
     * Set at construction and read only in loadInBackground. Its extra ints select the category
     * path, and its resource id selects the category-type path.
     */
    private NavigationItemAsset mNavigationItemAsset;

    public AttachmentsListLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        Debug.v();
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        // Calls forceLoad on each start, so every start reruns loadInBackground instead of reusing
        // an earlier result.
        forceLoad();
    }

    @Nullable
    @Override
    public ArrayList<AttachmentsAdapter.AttachmentHolder> loadInBackground() {
        Debug.v();
        final Context context = getContext();
        final ArrayList<AttachmentsAdapter.AttachmentHolder> attachmentHolders = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        PurchaseOrderHelper.Data data;
        ArrayList<AttachmentAsset> attachments;
        AttachmentsAdapter.AttachmentHolder attachmentHolder;
        // A null or empty extra-int array falls through to the purchase-order path, while a
        // non-empty one returns from inside this branch. That early return is why data and
        // attachments can be assigned only in the else branch yet used after it.
        if (mNavigationItemAsset.getExtraInts() != null && mNavigationItemAsset.getExtraInts().length != 0) {
            // Supported attachments of the given categories, all treated as owned
            List<AttachmentAsset> attachmentAssets = AssetHelper.loadSupportedAttachmentsForCategories(context, mNavigationItemAsset.getExtraInts());
            for (AttachmentAsset attachmentAsset : attachmentAssets) {
                attachmentHolder = new AttachmentsAdapter.AttachmentHolder();
                attachmentHolder.attachmentAsset = attachmentAsset;
                attachmentHolder.owned = true;
                attachmentHolders.add(attachmentHolder);
            }
            Debug.v("Loading attachments time: %dms", (System.currentTimeMillis() - startTime));
            return attachmentHolders;
        } else {
            // Otherwise, group the category type's attachments by purchase order
            data = PurchaseOrderHelper.getPurchaseAttachmentData(context);
            Debug.v("Loading purchase receipts time: %dms", (System.currentTimeMillis() - startTime));

            startTime = System.currentTimeMillis();
            attachments = AssetHelper.loadAttachmentsForCategoryTypeId(
                    context,
                    mNavigationItemAsset.getResourceId());
            Debug.v("Attachments: %s", attachments);
            Debug.v("Loading attachment time: %dms", (System.currentTimeMillis() - startTime));
        }

        ArrayList<AttachmentsAdapter.AttachmentHolder> purchasedAttachmentHolders = new ArrayList<>();
        // There is one section per available order asset, indexed the same way, so section i
        // always belongs to data.availableOrderAssets.get(i).
        int sections = data.availableOrderAssets.size();
        Debug.v("sections: %d", sections + 1);
        final ArrayList<ArrayList<AttachmentsAdapter.AttachmentHolder>> sectionAttachmentHolders = new ArrayList<>();
        for (int section = 0; section < sections; section++) {
            sectionAttachmentHolders.add(new ArrayList<AttachmentsAdapter.AttachmentHolder>());
        }
        for (AttachmentAsset attachment : attachments) {
            Debug.v("attachment: %s", attachment.getName());
            // Attachments whose content type is not supported are dropped entirely, whether
            // purchased or not.
            if (MediaHelper.isCategoriesSupportedMediaType(attachment.getContentContentType())) {
                // Purchased attachments go into a single owned group that is placed before every
                // section and gets no header row.
                if (data.purchasedAttachmentsIds.contains(attachment.getId())) {
                    attachmentHolder = new AttachmentsAdapter.AttachmentHolder();
                    attachmentHolder.attachmentAsset = attachment;
                    attachmentHolder.owned = true;
                    purchasedAttachmentHolders.add(attachmentHolder);
                    Debug.v("Attachment is purchased.");
                } else {
                    // An unowned attachment goes only to the first order, in list order, whose
                    // attachment ids contain it. If no order lists it, it is not shown at all. For
                    // example, with orders A then B both listing attachment 7, it lands in A's
                    // section only.
                    for (int i = 0; i < sections; i++) {
                        final PurchaseOrderAsset purchaseOrderAsset = data.availableOrderAssets.get(i);
                        if (ArrayUtils.contains(purchaseOrderAsset.getAttachmentIds(), attachment.getId())) {
                            attachmentHolder = new AttachmentsAdapter.AttachmentHolder();
                            attachmentHolder.attachmentAsset = attachment;
                            attachmentHolder.purchaseOrderAsset = purchaseOrderAsset;
                            attachmentHolder.owned = false;
                            ArrayList<AttachmentsAdapter.AttachmentHolder> sectionAttachmentHolder = sectionAttachmentHolders.get(i);
                            sectionAttachmentHolder.add(attachmentHolder);
                            Debug.v("Attachment belongs to %s", purchaseOrderAsset.getName());
                            break;
                        }
                    }
                }
            }
        }
        // The final order is the owned rows, then for each non-empty section a header row with
        // only purchaseOrderAsset set, followed by that section's rows. For example, owned x plus
        // y in A and nothing in B gives [x, header A, y], with no header for B.
        attachmentHolders.addAll(purchasedAttachmentHolders);
        for (int section = 0; section < sections; section++) {
            ArrayList<AttachmentsAdapter.AttachmentHolder> sectionAttachmentHolder = sectionAttachmentHolders.get(section);
            if (sectionAttachmentHolder.size() > 0) {
                final PurchaseOrderAsset purchaseOrderAsset = data.availableOrderAssets.get(section);
                final AttachmentsAdapter.AttachmentHolder purchaseAttachmentHolder = new AttachmentsAdapter.AttachmentHolder();
                purchaseAttachmentHolder.purchaseOrderAsset = purchaseOrderAsset;
                attachmentHolders.add(purchaseAttachmentHolder);
                attachmentHolders.addAll(sectionAttachmentHolder);
            }
        }
        return attachmentHolders;
    }

}
