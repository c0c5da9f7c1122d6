/*
 * Represents one user's enrolment in a certification, pairing the user_certifications columns with
 * a nested CertificationAsset read from the same joined row. Data comes in from the API through
 * the Gson-exposed fields and from a joined query through the Cursor constructor. It goes out
 * through createInsertDatabaseOperations, which emits an insert for this row followed by inserts
 * for each delivered question, each linked back by id. Sorting uses the nested certification when
 * both sides have one. The nested certification, the available questions and the three counters
 * live only in memory: they have no @Expose, no column in getContentValues, and writeToParcel adds
 * nothing beyond BaseAsset.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

@Api(path = "user_certifications")
public class UserCertificationAsset extends BaseAsset {

    // Only columns relevant to Certifications should be included.
    public static final String[] PROJECTION_JOIN_CERTIFICATIONS = {
            "user_certifications.id",
            "user_certifications.user_id",
            "user_certifications.certification_id",
            "user_certifications.starts_at",
            "user_certifications.paused_at",
            "user_certifications.expires_at",
            "user_certifications.certification_earned_at",
            "user_certifications.credits_earned",
            "user_certifications.cycle_starts_at",
            "user_certifications.cycle_ends_at",
            "user_certifications.next_questions_delivery_date",
            "certifications.name",
            "certifications.category_id",
            "certifications.certificate_number",
            "certifications.maximum_questions",
            "certifications.minimum_credits_required",
            "certifications.questions_per_period",
            "certifications.lock_out_period",
            "certifications.days_in_period",
            "certifications.remedial_delay",
            "certifications.seconds_per_question",
            "certifications.sort_order",
            "certifications.is_trial"
    };
    @Expose
    private int certification_id;
    @Expose
    private int user_id;
    /**
     * The JSON key is started_at while the database column stays starts_at, so the two names are
     * not interchangeable between the Gson mapping and getContentValues or the Cursor constructor.
     */
    @SerializedName("started_at")
    @Expose
    private long starts_at;
    @Expose
    private long paused_at;
    @Expose
    private long expires_at;
    @Expose
    private long certification_earned_at;
    @Expose
    private int credits_earned;
    @Expose
    private long cycle_starts_at;
    @Expose
    private long cycle_ends_at;
    @Expose
    private long next_questions_delivery_date;
    /**
     * Filled from the API only; it is never written to this row but becomes separate insert
     * operations in createInsertDatabaseOperations.
     */
    @Expose
    private ArrayList<CertificationFlashcardAsset> questions_delivered;
    /**
     * Starts as an empty CertificationAsset, so getCertificationAsset has an object to return
     * before the setter or the Cursor constructor replaces it.
     */
    private CertificationAsset certificationAsset = new CertificationAsset();
    private ArrayList<CertificationFlashcardAsset> availableQuestions = new ArrayList<>();

    /**
     * These three counters have no JSON, column or parcel mapping, so they hold their initial 0
     * after any load until a caller sets them.
     */
    private int userCertificationState = 0;
    private int numberOfEarnedCredits = 0;
    private int numberOfAnsweredQuestions = 0;

    public UserCertificationAsset() {
    }

    @Override
    public int compareTo(@NonNull Object object) {
        // Compares by the nested certifications only when the other object is also a
        // UserCertificationAsset and both certifications are non-null; every other case falls back
        // to BaseAsset's ordering.
        if (object instanceof UserCertificationAsset) {
            CertificationAsset thisCertification = getCertificationAsset();
            CertificationAsset certification = ((UserCertificationAsset) object).getCertificationAsset();
            if (thisCertification != null && certification != null) {
                return thisCertification.compareTo(certification);
            }
        }
        return super.compareTo(object);
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        return null;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // We will take the user certification as well as any questions delivered.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // Flags the URI as called from the sync adapter before building the insert for this row's
        // own values, which is queued ahead of any question inserts.
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        operations.add(ContentProviderOperation.newInsert(uri).withValues(getContentValues()).build());
        // A null list adds nothing, leaving a single operation in the result.
        if (questions_delivered != null) {
            for (CertificationFlashcardAsset flashcardAsset : questions_delivered) {
                // Each flashcard is changed to carry this record's id before its operations are
                // built, so id must already be set on this record when the method is called.
                flashcardAsset.setUserCertificationId(id);
                operations.addAll(flashcardAsset.createInsertDatabaseOperations());
            }
        }
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<CertificationFlashcardAsset> getAvailableQuestions() {
        return availableQuestions;
    }

    @NonNull
    public CertificationAsset getCertificationAsset() {
        return certificationAsset;
    }

    public long getCertificationEarnedAt() {
        return certification_earned_at;
    }

    public int getCertificationId() {
        return certification_id;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from BaseAsset's values and adds this class's columns; questions_delivered and
        // the in-memory fields are not written.
        ContentValues values = super.getContentValues();

        // Add appropriate fields.
        values.put("certification_id", certification_id);
        values.put("user_id", user_id);
        values.put("starts_at", starts_at);
        values.put("paused_at", paused_at);
        values.put("expires_at", expires_at);
        values.put("certification_earned_at", certification_earned_at);
        values.put("credits_earned", credits_earned);
        values.put("cycle_starts_at", cycle_starts_at);
        values.put("cycle_ends_at", cycle_ends_at);
        values.put("next_questions_delivery_date", next_questions_delivery_date);

        return values;
    }

    public int getCreditsEarned() {
        return credits_earned;
    }

    public long getCycleEndsAt() {
        return cycle_ends_at;
    }

    public long getCycleStartsAt() {
        return cycle_starts_at;
    }

    @Override
    public Uri getDatabaseUri() {
        // Used by createInsertDatabaseOperations as the base URI before it is flagged for the sync
        // adapter.
        return DatabaseContract.UserCertifications.CONTENT_URI;
    }

    public long getExpiresAt() {
        return expires_at;
    }

    public long getNextQuestionsDeliveryDate() {
        return next_questions_delivery_date;
    }

    public int getNumberOfAnsweredQuestions() {
        return numberOfAnsweredQuestions;
    }

    public int getNumberOfEarnedCredits() {
        return numberOfEarnedCredits;
    }

    public long getPausedAt() {
        return paused_at;
    }

    public ArrayList<CertificationFlashcardAsset> getQuestionsDelivered() {
        return questions_delivered;
    }

    public long getStartsAt() {
        return starts_at;
    }

    public int getUserCertificationState() {
        return userCertificationState;
    }

    public int getUserId() {
        return user_id;
    }

    public void setAvailableQuestions(ArrayList<CertificationFlashcardAsset> availableQuestions) {
        this.availableQuestions = availableQuestions;
    }

    public void setCertificationAsset(@NonNull CertificationAsset certificationAsset) {
        this.certificationAsset = certificationAsset;
    }

    public void setCertificationEarnedAt(long certificationEarnedAt) {
        certification_earned_at = certificationEarnedAt;
    }

    public void setCertificationId(int certificationId) {
        certification_id = certificationId;
    }

    public void setCreditsEarned(int creditsEarned) {
        credits_earned = creditsEarned;
    }

    public void setCycleEndsAt(long cycleEndsAt) {
        cycle_ends_at = cycleEndsAt;
    }

    public void setCycleStartsAt(long cycleStartsAt) {
        cycle_starts_at = cycleStartsAt;
    }

    public void setExpiresAt(long expiresAt) {
        expires_at = expiresAt;
    }

    public void setNextQuestionsDeliveryDate(long nextQuestionsDeliveryDate) {
        next_questions_delivery_date = nextQuestionsDeliveryDate;
    }

    public void setNumberOfAnsweredQuestions(int numberOfAnsweredQuestions) {
        this.numberOfAnsweredQuestions = numberOfAnsweredQuestions;
    }

    public void setNumberOfEarnedCredits(int numberOfEarnedCredits) {
        this.numberOfEarnedCredits = numberOfEarnedCredits;
    }

    public void setPausedAt(long pausedAt) {
        paused_at = pausedAt;
    }

    public void setQuestionsDelivered(ArrayList<CertificationFlashcardAsset> questionsDelivered) {
        this.questions_delivered = questionsDelivered;
    }

    public void setStartsAt(long startsAt) {
        starts_at = startsAt;
    }

    public void setUserCertificationState(int userCertificationState) {
        this.userCertificationState = userCertificationState;
    }

    public void setUserId(int userId) {
        user_id = userId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adds nothing of its own, so only what BaseAsset writes survives parceling, and the
        // Parcel constructor likewise reads only through super.
        super.writeToParcel(dest, flags);
    }

    // Read only the columns present in the cursor.
    public UserCertificationAsset(Cursor cursor) {
        // BaseAsset reads its columns first; the checks below then fill each field only when its
        // column is present, leaving any missing one at 0.
        super(cursor);
        int columnIndex = -1;

        if ((columnIndex = cursor.getColumnIndex("certification_id")) != -1) {
            certification_id = cursor.getInt(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("user_id")) != -1) {
            user_id = cursor.getInt(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("starts_at")) != -1) {
            starts_at = cursor.getLong(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("paused_at")) != -1) {
            paused_at = cursor.getLong(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("expires_at")) != -1) {
            expires_at = cursor.getLong(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("certification_earned_at")) != -1) {
            certification_earned_at = cursor.getLong(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("credits_earned")) != -1) {
            credits_earned = cursor.getInt(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("cycle_starts_at")) != -1) {
            cycle_starts_at = cursor.getLong(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("cycle_ends_at")) != -1) {
            cycle_ends_at = cursor.getLong(columnIndex);
        }
        if ((columnIndex = cursor.getColumnIndex("next_questions_delivery_date")) != -1) {
            next_questions_delivery_date = cursor.getLong(columnIndex);
        }

        // The same cursor row feeds the nested CertificationAsset, matching the joined layout of
        // PROJECTION_JOIN_CERTIFICATIONS with user_certifications and certifications columns side
        // by side; this replaces the default empty instance.
        certificationAsset = new CertificationAsset(cursor);
    }

    public UserCertificationAsset(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds through the Parcel constructor, so the counters, nested certification and question
     * lists come back at their field initial values.
     */
    public static final Parcelable.Creator<UserCertificationAsset> CREATOR = new Parcelable.Creator<UserCertificationAsset>() {
        @Override
        public UserCertificationAsset createFromParcel(Parcel source) {
            return new UserCertificationAsset(source);
        }

        @Override
        public UserCertificationAsset[] newArray(int size) {
            return new UserCertificationAsset[size];
        }
    };
}
