/*
 * Lists sensor parameters as rows, sorting the given list and keeping only the entries marked as
 * displayable.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.soltador.skf_imx_8.customViews.viewgroups.SensorParameterView;
import com.soltador.skf_imx_8.customViews.viewgroups.SensorParameterView_;
import com.soltador.skf_imx_8.dataModels.SensorParameter;

import java.util.Collections;
import java.util.List;

public class SensorParameterAdapter extends RecyclerViewAdapterBase<SensorParameter, SensorParameterView> {

    Context context;

    @Override
    public void setItems(List<SensorParameter> items) {
        // Sorts the caller's own list in place by the natural order of SensorParameter, so the
        // rows follow that order; a null list throws NullPointerException here.
        Collections.sort(items);
        // Only displayable parameters are shown
        this.items.clear();
        for (SensorParameter parameter : items) {
            if (parameter.isDisplayable()) {
                this.items.add(parameter);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected SensorParameterView onCreateItemView(ViewGroup parent, int viewType) {
        return SensorParameterView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<SensorParameterView>holder, int position) {
        holder.getView().bind(items.get(position));

    }
}
