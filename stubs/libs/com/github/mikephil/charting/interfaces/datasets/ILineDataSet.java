// Stand-in for the MPAndroidChart library, written from the app's calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/** What the chart reads from a data set to draw and highlight it. */
public interface ILineDataSet {

    List<Entry> getValues();

    int getColor();

    float getLineWidth();

    int getHighLightColor();

    float getHighlightLineWidth();

    boolean isDrawHorizontalHighlightIndicatorEnabled();
}
