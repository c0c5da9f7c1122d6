/*
 * Holds one user profile state as a key/value row joined with its configuration (id, display name,
 * data type) and classification name. An entry is built from a database Cursor, reading only the
 * columns that are present, or rebuilt from a Parcel, and it is saved back through ContentValues
 * to the user profile state entries content URI. The raw value is a string that callers read
 * according to data_type: a "date" is parsed with the yyyy-MM-dd API pattern, a "number" as an
 * int, and a "status" as a boolean. The Parcel constructor and writeToParcel must keep the same
 * field order after the BaseState part.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Nullable;

import org.apache.commons.lang3.time.DateFormatUtils;

public class UserProfileStateEntry extends BaseState {

    // region vars

    public static final String CLASSIFICATION_NAME = "classification_name";

    /**
     * Column alias for the configuration's data type; isValueDate, isValueNumber and isValueStatus
     * compare it against "date", "number" and "status", ignoring case.
     */
    public static final String DATA_TYPE = "data_type";

    /**
     * Used both to parse the stored value and to format a Calendar for the API, so both directions
     * share one layout.
     */
    private static final String DATE_FORMAT_API = "yyyy-MM-dd";

    /**
     * Besides formatting parsed dates, this pattern is returned lowercased ("mm/dd/yy") as the
     * placeholder when the value cannot be parsed.
     */
    private static final String DATE_FORMAT_USER_DISPLAY = "MM/dd/yy";

    public static final String DISPLAY_NAME = "display_name";

    /**
     * Joined columns are aliased to this class's constants so the Cursor constructor can find them
     * by those names; key and value keep their bare names, which is how that constructor looks
     * them up. The _id column is passed through
     * DatabaseContractHelper.formatQueryDistinctParameter.
     */
    public static final String[] PROJECTION = {
        DatabaseContractHelper.formatQueryDistinctParameter("user_profile_states._id"),
        "user_profile_states.key",
        "user_profile_states.value",
        "user_profile_configuration.id AS " + UserProfileStateEntry.USER_PROFILE_STATE_CONFIGURATION_ID,
        "user_profile_configuration.display_name AS " + UserProfileStateEntry.DISPLAY_NAME,
        "user_profile_configuration.data_type AS " + UserProfileStateEntry.DATA_TYPE,
        "classifications.name AS " + UserProfileStateEntry.CLASSIFICATION_NAME
    };

    public static final String USER_PROFILE_STATE_CONFIGURATION_ID = "user_profile_state_configuration_id";

    /**
     * Rebuilds entries through the Parcel constructor, so its read order governs unparcelling.
     */
    public static final Parcelable.Creator<UserProfileStateEntry> CREATOR = new Parcelable.Creator<UserProfileStateEntry>() {
        public UserProfileStateEntry createFromParcel(Parcel in) {
            return new UserProfileStateEntry(in);
        }
        public UserProfileStateEntry[] newArray(int size) {
            return new UserProfileStateEntry[size];
        }
    };

    private String classification_name;

    private String data_type;

    private String display_name;

    private String key;

    private String value;

    private int user_profile_state_configuration_id;

    // endregion vars


    // region constructors

    public UserProfileStateEntry() {
        // Do nothing.
    }

    /**
     * Every column is optional: when getColumnIndex returns -1 the field keeps its default (null,
     * or 0 for the configuration id). This lets the same constructor accept cursors with or
     * without the joined columns.
     */
    public UserProfileStateEntry(@NonNull Cursor cursor) {
        super(cursor);

        int columnIndex;

        columnIndex = cursor.getColumnIndex("key");
        if (columnIndex != -1) {
            key = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("value");
        if (columnIndex != -1) {
            value = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(DISPLAY_NAME);
        if (columnIndex != -1) {
            display_name = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(CLASSIFICATION_NAME);
        if (columnIndex != -1) {
            classification_name = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(DATA_TYPE);
        if (columnIndex != -1) {
            data_type = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(USER_PROFILE_STATE_CONFIGURATION_ID);
        if (columnIndex != -1) {
            // Read as an int, unlike the other columns, which are read as strings.
            user_profile_state_configuration_id = cursor.getInt(columnIndex);
        }
    }

    /**
     * Must read in exactly the order writeToParcel writes, after BaseState has consumed its own
     * part.
     */
    public UserProfileStateEntry(@NonNull Parcel in) {
        super(in);

        key = in.readString();
        value = in.readString();
        display_name = in.readString();
        classification_name = in.readString();
        data_type = in.readString();
        user_profile_state_configuration_id = in.readInt();
    }

    // endregion constructors


    // region getters & setters

    @Nullable
    private Date getValueAsDate() {
        // Returns null instead of throwing: a null value or text that does not match yyyy-MM-dd
        // raises an exception, which is logged and swallowed. Callers treat null as "not a date"
        // and fall back.
        Debug.v("value: %s", value);

        Date date = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_API, Locale.getDefault());
            date = sdf.parse(value);
        } catch (Exception e) {
            Debug.e(e);
        }

        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getClassificationName() {
        return classification_name;
    }

    /**
     * Only key and value are added to the base values; display name, data type, classification
     * name and configuration id come from joined columns and are not written back.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("key", getKey());
        values.put("value", getValue());
        return values;
    }

    public String getDataType() {
        return data_type;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserProfileStateEntries.CONTENT_URI;
    }

    public String getDisplayName() {
        return display_name;
    }

    /**
     * Does not touch value; it only formats the given calendar's time with the API pattern.
     */
    @NonNull
    public String getFormattedDateForApi(@NonNull Calendar calendar) {
        return DateFormatUtils.format(calendar.getTime(), DATE_FORMAT_API);
    }

    @NonNull
    public String getFormattedDateValueForUserDisplay() {
        // Never returns null: a parsed value is reformatted from yyyy-MM-dd to MM/dd/yy, and
        // anything else yields the lowercased pattern "mm/dd/yy" as a placeholder.
        Debug.v("value: %s", value);

        String formattedValue = null;

        // Attempt to format the date for display based on locale.
        Date valueAsDate = getValueAsDate();
        if (valueAsDate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_USER_DISPLAY, Locale.getDefault());
            formattedValue = sdf.format(valueAsDate);
        }

        // Fall back to the display pattern itself if the value could not be parsed.
        if (formattedValue == null) {
            // Reached when value is null or unparsable, so the caller shows the expected format
            // rather than an empty string.
            formattedValue = DATE_FORMAT_USER_DISPLAY;
        }

        // Make all letters lowercase.
        formattedValue = formattedValue.toLowerCase();

        Debug.v("formatted: %s", formattedValue);
        return formattedValue;
    }

    @NonNull
    public String getFormattedStatusValueForUserDisplay(@NonNull Context context, boolean valueIsEmpty) {
        // The valueIsEmpty flag wins over the stored value and selects the "add" text. Otherwise a
        // non-empty value gives "passed" when it reads as true and "unsuccessful" when it does
        // not. With no value the result stays "n/a".
        Debug.v("value: %s", value);

        String formattedValue = context.getString(R.string.user_profile_status_na);
        if (valueIsEmpty) {
            formattedValue = context.getString(R.string.user_profile_status_add);
        } else if (!TextUtils.isEmpty(value)) {
            // Any non-empty text other than "true" in some letter case, such as "yes" or "1",
            // counts as false here and shows "unsuccessful".
            if (getStatusIsTrue()) {
                formattedValue = context.getString(R.string.user_profile_status_passed);
            } else {
                formattedValue = context.getString(R.string.user_profile_status_unsuccessful);
            }
        }

        Debug.v("formatted: %s", formattedValue);
        return formattedValue;
    }

    public String getKey() {
        return key;
    }

    public boolean getStatusIsTrue() {
        // Boolean.parseBoolean is case-insensitive and returns false for null, so "TRUE" gives
        // true and null gives false.
        return Boolean.parseBoolean(value);
    }

    public int getUserProfileStateConfigurationId() {
        return user_profile_state_configuration_id;
    }

    public String getValue() {
        return value;
    }

    @NonNull
    public Calendar getValueAsCalenderDate() {
        // Starts from the current time, so an unparsable or null value yields "now" rather than
        // null; a parsed value replaces it with that date at local midnight.
        final Calendar currentDate = Calendar.getInstance();
        Date valueAsDate = getValueAsDate();
        if (valueAsDate != null) {
            currentDate.setTime(valueAsDate);
        }
        return currentDate;
    }

    public int getValueAsInt() {
        // Returns 0 when value is null or not a plain integer; for example "42" gives 42, while
        // "4.2" or "" give 0 after logging the exception.
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
            Debug.e(e);
        }
        return result;
    }

    public long getValueAsTime() {
        // Milliseconds since the epoch of the parsed date, or 0 when the value does not parse,
        // which is the same result as the epoch itself.
        long timeMillis = 0;

        Date valueAsDate = getValueAsDate();
        if (valueAsDate != null) {
            timeMillis= valueAsDate.getTime();
        }

        return timeMillis;
    }

    public boolean isValueDate() {
        // A null data_type makes each of these checks return false.
        return "date".equalsIgnoreCase(data_type);
    }

    public boolean isValueNumber() {
        return "number".equalsIgnoreCase(data_type);
    }

    public boolean isValueStatus() {
        return "status".equalsIgnoreCase(data_type);
    }

    public void setClassificationName(String classification_name) {
        this.classification_name = classification_name;
    }

    public void setDataType(String data_type) {
        this.data_type = data_type;
    }

    public void setDisplayName(String displayName) {
        this.display_name = displayName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUserProfileStateConfigurationId(int user_profile_state_configuration_id) {
        this.user_profile_state_configuration_id = user_profile_state_configuration_id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // endregion getters & setters


    // region overrides

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order, after the BaseState fields.
        super.writeToParcel(dest, flags);

        dest.writeString(key);
        dest.writeString(value);
        dest.writeString(display_name);
        dest.writeString(classification_name);
        dest.writeString(data_type);
        dest.writeInt(user_profile_state_configuration_id);
    }

    // endregion overrides

}
