/*
 * Runs the content sync as an Android sync adapter. onPerformSync first asks SyncUtils whether a
 * sync may run now. It then refreshes the app asset through syncAppAsset, and fetches it again if
 * a forced content reset is detected. Next it walks the stored sync history items and calls
 * syncContent for each; that call downloads one asset class's changes, applies them in a single
 * content provider batch and records the new timestamp through setLastUpdatedAt. Afterwards it
 * fills in MathML image content, updates shortcuts, checks downloaded images when on Wi-Fi and
 * broadcasts completion, and in every case it updates the active user's sync schedule at the end.
 */
package com.qualadex.android.sync;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.ShortcutsHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.mathml.MathmlImage;
import com.qualadex.android.mathml.MathmlUtils;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryStatusAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DashboardWidgetsDeckAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.ExhibitAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatusAsset;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.MnemonicSubtopicAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductAssociation;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.ThemeAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("AndroidLintCommitPrefEdits")
public class SyncContentAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Key used both as the broadcast name sent when the loop reaches non-priority items and as a
     * preference entry that sendSyncCompleted removes.
     */
    public static final String SYNC_PRIORITY_ASSETS = "SYNC_PRIORITY_ASSETS";

    /**
     * Prefix added to log messages for failures while fetching or writing synced content.
     */
    public static final String CONTENT_SYNC_ERROR = "content_sync_error";

    /**
     * Asset classes whose sync history records onPerformSync loads, since this list is passed to
     * AssetHelper.loadSyncHistoryItems. It is public, static and mutable, so anything that adds to
     * it changes what later syncs load.
     */
    public static final ArrayList<Class<? extends Syncable>> sAssets = new ArrayList<>();
    static {
        sAssets.add(NavigationIconAsset.class);
        sAssets.add(NavigationGroupAsset.class);
        sAssets.add(NavigationItemAsset.class);
        sAssets.add(ClassificationAsset.class);
        sAssets.add(UserProfileConfigurationAsset.class);
        sAssets.add(AppDashboardAsset.class);
        sAssets.add(DashboardWidgetAsset.class);
        sAssets.add(DashboardWidgetsDeckAsset.class);
        sAssets.add(CardAsset.class);
        sAssets.add(DeckAsset.class);
        sAssets.add(PurchaseOrderTypeAsset.class);
        sAssets.add(PurchaseOrderAsset.class);
        sAssets.add(ProductVarTypeAsset.class);
        sAssets.add(ProductVarAsset.class);
        sAssets.add(ThemeAsset.class);
        sAssets.add(ImageAsset.class);
        sAssets.add(AttachmentAsset.class);
        sAssets.add(CaseAsset.class);
        sAssets.add(MnemonicAsset.class);
        sAssets.add(MnemonicSubtopicAsset.class);
        sAssets.add(ExamStrategyAsset.class);
        sAssets.add(StudyStrategyAsset.class);
        sAssets.add(WebPageAsset.class);
        sAssets.add(AnswerAsset.class);
        sAssets.add(FlashcardStatusAsset.class);
        sAssets.add(FlashcardAsset.class);
        sAssets.add(CategoryStatusAsset.class);
        sAssets.add(CategoryTypeAsset.class);
        sAssets.add(CategoryAsset.class);
        sAssets.add(HotspotAsset.class);
        sAssets.add(ExhibitAsset.class);
        sAssets.add(CertificationAsset.class);
        sAssets.add(MonographAsset.class);
        sAssets.add(AnnotationAsset.class);
        sAssets.add(TopicAsset.class);
        sAssets.add(AssetAssociation.class);
        sAssets.add(ProductAssociation.class);
        sAssets.add(GroupingAsset.class);
        sAssets.add(LearningModuleAsset.class);
        sAssets.add(ModuleSectionAsset.class);
    }

    /**
     * Set once in initialize and used only by the instance methods; the static sync helpers take a
     * Context instead.
     */
    private SharedPreferences mSharedPreferences;

    private Context mContext;

    private ContentResolver mContentResolver;

    /**
     * Both constructors hand straight to the framework superclass and then share initialize, so
     * the fields are set before any onPerformSync call.
     */
    public SyncContentAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        initialize(context);
    }

    public SyncContentAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        initialize(context);
    }

    private void initialize(Context context) {
        Debug.v();
        mContext = context;
        mContentResolver = context.getContentResolver();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Fills in MathML image rows that saveMathml stored without content. It first reads every row
     * whose content is NULL into a list and closes the cursor, and only then downloads, so no
     * cursor stays open during network calls. Each row's url_content is appended as the content
     * query parameter to the server URL. A successful response body is written back to that row by
     * id. A failed one leaves content NULL, so the same row is picked up again on the next sync.
     */
    private void checkMathml() {
        Debug.v();

        ArrayList<MathmlImage> result = new ArrayList<>();
        String selection;
        String[] selectionArgs = null;
        selection = "content IS NULL";
        // Check for any contentless mathml images
        Cursor cursor = mContentResolver.query(DatabaseContract.MathmlImages.CONTENT_URI,
                new String[]{
                        "id",
                        "url_content"
                },
                selection,
                selectionArgs,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MathmlImage item = new MathmlImage();
                item.id = cursor.getInt(cursor.getColumnIndex("id"));
                item.url_content = cursor.getString(cursor.getColumnIndex("url_content"));
                result.add(item);
            }
            cursor.close();
        }

        for (MathmlImage item : result) {
            String url = MathmlUtils.getMahtmServerUrl("production") + "?content=" + item.url_content;

            Response response = SyncUtils.downloadFromApi(mContext, null, url, 0);
            Debug.v("Response: %s", response);
            if (response.successful) {
                ContentValues updateValues = new ContentValues();
                updateValues.put("content", response.content);
                selection = "id=?";
                selectionArgs = new String[]{String.valueOf(item.id)};
                mContentResolver.update(DatabaseContract.MathmlImages.CONTENT_URI,
                        updateValues,
                        selection,
                        selectionArgs);
            }
        }
    }

    /**
     * Entry point the sync framework calls on its worker thread. Failures are reported by setting
     * syncResult.tooManyRetries rather than by throwing. The flag is set when the app asset cannot
     * be fetched or when any asset class fails, but all the remaining steps still run.
     */
    @Override
    @SuppressLint("ApplySharedPref")
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Debug.v("account: %s, bundle: %s, authority: %s", account, extras, authority);
        final long start = System.currentTimeMillis();

        // When SyncUtils says not to continue, everything is skipped except the schedule update at
        // the end of the method.
        final boolean shouldContinueSyncContent = SyncUtils.shouldContinueSyncContent(mContext, extras);
        Debug.v("Should continue with sync: %b", shouldContinueSyncContent);

        if (shouldContinueSyncContent) {
            // Remember the locally stored forced reset time to compare with the server's
            long lastForcedMobileDataResetAt = 0;
            // The old reset time must be read before syncAppAsset overwrites the stored app asset;
            // otherwise the local and server values compared below would always match. If no app
            // asset is stored yet, 0 is used.
            AppAsset localAppAsset = AssetHelper.loadAppAsset(mContentResolver, 965029848);
            if (localAppAsset != null) {
                lastForcedMobileDataResetAt = localAppAsset.getLastForcedMobileDataResetAt();
            }

            // Before each sync, get the latest AppAsset
            AppAsset appAsset = syncAppAsset(mContext);
            // A missing app asset marks the sync as failed but does not stop the asset loop below.
            if (appAsset == null) {
                syncResult.tooManyRetries = true;
            }

            // Check if this sync needs to force everything reset.
            if (appAsset != null) {
                final UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
                // The reset time saved before the download is compared with the freshly downloaded
                // one. When a reset is reported, the app asset is fetched again so the rest of the
                // sync uses the refreshed copy.
                final boolean forcedResetContent = SyncUtils.checkForForcedResetContent(mContext, userAsset, lastForcedMobileDataResetAt, appAsset.getLastForcedMobileDataResetAt());
                Debug.v("forcedResetContent: %b", forcedResetContent);
                if (forcedResetContent) {
                    appAsset = syncAppAsset(mContext);
                    if (appAsset == null) {
                        syncResult.tooManyRetries = true;
                    }
                }
            }

            // Load our sync history items and loop through to sync data
            final List<SyncHistoryItem> syncHistoryItems = AssetHelper.loadSyncHistoryItems(mContentResolver, sAssets);
            // Each history item is synced on its own: a failing item sets tooManyRetries, but the
            // loop carries on with the next one.
            for (SyncHistoryItem syncHistoryItem : syncHistoryItems) {
                // This broadcast is sent before each non-priority item, so it can go out several
                // times in one sync; if every item is a priority item, it is never sent here.
                if (!syncHistoryItem.priority) {
                    // Reaching a non-priority item sends the priority assets broadcast
                    SyncUtils.sendUpgradeBroadcast(mContext, SYNC_PRIORITY_ASSETS, false);
                }
                final boolean success = syncContent(mContext, syncHistoryItem);
                if (!success) {
                    syncResult.tooManyRetries = true;
                }
            }

            // Check if the current content also needs to take the data restore into account.
            SyncUtils.checkForForcedResetContentDataRestore(mContext);

            // Sent after the loop whatever the item results were, under the same key that
            // sendSyncCompleted clears from preferences.
            SyncUtils.sendUpgradeBroadcast(mContext, "SYNC_FORCED_CONTENT_UPDATE", false);

            // Update the shortcuts
            Debug.v("Update app links");
            ShortcutsHelper.updateShortcuts(mContext);

            Debug.v("Check for mathml");
            // Runs after the asset loop so that MathML rows inserted by syncContent in this sync
            // get their content in the same pass.
            checkMathml();

            // Image checks run only with writable external storage and a Wi-Fi connection;
            // otherwise this sync checks no images.
            if (Utils.canWriteToExternalStorage() && Utils.isWifiConnected(mContext)) {
                // Download images to device on WI-FI if doesn't exist
                Debug.v("Verify images");
                final ArrayList<ImageAsset> images = AssetHelper.loadImages(mContentResolver);
                for (ImageAsset image : images) {
                    Utils.verifyImageDownloaded(mContext, image.getUrl());
                }

                // Download images to device on WI-FI if doesn't exist
                Debug.v("Verify image attachments");
                final ArrayList<AttachmentAsset> attachments = AssetHelper.loadAttachments(mContentResolver);
                for (AttachmentAsset attachment : attachments) {
                    // Each attachment carries four image URLs, and all of them are checked.
                    Utils.verifyImageDownloaded(mContext, attachment.getSmallContentUrl());
                    Utils.verifyImageDownloaded(mContext, attachment.getLargeContentUrl());
                    Utils.verifyImageDownloaded(mContext, attachment.getSmallCustomPreviewUrl());
                    Utils.verifyImageDownloaded(mContext, attachment.getLargeCustomPreviewUrl());
                }

                Debug.v("Verify Cross Sell images");
                // appAsset is still null here if both downloads failed, and cross sell images are
                // skipped in that case.
                if (appAsset != null) {
                    final List<CrossSellAsset> crossSells = appAsset.getCrossSells();
                    for (CrossSellAsset crossSell : crossSells) {
                        Utils.verifyImageDownloaded(mContext, crossSell.getAppIconUrl());
                        Utils.verifyImageDownloaded(mContext, crossSell.getAppPromotionalImageUrl());
                    }
                }

                Debug.v("Verify Category images");
                final ArrayList<CategoryAsset> categories = AssetHelper.loadCategories(mContentResolver);
                for (CategoryAsset category : categories) {
                    Utils.verifyImageDownloaded(mContext, category.getLargeImageUrl());
                    Utils.verifyImageDownloaded(mContext, category.getSmallImageUrl());
                }

                Debug.v("Verify Purchase Order images");
                final ArrayList<PurchaseOrderAsset> purchase_orders = AssetHelper.loadPurchaseOrders(mContentResolver);
                for (PurchaseOrderAsset purchase_order : purchase_orders) {
                    Utils.verifyImageDownloaded(mContext, purchase_order.getUpgradeImageUrl());
                }
            }

            // Completion is broadcast whenever the content branch ran, even if some items failed.
            sendSyncCompleted();
        } else {
            Debug.v("Sync requested withing sync period wait time. Skipping sync request.");
        }

        // Update the sync schedule for the active user
        final UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        // Runs on both branches, including when the sync was skipped; the loaded user is passed on
        // without a null check.
        SyncUtils.updateSyncLogic(mContext, userAsset);

        final long performSync = System.currentTimeMillis() - start;
        Debug.v("Sync time: %dms", performSync);
    }

    /**
     * Only logs after the superclass handling; onPerformSync checks no cancel flag of its own.
     */
    @Override
    public void onSyncCanceled() {
        super.onSyncCanceled();
        Debug.v();
    }

    /**
     * Download the app asset from the API and store it in the local database.
     *
     * @param context Context
     * @return AppAsset The downloaded app asset, or null if the download failed or returned nothing.
     */
    @Nullable
    public static AppAsset syncAppAsset(@NonNull Context context) {
        Debug.v();
        AppAsset appAsset = null;
        // Unlike syncContent, which passes the stored updated_at, this passes 0, so the request
        // does not depend on the stored history for AppAsset. An empty result returns null just
        // like a failed one.
        final AssetData data = SyncUtils.downloadContentFromApi(context, null, AppAsset.class, 0);
        if (data.successful && data.assets.size() > 0) {
            // The timestamp is recorded before the batch insert, so the history advances even if
            // the write below fails.
            setLastUpdatedAt(context.getContentResolver(), AppAsset.class, data.lastUpdatedAt);

            // Use the first returned asset as the app asset
            appAsset = (AppAsset) data.assets.get(0);

            // A failed database write is only logged. The downloaded asset is still returned, so
            // callers go on with it even though it was not stored.
            try {
                final ArrayList<ContentProviderOperation> appAssetOperations = appAsset.createInsertDatabaseOperations();
                context.getContentResolver().applyBatch("com.qualadex.crc.provider.DatabaseProvider", appAssetOperations);
            } catch (Exception e) {
                e.printStackTrace();
                Debug.v(CONTENT_SYNC_ERROR + " Error writing to database");
            }
        }
        Debug.v("appAsset: %s", appAsset);
        return appAsset;
    }

    /**
     * Sync content to local database
     *
     * @param context  Context
     * @param syncHistoryItem SyncHistoryAsset Asset to sync
     * @return true if content was processed successfully
     */
    public static boolean syncContent(@NonNull Context context, @NonNull SyncHistoryItem syncHistoryItem) {
        Debug.v(syncHistoryItem.asset_uri);

        // Any failure is logged and reported as false
        try {
            // Resolve the asset class; a missing class fails this item
            final Class assetClass = Class.forName(Asset.class.getPackage().getName() + "." + syncHistoryItem.asset_uri);

            // The item's stored updated_at is passed so the request covers only data changed since
            // the last recorded sync of this class.
            final AssetData assetData = SyncUtils.downloadContentFromApi(context, null, assetClass, syncHistoryItem.updated_at);
            if (assetData.successful) {
                // Create asset operations
                final ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();

                // The class must carry an @Api annotation. Without it assetApi is null, reading
                // deltas throws, and the outer catch fails the item.
                final Api assetApi = (Api) assetClass.getAnnotation(Api.class);

                final boolean deltas = assetApi.deltas();
                Debug.v("deltas: %b", deltas);

                // If our asset table is deltas: false, then we have to wipe all applicable data
                if (!deltas) {
                    // For non-delta classes, a delete of the whole table URI is added first, so
                    // the server's full data replaces the old rows within the same applyBatch. The
                    // instance is created only to read its database URI, which needs an accessible
                    // no-argument constructor.
                    final BaseAsset asset = (BaseAsset) assetClass.newInstance();
                    final Uri deleteUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(asset.getDatabaseUri());
                    final ContentProviderOperation contentProviderOperation = ContentProviderOperation.newDelete(deleteUri).build();
                    contentProviderOperations.add(contentProviderOperation);
                }

                // Loop through data from server (the changed data)
                int numOfInserts = 0;
                for (Object item : assetData.assets) {
                    final BaseAsset asset = (BaseAsset) item;
                    // Assets flagged as deleted become delete operations and are not counted in
                    // numOfInserts.
                    if (asset.isDeleted()) {
                        contentProviderOperations.addAll(asset.createDeleteDatabaseOperations());
                    } else {
                        contentProviderOperations.addAll(asset.createInsertDatabaseOperations());
                        // Counts assets, not operations; one asset may add several insert
                        // operations.
                        numOfInserts += 1;

                        // MathML handling has its own try, so a failure there keeps this asset's
                        // operations in the batch.
                        try {
                            // Load in mathml images to check so we can update any missing ones
                            final ContentValues contentValues = asset.getContentValues();
                            final Set<Map.Entry<String, Object>> valueSet = contentValues.valueSet();
                            final ArrayList<MathmlImage> mathmlImages = new ArrayList<>();
                            // Every content value of the asset is scanned; extractMathmIntoList
                            // adds any images it finds to mathmlImages.
                            for (Map.Entry<String, Object> entry : valueSet) {
                                // If the asset contains any mathml tags, process and load the
                                // urls to fetch the data.
                                MathmlUtils.extractMathmIntoList(entry, mathmlImages);
                            }
                            // Saved at once with plain inserts outside the batch, so these rows
                            // exist even if the applyBatch below fails.
                            saveMathml(context, DatabaseContract.MathmlImages.CONTENT_URI, mathmlImages);
                        } catch (Exception e) {
                            Debug.v("Error processing MathML: %s", e);
                            // On a MathML error, the new timestamp is replaced by the item's
                            // previous one. The history then does not advance, and the next sync
                            // asks for the same changes again. Because assetData is shared, one
                            // failing asset holds back the timestamp for the whole class.
                            assetData.lastUpdatedAt = syncHistoryItem.updated_at;
                        }
                    }
                }

                // Insert into database
                context.getContentResolver().applyBatch("com.qualadex.crc.provider.DatabaseProvider", contentProviderOperations);
                Debug.v("numOfInserts: %s", numOfInserts);
                // Stored on the item passed in, so the caller can read the count after this
                // returns.
                syncHistoryItem.numOfInserts = numOfInserts;

                // Update last updated time for this sync item
                Debug.v("lastUpdatedAt: %s", assetData.lastUpdatedAt);
                // Reached only after a successful batch. A failed write leaves the old timestamp
                // in place, so the next sync requests the same range.
                setLastUpdatedAt(context.getContentResolver(), assetClass, assetData.lastUpdatedAt);
            } else {
                Debug.v("API Error. Not able to get content for %s", syncHistoryItem.asset_uri);
                return false;
            }
        } catch (Exception e) {
            Debug.v(CONTENT_SYNC_ERROR + " Error processing asset %s, Exception: %s", syncHistoryItem.asset_uri, e);
            return false;
        }
        return true;
    }

    /**
     * Insert each mathml image that is not yet stored in the database.
     *
     * @param context    Context
     * @param contentUri Uri to insert into
     * @param images     Images to store
     */
    private static void saveMathml(@NonNull Context context, @NonNull Uri contentUri, @SuppressWarnings("NullableProblems") @Nullable ArrayList<MathmlImage> images) {
        // A null list does nothing.
        if (images != null) {
            for (MathmlImage image : images) {
                // Images are keyed by name, with one query per image to check for an existing row.
                // Only a count of exactly 1 counts as existing, so both zero rows and duplicates
                // lead to another insert. New rows get name and url_content but no content, which
                // checkMathml fills in later.
                final Uri uri = DatabaseContract.MathmlImages.buildMathmlImageUri(image.name);
                final Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                boolean exists = false;
                if (cursor != null) {
                    exists = cursor.getCount() == 1;
                    cursor.close();
                }
                if (!exists) {
                    final ContentValues mathValues = new ContentValues();
                    mathValues.put("name", image.name);
                    mathValues.put("url_content", image.url_content);

                    context.getContentResolver().insert(contentUri, mathValues);
                }
            }
        }
    }

    /**
     * Clears both sync flags with commit, which writes synchronously, before broadcasting, so a
     * receiver that reads preferences on the broadcast no longer sees them. LocalBroadcastManager
     * delivers the intent only within this app process.
     */
    @SuppressLint("ApplySharedPref")
    private void sendSyncCompleted() {
        Debug.v();
        // Reset the priority and forced update flags
        mSharedPreferences.edit()
                .remove(SYNC_PRIORITY_ASSETS)
                .remove("SYNC_FORCED_CONTENT_UPDATE")
                .commit();

        // After sync of content is complete, broadcast locally so content can be refreshed
        Intent intent = new Intent("com.qualadex.crc.SYNC_CONTENT_COMPLETED");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Set the date of when an item was last updated at based on sync history items and their class.
     *
     * @param contentResolver ContentResolver
     * @param assetClass      Class
     * @param timestamp       long
     * @param <T>             Class of Asset
     */
    public static <T extends Asset> void setLastUpdatedAt(@NonNull ContentResolver contentResolver, @NonNull Class<T> assetClass, long timestamp) {
        // The simple class name is both the history row key and the name syncContent resolves with
        // Class.forName, so the two must stay in step. The row is inserted on the per-asset
        // history URI marked as coming from the sync adapter, and priority 0 is written on every
        // call.
        final String className = assetClass.getSimpleName();
        Debug.v("Updating sync history record: %s, time: %d", className, timestamp);
        final Uri assetUri = DatabaseContract.SyncHistory.buildSyncHistoryAssetUri(className);
        final Uri setAsSyncAdapterUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(assetUri);
        ContentValues contentValues = new ContentValues();
        contentValues.put("asset_uri", className);
        contentValues.put("updated_at", timestamp);
        contentValues.put("priority", 0);
        contentResolver.insert(setAsSyncAdapterUri, contentValues);
    }

}
