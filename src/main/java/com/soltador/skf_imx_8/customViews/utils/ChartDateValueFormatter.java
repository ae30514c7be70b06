/*
 * Formats chart axis values as HH:mm:ss times taken from the list passed to setDates, and gives an
 * empty label when no date matches.
 */
package com.soltador.skf_imx_8.customViews.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChartDateValueFormatter implements IAxisValueFormatter {

    private ArrayList<Date> dates;

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Values are 1-based positions truncated to int, so 3.7 reads dates[2]; 0, negative values
        // and values past the list size give "".
        if(dates!=null && dates.size()>=(int)value && ((int)value-1)>=0 && ((int)value-1)<=(dates.size()-1)){
            Date date = dates.get((int)value-1);
            return new SimpleDateFormat("HH:mm:ss").format(date);
        }
        return "";
    }

    public void setDates(ArrayList<Date> dates) {
        this.dates = dates;
    }
}
