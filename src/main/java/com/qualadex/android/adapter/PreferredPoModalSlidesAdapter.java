/*
 * Builds the slides for a preferred-upgrade modal and binds each one to an image and two lines of
 * text. The constructor loads the list once. It reads a JSON product variable whose object maps
 * classification ids to slide arrays, takes the array for the active user's classification and
 * sorts it by its order field. If the user, the classification or the matching array is missing,
 * or the JSON fails to parse, a single default slide is used instead, with a built-in image and
 * two resource strings. The list is therefore never empty after construction. Each holder reads
 * its slide by adapter position when it is bound.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.PreferredPoModalSlide;
import com.qualadex.android.model.UserAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

public class PreferredPoModalSlidesAdapter extends RecyclerView.Adapter<PreferredPoModalSlidesAdapter.ModalSlideHolder> {
    /**
     * The list starts empty rather than null, so the fallback check still works when no user or
     * classification is found. Gson can later replace it with null.
     */
    private ArrayList<PreferredPoModalSlide> mPreferredPoModalSlides = new ArrayList<>();
    private Context mContext;

    public PreferredPoModalSlidesAdapter(@NonNull Context context) {
        mContext = context;

        setPreferredPoModalSlides();
    }

    /**
     * The holder is an inner class so bind can read the outer slide list and context.
     */
    class ModalSlideHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        ImageView attachmentImage;
        TextView line1;
        TextView line2;

        ModalSlideHolder(View view) {
            super(view);

            attachmentImage = view.findViewById(R.id.attachment_image);
            line1 = view.findViewById(R.id.line1);
            line2 = view.findViewById(R.id.line2);
        }

        @Override
        public void bind() {
            PreferredPoModalSlide preferredPoModalSlide = mPreferredPoModalSlides.get(getAdapterPosition());

            // Clears the recycled image first, so a slide with neither an attachment nor a default
            // image does not show the previous slide's picture.
            attachmentImage.setImageDrawable(null);

            String attachmentUrl = null;

            // Attachment Image
            AttachmentAsset attachment = AssetHelper.loadAttachment(mContext.getContentResolver(), preferredPoModalSlide.attachment_id);
            if (attachment != null) {
                // The URL is only looked up when the attachment loaded; otherwise it stays null
                // and the default-image branch is considered.
                attachmentUrl = Utils.getImagePreviewUrl(mContext, attachment, 1);
            }

            // An attachment URL wins over the default image, and with neither the image stays
            // cleared. A non-empty URL means the attachment loaded, so attachment.getId() is only
            // reached with a non-null attachment.
            if (!TextUtils.isEmpty(attachmentUrl)) {
                Picasso.get().load(attachmentUrl).into(attachmentImage);
                attachmentImage.setContentDescription("Attachment Id: " + attachment.getId());
            } else if (preferredPoModalSlide.showDefaultImage) {
                attachmentImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_mastery_preferred_upgrade));
                attachmentImage.setContentDescription("Default Image");
            }

            // Texts
            line1.setText(preferredPoModalSlide.line1);
            line2.setText(preferredPoModalSlide.line2);
        }
    }

    private void setPreferredPoModalSlides() {
        String productVar = null;

        // Get the class specific product var value
        UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        // Each lookup depends on the one before it. A failure at any step skips parsing and leaves
        // the list empty, which leads to the default slide below.
        if (user != null) {
            BaseAsset classification = AssetHelper.loadClassification(mContext, user);
            if (classification != null) {
                // The "{}" default parses to an empty object, so a missing variable ends as a
                // missing key and then as the default slide.
                productVar = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.preferred_po_modal_slides), "{}");
                try {
                    JsonElement jsonElement = JsonParser.parseString(productVar);
                    if (jsonElement.isJsonObject()) {
                        JsonObject jsonObject = jsonElement.getAsJsonObject();

                        // Looks up the key as the classification id in text, so id 12 reads the
                        // array under "12" in {"12":[...]}. A missing key yields null.
                        jsonElement = jsonObject.get(String.valueOf(classification.getId()));

                        Gson gson = new Gson();
                        // Gson returns null when given a null element, and the null check below
                        // handles that case.
                        mPreferredPoModalSlides = gson.fromJson(
                                jsonElement,
                                new TypeToken<ArrayList<PreferredPoModalSlide>>() {
                                }.getType()
                        );
                    }
                } catch (JsonSyntaxException e) {
                    // When parsing fails the assignment never happens, so the list stays as it was
                    // before parsing (the initial empty list) and the default slide follows.
                    e.printStackTrace();
                }
            }
        }

        // Falls back to one default slide that shows the built-in image and the two membership
        // strings.
        if (mPreferredPoModalSlides == null || mPreferredPoModalSlides.size() == 0) {
            PreferredPoModalSlide preferredPoManagerCards = new PreferredPoModalSlide();
            preferredPoManagerCards.showDefaultImage = true;
            preferredPoManagerCards.line1 = mContext.getString(R.string.experience_the_benefits_of_membership);
            preferredPoManagerCards.line2 = mContext.getString(R.string.your_membership_includes_support);

            mPreferredPoModalSlides = new ArrayList<PreferredPoModalSlide>() {{
                add(preferredPoManagerCards);
            }};
        } else {
            // Sorts ascending by order, so slides with orders 3, 1 and 2 are shown as 1, 2, 3.
            Collections.sort(mPreferredPoModalSlides, (preferredPoModalSlide1, preferredPoModalSlide2) ->
                    Integer.compare(preferredPoModalSlide1.order, preferredPoModalSlide2.order)
            );
        }

        // Runs from the constructor, so the list is already complete when the RecyclerView first
        // asks for the count.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mPreferredPoModalSlides.size();
    }

    @Nullable
    public PreferredPoModalSlide getModalAtPosition(int position) {
        // Returns null only for a null or empty list; a position outside a non-empty list still
        // throws IndexOutOfBoundsException.
        return mPreferredPoModalSlides != null && mPreferredPoModalSlides.size() != 0 ? mPreferredPoModalSlides.get(position) : null;
    }

    @Override
    public void onBindViewHolder(@NonNull ModalSlideHolder holder, int position) {
        holder.bind();
    }

    @NonNull
    @Override
    public ModalSlideHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ModalSlideHolder(LayoutInflater
                .from(mContext)
                .inflate(R.layout.preferred_po_modal_slide, parent, false)
        );
    }
}
