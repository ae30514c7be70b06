/*
 * Adapter that shows measurement points as LiveMeasurementPointView rows, each built with the
 * injected context. onBindViewHolder hands the row both the point and its adapter position. The
 * position a row holds is therefore the one from its last bind, and a moved item is reflected only
 * once its row is bound again.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.soltador.skf_imx_8.customViews.viewgroups.LiveMeasurementPointView;
import com.soltador.skf_imx_8.customViews.viewgroups.LiveMeasurementPointView_;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class LiveMeasurementPointAdapter extends RecyclerViewAdapterBase<MeasurementPoint, LiveMeasurementPointView> {
    @RootContext
    Context context;

    @Override
    protected LiveMeasurementPointView onCreateItemView(ViewGroup parent, int viewType) {
        return LiveMeasurementPointView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<LiveMeasurementPointView> holder, int position) {
        LiveMeasurementPointView liveMeasurementPointView = holder.getView();
        MeasurementPoint measurementPoint = items.get(position);

        liveMeasurementPointView.bind(measurementPoint, position);
    }
}
