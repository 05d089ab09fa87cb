/*
 * Stand-in for MPAndroidChart's IBarDataSet (MPAndroidChart is not served from Maven Central):
 * a labelled series of bars.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {
    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    String getLabel();
}
