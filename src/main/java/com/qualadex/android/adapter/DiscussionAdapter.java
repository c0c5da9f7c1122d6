/*
 * Shows a flashcard's discussion thread as one flat RecyclerView list: a header, the question (or
 * a collapsed row), the answers, and below them the top-level comments, each followed by its
 * replies while expanded. The inherited flashcard layout fills the rows before the discussion, and
 * getNonDiscussionItemCount marks where comment rows begin. getItemCount and getDiscussionItem
 * walk mAssets in the same order, so a flat position maps back to a comment or reply. Expanding or
 * collapsing a comment flips its isExpanded flag and sends range notifications instead of a full
 * refresh; updateData swaps the whole list.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class DiscussionAdapter extends FlashcardBackAdapter {

    private Context mContext;

    private LayoutInflater mLayoutInflater;

    private NavigationItemAsset mNavigationItemAsset;

    /**
     * Holds only top-level comments; replies sit in each comment's replies list and take rows only
     * while their parent is expanded.
     */
    private ArrayList<DiscussionAsset> mAssets = new ArrayList<>();

    public DiscussionAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, null);
        Debug.v();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mNavigationItemAsset = navigationItemAsset;
        // getEventProperties reads the inherited mFlashcardAsset, so it has to be available at
        // this point; the map is reused by every event this adapter tracks.
        mAnalyticsProperties = getEventProperties();
    }

    @Override
    boolean hasFooterView() {
        return false;
    }

    @Override
    boolean hasQuestionStatusView() {
        return false;
    }

    @Override
    boolean hasExplanationView() {
        return false;
    }

    @Override
    int getCollapsibleItemCount() {
        // Adds the answer rows to the inherited collapsible count, since the answers are hidden
        // together with the question when it collapses.
        return super.getCollapsibleItemCount() + getAnswersItemCount();
    }

    @Override
    int getAnswersItemOffset() {
        // Answers start after the header and question rows; with the question collapsed one row
        // fewer comes first.
        int answersItemOffset = 2;

        if (mQuestionCollapsed) {
            answersItemOffset--;
        }

        return answersItemOffset;
    }

    // View types: 0 header, 2 collapsed, 3 question, 4 answer, 6 discussion
    @Override
    public int getItemViewType(int position) {
        // Example with the question open and 4 answers: 0 header, 1 question, 2 to 5 answers, 6
        // collapsed row, 7 onward comments. With the question collapsed: 0 header, 1 collapsed
        // row, 2 onward comments.
        int viewType = -1;

        if (position == 0) {
            viewType = 0;
        }
        else if (position == 1) {
            if (mQuestionCollapsed) {
                viewType = 2;
            }
            else {
                viewType = 3;
            }
        }
        else {
            if (mQuestionCollapsed) {
                viewType = 6;
            }
            else {
                int answersItemCount = getAnswersItemCount();

                if (position <= (answersItemCount + 1)) {
                    viewType = 4;
                }
                else if (position == (answersItemCount + 2)) {
                    viewType = 2;
                }
                else {
                    viewType = 6;
                }
            }
        }

        return viewType;
    }

    @Override
    public int getItemCount() {
        // Each top-level comment adds one row, plus one per reply while expanded. Example: three
        // comments, the second expanded with 2 replies, gives 5 comment rows.
        int discussions = 0;

        for (DiscussionAsset discussion : mAssets) {
            discussions++;

            if (discussion.isExpanded) {
                discussions += discussion.replies.size();
            }
        }

        return discussions + getNonDiscussionItemCount();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inherited holder covers the question, answer and collapsed rows; the header and
        // comment rows replace it below.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);

        switch (viewType) {
            case 0:
                // This case has no break, so the header holder also gets the small elevation set
                // for types 4, 3 and 2.
                holder = new HeaderHolder(mLayoutInflater.inflate(R.layout.flashcard_header, parent, false));
            case 4:
            case 3:
            case 2:
                holder.itemView.setElevation(mContext.getResources().getDimension(R.dimen.elevation_small));
                break;
            case 6:
                holder = new DiscussionViewHolder(mLayoutInflater.inflate(R.layout.discussion_item, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch(getItemViewType(position)) {
            case 6:
                // The non-discussion count is passed as the offset so getDiscussionItem works with
                // positions counted from the first comment row.
                bindDiscussionItem((DiscussionViewHolder) holder, position, getNonDiscussionItemCount());
                break;
            case 0:
                bindHeaderItem((HeaderHolder) holder);
                break;
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    private void bindDiscussionItem(final @NonNull DiscussionViewHolder holder, int position, int offset) {
        Debug.v("position: %d, offset: %d", position, offset);

        final DiscussionAsset discussion = getDiscussionItem(position, offset);

        if (discussion != null) {
            // The signed-in user's own comments and replies get the primary-coloured background,
            // name and divider; every other row resets these, because recycled holders keep the
            // last styling.
            if (discussion.getUserId() == UserHelper.getActiveUser(mContext)) {
                holder.itemView.setBackgroundResource(R.color.primary_10_transparent);
                holder.name.setTextColor(ContextCompat.getColor(mContext, R.color.primary));
                holder.name.setAlpha(1);
                holder.dividerLine.setBackgroundResource(R.color.primary);
            }
            else {
                holder.itemView.setBackgroundResource(0);
                holder.name.setTextColor(ContextCompat.getColor(mContext, R.color.text_tertiary));
                holder.name.setAlpha(0.6f);
                holder.dividerLine.setBackgroundResource(R.color.text_tertiary);
            }

            String name = discussion.getDisplayName();
            String dateAgo = Utils.getTimeRelativeToNow(mContext, discussion.getCreatedAt());

            holder.name.setText(name);
            // The name row is hidden when the display name is null or empty.
            holder.name.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
            holder.time.setText(mContext.getString(R.string.bullet_time, dateAgo));
            holder.message.setText(discussion.getMessage());
            holder.moreOptions.setOnClickListener(view -> showMoreOptionsMenu(view, discussion));

            if (discussion.isTopLevel) {
                holder.divider.setVisibility(View.GONE);
                holder.dividerLine.setVisibility(View.GONE);
                holder.reply.setVisibility(View.VISIBLE);
                holder.reply.setOnClickListener(view -> {
                    Debug.v();

                    // The current flashcard is attached to the comment before it is passed as the
                    // parcelable extra of the reply screen.
                    discussion.flashcardAsset = mFlashcardAsset;

                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("internal_discussion_reply");
                    navigationItemAsset.setExtraParcelable(discussion);
                    // The context must be an Activity here; any other Context makes this cast
                    // throw when reply is tapped.
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                });
                holder.message.setTypeface(null, Typeface.BOLD);
                holder.message.setPadding(0, 0, 0, 0);

                int numberReplies = discussion.replies.size();

                if (numberReplies > 0) {
                    holder.numReplies.setVisibility(View.VISIBLE);
                    // The singular string is chosen only for exactly one reply; zero replies never
                    // reaches this line because the label is hidden then.
                    holder.numReplies.setText(mContext.getString(numberReplies == 1 ? R.string.no_x_reply : R.string.no_x_replies, numberReplies));
                    holder.itemView.setOnClickListener(view -> {
                        Debug.v();

                        // The holder's current adapter position is read at tap time rather than
                        // the bound position, since rows above may have been inserted or removed
                        // since binding.
                        toggleDiscussion(discussion, holder.getAdapterPosition());
                    });
                }
                else {
                    holder.numReplies.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(null);
                }
            }
            else {
                // Reply rows show the indent divider and normal-weight text with bottom padding,
                // and have no reply button, reply count or tap-to-toggle.
                holder.divider.setVisibility(View.VISIBLE);
                holder.dividerLine.setVisibility(View.VISIBLE);
                holder.numReplies.setVisibility(View.GONE);
                holder.reply.setVisibility(View.GONE);
                holder.reply.setOnClickListener(null);
                holder.itemView.setOnClickListener(null);
                holder.message.setTypeface(null, Typeface.NORMAL);
                holder.message.setPadding(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_large));
            }
        }
    }

    private void bindHeaderItem(final @NonNull HeaderHolder holder) {
        holder.tagLeft.setVisibility(View.VISIBLE);
        holder.tagLeft.setText(mNavigationItemAsset.getName());

        // Counts top-level comments only; replies do not add to the header total.
        int numberOfDiscussions = mAssets.size();

        holder.tagRight.setVisibility(View.VISIBLE);
        holder.tagRight.setText(mContext.getString(numberOfDiscussions == 1 ? R.string.no_x_comment : R.string.no_x_comments, numberOfDiscussions));
    }

    private HashMap<String, String> getEventProperties() {
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put(mContext.getString(R.string.property_flashcard_id), String.valueOf(mFlashcardAsset.getId()));
        eventProperties.put(mContext.getString(R.string.property_category_id), String.valueOf(mFlashcardAsset.getCategoryId()));
        return eventProperties;
    }

    @Nullable
    private DiscussionAsset getDiscussionItem(int position, int offset) {
        // Example: comments A (expanded, 2 replies) and B. Relative position 2: A is at 0, the
        // counter moves to 1, A's rows end at 1 + 2 = 3, which is greater than 2, so A's reply at
        // index 2 - 1 = 1 is returned. Position 3: 3 is not greater than 3, the counter becomes 3
        // and B matches.
        position -= offset;

        int discussionPosition = 0;

        for (DiscussionAsset discussion : mAssets) {

            if (discussionPosition == position) {
                return discussion;
            }

            discussionPosition++;

            if (discussion.isExpanded) {
                int discussionOffset = discussionPosition + discussion.replies.size();

                if (discussionOffset > position) {
                    return discussion.replies.get(position - discussionPosition);
                }

                discussionPosition = discussionOffset;
            }
        }

        return null;
    }

    private int getNonDiscussionItemCount() {
        // With the question open: header, question, each answer and the collapsed row; with it
        // collapsed only the header and collapsed row remain. Example: 4 answers gives 2 + 1 + 4 =
        // 7, matching the first comment row in getItemViewType.
        int answers = mQuestionCollapsed ? 0 : 1 + getAnswersItemCount();
        return 2 + answers;
    }

    private void showMoreOptionsMenu(@NonNull View view, @NonNull DiscussionAsset discussion) {
        PopupMenu popupMenu = new PopupMenu(mContext, view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_discussions_more_options, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            // Only the report item is handled; any other menu id returns false so the menu passes
            // it on.
            boolean handled = false;

            switch (item.getItemId()) {
                case R.id.report:
                    String bodyIntroduction = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.comment_reported_message),
                            mContext.getString(R.string.report_comment));
                    // The HTML body quotes the reported message between the intro and a request
                    // for more details, followed by app and device info.
                    String body = String.format(Locale.getDefault(), "<p>%s</p><p>\"%s\"</p><p>%s</p><br><br>%s",
                            bodyIntroduction, discussion.getMessage(), mContext.getString(R.string.include_additional_info),
                            Utils.getAppAndDeviceInfo(mContext));

                    Utils.SupportEmailIntentBuilder builder = new Utils.SupportEmailIntentBuilder((Activity) mContext);
                    // The subject carries the product name and the comment id so the report can be
                    // traced to one comment.
                    builder.setSubject(mContext.getString(R.string.comment_reported, App.getInstance(mContext).getProductName(), discussion.getId()))
                           .setBody(body)
                           .startIntent();

                    Analytics.getInstance().trackEvent(R.string.event_report_user_comment, mAnalyticsProperties);

                    handled = true;
                    break;
            }

            return handled;
        });
        popupMenu.show();
    }

    private void toggleDiscussion(DiscussionAsset discussion, int position) {
        Debug.v("position: %d, isTopLevel: %b, isExpanded: %b", position, discussion.isTopLevel, discussion.isExpanded);

        // The flag is flipped before notifying so getItemCount and getDiscussionItem already
        // reflect the new row count when the RecyclerView asks.
        discussion.isExpanded = !discussion.isExpanded;

        // Replies sit directly below their parent. Example: a comment at row 7 with 3 replies
        // inserts or removes rows 8 to 10.
        position += 1;

        int numberOfReplies = discussion.replies.size();

        if (discussion.isExpanded) {
            Debug.v("Inserting items");

            notifyItemRangeInserted(position, numberOfReplies);

            Analytics.getInstance().trackEvent(R.string.event_view_replies_button, mAnalyticsProperties);
        }
        else {
            Debug.v("Removing items");

            notifyItemRangeRemoved(position, numberOfReplies);
        }

        // The parent row itself is rebound after its replies change.
        notifyItemChanged(position - 1);
    }

    @UiThread
    public void updateData(@NonNull ArrayList<DiscussionAsset> assets) {
        Debug.v();

        // The given list is stored as is and becomes the list walked for counts and positions; the
        // full refresh is needed because any number of rows may change.
        mAssets = assets;

        notifyDataSetChanged();
    }

    /**
     * Finds the comment row's child views once, when the holder is created, so binding only sets
     * their content.
     */
    private class DiscussionViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView time;
        TextView message;
        ImageView moreOptions;
        TextView numReplies;
        TextView reply;
        View divider;
        View dividerLine;

        DiscussionViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            time = itemView.findViewById(R.id.time);
            moreOptions = itemView.findViewById(R.id.more_options);
            message = itemView.findViewById(R.id.message);
            reply = itemView.findViewById(R.id.reply);
            numReplies = itemView.findViewById(R.id.number_replies);
            divider = itemView.findViewById(R.id.sub_level_divider);
            dividerLine = itemView.findViewById(R.id.sub_level_divider_line);
        }
    }

}
