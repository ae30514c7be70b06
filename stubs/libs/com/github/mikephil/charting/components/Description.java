// Stand-in for the MPAndroidChart library, written from the app's calls.
package com.github.mikephil.charting.components;

/** The chart's description text; the stand-in draws none. */
public class Description extends ComponentBase {
}
