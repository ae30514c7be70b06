/*
 * Edits the parameters of one sensor in a vertical list and checks them. setData keeps the sensor,
 * fills the title texts and hands the sensor's parameter list to the adapter. getValidation later
 * reads each laid-out row back, writes valid values into the sensor's own parameters and checks
 * two min/max ranges. Because of this, getUpdatedSensor returns the same sensor object carrying
 * those edits. The view is registered on the bus while attached to a window. The adapter, data
 * holder and bus are assigned by SensorDataView_ before any of this runs.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.adapters.EditableSensorParameterAdapter;
import com.soltador.skf_imx_8.adapters.EditableSensorParameterView;
import com.soltador.skf_imx_8.dataModels.Sensor;
import com.soltador.skf_imx_8.dataModels.SensorParameter;
import com.soltador.skf_imx_8.dataholder.DataHolder;
import com.soltador.skf_imx_8.eventSystem.OttoBus;
import com.soltador.skf_imx_8.utils.Validation;

public class SensorDataView extends LinearLayout {

    TextView title;
    TextView sensorTypeText;
    RecyclerView parameterList;

    EditableSensorParameterAdapter adapter;
    DataHolder dataHolder;
    OttoBus bus;

    private Sensor sensor;

    public SensorDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This registration is paired with the unregister in onDetachedFromWindow, so the view
        // receives bus events only while it is attached.
        bus.register(this);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bus.unregister(this);
    }

    /**
     * The sensor must be non-null; it is kept for getValidation and getUpdatedSensor. When the
     * sensor is not paired with another, the channel title is hidden. On API 23 and later, where
     * setTextAppearance(int) exists, the type text also takes the card title style.
     */
    public void setData(String titleString, Sensor s, boolean pairedWithOthers) {
        sensor = s;

        title.setText(titleString);
        sensorTypeText.setText(sensor.getLocalizedType(getContext()) + " " + getContext().getString(R.string.parameters));

        if (!pairedWithOthers) {
            title.setVisibility(GONE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                sensorTypeText.setTextAppearance(R.style.CardTitleStyle);
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter.setItems(s.getSensorParameters());
        parameterList.setLayoutManager(layoutManager);
        parameterList.setAdapter(adapter);
    }

    public Validation getValidation() {
        Validation v = new Validation();

        // Min and max limits are collected so that min can be checked not to exceed max.
        double min = 0;
        double max = 0;
        double tempMin = 0;
        double tempMax = 0;

        // Each adapter row is matched to the first sensor parameter with the same preset, and the
        // break stops the search there. Rows with no match are skipped.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            SensorParameter p = adapter.getItem(i);

            for (SensorParameter existingParam : sensor.getSensorParameters()) {
                if (existingParam.getPreset() == p.getPreset()) {

                    // Reads the row view at position i; a row that is not laid out keeps its
                    // stored value.
                    EditableSensorParameterView view = (EditableSensorParameterView) parameterList.getLayoutManager().findViewByPosition(i);
                    if (view != null) {
                        Validation rowValidation = view.validate();

                        if (!rowValidation.isValid()) {
                            v.setErrorMessage(rowValidation.getErrorMessage());
                        } else {
                            // Only values that passed row validation are stored, and they are
                            // stored using the preferred measurement system.
                            existingParam.setValue(view.getEditTextValue(), dataHolder.getPreferredMeasurementSystem());
                        }
                    }

                    // The limits are read after any update. An edited visible row therefore counts
                    // with its new value, and a row that is not laid out counts with its stored
                    // value.
                    if (existingParam.getPreset() == SensorParameter.Preset.AccBiasMin) {
                        min = existingParam.getValue(dataHolder.getPreferredMeasurementSystem());
                    }
                    if (existingParam.getPreset() == SensorParameter.Preset.AccBiasMax) {
                        max = existingParam.getValue(dataHolder.getPreferredMeasurementSystem());
                    }
                    if (existingParam.getPreset() == SensorParameter.Preset.TempMin) {
                        tempMin = existingParam.getValue(dataHolder.getPreferredMeasurementSystem());
                    }
                    if (existingParam.getPreset() == SensorParameter.Preset.TempMax) {
                        tempMax = existingParam.getValue(dataHolder.getPreferredMeasurementSystem());
                    }

                    break;
                }
            }
        }

        // Limits whose presets are absent stay 0, so 0 < 0 is false and no error is set. With
        // AccBiasMin 5 and AccBiasMax 2, the check 2 < 5 sets the error.
        if (max < min) {
            //Invalid range
            v.setErrorMessage(getContext().getString(R.string.error_bias_max_min));
        }

        if (tempMax < tempMin) {
            //Invalid range
            v.setErrorMessage(getContext().getString(R.string.error_bias_max_min));
        }

        return v;
    }

    public Sensor getUpdatedSensor() {
        return sensor;
    }
}
