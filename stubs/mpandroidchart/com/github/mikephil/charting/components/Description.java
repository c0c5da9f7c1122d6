// Stand-in for MPAndroidChart (com.github.mikephil.charting): the description text of a chart.
package com.github.mikephil.charting.components;

/**
 * The chart description text.
 */
public class Description extends ComponentBase {
}
