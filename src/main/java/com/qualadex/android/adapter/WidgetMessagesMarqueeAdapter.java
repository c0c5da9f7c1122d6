/*
 * Shows messages from the Sailthru Mobile SDK as a row of graphics, one per message.
 * refreshMessages replaces the list and triggers a full rebind. Each holder loads its message's
 * image URL with Picasso when one is present, and on tap opens the message through CarnivalHelper,
 * tagged with the viewed-message event.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.R;
import com.sailthru.mobile.sdk.model.Message;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WidgetMessagesMarqueeAdapter
        extends RecyclerView.Adapter {

    private Context mContext;

    /**
     * Starts empty; refreshMessages stores the caller's list object itself.
     */
    private ArrayList<Message> mMessages = new ArrayList<>();

    public WidgetMessagesMarqueeAdapter(@NonNull Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageHolder(
                LayoutInflater.from(mContext).inflate(
                        R.layout.dashboard_widget_message,
                        parent,
                        false
                )
        );
    }

    public void refreshMessages(@NonNull ArrayList<Message> messages) {
        mMessages = messages;
        notifyDataSetChanged();
    }

    /**
     * The unchecked cast holds because onCreateViewHolder only ever creates MessageHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((MessageHolder) holder).bind();
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    private class MessageHolder
            extends RecyclerView.ViewHolder
            implements ViewHolderBinder {

        ImageView mMessageGraphic;

        private MessageHolder(@NonNull View itemView) {
            super(itemView);
            mMessageGraphic = itemView.findViewById(R.id.message_graphic);
        }

        @Override
        public void bind() {
            int position = getAdapterPosition();
            final Message message = mMessages.get(position);
            final String imageURL = message.getImageURL();
            // TextUtils.isEmpty covers both null and "", and in either case no load is made, so
            // the view keeps its current drawable.
            if (!TextUtils.isEmpty(imageURL)) {
                Picasso.get().load(imageURL).into(mMessageGraphic);
            }
            // The lambda captures the final message, so each tap opens the message bound at that
            // moment.
            itemView.setOnClickListener(view -> {
                CarnivalHelper.openMessage(mContext, message, R.string.event_viewed_sailthru_message);
            });
        }
    }
}
