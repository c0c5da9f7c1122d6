/*
 * Fills a home-screen section with the attachments of the category type referenced by the
 * section's navigation item. Each attachment of a supported media type becomes a navigation item.
 * If its id is in the purchased set, the item opens the attachment; if it is only in the available
 * set, the item leads to "upgrade"; otherwise it is skipped. Titles and extra text depend on the
 * media type. The counts then go to setupItemData, which writes the section subtext onto
 * mNavigationItemAsset, and that text is copied into data.subtext.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.HKData;
import com.qualadex.android.model.NavigationItemAsset;

public class HomeSectionAttachmentsLoader extends HomeSectionBaseLoader {

    // ============================================================
    // Methods
    // ============================================================

    public HomeSectionAttachmentsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);

        Debug.v();
    }

    @Override
    SectionLoaderData loadSectionData(SectionLoaderData data) {
        Debug.v();

        Context context = getContext();
        // Load in the category type
        CategoryTypeAsset categoryTypeAsset = AssetHelper.loadCategoryType(context.getContentResolver(), mNavigationItemAsset.getResourceId());
        Debug.v("categoryType: %s", categoryTypeAsset);

        // When no category type is found, the data comes back with no items and a null subtext.
        if (categoryTypeAsset != null) {
            // Compile all of the available and paid attachments into nav items
            PurchaseOrderHelper.Data attachmentHelper = PurchaseOrderHelper.getPurchaseAttachmentData(context);

            // Iterate over all the attachments for the category type
            int totalAvailableAttachments = 0;
            int totalUpgradeAttachments = 0;
            for (AttachmentAsset attachmentAsset : AssetHelper.loadAttachmentsForCategoryTypeId(context, categoryTypeAsset.getId())) {
                NavigationItemAsset navigationItemAsset = null;
                String contentType = attachmentAsset.getContentContentType();

                // Add the nav item asset to the corresponding list if the file type is supported
                if (MediaHelper.isCategoriesSupportedMediaType(contentType)) {
                    // The purchased set is checked first, so an id in both sets becomes a
                    // purchased item.
                    if (attachmentHelper.purchasedAttachmentsIds.contains(attachmentAsset.getId())) {
                        // Create the nav item asset
                        navigationItemAsset = new NavigationItemAsset();
                        navigationItemAsset.setNavigationDestination("attachment");
                        navigationItemAsset.setExtraParcelable(attachmentAsset);
                        navigationItemAsset.setResourceId(attachmentAsset.getId());
                        navigationItemAsset.setPurchased(true);
                        // Only created items are counted. Unsupported types and attachments in
                        // neither set add nothing.
                        totalAvailableAttachments++;
                    } else if (attachmentHelper.availableAttachmentsIds.contains(attachmentAsset.getId())) {
                        // Create the nav item asset
                        navigationItemAsset = new NavigationItemAsset();
                        navigationItemAsset.setNavigationDestination("upgrade");
                        // Records the upgrade screen's source, including this attachment's id, in
                        // the item's extra bundle.
                        navigationItemAsset.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_attachment_x, attachmentAsset.getId()));
                        navigationItemAsset.setPurchased(false);
                        totalUpgradeAttachments++;
                    }
                }

                if (navigationItemAsset != null) {
                    // Set different fields based on media type
                    String contentTitle = null;
                    String extraString = null;
                    // Audio and video items use the attachment name and a duration string. SDK
                    // items use the metadata title and no extra string. Any other supported type
                    // keeps a null name and a null extra string.
                    if (MediaHelper.isMediaTypeAudio(contentType) || MediaHelper.isMediaTypeVideo(contentType)) {
                        contentTitle = attachmentAsset.getName();
                        extraString = Utils.getAttachmentDurationString(attachmentAsset.getDuration());
                    } else if (MediaHelper.isMediaTypeHumankit(contentType)) {
                        HKData hkData = attachmentAsset.getContentMetaAsHumankit();
                        contentTitle = hkData.getContentTitle();
                    }

                    navigationItemAsset.setName(contentTitle);
                    navigationItemAsset.setExtraString(extraString);

                    data.items.add(navigationItemAsset);
                }
            }

            Debug.v("totalAvailableCount: %d, totalPaidCount: %d", totalAvailableAttachments, totalUpgradeAttachments);
            // For example, 3 purchased and 2 upgrade attachments give a total of 5.
            int totalCount = totalAvailableAttachments + totalUpgradeAttachments;
            if (totalCount > 0) {
                // Purchased counts are passed as free and upgrade counts as paid, with plain text
                // and no purchased update. For example, 3 and 2 give "3", the free_of string, "5"
                // and the plural label. 0 and 4 give "4" and the plural label.
                setupItemData(mNavigationItemAsset, categoryTypeAsset, totalCount, totalAvailableAttachments, totalUpgradeAttachments, true, false, false);
                // Read back from the section item after setupItemData writes it. When the total is
                // 0 the subtext stays null.
                data.subtext = mNavigationItemAsset.getExtraString();
            }
        }

        return data;
    }
}
