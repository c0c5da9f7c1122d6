package com.qualadex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;

/**
 * Helper class that contains the various media types.
 */
public class MediaHelper {

    /**
     * MediaType.parse returns null for a string it cannot parse, which is why the isMediaType
     * methods check these constants for null before using them.
     */
    private static final MediaType MEDIA_TYPE_AUDIO = MediaType.parse("audio/*");
    private static final MediaType MEDIA_TYPE_VIDEO = MediaType.parse("video/*");

    // Other handled media types.
    private static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
    private static final MediaType MEDIA_TYPE_HUMANKIT = MediaType.parse("application/humankit");

    /**
     * Holds a list of the media types supported by category attachments that we will display.
     */
    private static ArrayList<MediaType> sCategorySupportedMediaTypes = new ArrayList<>();
    static {
        // Image is left out of this list on purpose, so image attachments are excluded from both
        // the category selection and isCategoriesSupportedMediaType. The order here sets the order
        // of the OR clauses in the selection.
        sCategorySupportedMediaTypes.add(MEDIA_TYPE_AUDIO);
        sCategorySupportedMediaTypes.add(MEDIA_TYPE_VIDEO);
        sCategorySupportedMediaTypes.add(MEDIA_TYPE_HUMANKIT);
    }

    /**
     * Returns a String that can be used as a query 'selection' parameter to retrieve only the
     * category attachments that reference a supported media type; all other types will be excluded.
     *
     * @return the SQL-like query selection to find only category supported attachments
     */
    public static String getCategoriesSupportedAttachmentsQuerySelection() {
        // With the current list this builds "(content_content_type LIKE 'audio/%' OR
        // content_content_type LIKE 'video/%' OR content_content_type LIKE
        // 'application/humankit%')". An empty list would yield "()".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(");

        for (int i = 0; i < sCategorySupportedMediaTypes.size(); i++) {
            MediaType mediaType = sCategorySupportedMediaTypes.get(i);
            // The separator is skipped for the first clause so the selection never starts with "
            // OR ".
            stringBuilder.append(i == 0 ? "" : " OR ");
            stringBuilder.append("content_content_type");
            stringBuilder.append(" LIKE '");
            stringBuilder.append(mediaType.type());
            stringBuilder.append("/");
            if (!mediaType.subtype().equals("*")) {
                stringBuilder.append(mediaType.subtype());
            }
            // The trailing % makes every clause a prefix match, so stored values with parameters,
            // such as "; charset=...", still match.
            stringBuilder.append("%'");
        }

        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    /**
     * Parse the given String and create an OkHttp MediaType object from it.
     *
     * @param contentType the string representation of the media type
     * @return the media type, or null if not valid
     */
    @Nullable
    public static MediaType getMediaTypeFromContentType(@Nullable String contentType) {
        Debug.v(contentType);
        // Null comes back both for null input and for an unparseable string, so callers only need
        // one null check.
        return contentType != null ? MediaType.parse(contentType) : null;
    }

    /**
     * Determines whether an attachment's media type is audio or video or not.
     *
     * @param attachment the attachment to be evaluated
     * @return true if audio or video or false if otherwise
     */
    public static boolean isAttachmentMediaTypeAudioVideo(@Nullable AttachmentAsset attachment) {
        // An attachment with no URL is never treated as audio or video, whatever its content type.
        // It then falls through to the other branches in startMediaAttachments.
        return attachment != null && attachment.getUrl() != null &&
            isAttachmentMediaTypeAudioVideo(attachment.getContentContentType());
    }

    /**
     * Check whether the given media type is one of the supported types.
     *
     * @param mediaType the string representation of a media type to be evaluated
     * @return true if the media type is supported, false if otherwise
     */
    public static boolean isCategoriesSupportedMediaType(@Nullable String mediaType) {
        boolean isCategoriesSupportedMediaType = false;
        MediaType trackedMediaType = getMediaTypeFromContentType(mediaType);

        if (trackedMediaType != null) {
            for (MediaType supportedMediaType : sCategorySupportedMediaTypes) {
                // This is an exact match on the subtype unless the supported subtype is "*". For
                // example, "application/humankit" matches here but "application/humankitx" does
                // not, while the prefix LIKE in the query selection would accept both.
                if (supportedMediaType.type().equals(trackedMediaType.type())) {
                    if (supportedMediaType.subtype().equals("*") ||
                            supportedMediaType.subtype().equals(trackedMediaType.subtype())) {
                        isCategoriesSupportedMediaType = true;
                        break;
                    }
                }
            }
        }

        Debug.v("isCategoriesSupportedMediaType: (type: %s, isCategoriesSupportedMediaType: %b)", mediaType, isCategoriesSupportedMediaType);
        return isCategoriesSupportedMediaType;
    }

    /**
     * Check whether the given media type is audio or not.
     *
     * @param type the string representation of a media type to be evaluated
     * @return true if the media type is audio, false if otherwise
     */
    public static boolean isMediaTypeAudio(@Nullable String type) {
        boolean isAudio = false;
        MediaType mediaType = getMediaTypeFromContentType(type);

        if (MEDIA_TYPE_AUDIO != null && mediaType != null) {
            // Only the top-level type is compared, so "audio/mpeg" and "audio/x-wav" both count as
            // audio.
            if (MEDIA_TYPE_AUDIO.type().equals(mediaType.type())) {
                isAudio = true;
            }
        }

        Debug.v("isMediaTypeAudio: (type: %s, isAudio: %b)", type, isAudio);
        return isAudio;
    }

    /**
     * Check whether the given media type is humankit or not.
     *
     * @param type the string representation of a media type to be evaluated
     * @return true if the media type is humankit, false if otherwise
     */
    public static boolean isMediaTypeHumankit(@Nullable String type) {
        boolean isHumankit = false;
        MediaType mediaType = getMediaTypeFromContentType(type);

        if (MEDIA_TYPE_HUMANKIT != null && mediaType != null) {
            if (MEDIA_TYPE_HUMANKIT.type().equals(mediaType.type())) {
                // Humankit needs both the type and the subtype to match, unlike the audio, video
                // and image checks.
                if (MEDIA_TYPE_HUMANKIT.subtype().equals(mediaType.subtype())) {
                    isHumankit = true;
                }
            }
        }

        Debug.v("isMediaTypeHumankit: (type: %s, isHumankit: %b)", type, isHumankit);
        return isHumankit;
    }

    /**
     * Check whether the given media type is an image type or not.
     *
     * @param type the string representation of a media type to be evaluated
     * @return true if the media type is an image, false if otherwise
     */
    public static boolean isMediaTypeImage(@Nullable String type) {
        boolean isImage = false;
        MediaType mediaType = getMediaTypeFromContentType(type);

        if (MEDIA_TYPE_IMAGE != null && mediaType != null) {
            if (MEDIA_TYPE_IMAGE.type().equals(mediaType.type())) {
                isImage = true;
            }
        }

        Debug.v("isMediaTypeImage: (type: %s, isImage: %b)", type, isImage);
        return isImage;
    }

    /**
     * Checks whether the given media type is video or not.
     *
     * @param type the string representation of a media type to be evaluated
     * @return true if the media type is video, false if otherwise
     */
    public static boolean isMediaTypeVideo(@Nullable String type) {
        boolean isVideo = false;
        MediaType mediaType = getMediaTypeFromContentType(type);

        if (MEDIA_TYPE_VIDEO != null && mediaType != null) {
            if (MEDIA_TYPE_VIDEO.type().equals(mediaType.type())) {
                isVideo = true;
            }
        }

        Debug.v("isMediaTypeVideo: (type: %s, isVideo: %b)", type, isVideo);
        return isVideo;
    }

    //
    // PRIVATE
    //

    private static void startHumankitActivity(@NonNull Context context, @NonNull AttachmentAsset attachment) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("internal_humankit");
        navigationItemAsset.setExtraParcelable(attachment);
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException.
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
    }

    private static void startIntentForUriAndMimeType(@NonNull final Context context, @NonNull final Uri uri, @NonNull final String mimeType) {
        Debug.v("Creating a %s intent for %s", mimeType, uri);

        Intent intent = new Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, mimeType);

        // resolveActivity returns null when no installed app handles this URI and type. The dialog
        // is shown instead of calling startActivity, which would throw ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.unable_to_open_file)
                .setPositiveButton(R.string.contact_us, (dialog, id) -> {
                    // The URI and MIME type go into the email body so support can see which file
                    // failed to open.
                    String body = context.getString(R.string.file_error_x_x, uri, mimeType);
                    new Utils.SupportEmailIntentBuilder((Activity) context)
                        .setBody(body)
                        .startIntent();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.dismiss());
            builder.show();
        }
    }

    /**
     * Audio or video opens the player with a playlist, humankit opens its internal screen, and any
     * other typed attachment goes to an ACTION_VIEW intent. A null content type opens nothing, but
     * the tap is still tracked below.
     */
    public static void startMediaAttachments(@NonNull Context context, @NonNull AttachmentAsset selectedAttachment, @Nullable ArrayList<AttachmentAsset> attachments) {
        Debug.v();

        // Start player or appropriate activity.
        if (MediaHelper.isAttachmentMediaTypeAudioVideo(selectedAttachment)) {
            ArrayList<AttachmentAsset> attachmentsAudioVideo = new ArrayList<>();

            // Without a list, only the selected attachment is played.
            if (attachments == null) {
                attachmentsAudioVideo.add(selectedAttachment);
            } else {
                // Keep only the audio or video attachments.
                for (AttachmentAsset attachment : attachments) {
                    if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachment)) {
                        attachmentsAudioVideo.add(attachment);

                        // Copy the selected attachment's source properties (i.e. 'resource_id').
                        attachment.getSourceProperties().putAll(selectedAttachment.getSourceProperties());
                    }
                }
            }

            // The index is taken after filtering, so it points into the audio/video-only list. It
            // is -1 when the given list does not contain the selected attachment, and is passed on
            // unchanged.
            int selectedAttachmentIndex = attachmentsAudioVideo.indexOf(selectedAttachment);
            startPlayerActivity(context, attachmentsAudioVideo, selectedAttachmentIndex);
        } else if (MediaHelper.isMediaTypeHumankit(selectedAttachment.getContentContentType())) {
            startHumankitActivity(context, selectedAttachment);
        } else if (selectedAttachment.getContentContentType() != null) {
            String imageUrl = selectedAttachment.getUrl();

            if (MediaHelper.isMediaTypeImage(selectedAttachment.getContentContentType())) {
                // Images open the preview URL rather than the original URL. If the preview URL is
                // null, nothing is opened.
                imageUrl = Utils.getImagePreviewUrl(context, selectedAttachment, 1);
            }

            if (imageUrl != null) {
                startIntentForUriAndMimeType(context, Uri.parse(imageUrl), selectedAttachment.getContentContentType());
            }
        }

        // Track event.
        HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_attachment_id), String.valueOf(selectedAttachment.getId()));
        // The content type may be null here; HashMap stores the null value as is.
        properties.put(context.getString(R.string.property_attachment_type), selectedAttachment.getContentContentType());
        Analytics.getInstance().trackEvent(R.string.event_tapped_on_attachment, properties);
    }

    private static void startPlayerActivity(@NonNull Context context, @NonNull ArrayList<AttachmentAsset> attachments, int selectedAttachmentPosition) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("internal_player");
        navigationItemAsset.getExtraBundle().putInt("index", selectedAttachmentPosition);
        FragmentFactory.setFragment((Activity) context, navigationItemAsset, attachments);
    }

    public static boolean isAttachmentMediaTypeAudioVideo(@Nullable String attachmentType) {
        return MediaHelper.isMediaTypeAudio(attachmentType) || MediaHelper.isMediaTypeVideo(attachmentType);
    }

}
