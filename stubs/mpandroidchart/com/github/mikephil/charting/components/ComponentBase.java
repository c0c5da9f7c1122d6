// Stand-in for MPAndroidChart (com.github.mikephil.charting): base of the chart parts that can be switched off.
package com.github.mikephil.charting.components;

/**
 * A chart part (axis, legend, description) that can be enabled or disabled.
 */
public abstract class ComponentBase {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
