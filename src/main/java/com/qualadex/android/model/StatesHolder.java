package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Body of a user-state upload. {@link com.qualadex.android.sync.SyncUtils} fills in the one field it
 * uploads and serialises the holder with Gson (exposed fields only, nulls skipped), so the JSON is
 * e.g. {@code {"flashcard_states":[...]}} or {@code {"bookmark":{...}}}.
 */
public class StatesHolder {

    @Expose
    public ArrayList<AssetAssociationState> asset_association_states;
    @Expose
    public ArrayList<AttachmentState> attachment_states;
    @Expose
    public BookmarkState bookmark;
    @Expose
    public ArrayList<CategoryState> category_states;
    @Expose
    public ArrayList<FlashcardState> flashcard_states;
    @Expose
    public HighlightState highlight;
    @Expose
    public NoteState note;
    @Expose
    public ArrayList<PurchaseReceiptAsset> purchase_receipts;
    @Expose
    public ArrayList<TopicState> topic_states;
    @Expose
    public UserAsset user;
    @Expose
    public HashMap<String, String> user_profile;
    @Expose
    public UserQuizAsset user_quiz_asset;
    @Expose
    public ArrayList<UserState> user_states;

    public StatesHolder() {
    }
}
