// Stand-in for MPAndroidChart (com.github.mikephil.charting): the legend of a chart.
package com.github.mikephil.charting.components;

/**
 * The chart legend.
 */
public class Legend extends ComponentBase {
}
