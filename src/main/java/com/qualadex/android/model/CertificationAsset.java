/*
 * Model for a certification record that moves between three forms: JSON fields marked with
 * @Expose, a content-provider row and a Parcel. getContentValues and the Cursor constructor map
 * the same columns, with the order field stored under the column sort_order. The insert and delete
 * builders wrap those values into sync-adapter operations. The Parcel constructor reads back
 * exactly what writeToParcel writes, in the same sequence. compareTo and the display-name helpers
 * sort and label certifications by their order value, certificate number and name.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Locale;

import se.sawano.java.text.AlphanumericComparator;

@Api(path = "certifications")
@AssetType(type = "Certification")
public class CertificationAsset extends BaseAsset {

    @Expose private String name;
    @Expose private int category_id;
    @Expose private String certificate_number;
    @Expose private int maximum_questions;
    @Expose private int minimum_credits_required;
    @Expose private int questions_per_period;
    @Expose private int lock_out_period;
    @Expose private int days_in_period;
    @Expose private int remedial_delay;
    @Expose private String description_html;
    @Expose private int seconds_per_question;
    /**
     * Sort position, kept in the database under the column sort_order; getContentValues and the
     * Cursor constructor both use that name, so a change to the key must be made in both places.
     */
    @Expose private int order;
    /**
     * Written to ContentValues as a boolean and read back from the cursor as true only when the
     * column holds 1.
     */
    @Expose private boolean is_trial;

    public CertificationAsset() {
        super();
    }

    @Override
    public int compareTo(@NonNull Object o) {
        if (o instanceof CertificationAsset) {
            int orderComparison = Integer.compare(getOrder(), ((CertificationAsset) o).getOrder());
            if (orderComparison == 0) {
                return new AlphanumericComparator(Locale.getDefault()).compare(getDisplayName(), ((CertificationAsset) o).getDisplayName());
            } else {
                return orderComparison;
            }
        } else {
            return super.compareTo(o);
        }
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operationArrayList = new ArrayList<>();
        operationArrayList.add(
                ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                        DatabaseContract.Certifications.buildCertificationUri(String.valueOf(id)))).build());
        operationArrayList.add(
                ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                        DatabaseContract.UserCertifications.CONTENT_URI))
                        .withSelection("certification_id=?", new String[]{String.valueOf(id)}).build());
        return operationArrayList;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operationArrayList = new ArrayList<>();
        operationArrayList.add(
                ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                        getDatabaseUri()))
                        .withValues(getContentValues()).build());
        return operationArrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCategoryId() {
        return category_id;
    }

    public String getCertificateNumber() {
        return certificate_number;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class values so the shared columns are included; every key added
        // below must match a column the Cursor constructor reads.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("category_id", category_id);
        values.put("certificate_number", certificate_number);
        values.put("maximum_questions", maximum_questions);
        values.put("minimum_credits_required", minimum_credits_required);
        values.put("questions_per_period", questions_per_period);
        values.put("lock_out_period", lock_out_period);
        values.put("days_in_period", days_in_period);
        values.put("remedial_delay", remedial_delay);
        values.put("description_html", description_html);
        values.put("seconds_per_question", seconds_per_question);
        values.put("sort_order", order);
        values.put("is_trial", is_trial);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Certifications.CONTENT_URI;
    }

    public int getDaysInPeriod() {
        return days_in_period;
    }

    public String getDescriptionHtml() {
        return description_html;
    }

    /**
     * Plain-text label without markup; compareTo uses it to break ties between equal order values.
     */
    public String getDisplayName() {
        return getDisplayName(false);
    }

    public Spanned getDisplayNameAsSpanned() {
        // Wraps the certificate number in strong tags before Html.fromHtml parses it, so the
        // number renders bold, for example "<strong>A1</strong> Brakes".
        return Html.fromHtml(getDisplayName(true));
    }

    public int getLockOutPeriod() {
        return lock_out_period;
    }

    public int getMaximumQuestions() {
        return maximum_questions;
    }

    public int getMinimumCreditsRequired() {
        return minimum_credits_required;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public int getQuestionsPerPeriod() {
        return questions_per_period;
    }

    public int getRemedialDelay() {
        return remedial_delay;
    }

    public int getSecondsPerQuestion() {
        return seconds_per_question;
    }

    public boolean isTrial() {
        return is_trial;
    }

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    public void setCertificateNumber(String certificate_number) {
        this.certificate_number = certificate_number;
    }

    public void setDaysInPeriod(int days_in_period) {
        this.days_in_period = days_in_period;
    }

    public void setDescriptionHtml(String description_html) {
        this.description_html = description_html;
    }

    public void setIsTrial(boolean is_trial) {
        this.is_trial = is_trial;
    }

    public void setLockOutPeriod(int lock_out_period) {
        this.lock_out_period = lock_out_period;
    }

    public void setMaximumQuestions(int maximum_questions) {
        this.maximum_questions = maximum_questions;
    }

    public void setMinimumCreditsRequired(int minimum_credits_required) {
        this.minimum_credits_required = minimum_credits_required;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setQuestionsPerPeriod(int questions_per_period) {
        this.questions_per_period = questions_per_period;
    }

    public void setRemedialDelay(int remedial_delay) {
        this.remedial_delay = remedial_delay;
    }

    public void setSecondsPerQuestion(int seconds_per_question) {
        this.seconds_per_question = seconds_per_question;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base class fields go first; the Parcel constructor calls super(in) and then reads
        // seconds_per_question, name and certificate_number in this same order, otherwise every
        // later read would shift.
        super.writeToParcel(dest, flags);
        dest.writeInt(seconds_per_question);
        dest.writeString(name);
        dest.writeString(certificate_number);
    }

    /**
     * Parcelable entry point that rebuilds each instance through the Parcel constructor.
     */
    public static final Parcelable.Creator<CertificationAsset> CREATOR
            = new Parcelable.Creator<CertificationAsset>() {
        @Override
        public CertificationAsset createFromParcel(Parcel in) {
            return new CertificationAsset(in);
        }

        @Override
        public CertificationAsset[] newArray(int size) {
            return new CertificationAsset[size];
        }
    };

    /**
     * Fills fields from whichever columns the cursor holds; getColumnIndex returns -1 for an
     * absent column, and that field keeps its default of 0, null or false, so a narrow projection
     * still yields an object.
     */
    public CertificationAsset(Cursor cursor) {
        super(cursor);

        int columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1) {
            name = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("category_id");
        if (columnIndex != -1) {
            category_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("certificate_number");
        if (columnIndex != -1) {
            certificate_number = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("maximum_questions");
        if (columnIndex != -1) {
            maximum_questions = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("minimum_credits_required");
        if (columnIndex != -1) {
            minimum_credits_required = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("questions_per_period");
        if (columnIndex != -1) {
            questions_per_period = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("lock_out_period");
        if (columnIndex != -1) {
            lock_out_period = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("days_in_period");
        if (columnIndex != -1) {
            days_in_period = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("remedial_delay");
        if (columnIndex != -1) {
            remedial_delay = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("description_html");
        if (columnIndex != -1) {
            description_html = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("seconds_per_question");
        if (columnIndex != -1) {
            seconds_per_question = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("sort_order");
        if (columnIndex != -1) {
            order = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("is_trial");
        if (columnIndex != -1) {
            // Any stored value other than 1, including 0, reads as false.
            is_trial = (cursor.getInt(columnIndex) == 1);
        }
    }

    /**
     * Get a display friendly name.
     *
     * @param htmlFormat true to include html formatting.
     * @return Display name.
     */
    private String getDisplayName(boolean htmlFormat) {
        // Joins number and name with a space only when both are present: number "A1" with name
        // "Brakes" gives "A1 Brakes", the number alone gives "A1", the name alone gives "Brakes",
        // and both empty or null give an empty string.
        boolean isCertificationNumberEmpty = TextUtils.isEmpty(certificate_number);
        boolean isNameEmpty = TextUtils.isEmpty(name);

        String certificateNumber = isCertificationNumberEmpty ? "" : certificate_number;
        // When the number is empty, the final expression returns only the name, so this wrapped
        // text is dropped and no empty tag pair appears.
        if (htmlFormat) {
            certificateNumber = "<strong>" + certificateNumber + "</strong>";
        }
        String nameString = isNameEmpty ? "" : name;

        return isCertificationNumberEmpty ? nameString : certificateNumber + (isNameEmpty ? "" : " ") + nameString;
    }

    public CertificationAsset(Parcel in) {
        // Mirrors writeToParcel: base fields first, then seconds_per_question, name and
        // certificate_number.
        super(in);
        seconds_per_question = in.readInt();
        name = in.readString();
        certificate_number = in.readString();
    }
}
