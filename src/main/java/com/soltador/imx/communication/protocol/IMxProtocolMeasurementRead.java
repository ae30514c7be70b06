/*
 * Callback receiving each parsed measurement; a null measurement is passed when the command stops
 * reading.
 */
package com.soltador.imx.communication.protocol;

import com.soltador.imx.communication.dataModels.IMxMeasurement;

public interface IMxProtocolMeasurementRead {
    public void onMeasurementRead(IMxProtocolCommand command, IMxMeasurement measurement);
}
