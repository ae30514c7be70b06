/*
 * Shows one SensorParameter as a row of two text views, the name and the value, both taken for the
 * measurement system that dataHolder prefers, or hides the whole row when that value is null. The
 * parameter, value and dataHolder fields are not assigned here, so bind needs them filled first.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltador.skf_imx_8.dataModels.SensorParameter;
import com.soltador.skf_imx_8.dataholder.DataHolder;

import java.text.DecimalFormat;

public class SensorParameterView extends RelativeLayout {

    TextView parameter;

    TextView value;

    private DecimalFormat twoDecimalsFormatter;

    DataHolder dataHolder;

    private String stringValue;


    public SensorParameterView(Context context) {
        super(context);
    }

    public void bind(SensorParameter sensorParameter){

        if(sensorParameter.getValue(dataHolder.getPreferredMeasurementSystem()) == null){
            setVisibility(GONE);
        }else {
            parameter.setText(sensorParameter.getName(dataHolder.getPreferredMeasurementSystem()));

            // "#.##" keeps at most two decimals and drops trailing zeros, so 3.14159 shows as
            // "3.14" and 5.0 as "5".
            twoDecimalsFormatter = new DecimalFormat("#.##");
            Double parameterValue = sensorParameter.getValue(dataHolder.getPreferredMeasurementSystem());
            stringValue = twoDecimalsFormatter.format(parameterValue);

            value.setText(stringValue);
        }
    }

}
