/*
 * A category enriched with a child-category list, per-category answer statistics, UI state flags
 * and a purchase order, built from a cursor, another category or a parcel. The counters and flags
 * are public fields filled by callers; apart from the Parcel constructor no constructor shown sets
 * them, so they start at zero or false. Parcel writing and reading follow one fixed field order,
 * and subcategories are parceled recursively through CREATOR.
 */
package com.qualadex.android.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.qualadex.android.annotation.AssetType;

import java.util.ArrayList;
import java.util.Objects;

@AssetType(type = "Category")
public class CategoryInfo extends CategoryAsset {

  /**
   * Nested categories of the same type; writeTypedList and readTypedList carry them, each with its
   * own subcategories.
   */
  public ArrayList<CategoryInfo> subcategoryInfos = new ArrayList<>();
  /**
   * Set from the child_id column or the parcel; it can be true while subcategoryInfos is still
   * empty.
   */
  public boolean hasSubCategories = false;
  /**
   * Statistics counters, many paired with a Purchased variant; none is compared by equals or
   * copied by the CategoryInfo copy constructor.
   */
  public int unansweredTotal = 0;
  public int unansweredPurchased = 0;
  public int incorrect = 0;
  public int incorrectPurchased = 0;
  public int correct = 0;
  public int correctPurchased = 0;
  public int red = 0;
  public int redPurchased = 0;
  public int yellow = 0;
  public int yellowPurchased = 0;
  public int green = 0;
  public int greenPurchased = 0;
  public int saved = 0;
  public int savedIncorrect = 0;
  public int savedCorrect = 0;
  public int savedPurchased = 0;
  public int savedRed = 0;
  public int savedYellow = 0;
  public int savedGreen = 0;
  public long time = 0;
  public int quizTotal = 0;
  public int quizFreeTotal = 0;
  public int quizCompleted = 0;
  public int longestStreak = 0;
  /**
   * UI state; parceled but not compared by equals.
   */
  public boolean expanded = false;
  public boolean selected = false;

  private PurchaseOrderAsset purchaseOrder;

  /**
   * Written last to the parcel and read last.
   */
  public String label;

  public CategoryInfo() {
    super();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    CategoryInfo that = (CategoryInfo) o;
    // Equality looks only at subcategories, the purchase order and the parent fields; counters,
    // flags and label are ignored.
    return Objects.equals(subcategoryInfos, that.subcategoryInfos) &&
      Objects.equals(purchaseOrder, that.purchaseOrder) &&
      super.equals(o);
  }

  public PurchaseOrderAsset getPurchaseOrder() {
    return purchaseOrder;
  }

  public void setPurchaseOrder(PurchaseOrderAsset purchaseOrder) {
    this.purchaseOrder = purchaseOrder;
  }

  @NonNull
  @Override
  public String toString() {
    // Serializes every non-transient field through Gson, including nested subcategories, so large
    // trees yield long strings.
    return new Gson().toJson(this);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // The purchase order precedes the subcategory list; the Parcel constructor reads them in the
    // same order.
    dest.writeParcelable(this.purchaseOrder, flags);
    dest.writeTypedList(this.subcategoryInfos);
    dest.writeByte(this.hasSubCategories ? (byte) 1 : (byte) 0);
    dest.writeInt(this.unansweredTotal);
    dest.writeInt(this.unansweredPurchased);
    dest.writeInt(this.incorrect);
    dest.writeInt(this.incorrectPurchased);
    dest.writeInt(this.correct);
    dest.writeInt(this.correctPurchased);
    dest.writeInt(this.red);
    dest.writeInt(this.redPurchased);
    dest.writeInt(this.yellow);
    dest.writeInt(this.yellowPurchased);
    dest.writeInt(this.green);
    dest.writeInt(this.greenPurchased);
    dest.writeInt(this.saved);
    dest.writeInt(this.savedIncorrect);
    dest.writeInt(this.savedCorrect);
    dest.writeInt(this.savedPurchased);
    dest.writeInt(this.savedRed);
    dest.writeInt(this.savedYellow);
    dest.writeInt(this.savedGreen);
    dest.writeLong(this.time);
    dest.writeInt(this.quizTotal);
    dest.writeInt(this.quizFreeTotal);
    dest.writeInt(this.quizCompleted);
    dest.writeInt(this.longestStreak);
    dest.writeByte(this.expanded ? (byte) 1 : (byte) 0);
    dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    dest.writeString(this.label);
  }

  public CategoryInfo(Cursor cursor) {
    super(cursor);

    // A non-zero child_id marks a category with children; a missing column leaves the flag false.
    int index = cursor.getColumnIndex("child_id");
    if (index != -1) {
      hasSubCategories = cursor.getInt(index) != 0;
    }
  }

  /**
   * Copies the parent fields plus the purchased flag and shares the same purchase order object;
   * subcategories, counters and flags are not copied.
   */
  public CategoryInfo(CategoryInfo topic) {
    super(topic);

    this.setPurchaseOrder(topic.getPurchaseOrder());

    this.setPurchased(topic.isPurchased());
  }

  /**
   * Wraps a plain category; the purchase order stays null and statistics start at zero.
   */
  public CategoryInfo(CategoryAsset topicAsset) {
    super(topicAsset);
  }

  protected CategoryInfo(Parcel in) {
    super(in);
    this.purchaseOrder = in.readParcelable(PurchaseOrderAsset.class.getClassLoader());
    // readTypedList fills a temporary list that is then appended to the list initialised at
    // declaration.
    final ArrayList<CategoryInfo> categoryInfos = new ArrayList<>();
    in.readTypedList(categoryInfos, CategoryInfo.CREATOR);
    this.subcategoryInfos.addAll(categoryInfos);
    this.hasSubCategories = in.readByte() != 0;
    this.unansweredTotal = in.readInt();
    this.unansweredPurchased = in.readInt();
    this.incorrect = in.readInt();
    this.incorrectPurchased = in.readInt();
    this.correct = in.readInt();
    this.correctPurchased = in.readInt();
    this.red = in.readInt();
    this.redPurchased = in.readInt();
    this.yellow = in.readInt();
    this.yellowPurchased = in.readInt();
    this.green = in.readInt();
    this.greenPurchased = in.readInt();
    this.saved = in.readInt();
    this.savedIncorrect = in.readInt();
    this.savedCorrect = in.readInt();
    this.savedPurchased = in.readInt();
    this.savedRed = in.readInt();
    this.savedYellow = in.readInt();
    this.savedGreen = in.readInt();
    this.time = in.readLong();
    this.quizTotal = in.readInt();
    this.quizFreeTotal = in.readInt();
    this.quizCompleted = in.readInt();
    this.longestStreak = in.readInt();
    this.expanded = in.readByte() != 0;
    this.selected = in.readByte() != 0;
    this.label = in.readString();
  }

  /**
   * Used both for single parcels and for the nested subcategory lists.
   */
  public static final Parcelable.Creator<CategoryInfo> CREATOR = new Parcelable.Creator<CategoryInfo>() {
    @Override
    public CategoryInfo createFromParcel(Parcel source) {
      return new CategoryInfo(source);
    }

    @Override
    public CategoryInfo[] newArray(int size) {
      return new CategoryInfo[size];
    }
  };
}
