/*
 * Maps a card, a sorted entry in a deck that points at another asset through asset_type and
 * asset_id, between Gson-exposed fields, the local cards table, Android parcels and query cursors.
 * Rows read with getProjectionCards carry computed columns (featured image URL, deck card count,
 * started and completed episode counts) and aliased columns of the joined attachment, deck or
 * topic, which the Cursor constructor turns into a nested asset. Inserts and deletes are built as
 * content provider operations on a sync-adapter URI. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@Api(path = "cards")
@AssetType(type = "Card")
public class CardAsset extends BaseAsset {

  /**
   * Aliases shared by the SQL in getProjectionCards and the Cursor constructor; if the two sides
   * disagree, getColumnIndex returns -1 and the field silently keeps its default.
   */
  private static final String COMPLETED_EPISODES = "completed_episodes";
  private static final String DECK_CARD_COUNT = "deck_card_count";
  private static final String FEATURED_IMAGE_URL = "featured_image_url";
  private static final String STARTED_EPISODES = "started_episodes";

  /**
   * Plain cards columns only, with none of the computed or aliased joined columns, so a CardAsset
   * built from a row of this projection leaves those values at 0 or null.
   */
  public static final String[] PROJECTION = new String[] {
    DatabaseContractHelper.formatQueryDistinctParameter("cards.id"),
    "cards.deck_id",
    "cards.sort_order",
    "cards.title",
    "cards.description",
    "cards.asset_type",
    "cards.asset_id",
    "cards.featured_image_id"
  };

  /**
   * The subqueries and aliased columns refer to decks, attachments, attachment_states and topics,
   * so the query using this projection must join those tables. userId is written directly into the
   * SQL text, so both episode counts only consider that user's playback states.
   */
  public static String[] getProjectionCards(final int userId) {
    // deck_card_count counts cards of the joined deck whose type is Attachment, Deck or Topic.
    // started_episodes counts the deck's attachment cards with a non-null stored position for the
    // user. For completed_episodes, with content_meta holding duration":"125.4", the first substr
    // starts 11 characters after the pattern and gives 125.4 and the rest; the second substr cuts
    // before the dot and gives 125, which is then compared with current_timestamp.
    return new String[] {
      DatabaseContractHelper.formatQueryDistinctParameter("cards.id"),
      "cards.deck_id",
      "cards.sort_order",
      "cards.title",
      "cards.description",
      "cards.asset_type",
      "cards.asset_id",
      "cards.featured_image_id",
      "(SELECT large_content_url" +
        " FROM attachments" +
        " WHERE attachments.id = cards.featured_image_id) " + FEATURED_IMAGE_URL,
      "(SELECT count(*)" +
        " FROM cards" +
        " WHERE cards.deck_id = decks.id" +
        " AND (cards.asset_type='Attachment'" +
        " OR cards.asset_type='Deck'" +
        " OR cards.asset_type='Topic')) " + DECK_CARD_COUNT,
      "(SELECT count(*)" +
        " FROM cards" +
        " LEFT OUTER JOIN attachments" +
        " ON cards.asset_id=attachments.id" +
        " AND asset_type='Attachment'" +
        " LEFT OUTER JOIN attachment_states" +
        " ON attachments.id=attachment_states.attachment_id" +
        " WHERE cards.deck_id = decks.id" +
        " AND attachment_states.current_timestamp IS NOT NULL " +
        "AND attachment_states.user_id=" + userId + ")" + STARTED_EPISODES,
      // Episodes whose stored playback position has reached the duration taken from content_meta.
      "(SELECT count(*) FROM (SELECT " +
        "attachments.id AS attachmentId, " +
        "substr(attachments.content_meta, instr(" +
        "attachments.content_meta, 'duration\":\"') + 11) AS durationSubString" +
        " FROM cards" +
        " LEFT OUTER JOIN attachments" +
        " ON cards.asset_id=attachments.id" +
        " AND asset_type='Attachment'" +
        " WHERE cards.deck_id = decks.id)" +
        " LEFT OUTER JOIN attachment_states" +
        " ON attachmentId=attachment_states.attachment_id" +
        " AND attachment_states.user_id=" + userId +
        " WHERE substr(durationSubString, 0, instr(durationSubString, '.'))<=attachment_states.current_timestamp" +
        ") " + COMPLETED_EPISODES,
      "attachments.id AS attachments_id",
      "attachments.content_content_type AS attachments_content_content_type",
      "attachments.content_meta AS attachments_content_meta",
      "attachments.url AS attachments_url",
      "attachments.small_content_url AS attachments_small_content_url",
      "attachments.large_content_url AS attachments_large_content_url",
      "attachments.small_custom_preview_url AS attachments_small_custom_preview_url",
      "attachments.large_custom_preview_url AS attachments_large_custom_preview_url",
      "attachment_states.current_timestamp AS attachment_states_current_timestamp",
      "decks.id AS decks_id",
      "decks.title AS decks_title",
      "decks.deck_type AS decks_deck_type",
      "topics.id AS topics_id",
      "topics.topic_type AS topics_topic_type"
    };
  }

  /**
   * The seven exposed fields are the card's own stored data: getContentValues writes exactly
   * these, and equals and hashCode compare them.
   */
  @Expose private int deck_id;
  /**
   * Stored in and read from the sort_order column.
   */
  @Expose private int order;
  @Expose private String title;
  @Expose private String description;
  @Expose private String asset_type;
  @Expose private int asset_id;
  @Expose private int featured_image_id;

  /**
   * Derived values: filled only from computed cursor columns, a parcel or the setters. They are
   * never written to the database and are left out of equals.
   */
  private String featured_image_url;
  private int deck_card_count;
  private int started_episodes;
  private int completed_episodes;
  /**
   * Null unless set through setAsset, restored from a parcel, or built by the Cursor constructor
   * for one of the three known asset types.
   */
  private BaseAsset asset;

  public CardAsset() {
    super();
  }

  @Override
  public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
    // The delete matches rows on the id column alone. Returning a list lets the caller batch it
    // with other operations.
    final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
    operations.add(ContentProviderOperation.newDelete(
      DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
      .withSelection("id=?", new String[]{String.valueOf(id)}).build());
    return operations;
  }

  @Override
  public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
    final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
    // One insert carrying every value from getContentValues. It goes to the same sync-adapter URI
    // as the delete.
    operations.add(ContentProviderOperation.newInsert(
      DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
      .withValues(getContentValues()).build());
    return operations;
  }

  @Override
  public int describeContents() {
    // Zero, as no file descriptors are written to the parcel.
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    // Equality covers the base class state plus the seven stored fields. Two cards that differ
    // only in progress counts, featured image URL or nested asset compare equal.
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    CardAsset cardAsset = (CardAsset) o;
    return deck_id == cardAsset.deck_id &&
      order == cardAsset.order &&
      asset_id == cardAsset.asset_id &&
      featured_image_id == cardAsset.featured_image_id &&
      Objects.equals(title, cardAsset.title) &&
      Objects.equals(description, cardAsset.description) &&
      Objects.equals(asset_type, cardAsset.asset_type);
  }

  public BaseAsset getAsset() {
    return asset;
  }

  public int getAssetId() {
    return asset_id;
  }

  public String getAssetType() {
    return asset_type;
  }

  public int getCompletedEpisodes() {
    return completed_episodes;
  }

  @Override
  public ContentValues getContentValues() {
    // Adds the card columns to the base class values; order goes to sort_order, matching the
    // column the Cursor constructor reads back.
    final ContentValues values = super.getContentValues();
    values.put("deck_id", deck_id);
    values.put("sort_order", order);
    values.put("title", title);
    values.put("description", description);
    values.put("asset_type", asset_type);
    values.put("asset_id", asset_id);
    values.put("featured_image_id", featured_image_id);
    return values;
  }

  @Override
  public Uri getDatabaseUri() {
    return DatabaseContract.Cards.CONTENT_URI;
  }

  public int getDeckCardCount() {
    return deck_card_count;
  }

  public int getDeckId() {
    return deck_id;
  }

  public String getDescription() {
    return description;
  }

  public int getFeaturedImageId() {
    return featured_image_id;
  }

  public String getFeaturedImageUrl() {
    return featured_image_url;
  }

  public int getOrder() {
    return order;
  }

  public int getStartedEpisodes() {
    return started_episodes;
  }

  public String getTitle() {
    return title;
  }

  @Override
  public int hashCode() {
    // Hashes the same fields equals compares, so equal cards hash alike.
    return Objects.hash(super.hashCode(), deck_id, order, title, description, asset_type, asset_id, featured_image_id);
  }

  public void setAsset(BaseAsset asset) {
    this.asset = asset;
  }

  public void setAssetId(int assetId) {
    this.asset_id = assetId;
  }

  public void setAssetType(String assetType) {
    this.asset_type = assetType;
  }

  public void setCompletedEpisodes(int completedEpisodes) {
    this.completed_episodes = completedEpisodes;
  }

  public void setDeckCardCount(int deckCardCount) {
    this.deck_card_count = deckCardCount;
  }

  public void setDeckId(int deckId) {
    this.deck_id = deckId;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setFeaturedImageId(int featuredImageId) {
    this.featured_image_id = featuredImageId;
  }

  public void setFeaturedImageUrl(String featuredImageUrl) {
    this.featured_image_url = featuredImageUrl;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public void setStartedEpisodes(int startedEpisodes) {
    this.started_episodes = startedEpisodes;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The base class writes first, and the Parcel constructor reads in this same sequence. Adding
    // or reordering a field here requires the matching change there.
    super.writeToParcel(dest, flags);
    dest.writeInt(this.deck_id);
    dest.writeInt(this.order);
    dest.writeString(this.title);
    dest.writeString(this.description);
    dest.writeString(this.asset_type);
    dest.writeInt(this.asset_id);
    dest.writeInt(this.featured_image_id);
    dest.writeString(this.featured_image_url);
    dest.writeInt(this.deck_card_count);
    dest.writeInt(this.started_episodes);
    dest.writeInt(this.completed_episodes);
    // A null asset is written as a null marker, so readParcelable gives null back.
    dest.writeParcelable(this.asset, flags);
  }

  public CardAsset(Cursor cursor) {
    // Every column is read only when present, so rows from either projection can be used; absent
    // columns leave fields at 0 or null.
    super(cursor);

    int index = cursor.getColumnIndex("deck_id");
    if (index != -1) {
      deck_id = cursor.getInt(index);
    }

    index = cursor.getColumnIndex("sort_order");
    if (index != -1) {
      order = cursor.getInt(index);
    }

    index = cursor.getColumnIndex("title");
    if (index != -1) {
      title = cursor.getString(index);
    }

    index = cursor.getColumnIndex("description");
    if (index != -1) {
      description = cursor.getString(index);
    }

    index = cursor.getColumnIndex("asset_type");
    if (index != -1) {
      asset_type = cursor.getString(index);
    }

    index = cursor.getColumnIndex("asset_id");
    if (index != -1) {
      asset_id = cursor.getInt(index);
    }

    index = cursor.getColumnIndex("featured_image_id");
    if (index != -1) {
      featured_image_id = cursor.getInt(index);
    }

    index = cursor.getColumnIndex(FEATURED_IMAGE_URL);
    if (index != -1) {
      featured_image_url = cursor.getString(index);
    }

    index = cursor.getColumnIndex(DECK_CARD_COUNT);
    if (index != -1) {
      deck_card_count = cursor.getInt(index);
    }

    index = cursor.getColumnIndex(STARTED_EPISODES);
    if (index != -1) {
      started_episodes = cursor.getInt(index);
    }

    index = cursor.getColumnIndex(COMPLETED_EPISODES);
    if (index != -1) {
      completed_episodes = cursor.getInt(index);
    }

    // Check the asset type and set the asset object.
    switch (asset_type) {
      // asset_type must be non-null by this point, because switching on a null String throws
      // NullPointerException. Any other type string leaves asset null.
      case "Attachment": {
        // The card's title and featured image URL are read above this switch, so they are already
        // set when copied into the attachment.
        asset = new AttachmentAsset();

        // The card's title and featured image serve as the attachment's custom name and image.
        ((AttachmentAsset) asset).setCustomName(title);
        ((AttachmentAsset) asset).setCustomImageUrl(featured_image_url);

        // Joined columns use prefixed aliases so they do not collide with the card's own id, title
        // and url-like columns.
        index = cursor.getColumnIndex("attachments_id");
        if (index != -1) {
          asset.setId(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("attachments_content_content_type");
        if (index != -1) {
          ((AttachmentAsset) asset).setContentContentType(cursor.getString(index));
        }

        index = cursor.getColumnIndex("attachments_content_meta");
        // Null or empty meta is skipped. Otherwise the JSON is parsed and the duration is derived
        // from it through Utils, so duration is set only when meta is present.
        if (index != -1) {
          final String contentMeta = cursor.getString(index);
          if (!TextUtils.isEmpty(contentMeta)) {
            ((AttachmentAsset) asset).setContentMeta(JsonParser.parseString(contentMeta));
            ((AttachmentAsset) asset).setDuration(Utils.getAttachmentDurationMillis(((AttachmentAsset) asset).getContentMeta()));
          }
        }

        index = cursor.getColumnIndex("attachments_url");
        if (index != -1) {
          ((AttachmentAsset) asset).setUrl(cursor.getString(index));
        }

        index = cursor.getColumnIndex("attachments_small_content_url");
        if (index != -1) {
          ((AttachmentAsset) asset).setSmallContentUrl(cursor.getString(index));
        }

        index = cursor.getColumnIndex("attachments_large_content_url");
        if (index != -1) {
          ((AttachmentAsset) asset).setLargeContentUrl(cursor.getString(index));
        }

        index = cursor.getColumnIndex("attachments_small_custom_preview_url");
        if (index != -1) {
          ((AttachmentAsset) asset).setSmallCustomPreviewUrl(cursor.getString(index));
        }

        index = cursor.getColumnIndex("attachments_large_custom_preview_url");
        if (index != -1) {
          ((AttachmentAsset) asset).setLargeCustomPreviewUrl(cursor.getString(index));
        }

        // isNull is checked because getInt on a SQL NULL gives 0, which would look like a stored
        // position of zero; skipping leaves the state's existing value.
        index = cursor.getColumnIndex("attachment_states_current_timestamp");
        if (index != -1 && !cursor.isNull(index)) {
          ((AttachmentAsset) asset).getAttachmentState().setCurrentTimestamp(cursor.getInt(index));
        }

        break;
      }

      case "Deck": {
        // A deck asset only receives its id, title and type from the join.
        asset = new DeckAsset();

        index = cursor.getColumnIndex("decks_id");
        if (index != -1) {
          asset.setId(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("decks_title");
        if (index != -1) {
          ((DeckAsset) asset).setTitle(cursor.getString(index));
        }

        index = cursor.getColumnIndex("decks_deck_type");
        if (index != -1) {
          ((DeckAsset) asset).setDeckType(cursor.getString(index));
        }

        break;
      }

      case "Topic": {
        // A topic asset only receives its id and type.
        asset = new TopicAsset();

        index = cursor.getColumnIndex("topics_id");
        if (index != -1) {
          asset.setId(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("topics_topic_type");
        if (index != -1) {
          ((TopicAsset) asset).setTopicType(cursor.getString(index));
        }

        break;
      }
    }
  }

  public CardAsset(Parcel in) {
    // Reads follow writeToParcel exactly, starting with the base class.
    super(in);
    this.deck_id = in.readInt();
    this.order = in.readInt();
    this.title = in.readString();
    this.description = in.readString();
    this.asset_type = in.readString();
    this.asset_id = in.readInt();
    this.featured_image_id = in.readInt();
    this.featured_image_url = in.readString();
    this.deck_card_count = in.readInt();
    this.started_episodes = in.readInt();
    this.completed_episodes = in.readInt();
    // The BaseAsset class loader is used to resolve the concrete subclass written by
    // writeParcelable.
    this.asset = in.readParcelable(BaseAsset.class.getClassLoader());
  }

  /**
   * Parcelable requires this CREATOR; it delegates to the Parcel constructor.
   */
  public static final Parcelable.Creator<CardAsset> CREATOR = new Parcelable.Creator<CardAsset>() {
    @Override
    public CardAsset createFromParcel(Parcel source) {
      return new CardAsset(source);
    }

    @Override
    public CardAsset[] newArray(int size) {
      return new CardAsset[size];
    }
  };
}
