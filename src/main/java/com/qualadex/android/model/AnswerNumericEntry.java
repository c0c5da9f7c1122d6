package com.qualadex.android.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

/**
 * A numeric answer: either a decimal ({@code numeric}, with an optional {@code unit}) or a fraction
 * ({@code numerator} / {@code denominator}). Used both for the correct answer (the answer's text as JSON)
 * and for the user's answer (the flashcard state's raw answer data, {@link #toString()}).
 */
public class AnswerNumericEntry {

    private String numeric;
    private String numerator;
    private String denominator;
    private String unit;

    public AnswerNumericEntry() {
    }

    public String getDenominator() {
        return denominator;
    }

    public String getNumerator() {
        return numerator;
    }

    public String getNumeric() {
        return numeric;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * @return true when numerator and denominator are numbers and the denominator is not zero.
     */
    public boolean hasValidFractionalEntryData() {
        return isNumber(numerator) && isNumber(denominator) && Double.parseDouble(denominator) != 0;
    }

    /**
     * @return true when the decimal value is a number.
     */
    public boolean hasValidNumericEntryData() {
        return isNumber(numeric);
    }

    private static boolean isNumber(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void setDenominator(String denominator) {
        this.denominator = denominator;
    }

    public void setNumerator(String numerator) {
        this.numerator = numerator;
    }

    public void setNumeric(String numeric) {
        this.numeric = numeric;
    }

    /**
     * @return this entry as JSON, e.g. {@code {"numeric":"1.5"}}.
     */
    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
