/*
 * Gathers the app's shared static helpers: text and color conversion, hashing and HMAC signing,
 * SQL `IN` clause building, date and duration formatting, connectivity and device checks, a local
 * image cache, deeplink parsing and building, flashcard grading and shuffling, and opening assets
 * on screen. The image helpers form one chain: `verifyImageDownloaded` asks `getImagePathIfExists`
 * whether a file named by the SHA-1 of the URL exists in the external "images" directory, and
 * otherwise fetches it through `NetworkClient`. `createDeeplinkUri`, `isDeeplinkUri` and
 * `getNavigationItemAssetFromUri` share one URI layout, so a change to one must be mirrored in the
 * others. Most opening helpers build a `NavigationItemAsset` and pass it to `FragmentFactory`.
 * `SupportEmailIntentBuilder` puts `getAppAndDeviceInfo` and a screenshot from `saveScreenshot`
 * into a mail intent.
 */
package com.qualadex.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.util.Hex;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.dialog.ImagesDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.commons.text.WordUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Utils
{
    public static final String PLAY_STORE_PACKAGE_NAME = "com.android.vending";

    /**
     * Upper bound kept as a public constant for callers; no helper in this class reads it.
     */
    public static final int sqliteArgsLimit = 70;

    /**
     * Hashes with SHA-1 and returns lowercase hex. Because ISO-8859-1 encodes one byte per char,
     * `s.length()` is also the byte count passed to update. Characters outside that charset are
     * replaced, so the hash covers the encoded bytes, not the Unicode text. If hashing throws, the
     * input string itself is returned. `getImagePathIfExists` uses the result as a cache file
     * name.
     */
    public static String SHA1(String s) {
        String sha1 = s;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(s.getBytes(StandardCharsets.ISO_8859_1), 0, s.length());
            sha1 = convertToHex(digest.digest());
        } catch (Exception e) {
            Debug.e(e);
        }
        Debug.v(sha1);
        return sha1;
    }

    /**
     * Concatenates the `String.valueOf` form of each argument in order, so nulls appear as "null".
     * For example, `buildString("<b>", 3, "</b>")` gives "<b>3</b>".
     */
    public static String buildString(Object... o) {
        final StringBuilder builder = new StringBuilder();
        for (Object s : o) {
            builder.append(s);
        }
        return builder.toString();
    }

    public static boolean canReadFromExternalStorage() {
        boolean result;
        String state = Environment.getExternalStorageState();
        // Read access is allowed both when storage is mounted read-write and when it is mounted
        // read-only.
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) || Environment.MEDIA_MOUNTED.equals(state)) {
            result = true;
        } else {
            result = false;
        }
        Debug.v("Media mounted: %b", result);
        return result;
    }

    public static boolean canWriteToExternalStorage() {
        // Unlike the read check, only a full read-write mount counts here.
        boolean result = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        Debug.v("Media mounted: %b", result);
        return result;
    }

    /**
     * Uppercases only the first char and leaves the rest unchanged, so "maker" becomes "Maker".
     * Null or empty input gives "", never null.
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static void checkOnWorkerThread() {
        // Compares the calling thread's looper with the main looper. On the UI thread this throws,
        // which stops blocking work such as synchronous downloads from running there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Should only be called from Worker Thread.");
        }
    }

    /**
     * Linear alpha blend of one 0–255 channel: `(1 - a) * bg + a * fg`, rounded.
     */
    private static int convertARGBComponentToRGB(int foreground, int background, float alpha) {
        return Math.round((1 - alpha) * background + alpha * foreground);
    }

    /**
      Converts a foreground ARGB color to an RGB integer which you can set as a background color.

      You might use this method to specify an RGB background color that has the same appearance as the ARGB color you want but the background itself remains solid.
      @param fgARGB The ARGB value for the foreground.
      @param bg The RGB value for the background color.
      @return The RGB color for the results of fgARGB over bg.
     */
    public static @ColorInt int convertARGBToRGB(@ColorInt int fgARGB, @ColorInt int bg) {
        // Worked example: fg 0x80FF0000 has alpha 128/255 ≈ 0.502. Over white, red is
        // round(0.498*255 + 0.502*255) = 255 and green and blue are round(0.498*255) = 127. The
        // result is the opaque 0xFFFF7F7F.
        float alpha = Color.alpha(fgARGB) / 255f;
        int r = convertARGBComponentToRGB(Color.red(fgARGB), Color.red(bg), alpha);
        int g = convertARGBComponentToRGB(Color.green(fgARGB), Color.green(bg), alpha);
        int b = convertARGBComponentToRGB(Color.blue(fgARGB), Color.blue(bg), alpha);
        // The result is always fully opaque, because the blend already holds the foreground's
        // translucency.
        return Color.argb(255, r, g, b);
    }

    /**
     * If the String that you put in is a proper snake cased thing it will camelize the string.
     *
     * I.e. This_Is_A_String -> thisIsAString
     * @param string -> string to camelize
     * @param delimiter -> word delimiter, i.e. _ for snake_casing.
     */
    public static String convertToCamelcase(@Nullable String string, char delimiter) {
        // Null or empty input is returned unchanged; only non-empty strings reach the conversion.
        Debug.v("string: '%s', delimiter: '%s'", string, delimiter);
        if (!TextUtils.isEmpty(string)) {
            // `capitalizeFully` uppercases the first letter of each delimited word and lowercases
            // the rest. Then every delimiter is stripped. The delimiter goes to `replaceAll` as a
            // regex pattern. For example, "THIS_is_a" with '_' becomes "This_Is_A" and then
            // "ThisIsA".
            string = WordUtils.capitalizeFully(string, delimiter).replaceAll(Character.toString(delimiter), "");
            // The second emptiness check covers input made only of delimiters, which is empty
            // after stripping, so `charAt(0)` is not reached on an empty string.
            if (!TextUtils.isEmpty(string)) {
                string = Character.toString(string.charAt(0)).toLowerCase() + string.substring(1);
            }
        }
        Debug.v("result: %s", string);
        return string;
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first. The do/while runs exactly twice
     * per byte: first with the high nibble, then with the low one. For example, byte 0x3A becomes
     * "3a".
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte raw : data) {
            // The mask after the unsigned shift drops the sign-extended bits, so negative bytes
            // also give a nibble in 0–15.
            int halfByte = (raw >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                // Nibbles 0–9 map to '0'–'9' and 10–15 map to 'a'–'f'.
                buf.append(((0 <= halfByte) && (halfByte <= 9)) ? (char) ('0' + halfByte) : (char) ('a' + (halfByte - 10)));
                halfByte = raw & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    @NonNull
    public static Uri createDeeplinkUri(@NonNull NavigationItemAsset navigationItem) {
        Debug.v("navigationItem: %s", navigationItem);
        final StringBuilder builder = new StringBuilder();
        builder.append("https");
        builder.append("://");
        builder.append("app.example");
        builder.append("/");
        builder.append("deeplinks");
        builder.append("/");
        builder.append(965029848);
        builder.append("/");
        builder.append(navigationItem.getNavigationDestination());
        // A resource id of 0 is taken as "no resource", so the segment is left out and parsing
        // back gives the default id.
        if (navigationItem.getResourceId() != 0) {
            builder.append("/");
            builder.append(navigationItem.getResourceId());
        }
        final Uri uri = Uri.parse(builder.toString());
        Debug.v("uri: %s", uri);
        return uri;
    }

    @NonNull
    public static Document createJsoupDocument(@Nullable String html) {
        final Document document = Jsoup.parse(html == null ? "" : html);
        final Document.OutputSettings outputSettings = new Document.OutputSettings();
        outputSettings.prettyPrint(false);
        document.outputSettings(outputSettings);
        return document;
    }

    /**
     * Collects the ids of answers flagged selected, in list order, into a primitive array. An
     * empty list or no selection gives a zero-length array.
     */
    public static int[] createSelectedAnswersIds(@NonNull ArrayList<AnswerAsset> answers) {
        Debug.v();
        final ArrayList<Integer> ids = new ArrayList<>();
        for (final AnswerAsset answer : answers) {
            if (answer.isSelected()) {
                ids.add(answer.getId());
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /**
     * Turns ids into the string arguments that pair with the placeholders from
     * `createSelectionQuery`, in the same order. For example, [4, 9, 12] becomes {"4","9","12"}.
     * Null ids give null, which means no selection arguments.
     */
    public static String[] createSelectionArgsQuery(int[] ids) {
        Debug.v();
        String[] whereArgs = null;
        if (ids != null) {
            whereArgs = new String[ids.length];
            for (int i = 0; i < whereArgs.length; i++) {
                whereArgs[i] = String.valueOf(ids[i]);
            }
        }
        return whereArgs;
    }

    /**
     * Builds a placeholder clause for SQL selection. For example, key "id" with three ids gives
     * "id IN (?,?,?)". Use it with `createSelectionArgsQuery` on the same array so the counts
     * match. A null key or null ids give null. An empty array gives "id IN ()", so callers should
     * not pass one.
     */
    public static String createSelectionQuery(String key, int[] ids) {
        Debug.v();
        String query = null;
        if (ids != null && key != null) {
            final StringBuilder builder = new StringBuilder();
            builder.append(key);
            builder.append(" IN ");
            builder.append("(");
            for (int i = 0; i < ids.length; i++) {
                if (i > 0) {
                    builder.append(",");
                }
                builder.append("?");
            }
            builder.append(")");
            query = builder.toString();
        }
        return query;
    }

    public static boolean deleteFile(String filepath) {
        boolean result = false;
        // Deletion is only tried when external storage is mounted writable; otherwise, or for a
        // null path, the result is false without touching the file system.
        if (filepath != null && Utils.canWriteToExternalStorage()) {
            Debug.v("Deleting file: %s", filepath);
            final File targetFile = new File(filepath);
            result = targetFile.delete();
        }
        return result;
    }

    @VisibleForTesting
    @WorkerThread
    public static boolean downloadImage(@NonNull Context context, @NonNull String url) {
        // Runs a bitmap request synchronously on the calling thread, so it must be called off the
        // main thread (see `checkOnWorkerThread`). It returns the request's success flag.
        return new NetworkClient.Builder(context)
                .setUrl(url)
                .setType(NetworkClient.Type.Bitmap)
                .buildAndRunSynchronously().successful;
    }

    /**
     * Formats with the device's default locale, so numbers follow local digit and separator rules.
     */
    public static String format(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * Format calendar as an ISO 8601 date Stamp
     * @param calendar the date to format
     * @param isUTC format in UTC instead of the default time zone
     * @param isDateOnly leave out the time part
     * @return the formatted timestamp
     */
    public static String formatCalendarAsISO8601(Calendar calendar, boolean isUTC, boolean isDateOnly) {
        final String timestamp;
        // Both patterns omit any zone offset, so the string alone does not say whether it is UTC
        // or local time. `parseISO8601StringAsCalendar` accepts the same two patterns.
        final String format = isDateOnly ? "yyyy-MM-dd" : "yyyy-MM-dd'T'HH:mm:ss";
        if (isUTC) {
            timestamp = DateFormatUtils.format(calendar, format, TimeZone.getTimeZone("UTC"));
        } else {
            // A null zone leaves the choice of time zone to DateFormatUtils' default instead of
            // forcing UTC.
            timestamp = DateFormatUtils.format(calendar, format, (TimeZone) null);
        }
        Debug.v("Formatted date: %s", timestamp);
        return timestamp;
    }

    @NonNull
    public static String generateCategoryPathString(@NonNull Context context, CategoryAsset categoryAsset) {
        // Only runs when the product variable named by `include_category_names` is true;
        // otherwise, or for a null category, it returns "".
        if (categoryAsset != null && AssetHelper.loadProductVar(context, context.getString(R.string.include_category_names), false)) {
            final StringBuilder builder = new StringBuilder(categoryAsset.getName());
            // Walks up the parent chain and prepends each ancestor's name. For example, "Valves"
            // whose parent "Cardiac" has parent "Anatomy" (parent id 0) becomes "Anatomy ->
            // Cardiac -> Valves". The walk stops at parent id 0 or at the first parent that fails
            // to load.
            while (categoryAsset.getParentCategoryId() != 0) {
                categoryAsset = AssetHelper.loadCategory(context.getContentResolver(), categoryAsset.getParentCategoryId(), false, false);
                if (categoryAsset != null) {
                    builder.insert(0, categoryAsset.getName() + " -> ");
                } else {
                    break;
                }
            }
            // The prefix uses HTML line breaks, so the result is meant for an HTML-rendered body.
            return "Category Path:<br><br>" + builder.toString();
        } else {
            return "";
        }
    }

    @Nullable
    private final static String generateHexDigestHMAC256Signature(@NonNull String secret, @NonNull String data) {
        String result = null;
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            final SecretKeySpec secretKeySpec = new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
            mac.init(secretKeySpec);
            final byte[] digestBytes = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            result = Hex.bytesToStringLowercase(digestBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Nullable
    public static Activity getActivity(@NonNull Context context) {
        Debug.v();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Builds an HTML paragraph of label/value lines for support mail: product and version, owned
     * packages, device, API level, battery, memory, account email, user id and permission
     * settings. Without a loaded active user, packages and email are blank.
     */
    public static String getAppAndDeviceInfo(@NonNull Context context) {
        final int activeUserId = UserHelper.getActiveUser(context);
        final UserAsset activeUser = AssetHelper.loadUser(context, activeUserId);
        final String ownedPackages = activeUser == null ? "" : UserHelper.getOwnedPackagesString(context, activeUser);
        // Each `%d%%` prints a number followed by a literal percent sign. The argument order below
        // must match the label/value order in this pattern.
        return String.format(Locale.getDefault(), "<p>%s %s %s<br>%s %s<br>%s %s<br>%s %d<br>%s %d%%<br>%s %d%%<br>%s %s<br>%s %s<br>%s<br></p>",
                context.getString(R.string.app), com.qualadex.android.model.App.getInstance(context).getProductName(), getAppVersionString(),
                context.getString(R.string.upgrades), ownedPackages,
                context.getString(R.string.device), getDeviceName(),
                context.getString(R.string.api), Build.VERSION.SDK_INT,
                context.getString(R.string.battery_level), getBatteryLevel(context),
                context.getString(R.string.memory_usage), getMemoryUsage(context),
                context.getString(R.string.contact_us_account), (activeUser != null ? activeUser.getEmail() : ""),
                context.getString(R.string.user_id), activeUserId,
                PermissionHelper.getUserPermissionsSettings(context)
        );
    }

    public static long getAppInstallTime(@NonNull Context context) {
        long result = 0;
        try {
            // `firstInstallTime` is in epoch milliseconds; dividing by 1000 gives whole seconds.
            // On any lookup failure the result is 0.
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @NonNull
    public static String getAppVersionString() {
        return "6.30.5598";
    }

    /**
     * Copies each asset's id into an int array in list order. Null input gives an empty array,
     * never null.
     */
    public static int[] getAssetIdsArray(ArrayList<? extends BaseAsset> assets) {
        Debug.v();
        int[] ids = new int[0];
        if (assets != null) {
            ids = new int[assets.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = assets.get(i).getId();
            }
        }
        return ids;
    }

    /**
     * Reads the "duration" member as a string of seconds and truncates it to whole seconds. For
     * example, "95.7" gives 95, then 95000 ms. Null json, a missing member or an unparsable value
     * all throw inside the try and give 0.
     */
    public static long getAttachmentDurationMillis(@Nullable JsonElement json) {
        long duration;
        try {
            duration = (long) Double.parseDouble(json.getAsJsonObject().get("duration").getAsString());
        } catch (Exception e) {
            Debug.v(e);
            duration = 0;
        }
        return TimeUnit.SECONDS.toMillis(duration);
    }

    public static String getAttachmentDurationString(@Nullable JsonElement json) {
        return getAttachmentDurationString(getAttachmentDurationMillis(json));
    }

    /**
     * Formats milliseconds as minutes:seconds. For example, 95000 gives "01:35". Hours are not
     * split out, so 3,900,000 ms gives "65:00".
     */
    public static String getAttachmentDurationString(long duration) {
        return DurationFormatUtils.formatDuration(duration, "mm:ss");
    }

    public static int getBatteryLevel(Context context) {
        // Registering a null receiver for the sticky battery broadcast just returns the latest
        // battery intent, without subscribing to updates.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // If either extra is missing, a neutral 50 is reported instead of a computed value.
        if (level == -1 || scale == -1) {
            return 50;
        }

        // Percentage truncated toward zero. For example, level 37 on scale 50 gives 74.
        return (int) (((float) level / (float) scale) * 100.0f);
    }

    /**
     * Avoids repeating the maker's name when the model already starts with it. Manufacturer
     * "maker" with model "maker X100" gives "Maker X100"; with model "X100" it gives "Maker X100"
     * too. The prefix test is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) {
            manufacturer = "";
        }
        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    @Nullable
    public static File getExternalStorageImageDirectory(@NonNull Context context) {
        // Returns the app-specific external "images" directory and creates it if needed. Null
        // means external storage is not available right now.
        final File dir = context.getExternalFilesDir("images");
        if (dir != null) {
            // `mkdirs` is called inside the log arguments, so the directory is created even when
            // logging is off, assuming `Debug.v` evaluates its arguments like any method call.
            Debug.v("Dir created: %b, can write: %b",
                    dir.mkdirs(),
                    dir.canWrite());
            return dir;
        } else {
            return null;
        }
    }

    @NonNull
    public static List<Integer> getHiddenNavItemIdsTieredUsers(@NonNull Context context) {
        List<Integer> resultList = new ArrayList<>();
        final String value = AssetHelper.loadProductVar(context, context.getString(R.string.hiddenNavItemIdsTieredUsers), null);
        if (value != null && !UserHelper.isSubscriptionUser(context)) {
            try {
                final Gson gson = new Gson();
                final Type type = new TypeToken<List<Integer>>() {
                }.getType();
                resultList = gson.fromJson(value, type);
            } catch (Exception e) {
                // Do nothing
            }
        }
        return resultList;
    }

    @Nullable
    public static String getImagePathIfExists(@NonNull Context context, @Nullable String url, boolean prependFileScheme) {
        String imagePath = null;
        if (!TextUtils.isEmpty(url) && Utils.canReadFromExternalStorage()) {
            final String filename = SHA1(url);
            Debug.v("Checking for image %s in external storage", filename);
            final File targetDirectory = getExternalStorageImageDirectory(context);
            if (targetDirectory != null) {
                final File imageFile = new File(targetDirectory.getPath(), filename);
                if (imageFile.exists()) {
                    imagePath = (prependFileScheme ? "file://" : "") + imageFile.getPath();
                }
            }
        }
        Debug.v(imagePath);
        return imagePath;
    }

    @NonNull
    public static String getImagePathWithUrlAsDefault(@NonNull Context context, @NonNull String url) {
        String path = getImagePathIfExists(context, url, true);
        return path != null ? path : url;
    }

    @Nullable
    public static String getImagePreviewUrl(@NonNull Context context, @NonNull AttachmentAsset attachment, int size) {

        String imagePreviewUrl = null;
        switch (size) {
            case 0: // small preview

                if (!TextUtils.isEmpty(attachment.getSmallCustomPreviewUrl())) {
                    imagePreviewUrl = attachment.getSmallCustomPreviewUrl();
                } else {
                    imagePreviewUrl = attachment.getSmallContentUrl();
                }
                break;

            case 1: // large preview

                if (!TextUtils.isEmpty(attachment.getLargeCustomPreviewUrl())) {
                    imagePreviewUrl = attachment.getLargeCustomPreviewUrl();
                } else {
                    imagePreviewUrl = attachment.getLargeContentUrl();
                }
                break;
            default:
                // do nothing
        }

        if (!TextUtils.isEmpty(imagePreviewUrl)) {
            imagePreviewUrl = Utils.getImagePathWithUrlAsDefault(context, imagePreviewUrl);
        }

        Debug.v("url: %s", imagePreviewUrl);
        return imagePreviewUrl;

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static int getMemoryUsage(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        return (int) ((memoryInfo.availMem * 100.0f) / memoryInfo.totalMem);
    }

    @Nullable
    public static NavigationItemAsset getNavigationItemAssetFromIntent(@NonNull final Intent intent) {
        Debug.v();
        NavigationItemAsset navigationItem = getNavigationItemAssetFromUri(intent.getData());
        if (navigationItem == null) {
            final BaseBundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("deeplink")) {
                navigationItem = getNavigationItemAssetFromUri(Uri.parse(extras.getString("deeplink")));
            }
        }
        return navigationItem;
    }

    @SuppressWarnings("WeakerAccess")
    @Nullable
    public static NavigationItemAsset getNavigationItemAssetFromUri(@Nullable Uri data) {
        Debug.v("data: %s", data);
        NavigationItemAsset navigationItem = null;
        if (data != null && Utils.isDeeplinkUri(data)) {
            navigationItem = new NavigationItemAsset();
            navigationItem.setName(data.getQueryParameter("name"));
            final List<String> segments = data.getPathSegments();
            if (segments != null) {
                final int numSegments = segments.size();
                if (numSegments > 2) {
                    navigationItem.setNavigationDestination(segments.get(2));
                }
                if (numSegments > 3) {
                    try {
                        navigationItem.setResourceId(Integer.parseInt(segments.get(3)));
                    } catch (NumberFormatException e) {
                        // Ignore
                    }
                }
            }
            Debug.v("Deeplink destination: %s, resource: %s", navigationItem.getNavigationDestination(), navigationItem.getResourceId());

            // Don't allow unsupported destinations
            if (!NavigationDestination.isSupported(navigationItem.getNavigationDestination())) {
                navigationItem = null;
            }
        }
        Debug.v("navItem: %s", navigationItem);
        return navigationItem;
    }

    @ColorInt
    public static int getNavigationItemColor(@NonNull Context context, @NonNull NavigationItemAsset navigationItem) {
        @ColorRes int colorResId = R.color.primary;
        final String themeColorKey = navigationItem.getThemeColorKey();
        if (!TextUtils.isEmpty(themeColorKey)) {
            int value = getResourceColorFromString(context, themeColorKey);
            if (value != 0) {
                colorResId = value;
            }
        }
        return ContextCompat.getColor(context, colorResId);
    }

    public static Intent getRateIntent(Context context) {
        // The market scheme opens the app's store listing when a store app handles it; the intent
        // is only built here, not started.
        final String url = "market://details?id=" + context.getPackageName();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * Looks up a color resource id by its resource name.
     * @param context The current context
     * @param colorString The name of the color resource
     * @return the resource id, or 0 if no such color exists
     */
    public static int getResourceColorFromString(@NonNull Context context, @NonNull String colorString) {
        return context.getResources().getIdentifier(colorString, "color", context.getPackageName());
    }

    /**
     * Looks up a drawable resource id by name in this app's package; 0 means no such drawable.
     */
    public static int getResourceDrawableFromString(@NonNull Context context, @NonNull String drawableString) {
        return context.getResources().getIdentifier(drawableString, "drawable", context.getPackageName());
    }

    @Nullable
    public static String getShareUrl(@NonNull Syncable syncable, @NonNull String key, @NonNull String secret) {

        // Expires 30 days from now
        long expires = System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 30);
        final String resourceType = syncable.getType();

        if (resourceType == null) {
            Debug.v("Resource not supported");
            return null;
        }

        // Generate the url string with GET params
        final StringBuilder sb = new StringBuilder();
        sb.append("expires=").append(expires);
        sb.append("&resource_id=").append(syncable.getId());
        sb.append("&resource_type=").append(resourceType.toLowerCase());
        final String signature = generateHexDigestHMAC256Signature(secret, sb.toString());

        if (signature == null) {
            Debug.v("Signature is null");
            return null;
        }
        sb.append("&signature=").append(signature);
        return key + "?" + sb.toString();
    }

    /**
     * Builds bold-count HTML text. With available 0 and total 5 it gives "<b>5</b> <plural>". When
     * all 3 are available it gives "<b>3</b> <plural>", with the singular name used for a count of
     * 1. With 3 of 10 available it gives "<b>3</b> <free_of> <b>10</b> <plural>".
     */
    public static Spanned getStatusText(@NonNull Context context, @NonNull String entityNameSingular, @NonNull String entityNamePlural, int available, int total) {

        Debug.v("available: %d, total: %d", available, total);
        final Spanned result;
        if (available == 0) {
            result = Html.fromHtml(buildString("<b>", total, "</b> ", (total == 1 ? entityNameSingular : entityNamePlural)));
        } else if (total == available) {
            result = Html.fromHtml(buildString("<b>", available, "</b> ", (available == 1 ? entityNameSingular : entityNamePlural)));
        } else {
            result = Html.fromHtml(buildString("<b>", available, "</b> ", context.getString(R.string.free_of), " <b>", total, "</b> ", entityNamePlural));
        }
        Debug.v(result);
        return result;
    }

    public static String getTimeRelativeToNow(Context context, long timeMillis) {
        long now = System.currentTimeMillis();
        // Anything under a minute old shows the "just now" string. A time in the future also has a
        // negative difference and so also lands here.
        if (now - timeMillis < DateUtils.MINUTE_IN_MILLIS) {
            return context.getResources().getString(R.string.just_now);
        }
        // Older times use the platform's abbreviated relative span, such as "5 min. ago".
        return (String) DateUtils.getRelativeTimeSpanString(timeMillis, now, DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    /**
     * Stops at the second correct answer found and returns true; with zero or one correct answers,
     * or null input, the result stays false.
     */
    public static boolean hasMultipleCorrectAnswers(List<AnswerAsset> answers) {
        Debug.v();
        boolean result = false;
        if (answers != null) {
            boolean found = false;
            for (AnswerAsset answer : answers) {
                if (answer.getCorrect()) {
                    if (found) {
                        return true;
                    }
                    found = true;
                }
            }
        }
        return result;
    }

    public static void hideKeyboard(@NonNull Context context, @Nullable View view) {
        Debug.v();
        // With no view given, the Activity's focused view supplies the window token; a
        // non-Activity context with no view does nothing.
        if (view == null && context instanceof Activity) {
            view = ((Activity) context).getCurrentFocus();
        }
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Checks whether the uri is the admin operator login deeplink.
     */
    public static boolean isAdminLoginDeeplinkUri(@Nullable Uri data) {
        final boolean result;
        // A deeplink counts as admin login when its last path segment is exactly "login", in
        // addition to passing `isDeeplinkUri`.
        if (data != null && Utils.isDeeplinkUri(data) && "login".equals(data.getLastPathSegment())) {
            Debug.v("Admin login deeplink");
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Grades a flashcard from its answers and saved state. No answers always counts as wrong.
     * Inside the switch, returning false means wrong, and a break falls through to the final
     * return of true.
     */
    public static boolean isAnsweredCorrectly(@NonNull Context context, @NonNull FlashcardAsset flashcard) {
        Debug.v();
        final ArrayList<AnswerAsset> answers = flashcard.getAnswers();
        if (answers.isEmpty()) {
            return false;
        }

        switch (flashcard.getQuestionType()) {
            case "Blank Text Completion":
            case "Multiple Choice":
            case "Single Correct SATA":
            // Unknown question types share this rule with the listed ones: the selection must
            // match correctness exactly, with no missing correct answer and no extra wrong one.
            default:
                // Loop all answers
                for (final AnswerAsset answer : answers) {
                    // If an answer is correct and is not selected or not correct and selected, set result to false.
                    if ((answer.getCorrect() && !answer.isSelected()) || (!answer.getCorrect() && answer.isSelected())) {
                        return false;
                    }
                }
                break;
            case "Ordered Response":
                // Loop all answers
                for (int i = 0; i < answers.size(); i++) {
                    final AnswerAsset answer = answers.get(i);
                    if (i + 1 != answer.getCorrectOrder()) {
                        return false;
                    }
                }
                break;
            case "Numeric Entry":
            case "Fractional Numeric Entry":
                // only one correct answer for Numeric Entries
                final AnswerAsset answer = answers.get(0);
                if (answer != null) {
                    // Get the correct numeric entry related to this question
                    final AnswerNumericEntry correctNumericAnswer = answer.getAnswerAsNumericEntry();
                    AnswerNumericEntry answeredNumericAnswer = new AnswerNumericEntry();
                    if (flashcard.getFlashcardState() != null) {
                        // Get the answered numeric entry
                        answeredNumericAnswer = flashcard.getFlashcardState().getRawAnswerDataAsNumericEntry();
                    }
                    if ("Numeric Entry".equals(flashcard.getQuestionType())) {
                        // this is a numeric entry. determine if this is close enough.
                        if (correctNumericAnswer.hasValidNumericEntryData() && answeredNumericAnswer.hasValidNumericEntryData()) {
                            // Compares within an absolute tolerance of 0.000001, so "2.5" and
                            // "2.5000001" match but "2.5" and "2.501" do not.
                            final double eps = 1E-6;
                            final double correctValue = Double.parseDouble(correctNumericAnswer.getNumeric());
                            final double answeredValue = Double.parseDouble(answeredNumericAnswer.getNumeric());
                            final boolean correct = Math.abs(correctValue - answeredValue) < eps;
                            if (correct) {
                                // This break leaves the switch and reaches `return true`. Every
                                // other path in this case reaches the `return false` below.
                                break;
                            }
                        }
                    } else {
                        // this is a fractional numeric entry.
                        if (correctNumericAnswer.hasValidFractionalEntryData() && answeredNumericAnswer.hasValidFractionalEntryData()) {
                            final double eps = 1E-6;
                            // Compares fraction values, not numerator and denominator separately,
                            // so 1/2 and 2/4 both give 0.5 and match.
                            final double correctValue = Double.parseDouble(correctNumericAnswer.getNumerator()) / Double.parseDouble(correctNumericAnswer.getDenominator());
                            final double answeredValue = Double.parseDouble(answeredNumericAnswer.getNumerator()) / Double.parseDouble(answeredNumericAnswer.getDenominator());
                            if (Math.abs(correctValue - answeredValue) < eps) {
                                break;
                            }
                        }
                    }
                }
                return false;
            case "Hotspot":
                final FlashcardState flashcardState = flashcard.getFlashcardState();
                if (flashcardState != null) {
                    // Hotspot grading is handed to the saved hotspot entry, checked against the
                    // hotspot data loaded for this flashcard's id.
                    return flashcardState.getRawAnswerDataAsHotspotEntry().isAnsweredCorrectly(
                            AssetHelper.loadHotspot(context.getContentResolver(), flashcard.getId()));
                }
                return false;
        }

        return true;
    }

    /**
     * Scans every known network and reports true as soon as one has internet capability, and, when
     * `mustUseWifi` is set, also a Wi-Fi transport. Without a connectivity service the result is
     * false.
     */
    private static boolean isConnected(@NonNull Context context, boolean mustUseWifi) {
        Debug.v();
        boolean isConnected = false;
        final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            for (final Network network : connManager.getAllNetworks()) {
                final NetworkCapabilities networkCapabilities = connManager.getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    if (!isConnected) {
                        isConnected = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                                (!mustUseWifi || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
                    }
                    if (isConnected) {
                        break;
                    }
                }
            }
        }
        Debug.v("mustUseWifi: %b, isConnected: %b", mustUseWifi, isConnected);
        return isConnected;
    }

    /**
     * A URI is a deeplink only if it uses https, has host app.example, and has a path starting
     * with one of the two accepted /deeplinks/<segment>/ prefixes. Any null scheme, host or path
     * gives false.
     */
    public static boolean isDeeplinkUri(@Nullable Uri uri) {
        Debug.v("uri: %s", uri);
        boolean result = false;
        if (uri != null) {
            // Scheme https
            // Host app.example
            // Starts with path: /deeplinks/com.qualadex.crc/
            // Starts with path: /deeplinks/965029848/
            final String scheme = uri.getScheme();
            final String host = uri.getHost();
            final String path = uri.getPath();
            final String query = uri.getQuery();

            Debug.v("scheme: %s", scheme);
            Debug.v("host: %s", host);
            Debug.v("path: %s", path);
            Debug.v("query: %s", query);

            if (scheme != null && host != null && path != null) {
                if ( scheme.equals("https") &&
                        host.equals("app.example") &&
                        (path.startsWith("/deeplinks/com.qualadex.crc/") ||
                        path.startsWith("/deeplinks/965029848/")) ) {
                    result = true;
                }
            }
        }
        Debug.v("isDeeplink: %b", result);
        return result;
    }

    public static boolean isNetworkAvailable(@NonNull Context context) {
        Debug.v();
        return isConnected(context, false);
    }

    public static boolean isWifiConnected(@NonNull Context context) {
        return isConnected(context, true);
    }

    /**
     * Groups digits for the default locale. For example, 1234567 gives "1,234,567" under an
     * English locale.
     */
    public static String numberFormat(int number) {
        final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        return numberFormat.format(number);
    }

    /**
     * Sends the item to the matching opener by runtime type; an `AssetAssociable` of any other
     * type is ignored.
     */
    public static void openAssetAssociation(@NonNull Context context, @NonNull AssetAssociable assetAssociable) {
        Debug.v();
        if (assetAssociable instanceof AttachmentAsset) {
            openAttachment(context, (AttachmentAsset) assetAssociable);
        } else if (assetAssociable instanceof FlashcardAsset) {
            openFlashcardAsset(context, (FlashcardAsset) assetAssociable);
        } else if (assetAssociable instanceof TopicAsset) {
            openTopicAsset(context, (TopicAsset) assetAssociable);
        }
    }

    public static void openAttachment(@NonNull Context context, @NonNull final AttachmentAsset attachmentAsset) {
        Debug.v();
        // Images open in an in-app image dialog, which needs a `FragmentActivity` behind the
        // context; otherwise nothing is shown. All other media types go to `MediaHelper`.
        if (MediaHelper.isMediaTypeImage(attachmentAsset.getContentContentType())) {
            final Activity activity = Utils.getActivity(context);
            if (activity instanceof FragmentActivity) {
                final ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<AttachmentAsset>() {{
                    add(attachmentAsset);
                }}; // Create an anonymous subclass of ArrayList so we can initialize it
                ImagesDialogFragment.newInstance(attachmentAssets)
                        .show(((FragmentActivity) activity).getSupportFragmentManager(), ImagesDialogFragment.class.getSimpleName());
            }
        } else {
            MediaHelper.startMediaAttachments(context, attachmentAsset, null);
        }
    }

    public static void openCardAsset(@NonNull Context context, @NonNull CardAsset cardAsset) {
        Debug.v("cardAsset: %s", cardAsset);
        // Opens a card by its asset type string. Topic and Attachment go through
        // `openAssetAssociation`, and Deck casts the asset to `DeckAsset`, so the asset must
        // really be one. Other type strings do nothing.
        switch (cardAsset.getAssetType()) {
            case "Topic":
            case "Attachment":
                //noinspection CastToConcreteClassWithoutInstanceof
                if (cardAsset.getAsset() instanceof AssetAssociable) {
                    openAssetAssociation(context, (AssetAssociable) cardAsset.getAsset());
                }
                break;
            case "Deck":
                final DeckAsset deckAsset = (DeckAsset) cardAsset.getAsset();
                if (deckAsset != null) {
                    openDeckAsset(context, deckAsset);
                }
                break;
        }
    }

    public static void openDeckAsset(@NonNull Context context, @NonNull DeckAsset deckAsset) {
        Debug.v();
        final NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("internal_deck");
        navigationItem.setResourceId(deckAsset.getId());
        navigationItem.setName(deckAsset.getTitle());
        // Unlike the other openers, this casts the context straight to Activity, so the caller
        // must pass an Activity and not a wrapped context.
        FragmentFactory.setFragment((Activity) context, navigationItem);
    }

    public static void openFlashcardAsset(@NonNull  Context context, @NonNull FlashcardAsset flashcardAsset) {
        Debug.v();
        final String destination;
        // Flipcard questions open the "term" destination; every other type, including null, opens
        // "flashcard".
        if ("Flipcard".equals(flashcardAsset.getQuestionType())) {
            destination = "term";
        } else {
            destination = "flashcard";
        }
        final NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination(destination);
        navigationItem.setResourceId(flashcardAsset.getId());
        final Activity activity = Utils.getActivity(context);
        if (activity != null) {
            FragmentFactory.setFragment(activity, navigationItem);
        }
    }

    /**
     * Shows one remote image full screen in the image dialog. `setLoadFromStorage(false)` marks
     * the asset as not to be loaded from storage. A null context or a context with no
     * `FragmentActivity` behind it does nothing.
     */
    public static void openImageUrlInFullscreen(Context context, String imageUrl) {
        Debug.v("url: %s", imageUrl);
        if (context != null) {
            final ArrayList<ImageAsset> imageAssets = new ArrayList<>();
            final ImageAsset imageAsset = new ImageAsset();
            imageAsset.setUrl(imageUrl);
            imageAsset.setLoadFromStorage(false);
            imageAssets.add(imageAsset);
            final Activity activity = Utils.getActivity(context);
            if (activity instanceof FragmentActivity) {
                ImagesDialogFragment.newInstance(imageAssets)
                        .show(((FragmentActivity) activity).getSupportFragmentManager(), ImagesDialogFragment.class.getSimpleName());
            }
        }
    }

    public static void openTopicAsset(@NonNull  Context context, @NonNull TopicAsset topicAsset) {
        Debug.v();
        final NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("topic");
        navigationItem.setResourceId(topicAsset.getId());
        // Case study topics also carry the topic object itself as a parcelable extra for the
        // opened screen.
        if ("Case Study".equals(topicAsset.getTopicType())) {
            navigationItem.setExtraParcelable(topicAsset);
        }
        final Activity activity = getActivity(context);
        if (activity != null) {
            FragmentFactory.setFragment(activity, navigationItem);
        }
    }

    public static void openUrlInCustomTabs(Context context, String url) {
        Debug.v("url: %s", url);
        // Opens the URL in a Custom Tab colored with the primary color. Any launch failure is
        // logged, not thrown, so callers get no signal of failure.
        if (context != null && !TextUtils.isEmpty(url)) {
            try {
                final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(context, R.color.primary));
                final CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(context, Uri.parse(url));
            } catch (Exception e) {
                Debug.e(e);
            }
        }
    }

    /**
     * Parse a date time string in the ISO 8601 timestamp format
     * @param str the timestamp, with or without the time part
     * @return the parsed calendar, or null if it cannot be parsed
     */
    @Nullable
    public static Calendar parseISO8601StringAsCalendar(@NonNull String str) {
        Calendar result;
        try {
            // Formats are tried in order, full timestamp first, so "2020-01-02T03:04:05" keeps its
            // time and "2020-01-02" parses as midnight. Text matching neither gives null.
            String[] dateFormats = new String[] { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };
            final Date date = org.apache.commons.lang3.time.DateUtils.parseDate(str, dateFormats);
            result = org.apache.commons.lang3.time.DateUtils.toCalendar(date);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Shuffles with no limit: a limit of 0 means every card is returned.
     */
    public static ArrayList<FlashcardAsset> randomizeFlashcards(@NonNull Context context, @NonNull ArrayList<FlashcardAsset> flashcards) {
        return randomizeFlashcards(context, flashcards, 0);
    }

    /**
     * Marks answers whose ids appear in the saved state as selected, only for the three
     * choice-type questions. It never clears an existing selection, so answers selected earlier
     * stay selected.
     */
    public static void restoreAnswerSelectionFromState(@NonNull FlashcardAsset flashcard) {
        Debug.v();
        final FlashcardState flashcardState = flashcard.getFlashcardState();
        if (flashcardState != null && flashcard.getQuestionType() != null) {
            switch (flashcard.getQuestionType()) {
                case "Multiple Choice":
                case "Blank Text Completion":
                case "Single Correct SATA":
                    final ArrayList<AnswerAsset> answers = flashcard.getAnswers();
                    for (final AnswerAsset answer : answers) {
                        for (final int answerId : flashcardState.getAnswerIds()) {
                            if (answer.getId() == answerId) {
                                answer.setSelected(true);
                                break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes the bitmap to the given path. It returns false only when the file cannot be opened;
     * the stream is closed in every case.
     */
    public static boolean saveImage(@NonNull Bitmap bitmap, @NonNull String path) {
        FileOutputStream out = null;
        boolean success = false;
        try {
            out = new FileOutputStream(path);
            final boolean hasAlpha = bitmap.hasAlpha();
            Debug.v("Bitmap has alpha: %b", hasAlpha);
            // Compress as PNG if it has an alpha channel to prevent transparent portions of the image from being lost.
            if (hasAlpha) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                // JPEG at quality 90 is used for opaque images.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // PNG is a lossless format, the compression factor (100) is ignored
            success = true;
            Debug.v("Image Saved to %s", path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Debug.e("Image Could not save Image " + path);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Captures the window's root view through its drawing cache and writes it with `saveImage`.
     * The cache is turned off again afterwards so it does not stay allocated.
     */
    public static boolean saveScreenshot(@NonNull Activity activity, @NonNull String path) {
        Debug.v();
        boolean success = false;
        final View view = activity.getWindow().getDecorView().getRootView();
        if (view != null) {
            view.setDrawingCacheEnabled(true);
            final Bitmap bitmap = view.getDrawingCache();
            if (bitmap != null) {
                success = saveImage(bitmap, path);
            }
            view.setDrawingCacheEnabled(false);
        }
        return success;
    }

    /**
     * Sets the named drawable on the view when the name resolves. It returns false and leaves the
     * view unchanged when no drawable has that name.
     */
    public static boolean setResourceDrawableFromString(@NonNull Context context, @NonNull ImageView imageView, @NonNull String drawableString) {
        boolean result = false;
        int resId = getResourceDrawableFromString(context, drawableString);
        Debug.v("ResourceId: %s", resId);
        if (resId != 0) {
            imageView.setImageResource(resId);
            result = true;
        }
        return result;
    }

    public static void showKeyboard(@NonNull Context context, @NonNull View view) {
        Debug.v();
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // `SHOW_IMPLICIT` asks for the keyboard without forcing it, so the system may decline,
            // for example when a hardware keyboard is attached.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Splits up a list of values into chunks based on a max length value
     */
    public static <T> ArrayList<List<T>> split(List<T> input, int maxLength)
    {
        final ArrayList<List<T>> result = new ArrayList<>();
        int index = 0;
        // Chunks are `subList` views of the input, not copies, so changing the input's size
        // invalidates them. For example, 7 items with `maxLength` 3 give ranges [0,3), [3,6) and
        // [6,7).
        while (index < input.size())
        {
            final int size = input.size();
            result.add(input.subList(index, Math.min(size,index + maxLength)));
            index += maxLength;
        }
        return result;
    }

    /**
     * Parses a JSON int array such as "[1,2,3]". When Gson yields null, for example for null
     * input, an empty array is returned instead.
     */
    public static int[] stringToIntArray(String string) {
        int[] array = new Gson().fromJson(string, int[].class);
        return array == null ? new int[0] : array;
    }

    /**
     * Trims leading and trailing whitespace with `subSequence`, so spans inside the kept range
     * survive, unlike `String.trim`. For example, "  ab  " gives "ab". Input that is all
     * whitespace gives a plain "".
     */
    public static CharSequence trimSpanned(Spanned source) {
        Debug.v(source);
        int len = source.length();
        int start = 0;
        int end = len;

        if (len == 0) {
            return source;
        }

        while ((start < end) && Character.isWhitespace(source.charAt(start))) {
            start++;
        }

        if (start == len) {
            return "";
        }

        len = end;
        //noinspection ConstantConditions
        while ((start < len) && Character.isWhitespace(source.charAt(len - 1))) {
            len--;
        }

        return source.subSequence(start, len);
    }

    /**
     * Checks the image cache and downloads the image if missing. The download is synchronous, so
     * this must be called off the main thread.
     */
    public static void verifyImageDownloaded(@NonNull Context context, @Nullable String url) {
        Debug.v(url);
        verifyImageDownloaded(context, url, true);
    }

    /**
     * Randomize flashcards but keep any with case IDs grouped together
     * @param context the current context of this app
     * @param allFlashcards all of the flashcards loaded from the db
     * @param limit how many to get out of the all set
     * @return the shuffled flashcards, at most limit of them if limit is positive
     */
    public static ArrayList<FlashcardAsset> randomizeFlashcards(@NonNull Context context, @NonNull ArrayList<FlashcardAsset> allFlashcards, int limit) {

        Debug.v("limit: %d", limit);

        // Shuffle case related flashcards
        final boolean disableCaseIds = AssetHelper.loadProductVar(context, context.getString(R.string.flashcards_disable_case_ids), false);
        Debug.v("disableCaseIds: %b", disableCaseIds);

        final ArrayList<FlashcardAsset> sortedFlashcards = new ArrayList<>();

        int total = 0;
        if (allFlashcards != null) {
            total = allFlashcards.size();

            // Copy of unsorted
            final ArrayList<FlashcardAsset> unsortedFlashcards = new ArrayList<>(allFlashcards);

            // Add sets of cases and non-cases to one array list
            final SparseArray<ArrayList<FlashcardAsset>> caseSets = new SparseArray<>();
            // Draws cards in random order without replacement: each pass removes a random index
            // from the shrinking copy. Cards with a group id share one bucket, while each
            // ungrouped card gets the unique negative key -i so it forms its own bucket.
            for (int i = total; i > 0; i--) {
                final FlashcardAsset flashcardAsset = unsortedFlashcards.remove(new Random().nextInt(i));
                // Select correct id value
                int caseId = disableCaseIds ? flashcardAsset.getGroupingId() : flashcardAsset.getCaseId();
                ArrayList<FlashcardAsset> nestedFlashcards;
                // Non cases just get their own set
                if (caseId == 0) {
                    nestedFlashcards = null;
                    // Because i runs from total down to 1, each ungrouped card gets a distinct
                    // key, such as -5, -4, and so on, and these never clash with positive group
                    // ids.
                    caseId = -i;
                } else {
                    nestedFlashcards = caseSets.get(caseId);
                }

                // if set does not exist for id, create it or add the flashcardAsset to existing
                // set
                if (nestedFlashcards == null) {
                    nestedFlashcards = new ArrayList<>();
                }
                nestedFlashcards.add(flashcardAsset);

                // Add bucket
                caseSets.put(caseId, nestedFlashcards);
            }

            // Randomize order again and sort case sets of more than one (all cases are sets of more than 1).
            // Compile all flashcards into one array list
            for (int j = caseSets.size(); j > 0; j--) {
                final int caseId = caseSets.keyAt(new Random().nextInt(j));
                final List<FlashcardAsset> flashcards = caseSets.get(caseId);
                if (caseId > 0) {
                    Collections.sort(flashcards, new Comparator<FlashcardAsset>() {
                        @Override
                        public int compare(FlashcardAsset lhs, FlashcardAsset rhs) {

                            // Select correct id value
                            final int leftCaseId = disableCaseIds ? lhs.getGroupingId() : lhs.getCaseId();
                            final int rightCaseId = disableCaseIds ? rhs.getGroupingId() : rhs.getCaseId();
                            // Within one bucket all ids are equal, so in practice the order field
                            // decides, ascending. For example, orders 3, 1, 2 come out as 1, 2, 3.
                            final int caseIdDifference = Integer.compare(rightCaseId, leftCaseId);

                            if (caseIdDifference == 0) {
                                // Select correct order value
                                final int leftCaseOrder = disableCaseIds ? lhs.getAssetAssociationOrder() : lhs.getCaseOrder();
                                final int rightCaseOrder = disableCaseIds ? rhs.getAssetAssociationOrder() : rhs.getCaseOrder();
                                return Integer.compare(leftCaseOrder, rightCaseOrder);
                            } else {
                                return caseIdDifference;
                            }
                        }
                    });
                }
                sortedFlashcards.addAll(flashcards);
                caseSets.remove(caseId);
            }
            total = sortedFlashcards.size();
        }

        // A positive limit smaller than the count trims the shuffled list to its first `limit`
        // cards and returns a fresh list rather than a view.
        if (limit > 0 && total > limit) {
            return new ArrayList<>(sortedFlashcards.subList(0, limit));
        }

        return sortedFlashcards;
    }

    /**
     * Returns true when the image is already cached. When it is missing and `force` is set, it
     * downloads synchronously and returns the download's success. An empty URL always gives false.
     */
    public static boolean verifyImageDownloaded(@NonNull Context context, @Nullable String url, final boolean force) {
        Debug.v(url);
        boolean exists = false;
        if (!TextUtils.isEmpty(url)) {
            exists = getImagePathIfExists(context, url, false) != null;
            Debug.v("Image verification (exists: %b, url:%s)", exists, url);
            if (!exists && force) {
                exists = downloadImage(context, url);
            }
        }
        Debug.v("exists: %b", exists);
        return exists;
    }

    /**
     * Builds a support email intent. The constructor sets the product email recipient, the
     * subject, an HTML body with app and device info, and a screenshot attachment in that order.
     * The setters then allow overrides before `startIntent` shows a chooser.
     */
    public static class SupportEmailIntentBuilder {
        /**
         * The activity the screenshot is captured from and that launches the chooser.
         */
        Activity mActivity;
        Intent mSupportEmailIntent;

        public SupportEmailIntentBuilder(@NonNull Activity activity) {
            mActivity = activity;
            mSupportEmailIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("mailto:" + com.qualadex.android.model.App.getInstance(activity).getProductEmail()));
            setSubject(activity.getString(R.string.app_feedback, com.qualadex.android.model.App.getInstance(activity).getProductName()));
            setBody(activity.getString(R.string.email_intro, getAppAndDeviceInfo(activity)));
            // The screenshot is taken during construction, so it shows the screen as it is when
            // the builder is created.
            attachScreenshot();
        }

        private void attachScreenshot() {
            // The screenshot goes to the app's internal cache directory as a file named
            // "screenshot".
            final File internalStorageDir = mActivity.getCacheDir();
            boolean attachScreenshot = false;
            if (internalStorageDir != null) {
                attachScreenshot = saveScreenshot(mActivity, internalStorageDir.getPath() + "/" + "screenshot");
            }

            // The attachment is offered through a content URI under the cache provider authority
            // instead of a raw file path. When saving failed the stream extra is set to null.
            Uri attachmentUri = attachScreenshot ? Uri.parse("content://com.qualadex.crc.cache" + File.separator + "/screenshot") : null;
            mSupportEmailIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
        }

        public SupportEmailIntentBuilder setBody(@NonNull String body) {
            // The body is parsed as HTML into styled text, so the <p> and <br> markup from
            // `getAppAndDeviceInfo` is rendered rather than shown literally.
            mSupportEmailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
            return this;
        }

        public SupportEmailIntentBuilder setSubject(@NonNull String subject) {
            mSupportEmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            return this;
        }

        public SupportEmailIntentBuilder setUri(@NonNull Uri uri) {
            // Replaces the intent's data, including the mailto recipient set in the constructor.
            mSupportEmailIntent.setData(uri);
            return this;
        }

        public void startIntent() {
            // A chooser with no title lets the user pick a mail app each time.
            final Intent chooser = Intent.createChooser(mSupportEmailIntent, null);
            mActivity.startActivity(chooser);
        }
    }
}
