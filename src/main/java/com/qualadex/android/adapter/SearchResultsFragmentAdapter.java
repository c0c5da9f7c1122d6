/*
 * Binds a navigation item's asset list to RecyclerView rows and opens the matching screen when a
 * row is tapped. getItemViewType picks one of four row kinds from the item's navigation
 * destination and extra source; the matching holder's bind() fills its views from the asset at its
 * adapter position. The shared helpers handle four things: bolding the searched text (setContent,
 * createBoldSpan), dimming locked assets (setLockedItem), recording recent searches (saveSearch)
 * and sending analytics (sendAnalytics). As a SectionIndexer, it builds first-letter sections for
 * an index bar, which is turned on only for monograph lists that did not come from search.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.MonographDrugName;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.model.TopicAsset;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter for search results, choosing a row layout by navigation destination.
 */
public class SearchResultsFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder;
     * GENERIC_ITEM is also the fallback for every destination without a dedicated layout.
     */
    private static final int GENERIC_ITEM = 0;
    private static final int MONOGRAPH_ITEM = 1;
    private static final int TOPIC_ITEM = 2;
    private static final int CATEGORY_ITEM = 3;
    /**
     * Adapter position of the first item for each letter returned by getSections, in the same
     * order, so section index n maps to mSectionPositions.get(n).
     */
    private ArrayList<Integer> mSectionPositions = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Set once in the constructor; it enables getSections and widens the lock icon's right margin
     * in setLockedItem.
     */
    private boolean mIsIndexBarVisible;
    /**
     * Source of both the rows (getAssets) and the routing keys used throughout: navigation
     * destination, extra source, and extraString, which holds the searched text.
     */
    private NavigationItemAsset mNavigationItemAsset;

    /**
     * The context is cast to Activity when fragments are opened from row clicks, so it must be an
     * Activity.
     */
    public SearchResultsFragmentAdapter(@NonNull Context context, @NonNull NavigationItemAsset data) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mNavigationItemAsset = data;

        // "monograph_categories" and "monograph_category" always get the index bar. "monographs"
        // gets it only when it was not opened from search. Every other destination leaves the flag
        // false.
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "monograph_categories":
            case "monograph_category":
                mIsIndexBarVisible = true;
                break;
            case "monographs":
                if (!"search".equals(mNavigationItemAsset.getExtraSource())) {
                    mIsIndexBarVisible = true;
                }
                break;
        }

        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder binds its own layout's views; the MONOGRAPH, TOPIC and CATEGORY types must
        // match the asset classes their bind() casts to.
        switch (viewType) {
            case MONOGRAPH_ITEM:
                return new MonographItemHolder(mLayoutInflater.inflate(R.layout.search_monograph_item, parent, false));
            case TOPIC_ITEM:
                return new TopicItemHolder(mLayoutInflater.inflate(R.layout.search_topic_item, parent, false));
            case CATEGORY_ITEM:
                return new CategoryItemHolder(mLayoutInflater.inflate(R.layout.search_category_item, parent, false));
            default:
                return new ItemHolder(mLayoutInflater.inflate(R.layout.simple_list_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders created in onCreateViewHolder all implement ViewHolderBinder, and each reads its
        // asset itself through getAdapterPosition.
        Debug.v("ViewType: %d; position: %d", holder.getItemViewType(), position);
        ((ViewHolderBinder) holder).bind();
    }

    @Override
    public int getItemViewType(int position) {
        // Search results use one row type per destination, because every asset in a search list
        // has the same kind. Outside search, only bookmarks mix kinds, so they are checked per
        // position.
        if ("search".equals(mNavigationItemAsset.getExtraSource())) {
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "monographs":
                    return MONOGRAPH_ITEM;
                case "topics":
                    return TOPIC_ITEM;
                case "internal_all_categories":
                    return CATEGORY_ITEM;
            }
        } else {
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "topics":
                    return TOPIC_ITEM;
                case "monograph_categories":
                case "topic_categories":
                    return CATEGORY_ITEM;
                case "bookmarks":
                    // A bookmark that is neither a topic nor a monograph breaks out and is drawn
                    // as a generic row.
                    BaseAsset asset = mNavigationItemAsset.getAssets().get(position);

                    if (asset instanceof TopicAsset) {
                        return TOPIC_ITEM;
                    } else if (asset instanceof MonographAsset) {
                        return MONOGRAPH_ITEM;
                    }
                    break;
            }
        }

        // Reached for any destination not listed above, and for search lists whose destination is
        // not monographs, topics or internal_all_categories.
        return GENERIC_ITEM;
    }

    @Override
    public int getItemCount() {
        return mNavigationItemAsset.getAssets().size();
    }

    /**
     * Builds the index letters from the first character of each item name
     * and records the position where each letter first appears.
     *
     * @return {@link Object[]}
     */
    @Override
    public Object[] getSections() {
        if (mIsIndexBarVisible) {
            ArrayList<String> letters = new ArrayList<>();
            // Names come from getItemName, which returns null outside the monograph destinations;
            // such items are skipped by the empty check.
            int count = getItemCount();
            for (int i = 0; i < count; i++) {
                String text = getItemName(mNavigationItemAsset.getAssets().get(i));
                if (!TextUtils.isEmpty(text)) {
                    // Example: names "Aspirin", "acetaminophen", "Baclofen" give letters ["A",
                    // "B"] and positions [0, 2]; "acetaminophen" adds nothing because "A" already
                    // exists after upper-casing.
                    String letter = String.valueOf(text.charAt(0)).toUpperCase();
                    boolean isExist = letters.contains(letter);
                    if (!isExist) {
                        letters.add(letter);
                        mSectionPositions.add(i);
                    }
                }
            }
            return letters.toArray(new String[0]);
        }
        // With the index bar off, there are no sections to scroll to.
        return new String[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // The index must be one returned by a previous getSections call, because positions are
        // only recorded there.
        return mSectionPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Read by the hosting screen to decide whether to show the index bar.
     */
    public boolean isIndexBarVisible() {
        return mIsIndexBarVisible;
    }

    /**
     * "Simple list item" implementation for ViewHolder
     */
    private class ItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        ImageView mediaThumbnail;
        TextView content;
        ImageView lockIcon;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            mediaThumbnail = itemView.findViewById(R.id.media_thumbnail);
            content = itemView.findViewById(R.id.content);
            lockIcon = itemView.findViewById(R.id.lock_icon);
        }

        @Override
        public void bind() {
            String text = null;
            // One holder serves several destinations; the asset is cast to the class each
            // destination is expected to contain.
            BaseAsset asset = mNavigationItemAsset.getAssets().get(getAdapterPosition());

            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "monographs":
                case "monograph_category": {
                    MonographDrugName mono = (MonographDrugName) asset;
                    text = mono.getDrugName();
                    break;
                }
                case "terminology":
                case "flashcards": {
                    FlashcardAsset card = (FlashcardAsset) asset;
                    text = card.getQuestion();
                    break;
                }
                case "attachments":
                    AttachmentAsset attachment = (AttachmentAsset) asset;
                    // The thumbnail stays hidden until Picasso reports a successful load, so a
                    // failed or missing preview leaves only the text.
                    String imageUrl = Utils.getImagePreviewUrl(mContext, attachment, 1);
                    if (!TextUtils.isEmpty(imageUrl)) {
                        Picasso.get().load(imageUrl).into(mediaThumbnail, new Callback() {
                            @Override
                            public void onSuccess() {
                                mediaThumbnail.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(Exception e) {
                                // Error, so leave ImageView hidden.
                            }
                        });
                    }
                    // For destinations with no case here, text stays null and setContent shows an
                    // empty string.
                    text = attachment.getName();
                    break;
                case "quizzes": {
                    CategoryAsset quiz = (CategoryAsset) asset;
                    text = quiz.getName();
                    break;
                }
                case "mnemonics": {
                    MnemonicAsset mnemonic = (MnemonicAsset) asset;
                    text = mnemonic.getRawContent();
                    break;
                }
            }

            // Draws the row text with the searched term in bold, then dims it and shows the lock
            // icon if the asset is not purchased.
            setContent(text, content);

            setLockedItem(asset, itemView, lockIcon);

            // The listener reads the asset again by adapter position when clicked, so it matches
            // the row's current position.
            itemView.setOnClickListener(v -> onItemClick(v));
        }

        /**
         * Purchased assets open their screen and may be saved as a recent search; locked ones open
         * the upgrade screen. Analytics are sent in both cases.
         */
        private void onItemClick(View view) {
            Debug.v();

            BaseAsset asset = mNavigationItemAsset.getAssets().get(getAdapterPosition());
            if (asset.isPurchased()) {
                SavedSearch data = new SavedSearch(asset.getId());
                // The saved name is the text shown in the row, without the bold span, rather than
                // a field read from the asset.
                data.name = content.getText().toString();

                switch (mNavigationItemAsset.getNavigationDestination()) {
                    case "monographs":
                    case "monograph_category": {
                        MonographDrugName mono = (MonographDrugName) asset;
                        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                        navigationItemAsset.setNavigationDestination("monograph");
                        navigationItemAsset.setResourceId(mono.getId());
                        navigationItemAsset.setExtraString(mono.getDrugName());
                        // The current list's extra int is forwarded to the monograph screen. In
                        // this branch data only carries the id and name, so the saved search has
                        // no destination.
                        navigationItemAsset.setExtraInt(mNavigationItemAsset.getExtraInt());
                        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                        break;
                    }
                    case "flashcards":
                        // The pager receives a list holding only the tapped card, together with
                        // the current navigation item.
                        startAssetInPager(asset);

                        data.categoryId = ((FlashcardAsset) asset).getCategoryId();
                        data.assetDestination = "flashcard";
                        break;
                    case "terminology":
                        startAssetInPager(asset);

                        data.categoryId = ((FlashcardAsset) asset).getCategoryId();
                        data.assetDestination = "term";
                        break;
                    case "mnemonics":
                        startAssetInPager(asset);

                        data.categoryId = ((MnemonicAsset) asset).getCategoryId();
                        data.assetDestination = "mnemonic";
                        break;
                    case "attachments":
                        String key = null;

                        // Attachments carry no category id, so only the destination is recorded in
                        // the saved search.
                        MediaHelper.startMediaAttachments(mContext, (AttachmentAsset) asset, null);

                        data.assetDestination = "attachment";
                        break;
                    case "quizzes":
                        // Quiz start is delegated with the whole navigation item; the quiz's own
                        // id doubles as the category id in the saved search.
                        QuizUtils.checkForQuizStart(mContext, mNavigationItemAsset, asset.getId());

                        data.categoryId = asset.getId();
                        data.assetDestination = "quiz";
                        break;
                }

                // Saved only when the list came from a search with a non-empty query; see
                // saveSearch.
                saveSearch(data);
            } else {
                // The asset id is passed as text together with the locked-search source string.
                FragmentFactory.showUpgradeScreen(mContext,
                        mContext.getString(R.string.property_upgrade_screen_source_locked_search),
                        String.valueOf(asset.getId()));
            }

            sendAnalytics(asset);
        }

        /**
         * Wraps a single asset in a list for the pager-based fragment.
         */
        private void startAssetInPager(@NonNull BaseAsset asset) {
            ArrayList<BaseAsset> assets = new ArrayList<>();
            assets.add(asset);
            FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, assets);
        }
    }

    /**
     * Monographs list item implementation for ViewHolder
     */
    private class MonographItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        private TextView monographName;
        private TextView tradeName;
        private TextView lrc;
        private ImageView lockIcon;
        MonographItemHolder(@NonNull View itemView) {
            super(itemView);
            monographName = itemView.findViewById(R.id.monograph_name);
            tradeName = itemView.findViewById(R.id.trade_name);
            lrc = itemView.findViewById(R.id.lrc);
            lockIcon = itemView.findViewById(R.id.lock_icon);
        }

        @Override
        public void bind() {
            // Only reached for monograph view types, so the asset must be a MonographAsset.
            MonographAsset asset = (MonographAsset) mNavigationItemAsset.getAssets().get(getAdapterPosition());
            setContent(asset.getGenericName(), monographName);

            // Optional lines are hidden with GONE when empty, so a recycled row does not keep
            // another monograph's trade name or rating.
            if (TextUtils.isEmpty(asset.getTradeNames())) {
                tradeName.setVisibility(View.GONE);
            } else {
                setContent(mContext.getString(R.string.trade_x, asset.getTradeNames()), tradeName);
                tradeName.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(asset.getLrcRating())) {
                lrc.setVisibility(View.GONE);
            } else {
                lrc.setVisibility(View.VISIBLE);
                // The rating is parsed as HTML, so markup in it is rendered instead of shown as
                // text.
                lrc.setText(Html.fromHtml(asset.getLrcRating()));
            }

            setLockedItem(asset, itemView, lockIcon);

            // The listener captures this bind's asset. Unlike ItemHolder, it opens the monograph
            // with the generic name as its title and always saves the search as "monograph".
            itemView.setOnClickListener(view -> {
                Debug.v();

                if (asset.isPurchased()) {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("monograph");
                    navigationItemAsset.setResourceId(asset.getId());
                    navigationItemAsset.setExtraString(asset.getGenericName());
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                    saveSearch(new SavedSearch(asset.getId(), asset.getGenericName(),
                            "monograph"));
                } else {
                    FragmentFactory.showUpgradeScreen(mContext,
                            mContext.getString(R.string.property_upgrade_screen_source_locked_search),
                            String.valueOf(asset.getId()));
                }

                sendAnalytics(asset);
            });
        }
    }

    /**
     * Topics list item implementation for ViewHolder
     */
    private class TopicItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        ImageView status;
        TextView header;
        TextView content;
        ImageView lockIcon;

        TopicItemHolder(View itemView) {
            super(itemView);
            status = itemView.findViewById(R.id.status);
            header = itemView.findViewById(R.id.header);
            content = itemView.findViewById(R.id.content);
            lockIcon = itemView.findViewById(R.id.lock_icon);
        }

        @Override
        public void bind() {
            // Bookmark rows reach this holder only when getItemViewType found a TopicAsset.
            TopicAsset asset = (TopicAsset) mNavigationItemAsset.getAssets().get(getAdapterPosition());
            // Only "Standard" topics show a status dot: tinted accent_four when the status is
            // "viewed", otherwise a translucent black.
            if ("Standard".equalsIgnoreCase(asset.getTopicType())) {
                status.setVisibility(View.VISIBLE);

                String statusText = asset.getStatus();
                Drawable drawable =
                        ContextCompat.getDrawable(mContext, R.drawable.ic_topic_status);
                if (drawable != null) {
                    boolean isViewed = "viewed".equalsIgnoreCase(statusText);

                    // mutate() gives this row its own drawable state, so the color filter does not
                    // tint the same icon in other rows.
                    drawable.mutate();
                    int color = isViewed ? R.color.accent_four : R.color.black_10_transparent;
                    drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext, color),
                            PorterDuff.Mode.SRC_ATOP));
                }
                status.setImageDrawable(drawable);
                status.setContentDescription(statusText);
            } else {
                status.setVisibility(View.GONE);
            }

            setContent(asset.getTitle(), content);

            // The root title is shown as a header only for child topics (non-zero parent id) that
            // carry one.
            if (asset.getParentId() != 0 && asset.getRootTitle() != null) {
                setContent(asset.getRootTitle(), header);
                header.setVisibility(View.VISIBLE);
            } else {
                header.setVisibility(View.GONE);
            }

            setLockedItem(asset, itemView, lockIcon);

            itemView.setOnClickListener(view -> {
                Debug.v();

                // Tapping a subtopic opens its root topic: rootId 7 with id 42 gives 7, while
                // rootId 0 with id 42 gives 42.
                int topicId = asset.getRootId() != 0 ? asset.getRootId() : asset.getId();
                if (asset.isPurchased()) {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("topic");
                    navigationItemAsset.setExtraString(asset.getTitle());

                    // Pager topics open in a pager holding every purchased, pager-capable topic in
                    // the current list, positioned on the tapped one.
                    if (asset.supportsViewPager()) {
                        ArrayList<BaseAsset> list = new ArrayList<>();
                        // Add all "pagerable" topic's for ViewPager
                        for (BaseAsset a : mNavigationItemAsset.getAssets()) {
                            if (a instanceof TopicAsset) {
                                TopicAsset t = (TopicAsset) a;
                                if (t.isPurchased() && t.supportsViewPager()) {
                                    list.add(t);
                                }
                            }
                        }

                        // The meter's total is the pager list size; setIndex uses the tapped
                        // asset's place in that filtered list. Example: if the list is [A, C]
                        // because B is locked and C was tapped, the index is 1.
                        ProgressMeterData data = new ProgressMeterData(mContext, list.size(), 0, 0, 0, 0, 0, false, 0, null);
                        data.setIndex(list.indexOf(asset));

                        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, list, data);
                    } else {
                        // Non-pager topics open the root topic by id with the tapped topic's
                        // category. When a path exists, they also pass a copy of the topic
                        // re-keyed to the root id and carrying that path as the subtopic path.
                        navigationItemAsset.setResourceId(topicId);
                        navigationItemAsset.setExtraInts(new int[]{asset.getCategoryId()});
                        navigationItemAsset.setExtraString(asset.getTitle());
                        if (asset.getPath() != null) {
                            TopicAsset topic = new TopicAsset(asset);
                            topic.setId(topicId);
                            topic.setSubTopicPath(asset.getPath());
                            navigationItemAsset.setExtraParcelable(topic);
                        }
                        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                    }

                    // The saved entry uses the root-or-own id, the row text, the category and the
                    // path, so the same subtopic can be reopened later.
                    SavedSearch savedSearch = new SavedSearch(topicId, content.getText().toString(),
                            "topic");
                    savedSearch.categoryId = asset.getCategoryId();
                    savedSearch.extraString = asset.getPath();
                    saveSearch(savedSearch);
                } else {
                    FragmentFactory.showUpgradeScreen(mContext,
                            mContext.getString(R.string.property_upgrade_screen_source_locked_search),
                            String.valueOf(asset.getId()));
                }

                sendAnalytics(asset);
            });
        }
    }

    /**
     * Categories list item implementation for ViewHolder
     */
    private class CategoryItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        TextView category;
        TextView status;
        ImageView lockIcon;

        CategoryItemHolder(View itemView) {
            super(itemView);
            category = itemView.findViewById(R.id.category);
            status = itemView.findViewById(R.id.status);
            lockIcon = itemView.findViewById(R.id.lock_icon);
        }

        /**
         * A category with subcategories opens the category-type list (resource id = type id). One
         * without opens its monographs. Either way the category id goes in extraInt. data is null
         * when no search should be recorded.
         */
        private void onClickMonographCategory(@NonNull CategoryInfo asset, @Nullable SavedSearch data) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setExtraInt(asset.getId());
            // Monograph categories use the hasSubCategories flag, while topic categories below
            // count subcategoryInfos.
            if (asset.hasSubCategories) {
                navigationItemAsset.setNavigationDestination("monograph_categories");
                navigationItemAsset.setResourceId(asset.getCategoryTypeId());

                if (data != null) {
                    data.id = asset.getCategoryTypeId();
                    data.categoryId = asset.getId();
                    data.assetDestination = "monograph_categories";
                }
            } else {
                navigationItemAsset.setNavigationDestination("monograph_category");

                if (data != null) {
                    data.categoryId = asset.getId();
                    data.assetDestination = "monograph_category";
                }
            }
            // The navigation happens whether or not data is given; data only mirrors where it
            // went.
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        }

        private void onClickTopicCategory(@NonNull CategoryInfo asset, @Nullable SavedSearch data) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setExtraInt(asset.getId());
            // Same split as for monographs: a non-empty subcategory list leads to
            // "topic_categories", an empty one to the category's "topics".
            if (asset.subcategoryInfos.size() != 0) {
                navigationItemAsset.setNavigationDestination("topic_categories");
                navigationItemAsset.setResourceId(asset.getCategoryTypeId());

                if (data != null) {
                    data.id = asset.getCategoryTypeId();
                    data.categoryId = asset.getId();
                    data.assetDestination = "topic_categories";
                }
            } else {
                navigationItemAsset.setNavigationDestination("topics");

                if (data != null) {
                    data.categoryId = asset.getId();
                    data.assetDestination = "topics";
                }
            }
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        }

        @Override
        public void bind() {
            // Only reached for category view types, so the asset is expected to be a CategoryInfo.
            CategoryInfo asset = (CategoryInfo) mNavigationItemAsset.getAssets().get(getAdapterPosition());
            CategoryTypeAsset categoryTypeAsset = asset.getCategoryType();
            String destination = mNavigationItemAsset.getNavigationDestination();

            setContent(asset.getName(), category);

            setLockedItem(asset, itemView, lockIcon);

            // The status line is filled only for topic categories, either listed directly or as
            // search results whose own destination is topic_categories, and only when a category
            // type is available for the singular and plural names.
            if (("topic_categories".equals(destination) ||
                    ("internal_all_categories".equals(destination) &&
                            "topic_categories".equals(asset.getNavigationDestination()))) &&
                    categoryTypeAsset != null) {
                Spanned statusText = Utils.getStatusText(mContext,
                        categoryTypeAsset.getDisplayNameSingular(), categoryTypeAsset.getDisplayNamePlural(),
                        asset.unansweredPurchased, asset.unansweredTotal);

                status.setText(statusText);
                status.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(view -> {
                Debug.v();

                // Plain category lists navigate without recording a search. The mixed search list
                // routes each category by its own destination and then tries to save it.
                switch (destination) {
                    case "monograph_categories":
                        onClickMonographCategory(asset, null);
                        break;
                    case "topic_categories":
                        onClickTopicCategory(asset, null);
                        break;
                    case "internal_all_categories":
                        // The saved entry starts with the category id and row text; the click
                        // handlers fill in the destination and may replace the id with the
                        // category type id.
                        SavedSearch savedSearch = new SavedSearch(asset.getId());
                        savedSearch.name = category.getText().toString();
                        if ("monograph_categories".equals(asset.getNavigationDestination())) {
                            onClickMonographCategory(asset, savedSearch);
                        }
                        if ("topic_categories".equals(asset.getNavigationDestination())) {
                            onClickTopicCategory(asset, savedSearch);
                        }
                        // Saved even when the category's destination matches neither branch, in
                        // which case it has no destination set.
                        saveSearch(savedSearch);
                        break;
                }

                // Sent for every category tap, including locked ones, since category clicks are
                // not blocked by purchase state.
                sendAnalytics(asset);
            });
        }
    }

    /**
     * The text is HTML-stripped and trimmed before the match is searched in it. Example: "Aspirin"
     * with the query "pir" gives index 2 and end 5, so "pir" is bolded. Only the first match is
     * bolded.
     */
    private SpannableString createBoldSpan(String fromString) {
        SpannableString str = new SpannableString(fromString != null ? Html.fromHtml(fromString)
                .toString().trim() : "");

        // Show the searched text in bold
        if (StringUtils.containsIgnoreCase(fromString, mNavigationItemAsset.getExtraString())) {
            // The pre-check runs on the raw string, but the index comes from the stripped text; a
            // match found only inside markup gives -1 and no bold.
            final int index = StringUtils.indexOfIgnoreCase(str, mNavigationItemAsset.getExtraString());
            if (index > -1) {
                final int end = index + mNavigationItemAsset.getExtraString().length();
                str.setSpan(new StyleSpan(Typeface.BOLD), index, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return str;
    }

    /**
     * Returns a name only for destinations that the index bar can be shown for; every other
     * destination returns null.
     */
    @Nullable
    private String getItemName(@NonNull BaseAsset asset) {
        String text = null;
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "monographs":
            case "monograph_category":
                text = ((MonographDrugName) asset).getDrugName();
                break;
            case "monograph_categories":
                text = ((CategoryAsset) asset).getName();
                break;
        }

        return text;
    }

    /**
     * Only records recent searches for lists opened from search with a non-empty query, so
     * browsing clicks do not add entries.
     */
    private void saveSearch(@NonNull SavedSearch data) {
        // Allow to save "searched" terms only
        if ("search".equals(mNavigationItemAsset.getExtraSource()) &&
                !TextUtils.isEmpty(mNavigationItemAsset.getExtraString())) {
            UserHelper.addRecentSearch(mContext, data);
        }
    }
    /**
     * Records ownership, asset id and asset type for every search result tap. Bookmark lists reuse
     * the same parameters for a second event.
     */
    private void sendAnalytics(@NonNull BaseAsset asset) {
        Debug.v(asset);
        HashMap<String, String> params = new HashMap<>();
        params.put(mContext.getString(R.string.property_owned), String.valueOf(asset.isPurchased()));
        params.put(mContext.getString(R.string.property_asset_id), String.valueOf(asset.getId()));
        params.put(mContext.getString(R.string.property_asset_type), asset.getType());
        Analytics.getInstance().trackEvent(R.string.event_viewed_search_result, params);

        // Bookmarked assets are also tracked as their own event
        if ("bookmarks".equalsIgnoreCase(mNavigationItemAsset.getNavigationDestination())) {
            Analytics.getInstance().trackEvent(R.string.event_viewed_bookmarked_asset, params);
        }
    }

    /**
     * Shows the bold-marked text as a spannable. The subsequence length equals the already-trimmed
     * text's length, so the whole text is kept.
     */
    private void setContent(@Nullable String fromString, TextView target) {
        CharSequence text = createBoldSpan(fromString);
        target.setText(text.subSequence(0, text.toString().trim().length()), TextView.BufferType.SPANNABLE);
    }

    /**
     * Locked assets are drawn at 60% opacity with the lock icon shown. Purchased ones are restored
     * to full opacity with the icon hidden, which resets recycled rows.
     */
    private void setLockedItem(@NonNull BaseAsset asset, @NonNull View itemView, @NonNull View viewLockIcon) {
        if (asset.isPurchased()) {
            itemView.setAlpha(1);
            viewLockIcon.setVisibility(View.GONE);
        } else {
            itemView.setAlpha(0.6f);
            viewLockIcon.setVisibility(View.VISIBLE);
        }

        // With the index bar shown, the lock icon gets a large right margin, but only when its
        // parent is a LinearLayout.
        if (mIsIndexBarVisible) {
            ViewGroup.LayoutParams layoutParams = viewLockIcon.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).rightMargin = mContext.getResources()
                        .getDimensionPixelSize(R.dimen.global_padding_large);
            }
        }
    }
}
