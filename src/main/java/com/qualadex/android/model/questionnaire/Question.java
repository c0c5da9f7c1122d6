/*
 * Models one questionnaire question as an Asset, with @Expose fields for Gson (ids, a free-form
 * JSON response, the next question number, a classification and a list of State entries) plus an
 * attached FlashcardAsset. Three fields delegate their Gson handling to
 * EmptyOrZeroValueAsJsonNullSerializer. To pass the object through a Parcel, the untyped response
 * is turned into a JSON string with Gson on write and parsed back on read, while the State list
 * and FlashcardAsset use their own Parcelable support. Equality and hashing cover every field.
 */
package com.qualadex.android.model.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.EmptyOrZeroValueAsJsonNullSerializer;
import com.qualadex.android.model.FlashcardAsset;

import java.util.ArrayList;
import java.util.Objects;

public class Question extends Asset {

    // region vars

    @Expose
    private String id;

    @Expose
    private String user_id;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int hlt_user_id;

    /**
     * Kept as an untyped JsonElement so any JSON shape the response takes can be held without a
     * fixed model.
     */
    @Expose
    private JsonElement response;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int next_question;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String classification;

    @Expose
    private ArrayList<State> current_state;

    private FlashcardAsset flashcardAsset;

    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    // endregion vars


    // region constructors

    public Question() {
        // The no-argument constructor only logs.
        Debug.v();
    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    private Question(Parcel in) {
        id = in.readString();
        user_id = in.readString();
        hlt_user_id = in.readInt();
        // JsonElement is not Parcelable, so it travels as JSON text and Gson parses it back into a
        // tree here.
        response = new Gson().fromJson(in.readString(), JsonElement.class);
        next_question = in.readInt();
        classification = in.readString();
        // Rebuilds the list with State.CREATOR; it pairs with writeTypedList on the write side.
        current_state = in.createTypedArrayList(State.CREATOR);
        // Uses FlashcardAsset's class loader so the nested parcelable's concrete class can be
        // resolved.
        flashcardAsset = in.readParcelable(FlashcardAsset.class.getClassLoader());
    }

    // endregion constructors


    // region getters & setters

    @Override
    public int describeContents() {
        return 0;
    }

    public String getClassification() {
        return classification;
    }

    public ArrayList<State> getCurrentState() {
        return current_state;
    }

    public FlashcardAsset getFlashcardAsset() {
        return flashcardAsset;
    }

    public int getHltUserId() {
        return hlt_user_id;
    }

    public String getId() {
        return id;
    }

    public int getNextQuestion() {
        return next_question;
    }

    public JsonElement getResponse() {
        return response;
    }

    public String getUserId() {
        return user_id;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public void setCurrentState(ArrayList<State> current_state) {
        this.current_state = current_state;
    }

    public void setFlashcardAsset(FlashcardAsset flashcardAsset) {
        this.flashcardAsset = flashcardAsset;
    }

    public void setHltUserId(int hlt_user_id) {
        this.hlt_user_id = hlt_user_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNextQuestion(int next_question) {
        this.next_question = next_question;
    }

    public void setResponse(JsonElement response) {
        this.response = response;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    // endregion getters & setters


    // region overrides

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The getClass comparison means a subclass instance never equals a plain Question, even
        // with equal fields.
        if (o == null || getClass() != o.getClass())
            return false;
        Question question = (Question) o;
        return hlt_user_id == question.hlt_user_id &&
                next_question == question.next_question &&
                Objects.equals(id, question.id) &&
                Objects.equals(user_id, question.user_id) &&
                Objects.equals(response, question.response) &&
                Objects.equals(classification, question.classification) &&
                Objects.equals(current_state, question.current_state) &&
                Objects.equals(flashcardAsset, question.flashcardAsset);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, which keeps equal questions at equal
        // hash codes.
        return Objects.hash(id, user_id, hlt_user_id, response, next_question, classification, current_state, flashcardAsset);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(user_id);
        out.writeInt(hlt_user_id);
        // Gson serializes a null response as the text "null", so a string is written even when no
        // response is set.
        out.writeString(new Gson().toJson(response));
        out.writeInt(next_question);
        out.writeString(classification);
        out.writeTypedList(current_state);
        out.writeParcelable(flashcardAsset, flags);
    }

    // endregion overrides

}
