/*
 * Stand-in for MPAndroidChart's ValueFormatter (MPAndroidChart is not served from Maven Central):
 * turns a chart value into the text drawn for it. Subclasses override getFormattedValue.
 */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("0.#");

    public String getFormattedValue(float value) {
        return format.format(value);
    }
}
