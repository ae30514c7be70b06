/*
 * Holds one coloured segment of the status bar: its area type, its share of the bar in percent,
 * and the value range it covers. The four-argument constructor orders the two values so startValue
 * is the smaller, then computes the share against the given total. For example, values 20 and 10
 * with total 120 give start 10, end 20 and 8.33 percent.
 */
package com.soltador.skf_imx_8.customViews.StatusBar;

public class ProgressItem {
    public enum AreaType {
        Neutral,
        Positive,
        Alert,
        Danger
    }

    private AreaType areaType = AreaType.Neutral;
    private float progressItemPercentage;

    private float startValue;
    private float endValue;
    /**
     * Defaults to true, so each segment draws its starting tick below the bar unless the caller
     * switches it off.
     */
    private boolean footStart = true;

    /**
     * Leaves startValue and endValue at 0; StatusBar uses this form for its single Neutral
     * segment.
     */
    public ProgressItem(AreaType type, float progressInPercentage)
    {
        this.areaType = type;
        this.progressItemPercentage = progressInPercentage;
    }

    // Builds an area between two values; its percentage is relative to the given total range
    public ProgressItem(AreaType type, float value1, float value2, float total)
    {
        this.areaType = type;
        this.startValue = Math.min(value1, value2);
        this.endValue = Math.max(value1, value2);
        this.progressItemPercentage = (Math.abs(this.startValue - this.endValue) * 100)/total;
    }

    public void setFootStart(boolean footStart) {
        this.footStart = footStart;
    }

    public boolean isFootStart() {
        return footStart;
    }

    public AreaType getAreaType() {
        return this.areaType;
    }

    public float getProgressItemPercentage() {
        return progressItemPercentage;
    }

    public float getStartValue() {
        return startValue;
    }

    public float getEndValue() {
        return endValue;
    }

}
