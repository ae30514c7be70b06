/*
 * Shows one SensorRow per sensor container, built with the stored context.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.soltador.skf_imx_8.dataModels.SensorContainer;

public class SensorAdapter extends RecyclerViewAdapterBase<SensorContainer, SensorRow> {

    Context context;

    @Override
    protected SensorRow onCreateItemView(ViewGroup parent, int viewType) {
        return SensorRow_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<SensorRow> holder, int position) {
        SensorRow componentRow = holder.getView();
        SensorContainer sensorContainer = items.get(position);
        // Only the final row gets bottom spacing; with four containers, only position 3 shows it.
        componentRow.enableExtraSpacingAtTheBottom(position == items.size()-1);
        componentRow.bind(sensorContainer);
    }
}
