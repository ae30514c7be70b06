// Stand-in for the MPAndroidChart library, written from the app's calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * An axis: its range (set explicitly or taken from the data), its labels and their formatter, and
 * its limit lines.
 */
public abstract class AxisBase extends ComponentBase {

    private int labelCount = 6;
    private boolean forceLabels = false;
    private int textColor = Color.BLACK;
    private boolean drawGridLines = true;
    private int axisLineColor = Color.GRAY;
    private IAxisValueFormatter valueFormatter;
    private float customMinimum = Float.NaN;
    private float customMaximum = Float.NaN;
    private float axisMinimum = 0f;
    private float axisMaximum = 0f;
    private final List<LimitLine> limitLines = new ArrayList<>();

    public void setLabelCount(int count) {
        this.labelCount = count;
    }

    /** force is kept; the stand-in always spaces the labels evenly over the range. */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** Without a formatter set, values print with up to two decimals. */
    public String getFormattedLabel(float value) {
        if (valueFormatter == null) {
            return new DecimalFormat("#.##").format(value);
        }
        return valueFormatter.getFormattedValue(value, this);
    }

    public void setAxisMinimum(float min) {
        this.customMinimum = min;
    }

    public void setAxisMaximum(float max) {
        this.customMaximum = max;
    }

    /**
     * Takes the range from the data wherever no minimum or maximum was set. An empty range is
     * widened by 1 on each side so values can still be placed.
     */
    public void calculate(float dataMin, float dataMax) {
        axisMinimum = Float.isNaN(customMinimum) ? dataMin : customMinimum;
        axisMaximum = Float.isNaN(customMaximum) ? dataMax : customMaximum;
        if (axisMaximum - axisMinimum == 0f) {
            axisMinimum -= 1f;
            axisMaximum += 1f;
        }
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void addLimitLine(LimitLine limitLine) {
        limitLines.add(limitLine);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }
}
