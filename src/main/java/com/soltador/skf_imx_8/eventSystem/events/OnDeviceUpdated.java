package com.soltador.skf_imx_8.eventSystem.events;

import com.soltador.skf_imx_8.dataModels.Device;

/**
 * Carries the app-level device after it changed. All subscribers share this one instance.
 */
public class OnDeviceUpdated {
    public Device device;

    public OnDeviceUpdated(Device device) {
        this.device = device;
    }
}
