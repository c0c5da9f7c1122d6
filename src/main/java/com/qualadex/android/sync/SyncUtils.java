/*
 * Moves content and per-user learning states between the local content provider and the remote
 * HTTP API, and schedules the platform sync adapter that runs it. Downloads go through
 * downloadStates, which reads the last sync time from the sync user history table, pages through
 * an endpoint with downloadContentFromApi, hands the parsed assets to a type-specific process
 * method and then stores the new time. Uploads go through uploadStatesNetworkRequest, which calls
 * the upload methods in a fixed order; each loads unsynced rows, sends them as JSON and flags the
 * sent rows synced. Each step of both chains passes its result through continueWithSync, which
 * stops the chain on failure and can clear the user's token after an HTTP 401.
 */
package com.qualadex.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Callback;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.CertificationFlashcardAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.ProductAssociation;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.SerializationExclusionStrategy;
import com.qualadex.android.model.StatesHolder;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.ThemeAsset;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.model.UserDatum;
import com.qualadex.android.model.UserProfileState;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.model.UserStats;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;
import com.localytics.androidx.Localytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

//------------------------------------------------------------------------------
public class SyncUtils
{
    //region Constants
    public static final String SYNC_AUTHENTICATE = "com.qualadex.crc.SYNC_AUTHENTICATE";
    public static final String SYNC_UPDATE = "com.qualadex.crc.SYNC_UPDATE";
    /**
     * This action is sent as a local broadcast and also used as the shared preference key that
     * sendUpgradeBroadcast sets before a forced content reset and removes after it, so the stored
     * flag stays readable after the broadcast itself has gone out.
     */
    public static final String SYNC_FORCED_CONTENT_UPDATE = "SYNC_FORCED_CONTENT_UPDATE";
    public static final String SYNC_CONTENT_COMPLETED = "com.qualadex.crc.SYNC_CONTENT_COMPLETED";

    /**
     * One day in seconds, 86,400. shouldContinueSyncContent multiplies it by 1000 to compare
     * against millisecond timestamps, so a regular sync only proceeds once a day has passed since
     * the last app asset sync.
     */
    public static final long SYNC_FREQUENCY = TimeUnit.DAYS.toSeconds(1);
    /**
     * Sets the window in updateSyncLogic: periodic sync stays on only while the next scheduled run
     * would fall within 30 days of the user's last state sync.
     */
    public static final int SUSPEND_SYNC_AFTER_INACTIVITY_DAYS = 30;
    //endregion

    //region Public Methods
    //--------------------------------------------------------------------------
    // Request re authentication.
    public static void authenticate(@NonNull Context context, @NonNull UserAsset userAsset)
    {
        // Clears the stored token, persists the user and then broadcasts SYNC_AUTHENTICATE
        // locally. Both continueWithSync overloads call this after an HTTP 401 for the active
        // user.
        Debug.v("User token expired. Re authenticate.");

        // Remove token.
        userAsset.setAuthenticationToken(null);
        // Saving before the broadcast means anything that reloads the user in response already
        // finds no token.
        AssetHelper.saveUser(context, userAsset);

        // Send broadcast.
        Intent intent = new Intent(SYNC_AUTHENTICATE);
        intent.putExtra("user_action", 100);
        // LocalBroadcastManager delivers only inside this app's process, so a receiver must be
        // registered through the same manager to get this intent.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    //--------------------------------------------------------------------------
    public static void cancelSync(@NonNull Account account)
    {
        // Cancels a sync on the given account for the database provider authority, but issues the
        // cancel only when the platform reports a sync as pending or active; otherwise it only
        // logs. Both checks run before the cancel, so both states get logged.
        Debug.v();

        boolean active;
        boolean pending;

        // Check for pending and active status.
        pending = ContentResolver.isSyncPending(account, "com.qualadex.crc.provider.DatabaseProvider");
        if (pending)
        {
            Debug.v("Previous sync is pending.");
        }

        active = ContentResolver.isSyncActive(account, "com.qualadex.crc.provider.DatabaseProvider");
        if (active)
        {
            Debug.v("Previous sync is active. ");
        }

        // Cancel sync.
        if (pending || active)
        {
            Debug.v("Canceling previous sync.");
            ContentResolver.cancelSync(account, "com.qualadex.crc.provider.DatabaseProvider");
        }
    }

    //--------------------------------------------------------------------------
    // Check flashcard for images.
    public static HashSet<String> checkAttachedImages(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset)
    {
        // Collects every image URL a flashcard needs: the URLs of its image rows in the database
        // plus the src of each img tag in its question HTML. The HashSet drops duplicates, so a
        // URL found in both places appears once, and blank URLs from either source are skipped.
        // For example, an image row with a.png and a question with img tags for a.png and b.png
        // yield the set {a.png, b.png}.
        Debug.v();

        HashSet<String> imageSet = new HashSet<>();

        // Get image urls.
        ArrayList<ImageAsset> imageAssets = AssetHelper.loadImages(context.getContentResolver(), flashcardAsset.getId());
        for (ImageAsset imageAsset : imageAssets)
        {
            String imageUrl = imageAsset.getUrl();
            if (!TextUtils.isEmpty(imageUrl))
            {
                imageSet.add(imageUrl);
            }
        }

        // Parse question for image urls.
        Document questionDocument = Utils.createJsoupDocument(flashcardAsset.getQuestion());
        Elements imageElements = questionDocument.getElementsByTag("img");
        for (Element imageElement : imageElements)
        {
            String imageUrl = imageElement.attr("src");
            if (!TextUtils.isEmpty(imageUrl))
            {
                imageSet.add(imageUrl);
            }
        }

        return imageSet;
    }
    //--------------------------------------------------------------------------
    // Check that the app was reinstalled or content reset was required for this user.
    @WorkerThread
    public static boolean checkForForcedResetContent(
        @NonNull Context context,
        @Nullable UserAsset userAsset,
        long previousForceResetTime,
        long newForceResetTime)
    {
        // Decides whether the server has asked for all local content to be wiped, and performs the
        // wipe if so. A reset happens only when the new reset time is later than both the app
        // install time and the previously seen reset time. For example, with install time 1000,
        // previous 500 and new 1500 the content is reset. With new 900 it is not, because the
        // install came after that reset request. With previous 1500 and new 1500 it is not either.
        Debug.v();

        boolean forcedResetContent;
        long appInstallTime;

        appInstallTime = Utils.getAppInstallTime(context);

        forcedResetContent =
            (newForceResetTime > appInstallTime) &&
            (newForceResetTime > previousForceResetTime);

        Debug.v("forcedResetContent: %b, appInstallTime: %s, previousForceResetTime: %s, newForceResetTime: %s", forcedResetContent, appInstallTime, previousForceResetTime, newForceResetTime);

        if (forcedResetContent)
        {
            // The preference flag and broadcast go out before any deletion, so listeners learn of
            // the reset while it runs. processUserAssetState later clears the flag by calling this
            // again with show set to false.
            sendUpgradeBroadcast(context, SYNC_FORCED_CONTENT_UPDATE, true);

            // Without a token no upload is possible, so in that case unsynced local states are not
            // pushed before the wipe below.
            if (userAsset != null && userAsset.getAuthenticationToken() != null)
            {
                // Save user data for restoring after the reset.
                UserUtils.saveUserDataForAppReset(context, userAsset);

                // Upload states to the server before content is reset.
                uploadStatesNetworkRequest(context, userAsset);
            }

            Debug.v("Resetting all content");
            // A delete on the base content URI with no selection asks the provider to drop all
            // content under that URI. Afterwards the caller has to resync content and then call
            // checkForForcedResetContentDataRestore to put the saved user data back.
            context.getContentResolver().delete(DatabaseContract.BASE_CONTENT_URI, null, null);
        }

        // True tells the caller that a wipe happened and a full resync is needed, which
        // processUserAssetState carries out.
        return forcedResetContent;
    }

    //--------------------------------------------------------------------------
    // Check for forced reset data restore.
    @WorkerThread
    public static void checkForForcedResetContentDataRestore(@NonNull Context context)
    {
        Debug.v();

        // This must run after content has been downloaded again, because it restores the user data
        // that checkForForcedResetContent saved before the wipe. processUserAssetState calls it
        // after resyncing each sync history item.
        UserUtils.restoreUserForAppReset(context);
    }

    //--------------------------------------------------------------------------
    public static boolean continueWithSync(@NonNull Context context, @NonNull AssetData assetData, @NonNull UserAsset userAsset)
    {
        // Returns the download's success flag unchanged. Its only side effect is a
        // re-authentication request when the failure was HTTP 401. The caller stops its chain on
        // false whether or not re-authentication was triggered.
        Debug.v(assetData.successful);

        boolean continueSync = assetData.successful;

        // Only re authenticate if we get a 401 unauthorized and haven't switched profiles.
        if (!continueSync && assetData.status == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            int activeUser = UserHelper.getActiveUser(context);
            // An active user of 0 or less means nobody is signed in, and a different id means the
            // profile switched while this sync ran. In both cases the token on this user asset is
            // left alone.
            if (activeUser > 0 && activeUser == userAsset.getId())
            {
                SyncUtils.authenticate(context, userAsset);
            }
        }

        return continueSync;
    }

    //--------------------------------------------------------------------------
    // Convert flashcard state images base64.
    public static void convertFlashcardStateImagesBase64(@NonNull Context context, @NonNull ArrayList<FlashcardState> flashcardStates)
    {
        // For each flashcard state that still has a drawing to upload, reads the drawing from
        // local storage and attaches it as a PNG data URI in the scratch pad field, for
        // uploadFlashcardStates to send. The states are changed in memory only; nothing is written
        // back to the database here.
        Debug.v();

        // When external storage cannot be read, no state gets image data, but
        // uploadFlashcardStates still uploads the states afterwards.
        if (Utils.canReadFromExternalStorage())
        {
            for (FlashcardState flashcardState : flashcardStates)
            {
                // Do we have an image we need to upload?
                if (flashcardState.hasImageToUpload())
                {
                    // Make sure it exists on local device.
                    String imageLocalPath = Utils.getImagePathIfExists(context, flashcardState.getLocalImageUrl(), false);
                    // A null path means the file is not on the device. The state is then uploaded
                    // without a drawing, and on success uploadFlashcardStates still clears its
                    // image_to_upload column.
                    if (imageLocalPath != null)
                    {
                        Debug.v("Uploading flashcard drawing");

                        FileInputStream fileInputStream = null;
                        try
                        {
                            fileInputStream = new FileInputStream(new File(imageLocalPath));
                            byte[] byteArray = ByteStreams.toByteArray(fileInputStream);
                            // Base64.DEFAULT wraps the encoded text with line breaks. The string
                            // is then prefixed with the data URI header that labels it as PNG.
                            String imageData = Base64.encodeToString(byteArray, Base64.DEFAULT);
                            // Set the scratch pad for upload.
                            flashcardState.setScratchPadImage("data:image/png;base64," + imageData);
                        }
                        catch (IOException e)
                        {
                            // A read failure is logged and leaves this state's scratch pad unset;
                            // the loop goes on with the next state.
                            e.printStackTrace();
                        }
                        finally
                        {
                            // Closing in finally releases the file handle whether or not the read
                            // succeeded.
                            if (fileInputStream != null)
                            {
                                try
                                {
                                    fileInputStream.close();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //--------------------------------------------------------------------------
    public static void deleteStates(@NonNull Context context, String userId, long resetBeforeTimeStamp)
    {
        // Deletes a user's local states, optionally only the rows created at or before
        // resetBeforeTimeStamp, together with their local drawing files. addOverrideUserId
        // attaches the given user id to every URI, so the deletes address that user rather than
        // the active one.
        Debug.v(userId);

        final ContentResolver contentResolver = context.getContentResolver();
        final HashMap<Uri, String> deleteMap = new HashMap<>();

        // Selection for each table, used when only states before a certain time are reset.
        deleteMap.put(DatabaseContract.FlashcardStates.CONTENT_URI_RESET, "mobile_created_at<=?");
        // The time column differs per table: notes compare created_at and asset association states
        // compare timestamp, while the other tables compare mobile_created_at.
        deleteMap.put(DatabaseContract.CategoryStates.CONTENT_URI_RESET, "mobile_created_at<=?");
        deleteMap.put(DatabaseContract.UserStates.CONTENT_URI_RESET, "mobile_created_at<=?");
        deleteMap.put(DatabaseContract.Bookmarks.CONTENT_URI_RESET, "mobile_created_at<=?");
        deleteMap.put(DatabaseContract.Notes.CONTENT_URI_RESET, "created_at<=?");
        deleteMap.put(DatabaseContract.TopicStates.CONTENT_URI_RESET, "mobile_created_at<=?");
        deleteMap.put(DatabaseContract.AssetAssociationStates.CONTENT_URI_RESET, "timestamp<=?");
        deleteMap.put(DatabaseContract.AttachmentStates.CONTENT_URI_RESET, "mobile_created_at<=?");

        // Make sure we are not on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            // On the main thread the work moves to a single-thread executor, so this method
            // returns before anything is deleted, and callers cannot rely on the rows being gone
            // when it returns. The background branch runs the same steps as the direct branch
            // below.
            Debug.v("Running on main thread, will create async handler.");
            final ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(() -> {
                // Delete any local drawings.
                removeLocalFlashcardStateImages(context, userId, resetBeforeTimeStamp);

                // Delete all states.
                for (Map.Entry<Uri, String> entry : deleteMap.entrySet())
                {
                    String whereClause = null;
                    String[] timeStamp = null;
                    // A timestamp of 0 or less means no selection at all, so every state row of
                    // the user is deleted. A positive value such as 5000 becomes the argument of
                    // each table's condition and removes only rows whose time column is 5000 or
                    // less.
                    if (resetBeforeTimeStamp > 0)
                    {
                        whereClause = entry.getValue();
                        timeStamp = new String[] {String.valueOf(resetBeforeTimeStamp)};
                    }
                    contentResolver.delete(DatabaseContractHelper.addOverrideUserId(entry.getKey(), userId), whereClause, timeStamp);
                }

                // Calling shutdown from inside the running task is allowed. It only refuses new
                // tasks, so this task finishes and the executor's thread then ends.
                executorService.shutdown();
            });
        }
        else
        {
            // Off the main thread the deletes run synchronously, so the rows are gone when this
            // returns. In both branches the drawings are removed first, because
            // removeLocalFlashcardStateImages finds the files through the flashcard state rows
            // that the loop below deletes.
            Debug.v("Non ui thread.");
            // Delete any local drawings.
            removeLocalFlashcardStateImages(context, userId, resetBeforeTimeStamp);

            // Delete all states.
            for (Map.Entry<Uri, String> entry : deleteMap.entrySet())
            {
                String whereClause = null;
                String[] timeStamp = null;
                if (resetBeforeTimeStamp > 0)
                {
                    whereClause = entry.getValue();
                    timeStamp = new String[] {String.valueOf(resetBeforeTimeStamp)};
                }
                contentResolver.delete(DatabaseContractHelper.addOverrideUserId(entry.getKey(), userId), whereClause, timeStamp);
            }
        }
    }

    //--------------------------------------------------------------------------
    // Download certification details.
    public static void downloadCertificationFlashcardContent(
        @NonNull Context context,
        @NonNull ArrayList<FlashcardAsset> flashcardAssets,
        @NonNull HashSet<String> newImageSet,
        @NonNull Callback callback)
    {
        // Runs downloadCertificationFlashcardContentFromApi on a new single-thread executor and
        // passes its result to the callback. The callback runs on that background thread, not the
        // main thread, so the caller must post any UI work itself.
        Debug.v();

        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            boolean completed = SyncUtils.downloadCertificationFlashcardContentFromApi(context, flashcardAssets, newImageSet);
            callback.onCompleted(completed);
            executor.shutdown();
        });
    }

    //--------------------------------------------------------------------------
    // Download certification details.
    @WorkerThread
    public static boolean downloadCertificationFlashcardContentFromApi(
        @NonNull Context context,
        @NonNull ArrayList<FlashcardAsset> flashcardAssets,
        @NonNull HashSet<String> newImageSet)
    {
        // For each flashcard, fetches its answers and then the flashcard itself, stores both
        // through batched provider operations, and links each downloaded flashcard to the category
        // of the requested flashcard. At the end it checks that every collected image URL is on
        // the device. Any failed request, batch or image check makes the result false.
        Debug.v();

        boolean completed;
        Response response;
        UserAsset userAsset;
        ArrayList<ContentProviderOperation> databaseOperations;

        // Work on a copy of the image set.
        HashSet<String> imageSet = new HashSet<>();
        // The copy lets this method add the downloaded flashcards' image URLs without changing the
        // caller's set.
        imageSet.addAll(newImageSet);

        /*
        1 - Download the answers for the specific flashcard
        <endpoint>/answers?flashcard_id=<id>

        2 - Download the specific flashcard <endpoint>/flashcards/<id>
        */
        completed = true;
        // With an empty list no request is made, and only the images already in newImageSet are
        // verified.
        if (flashcardAssets.size() > 0)
        {
            // The active user's stored asset supplies the credentials for both requests of every
            // flashcard.
            userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            Debug.v("userAsset: %s", userAsset);

            for (FlashcardAsset flashcardAsset : flashcardAssets)
            {
                Debug.v("Downloading single flashcard with answers: %s", flashcardAsset);

                // 1 - Answers
                {
                    response = new NetworkClient.Builder(context)
                        .setMethod(NetworkClient.Method.GET)
                        .setUrl("https://api.sync-service.example/api/v3/" + AnswerAsset.class.getAnnotation(Api.class).path() + "?flashcard_id=" + flashcardAsset.getId())
                        .setUserAsset(userAsset)
                        .buildAndRunSynchronously();
                    Debug.v("response: %s", response);

                    if (response.successful)
                    {
                        // Answers flagged deleted are left out of the batch; existing local rows
                        // for them are not removed here.
                        ResponseData<AnswerAsset> responseData = AssetFactory.createAssetsFromResponse(AnswerAsset.class, response.content);

                        // Process downloaded answers into database operations.
                        databaseOperations = new ArrayList<>();
                        for (AnswerAsset answerAsset : responseData.assets)
                        {
                            Debug.v("processing answer: %s", answerAsset);

                            // Deleted answers are skipped.
                            if (!answerAsset.isDeleted())
                            {
                                // Insert
                                databaseOperations.addAll(answerAsset.createInsertDatabaseOperations());
                            }
                        }

                        try
                        {
                            Debug.v("inserting answer data");
                            context.getContentResolver().applyBatch("com.qualadex.crc.provider.DatabaseProvider", databaseOperations);
                        }
                        catch (Exception e)
                        {
                            Debug.v("error saving answers: %s", e);
                            completed = false;
                            // The nearest loop here is the one over the requested flashcards, so
                            // the remaining flashcards are skipped. The image verification below
                            // still runs.
                            break;
                        }
                    }
                    else
                    {
                        completed = false;
                        break;
                    }
                }

                // 2 - Flashcard
                {
                    Debug.v("downloading flashcard");
                    response = new NetworkClient.Builder(context)
                        .setMethod(NetworkClient.Method.GET)
                        .setUrl("https://api.sync-service.example/api/v3/" + FlashcardAsset.class.getAnnotation(Api.class).path() + "/" + flashcardAsset.getId())
                        .setUserAsset(userAsset)
                        .buildAndRunSynchronously();
                    Debug.v("response: %s", response);

                    if (response.successful)
                    {
                        ResponseData<FlashcardAsset> responseData = AssetFactory.createAssetsFromResponse(FlashcardAsset.class, response.content);

                        // Process downloaded flashcards into database operations.
                        for (FlashcardAsset downloadedFlashcardAsset : responseData.assets)
                        {
                            Debug.v("processing flashcard: %s", downloadedFlashcardAsset);

                            // Each downloaded flashcard gets its own batch, holding its rows and
                            // its category link.
                            databaseOperations = new ArrayList<>();

                            // Flashcard to associated category.
                            ProductAssociation flashcardCategoryAssociation = new ProductAssociation();
                            flashcardCategoryAssociation.setAssetId(downloadedFlashcardAsset.getId());
                            // The association ties the downloaded flashcard's id to the category
                            // of the requested flashcard, marked visible; the asset type string is
                            // stored as given.
                            flashcardCategoryAssociation.setAssetType("V3Flashcard");
                            flashcardCategoryAssociation.setCategoryId(flashcardAsset.getCategoryId());
                            flashcardCategoryAssociation.setVisibility(true);

                            // Flashcard data.
                            databaseOperations.addAll(downloadedFlashcardAsset.createInsertDatabaseOperations());
                            databaseOperations.addAll(flashcardCategoryAssociation.createInsertDatabaseOperations());

                            // Save flashcard.
                            try
                            {
                                Debug.v("inserting flashcard data");
                                context.getContentResolver().applyBatch("com.qualadex.crc.provider.DatabaseProvider", databaseOperations);
                            }
                            catch (Exception e)
                            {
                                Debug.v("error saving flashcards: %s", e);
                                completed = false;
                                // Here the nearest loop is the one over downloaded flashcards, so
                                // only that loop ends. completed is already false, and the outer
                                // loop goes on to the next requested flashcard.
                                break;
                            }

                            // Look for any new images in the question.
                            Debug.v("parsing new images");
                            // Images are gathered only after the flashcard was saved, so a
                            // flashcard whose batch failed contributes no URLs.
                            imageSet.addAll(SyncUtils.checkAttachedImages(context, downloadedFlashcardAsset));
                        }
                    }
                    else
                    {
                        completed = false;
                        // A failed flashcard request fails the whole run and skips the remaining
                        // flashcards.
                        break;
                    }
                }
            }
        }

        // Make sure we have downloaded all images.
        for (String imageUrl : imageSet)
        {
            // Make sure image was downloaded.
            if (!Utils.verifyImageDownloaded(context, imageUrl, true))
            {
                // One missing image is enough to report failure, and the remaining URLs are not
                // checked.
                completed = false;
                break;
            }
        }

        Debug.v("success: %b", completed);

        return completed;
    }

    //--------------------------------------------------------------------------
// Download assets from API.
    @WorkerThread
    public static <T extends Asset> AssetData<T> downloadContentFromApi(@NonNull Context context, @Nullable UserAsset userAsset, @NonNull Class<T> tClass, long currentLastUpdatedAt)
    {
        // Downloads every page of one endpoint described by the class's Api annotation and
        // collects the parsed assets in one AssetData. The path, a fixed query string and the page
        // size come from the annotation. Theme assets append the app's theme id to the path, and
        // an optional product var holds a model mapping that is passed to the parser. The result
        // carries the last HTTP status, the success flag and the time the next incremental
        // download should start from.
        Debug.v("tClass: %s", tClass);

        String path;
        String params;
        int limit;
        int total;
        int size;
        int offset;
        String[] paramz;
        String url;
        Uri.Builder uriBuilder;
        AssetData<T> assetData;
        AppAsset appAsset;
        Response response;
        ResponseData<T> responseData;
        String modelMapping;
        String modelMappingJson;
        JsonElement jsonElement;

        assetData = new AssetData<>();
        // Starting from the previous time means that a run without a successful page hands the
        // same time back, so nothing is skipped on the next attempt.
        assetData.lastUpdatedAt = currentLastUpdatedAt;

        try
        {
            // Pull meta data from class.
            Api api = tClass.getAnnotation(Api.class);
            // A class without the Api annotation leaves api null. The resulting exception lands in
            // the catch below, and the method returns the still-empty result.
            path = api.path();
            params = api.params();
            limit = api.limit();

            Debug.v("path: %s, params: %s, limit: %d", path, params, limit);

            // Make sure we have a user asset.
            if (tClass.equals(ImageAsset.class))
            {
                Debug.v("downloading images");

                // Image downloads can be started without a user. The active user's stored asset is
                // loaded so the requests carry credentials, and it may still be null if nobody is
                // signed in.
                if (userAsset == null)
                {
                    // Load user from database...then sync.
                    userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
                }
            }
            // Check for a theme id.
            else if (tClass.equals(ThemeAsset.class))
            {
                Debug.v("downloading themes");

                // Look for theme id.
                appAsset = AssetHelper.loadAppAsset(context.getContentResolver(), 965029848);
                // When no app asset is found or it has no positive theme id, the throw below ends
                // the download through the catch.
                if (appAsset == null || appAsset.getThemeId() <= 0)
                {
                    // Throwing here skips the request entirely. The catch logs it and the caller
                    // receives the result without assets.
                    throw new Exception("Not a valid theme id, skipping.");
                }

                // Add on the theme id to the endpoint path.
                path += "/" + appAsset.getThemeId();
            }

            // Load model mapping from product vars.
            jsonElement = null;
            // The product var name is built from the endpoint path, including any appended theme
            // id, so each endpoint can have its own mapping. Without a stored value the parser
            // gets a null mapping.
            modelMapping = context.getString(R.string.model_mapping_x, path);
            modelMappingJson = AssetHelper.loadProductVar(context, modelMapping, null);;
            if (modelMappingJson != null)
            {
                jsonElement = JsonParser.parseString(modelMappingJson);
            }

            // Start from zero.
            offset = 0;
            // We will use these vars to calculate if we hit the end of the downloaded assets.
            total = 0;
            size = 0;

            while (true)
            {
                // Build api request url.
                uriBuilder = Uri.parse("https://api.sync-service.example/api/v3").buildUpon().appendEncodedPath(path);
                if (!TextUtils.isEmpty(params))
                {
                    // Look for &.
                    paramz = params.split("&");
                    // Splits the annotation's fixed query string into pairs, so "a=1&b=2" becomes
                    // the parameters a=1 and b=2. Each token must contain an equals sign, since
                    // index 1 is read without a check.
                    for (String token : paramz)
                    {
                        paramz = token.split("=");
                        // appendQueryParameter encodes the key and the value, so the annotation
                        // must hold them unencoded.
                        uriBuilder.appendQueryParameter(paramz[0], paramz[1]);
                    }
                }

                // Pagination params.
                if (limit > 0)
                {
                    // A limit of 0 or less sends no limit parameter.
                    uriBuilder.appendQueryParameter("limit", String.valueOf(limit));
                }
                if (offset > 0)
                {
                    // The first request omits offset; later requests carry the running count of
                    // assets received so far.
                    uriBuilder.appendQueryParameter("offset", String.valueOf(offset));
                }

                // Url is now built.
                url = uriBuilder.build().toString();
                Debug.v("url: %s", url);

                // Download from API.
                response = downloadFromApi(context, userAsset, url, currentLastUpdatedAt);

                // Figure out if we process assets.
                if (response.successful)
                {
                    // Parse the response into response data.
                    responseData = AssetFactory.createAssetsFromResponse(tClass, response.content, jsonElement);

                    // Log the total number of calculated items.
                    Debug.v("Total items: %d, assets: %d, path: %s.", responseData.totalRecords, responseData.assets.size(), path);
                    // Add to asset data.
                    assetData.assets.addAll(responseData.assets);

                    // Set current last updated time.
                    if (assetData.lastUpdatedAt == currentLastUpdatedAt)
                    {
                        // The server time of the first successful page becomes the next starting
                        // point. Later pages keep it, unless that time happened to equal
                        // currentLastUpdatedAt.
                        assetData.lastUpdatedAt = response.time;
                    }

                    // We will use these vars to calculate if we hit the end of the downloaded assets.
                    total = responseData.totalRecords;
                    size = responseData.assets.size();

                    // Example with limit 100 and 250 records: pages return 100, 100 and 50 assets,
                    // offset goes 100, 200, 250, and the loop stops after the third page when
                    // total no longer exceeds offset.
                    offset += size;
                }
                else
                {
                    // Keep the same last updated at so we download the entire endpoint.
                    assetData.lastUpdatedAt = currentLastUpdatedAt;
                }

                // Set status & success.
                assetData.status = response.status;
                // A failed page discards any time set by earlier pages, while the assets they
                // produced stay in the list. downloadStates then processes nothing and stores no
                // time, because successful is false.
                assetData.successful = response.successful;

                Debug.v("Total assets: %d", assetData.assets.size());

                // Do we still have items to go?
                if (total <= 0 || size <= 0 || total <= offset)
                {
                    // Paging stops when the server reports no total, a page comes back empty, or
                    // the offset has reached the total. After a failure, total and size still hold
                    // the previous page's values, so a failing first request stops here with total
                    // 0.
                    break;
                }

                // Are we offline or was response other than success?
                if (!assetData.successful)
                {
                    // Reached when a failed request follows successful pages whose counts alone
                    // would continue the paging.
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, whether from a missing annotation, a bad query string or the parser,
            // ends paging. The result keeps what it held at that point.
            Debug.v(e);
        }

        return assetData;
    }

    //--------------------------------------------------------------------------
    // Request content from API.
    @NonNull
    @WorkerThread
    public static Response downloadFromApi(
        @NonNull Context context,
        @Nullable UserAsset userAsset,
        @NonNull String url,
        long lastUpdatedAt)
    {
        // Runs one synchronous request through NetworkClient on the calling thread and passes the
        // user's credentials and the last updated time to the client. A failure is only logged,
        // with its content and status, and the response is returned either way.
        Debug.v("url: %s, lastUpdateAd: %s, user: %s, ", url, lastUpdatedAt, userAsset);

        Response response;

        response = new NetworkClient.Builder(context)
            .setUrl(url)
            .setUserAsset(userAsset)
            .setLastUpdatedAt(lastUpdatedAt)
            .buildAndRunSynchronously();

        if (!response.successful)
        {
            Debug.w(context.getString(R.string.api_could_not_authenticate_user, response.content, response.status));
        }

        Debug.v(response);

        return response;
    }

    //--------------------------------------------------------------------------
    // Download user states from API.
    @WorkerThread
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T extends Asset> void downloadStates(@NonNull Context context, @NonNull UserAsset userAsset)
    {
        // Downloads each state class in a fixed order and stops at the first failure; the
        // remaining classes wait for the next sync. UserAsset comes second, and its processing may
        // wipe content and run a nested full download before this loop resumes with the remaining
        // classes.
        Debug.v();

        AssetData assetData;
        ArrayList<Class> tClassArray;

        tClassArray = new ArrayList<>();
        // The list order is the download order. Raw Class types are used because the classes share
        // only the Asset bound.
        tClassArray.add(UserQuizAsset.class);
        tClassArray.add(UserAsset.class);
        tClassArray.add(PurchaseReceiptAsset.class);
        tClassArray.add(FlashcardState.class);
        tClassArray.add(CategoryState.class);
        tClassArray.add(UserCertificationAsset.class);
        tClassArray.add(BookmarkState.class);
        tClassArray.add(HighlightState.class);
        tClassArray.add(NoteState.class);
        tClassArray.add(TopicState.class);
        tClassArray.add(AssetAssociationState.class);
        tClassArray.add(AttachmentState.class);
        tClassArray.add(UserStats.class);
        tClassArray.add(UserProfileState.class);

        // Go through and download all states.
        for (Class tClass : tClassArray)
        {
            // Try to sync.
            assetData = downloadStates(context, userAsset, tClass);
            // Determine if we should continue.
            if (!SyncUtils.continueWithSync(context, assetData, userAsset))
            {
                // Stop sync.
                break;
            }
        }
    }
    //endregion

    //region Private Methods
    //--------------------------------------------------------------------------
    private static void enablePeriodicSync(boolean enable, long pollFrequency)
    {
        // Turns periodic and automatic sync of the content account on or off for the database
        // provider authority. pollFrequency is in seconds, as addPeriodicSync expects, and is
        // ignored when disabling.
        Debug.v("enable: %b", enable);

        Account account = getContentAccount();

        if (enable)
        {
            // Adding a periodic sync with the same account, authority and extras updates the
            // earlier period instead of adding a second one, so calling this again with a new
            // frequency reschedules.
            ContentResolver.addPeriodicSync(account, "com.qualadex.crc.provider.DatabaseProvider", Bundle.EMPTY, pollFrequency);
        }
        else
        {
            ContentResolver.removePeriodicSync(account, "com.qualadex.crc.provider.DatabaseProvider", Bundle.EMPTY);
        }

        // setSyncAutomatically follows the same flag, so disabling also stops the system from
        // starting syncs on its own for this account.
        ContentResolver.setSyncAutomatically(account, "com.qualadex.crc.provider.DatabaseProvider", enable);
    }
    //--------------------------------------------------------------------------
    public static Account getContentAccount()
    {
        // Builds the fixed account used by all content syncs. Account equality compares name and
        // type, so each call yields an account equal to the one registered in setupSyncAccount.
        return new Account("Content Updater", "com.qualadex.crc.sync.content");
    }
    //--------------------------------------------------------------------------
    public static long getLastUpdateAtForUserStates(@NonNull Context context, @NonNull UserAsset userAsset, @NonNull Class<?> tClass)
    {
        // Reads the stored last sync time of one state class for one user from the sync user
        // history, keyed by the class's Api path. Returns 0 when the class has no Api annotation,
        // the query returns no cursor, or no row exists. Callers treat the value as seconds and
        // multiply it by 1000 where they need milliseconds.
        Debug.v("user: %s, class: %s", userAsset, tClass);

        long lastUpdateAt;
        Api api;
        Cursor cursor;
        Uri syncUserHistoryUri;

        // Default
        lastUpdateAt = 0;

        // Pull api path from class.
        api = tClass.getAnnotation(Api.class);
        if (api != null)
        {
            // Query sync user history.
            syncUserHistoryUri = DatabaseContract.SyncUserHistory.buildSyncUserHistoryAssetUri(api.path());
            // The given user's id is attached to the URI, so this user's history is read even when
            // another profile is active.
            syncUserHistoryUri = DatabaseContractHelper.addOverrideUserId(syncUserHistoryUri, String.valueOf(userAsset.getId()));
            cursor = context.getContentResolver().query(syncUserHistoryUri, null, null, null, null);
            if (cursor != null)
            {
                // Should only be one row.
                if (cursor.moveToFirst())
                {
                    // Only the first row is read, and its updated_at column comes back as a long.
                    lastUpdateAt = cursor.getLong(cursor.getColumnIndex("updated_at"));
                }
                cursor.close();
            }

            Debug.v("lastUpdateAt: %s", lastUpdateAt);
        }

        return lastUpdateAt;
    }
    //--------------------------------------------------------------------------
    private static boolean isForcedOrExpedited(@Nullable Bundle extras)
    {
        // Reads the manual and expedited flags from the sync extras. Missing keys and a null
        // bundle both count as false.
        boolean force;
        boolean expedited;

        if (extras != null)
        {
            force = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL);
            expedited = extras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED);
        }
        else
        {
            force = false;
            expedited = false;
        }

        Debug.v("force: %b, expedited: %b", force, expedited);

        return (force || expedited);
    }
    //--------------------------------------------------------------------------
    public static boolean isSyncRunning()
    {
        // Returns true when a content sync is running or queued for the content account.
        // syncContent uses this to cancel such a sync before it requests a new one.
        Debug.v();

        boolean running;
        Account account;
        boolean active;
        boolean pending;

        account = getContentAccount();

        active = ContentResolver.isSyncActive(account, "com.qualadex.crc.provider.DatabaseProvider");
        pending = ContentResolver.isSyncPending(account, "com.qualadex.crc.provider.DatabaseProvider");

        running = active || pending;

        Debug.v("running: %b, active: %b, pending: %b", running, active, pending);

        return running;
    }

    //--------------------------------------------------------------------------
    public static void uploadPurchaseReceipts(@NonNull Context context)
    {
        // Upload the receipt in a background thread.
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        // The upload runs on a new single-thread executor, so this method returns at once, and the
        // outcome is only logged.
        executorService.execute(() -> {

            // Get the current user.
            UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            // With no signed-in user nothing is uploaded, and the executor just shuts down.
            if (userAsset != null) {
                Debug.v("User id: %d; email: %s", userAsset.getId(), userAsset.getEmail());

                // Upload all the current states.
                Response response = SyncUtils.uploadPurchaseReceipts(context, userAsset);
                Debug.v("Uploading user states was %s", response.successful ? "successful" : "not successful");
            }
            executorService.shutdown();
        });
    }

    //--------------------------------------------------------------------------
    // Upload states.
    public static void uploadStates(
        @NonNull Context context,
        @NonNull UserAsset userAsset,
        boolean syncAfter,
        @Nullable Callback callback)
    {
        // Uploads all unsynced states for the user on a background thread, and downloads states
        // right after when the upload succeeded and syncAfter is set. The callback receives the
        // upload result on the main thread; the download's outcome is not reported.
        Debug.v("User id: %d; email: %s, download: %b", userAsset.getId(), userAsset.getEmail(), syncAfter);

        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {

            // Use this to send the response back to the UI thread even though we running in a background thread.
            final Handler handler = new Handler(Looper.getMainLooper());

            // Upload all the current states.
            final boolean success = uploadStatesNetworkRequest(context, userAsset);
            Debug.v("Uploading user states was %s", success ? "successful" : "not successful");
            if (success)
            {
                if (syncAfter)
                {
                    Debug.v("Starting state download");
                    SyncUtils.downloadStates(context, userAsset);
                }
            }

            // Send response back to UI thread.
            if (callback != null)
            {
                // Posting through a Handler on the main looper runs the callback on the UI thread
                // after the background work is done. success is final, so the lambda may capture
                // it.
                handler.post(() -> callback.onCompleted(success));
            }

            executorService.shutdown();
        });
    }

    //--------------------------------------------------------------------------
    /**
     * Sends user profile states to the server.
     */
    public static void uploadUserProfileStates(@NonNull Context context)
    {
        // Looks up the active user on a background thread and sends only that user's unsynced
        // profile entries. The result is logged, not returned.
        Debug.v();

        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {

            UserAsset userAsset;
            int userId;

            // Look for a userId.
            userId = UserHelper.getActiveUser(context);

            // Load the user.
            userAsset = AssetHelper.loadUser(context, userId);
            Debug.v("user: %s", userAsset);

            // Do we have the user?
            if (userAsset != null)
            {
                // Upload all the current states.
                final Response response = SyncUtils.uploadUserProfileStates(context, userAsset);
                Debug.v("Uploading user profile states was %s", response.successful ? "successful" : "not successful");
            }

            executorService.shutdown();
        });
    }
    //--------------------------------------------------------------------------
    // Process downloaded purchase receipts.
    private static <T extends Asset> void processPurchaseReceiptAssetState(@NonNull Context context, @NonNull AssetData<T> assetData)
    {
        // Applies downloaded purchase receipts. A receipt flagged deleted removes the local rows
        // with the same platform receipt string; any other receipt is flagged synced and saved.
        // Unlike the state deletes, this delete URI carries no user override.
        PurchaseReceiptAsset purchaseReceiptAsset;

        // Delete receipts marked as deleted and save the others.
        for (T asset : assetData.assets)
        {
            purchaseReceiptAsset = (PurchaseReceiptAsset) asset;
            Debug.v("Purchase receipt: %s", purchaseReceiptAsset);

            // Delete...no new data is set.
            if (purchaseReceiptAsset.isDeleted())
            {
                // Delete purchase receipt.
                String selection = "platform_receipt=?";
                String[] selectionArgs = new String[]{purchaseReceiptAsset.getPlatformReceipt()};

                int deletedRows = context.getContentResolver().delete(DatabaseContract.PurchaseReceipts.CONTENT_URI, selection, selectionArgs);
                Debug.v("Rows deleted: %d", deletedRows);
            }
            else
            {
                setupSyncedState(purchaseReceiptAsset);
                AssetHelper.saveState(context, purchaseReceiptAsset);
            }
        }
    }
    //--------------------------------------------------------------------------
    // Process downloaded states.
    private static <T extends Asset> void processState(@NonNull Context context, @NonNull AssetData<T> assetData)
    {
        // For other states, process each one. Do not remove old data.
        BaseState baseState;

        // Default handling for state classes without their own processor: each downloaded state is
        // flagged synced and saved. No local row is removed, so local states missing from the
        // server remain.
        Debug.v("Downloaded states: %d", assetData.assets.size());
        for (T asset : assetData.assets)
        {
            baseState = (BaseState) asset;
            // Flagging the state synced before saving keeps the row out of the next upload, which
            // loads only unsynced states.
            setupSyncedState(baseState);
            AssetHelper.saveState(context, baseState);
        }
    }
    //--------------------------------------------------------------------------
    // Process downloaded user.
    private static <T extends Asset> void processUserAssetState(@NonNull Context context, @NonNull AssetData<T> assetData, @NonNull UserAsset userAsset)
    {
        // Merges the downloaded user record into local data. It keeps the higher longest streak,
        // deletes states older than a newer server reset time, saves the new user with the local
        // Facebook token, and runs the forced content reset check. When that check wipes content,
        // it cancels the regular sync and rebuilds in order: app asset, all content, saved user
        // data, user states, then clears the upgrade flag and resets the activity.
        if (assetData.assets.size() > 0)
        {
            long currentLastResetAt = userAsset.getLastResetAt();
            // Only the first asset is used; any further users in the response are ignored.
            final UserAsset newUserAsset = (UserAsset) assetData.assets.get(0); // Only one for user.

            Debug.v("Downloaded user state: %s", newUserAsset);

            // Longest streak.
            int localLongestStreak = AssetHelper.getLongestStreak(context, newUserAsset);
            int updatedLongestStreak = newUserAsset.getLongestStreak();
            // Only a higher server value is written, so this download never lowers a longer local
            // streak.
            if (updatedLongestStreak > localLongestStreak)
            {
                // Save to user states.
                ContentValues contentValues = new ContentValues();
                // The row is inserted already flagged synced, so it is not sent straight back to
                // the server.
                contentValues.put("synced", 1);
                contentValues.put("longest_streak", updatedLongestStreak);
                Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserStates.CONTENT_URI, String.valueOf(newUserAsset.getId()));
                context.getContentResolver().insert(uri, contentValues);
            }

            long updatedLastResetAt = newUserAsset.getLastResetAt();
            Debug.v("currentLastResetAt: %d", currentLastResetAt);
            Debug.v("updatedLastResetAt: %d", updatedLastResetAt);

            // The server reset time is treated as seconds and mobile_created_at as milliseconds,
            // hence the factor 1000. A reset at 5000 seconds removes states created at or before
            // 5,000,000 ms.
            if (updatedLastResetAt > currentLastResetAt)
            {
                // Remove all states before the last reset time.
                Debug.v("Resetting user data.");
                deleteStates(context, String.valueOf(newUserAsset.getId()), updatedLastResetAt * 1000);
            }

            // Keep the current user's Facebook token.
            newUserAsset.setFacebookAuthenticationToken(userAsset.getFacebookAuthenticationToken());
            // Save updated user.
            AssetHelper.saveUser(context, newUserAsset);

            // Check if app is to be reset for the last_forced_mobile_data_reset_at key.
            boolean forcedResetContent = SyncUtils.checkForForcedResetContent(context, newUserAsset, userAsset.getLastForcedMobileDataResetAt(), newUserAsset.getLastForcedMobileDataResetAt());
            // The previous reset time comes from the local user and the new one from the download.
            // The check fires only when the new value is higher, so a later pass with the same
            // value does nothing.
            Debug.v("forcedResetContent: %b", forcedResetContent);

            // The order matters: the data restore needs the content back first, and downloadStates
            // then reloads this user's states into the rebuilt database before the flag is
            // cleared.
            if (forcedResetContent)
            {
                // Stop regular sync.
                SyncUtils.cancelSync(SyncUtils.getContentAccount());

                // Sync AppAsset first.
                SyncContentAdapter.syncAppAsset(context);

                // Resync content.
                ArrayList<SyncHistoryItem> items = AssetHelper.loadSyncHistoryItems(context.getContentResolver(), SyncContentAdapter.sAssets);
                // Each sync history item loaded for the adapter's asset list is synced again, in
                // list order.
                for (SyncHistoryItem item : items)
                {
                    SyncContentAdapter.syncContent(context, item);
                }

                // Check for data restore after content reset.
                SyncUtils.checkForForcedResetContentDataRestore(context);

                // Sync downloads user specific data like states.
                SyncUtils.downloadStates(context, newUserAsset);

                // Notify user that content has been updated.
                SyncUtils.sendUpgradeBroadcast(context, SyncUtils.SYNC_FORCED_CONTENT_UPDATE, false);

                // Reset activity.
                UserUtils.resetActivity(context,false);
            }
        }
    }

    //--------------------------------------------------------------------------
    // Process downloaded user certification assets.
    @VisibleForTesting
    public static <T extends Asset> void processUserCertificationAssetState(@NonNull Context context, @NonNull AssetData<T> assetData, @NonNull UserAsset userAsset)
    {
        // For each downloaded user certification, first removes local flashcard states whose
        // delivered question no longer has a certification flashcard row, then writes the
        // certification's rows in one batch. A batch failure is printed and the loop continues
        // with the next certification.
        Debug.v();

        // For each certification in user certifications...
        for (T asset : assetData.assets)
        {
            UserCertificationAsset userCertificationAsset = (UserCertificationAsset) asset;

            // Remove old states that no longer have a certification flashcard.
            SyncUtils.removeOldStates(context, userAsset, userCertificationAsset);

            // Convert the new information into database operations.
            try
            {
                // Building the operations sits inside the try, so a failure while creating them is
                // caught the same way as a failed batch.
                final ArrayList<ContentProviderOperation> databaseOperations = userCertificationAsset.createInsertDatabaseOperations();

                // Apply database operations, bulk operation.
                context.getContentResolver().applyBatch("com.qualadex.crc.provider.DatabaseProvider", databaseOperations);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    //--------------------------------------------------------------------------
    // Process downloaded user profile states.
    private static <T extends Asset> void processUserProfileState(@NonNull Context context, @NonNull AssetData<T> assetData, @NonNull UserAsset userAsset)
    {
        // Replaces the user's profile entries with the downloaded map. All existing entries for
        // the user are deleted, then each key and value is saved flagged synced. When the server
        // sends no map the local entries stay untouched, while an empty map clears them.
        Debug.v();

        if (assetData.assets.size() > 0)
        {
            final UserProfileState newUserProfileState = (UserProfileState) assetData.assets.get(0); // Only one.

            Debug.v("Downloaded user profile states counts: %d", newUserProfileState.user_profile != null ? newUserProfileState.user_profile.size() : 0);

            if (newUserProfileState.user_profile != null)
            {
                Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserProfileStateEntries.CONTENT_URI, String.valueOf(userAsset.getId()));

                // Unsynced local entries are deleted along with the rest before the server's
                // entries are written.
                context.getContentResolver().delete(uri, null, null);

                for (Map.Entry<String, String> entry : newUserProfileState.user_profile.entrySet())
                {
                    UserProfileStateEntry userProfileStateEntry = new UserProfileStateEntry();
                    userProfileStateEntry.setKey(entry.getKey());
                    userProfileStateEntry.setValue(entry.getValue());
                    userProfileStateEntry.setSynced(true);

                    AssetHelper.saveState(context, userAsset, userProfileStateEntry);
                }
            }
        }
    }
    //--------------------------------------------------------------------------
    // Process downloaded user quiz assets.
    private static <T extends Asset> void processUserQuizAssetState(@NonNull Context context, @NonNull AssetData<T> assetData)
    {
        // Get the user quizzes from the server.
        UserQuizAsset downloadedUserQuizAssetFromServer;
        // Reconciles user quizzes by quiz id rather than by row id. Example: server quiz ids {1,
        // 2} and local ids {2, 3} delete the local row of quiz 3 and insert quiz 1 under a new
        // local id, while quiz 2 stays as stored locally.
        final ArrayList<Integer> downloadedUserQuizzesFromServer = new ArrayList<>();
        for (T asset : assetData.assets)
        {
            downloadedUserQuizAssetFromServer = (UserQuizAsset) asset;
            downloadedUserQuizzesFromServer.add(downloadedUserQuizAssetFromServer.getQuizId());
        }

        // Get the user quizzes from the local database.
        final ArrayList<UserQuizAsset> userQuizAssetsFromLocalDatabase = AssetHelper.loadUserQuizzesWithStates(context, false);
        final ArrayList<Integer> userQuizzesFromLocalDatabase = new ArrayList<>();
        for (UserQuizAsset userQuizAsset : userQuizAssetsFromLocalDatabase)
        {
            userQuizzesFromLocalDatabase.add(userQuizAsset.getQuizId());
        }

        // First remove the user quizzes from the local database that are not on the server.
        for (UserQuizAsset userQuizAsset : userQuizAssetsFromLocalDatabase)
        {
            // Local quizzes are matched against the server list by quiz id, but deleted by their
            // own local row id.
            if (!downloadedUserQuizzesFromServer.contains(userQuizAsset.getQuizId()))
            {
                Uri userQuizUri = DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(userQuizAsset.getId()));
                context.getContentResolver().delete(userQuizUri, null, null);
            }
        }

        // Then add to the local database the user quizzes from the server that are not in the local database.
        for (T asset : assetData.assets)
        {
            UserQuizAsset downloadedUserQuizAsset = (UserQuizAsset) asset;
            if (!userQuizzesFromLocalDatabase.contains(downloadedUserQuizAsset.getQuizId()))
            {
                // Generate a new id for the row in the database.
                downloadedUserQuizAsset.setId(UserHelper.createUserQuizId(context));
                // A fresh local id from createUserQuizId replaces the server's id before saving,
                // and the synced flag keeps the quiz out of the next upload.
                downloadedUserQuizAsset.setSynced(true);

                AssetHelper.saveState(context, downloadedUserQuizAsset);
            }
        }
    }
    //--------------------------------------------------------------------------
    // Process downloaded user stats.
    private static <T extends Asset> void processUserStatsState(@NonNull Context context, @NonNull AssetData<T> assetData)
    {
        // Saves each questions-answered count state from the single user stats asset. An empty or
        // missing list writes nothing, and no local count is removed.
        if (assetData.assets.size() > 0)
        {
            final UserStats newUserStats = (UserStats) assetData.assets.get(0); // Only one.

            Debug.v("Downloaded questions answered counts: %d", newUserStats.questionsAnsweredCountStates != null ? newUserStats.questionsAnsweredCountStates.size() : 0);

            if (newUserStats.questionsAnsweredCountStates != null && newUserStats.questionsAnsweredCountStates.size() > 0)
            {
                for (QuestionsAnsweredCountState state : newUserStats.questionsAnsweredCountStates)
                {
                    AssetHelper.saveState(context, state);
                }
            }
        }
    }
    //--------------------------------------------------------------------------
    @NonNull
    @WorkerThread
    private static Response pushDeleteToApi(@NonNull Context context, @NonNull UserAsset userAsset, @NonNull String path)
    {
        // Sends a DELETE without a body to the given path under the API base, on the calling
        // thread, with the user's credentials.
        Debug.v();

        Response response;

        // Perform a delete.
        response = new NetworkClient.Builder(context)
            .setUrl("https://api.sync-service.example/api/v3/" + path)
            .setMethod(NetworkClient.Method.DELETE)
            .setUserAsset(userAsset)
            .buildAndRunSynchronously();

        return response;
    }

    //--------------------------------------------------------------------------
    // Push user parentStates to API.
    @NonNull
    @WorkerThread
    private static Response pushStatesToApi(
        @NonNull Context context,
        @NonNull UserAsset userAsset,
        @NonNull StatesHolder statesHolder,
        @NonNull NetworkClient.Method method,
        @NonNull String path)
    {
        // Serializes the holder to JSON and sends it through the string overload. Only fields
        // marked with Gson's Expose annotation are written, the exclusion strategy filters
        // further, and Gson skips null fields by default, so a holder that carries one list sends
        // only that list's key.
        String parentStates;
        Gson gson;

        // Convert to json.
        final GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();

        // Exclude certain objects for subclasses.
        gsonBuilder.addSerializationExclusionStrategy(new SerializationExclusionStrategy());
        gson = gsonBuilder.create();

        // Upload the json.
        parentStates = gson.toJson(statesHolder);

        return pushStatesToApi(context, userAsset, parentStates, method, path);
    }

    //--------------------------------------------------------------------------
    // Remove any flashcard state drawings for reset.
    private static void removeLocalFlashcardStateImages(@NonNull Context context, @Nullable String userId, long resetBeforeTimeStamp)
    {
        // Deletes the drawing files of the flashcard states that a reset will remove, given the
        // same user id and timestamp as deleteStates. It must run before the state rows are
        // deleted, because the files are found through those rows.
        Debug.v();

        String imagePath;
        ArrayList<FlashcardState> flashcardStates;

        flashcardStates = AssetHelper.loadFlashcardStatesWithLocalImagesToReset(context.getContentResolver(), userId, resetBeforeTimeStamp);
        for (FlashcardState flashcardState : flashcardStates)
        {
            // Delete old image.
            imagePath = Utils.getImagePathIfExists(context, flashcardState.getLocalImageUrl(), false);
            Utils.deleteFile(imagePath);
        }
    }
    //--------------------------------------------------------------------------
    // Remove old certification flashcard states.
    @VisibleForTesting
    public static void removeOldStates(@NonNull Context context, @NonNull UserAsset userAsset, @NonNull UserCertificationAsset userCertificationAsset)
    {
        // Deletes a local flashcard state when its delivered certification question no longer has
        // a certification flashcard row and the state was created more than a day before that
        // question's delivery date. The state is looked up through the certification's category.
        // Nothing happens when the certification has no delivered questions or is not stored
        // locally.
        Debug.v();

        ArrayList<CertificationFlashcardAsset> questionsDelivered;
        CertificationAsset certificationAsset;
        CertificationFlashcardAsset certificationFlashcardAsset;
        BaseState baseState;
        String deliveryDate;
        long stateMobileCreatedAt;
        long questionDeliveryDate;
        int rowsDeleted;

        questionsDelivered = userCertificationAsset.getQuestionsDelivered();
        if (questionsDelivered != null)
        {
            // Get category id.
            certificationAsset = AssetHelper.loadCertification(context.getContentResolver(), userCertificationAsset.getCertificationId());
            Debug.v("certificationAsset: %s", certificationAsset);
            if (certificationAsset != null)
            {
                // Iterate through each certification flashcard asset.
                for (CertificationFlashcardAsset currentCertificationFlashcardAsset : questionsDelivered)
                {
                    Debug.v("certificationFlashcardAsset: %s", currentCertificationFlashcardAsset);

                    // Look for certification flashcard asset table entry.
                    // If it does not exist, we need to remove old state.
                    certificationFlashcardAsset = AssetHelper.loadCertificationFlashcard(context, userAsset, userCertificationAsset.getId(), currentCertificationFlashcardAsset.getId());
                    Debug.v("currentCertificationFlashcardAsset: %s", certificationFlashcardAsset);

                    if (certificationFlashcardAsset == null)
                    {
                        // To assist with relation to delivery_date, find state for mobile created at.
                        baseState = AssetHelper.loadFlashcardState(context, userAsset, currentCertificationFlashcardAsset.getId(), certificationAsset.getCategoryId());
                        Debug.v("flashcardSate: %s", baseState);

                        // Important to check so that don't accidentally try matching 0 delivery date with 0 timestamp
                        stateMobileCreatedAt = baseState.getMobileCreatedAt();
                        Debug.v("stateMobileCreatedAt: %s", stateMobileCreatedAt);
                        if (stateMobileCreatedAt != 0)
                        {
                            deliveryDate = currentCertificationFlashcardAsset.getDeliveryDate();
                            Debug.v("deliveryDate: %s", deliveryDate);

                            // Convert delivery date to milliseconds and compare to the mobile created at time.
                            // Included 24 hour window because server time could be off by hours.
                            questionDeliveryDate = 0;
                            try
                            {
                                @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CertificationFlashcardAsset.DELIVERY_DATE_API_FORMAT, Locale.US);
                                // The delivery date is parsed with the format constant of
                                // CertificationFlashcardAsset in the US locale, giving epoch
                                // milliseconds.
                                final Date apiDate = simpleDateFormat.parse(deliveryDate);
                                if (apiDate != null)
                                {
                                    questionDeliveryDate = apiDate.getTime();
                                }
                            }
                            catch (Exception e)
                            {
                                // A date that cannot be parsed leaves 0, and the check below then
                                // keeps the state.
                                questionDeliveryDate = 0;
                            }
                            Debug.v("questionDeliveryDate: %s", questionDeliveryDate);

                            // Example: a delivery at 200,000,000 ms minus one day (86,400,000 ms)
                            // gives 113,600,000. A state created at 100,000,000 ms is deleted,
                            // while one created at 150,000,000 ms is kept.
                            if (questionDeliveryDate != 0 && questionDeliveryDate - TimeUnit.DAYS.toMillis(1) > stateMobileCreatedAt)
                            {
                                Debug.v("Removing old state from device");
                                Uri uri = DatabaseContractHelper.addOverrideUserId(DatabaseContract.FlashcardStates.CONTENT_URI, String.valueOf(userAsset.getId()));
                                // Only the single state row found above is deleted, matched by its
                                // _id within this user's flashcard states.
                                rowsDeleted = context.getContentResolver().delete(uri, "_id=?", new String[]{String.valueOf(baseState.getId())});
                                Debug.v("rowsDeleted: %d", rowsDeleted);
                            }
                        }
                    }
                }
            }
        }
    }

    //--------------------------------------------------------------------------
    @SuppressLint("ApplySharedPref")
    public static void sendUpgradeBroadcast(@NonNull Context applicationContext, @NonNull String intentAction, boolean show)
    {
        // Stores or removes a shared preference flag named after the action, then broadcasts that
        // action locally. With show true the flag is set to true; with false it is removed, so
        // readers that default to false see false.
        Debug.v("sendUpgradeBroadcast: action: %s, showUpgradeDialog: %b", intentAction, show);

        SharedPreferences.Editor editor;
        SharedPreferences sharedPreferences;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);

        // Store or clear the shared pref value.
        editor = sharedPreferences.edit();
        if (show)
        {
            editor.putBoolean(intentAction, true);
        }
        else
        {
            editor.remove(intentAction);
        }
        // commit writes synchronously, so the stored value is in place before the broadcast below
        // reaches any receiver that reads it.
        editor.commit();

        // Send broadcast
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(new Intent(intentAction));
    }
    //--------------------------------------------------------------------------
    @VisibleForTesting
    public static void setLastUpdatedAtForUserStates(@NonNull Context context, @NonNull UserAsset userAsset, @NonNull Class<?> tClass, long lastUpdatedAt)
    {
        // Records the time the next incremental download of this state class should start from, as
        // a new row in this user's sync user history. The value is written as a string in
        // updated_at and read back as a long by getLastUpdateAtForUserStates. A class without an
        // Api annotation is skipped.
        Debug.v("user: %s, class: %s, lastUpdatedAt: %s", userAsset, tClass, lastUpdatedAt);

        Api api;
        ContentValues values;
        String assetPath;
        Uri syncUserHistoryUri;

        // Pull api path from class.
        api = tClass.getAnnotation(Api.class);
        if (api != null)
        {
            // Build sync user history uri.
            assetPath = api.path();
            syncUserHistoryUri = DatabaseContract.SyncUserHistory.buildSyncUserHistoryAssetUri(assetPath);
            syncUserHistoryUri = DatabaseContractHelper.addOverrideUserId(syncUserHistoryUri, String.valueOf(userAsset.getId()));
            // This write is marked as a sync adapter call through setUriAsCalledFromSyncAdapter,
            // unlike the read in getLastUpdateAtForUserStates.
            syncUserHistoryUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(syncUserHistoryUri);

            // Insert new row.
            values = new ContentValues();
            values.put("user_id", userAsset.getId());
            values.put("asset_uri", assetPath);
            values.put("updated_at", String.valueOf(lastUpdatedAt));
            context.getContentResolver().insert(syncUserHistoryUri, values);
        }
    }
    //--------------------------------------------------------------------------
    public static void setupSyncAccount(@NonNull Context context)
    {
        // Registers the content account with the account manager and makes it syncable for the
        // database provider. addAccountExplicitly returns false when the account already exists,
        // so the syncable flag is set only on first registration.
        Debug.v();

        AccountManager accountManager;
        Account account;

        accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        account = getContentAccount();

        if (accountManager.addAccountExplicitly(account, null, null))
        {
            ContentResolver.setIsSyncable(account, "com.qualadex.crc.provider.DatabaseProvider", 1);
        }
    }

    //--------------------------------------------------------------------------
    private static void setupSyncedState(@NonNull BaseState baseState)
    {
        // Flags a downloaded state as already synced, so the upload queries, which load unsynced
        // rows, do not send it back.
        baseState.setSynced(true);
    }
    //--------------------------------------------------------------------------
    public static boolean shouldContinueSyncContent(@Nullable Context context, @Nullable Bundle extras)
    {
        // Decides whether a content sync run should do its work. Manual or expedited requests
        // always proceed; with a null context anything else stops. Otherwise the run proceeds only
        // when more than SYNC_FREQUENCY has passed since the app asset's last sync.
        Debug.v("extras: %s", extras);

        boolean forcedOrExpedited;
        boolean continueUpdate;
        long lastUpdateAt;
        long currentTimeInMilliseconds;

        forcedOrExpedited = isForcedOrExpedited(extras);

        if (forcedOrExpedited || context == null)
        {
            continueUpdate = forcedOrExpedited;
        }
        else
        {
            Debug.v("Regular sync, checking time period settings.");
            // Load sync history for AppAsset.
            SyncHistoryItem item = AssetHelper.loadSyncHistoryItem(context.getContentResolver(), AppAsset.class);

            // Add sync frequency time to last update at time.
            lastUpdateAt = item.updated_at + (SYNC_FREQUENCY * 1000);
            Debug.v("last updated time: %d", item.updated_at);

            // Is the last updated at time in the past?
            currentTimeInMilliseconds = System.currentTimeMillis();
            // Example: a last sync at 1,000,000 ms plus 86,400,000 gives 87,400,000. A run at
            // 90,000,000 ms proceeds, and a run at 50,000,000 ms does not.
            if (lastUpdateAt < currentTimeInMilliseconds)
            {
                // If this is true, then we should continue.
                continueUpdate = true;
            }
            else
            {
                // Time stamp is in future.
                // Just set to forced or expedited.
                continueUpdate = forcedOrExpedited;
            }
        }

        Debug.v(continueUpdate);

        return continueUpdate;
    }
    //--------------------------------------------------------------------------
    // Start sync process.
    public static void syncContent()
    {
        // Replaces any running or queued content sync with a new manual, expedited one. These two
        // extras make shouldContinueSyncContent skip its once-a-day check for this run.
        Debug.v();

        boolean syncRunning;
        Bundle extras;
        Account account;

        // Should we end the current sync?
        syncRunning = SyncUtils.isSyncRunning();
        if (syncRunning)
        {
            // Cancel current sync.
            SyncUtils.cancelSync(SyncUtils.getContentAccount());
        }

        // Start request.
        Debug.v("Requesting new sync.");
        extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        account = SyncUtils.getContentAccount();
        // requestSync only queues the run; the sync adapter then does the work on its own thread.
        ContentResolver.requestSync(account, "com.qualadex.crc.provider.DatabaseProvider", extras);
    }
    //--------------------------------------------------------------------------
    public static void updateSyncLogic(@NonNull Context context, @Nullable UserAsset userAsset)
    {
        // Chooses the periodic sync interval from how long ago the user's states were last synced,
        // or turns periodic sync off. With x as whole days since the last sync, the interval is
        // 0.25x² + 1.75x + 1 days, truncated to whole days. Sync stays on only while now plus that
        // interval falls within SUSPEND_SYNC_AFTER_INACTIVITY_DAYS of the last sync.
        Debug.v();

        if (userAsset != null)
        {
            // Set the correct sync logic.
            long updateAt;
            long syncFrequency;
            long currentTime = System.currentTimeMillis();

            // Get the last update at time for user.
            updateAt = SyncUtils.getLastUpdateAtForUserStates(context, userAsset, UserAsset.class);
            // Convert to milliseconds.
            updateAt *= 1000;

            // Time after which sync is suspended for inactivity.
            long suspendTime = updateAt + (TimeUnit.DAYS.toMillis(SUSPEND_SYNC_AFTER_INACTIVITY_DAYS));

            // How many days since last update at?
            double daysSinceLastUpdateAt = TimeUnit.DAYS.convert(currentTime - updateAt, TimeUnit.MILLISECONDS);

            // Calculate next sync time (polynomial distribution)
            // (0.25x^2)+(1.75x)+1 (where x is days_since_last_update_at)
            syncFrequency = (long) ((0.25 * Math.pow(daysSinceLastUpdateAt, 2)) + (1.75 * daysSinceLastUpdateAt) + 1);
            // Convert to seconds.
            syncFrequency = TimeUnit.DAYS.toSeconds(syncFrequency);

            // Examples: x = 0 gives 1 day and x = 1 gives 3. x = 3 gives 8.5, cut to 8, and 3 + 8
            // is within 30, so sync is enabled. x = 7 gives 25.5, cut to 25, and at least 32 days
            // exceeds 30, so it is disabled. Up to x = 6 stays enabled. With no stored history
            // updateAt is 0, x becomes huge and sync is disabled.
            if ((currentTime + (syncFrequency * 1000)) <= suspendTime)
            {
                Debug.v("Enabling periodic sync schedule: %s days", TimeUnit.DAYS.convert(syncFrequency, TimeUnit.SECONDS));
                // User is active, so enable sync with new frequency logic.
                SyncUtils.enablePeriodicSync(true, syncFrequency);
            }
            else
            {
                Debug.v("App is inactive for too long. Disabling auto sync.");
                SyncUtils.enablePeriodicSync(false, 0);
            }
        }
        else
        {
            Debug.v("No user logged in or seed build. Disabling auto sync.");

            // No user logged in or seed build; disable sync.
            SyncUtils.enablePeriodicSync(false, 0);
        }
    }
    //--------------------------------------------------------------------------
    @NonNull
    @WorkerThread
    public static Response uploadAssetAssociationStates(@NonNull Context context, @NonNull UserAsset userAsset)
    {
        // Uploads this user's unsynced asset association states in one POST and, on success, flags
        // each sent row synced. An empty list yields a success response without any request, so
        // the upload chain carries on.
        Debug.v();

        Response response;
        Api api;
        ArrayList<AssetAssociationState> states;
        ContentValues contentValues;
        StatesHolder statesHolder;
        int rowsUpdated;
        int rowsToSync;

        response = new Response();

        // Mark as synced.
        contentValues = new ContentValues();
        contentValues.put("synced", 1);

        // Sync only for this user.
        states = AssetHelper.loadAssetAssociationStates(context.getContentResolver(), userAsset, true);
        rowsToSync = states.size();
        Debug.v("Asset association states to sync: %d, states: %s", rowsToSync, states);
        if (rowsToSync > 0)
        {
            // Create and set asset states as a states holder.
            statesHolder = new StatesHolder();
            statesHolder.asset_association_states = states;
            // Upload asset association states.
            api = AssetAssociationState.class.getAnnotation(Api.class);
            response = SyncUtils.pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.POST, api.path());
            if (response.successful)
            {
                for (AssetAssociationState state : states)
                {
                    // A row is flagged only if its timestamp still matches the uploaded one, so a
                    // row whose timestamp changed after it was loaded stays unsynced for the next
                    // upload.
                    rowsUpdated = context.getContentResolver().update(
                        DatabaseContract.AssetAssociationStates.CONTENT_URI,
                        contentValues,
                        "_id=" + state.getId() + " AND timestamp=" + state.getTimestamp(),
                        null);

                    Debug.v("Asset Association States sync column rows updated: %d", rowsUpdated);
                }
            }
        }
        else
        {
            // Success since no states to sync.
            response.successful = true;
        }

        return response;
    }
    //--------------------------------------------------------------------------
    @NonNull
    @WorkerThread
    public static Response uploadAttachmentStates(@NonNull Context context, @NonNull UserAsset userAsset)
    {
        // Uses the same single-POST pattern for attachment states. On success each sent row whose
        // mobile_created_at still matches is flagged synced and has its elapsed_seconds set back
        // to 0.
        Debug.v();

        Response response;
        Api api;
        ArrayList<AttachmentState> states;
        ContentValues contentValues;
        StatesHolder statesHolder;
        int rowsUpdated;
        int rowsToSync;

        response = new Response();

        // Mark as synced and reset elapsed time.
        contentValues = new ContentValues();
        contentValues.put("elapsed_seconds", 0);
        contentValues.put("synced", 1);

        // Sync only for this user.
        states = AssetHelper.loadAttachmentStates(context.getContentResolver(), userAsset, true);
        rowsToSync = states.size();
        Debug.v("Attachment states to sync: %d, states: %s", rowsToSync, states);
        if (rowsToSync > 0)
        {
            // Create and set asset states as a states holder.
            statesHolder = new StatesHolder();
            statesHolder.attachment_states = states;
            // Upload attachment states.
            api = AttachmentState.class.getAnnotation(Api.class);
            response = SyncUtils.pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.POST, api.path());
            if (response.successful)
            {
                for (AttachmentState state : states)
                {
                    rowsUpdated = context.getContentResolver().update(
                        DatabaseContract.AttachmentStates.CONTENT_URI,
                        contentValues,
                        "_id=" + state.getId() + " AND mobile_created_at=" + state.getMobileCreatedAt(),
                        null);

                    Debug.v("Attachment States sync column rows updated: %d", rowsUpdated);
                }
            }
        }
        else
        {
            // Success since no states to sync.
            response.successful = true;
        }

        return response;
    }

    //--------------------------------------------------------------------------
    @NonNull
    @WorkerThread
    static Response uploadBookmarks(@NonNull Context context, @NonNull UserAsset userAsset)
    {
        // Uploads bookmarks one at a time: deleted bookmarks go out as DELETE and the rest as
        // POST, each as the single bookmark in the holder. Each success flags that row synced at
        // once. The first failure stops the loop and its response is returned, leaving earlier
        // rows synced and later ones unsent.
        Debug.v();

        Response response;
        Api api;
        ArrayList<BookmarkState> states;
        ContentValues contentValues;
        StatesHolder statesHolder;
        NetworkClient.Method method;
        int rowsUpdated;
        int rowsToSync;

        response = new Response();

        // Mark as synced.
        contentValues = new ContentValues();
        contentValues.put("synced", 1);

        // Sync only for this user.
        states = AssetHelper.loadBookmarkStates(context.getContentResolver(), userAsset, true);
        rowsToSync = states.size();
        Debug.v("Bookmark states to sync: %d, states: %s", rowsToSync, states);
        if (rowsToSync > 0)
        {
            for (BookmarkState state : states)
            {
                // Create and set asset states as a states holder.
                statesHolder = new StatesHolder();
                statesHolder.bookmark = state;
                // A deleted bookmark is only flagged synced locally after the DELETE; it is not
                // removed from the table here.
                method = state.isDeleted() ? NetworkClient.Method.DELETE : NetworkClient.Method.POST;
                // Upload bookmark states.
                api = BookmarkState.class.getAnnotation(Api.class);
                response = SyncUtils.pushStatesToApi(context, userAsset, statesHolder, method, api.path());
                if (response.successful)
                {
                    rowsUpdated = context.getContentResolver().update(
                        DatabaseContract.Bookmarks.CONTENT_URI,
                        contentValues,
                        "_id=" + state.getId() + " AND mobile_created_at=" + state.getMobileCreatedAt(),
                        null);

                    Debug.v("Bookmark States sync column rows updated: %d", rowsUpdated);
                }
                else
                {
                    // Failed.
                    break;
                }
            }
        }
        else
        {
            // Success since no states to sync.
            response.successful = true;
        }

        return response;
    }

    //--------------------------------------------------------------------------
    @NonNull
    @WorkerThread
    static Response uploadCategoryStates(@NonNull Context context, @NonNull UserAsset userAsset)
    {
        // Uploads all unsynced category states in one POST. On success each row is flagged synced
        // if its mobile_created_at still matches.
        Debug.v();

        Response response;
        Api api;
        ArrayList<CategoryState> states;
        ContentValues contentValues;
        StatesHolder statesHolder;
        int rowsUpdated;
        int rowsToSync;

        response = new Response();

        // Mark as synced.
        contentValues = new ContentValues();
        contentValues.put("synced", 1);

        // Sync only for this user.
        states = AssetHelper.loadCategoryStates(context.getContentResolver(), userAsset, true);
        rowsToSync = states.size();
        Debug.v("Category states to sync: %d, states: %s", rowsToSync, states);
        if (rowsToSync > 0)
        {
            // Create and set asset states as a states holder.
            statesHolder = new StatesHolder();
            statesHolder.category_states = states;
            // Upload category states.
            api = CategoryState.class.getAnnotation(Api.class);
            response = SyncUtils.pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.POST, api.path());
            if (response.successful)
            {
                for (CategoryState state : states)
                {
                    rowsUpdated = context.getContentResolver().update(
                        DatabaseContract.CategoryStates.CONTENT_URI,
                        contentValues,
                        "_id=" + state.getId() + " AND mobile_created_at=" + state.getMobileCreatedAt(),
                        null);

                    Debug.v("Category States sync column rows updated: %d", rowsUpdated);
                }
            }
        }
        else
        {
            // Success since no states to sync.
            response.successful = true;
        }

        return response;
    }
    //--------------------------------------------------------------------------
    @NonNull
    @WorkerThread
    static Response uploadFlashcardStates(@NonNull Context context, @NonNull UserAsset userAsset)
    {
        // Uploads unsynced flashcard states in one POST after attaching any drawings as base64
        // data. On success each matching row is flagged synced and image_to_upload is cleared, so
        // the drawing is not sent again.
        Debug.v();

        Response response;
        Api api;
        ArrayList<FlashcardState> states;
        ContentValues contentValues;
        StatesHolder statesHolder;
        int rowsUpdated;
        int rowsToSync;

        response = new Response();

        // Mark as synced and flashcard image as uploaded.
        contentValues = new ContentValues();
        contentValues.put("synced", 1);
        contentValues.put("image_to_upload", 0);

        // Load unsynced flashcard states for this user.
        states = AssetHelper.loadFlashcardStates(context.getContentResolver(), userAsset, true, false);
        rowsToSync = states.size();
        Debug.v("Flashcard states to sync: %d", rowsToSync);
        if (rowsToSync > 0)
        {
            // Convert flashcard drawings into image data.
            convertFlashcardStateImagesBase64(context, states);

            // Create and set asset states as a states holder.
            statesHolder = new StatesHolder();
            statesHolder.flashcard_states = states;
            // Upload flashcard states.
            api = FlashcardState.class.getAnnotation(Api.class);
            response = SyncUtils.pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.POST, api.path());
            if (response.successful)
            {
                for (FlashcardState state : states)
                {
                    rowsUpdated = context.getContentResolver().update(
                        DatabaseContract.FlashcardStates.CONTENT_URI,
                        contentValues,
                        "_id=" + state.getId() + " AND mobile_created_at=" + state.getMobileCreatedAt(),
                        null);

                    Debug.v("Flashcard States sync column rows updated: %d", rowsUpdated);
                }
            }
        }
        else
        {
            // Success since no states to sync.
            response.successful = true;
        }

        return response;
    }
    //--------------------------------------------------------------------------
    // Upload highlight parentStates to server.
    @NonNull
    @WorkerThread
    private static Response uploadHighlights(@NonNull Context context, @NonNull UserAsset userAsset)
    {
        // Uploads highlights one by one, like uploadBookmarks: DELETE or POST per row, stopping at
        // the first failure.
        Debug.v("Uploading highlights");

        Response response;
        Api api;
        ArrayList<HighlightState> states;
        ContentValues contentValues;
        StatesHolder statesHolder;
        NetworkClient.Method method;
        int rowsUpdated;
        int rowsToSync;

        response = new Response();

        // Mark as synced.
        contentValues = new ContentValues();
        contentValues.put("synced", 1);

        // Load states to sync for this user.
        states = AssetHelper.loadHighlightStates(context.getContentResolver(), userAsset, true);
        rowsToSync = states.size();
        Debug.v("Highlight states to sync: %d", rowsToSync);
        if (rowsToSync > 0)
        {
            for (HighlightState state : states)
            {
                // Create and set asset states as a states holder.
                statesHolder = new StatesHolder();
                statesHolder.highlight = state;
                method = state.isDeleted() ? NetworkClient.Method.DELETE : NetworkClient.Method.POST;
                // Upload highlight states.
                api = HighlightState.class.getAnnotation(Api.class);
                response = SyncUtils.pushStatesToApi(context, userAsset, statesHolder, method, api.path());
                if (response.successful)
                {
                    // Here the id and timestamp go in as bound selection arguments instead of
                    // being concatenated into the clause; the rows matched are the same.
                    rowsUpdated = context.getContentResolver().update(
                        DatabaseContract.Highlights.CONTENT_URI,
                        contentValues,
                        "_id=? AND mobile_created_at=?",
                        new String[]{String.valueOf(state.getId()), String.valueOf(state.getMobileCreatedAt())});
                    Debug.v("Highlight States sync column row updated: %d", rowsUpdated);
                }
                else
                {
                    // Failed.
                    break;
                }
            }
        }
        else
        {
            // Success since no states to sync.
            response.successful = true;
        }

        return response;
    }
    //--------------------------------------------------------------------------
    // Upload note parentStates to server.
    @NonNull
    @WorkerThread
    private static Response uploadNotes(@NonNull Context context, @NonNull UserAsset userAsset)
    {
        // Uploads notes one by one, with DELETE for deleted notes and POST otherwise, and stops at
        // the first failed request.
        Debug.v();

        Response response;
        Api api;
        StatesHolder statesHolder;
        ArrayList<NoteState> states;
        ContentValues contentValues;
        NetworkClient.Method method;
        int rowsUpdated;
        int rowsToSync;

        response = new Response();

        // Mark as synced.
        contentValues = new ContentValues();
        contentValues.put("synced", 1);

        // Sync only for this user.
        states = AssetHelper.loadNoteStates(context.getContentResolver(), userAsset, true);
        rowsToSync = states.size();
        Debug.v("Note states to sync: %d, states: %s", rowsToSync, states);
        if (rowsToSync > 0)
        {
            for (NoteState state : states)
            {
                // Create and set asset states as a states holder.
                statesHolder = new StatesHolder();
                statesHolder.note = state;
                method = state.isDeleted() ? NetworkClient.Method.DELETE : NetworkClient.Method.POST;
                // Upload note states.
                api = NoteState.class.getAnnotation(Api.class);
                response = SyncUtils.pushStatesToApi(context, userAsset, statesHolder, method, api.path());
                Debug.v("response: %s", response);
                if (response.successful)
                {
                    // Notes are matched on updated_at rather than a creation time, so a note that
                    // gets a new updated_at after it was loaded stays unsynced.
                    rowsUpdated = context.getContentResolver().update(
                        DatabaseContract.Notes.CONTENT_URI,
                        contentValues,
                        "_id=" + state.getId() + " AND updated_at=" + state.getUpdatedAt(),
                        null);

                    Debug.v("Note States sync column rows updated: %d", rowsUpdated);
                }
                else
                {
                    break;
                }
            }
        }
        else
        {
            // Success since no states to sync.
            response.successful = true;
        }

        return response;
    }
    //--------------------------------------------------------------------------
    @WorkerThread
    public static boolean uploadStatesNetworkRequest(@NonNull Context context, @NonNull UserAsset userAsset)
    {
        // Sends every kind of unsynced local state to the server in a fixed order and returns true
        // only when all steps succeed. Each step goes through continueWithSync, so the first
        // failure ends the chain and the later kinds wait for the next run. An HTTP 401 for the
        // active user also clears the token.
        Debug.v("Uploading states for user: %s", userAsset);

        Response response;
        boolean syncSuccess;

        // Default.
        syncSuccess = false;

        response = SyncUtils.uploadPurchaseReceipts(context, userAsset);
        syncSuccess = SyncUtils.continueWithSync(context, response, userAsset);
        if (!syncSuccess)
        {
            return false;
        }

        // Quizzes go before flashcard and category states because uploadUserQuizzes rewrites those
        // states' category_id from the local quiz category to the server's. States uploaded
        // earlier would still carry the local id.
        response = SyncUtils.uploadUserQuizzes(context, userAsset);
        syncSuccess = SyncUtils.continueWithSync(context, response, userAsset);
        if (!syncSuccess)
        {
            return false;
        }

        response = SyncUtils.uploadFlashcardStates(context, userAsset);
        syncSuccess = SyncUtils.continueWithSync(context, response, userAsset);
        if (!syncSuccess)
        {
            return false;
        }

        response = SyncUtils.uploadCategoryStates(context, userAsset);
        syncSuccess = SyncUtils.continueWithSync(context, response, userAsset);
        if (!syncSuccess)
        {
            return false;
        }

        response = SyncUtils.uploadUser(context, userAsset);
        syncSuccess = SyncUtils.continueWithSync(context, response, userAsset);
        if (!syncSuccess)
        {
            return false;
        }

        response = SyncUtils.uploadUserStates(context, userAsset);
        syncSuccess = SyncUtils.continueWithSync(context, response, userAsset);
        if (!syncSuccess)
        {
            return false;
        }

        response = SyncUtils.uploadBookmarks(context, userAsset);
        syncSuccess = SyncUtils.continueWithSync(context, response, userAsset);
        if (!syncSuccess)
        {
            return false;
        }

        response = SyncUtils.uploadHighlights(context, userAsset);
        syncSuccess = SyncUtils.continueWithSync(context, response, userAsset);
        if (!syncSuccess)
        {
            return false;
        }

        response = SyncUtils.uploadNotes(context, userAsset);
        syncSuccess = SyncUtils.continueWithSync(context, response, userAsset);
        if (!syncSuccess)
        {
            return false;
        }

        response = SyncUtils.uploadTopicStates(context, userAsset);
        syncSuccess = SyncUtils.continueWithSync(context, response, userAsset);
        if (!syncSuccess)
        {
            return false;
        }

        response = SyncUtils.uploadAssetAssociationStates(context, userAsset);
        syncSuccess = SyncUtils.continueWithSync(context, response, userAsset);
        if (!syncSuccess)
        {
            return false;
        }

        response = SyncUtils.uploadAttachmentStates(context, userAsset);
        syncSuccess = SyncUtils.continueWithSync(context, response, userAsset);
        if (!syncSuccess)
        {
            return false;
        }

        // User datums have no local rows; they are built fresh on each run, so this step sends a
        // request every time the chain gets this far.
        response = SyncUtils.uploadUserDatums(context, userAsset);
        syncSuccess = SyncUtils.continueWithSync(context, response, userAsset);
        if (!syncSuccess)
        {
            return false;
        }

        // Handle last state to be uploaded.
        response = SyncUtils.uploadUserProfileStates(context, userAsset);
        // The result of the profile step becomes the result of the whole chain.
        syncSuccess = SyncUtils.continueWithSync(context, response, userAsset);

        return syncSuccess;
    }
    //--------------------------------------------------------------------------
    @NonNull
    @WorkerThread
    public static Response uploadTopicStates(@NonNull Context context, @NonNull UserAsset userAsset)
    {
        // Uploads unsynced topic states in one POST and flags each sent row synced when its
        // mobile_created_at still matches.
        Debug.v();

        Response response;
        Api api;
        ArrayList<TopicState> states;
        ContentValues contentValues;
        StatesHolder statesHolder;
        int rowsUpdated;
        int rowsToSync;

        response = new Response();

        // Mark as synced.
        contentValues = new ContentValues();
        contentValues.put("synced", 1);

        // Sync only for this user.
        states = AssetHelper.loadTopicStates(context.getContentResolver(), userAsset, true);
        rowsToSync = states.size();
        Debug.v("Topic states to sync: %d, states: %s", rowsToSync, states);
        if (rowsToSync > 0)
        {
            // Create and set asset states as a states holder.
            statesHolder = new StatesHolder();
            statesHolder.topic_states = states;
            // Upload topic states.
            api = TopicState.class.getAnnotation(Api.class);
            response = SyncUtils.pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.POST, api.path());
            if (response.successful)
            {
                for (TopicState state : states)
                {
                    rowsUpdated = context.getContentResolver().update(
                        DatabaseContract.TopicStates.CONTENT_URI,
                        contentValues,
                        "_id=" + state.getId() + " AND mobile_created_at=" + state.getMobileCreatedAt(),
                        null);
                    Debug.v("Topic States sync column rows updated: %d", rowsUpdated);
                }
            }
        }
        else
        {
            // Success since no states to sync.
            response.successful = true;
        }

        return response;
    }
    //--------------------------------------------------------------------------
    @NonNull
    @WorkerThread
    static Response uploadUser(@NonNull Context context, @NonNull UserAsset userAsset)
    {
        // Sends the whole user record with PUT on every upload run. The Response created first is
        // replaced by the push result.
        Debug.v();

        Response response;
        Api api;
        StatesHolder statesHolder;

        response = new Response();

        // Create and set asset states as a states holder.
        statesHolder = new StatesHolder();
        statesHolder.user = userAsset;
        // Upload user.
        api = UserAsset.class.getAnnotation(Api.class);
        response = SyncUtils.pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.PUT, api.path());
        if (response.successful)
        {
            Debug.v("User synced");
        }

        return response;
    }
    //--------------------------------------------------------------------------
    /**
     * Upload the userDatums to the backend.
     */
    @NonNull
    @WorkerThread
    private static Response uploadUserDatums(
            @NonNull Context context, @NonNull UserAsset userAsset)
    {
        // Builds a map of diagnostic values and posts it once per upload run: values from
        // ApptimizeHelper, device and app info, an optional session count and the estimated test
        // date. Nested maps are serialized to JSON strings first, so the server receives those
        // entries as strings that hold JSON rather than as nested objects.
        Debug.v();

        // Apptimize variants.
        final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        final UserDatum userDatum = new UserDatum();
        final Map<String, String> userDatumMap = new HashMap<>();
        final Map<String, String> dataPair = ApptimizeHelper.getAllApptimizeValues(context);
        userDatumMap.put(context.getString(R.string.user_datum_apptimize_variants), gson.toJson(dataPair));

        // MOBILE INFO
        Map<String, String> mobileInfo = new HashMap<>();
        mobileInfo.put(context.getString(R.string.user_datum_android_version), String.valueOf(Build.VERSION.SDK_INT));
        mobileInfo.put(context.getString(R.string.user_datum_device), Utils.getDeviceName());

        // The user's last state sync time in seconds, converted to milliseconds. A value of 0
        // means there is no history, and the entry is left out.
        long lastSyncedAt = SyncUtils.getLastUpdateAtForUserStates(context, userAsset, UserAsset.class) * 1000;

        if (lastSyncedAt > 0) {
            mobileInfo.put(
                    context.getString(R.string.user_datum_last_synced_at),
                    DateUtils.formatDateTime(
                            context,
                            lastSyncedAt,
                            DateUtils.FORMAT_SHOW_DATE |
                            DateUtils.FORMAT_SHOW_YEAR));
        }

        mobileInfo.put(context.getString(R.string.user_datum_app_version), Utils.getAppVersionString());
        userDatumMap.put(context.getString(R.string.user_datum_mobile_info), gson.toJson(mobileInfo));

        if (Analytics.getInstance().isLocalyticsInitialized()) {
            // LOCALYTICS
            // Custom dimension 9 holds the number of sessions.
            userDatumMap.put(
                context.getString(R.string.user_datum_number_of_sessions),
                    Localytics.getCustomDimension(9));
        }

        // METADATA
        // testDate
        long estimatedTestDate = userAsset.getEstimatedTestDate();
        // An estimated test date of 0 is sent as the not-scheduled text. Any other value is
        // formatted as milliseconds into month name, day and year, in the default locale and time
        // zone.
        userDatumMap.put(
                context.getString(R.string.user_datum_test_date),
                (estimatedTestDate == 0) ?
                        context.getString(R.string.not_scheduled_yet) :
                        DateFormatUtils.format(estimatedTestDate, "MMMM dd, yyyy"));

        userDatum.data = userDatumMap;
        final String jsonString = gson.toJson(userDatum);
        Debug.v("jsonString: %s", jsonString);

        // The string overload is used because the JSON is already built here with its own Gson
        // instance, without the exclusion strategy.
        final Response response = SyncUtils.pushStatesToApi(context, userAsset, jsonString, NetworkClient.Method.POST, UserDatum.class.getAnnotation(Api.class).path());
        return response;
    }
    //--------------------------------------------------------------------------
    @NonNull
    @WorkerThread
    static Response uploadUserQuizzes(@NonNull Context context, @NonNull UserAsset userAsset)
    {
        // Uploads user quizzes in two phases. First, each unsynced quiz is posted on its own; the
        // server copy replaces the local row while keeping the local deleted flag, and category
        // and flashcard states that point at the local category id are moved to the server's.
        // Then, if no post failed, each deleted quiz is removed on the server by quiz id, and
        // locally when that succeeds.
        Debug.v();

        Response response;
        Response deleteResponse;
        String path;
        ArrayList<UserQuizAsset> userQuizAssets;
        int unsyncedQuizzesCount;
        int deletedQuizzesCount;
        StatesHolder statesHolder;

        path = UserQuizAsset.class.getAnnotation(Api.class).path();

        response = new Response();
        // Starting as successful lets a run with nothing to post go straight to the delete phase.
        response.successful = true;

        // Do the POST requests first
        userQuizAssets = AssetHelper.loadUnsyncedUserQuizzes(context.getContentResolver(), userAsset);
        unsyncedQuizzesCount = userQuizAssets.size();
        Debug.v("User Quizzes to sync: %d", unsyncedQuizzesCount);
        if (unsyncedQuizzesCount > 0)
        {
            // Create holder.
            statesHolder = new StatesHolder();

            for (final UserQuizAsset unsyncedQuizAsset : userQuizAssets)
            {
                Debug.v("unsyncedQuizAsset: %s", unsyncedQuizAsset);

                // One holder is reused for every quiz; only user_quiz_asset is set, and it is
                // overwritten before each push.
                statesHolder.user_quiz_asset = unsyncedQuizAsset;
                // Upload user quiz asset.
                response = SyncUtils.pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.POST, path);

                // Do the response processing.
                if (response.successful)
                {
                    // The POST response is parsed as user quizzes. A response without assets
                    // leaves the local row unchanged and unsynced.
                    final ResponseData<UserQuizAsset> responseData = AssetFactory.createAssetsFromResponse(UserQuizAsset.class, response.content);

                    // Process downloaded user quiz assets into database operations.
                    if (responseData.assets.size() > 0)
                    {
                        for (UserQuizAsset downloadedUserQuizAsset : responseData.assets)
                        {
                            try
                            {
                                final ArrayList<ContentProviderOperation> cpo = new ArrayList<>();

                                // Just update the row with the data from the server and then set it synced.
                                downloadedUserQuizAsset.setSynced(true);
                                // The deleted flag is taken from the local quiz rather than the
                                // server copy, so the update does not undo a deletion made on the
                                // device.
                                downloadedUserQuizAsset.setDeleted(unsyncedQuizAsset.isDeleted());
                                cpo.add(ContentProviderOperation.newUpdate(DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(unsyncedQuizAsset.getId())))
                                    .withValues(downloadedUserQuizAsset.getContentValues()).build());

                                // Change the category id to the one from the server so we don't duplicate the category.
                                ContentValues categoryStateValues = new ContentValues();
                                categoryStateValues.put("category_id", downloadedUserQuizAsset.getCategoryId());

                                // Both state updates select rows by the local quiz's old category
                                // id and write the server's id, so states recorded against the
                                // quiz keep pointing at it.
                                cpo.add(ContentProviderOperation.newUpdate(DatabaseContract.CategoryStates.buildCategoryStateCategoryIdUri(String.valueOf(unsyncedQuizAsset.getCategoryId())))
                                    .withValues(categoryStateValues).build());

                                // Change the category id to the one from the server so we don't duplicate the flashcard.
                                ContentValues flashcardStateValues = new ContentValues();
                                flashcardStateValues.put("category_id", downloadedUserQuizAsset.getCategoryId());

                                cpo.add(ContentProviderOperation.newUpdate(DatabaseContract.FlashcardStates.CONTENT_URI)
                                    .withValues(flashcardStateValues)
                                    .withSelection("category_id=?", new String[]{String.valueOf(unsyncedQuizAsset.getCategoryId())}).build());

                                context.getContentResolver().applyBatch("com.qualadex.crc.provider.DatabaseProvider", cpo);
                            }
                            catch (Exception e)
                            {
                                // A failed batch is logged, and the quiz's local row stays
                                // unsynced; the loop continues with the next quiz.
                                Debug.e(e);
                            }
                        }
                    }
                }
                else
                {
                    // A failed post ends the loop, and the failed response also skips the delete
                    // phase.
                    break;
                }
            }
        }

        // Handle deletes.
        if (response.successful)
        {
            // Only delete current user's data.
            userQuizAssets = AssetHelper.loadDeletedUserQuizzes(context.getContentResolver(), userAsset);
            deletedQuizzesCount = userQuizAssets.size();
            Debug.v("User Quizzes to delete: %d", deletedQuizzesCount);
            if (deletedQuizzesCount > 0)
            {
                // Make this request.
                for (UserQuizAsset userQuizAsset : userQuizAssets)
                {
                    // The server delete addresses the quiz id, while the local delete below uses
                    // the row id.
                    deleteResponse = SyncUtils.pushDeleteToApi(context, userAsset, path + "/" + userQuizAsset.getQuizId());
                    Debug.v("response: %s", deleteResponse);
                    // A failed delete keeps the local row and marks the run failed. The returned
                    // response keeps the status of the earlier post or of the default response,
                    // not the status of this DELETE.
                    if (deleteResponse.successful)
                    {
                        context.getContentResolver().delete(DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(userQuizAsset.getId())), null, null);
                    }
                    else
                    {
                        // Continue, but we have a sync failure.
                        response.successful = false;
                    }
                }
            }
        }

        return response;
    }
    //--------------------------------------------------------------------------
    // Upload user parentStates to API.
    @NonNull
    @WorkerThread
    static Response uploadUserStates(@NonNull Context context, @NonNull UserAsset userAsset)
    {
        // Uploads unsynced user states in one POST and flags each sent row synced when its
        // mobile_created_at still matches.
        Debug.v();

        Response response;
        Api api;
        ArrayList<UserState> states;
        ContentValues contentValues;
        StatesHolder statesHolder;
        int rowsUpdated;
        int rowsToSync;

        response = new Response();

        // Mark as synced.
        contentValues = new ContentValues();
        contentValues.put("synced", 1);

        // Sync only for this user.
        states = AssetHelper.loadUserStates(context.getContentResolver(), userAsset, true);
        rowsToSync = states.size();
        Debug.v("User states to sync: %d", rowsToSync);
        if (rowsToSync > 0)
        {
            // Create and set asset states as a states holder.
            statesHolder = new StatesHolder();
            statesHolder.user_states = states;
            // Upload user states.
            api = UserState.class.getAnnotation(Api.class);
            response = SyncUtils.pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.POST, api.path());
            if (response.successful)
            {
                for (UserState state : states)
                {
                    rowsUpdated = context.getContentResolver().update(
                        DatabaseContract.UserStates.CONTENT_URI,
                        contentValues,
                        "_id=" + state.getId() + " AND mobile_created_at=" + state.getMobileCreatedAt(),
                        null);

                    Debug.v("User States sync column rows updated: %d", rowsUpdated);
                }
            }
        }
        else
        {
            // Success since no states to sync.
            response.successful = true;
        }

        return response;
    }

    //--------------------------------------------------------------------------
    // Upload purchase receipts to API.
    @NonNull
    @WorkerThread
    public static Response uploadPurchaseReceipts(@NonNull Context context, @NonNull UserAsset userAsset)
    {
        // Uploads unsynced purchase receipts in one POST. On success each sent row is flagged
        // synced by _id alone, without the timestamp check the state uploads use.
        Debug.v();

        Response response;
        Api api;
        ArrayList<PurchaseReceiptAsset> purchaseReceiptAssets;
        ContentValues contentValues;
        StatesHolder statesHolder;
        int rowsUpdated;

        response = new Response();

        // Mark as synced.
        contentValues = new ContentValues();
        contentValues.put("synced", 1);

        // Sync only for this user.
        purchaseReceiptAssets = AssetHelper.loadPurchaseReceipts(context.getContentResolver(), userAsset, true);
        Debug.v("Purchase receipts to sync: %s", purchaseReceiptAssets);
        if (purchaseReceiptAssets.size() > 0)
        {
            // Create and set asset states as a states holder.
            statesHolder = new StatesHolder();
            statesHolder.purchase_receipts = purchaseReceiptAssets;
            // Upload purchase receipts.
            api = PurchaseReceiptAsset.class.getAnnotation(Api.class);
            response = SyncUtils.pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.POST, api.path());
            if (response.successful)
            {
                for (PurchaseReceiptAsset purchaseReceiptAsset : purchaseReceiptAssets)
                {
                    rowsUpdated = context.getContentResolver().update(
                        DatabaseContract.PurchaseReceipts.CONTENT_URI,
                        contentValues,
                        "_id=" + purchaseReceiptAsset.getId(),
                        null);

                    Debug.v("Purchase receipt sync column rows updated: %d", rowsUpdated);
                }
            }
        }
        else
        {
            // Success since no states to sync.
            response.successful = true;
        }

        return response;
    }
    //--------------------------------------------------------------------------
    // Upload user profile states to API.
    @NonNull
    @WorkerThread
    private static Response uploadUserProfileStates(@NonNull Context context, @NonNull UserAsset userAsset)
    {
        // Gathers the user's unsynced profile entries into one key-value map and sends it with
        // PUT. On success every sent entry row is flagged synced by _id.
        Debug.v();

        Response response;
        Api api;
        HashMap<String,String> mapOfStates;
        ArrayList<UserProfileStateEntry> states;

        StatesHolder statesHolder;
        int rowsUpdated;
        int rowsToSync;

        response = new Response();

        // Sync only for this user.
        states = AssetHelper.loadUserProfileStateEntries(context, userAsset, true);
        rowsToSync = states.size();
        Debug.v("User Profile states to sync: %d, states: %s", rowsToSync, states);
        if (rowsToSync > 0)
        {

            // Reorganize states into a map of key-value pairs
            mapOfStates = new HashMap<>();

            for (UserProfileStateEntry state : states)
            {
                // Entries that share a key collapse into one map entry, with the later entry in
                // the list winning, although every row is still flagged synced.
                mapOfStates.put(state.getKey(), state.getValue());
            }

            // Create and set asset states as a states holder.
            statesHolder = new StatesHolder();
            statesHolder.user_profile = mapOfStates;

            // Upload user profile states.
            api = UserProfileState.class.getAnnotation(Api.class);

            response = SyncUtils.pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.PUT, api.path());

            if (response.successful)
            {
                ContentValues contentValues;

                contentValues = new ContentValues();
                contentValues.put("synced", 1);

                for (UserProfileStateEntry state : states)
                {
                    rowsUpdated = context.getContentResolver().update(
                        DatabaseContract.UserProfileStateEntries.CONTENT_URI,
                        contentValues,
                        "_id=" + state.getId(),
                        null);

                    Debug.v("User Profile sync column rows updated: %d", rowsUpdated);
                }
            }
        }
        else
        {
            // Success since no states to sync.
            response.successful = true;
        }

        return response;
    }
    //--------------------------------------------------------------------------
    // Determine if we should continue with further states syncing.
    public static boolean continueWithSync(@NonNull Context context, @NonNull Response response, @NonNull UserAsset userAsset)
    {
        // Makes the same decision as the AssetData overload, for upload responses: the success
        // flag is returned unchanged, and an HTTP 401 for the still-active user triggers
        // authenticate.
        Debug.v(response.successful);

        boolean continueSync = response.successful;

        // Only re authenticate if we get a 401 unauthorized and haven't switched profiles.
        if (!continueSync && response.status == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            int activeUser = UserHelper.getActiveUser(context);
            if (activeUser > 0 && activeUser == userAsset.getId())
            {
                SyncUtils.authenticate(context, userAsset);
            }
        }

        return continueSync;
    }
    //--------------------------------------------------------------------------
    @NonNull
    @WorkerThread
    private static Response pushStatesToApi(
        @NonNull Context context,
        @NonNull UserAsset userAsset,
        @NonNull String parentStates,
        @NonNull NetworkClient.Method method,
        @NonNull String path)
    {
        // Sends an already serialized JSON body to the given path under the API base, with the
        // chosen method and the user's credentials, on the calling thread.
        Debug.v("type: %s, method: %s", path, method);

        Response response;

        // If the request throws, this fresh Response is returned, and callers read its default
        // success flag as the outcome.
        response = new Response();

        try
        {
            Debug.v(parentStates);
            // Perform the request.
            response = new NetworkClient.Builder(context)
                .setUrl("https://api.sync-service.example/api/v3/" + path)
                .setMethod(method)
                .setRequestBody(parentStates)
                .setUserAsset(userAsset)
                .buildAndRunSynchronously();
        }
        catch (Exception e)
        {
            Debug.e(e);
        }

        Debug.v(response);

        return response;
    }
    //--------------------------------------------------------------------------
    @NonNull
    @WorkerThread
    public static <T extends Asset> AssetData<T> downloadStates(@NonNull Context context, @NonNull UserAsset userAsset, @NonNull Class<T> tClass)
    {
        // Downloads one state class for the user, starting from its stored last sync time, and
        // hands the assets to the processor for that class; classes without their own processor
        // fall back to processState. The new last sync time is stored only after a successful
        // download and processing, so a failed run repeats from the same time at the next sync.
        Debug.v("Downloading states: %s", tClass);

        long currentLastUpdatedAt;
        AssetData<T> assetData;

        currentLastUpdatedAt = SyncUtils.getLastUpdateAtForUserStates(context, userAsset, tClass);

        assetData = SyncUtils.downloadContentFromApi(context, userAsset, tClass, currentLastUpdatedAt);
        if (assetData.successful)
        {
            // How we process the data depends on the type of user state.
            if (UserAsset.class.equals(tClass))
            {
                processUserAssetState(context, assetData, userAsset);
            }
            else if (UserQuizAsset.class.equals(tClass))
            {
                processUserQuizAssetState(context, assetData);
            }
            else if (PurchaseReceiptAsset.class.equals(tClass))
            {
                processPurchaseReceiptAssetState(context, assetData);
            }
            else if (UserCertificationAsset.class.equals(tClass))
            {
                SyncUtils.processUserCertificationAssetState(context, assetData, userAsset);
            }
            else if (UserStats.class.equals(tClass))
            {
                processUserStatsState(context, assetData);
            }
            else if (UserProfileState.class.equals(tClass))
            {
                processUserProfileState(context, assetData, userAsset);
            }
            else
            {
                processState(context, assetData);
            }
            // This runs after processing, so an exception thrown while processing leaves the old
            // time in place and the same range is downloaded again.
            SyncUtils.setLastUpdatedAtForUserStates(context, userAsset, tClass, assetData.lastUpdatedAt);
        }

        return assetData;
    }

    //endregion
}
