// Stand-in for the MPAndroidChart library, written from the app's calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns an axis value into its label text. */
public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
