/*
 * Models a questionnaire as an Asset: its id, name and QuestionnaireUserState are @Expose fields
 * for Gson, while the current Question, a summary and the user's first name are held without that
 * annotation. The class is Parcelable, writing primitives and strings directly and nesting the
 * user state and question as parcelables, and it defines equality and hashing over all six fields.
 */
package com.qualadex.android.model.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;

import java.util.Objects;

public class Questionnaire extends Asset {

    // region vars

    @Expose
    private int id;

    @Expose
    private String name;

    @Expose
    private QuestionnaireUserState questionnaire_user_state;

    private Question question;

    private String summary;

    private String user_first_name;

    public static final Parcelable.Creator<Questionnaire> CREATOR = new Parcelable.Creator<Questionnaire>() {
        public Questionnaire createFromParcel(Parcel in) {
            return new Questionnaire(in);
        }

        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }
    };

    // endregion vars


    // region constructors

    public Questionnaire() {
        Debug.v();
    }

    /**
     * Mirrors writeToParcel's order: id, name, user state, question, summary, first name.
     */
    private Questionnaire(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // Each nested parcelable is read with its own class's loader so its concrete type can be
        // resolved.
        questionnaire_user_state = in.readParcelable(QuestionnaireUserState.class.getClassLoader());
        question = in.readParcelable(Question.class.getClassLoader());
        summary = in.readString();
        user_first_name = in.readString();
    }

    // endregion constructors


    // region getters & setters

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Question getQuestion() {
        return question;
    }

    public QuestionnaireUserState getQuestionnaireUserState() {
        return questionnaire_user_state;
    }

    public String getSummary() {
        return summary;
    }

    public String getUserFirstName() {
        return user_first_name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public void setQuestionnaireUserState(QuestionnaireUserState questionnaire_user_state) {
        this.questionnaire_user_state = questionnaire_user_state;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setUserFirstName(String user_first_name) {
        this.user_first_name = user_first_name;
    }

    // endregion getters & setters


    // region overrides

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Questionnaire that = (Questionnaire) o;
        // Compares every field, including the nested question, whose own equals checks all of its
        // fields.
        return id == that.id &&
                Objects.equals(name, that.name) &&
                Objects.equals(questionnaire_user_state, that.questionnaire_user_state) &&
                Objects.equals(question, that.question) &&
                Objects.equals(summary, that.summary) &&
                Objects.equals(user_first_name, that.user_first_name);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields as equals, keeping the two consistent.
        return Objects.hash(id, name, questionnaire_user_state, question, summary, user_first_name);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Keep this order in step with the Parcel constructor; a mismatch would shift every later
        // field on read.
        out.writeInt(id);
        out.writeString(name);
        out.writeParcelable(questionnaire_user_state, flags);
        out.writeParcelable(question, flags);
        out.writeString(summary);
        out.writeString(user_first_name);
    }

    // endregion overrides

}
