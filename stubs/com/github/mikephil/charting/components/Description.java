/*
 * Stand-in for MPAndroidChart's Description (MPAndroidChart is not served from Maven Central):
 * whether the chart shows a description. The stand-in chart has no description text, so it
 * only keeps the setting.
 */
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
