/*
 * Holds one user's account record and moves it between three forms. The first is the Gson-exposed
 * fields tied to the @Api path. The second is a ContentValues row built by getContentValues and
 * read back by the Cursor constructor. The third is a Parcel that carries only the id. Two users
 * are equal when their ids match, so equals and hashCode ignore every other field. The two date
 * fields are kept in seconds, but their getters and setters work in milliseconds, while the other
 * timestamps pass through unscaled.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.ExcludeSerialization;

import java.util.Objects;

@Api(path = "user")
public class UserAsset extends Asset {
    @Expose
    private int id;
    @Expose
    private String email;
    @Expose
    private String first_name;
    @Expose
    private String last_name;
    @Expose
    private String authentication_token;
    @Expose
    private String reset_password_token;
    @Expose
    private int longest_streak;
    @Expose
    private long last_reset_at;
    @Expose
    private boolean tester;
    @Expose
    private boolean previewer;
    @Expose
    private int sign_in_count;
    @Expose
    private boolean ab_test_opt_out;
    /**
     * Stored in seconds: setEstimatedTestDate divides by 1000 and getEstimatedTestDate multiplies
     * back, so any part of a second in the millisecond value is dropped.
     */
    @Expose
    private long estimated_test_date;
    /**
     * Stored in seconds like estimated_test_date, through the matching getter and setter.
     */
    @Expose
    private long expected_graduation_date;
    @ExcludeSerialization
    @Expose
    private String classification;
    @Expose
    private String account_type;
    @Expose
    private String institution;
    @Expose
    private long last_forced_mobile_data_reset_at;
    @Expose
    private String phone;

    private String password;
    private String adminLoginToken;
    private String facebookAuthenticationToken;

    public UserAsset() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        UserAsset userAsset = (UserAsset) object;

        // Identity is the id alone: two instances with id 7 are equal even if every other field
        // differs, and two instances that both still hold the default 0 are equal too.
        return id == userAsset.id;
    }

    public String getAccountType() {
        return account_type;
    }

    public String getAdminLoginToken() {
        return adminLoginToken;
    }

    public String getAuthenticationToken() {
        return authentication_token;
    }

    public String getClassification() {
        return classification;
    }

    /**
     * Builds one row whose column names match the ones the Cursor constructor looks up, so a row
     * written here and queried back restores the same fields; password and adminLoginToken are not
     * included.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        // Add fields.
        values.put("id", id);
        values.put("email", email);
        values.put("first_name", first_name);
        values.put("last_name", last_name);
        values.put("authentication_token", authentication_token);
        values.put("reset_password_token", reset_password_token);
        values.put("longest_streak", longest_streak);
        values.put("last_reset_at", last_reset_at);
        // Booleans go in as Boolean values, and the Cursor constructor reads them back with
        // getInt, treating only 1 as true.
        values.put("tester", tester);
        values.put("previewer", previewer);
        values.put("sign_in_count", sign_in_count);
        values.put("ab_test_opt_out", ab_test_opt_out);
        // The raw seconds values are stored, not the millisecond values the getters return, so the
        // Cursor constructor can assign them straight back without scaling.
        values.put("estimated_test_date", estimated_test_date);
        values.put("expected_graduation_date", expected_graduation_date);
        values.put("classification", classification);
        values.put("facebook_authentication_token", facebookAuthenticationToken);
        values.put("account_type", account_type);
        values.put("institution", institution);
        values.put("last_forced_mobile_data_reset_at", last_forced_mobile_data_reset_at);
        values.put("phone", phone);

        return values;
    }

    public String getEmail() {
        return email;
    }

    public long getEstimatedTestDate() {
        // Converts stored seconds to milliseconds: if 1999 was passed to the setter, 1 is stored
        // and 1000 comes back here.
        return estimated_test_date * 1000;
    }

    public long getExpectedGraduationDate() {
        return expected_graduation_date * 1000;
    }

    public String getFacebookAuthenticationToken() {
        return facebookAuthenticationToken;
    }

    public String getFirstName() {
        return first_name;
    }

    public int getId() {
        return id;
    }

    public String getInstitution() {
        return institution;
    }

    public long getLastForcedMobileDataResetAt() {
        return last_forced_mobile_data_reset_at;
    }

    public String getLastName() {
        return last_name;
    }

    public long getLastResetAt() {
        return last_reset_at;
    }

    public int getLongestStreak() {
        return longest_streak;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getResetPasswordToken() {
        return reset_password_token;
    }

    public int getSignInCount() {
        return sign_in_count;
    }

    @Override
    public int hashCode() {
        // Hashes only id, which keeps it consistent with equals.
        return Objects.hash(id);
    }

    public boolean isABTestOptOut() {
        return ab_test_opt_out;
    }

    public boolean isPreviewer() {
        return previewer;
    }

    public boolean isTester() {
        return tester;
    }

    public void setABTestOptOut(boolean aBTestOptOut) {
        ab_test_opt_out = aBTestOptOut;
    }

    public void setAccountType(String accountType) {
        account_type = accountType;
    }

    public void setAdminLoginToken(String adminLoginToken) {
        this.adminLoginToken = adminLoginToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        authentication_token = authenticationToken;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEstimatedTestDate(long estimatedTestDate) {
        // Integer division truncates toward zero, so sub-second precision is lost; see
        // getEstimatedTestDate for a worked value.
        estimated_test_date = estimatedTestDate / 1000;
    }

    public void setExpectedGraduationDate(long expectedGraduationDate) {
        expected_graduation_date = expectedGraduationDate / 1000;
    }

    public void setFacebookAuthenticationToken(String facebookAuthenticationToken) {
        this.facebookAuthenticationToken = facebookAuthenticationToken;
    }

    public void setFirstName(String firstName) {
        first_name = firstName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInstitution(String institution) {
        this.institution = institution;
    }

    public void setLastForcedMobileDataResetAt(long lastForcedMobileDataResetAt) {
        last_forced_mobile_data_reset_at = lastForcedMobileDataResetAt;
    }

    public void setLastName(String lastName) {
        last_name = lastName;
    }

    public void setLastResetAt(long lastResetAt) {
        last_reset_at = lastResetAt;
    }

    public void setLongestStreak(int longestStreak) {
        longest_streak = longestStreak;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPreviewer(boolean isPreviewer) {
        previewer = isPreviewer;
    }

    public void setResetPasswordToken(String resetPasswordToken) {
        reset_password_token = resetPasswordToken;
    }

    public void setSignInCount(int signInCount) {
        sign_in_count = signInCount;
    }

    public void setTester(boolean isTester) {
        tester = isTester;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only id, and the Parcel constructor reads only that one int, so every other field
        // arrives as its default (0, false or null) on the receiving side.
        dest.writeInt(id);
    }

    // Read only the columns present in the cursor.
    public UserAsset(Cursor cursor) {
		// Each field is filled only when getColumnIndex finds its column; a projection that leaves
		// a column out leaves that field at its default. The cursor must already be positioned on
		// a row for the getters to read it.
		int columnIndex = -1;

		if ((columnIndex = cursor.getColumnIndex("id")) != -1) {
			id = cursor.getInt(columnIndex);
		}
		if ((columnIndex = cursor.getColumnIndex("email")) != -1) {
			email = cursor.getString(columnIndex);
		}
		if ((columnIndex = cursor.getColumnIndex("first_name")) != -1) {
			first_name = cursor.getString(columnIndex);
		}
		if ((columnIndex = cursor.getColumnIndex("last_name")) != -1) {
			last_name = cursor.getString(columnIndex);
		}
		if ((columnIndex = cursor.getColumnIndex("authentication_token")) != -1) {
			authentication_token = cursor.getString(columnIndex);
		}
		if ((columnIndex = cursor.getColumnIndex("reset_password_token")) != -1) {
			reset_password_token = cursor.getString(columnIndex);
		}
		if ((columnIndex = cursor.getColumnIndex("longest_streak")) != -1) {
			longest_streak = cursor.getInt(columnIndex);
		}
		if ((columnIndex = cursor.getColumnIndex("last_reset_at")) != -1) {
			last_reset_at = cursor.getLong(columnIndex);
		}
		if ((columnIndex = cursor.getColumnIndex("tester")) != -1) {
			// Any stored integer other than 1 gives false, so a value of 2 reads back as false.
			tester = cursor.getInt(columnIndex) == 1;
		}
		if ((columnIndex = cursor.getColumnIndex("previewer")) != -1) {
			previewer = cursor.getInt(columnIndex) == 1;
		}
		if ((columnIndex = cursor.getColumnIndex("sign_in_count")) != -1) {
			sign_in_count = cursor.getInt(columnIndex);
		}
		if ((columnIndex = cursor.getColumnIndex("ab_test_opt_out")) != -1) {
			ab_test_opt_out = cursor.getInt(columnIndex) == 1;
		}
		if ((columnIndex = cursor.getColumnIndex("estimated_test_date")) != -1) {
			estimated_test_date = cursor.getLong(columnIndex);
		}
		if ((columnIndex = cursor.getColumnIndex("expected_graduation_date")) != -1) {
			expected_graduation_date = cursor.getLong(columnIndex);
		}
		if ((columnIndex = cursor.getColumnIndex("classification")) != -1) {
			classification = cursor.getString(columnIndex);
		}
		if ((columnIndex = cursor.getColumnIndex("facebook_authentication_token")) != -1) {
			facebookAuthenticationToken = cursor.getString(columnIndex);
		}
		if ((columnIndex = cursor.getColumnIndex("account_type")) != -1) {
			account_type = cursor.getString(columnIndex);
		}
		if ((columnIndex = cursor.getColumnIndex("institution")) != -1) {
			institution = cursor.getString(columnIndex);
		}
		if ((columnIndex = cursor.getColumnIndex("last_forced_mobile_data_reset_at")) != -1) {
			last_forced_mobile_data_reset_at = cursor.getLong(columnIndex);
		}
		if ((columnIndex = cursor.getColumnIndex("phone")) != -1) {
			phone = cursor.getString(columnIndex);
		}
    }

    protected UserAsset(Parcel in) {
        // Must read exactly what writeToParcel wrote, which is one int for id.
        this.id = in.readInt();
    }

    /**
     * Rebuilds instances through the Parcel constructor, so a parceled user keeps only its id.
     */
    public static final Parcelable.Creator<UserAsset> CREATOR = new Parcelable.Creator<UserAsset>() {
        @Override
        public UserAsset createFromParcel(Parcel source) {
            return new UserAsset(source);
        }

        @Override
        public UserAsset[] newArray(int size) {
            return new UserAsset[size];
        }
    };
}
