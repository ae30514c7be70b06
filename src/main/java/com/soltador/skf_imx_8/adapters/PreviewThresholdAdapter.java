/*
 * Binds threshold rows for one measurement point into a list. The point is set apart from the
 * rows, and binding does nothing until it is set, so call setMeasurementPoint before setItems,
 * whose notifyDataSetChanged triggers the binding.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.soltador.skf_imx_8.customViews.viewgroups.PreviewThresholdView;
import com.soltador.skf_imx_8.customViews.viewgroups.PreviewThresholdView_;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.Threshold;
import com.soltador.skf_imx_8.dataModels.TrendComponent;

public class PreviewThresholdAdapter extends RecyclerViewAdapterBase<Threshold, PreviewThresholdView> {

    Context context;

    private MeasurementPoint point = null;

    @Override
    protected PreviewThresholdView onCreateItemView(ViewGroup parent, int viewType) {
        return PreviewThresholdView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<PreviewThresholdView> holder, int position) {
        if (point != null) {
            PreviewThresholdView dashboardThreshold = holder.getView();

            Threshold threshold = items.get(position);
            // Only the last row gets the input string, and only when the channel is non-negative:
            // with three thresholds and channel 0, only position 2 gets true, while channel -1
            // gives false on every row.
            boolean shouldShowInputString = point.getUsingInputFromChannel() >= 0 && position == (items.size() - 1);

            TrendComponent comp = null;
            // The loop never breaks, so if several components hold this threshold the last one
            // wins; comp stays null when none holds it.
            for (TrendComponent c : point.getTrendComponents()) {
                if (c.getThresholds().contains(threshold)) {
                    comp = c;
                }
            }
            dashboardThreshold.bind(point, comp, threshold, point.getTrendComponents().size() > 1, shouldShowInputString);
        }
    }

    public void setMeasurementPoint(MeasurementPoint point) {
        this.point = point;
    }
}
