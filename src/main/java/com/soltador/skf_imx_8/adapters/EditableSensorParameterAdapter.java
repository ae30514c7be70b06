/*
 * Lists the displayable sensor parameters in sorted order as editable rows. When a temperature
 * limit row changes, it keeps the matching temperature bias parameter in step. Each bound row
 * reports edits through onTempChanged, which finds the offset parameter, the scale parameter and
 * the target bias row in the current items, then updates that row.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.soltador.skf_imx_8.dataModels.SensorParameter;
import com.soltador.skf_imx_8.dataModels.UnitValue;
import com.soltador.skf_imx_8.dataholder.DataHolder;

import java.util.Collections;
import java.util.List;

public class EditableSensorParameterAdapter extends RecyclerViewAdapterBase<SensorParameter, EditableSensorParameterView> implements EditableSensorParameterView.OnTempChangedListener {

    Context context;
    DataHolder dataHolder;

    @Override
    public void setItems(List<SensorParameter> items) {
        // Replaces the previous items, keeps only displayable parameters, and sorts them by
        // SensorParameter's natural order.
        this.items.clear();
        for (SensorParameter sensorParameter : items) {
            if (sensorParameter.isDisplayable()) {
                this.items.add(sensorParameter);
            }

        }
        Collections.sort(this.items);

        notifyDataSetChanged();
    }

    @Override
    protected EditableSensorParameterView onCreateItemView(ViewGroup parent, int viewType) {
        return EditableSensorParameterView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<EditableSensorParameterView> holder, int position) {
        SensorParameter sensorParameter = items.get(position);
        EditableSensorParameterView view = holder.getView();
        view.bind(sensorParameter);

        // The adapter is set as listener on every bind, because reused views keep the last
        // listener they were given.
        view.setOnTempChangedListener(this);
    }

    // Updates the matching temperature bias parameter when a temperature limit is edited.
    @Override
    public void onTempChanged(Double temp, SensorParameter.Preset presetIn) {

        // Only the temperature limits map to a bias parameter: TempMin gives TempBiasMin and
        // TempMax gives TempBiasMax. Any other preset ends here.
        SensorParameter.Preset presetOut = null;
        if (presetIn == SensorParameter.Preset.TempMin) {
            presetOut = SensorParameter.Preset.TempBiasMin;
        } else if (presetIn == SensorParameter.Preset.TempMax) {
            presetOut = SensorParameter.Preset.TempBiasMax;
        } else {
            return;
        }

        int outputPos = -1;
        Double offset = null;
        Double scale = null;
        // Offset and scale are read in metric units. If several items share a name, the last match
        // wins.
        for (int i = 0; i < items.size(); i++) {

            SensorParameter parameter = items.get(i);
            if (parameter.getRawName().equalsIgnoreCase("TempOffset")) {
                offset = parameter.getValue(UnitValue.MeasurementSystem.Metric);
            } else if (parameter.getRawName().equalsIgnoreCase("TempScale")) {
                scale = parameter.getValue(UnitValue.MeasurementSystem.Metric);
            } else if ((parameter.getRawName().equalsIgnoreCase(presetOut.toString()))) {
                outputPos = i;
            }
        }

        // Nothing changes unless the bias row, the offset and the scale were all found.
        if (outputPos < 0 || offset == null || scale == null) {
            return;
        }

        items.get(outputPos).setBiasValue(temp, offset, scale, dataHolder.getPreferredMeasurementSystem());
        notifyItemChanged(outputPos);
    }
}
