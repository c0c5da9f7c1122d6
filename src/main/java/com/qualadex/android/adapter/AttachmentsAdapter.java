/*
 * Fills a RecyclerView from a flat list of AttachmentHolder entries. An entry without an
 * attachment is a section header showing its purchase order's name, and any other entry is a media
 * cell. Each media cell takes its aspect ratio, title, thumbnail and play controls from the
 * attachment's content type. Playback progress is derived from the saved timestamp against the
 * duration. Tapping an owned item starts media playback with a queue of the owned audio and video
 * attachments, while tapping an unowned one opens the upgrade screen for its purchase order.
 * updateData replaces the list and redraws every row.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.HKData;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AttachmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One row of the list. A null attachmentAsset marks a section header, which reads only
     * purchaseOrderAsset. owned chooses between playback and the upgrade screen, and unowned rows
     * also get the lock icon.
     */
    public static class AttachmentHolder {
        public PurchaseOrderAsset purchaseOrderAsset;
        public AttachmentAsset attachmentAsset;
        public boolean owned;
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private NavigationItemAsset mNavigationItemAsset;
    private ArrayList<AttachmentHolder> mAttachmentHolders = new ArrayList<>();

    public AttachmentsAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type is derived from the data alone, so headers and items can appear in any
        // order the caller supplies.
        return (mAttachmentHolders.get(position).attachmentAsset != null) ? TYPE_ITEM : TYPE_SECTION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Only the two types returned by getItemViewType reach this switch. Any other value would
        // leave the holder null.
        switch (viewType) {
            case TYPE_ITEM: {
                View view = mLayoutInflater.inflate(R.layout.media_library_cell, parent, false);
                viewHolder = new ItemViewHolder(view);
                break;
            }
            case TYPE_SECTION: {
                View view = mLayoutInflater.inflate(R.layout.category_row_section, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final AttachmentHolder attachmentHolder = mAttachmentHolders.get(position);
        switch (viewHolder.getItemViewType()) {
            case TYPE_ITEM: {
                ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;

                String mediaType = attachmentHolder.attachmentAsset.getContentContentType();
                // The timestamp is in seconds and is converted to milliseconds below. The duration
                // is in milliseconds, since it is compared with and subtracted from that converted
                // value.
                Integer currentTimestamp = attachmentHolder.attachmentAsset.getAttachmentState().getCurrentTimestamp();
                long duration = attachmentHolder.attachmentAsset.getDuration();
                long currentPosition = 0;
                Integer progress = null;
                // Progress exists only when a timestamp is stored and the duration is positive,
                // which avoids dividing by zero. A null progress hides the progress bar and counts
                // as not started.
                if (currentTimestamp != null && duration > 0) {
                    currentPosition = TimeUnit.SECONDS.toMillis(currentTimestamp);
                    // Multiplying by 100.0 forces floating-point maths, so small ratios are not
                    // truncated to 0. For example, 30 s gives 30000 ms, and 30000 × 100 / 120000
                    // ms gives 25.
                    progress = (int)Math.round((currentPosition * 100.0) / duration);
                }

                String imageRatio = null;
                String mediaTitle = null;
                String imagePreviewUrl = null;
                int mediaImageResId = 0;
                // Each branch sets visibility explicitly because holders are recycled and would
                // otherwise keep the previous row's state. If no branch matches, the title, ratio
                // and URL stay null and the resource id stays 0.
                if (MediaHelper.isMediaTypeAudio(mediaType)) {
                    imageRatio = mContext.getString(R.string.aspect_ration_16_9);
                    mediaTitle = attachmentHolder.attachmentAsset.getName();
                    imagePreviewUrl = Utils.getImagePreviewUrl(mContext, attachmentHolder.attachmentAsset, 1);
                    itemViewHolder.mediaPlay.setVisibility(View.VISIBLE);
                    itemViewHolder.mediaPlay.setContentDescription("icon_play_audio");
                    itemViewHolder.mediaLength.setVisibility(View.VISIBLE);
                    itemViewHolder.progressBar.setProgress((progress != null) ? progress : 0);
                    itemViewHolder.progressBar.setVisibility((progress != null) ? View.VISIBLE : View.GONE);
                    mediaImageResId = R.drawable.media_audio_thumb;
                } else if (MediaHelper.isMediaTypeVideo(mediaType)) {
                    imageRatio = mContext.getString(R.string.aspect_ration_16_9);
                    mediaTitle = attachmentHolder.attachmentAsset.getName();
                    imagePreviewUrl = Utils.getImagePreviewUrl(mContext, attachmentHolder.attachmentAsset, 1);
                    itemViewHolder.mediaPlay.setVisibility(View.VISIBLE);
                    itemViewHolder.mediaPlay.setContentDescription("icon_play_video");
                    itemViewHolder.mediaLength.setVisibility(View.VISIBLE);
                    itemViewHolder.progressBar.setProgress((progress != null) ? progress : 0);
                    itemViewHolder.progressBar.setVisibility((progress != null) ? View.VISIBLE : View.GONE);
                    mediaImageResId = R.drawable.media_video_thumb;
                } else if (MediaHelper.isMediaTypeHumankit(mediaType)) {
                    // This type takes its title and thumbnail URL from its own metadata, uses a
                    // 4:3 ratio, and hides the play button, length and progress bar.
                    HKData hkData = attachmentHolder.attachmentAsset.getContentMetaAsHumankit();
                    imageRatio = mContext.getString(R.string.aspect_ration_4_3);
                    mediaTitle = hkData.getContentTitle();
                    imagePreviewUrl = hkData.getContentThumbnailUrl();
                    itemViewHolder.mediaPlay.setVisibility(View.GONE);
                    itemViewHolder.mediaLength.setVisibility(View.GONE);
                    itemViewHolder.progressBar.setVisibility(View.GONE);
                    mediaImageResId = R.drawable.media_humankit_thumb;
                }

                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) itemViewHolder.mediaThumbnail.getLayoutParams();
                layoutParams.dimensionRatio = imageRatio;
                itemViewHolder.mediaTitle.setText(mediaTitle);
                // The local drawable is set first so a recycled cell drops the previous row's
                // image at once. Picasso then shows the same drawable as a placeholder while it
                // loads. An empty or null URL keeps the local image.
                itemViewHolder.mediaThumbnail.setImageResource(mediaImageResId);
                if (!TextUtils.isEmpty(imagePreviewUrl)) {
                    Picasso.get()
                            .load(imagePreviewUrl)
                            .placeholder(mediaImageResId)
                            .into(itemViewHolder.mediaThumbnail);
                }

                // A new listener is set on every bind, capturing this row's holder, so a recycled
                // view always acts on the row it currently shows.
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Debug.v();
                        // Rows whose attachment has no URL ignore taps.
                        if (attachmentHolder.attachmentAsset.getUrl() != null) {
                            if (attachmentHolder.owned) {
                                ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();
                                // The queue is gathered in list order across all sections, not
                                // only the tapped row's section, and is passed to
                                // startMediaAttachments together with the tapped attachment.
                                for (AttachmentHolder tmpAttachmentHolder : mAttachmentHolders) {
                                    if (tmpAttachmentHolder.owned && MediaHelper.isAttachmentMediaTypeAudioVideo(tmpAttachmentHolder.attachmentAsset)) {
                                        attachmentAssets.add(tmpAttachmentHolder.attachmentAsset);
                                    }
                                }

                                MediaHelper.startMediaAttachments(mContext, attachmentHolder.attachmentAsset, attachmentAssets);
                            } else {
                                // The upgrade screen receives the row's purchase order, a source
                                // label from resources, and the attachment id converted to a
                                // string.
                                FragmentFactory.showUpgradeScreen(mContext,
                                        attachmentHolder.purchaseOrderAsset,
                                        mContext.getString(R.string.property_upgrade_screen_source_locked_attachment),
                                        String.valueOf(attachmentHolder.attachmentAsset.getId()));
                            }
                        }
                    }
                });

                // No progress, or progress of 100 or more, shows the outline play icon and the
                // full duration at 40% alpha. Partial progress shows the filled icon and the
                // remaining time at full alpha. For example, a duration of 120000 ms at position
                // 30000 ms shows 90000 ms left.
                if (!(progress != null && progress < 100)) {
                    itemViewHolder.mediaPlay.setImageResource(R.drawable.icon_play);
                    itemViewHolder.mediaLength.setText(Utils.getAttachmentDurationString(duration));
                    itemViewHolder.mediaLength.setAlpha(0.4f);
                } else {
                    itemViewHolder.mediaPlay.setImageResource(R.drawable.icon_play_filled);
                    itemViewHolder.mediaLength.setText(Utils.getAttachmentDurationString(duration - currentPosition));
                    itemViewHolder.mediaLength.setAlpha(1.0f);
                }

                // This runs last so the lock replaces any play icon set above. It also forces the
                // icon visible for content types whose branch hid it.
                if (!attachmentHolder.owned) {
                    itemViewHolder.mediaPlay.setVisibility(View.VISIBLE);
                    itemViewHolder.mediaPlay.setImageResource(R.drawable.icon_lock_library);
                    itemViewHolder.mediaPlay.setContentDescription("icon_lock");
                }

                break;
            }
            case TYPE_SECTION: {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
                headerViewHolder.textView.setText(attachmentHolder.purchaseOrderAsset.getName());
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mAttachmentHolders.size();
    }

    /**
     * The list is taken by reference and every row is rebound, with no per-item change
     * notifications.
     */
    public void updateData(@NonNull ArrayList<AttachmentHolder> attachmentHolders) {
        Debug.v("size: %d", attachmentHolders.size());
        mAttachmentHolders = attachmentHolders;
        notifyDataSetChanged();
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView mediaTitle;
        ImageView mediaThumbnail;
        ProgressBar progressBar;
        ImageView mediaPlay;
        TextView mediaLength;

        ItemViewHolder(View itemView) {
            super(itemView);

            mediaTitle = itemView.findViewById(R.id.media_title);
            mediaThumbnail = itemView.findViewById(R.id.media_thumbnail);
            progressBar = itemView.findViewById(R.id.media_progress);
            mediaPlay = itemView.findViewById(R.id.media_play);
            // The play icon and length start hidden. The audio and video branches, and the lock
            // for unowned rows, make them visible again.
            mediaPlay.setVisibility(View.GONE);
            mediaLength = itemView.findViewById(R.id.media_length);
            mediaLength.setVisibility(View.GONE);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        HeaderViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.section);
        }
    }

}
