// Stand-in for the MPAndroidChart library, written from the app's calls.
package com.github.mikephil.charting.components;

/** The chart's legend; the stand-in draws none. */
public class Legend extends ComponentBase {
}
