/*
 * Callback for connection state changes and for transmit progress, given as value out of maxValue.
 */
package com.soltador.imx.communication.dataModels;

public interface IMxBLEConnectionHandler {
    void onConnectionUpdated(IMxGeneral.BLEConnection connection);

    void onDataTransmitProgress(int value, int maxValue);
}
