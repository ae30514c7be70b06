/*
 * Formats axis values either as whole numbers or with up to six decimal places, chosen once
 * through the constructor flag.
 */
package com.soltador.skf_imx_8.customViews.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public class DecimalChartValueFormatter implements IAxisValueFormatter {

    private DecimalFormat sixDecimalsFormatter;
    private DecimalFormat integerFormatter;

    private boolean forceInteger = false;

    /**
     * "#.######" drops trailing zeros, so 2.5f prints "2.5"; "#" rounds with DecimalFormat's
     * default half-even mode, so 2.5f prints "2".
     */
    public DecimalChartValueFormatter(boolean forceInteger) {
        sixDecimalsFormatter = new DecimalFormat("#.######");
        integerFormatter = new DecimalFormat("#");
        this.forceInteger = forceInteger;
    }
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // forceInteger rounds the output to a whole number.
        return  forceInteger ? integerFormatter.format(value) : sixDecimalsFormatter.format(value);
    }
}
