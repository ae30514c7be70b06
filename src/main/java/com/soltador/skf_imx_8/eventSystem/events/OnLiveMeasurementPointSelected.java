/*
 * Event carrying the MeasurementPoint selected for live measurement, in a public field set by the
 * constructor.
 */
package com.soltador.skf_imx_8.eventSystem.events;

import com.soltador.skf_imx_8.dataModels.MeasurementPoint;

public class OnLiveMeasurementPointSelected {

    public OnLiveMeasurementPointSelected(MeasurementPoint measurementPoint){
        this.measurementPoint = measurementPoint;
    }

    public MeasurementPoint measurementPoint;

}
