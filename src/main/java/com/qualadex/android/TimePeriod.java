package com.qualadex.android;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An ISO-8601 period such as the billing periods of Play subscriptions ("P3D", "P1W", "P1M",
 * "P1Y", "P1Y2M10D").
 */
public class TimePeriod {

    private static final Pattern PATTERN = Pattern.compile(
            "([-+]?)P(?:([-+]?[0-9]+)Y)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)W)?(?:([-+]?[0-9]+)D)?",
            Pattern.CASE_INSENSITIVE);

    private static final int DAYS_PER_WEEK = 7;
    private static final int DAYS_PER_MONTH = 30;
    private static final int DAYS_PER_YEAR = 365;

    private final int mYears;
    private final int mMonths;
    private final int mWeeks;
    private final int mDays;

    private TimePeriod(int years, int months, int weeks, int days) {
        mYears = years;
        mMonths = months;
        mWeeks = weeks;
        mDays = days;
    }

    /**
     * Parses an ISO-8601 period of years, months, weeks and days.
     *
     * @throws IllegalArgumentException when the text is not such a period
     */
    @NonNull
    public static TimePeriod parse(@NonNull String text) {
        Debug.v(text);

        Matcher matcher = PATTERN.matcher(text.trim());
        if (!matcher.matches() || (matcher.group(2) == null && matcher.group(3) == null
                && matcher.group(4) == null && matcher.group(5) == null)) {
            throw new IllegalArgumentException("Not an ISO-8601 period: " + text);
        }
        int sign = "-".equals(matcher.group(1)) ? -1 : 1;
        return new TimePeriod(sign * toInt(matcher.group(2)), sign * toInt(matcher.group(3)),
                sign * toInt(matcher.group(4)), sign * toInt(matcher.group(5)));
    }

    private static int toInt(String group) {
        return group == null ? 0 : Integer.parseInt(group.startsWith("+") ? group.substring(1) : group);
    }

    /**
     * @return the length of the period in days (a week is 7 days, a month 30, a year 365)
     */
    public int getDays() {
        return mYears * DAYS_PER_YEAR + mMonths * DAYS_PER_MONTH + mWeeks * DAYS_PER_WEEK + mDays;
    }

    @NonNull
    @Override
    public String toString() {
        return "P" + mYears + "Y" + mMonths + "M" + mWeeks + "W" + mDays + "D";
    }
}
