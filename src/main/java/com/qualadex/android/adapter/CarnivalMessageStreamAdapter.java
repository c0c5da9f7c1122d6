package com.qualadex.android.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.sailthru.mobile.sdk.model.Message;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Declared with the raw adapter type, so onBindViewHolder has to cast to MessageViewHolder.
 */
public class CarnivalMessageStreamAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {

    private Context mContext;
    private ArrayList<Message> mMessages = new ArrayList<>();

    public CarnivalMessageStreamAdapter(@NonNull Context context) {
        Debug.v();
        mContext = context;
    }

    public void updateMessages(@NonNull ArrayList<Message> messages) {
        Debug.v();
        // Keeps the caller's list itself, so dismissals below also remove entries from that list.
        mMessages = messages;
        notifyDataSetChanged();
    }

    public boolean hasMessages() {
        return mMessages.size() != 0;
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Not implemented.
    }

    @Override
    public void onItemDismiss(int position, @NonNull RecyclerView recyclerView, @Nullable CoordinatorLayout coordinatorLayout) {
        Debug.v(Integer.valueOf(position));

        // The item is removed from the list before notifyItemRemoved so the item count already
        // matches what RecyclerView expects.
        final Message message = mMessages.remove(position);
        final Context context = recyclerView.getContext();

        notifyItemRemoved(position);
        notifyItemChanged(0); // Refresh the first item.

        // Notify with undo option if possible.
        if (coordinatorLayout != null) {
            // Deletion is deferred until the snackbar closes without undo. Undo only reinserts
            // locally, so nothing reaches CarnivalHelper.
            Snackbar.make(coordinatorLayout, mContext.getResources().getString(R.string.carnival_message_deleted), Snackbar.LENGTH_LONG)
                    .setAction(mContext.getResources().getString(R.string.action_undo), v -> {
                        Debug.v();

                        // Restore item.
                        mMessages.add(position, message);
                        notifyItemInserted(position);
                        notifyItemChanged(0); // Refresh the first item.
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager != null) {
                            layoutManager.scrollToPosition(position);
                        }
                    })
                    .addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {
                            Debug.v("event: %s", event);

                            // Check if message not restored.
                            if (DISMISS_EVENT_ACTION != event) {

                                // Confirm message deleted.
                                CarnivalHelper.deleteMessage(context, message);
                            }
                        }
                    })
                    .show();
        } else {
            // Without a CoordinatorLayout there is no undo, and the message is deleted at once.
            CarnivalHelper.deleteMessage(context, message);
        }
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
        // Not implemented.
    }

    @Override
    public void onClearView(RecyclerView.ViewHolder viewHolder) {
        // Not implemented.
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.carnival_message_stream_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int index) {
        MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
        messageViewHolder.bind();
    }

    private class MessageViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private ImageView messageGraphic;
        private TextView titleTextView;
        private TextView detailTextView;
        private TextView timeTextView;
        private TextView unreadIndicatorView;

        private MessageViewHolder(View itemView) {
            super(itemView);

            messageGraphic = itemView.findViewById(R.id.message_graphic);
            titleTextView = itemView.findViewById(R.id.title_text_view);
            detailTextView = itemView.findViewById(R.id.detail_text_view);
            timeTextView = itemView.findViewById(R.id.time_text_view);
            unreadIndicatorView = itemView.findViewById(R.id.unread_indicator_view);
        }

        @Override
        public void bind() {
            // Reads the message at the holder's current adapter position rather than at a passed
            // index.
            final Message message = mMessages.get(getAdapterPosition());

            // Clears the drawable so a recycled row without an image does not keep the previous
            // one.
            if (TextUtils.isEmpty(message.getImageURL())) {
                messageGraphic.setImageDrawable(null);
                messageGraphic.setVisibility(View.GONE);
            } else {
                Picasso.get().load(message.getImageURL())
                        .into(messageGraphic);
                messageGraphic.setVisibility(View.VISIBLE);
            }

            titleTextView.setText(message.getTitle());
            detailTextView.setText(Html.fromHtml(message.getHtmlText()));
            detailTextView.setVisibility(TextUtils.isEmpty(message.getHtmlText()) ? View.GONE : View.VISIBLE);
            timeTextView.setText(Utils.getTimeRelativeToNow(mContext, message.getCreatedAt().getTime()));

            unreadIndicatorView.setVisibility(message.isRead() ? View.GONE : View.VISIBLE);

            // The listener is set on every bind so it captures this row's current message.
            itemView.setOnClickListener(v -> CarnivalHelper.openMessage(mContext, message, R.string.event_viewed_sailthru_message_stream_message));
        }
    }
}
