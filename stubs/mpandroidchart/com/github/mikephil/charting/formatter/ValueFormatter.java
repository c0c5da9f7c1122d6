// Stand-in for MPAndroidChart (com.github.mikephil.charting): turns axis values into label text.
package com.github.mikephil.charting.formatter;

/**
 * Formats values for axis labels; subclasses override {@link #getFormattedValue(float)}.
 */
public abstract class ValueFormatter {

    /**
     * @return the label for the value
     */
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
