// Stand-in for the MPAndroidChart library, written from the app's calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A horizontal line across the chart at a fixed value of the left axis. */
public class LimitLine {

    private final float limit;
    private int lineColor = Color.RED;
    private float lineWidth = 1f;

    public LimitLine(float limit) {
        this.limit = limit;
    }

    public float getLimit() {
        return limit;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }
}
