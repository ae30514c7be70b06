/*
 * Labels axis values multiplied by a fixed rate, and prints the raw value when the rate is zero.
 */
package com.soltador.skf_imx_8.customViews.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class RateValueFormatter implements IAxisValueFormatter {

    float rate;

    public RateValueFormatter(float rate) {
        this.rate = rate;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Without this check a zero rate would print every label as 0.0.
        if (rate==0)
            return value+"";
        return value*rate+"";
    }
}
