/*
 * Creates a SAT report row for each list position from the injected context, then binds it to the
 * channel at that position together with one flag shared by all rows.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.soltador.skf_imx_8.customViews.viewgroups.SATReportPDFRow;
import com.soltador.skf_imx_8.customViews.viewgroups.SATReportPDFRow_;
import com.soltador.skf_imx_8.dataModels.Channel;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Lists channels as SATReportPDFRow rows of the SAT report. Rows read the AC flag when they are
 * bound.
 */
@EBean
public class SATReportPDFAdapter extends RecyclerViewAdapterBase<Channel, SATReportPDFRow> {

    @RootContext
    Context context;

    /**
     * Defaults to false. The setter does not notify the adapter, so a change reaches only rows
     * bound after it.
     */
    private boolean satEnabledAC = false;

    public void setSatEnabledAC(boolean satEnabledAC) {
        this.satEnabledAC = satEnabledAC;
    }

    @Override
    protected SATReportPDFRow onCreateItemView(ViewGroup parent, int viewType) {
        // Every row comes from the generated builder with the root context, whatever the viewType.
        return SATReportPDFRow_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<SATReportPDFRow> holder, int position) {
        SATReportPDFRow satReportPDFRow = holder.getView();
        Channel channel = items.get(position);

        satReportPDFRow.bind(channel, satEnabledAC);
    }
}
