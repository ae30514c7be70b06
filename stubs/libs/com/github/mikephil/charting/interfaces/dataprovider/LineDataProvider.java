// Stand-in for the MPAndroidChart library, written from the app's calls.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

/** A chart that holds line data. */
public interface LineDataProvider {

    LineData getData();
}
