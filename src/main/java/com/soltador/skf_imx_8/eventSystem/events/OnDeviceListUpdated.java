package com.soltador.skf_imx_8.eventSystem.events;

import com.soltador.skf_imx_8.dataModels.Device;

import java.util.List;

/**
 * Carries the app-level device list after it changed. All subscribers share this one list.
 */
public class OnDeviceListUpdated {
    public List<Device> devices;

    public OnDeviceListUpdated(List<Device> devices) {
        this.devices = devices;
    }
}
