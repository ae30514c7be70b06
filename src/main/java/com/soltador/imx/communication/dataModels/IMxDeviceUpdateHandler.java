package com.soltador.imx.communication.dataModels;

import java.util.ArrayList;

/**
 * Listener type passed to the IMxDeviceBLE constructor and to addResultInList for each new device.
 */
public interface IMxDeviceUpdateHandler {
    /**
     * Interface to control of an IMx Device
     */
        /**
         * Update proximity, system flags, network status and configuration version number
         * for connected IMx device
         * @param device IMx Device
         */
        void onUpdate(IMxDevice device);
        /**
         * Notify that the list of IMx Devices has been updated
         */
        void onListUpdate(ArrayList<? extends IMxDevice> devices);
        /**
         * Report about result/progress of command
         * @param deviceMetaData
         */
        void onCommandEvent(IMxDevice deviceMetaData);
        /**
         * Show result of measurements reading
         * @param device
         * @param reading
         */
        void onMeasurementReading(IMxDevice device, IMxMeasurement reading);

}
