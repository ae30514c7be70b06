/*
 * Event carrying two MeasurementPoints: the clicked point and one holding default values. Both are
 * fixed at construction and read through getters.
 */
package com.soltador.skf_imx_8.eventSystem.events;

import com.soltador.skf_imx_8.dataModels.MeasurementPoint;

public class OnFrequenciesClicked {
    private MeasurementPoint measurementPoint;
    private MeasurementPoint defaultValuesMeasurementPoint;

    /**
     * Both parameters have the same type, so passing them in swapped order still compiles.
     */
    public OnFrequenciesClicked(MeasurementPoint measurementPoint, MeasurementPoint defaultValuesMeasurementPoint){
        this.measurementPoint = measurementPoint;
        this.defaultValuesMeasurementPoint = defaultValuesMeasurementPoint;
    }


    public MeasurementPoint getMeasurementPoint() {
        return measurementPoint;
    }

    public MeasurementPoint getDefaultValuesMeasurementPoint() {
        return defaultValuesMeasurementPoint;
    }


}
