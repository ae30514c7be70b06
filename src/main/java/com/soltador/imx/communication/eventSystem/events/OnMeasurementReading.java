/*
 * Bus event pairing a device with one measurement read from it; both are public fields set in the
 * constructor, with no getters.
 */
package com.soltador.imx.communication.eventSystem.events;

import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.imx.communication.dataModels.IMxMeasurement;

/**
 * Event triggered when a measurement point is being read
 */
public class OnMeasurementReading extends Events
{
    public IMxDevice device;
    public IMxMeasurement measurement;

    public OnMeasurementReading(IMxDevice device, IMxMeasurement measurement)
    {
        this.device = device;
        this.measurement = measurement;
    }
}
