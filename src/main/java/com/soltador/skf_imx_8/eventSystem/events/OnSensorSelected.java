/*
 * Event carrying a selected SensorContainer. The container is given at construction and can be
 * swapped through the setter before subscribers read it.
 */
package com.soltador.skf_imx_8.eventSystem.events;

import com.soltador.skf_imx_8.dataModels.SensorContainer;

public class OnSensorSelected {
    private SensorContainer sensorContainer;

    public OnSensorSelected(SensorContainer sensorContainer) {
        this.sensorContainer = sensorContainer;
    }

    public SensorContainer getSensorContainer() {
        return sensorContainer;
    }

    public void setSensorContainer(SensorContainer sensorContainer) {
        this.sensorContainer = sensorContainer;
    }
}
