package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Adapter for topics.
 */
public class TopicAdapter extends BaseRecyclerViewAdapter {
    private static final int TYPE_TOPIC_ROOT = 1;
    private static final int TYPE_TOPIC_HEADER = 2;
    private static final int TYPE_TOPIC_CONTENT = 3;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private UiUpdate mUiUpdate;

    private NavigationItemAsset mNavigationItemAsset;
    private TopicAsset mTopicAsset;

    public interface UiUpdate {

        /**
         * Calls when required subviews are loaded or updated on this adapter and are then made available for further usage.
         * @param tag - tag of the view.
         * @param subView - view to update
         */
        void onViewReady(@NonNull String tag, @Nullable View subView);

        void onSubtopicExpand(@NonNull TopicAsset topicAsset);
    }

    public TopicAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull UiUpdate uiUpdate) {
        Debug.v();

        mContext = context;
        mUiUpdate = uiUpdate;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Updates this adapter data set and refreshes the view.
     * @param topicAsset New data set.
     */
    public void updateData(@Nullable TopicAsset topicAsset) {
        Debug.v();

        mTopicAsset = topicAsset;
        Debug.v(mTopicAsset == null ? "null" : mTopicAsset.getSubTopics().size());
        // A full refresh is needed because the row count depends on every subtopic's expanded
        // flag.
        notifyDataSetChanged();
    }

    //* * * * * * * * * * * * * * * RecyclerView.Adapter<RecyclerView.ViewHolder> Implementations * * * * * * * * * * * * * */

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TOPIC_ROOT;
        }

        // Row layout: 0 is the root, then each subtopic has a header row, followed by a content
        // row only while it is expanded. Example: A collapsed, B expanded, C collapsed gives 1=A
        // header, 2=B header, 3=B content, 4=C header. This walk must match getItemCount() and
        // getTopicAsset().
        int index = 0;
        // mTopicAsset is non-null here: getItemCount() is 0 when it is null, so no position is
        // requested.
        for (TopicAsset topicAsset : mTopicAsset.getSubTopics()) {
            index++;

            if (index == position) {
                return TYPE_TOPIC_HEADER;
            }

            if (topicAsset.isExpanded()) {
                index++;

                if (index == position) {
                    return TYPE_TOPIC_CONTENT;
                }
            }
        }

        // Reached only for a position at or beyond getItemCount().
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Debug.v("viewType: %d", viewType);

        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case TYPE_TOPIC_ROOT:
                viewHolder = new TopicRootLayout(mLayoutInflater.inflate(R.layout.view_topic_root, parent, false));
                break;
            case TYPE_TOPIC_HEADER:
                viewHolder = new TopicHeaderLayout(mLayoutInflater.inflate(R.layout.view_topic_header, parent, false));
                break;
            case TYPE_TOPIC_CONTENT:
                viewHolder = new TopicContentLayout(mLayoutInflater.inflate(R.layout.view_topic_content, parent, false));
                break;
        }

        // Held weakly so this list does not keep holders alive after RecyclerView drops them.
        mWeakReferenceViewHolders.add(new WeakReference<>(viewHolder));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Debug.v("position: %d", position);

        // The switch uses the holder's type, which matches the type returned by getItemViewType()
        // for this position.
        switch (viewHolder.getItemViewType()) {
            case TYPE_TOPIC_ROOT:
                bindTopicRootLayout((TopicRootLayout) viewHolder, getTopicAsset(position));
                break;
            case TYPE_TOPIC_HEADER:
                bindTopicHeaderLayout((TopicHeaderLayout) viewHolder, getTopicAsset(position));
                break;
            case TYPE_TOPIC_CONTENT:
                bindTopicContentLayout((TopicContentLayout) viewHolder, getTopicAsset(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        if (mTopicAsset == null) {
            return 0;
        }

        // One root row, one row per subtopic, plus one per expanded subtopic. For the A/B/C
        // example above, this gives 1 + 3 + 1 = 5.
        int size = 1; // Increment for this topic.
        for (TopicAsset topicAsset : mTopicAsset.getSubTopics()) {
            size++;

            if (topicAsset.isExpanded()) {
                size++;
            }
        }

        return size;
    }

    /**
     * Returns subtopic from this adapter at given position.
     * @param position Needed position.
     * @return Found subtopic or original topic if position is 0 or null.
     */
    @Nullable
    private TopicAsset getTopicAsset(int position) {
        if (position == 0) {
            return mTopicAsset;
        }

        // A header row and the content row after it both map to the same subtopic.
        int index = 0;
        for (TopicAsset topicAsset : mTopicAsset.getSubTopics()) {
            index++;

            if (index == position) {
                return topicAsset;
            }

            if (topicAsset.isExpanded()) {
                index++;

                if (index == position) {
                    return topicAsset;
                }
            }
        }

        return null;
    }

    //* * * * * * * * * * * * * * * Helpers * * * * * * * * * * * * * */

    private static int getTopicLinkTypeface(@NonNull TopicAsset topicAsset) {
        // Every topic type except "Case Study" gets a bold link title, including a null type.
        boolean bold = !"Case Study".equals(topicAsset.getTopicType());
        return bold ? Typeface.BOLD : Typeface.NORMAL;
    }

    private static Drawable getTopicLinkDrawable(@NonNull Context context, @NonNull TopicAsset topicAsset) {
        return ContextCompat.getDrawable(context, "Case Study".equals(topicAsset.getTopicType())
                ? R.drawable.topics_case_study_graphic_open : R.drawable.topics_graphic_open);
    }

    private static Drawable getTopicHeaderExpandCollapseDrawable(@NonNull Context context, @NonNull TopicAsset topicAsset) {
        return ContextCompat.getDrawable(context, "Case Study".equals(topicAsset.getTopicType())
                ? (topicAsset.isExpanded() ? R.drawable.topics_case_study_graphic_collapse
                : R.drawable.topics_case_study_graphic_expand)
                : (topicAsset.isExpanded() ? R.drawable.topics_graphic_collapse
                : R.drawable.topics_graphic_expand));
    }

    /**
     * Opens given Topic in a new fragment.
     * @param context Context to be used.
     * @param topicAsset Topic to open.
     * @param categoryId ID of the parent Category.
     * @param numberOfLevels Expected number of loaded sub-topic levels (if lazy loaded) when displaying Topic's links.
     */
    public static void openTopic(@NonNull Context context, @NonNull TopicAsset topicAsset, int categoryId, int numberOfLevels) {
        Debug.v("topic: %s", topicAsset);

        boolean isCaseStudy = "Case Study".equals(topicAsset.getTopicType());

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("topic");
        navigationItemAsset.setResourceId(topicAsset.getId());
        if (!isCaseStudy) {
            // Case studies get no extra int, so their fragment receives no level count.
            navigationItemAsset.setExtraInt(numberOfLevels + 1); // Notify the new fragment how many levels of subtopics are loaded.
        }
        navigationItemAsset.setExtraInts(new int[] {categoryId}); // Pass the parent category to the new fragment.

        // The topic travels with the destination only when it has a subtopic path or is a case
        // study; otherwise only its id is passed.
        if (topicAsset.getSubTopicPath() != null || isCaseStudy) {
            navigationItemAsset.setExtraParcelable(topicAsset);
        }

        // The context must be an Activity; any other context fails this cast.
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
    }

    private static class LinksLoader extends Thread {
        LinkRequest linkRequest;
        Handler handler;

        LinksLoader(@NonNull LinkRequest linkRequest) {
            this.linkRequest = linkRequest;
            // The no-argument Handler binds to the looper of the thread running this constructor.
            // The loader is built inside bindTopicContentLayout on the UI thread, so posted
            // rendering runs back on that thread while run() executes on the worker.
            handler = new Handler();
        }

        @Override
        public void run() {
            Debug.v();

            ArrayList<TopicAsset> subTopics = AssetHelper.loadTopicAssetSubtopics(linkRequest.context, linkRequest.topicAsset.getId());

            // Load the subtopics of content-less subtopics as well, so we can determine whether their links are clickable.
            for (TopicAsset subtopic : subTopics) {
                if (TextUtils.isEmpty(subtopic.getContent())) {
                    subtopic.setSubTopics(AssetHelper.loadTopicAssetSubtopics(linkRequest.context, subtopic.getId()));
                }
            }
            // Storing the loaded list on the shared asset makes later binds of this topic take the
            // direct renderLinks path, because getSubTopics() is then non-null.
            linkRequest.topicAsset.setSubTopics(subTopics);

            LinkRequest savedRequest = linkRequest;
            // The tag is compared by identity, not equals(). LinkRequest.equals() matches on topic
            // id only, and every bind creates a new request, so a loader whose holder was rebound
            // (even to the same topic) or had its tag cleared skips rendering.
            if (savedRequest == linkRequest.topicContentLayout.itemView.getTag()) { // View still bound to this request - render.
                handler.post(() -> renderLinksForLoader(savedRequest.context, savedRequest.topicContentLayout, savedRequest.topicAsset, savedRequest.numberOfLevels));
            }
        }
    }

    /**
     * Renders (or updates if already rendered) given TopicLayout. Make sure this method is called in Main UI Thread.
     * @param context Context to be used.
     * @param topicContentLayout TopicLayout to render.
     * @param topicAsset Topic with links (TopicAssets).
     * @param levels Number of loaded levels (if lazy loaded).
     */
    static void renderLinksForLoader(Context context, TopicContentLayout topicContentLayout, TopicAsset topicAsset, int levels) {
        renderLinks(context, topicContentLayout, topicAsset, levels);
    }

    /**
     * Renders (or updates if already rendered) given TopicLayout. Make sure this method is called in Main UI Thread.
     * @param context Context to be used.
     * @param topicContentLayout TopicLayout to render.
     * @param topicAsset Topic with links (TopicAssets).
     * @param levels Number of loaded levels (if lazy loaded).
     */
    private static void renderLinks(@Nullable Context context, @Nullable TopicContentLayout topicContentLayout, @Nullable TopicAsset topicAsset, int levels) {
        Debug.v();

        // Nothing to render leaves the container as the caller left it, which is hidden after
        // bindTopicContentLayout.
        if (context == null || topicContentLayout == null || topicAsset == null || CollectionUtils.isEmpty(topicAsset.getSubTopics())) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);

        // The same holder can be rendered more than once, so old links are dropped before
        // re-adding.
        topicContentLayout.linksContainer.removeAllViews();
        topicContentLayout.linksContainer.setVisibility(View.VISIBLE);

        // Subtopics whose id lies on this topic's subtopic path get the highlight background.
        ArrayList<Integer> subtopicPathList = TopicAsset.getPathAsList(topicAsset.getSubTopicPath());

        // Render and add links.
        for (TopicAsset subTopic : topicAsset.getSubTopics()) {
            View topicLink = inflater.inflate(R.layout.view_topic_link, topicContentLayout.linksContainer, false);

            ContentSmartView linkTitleView = topicLink.findViewById(R.id.link_title);
            String linkTitle = subTopic.getTitle();
            if (TextUtils.isEmpty(linkTitle)) {
                linkTitleView.setVisibility(View.GONE);
            } else {
                linkTitleView.setVisibility(View.VISIBLE);
                linkTitleView.setTextTypeFace(getTopicLinkTypeface(subTopic));
                linkTitleView.setContent(subTopic, linkTitle, "title");
                linkTitleView.setContentDescription(String.valueOf(Html.fromHtml(linkTitle)));
                linkTitleView.setClickable(false); // Let the card handle clicks.
            }

            CardView cardView = topicLink.findViewById(R.id.topic_link_card);
            cardView.setBackgroundColor(subtopicPathList.contains(subTopic.getId()) ? getHighlightColor() : ContextCompat.getColor(context, R.color.white));

            // The && short-circuits, so getSubTopics() is read only for content-less subtopics;
            // the loader fills those in.
            if (TextUtils.isEmpty(subTopic.getContent()) && subTopic.getSubTopics().isEmpty()) { // Not clickable (nothing to open).
                cardView.setElevation(0f);
                topicLink.findViewById(R.id.graphic).setVisibility(View.GONE);
            } else { // Clickable.

                // Create and attach the handler.
                View.OnClickListener onClickListener = view -> {
                    // The click opens the subtopic under the current topic's category and passes
                    // the current level count. openTopic adds one for non-case-study topics.
                    TopicAdapter.openTopic(context, subTopic, topicAsset.getCategoryId(), levels);
                };

                topicLink.setOnClickListener(onClickListener); // Outer (clickable area).

                // A ContentWebView title gets the same listener so taps on the rendered title also
                // open the topic.
                View topicTitleRenderedView = linkTitleView.getRenderedView();
                if (topicTitleRenderedView instanceof ContentWebView) {
                    topicTitleRenderedView.setOnClickListener(onClickListener); // Inner (the rendered title).
                }

                ImageView topicLinkGraphicView = topicLink.findViewById(R.id.graphic);
                topicLinkGraphicView.setImageDrawable(getTopicLinkDrawable(context, subTopic));
            }

            topicContentLayout.linksContainer.addView(topicLink);
        }
    }

    /**
     * Binds given content to given subtopic header layout.
     * @param topicHeaderLayout ViewHolder to bind the content with.
     * @param topicAsset Content to set to given ViewHolder.
     */
    private void bindTopicHeaderLayout(@NonNull TopicHeaderLayout topicHeaderLayout, @Nullable TopicAsset topicAsset) {
        Debug.v();

        if (topicAsset == null) {
            return;
        }

        String title = topicAsset.getTitle();
        if (TextUtils.isEmpty(title)) {
            topicHeaderLayout.titleSmartView.setVisibility(View.GONE);
        } else {
            topicHeaderLayout.titleSmartView.setVisibility(View.VISIBLE);
            // Expanded headers use a bold title.
            topicHeaderLayout.titleSmartView.setTextTypeFace(topicAsset.isExpanded() ? Typeface.BOLD : Typeface.NORMAL);
            topicHeaderLayout.titleSmartView.setContent(topicAsset, title, "title");
            topicHeaderLayout.titleSmartView.setContentDescription(String.valueOf(Html.fromHtml(title)));
        }

        // The divider shows only under collapsed headers.
        topicHeaderLayout.divider.setVisibility(topicAsset.isExpanded() ? View.GONE : View.VISIBLE);
        // Expanded headers show the collapse icon and collapsed ones the expand icon, in the
        // case-study or standard variant.
        topicHeaderLayout.graphic.setImageDrawable(getTopicHeaderExpandCollapseDrawable(mContext, topicAsset));

        View.OnClickListener onClickListener = (View v) -> {
            expandOrCollapseView(topicHeaderLayout, topicAsset);
        };

        topicHeaderLayout.itemView.setOnClickListener(onClickListener);

        View topicTitleRenderedView = topicHeaderLayout.titleSmartView.getRenderedView();
        if (topicTitleRenderedView instanceof ContentWebView) {
            topicTitleRenderedView.setOnClickListener(onClickListener);
        }

        // Headers whose topic has a non-empty subtopic path are highlighted.
        topicHeaderLayout.itemView.setBackgroundColor(TopicAsset.getPathAsList(topicAsset.getSubTopicPath()).size() == 0 ? Color.TRANSPARENT : getHighlightColor());
    }

    private static class LinkRequest {
        Context context;
        TopicAsset topicAsset;
        TopicContentLayout topicContentLayout;
        int numberOfLevels;

        LinkRequest(@NonNull Context context, @NonNull TopicAsset topicAsset, @NonNull TopicContentLayout topicContentLayout, int numberOfLevels) {
            this.context = context;
            this.topicAsset = topicAsset;
            this.topicContentLayout = topicContentLayout;
            this.numberOfLevels = numberOfLevels;
        }

        @Override
        public boolean equals(Object object) {
            // Equality and hash use only the topic id, so two requests for the same topic are
            // equal even when they target different holders.
            if (this == object) return true;
            if (object == null || getClass() != object.getClass()) return false;
            LinkRequest that = (LinkRequest) object;
            return Objects.equals(topicAsset.getId(), that.topicAsset.getId());
        }

        @Override
        public int hashCode() {
            return Objects.hash(topicAsset.getId());
        }
    }

    /**
     * ViewHolder for subtopic header view.
     */
    private class TopicHeaderLayout extends RecyclerView.ViewHolder {
        ContentSmartView titleSmartView;
        ImageView graphic;
        View divider;

        TopicHeaderLayout(View headerView) {
            super(headerView);
            titleSmartView = headerView.findViewById(R.id.title);
            titleSmartView.setClickable(false); // To ensure we can catch the header click.
            graphic = headerView.findViewById(R.id.graphic);
            divider = headerView.findViewById(R.id.divider);
        }
    }

    /**
     * Binds given content to given Root TopicLayout.
     * @param topicRootLayout ViewHolder to bind the content with.
     * @param topicAsset Content to set to given ViewHolder.
     */
    private void bindTopicRootLayout(@NonNull TopicRootLayout topicRootLayout, @Nullable TopicAsset topicAsset) {
        Debug.v();

        if (topicAsset == null) {
            return;
        }

        String title = topicAsset.getTitle();
        String topicType = topicAsset.getTopicType();

        // The title is hidden when empty, or outside learning modules for Standard topics and for
        // Reference topics with a non-zero parent id.
        if (TextUtils.isEmpty(title) || (("Standard".equals(topicType) || ("Reference".equals(topicType) && topicAsset.getParentId() != 0)) && !NavigationDestination.isLearningModule(mNavigationItemAsset.getNavigationDestination()))) {
            topicRootLayout.titleSmartView.setVisibility(View.GONE);
        } else {
            topicRootLayout.titleSmartView.setVisibility(View.VISIBLE);
            topicRootLayout.titleSmartView.setTextTypeFace(Typeface.BOLD);
            topicRootLayout.titleSmartView.setContent(topicAsset, title, "title");
            topicRootLayout.titleSmartView.setContentDescription(String.valueOf(Html.fromHtml(title)));

            // Reference topics that show a title get a tinted title background.
            if ("Reference".equals(topicType)) {
                topicRootLayout.titleSmartView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primary_10_transparent));
            }

            if (NavigationDestination.isLearningModule(mNavigationItemAsset.getNavigationDestination())) {
                // Learning modules drop the title's top padding and keep the other three sides.
                topicRootLayout.titleSmartView.setPadding(topicRootLayout.titleSmartView.getPaddingLeft(), 0, topicRootLayout.titleSmartView.getPaddingRight(), topicRootLayout.titleSmartView.getPaddingBottom());
            }
        }

        String content = topicAsset.getContent();
        if (TextUtils.isEmpty(content)) {
            topicRootLayout.contentSmartView.setVisibility(View.GONE);
        } else {
            topicRootLayout.contentSmartView.setVisibility(View.VISIBLE);
            topicRootLayout.contentSmartView.setContent(topicAsset, content, "content");
            topicRootLayout.contentSmartView.setContentDescription(String.valueOf(Html.fromHtml(content)));
        }

        // Both icons start hidden on every bind; the listener receives them below and decides what
        // to show.
        topicRootLayout.imageBookmark.setVisibility(View.GONE);
        topicRootLayout.imageNote.setVisibility(View.GONE);
        mUiUpdate.onViewReady("create_bookmark", topicRootLayout.imageBookmark); // Allow the listener to bind some logic to this.
        mUiUpdate.onViewReady("create_note", topicRootLayout.imageNote); // Allow the listener to bind some logic to this.

        topicRootLayout.associationsHolderView.setAssociations(topicAsset.getAssetAssociables(), "content", topicAsset.getId(), null);
    }

    /**
     * Expands or collapses view for given TopicHeaderLayout and it's associated TopicAsset.
     * @param topicHeaderLayout ViewHolder to expand.
     * @param topicAsset TopicAsset to expand.
     */
    private void expandOrCollapseView(@NonNull TopicHeaderLayout topicHeaderLayout, @Nullable TopicAsset topicAsset) {
        if (topicAsset == null) {
            return;
        }

        int position = topicHeaderLayout.getAdapterPosition();
        boolean expanded = topicAsset.isExpanded();

        Debug.v("position: %d, expanded: %b", position, expanded);

        // The flag flips before the notifications, so getItemCount() already includes or excludes
        // the content row when RecyclerView reacts to them.
        topicAsset.setExpanded(!expanded);

        notifyItemChanged(position); // This header.

        if (expanded) {
            // The content row sits directly after its header and is always exactly one row,
            // matching the single increment in getItemCount().
            notifyItemRangeRemoved(position + 1, 1); // Next item (content), if any.
        } else {
            notifyItemRangeInserted(position + 1, 1); // Next item (content), if any.
            // Called only on expand, after the row insertion has been announced.
            mUiUpdate.onSubtopicExpand(topicAsset);
        }
    }

    /**
     * ViewHolder for Topic root view.
     */
    private class TopicRootLayout extends RecyclerView.ViewHolder {
        ContentSmartView titleSmartView;
        ContentSmartView contentSmartView;
        View imageNote;
        View imageBookmark;
        AssetAssociationFlexboxLayout associationsHolderView;

        TopicRootLayout(View rootView) {
            super(rootView);
            titleSmartView = rootView.findViewById(R.id.title);
            contentSmartView = rootView.findViewById(R.id.content);
            imageNote = rootView.findViewById(R.id.image_note);
            imageBookmark = rootView.findViewById(R.id.image_bookmark);
            associationsHolderView = rootView.findViewById(R.id.associations_holder);
        }
    }

    /**
     * ViewHolder for Content view.
     */
    private class TopicContentLayout extends RecyclerView.ViewHolder {
        ContentSmartView contentSmartView;
        ViewGroup linksContainer;
        AssetAssociationFlexboxLayout associationsHolderView;

        TopicContentLayout(View contentView) {
            super(contentView);
            contentSmartView = contentView.findViewById(R.id.content);
            linksContainer = contentView.findViewById(R.id.links_container);
            associationsHolderView = contentView.findViewById(R.id.associations_holder);
        }
    }

    /**
     * Binds given content to given Topic TopicLayout.
     * @param topicContentLayout ViewHolder to bind the content with.
     * @param topicAsset Content to set to given ViewHolder.
     */
    private void bindTopicContentLayout(@NonNull TopicContentLayout topicContentLayout, @Nullable TopicAsset topicAsset) {
        Debug.v();

        if (topicAsset == null) {
            return;
        }

        String content = topicAsset.getContent();
        if (TextUtils.isEmpty(content)) {
            topicContentLayout.contentSmartView.setVisibility(View.GONE);
        } else {
            topicContentLayout.contentSmartView.setVisibility(View.VISIBLE);
            topicContentLayout.contentSmartView.setContent(topicAsset, content, "content");
            topicContentLayout.contentSmartView.setContentDescription(String.valueOf(Html.fromHtml(content)));
        }

        // Clearing and hiding first means a recycled holder never shows a previous topic's links.
        // renderLinks makes the container visible again only when there are subtopics.
        topicContentLayout.linksContainer.removeAllViews();
        topicContentLayout.linksContainer.setVisibility(View.GONE);

        // The level count comes from the navigation item that opened this screen and is passed on
        // to links.
        int levels = mNavigationItemAsset.getExtraInt();

        // Loaded subtopics render at once; null means not yet loaded, so a background loader
        // fetches them.
        if (topicAsset.getSubTopics() != null) {
            // Clearing the tag stops a loader still running for an earlier bind of this holder
            // from rendering into it.
            topicContentLayout.itemView.setTag(null);
            renderLinks(mContext, topicContentLayout, topicAsset, levels);
        } else {
            LinkRequest linkRequest = new LinkRequest(mContext, topicAsset, topicContentLayout, levels);
            topicContentLayout.itemView.setTag(linkRequest); // Tag this View with the linkRequest, so the loader can check it is still current before rendering.
            new LinksLoader(linkRequest).start();
        }

        topicContentLayout.associationsHolderView.setAssociations(topicAsset.getAssetAssociables(), "content", topicAsset.getId(), null);
    }

    private static @ColorInt int getHighlightColor() {
        // The color is parsed again on every call.
        return Color.parseColor("#FEF7D2");
    }
}
