/*
 * Binds a list of navigation items to home-screen cards and routes each card tap to the screen its
 * navigation destination names. setData and updateAdapter compute one shared layout for the whole
 * list before notifying: card width, title line count and text gravity. onBindViewHolder then
 * applies that layout to every card. With a single item, unless the section is a custom quiz, the
 * card spans the screen width less padding; otherwise it widens to fit the longest word of any
 * title. Tap handlers gather sibling items from the same list to build pagers for attachments,
 * topics and other content, then hand them to FragmentFactory.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.WebPageAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

public class HomeSectionExtendedCardsAdapter extends RecyclerView.Adapter<HomeSectionExtendedCardsAdapter.ViewHolder> {
    /**
     * Line counts for titles: one for a lone full-width card, three for side-by-side cards.
     */
    private static final int NUM_OF_LINES_1 = 1;
    private static final int NUM_OF_LINES_3 = 3;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private NavigationItemAsset mNavigationItemAsset;
    /**
     * Every element must be a NavigationItemAsset, because card sizing, binding and all tap
     * handlers cast to it.
     */
    private ArrayList<Asset> mData = new ArrayList<>();
    private int mNumberOfLines;
    private int mCardWidth;
    /**
     * Combined with a vertical gravity when bound: START for multi-line cards, CENTER_HORIZONTAL
     * for a lone card.
     */
    private int mTextHorizontalGravity;
    private float mCardTileFontSize;
    private boolean mShowSimpleFilters;

    public HomeSectionExtendedCardsAdapter(@NonNull final Context context,
                                           @NonNull final NavigationItemAsset navigationItemAsset) {
        Debug.v();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mNavigationItemAsset = navigationItemAsset;

        // setTextSize(float) takes sp, so the pixel dimension is divided by density. For example,
        // 32 px at density 2 gives 16.
        mCardTileFontSize =
                mContext.getResources().getDimension(R.dimen.text_size_16) / mContext.getResources().getDisplayMetrics().density;
        // A product variable can replace the default size. The same value is used for measuring
        // and for drawing titles.
        mCardTileFontSize = AssetHelper.loadProductVar(mContext,
                                                       mContext.getString(R.string.card_title_font_size),
                                                       mCardTileFontSize);
        Debug.v("cardTitleFontSize: %s", mCardTileFontSize);

        // Used only to choose the snackbar message when startFlashcards finds nothing left to
        // show.
        mShowSimpleFilters = ApptimizeHelper.getShowSimpleFilters(mContext);
        Debug.v("showSimpleFilters: %b", mShowSimpleFilters);
    }

    /**
     * image, subtitle and cardColor are null-checked in onBindViewHolder, while title and lock are
     * used unchecked and must exist in the card layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView title;
        TextView subtitle;
        ImageView lock;
        ImageView image;
        View cardColor;

        ViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
            lock = view.findViewById(R.id.img_lock);
            image = view.findViewById(R.id.image);
            cardColor = view.findViewById(R.id.card_color);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The list is stored as given, then the layout is recomputed before the rebind.
     */
    public void setData(@NonNull ArrayList<Asset> data) {
        Debug.v();
        mData = data;
        updateAdapter();
    }

    /**
     * Call this after the list or its item names change, so the width and line count are
     * recomputed before cards rebind.
     */
    public void updateAdapter() {
        Debug.v();
        // Note: Looping through the data (strings) is probably not very efficient
        calculateCardSize();
        notifyDataSetChanged();
    }

    private void calculateCardSize() {
        Debug.v();

        // The multi-line branch covers any count other than one, including zero, and also a custom
        // quiz section even with a single item.
        if ("custom_quiz".equals(mNavigationItemAsset.getNavigationDestination())
                || getItemCount() != 1) {
            mNumberOfLines = NUM_OF_LINES_3;
            mTextHorizontalGravity = Gravity.START;

            // The standard card width is the floor. The word loop below can only widen it.
            mCardWidth = mContext.getResources().getDimensionPixelSize(R.dimen.home_card_width);

            // ---------------------------------------
            // Set the minimum card width to allow the longest word to fit on this card
            // ---------------------------------------

            final TextView titleTextView = (TextView) LayoutInflater.from(mContext)
                                                                    .inflate(R.layout.home_section_card_title,
                                                                             null,
                                                                             false);

            // The measuring view uses the same font size as the bound titles, so measured widths
            // match what is drawn.
            titleTextView.setTextSize(mCardTileFontSize);

            for (final Asset asset : mData) {
                final NavigationItemAsset navigationItemAsset = (NavigationItemAsset) asset;
                final String name = navigationItemAsset.getName();

                if (name != null) {
                    // Scanner splits on whitespace, so each word is measured on its own. Example:
                    // with a 150 px base, a word measuring 180 px sets the width to 180 before
                    // padding.
                    final Scanner sc = new Scanner(name);
                    while (sc.hasNext()) {
                        final String word = sc.next();
                        Rect bounds = new Rect();

                        titleTextView.getPaint().getTextBounds(word, 0, word.length(), bounds);

                        mCardWidth = Math.max(mCardWidth, bounds.width());
                    }
                }
            }

            // Padding for both sides is added after the maximum is found, so the base width
            // receives it as well.
            mCardWidth += 2 * mContext.getResources().getDimensionPixelSize(R.dimen.global_padding);

        } else {
            mNumberOfLines = NUM_OF_LINES_1;
            mTextHorizontalGravity = Gravity.CENTER_HORIZONTAL;

            // A lone card takes the full screen width minus padding on each side.
            mCardWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            mCardWidth -= 2 * mContext.getResources().getDimensionPixelSize(R.dimen.global_padding);
        }

        Debug.v("numberOfLines: %d, cardMinWidth: %d", mNumberOfLines, mCardWidth);
    }

    /**
     * The progress meter gets the list size and zero counts; setIndex picks the page shown first.
     */
    private void openAssetPager(@NonNull final ArrayList<? extends BaseAsset> data,
                                final int position) {
        Debug.v();
        // -----------------  PROGRESS METER DATA  ------------------//
        final ProgressMeterData progressMeterData = new ProgressMeterData(mContext,
                                                                          data.size(),
                                                                          0,
                                                                          0,
                                                                          0,
                                                                          0,
                                                                          0,
                                                                          false,
                                                                          0,
                                                                          null);
        progressMeterData.setIndex(position);

        FragmentFactory.setFragment((Activity) mContext,
                                    mNavigationItemAsset,
                                    data,
                                    progressMeterData);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder,
                                 int position) {
        // Position indexes mData directly; the cast relies on the list holding only navigation
        // items.
        final NavigationItemAsset navigationItemAsset = (NavigationItemAsset) mData.get(position);

        // Set the view width
        viewHolder.cardView.getLayoutParams().width = mCardWidth;

        // The image is loaded only when the item's parcelable is a CategoryAsset with a non-empty
        // small image URL.
        if (viewHolder.image != null) {
            // Set the image min width
            viewHolder.image.setMinimumWidth(mCardWidth);

            final Parcelable parcelable = navigationItemAsset.getExtraParcelable();

            if (parcelable instanceof CategoryAsset) {
                final CategoryAsset categoryAsset = (CategoryAsset) parcelable;

                final String imageUrl = categoryAsset.getSmallImageUrl();

                if (!TextUtils.isEmpty(imageUrl)) {
                    final String imagePath = Utils.getImagePathWithUrlAsDefault(mContext, imageUrl);

                    // A target height of 0 makes Picasso scale to the card width while keeping the
                    // aspect ratio.
                    Picasso.get().load(imagePath).resize(mCardWidth, 0).into(viewHolder.image);
                }
            }
        }

        if (viewHolder.subtitle != null) {
            // Empty subtitles are hidden and cleared so a recycled holder shows no stale text.
            // Non-empty ones are parsed as HTML.
            if (TextUtils.isEmpty(navigationItemAsset.getExtraString())) {
                viewHolder.subtitle.setVisibility(View.GONE);
                viewHolder.subtitle.setText(null);
            } else {
                viewHolder.subtitle.setGravity(mTextHorizontalGravity | Gravity.CENTER_VERTICAL);
                viewHolder.subtitle.setVisibility(View.VISIBLE);

                final Spanned spanned = Html.fromHtml(navigationItemAsset.getExtraString());
                viewHolder.subtitle.setText(spanned);
            }
        }

        if (viewHolder.cardColor != null) {
            // The color comes from the section's navigation item, not the card's, so every card in
            // the section shares it.
            viewHolder.cardColor.setBackgroundColor(Utils.getNavigationItemColor(mContext, mNavigationItemAsset));
        }

        // The line count and horizontal gravity come from calculateCardSize, and titles sit at the
        // bottom of their area.
        viewHolder.title.setLines(mNumberOfLines);
        viewHolder.title.setGravity(mTextHorizontalGravity | Gravity.BOTTOM);
        viewHolder.title.setTextSize(mCardTileFontSize);
        viewHolder.title.setText(navigationItemAsset.getName());
        // The lock icon shows only on items not purchased.
        viewHolder.lock.setVisibility(navigationItemAsset.isPurchased()
                                              ? View.GONE
                                              : View.VISIBLE);

        viewHolder.itemView.setOnClickListener(v -> {
            final String navigationDestination = navigationItemAsset.getNavigationDestination();
            Debug.v("navigationDestination: %s", navigationDestination);

            // Routes on the destination string. Any unlisted destination takes the generic
            // navigation path.
            switch (navigationDestination) {
                case "attachment":
                    startAttachments(navigationItemAsset);
                    break;
                case "flashcards":
                case "terminology":
                    startFlashcards(navigationItemAsset);
                    break;
                case "internal_mnemonic_viewpager":
                    startMnemonics(navigationItemAsset);
                    break;
                case "topics":
                case "topic_categories":
                    // The extra string feeds the subtitle, so clearing it here also hides this
                    // card's subtitle on its next bind.
                    navigationItemAsset.setExtraString(null);
                    startNavigationItem(navigationItemAsset);
                    break;
                case "topic":
                    // Inside a topics section, a topic opens a pager over its sibling topics;
                    // elsewhere it opens alone.
                    if ("topics".equals(mNavigationItemAsset.getNavigationDestination())) {
                        // Start all topics
                        startTopics(navigationItemAsset);
                    } else {
                        // Start single topic
                        startSingleTopic(navigationItemAsset);
                    }
                    break;
                case "upgrade":
                case "upgrade_subscription":
                    startUpgradeScreen(navigationItemAsset);
                    break;
                case "web_pages":
                    startWebpages(navigationItemAsset);
                    break;
                default:
                    startNavigationItem(navigationItemAsset);
                    break;
            }
        });

        // Content descriptions name the card and its lock using the item name.
        viewHolder.itemView.setContentDescription(mContext.getString(R.string.card_x, navigationItemAsset.getName()));
        viewHolder.lock.setContentDescription(mContext.getString(R.string.card_lock_x, navigationItemAsset.getName()));
    }

    @NonNull
    @Override
    public HomeSectionExtendedCardsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                         int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.home_section_card_view, parent, false));
    }

    /**
     * The playlist holds purchased siblings whose media is audio or video. The tapped attachment
     * is passed separately, whether or not it meets those tests.
     */
    private void startAttachments(@NonNull final NavigationItemAsset navigationItem) {
        Debug.v("navigationItem: %s", navigationItem);

        final AttachmentAsset attachmentAsset = (AttachmentAsset) navigationItem.getExtraParcelable();
        final ArrayList<AttachmentAsset> dataAttachments = new ArrayList<>();

        for (final Asset asset : mData) {
            final NavigationItemAsset childNavigationItem = (NavigationItemAsset) asset;

            if (childNavigationItem.isPurchased()) {
                final AttachmentAsset tempAttachmentAsset = (AttachmentAsset) childNavigationItem.getExtraParcelable();

                if (MediaHelper.isAttachmentMediaTypeAudioVideo(tempAttachmentAsset)) {
                    dataAttachments.add(tempAttachmentAsset);
                }
            }
        }

        MediaHelper.startMediaAttachments(mContext, attachmentAsset, dataAttachments);
    }

    private void startFlashcards(@NonNull final NavigationItemAsset navigationItem) {
        Debug.v("Category ids: %s", Arrays.toString(navigationItem.getExtraInts()));

        // -----------------  PREPARE FLASHCARDS AND CATEGORIES  ------------------//
        // Obtain flashcards by category ids
        ArrayList<FlashcardAsset> onLoadFinishedFlashcards = new ArrayList<>();
        // The extra ints hold category ids. Unanswered flashcards are loaded per category and
        // concatenated in id order.
        for (final int categoryId : navigationItem.getExtraInts()) {
            final ArrayList<FlashcardAsset> flashcards = AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(
                    mContext,
                    null,
                    categoryId,
                    FlashcardStatus.getInstance(mContext).unanswered,
                    true);
            onLoadFinishedFlashcards.addAll(flashcards);
        }

        // With nothing unanswered, the method shows a snackbar through the BaseActivity
        // coordinator layout and returns without navigating, so the context must be a
        // BaseActivity.
        if (onLoadFinishedFlashcards.size() == 0) {
            final CoordinatorLayout coordinatorLayout = ((BaseActivity) mContext).getCoordinatorLayout();

            if (coordinatorLayout != null) {
                int subtitle = mShowSimpleFilters
                               ? R.string.answered_all_questions_in_category_without_filters
                               : R.string.answered_all_questions_in_category_with_filters;

                final Snackbar snackbar = Snackbar.make(coordinatorLayout, subtitle, Snackbar.LENGTH_LONG);
                snackbar.show();
            }

            return;
        }

        // The cards are shuffled before the flashcard screen opens.
        ArrayList<FlashcardAsset> flashcards = Utils.randomizeFlashcards(mContext, onLoadFinishedFlashcards);
        FragmentFactory.setFragment((Activity) mContext, navigationItem, flashcards);
    }

    private void startMnemonics(@NonNull final NavigationItemAsset navigationItem) {
        Debug.v();
        final ArrayList<Asset> assetList = new ArrayList<>();
        // Example: ids 7, 12 and 30 with a resource id of 12 preselect index 1. Null extra ints
        // give an empty list and index 0.
        int preselectedIndex = 0;

        if (navigationItem.getExtraInts() != null) {
            for (int index = 0; index < navigationItem.getExtraInts().length; index++) {
                final int mnemonicId = navigationItem.getExtraInts()[index];

                final Asset asset = AssetHelper.loadMnemonic(mContext.getContentResolver(),
                                                             String.valueOf(mnemonicId));

                assetList.add(asset);

                if (mnemonicId == navigationItem.getResourceId()) {
                    preselectedIndex = index;
                }
            }
        }

        final ProgressMeterData progressMeterData = new ProgressMeterData(mContext,
                                                                          assetList.size(),
                                                                          0,
                                                                          0,
                                                                          0,
                                                                          0,
                                                                          0,
                                                                          false,
                                                                          FlashcardStatus.getInstance(mContext).unanswered,
                                                                          null);
        // With more than one mnemonic, the section name becomes the item's extra string; with one
        // or none, the item's own name is used.
        progressMeterData.setIndex(preselectedIndex);

        // HACK: If there's only one mnemonic listed, override the name
        navigationItem.setExtraString(assetList.size() > 1
                                      ? mNavigationItemAsset.getName()
                                      : navigationItem.getName());

        FragmentFactory.setFragment((Activity) mContext,
                                    navigationItem,
                                    (ArrayList) assetList,
                                    progressMeterData);
    }

    /**
     * startUpgradeScreen takes the same single-item path.
     */
    private void startNavigationItem(@NonNull final NavigationItemAsset navigationItem) {
        Debug.v();
        FragmentFactory.setFragment((Activity) mContext, navigationItem);
    }

    private void startSingleTopic(@NonNull final NavigationItemAsset navigationItem) {
        Debug.v("navigationItem: %s", navigationItem);

        // Nothing opens if no topic matches the resource id.
        final TopicAsset topicAsset = AssetHelper.loadTopicAsset(mContext, navigationItem.getResourceId());

        if (topicAsset != null) {
            // A Reference topic opens as a navigation item; any other topic opens in a one-page
            // pager.
            if ("Reference".equalsIgnoreCase(topicAsset.getTopicType())) {
                // Reference topics open as a navigation item
                startNavigationItem(navigationItem);
            } else {
                final ArrayList<TopicAsset> topicAssets = new ArrayList<>();
                topicAssets.add(topicAsset);
                openAssetPager(topicAssets, 0);
            }
        }
    }

    /**
     * The tapped topic comes from the item's parcelable. A Reference topic opens directly;
     * otherwise a pager over purchased, non-Reference siblings opens at the tapped topic's index,
     * found through indexOf.
     */
    private void startTopics(@NonNull final NavigationItemAsset navigationItem) {
        Debug.v("navigationItem: %s", navigationItem);

        final Parcelable parcelable = navigationItem.getExtraParcelable();

        if (parcelable instanceof TopicAsset) {
            final TopicAsset topicAsset = (TopicAsset) parcelable;

            if ("Reference".equalsIgnoreCase(topicAsset.getTopicType())) {
                // Reference topics open as a navigation item
                startNavigationItem(navigationItem);
            } else {
                final ArrayList<TopicAsset> topicAssets = new ArrayList<>();

                for (final Asset asset : mData) {
                    final NavigationItemAsset childNavigationItem = (NavigationItemAsset) asset;

                    if (childNavigationItem.isPurchased()) {
                        // Each purchased sibling must carry a TopicAsset parcelable, because the
                        // cast and getTopicType are applied without checks.
                        final TopicAsset tempTopicAsset = (TopicAsset) childNavigationItem.getExtraParcelable();

                        if (!"Reference".equalsIgnoreCase(tempTopicAsset.getTopicType())) {
                            topicAssets.add(tempTopicAsset);
                        }
                    }
                }

                openAssetPager(topicAssets, topicAssets.indexOf(topicAsset));
            }
        }
    }

    private void startUpgradeScreen(@NonNull final NavigationItemAsset navigationItem) {
        Debug.v();
        FragmentFactory.setFragment((Activity) mContext, navigationItem);
    }

    /**
     * Web pages are loaded per category id and concatenated. Unlike flashcards, an empty result
     * still opens the screen.
     */
    private void startWebpages(@NonNull final NavigationItemAsset navigationItem) {
        Debug.v("Category ids: %s", Arrays.toString(navigationItem.getExtraInts()));

        // -----------------  PREPARE WEB PAGES AND CATEGORIES  ------------------//
        // Obtain web pages by category ids
        final ArrayList<WebPageAsset> onLoadFinishedWebPages = new ArrayList<>();
        for (final int categoryId : navigationItem.getExtraInts()) {
            final ArrayList<WebPageAsset> webPages = AssetHelper.loadWebPages(mContext.getContentResolver(),
                                                                              String.valueOf(categoryId));
            onLoadFinishedWebPages.addAll(webPages);
        }

        FragmentFactory.setFragment((Activity) mContext, navigationItem, onLoadFinishedWebPages);
    }

}
