/*
 * Event carrying the selected ChartCard.ChartType in a public, mutable field.
 */
package com.soltador.skf_imx_8.eventSystem.events;

import com.soltador.skf_imx_8.customViews.viewgroups.ChartCard;

public class OnChartSelected {
    public ChartCard.ChartType chartType;

    public OnChartSelected(ChartCard.ChartType chartType) {
        this.chartType = chartType;
    }
}
