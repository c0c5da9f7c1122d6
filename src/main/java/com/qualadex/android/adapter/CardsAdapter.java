/*
 * Shows the cards of one deck in a RecyclerView, either as list rows or as dashboard widget cards.
 * getItemViewType maps each card's asset type to one of three view types. onCreateViewHolder
 * inflates the widget layout whenever a widget is set, and a per-type layout otherwise.
 * onBindViewHolder first resets every optional view of the recycled holder to a blank state and
 * loads the featured image, then renderMetaData fills in progress, icon and metadata for that
 * type. A tap goes to selectedCard, which opens a media playlist or the card itself and then sends
 * an analytics event; updateData replaces the deck and rebinds every row.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Displays a list of {@link CardAsset} objects.
 */
public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.CardHolder> {

    // region Types

    static class CardHolder extends RecyclerView.ViewHolder {

        /**
         * onBindViewHolder sets this text without a null check, so each inflated layout is
         * expected to contain this view.
         */
        @NonNull
        private TextView title;

        /**
         * findViewById returns null when the inflated layout lacks the view, so every nullable
         * field here is null-checked at each use.
         */
        @Nullable
        private TextView description;

        @Nullable
        private View seriesLines;

        /**
         * The image is always cleared and may be reloaded on bind, with no null check, so every
         * layout needs an image view.
         */
        @NonNull
        private ImageView imageView;

        @Nullable
        private TextView continueLabel;

        @Nullable
        private ProgressBar progressBar;

        @Nullable
        private ImageView icon;

        @Nullable
        private TextView metaData;

        /**
         * Child views are looked up once per holder, so binds reuse these references instead of
         * searching the hierarchy again.
         */
        CardHolder(@NonNull View view) {
            super(view);
            Debug.v();

            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            seriesLines = view.findViewById(R.id.series_lines);
            imageView = view.findViewById(R.id.image);
            continueLabel = view.findViewById(R.id.continue_label);
            progressBar = view.findViewById(R.id.progress_bar);
            icon = view.findViewById(R.id.icon);
            metaData = view.findViewById(R.id.meta_data);
        }

        /**
         * The static accessors take the holder as an argument and return the cached views, keeping
         * the same nullability as the fields.
         */
        @NonNull
        static TextView getTitle(@NonNull CardHolder cardHolder) {
            return cardHolder.title;
        }

        @Nullable
        static TextView getDescription(@NonNull CardHolder cardHolder) {
            return cardHolder.description;
        }

        @Nullable
        static View getSeriesLines(@NonNull CardHolder cardHolder) {
            return cardHolder.seriesLines;
        }

        @NonNull
        static ImageView getImageView(@NonNull CardHolder cardHolder) {
            return cardHolder.imageView;
        }

        @Nullable
        static TextView getContinueLabel(@NonNull CardHolder cardHolder) {
            return cardHolder.continueLabel;
        }

        @Nullable
        static ProgressBar getProgressBar(@NonNull CardHolder cardHolder) {
            return cardHolder.progressBar;
        }

        @Nullable
        static ImageView getIcon(@NonNull CardHolder cardHolder) {
            return cardHolder.icon;
        }

        @Nullable
        static TextView getMetaData(@NonNull CardHolder cardHolder) {
           return cardHolder.metaData;
        }
    }

    // endregion

    // region Variables

    // Members
    @NonNull
    private Context mContext;

    /**
     * Read only when building analytics event properties in selectedCard.
     */
    @Nullable
    private NavigationItemAsset mNavigationItemAsset;

    /**
     * This is the only data source: a null deck gives zero items, and updateData replaces it.
     */
    private DeckAsset mDeckAsset;

    /**
     * When set, the adapter is in widget mode: one widget layout for every type, a tertiary icon
     * tint, HTML descriptions for showcase widgets and "remaining" metadata text.
     */
    @Nullable
    private DashboardWidgetAsset mDashboardWidgetAsset;

    /**
     * Created once from the constructor context and reused for every inflation.
     */
    private LayoutInflater mLayoutInflater;

    // Constants
    private static final int VIEW_TYPE_STANDARD = 0;
    /**
     * getItemViewType assigns these codes from each card's asset type; renderMetaData reads them
     * back from the holder.
     */
    private static final int VIEW_TYPE_SERIES_ARTICLES = 1;
    private static final int VIEW_TYPE_TOPIC = 2;

    // endregion

    // region Constructors

    public CardsAdapter(@NonNull Context context, @Nullable NavigationItemAsset navigationItemAsset, @Nullable DeckAsset deckAsset, @Nullable DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v();
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mDeckAsset = deckAsset;
        mDashboardWidgetAsset = dashboardWidgetAsset;
        // The inflater and the context share the same Context, which also resolves strings, colors
        // and drawables later on.
        mLayoutInflater = LayoutInflater.from(context);
    }

    // endregion

    // region Observers

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Debug.v();
        View view;
        // Items fill the parent's width by default; only block widgets get a fixed width.
        int itemWidth = ViewGroup.LayoutParams.MATCH_PARENT;

        if (mDashboardWidgetAsset != null) {
            view = mLayoutInflater.inflate(R.layout.dashboard_widget_card, parent, false);

            // For a widget type of "BLOCK" or "block" the width becomes the widget_card_width
            // dimension in pixels; other widget types keep MATCH_PARENT.
            if ("block".equalsIgnoreCase(mDashboardWidgetAsset.getWidgetType())) {
                itemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.widget_card_width);
            }
        } else {
            // The starting value is used only if viewType matches none of the cases;
            // getItemViewType itself only returns the three listed codes.
            int resource = R.layout.item_card_series_articles;
            switch (viewType) {
                case VIEW_TYPE_STANDARD:
                    resource = R.layout.item_card_attachment;
                    break;
                case VIEW_TYPE_SERIES_ARTICLES:
                    resource = R.layout.item_card_series_articles;
                    break;
                case VIEW_TYPE_TOPIC:
                    resource = R.layout.item_card_topic;
                    break;
            }

            view = mLayoutInflater.inflate(resource, parent, false);
        }


        // Inflating with the parent and attachToRoot false gives the root layout params from the
        // XML; the width chosen above then replaces the XML width.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = itemWidth;
        view.setLayoutParams(layoutParams);

        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        Debug.v();

        // Adjust data.
        final CardAsset cardAsset = getCardAssetAtPosition(position);
        Debug.v("cardAsset: %s", cardAsset);

        // The card id is stored on the row view, so code holding only the view can tell which card
        // it shows.
        holder.itemView.setTag(cardAsset.getId()); // Tag as ID.

        // The listener is set again on every bind, so a recycled row always opens the card it now
        // shows rather than an earlier one.
        holder.itemView.setOnClickListener(v -> {
            Debug.v();
            selectedCard(cardAsset);
        });

        // Apply data to item.
        CardHolder.getTitle(holder).setText(cardAsset.getTitle());

        // A description appears only for showcase widgets with non-null HTML; in any other case
        // the text is set to null and the view is hidden.
        if (CardHolder.getDescription(holder) != null) {
            Spanned htmlSpanned = null;

            if (mDashboardWidgetAsset != null && "showcase".equalsIgnoreCase(mDashboardWidgetAsset.getWidgetType())) {
                String html = cardAsset.getDescription();

                if (html != null) {
                    htmlSpanned = Html.fromHtml(html);
                }
            }

            CardHolder.getDescription(holder).setText(htmlSpanned);
            CardHolder.getDescription(holder).setVisibility(htmlSpanned != null ?
                    View.VISIBLE :
                    View.GONE);
        }

        // Cancelling the pending Picasso request stops an image for the card this holder showed
        // before from arriving late, and clearing the drawable stops a stale image from showing
        // while the new one loads.
        Picasso.get().cancelRequest(CardHolder.getImageView(holder));
        CardHolder.getImageView(holder).setImageDrawable(null);

        // The views below are reset to hidden or default because holders are reused;
        // renderMetaData then turns on only what the current card needs.
        if (CardHolder.getContinueLabel(holder) != null) {
            CardHolder.getContinueLabel(holder).setVisibility(View.GONE);
        }

        if (CardHolder.getProgressBar(holder) != null) {
            CardHolder.getProgressBar(holder).setVisibility(View.GONE);
        }

        if (CardHolder.getIcon(holder) != null) {
            CardHolder.getIcon(holder).setImageDrawable(null);
            // The default icon tint depends on widget mode; renderMetaData changes it to primary
            // only for cards in progress.
            CardHolder.getIcon(holder).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext,
                    mDashboardWidgetAsset != null ?
                            R.color.text_tertiary :
                            R.color.primary
            )));
            CardHolder.getIcon(holder).setVisibility(View.GONE);
            CardHolder.getIcon(holder).setContentDescription(null);
        }

        if (CardHolder.getSeriesLines(holder) != null) {
            CardHolder.getSeriesLines(holder).setVisibility(View.GONE);
        }

        if (CardHolder.getMetaData(holder) != null) {
            CardHolder.getMetaData(holder).setText(null);
            // Alpha goes back to 1 because list-mode attachment rows may have been dimmed to 0.4
            // by an earlier bind.
            CardHolder.getMetaData(holder).setAlpha(1f);
            CardHolder.getMetaData(holder).setVisibility(View.GONE);
        }

        // When the card has no featured image URL, the image view stays empty after the clear
        // above.
        if (!TextUtils.isEmpty(cardAsset.getFeaturedImageUrl())) {
            String imageUrl = Utils.getImagePathWithUrlAsDefault(mContext, cardAsset.getFeaturedImageUrl());
            Debug.v("imageUrl: %s", imageUrl);

            Picasso.get()
                    .load(imageUrl)
                    .into(CardHolder.getImageView(holder));
        }

        // This must run after the reset above, since it only shows and changes views and never
        // hides them again.
        renderMetaData(holder, cardAsset);
    }

    private void renderMetaData(@NonNull CardHolder holder, @NonNull CardAsset cardAsset) {
        Debug.v();

        // The holder's view type was set from getItemViewType for this position, so it matches the
        // card's asset type.
        int viewType = holder.getItemViewType();

        if (VIEW_TYPE_STANDARD == viewType) {
            Debug.v("attachment - audio video item");

            // The standard type covers attachments and any unknown asset type; this branch reads
            // the asset as an attachment.
            AttachmentAsset attachmentAsset = (AttachmentAsset) cardAsset.getAsset();
            // The stored timestamp is in seconds and is converted to milliseconds below to compare
            // with the duration, which is in milliseconds.
            Integer currentTiming = attachmentAsset.getAttachmentState().getCurrentTimestamp();
            long duration = attachmentAsset.getDuration(); // MS
            Integer progress = null;
            long completePercent = 0L; // MS

            // Progress stays null when there is no timestamp or the duration is zero, so there is
            // no division by zero. Example: 90 s played of 300000 ms gives 90000 ms and round(100
            // × 90000 / 300000) = 30.
            if (currentTiming != null && duration > 0) {
                completePercent = TimeUnit.SECONDS.toMillis(currentTiming);
                progress = (int) Math.round(100d * completePercent / duration);
            }

            // A card counts as in progress only with a known progress under 100; at 100 or more it
            // is treated as finished and shown like an unstarted one.
            boolean isContinue = progress != null && progress < 100;

            if (CardHolder.getProgressBar(holder) != null) {
                // The bar shows the rounded percentage and is hidden when there is no progress.
                CardHolder.getProgressBar(holder).setProgress(progress != null ? progress : 0);
                CardHolder.getProgressBar(holder).setVisibility(progress != null ?
                        View.VISIBLE :
                        View.GONE);
            }

            String contentType = attachmentAsset.getContentContentType();
            Debug.v("contentType: %s", contentType);

            // Handle icon & meta data.
            if (MediaHelper.isMediaTypeAudio(contentType)) { // Audio
                Debug.v("audio");

                if (CardHolder.getIcon(holder) != null) {
                    int iconResource = R.drawable.icon_play_filled;

                    // In-progress items get a filled icon (the filled play icon in lists, the
                    // filled listen icon in widgets) tinted primary. Other items get outline icons
                    // with the default tint from bind.
                    if (isContinue) {
                        if (mDashboardWidgetAsset != null) {
                            iconResource = R.drawable.ic_deck_listen_filled;
                        }

                        CardHolder.getIcon(holder).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext,
                                R.color.primary
                        )));
                    } else {
                        iconResource = mDashboardWidgetAsset != null ?
                                R.drawable.ic_deck_listen :
                                R.drawable.icon_play;
                    }

                    CardHolder.getIcon(holder).setImageDrawable(ContextCompat.getDrawable(mContext, iconResource));
                    CardHolder.getIcon(holder).setVisibility(View.VISIBLE);
                    CardHolder.getIcon(holder).setContentDescription("listen");
                }

                if (CardHolder.getMetaData(holder) != null) {
                    // In-progress items show the remaining time, e.g. 300000 − 90000 = 210000 ms;
                    // other items show the full duration.
                    String timeString = Utils.getAttachmentDurationString(isContinue ?
                            duration - completePercent :
                            duration);

                    // Widgets wrap the remaining time in the x_remaining string; lists and items
                    // not in progress show the bare time.
                    CardHolder.getMetaData(holder).setText(mDashboardWidgetAsset != null && isContinue ?
                            mContext.getString(R.string.x_remaining, timeString) :
                            timeString);
                    // In list mode, items not in progress are dimmed to 40% opacity; widgets keep
                    // full opacity.
                    if (mDashboardWidgetAsset == null) {
                        CardHolder.getMetaData(holder).setAlpha(isContinue ? 1f : 0.4f);
                    }
                    CardHolder.getMetaData(holder).setVisibility(View.VISIBLE);
                }
            } else if (MediaHelper.isMediaTypeVideo(contentType)) { // Video
                Debug.v("video");

                if (CardHolder.getIcon(holder) != null) {
                    int iconResource = R.drawable.icon_play_filled;
                    if (isContinue) {
                        if (mDashboardWidgetAsset != null) {
                            iconResource = R.drawable.ic_deck_watch_filled;
                        }

                        CardHolder.getIcon(holder).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.primary)));
                    } else {
                        iconResource = mDashboardWidgetAsset != null ?
                                R.drawable.ic_deck_watch :
                                R.drawable.icon_play;
                    }

                    CardHolder.getIcon(holder).setImageDrawable(ContextCompat.getDrawable(mContext, iconResource));
                    CardHolder.getIcon(holder).setVisibility(View.VISIBLE);
                    CardHolder.getIcon(holder).setContentDescription("play");
                }

                if (CardHolder.getMetaData(holder) != null) {
                    String timeString = Utils.getAttachmentDurationString(isContinue ?
                            duration - completePercent :
                            duration);

                    CardHolder.getMetaData(holder).setText(mDashboardWidgetAsset != null && isContinue ?
                            mContext.getString(R.string.x_remaining, timeString) :
                            timeString);
                    if (mDashboardWidgetAsset == null) {
                        CardHolder.getMetaData(holder).setAlpha(isContinue ? 1f : 0.4f);
                    }
                    CardHolder.getMetaData(holder).setVisibility(View.VISIBLE);
                }
            }
        } else if (VIEW_TYPE_SERIES_ARTICLES == viewType) {
            Debug.v("topics and decks - groups");

            // Deck-type cards carry a DeckAsset; its deck type picks the wording of the count.
            DeckAsset deckAsset = (DeckAsset) cardAsset.getAsset();
            Debug.v("deckAsset: %s", deckAsset);

            // The count comes from the card, not from the nested deck asset.
            int deckTotal = cardAsset.getDeckCardCount();

            // A series is in progress when at least one episode has started and fewer than all are
            // done. Example: 2 started, 3 of 5 done gives true; 5 of 5 done gives false.
            boolean isContinue = cardAsset.getStartedEpisodes() > 0 &&
                    cardAsset.getCompletedEpisodes() < deckTotal;

            // The label is only ever shown here; the reset in onBindViewHolder hides it for every
            // other case.
            if (CardHolder.getContinueLabel(holder) != null && isContinue) {
                CardHolder.getContinueLabel(holder).setVisibility(View.VISIBLE);
            }

            if (CardHolder.getSeriesLines(holder) != null) {
                CardHolder.getSeriesLines(holder).setVisibility(View.VISIBLE);
            }

            if (CardHolder.getMetaData(holder) != null) {
                int typeStringPlural;
                String deckType = deckAsset.getDeckType();

                // A count of exactly 1 picks the singular resource; 0 and counts above 1 pick the
                // plural one. Unknown deck types fall back to item wording.
                switch (deckType) {
                    case "Episodes":
                        typeStringPlural = deckTotal == 1 ?
                                R.string.deck_type_episode :
                                R.string.deck_type_episodes;

                        break;
                    case "Articles":
                        typeStringPlural = deckTotal == 1 ?
                                R.string.deck_type_article :
                                R.string.deck_type_articles;

                        break;
                    default:
                        typeStringPlural = deckTotal == 1 ?
                                R.string.deck_type_item :
                                R.string.deck_type_items;

                        break;
                }

                // The number string resource depends on widget mode and is formatted with the
                // count, then a space and the type word are appended, and the result is parsed as
                // HTML so markup in those resources renders.
                CardHolder.getMetaData(holder).setText(Html.fromHtml(mContext.getString(mDashboardWidgetAsset != null ?
                        R.string.deck_number_x_regular :
                        R.string.deck_number_x_bold, deckTotal) + " " + mContext.getString(typeStringPlural, deckTotal)));
                CardHolder.getMetaData(holder).setVisibility(View.VISIBLE);
            }

            if (CardHolder.getIcon(holder) != null) {
                CardHolder.getIcon(holder).setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_deck_series));

                // Only in-progress series get the primary tint; otherwise the mode-dependent tint
                // from bind stays.
                if (isContinue) {
                    CardHolder.getIcon(holder).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.primary)));
                }

                CardHolder.getIcon(holder).setVisibility(View.VISIBLE);
                CardHolder.getIcon(holder).setContentDescription("deck");
            }
        } else if (VIEW_TYPE_TOPIC == viewType) {
            Debug.v("topic item - topic asset");
        }
    }

    private void selectedCard(@NonNull CardAsset cardAsset) {
        Debug.v();

        // Audio or video attachments open the media player; every other card, including non-media
        // attachments, goes to openCardAsset.
        if (cardAsset.getAsset() instanceof AttachmentAsset &&
                MediaHelper.isAttachmentMediaTypeAudioVideo(((AttachmentAsset) cardAsset.getAsset()).getContentContentType())) {

            AttachmentAsset targetAttachment = (AttachmentAsset) cardAsset.getAsset();

            // Entries for the card id and a card resource type are added to the attachment's
            // source properties map before playback starts.
            HashMap<String, String> sourceProperties = targetAttachment.getSourceProperties();
            sourceProperties.put(mContext.getString(R.string.property_av_resource_id), String.valueOf(cardAsset.getId()));
            sourceProperties.put(mContext.getString(R.string.property_av_resource_type), mContext.getString(R.string.value_card));

            // Gather all audio & video assets from the current deck's cards.
            ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();
            for (CardAsset currentCardAsset : mDeckAsset.getCards()) {
                if (currentCardAsset.getAsset() instanceof AttachmentAsset &&
                        MediaHelper.isAttachmentMediaTypeAudioVideo(((AttachmentAsset) currentCardAsset.getAsset()).getContentContentType())) {

                    attachmentAssets.add((AttachmentAsset) currentCardAsset.getAsset());
                }
            }
            Debug.v("Playlist Size: %d", attachmentAssets.size());

            // Start media activity.
            MediaHelper.startMediaAttachments(mContext, targetAttachment, attachmentAssets);
        } else { // Show article activity.
            Utils.openCardAsset(mContext, cardAsset);
        }

        // Navigation, widget and deck properties are added only when each is present; the card
        // properties below are always added.
        HashMap<String, String> eventProperties = new HashMap<>();
        if (mNavigationItemAsset != null) {
            eventProperties.put(mContext.getString(R.string.property_dashboard_id), String.valueOf(mNavigationItemAsset.getId()));
            eventProperties.put(mContext.getString(R.string.property_dashboard_title), mNavigationItemAsset.getName());
        }

        if (mDashboardWidgetAsset != null) {
            eventProperties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
            eventProperties.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
            eventProperties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
        }

        if (mDeckAsset != null) {
            eventProperties.put(mContext.getString(R.string.property_deck_id), String.valueOf(mDeckAsset.getId()));
            eventProperties.put(mContext.getString(R.string.property_deck_title), mDeckAsset.getTitle());
            eventProperties.put(mContext.getString(R.string.property_deck_type), mDeckAsset.getDeckType());
        }

        eventProperties.put(mContext.getString(R.string.property_card_id), String.valueOf(cardAsset.getId()));
        eventProperties.put(mContext.getString(R.string.property_card_title), cardAsset.getTitle());
        eventProperties.put(mContext.getString(R.string.property_card_asset_id), String.valueOf(cardAsset.getAssetId()));
        eventProperties.put(mContext.getString(R.string.property_card_asset_type), cardAsset.getAssetType());
        // The event is sent after the media player or card has been opened, for both kinds of
        // card.
        Analytics.getInstance().trackEvent(R.string.event_viewed_card, eventProperties);
    }

    @Override
    public int getItemCount() {
        // A null deck gives an empty list, so bind and the view-type lookup, which use the deck
        // without a null check, are never called before a deck exists.
        return mDeckAsset == null ? 0 : mDeckAsset.getCards().size();
    }

    @Override
    public int getItemViewType(int position) {
        CardAsset cardAsset = getCardAssetAtPosition(position);
        String assetType = cardAsset.getAssetType();

        int viewType = VIEW_TYPE_STANDARD;
        switch (assetType) {
            case "Deck":
                viewType = VIEW_TYPE_SERIES_ARTICLES;
                break;
            case "Topic":
                viewType = VIEW_TYPE_TOPIC;
                break;
            case "Attachment":
            default:
                viewType = VIEW_TYPE_STANDARD;
                break;
        }

        return viewType;
    }

    // endregion

    // region Methods

    public void updateData(@NonNull DeckAsset deckAsset) {
        Debug.v();
        mDeckAsset = deckAsset;
        notifyDataSetChanged();
    }

    /**
     * Used by both bind and getItemViewType; position must be within the current deck's card list.
     */
    @NonNull
    private CardAsset getCardAssetAtPosition(int position) {
        return mDeckAsset.getCards().get(position);
    }

    // endregion

}
