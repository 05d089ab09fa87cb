/*
 * Stand-in for MPAndroidChart's XAxis (MPAndroidChart is not served from Maven Central):
 * how the bars' positions are labelled. With granularity enabled, labels stand at least
 * the granularity apart.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class XAxis {
    private boolean granularityEnabled;
    private float granularity = 1f;
    private ValueFormatter valueFormatter = new ValueFormatter();

    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    public void setGranularityEnabled(boolean enabled) {
        this.granularityEnabled = enabled;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
