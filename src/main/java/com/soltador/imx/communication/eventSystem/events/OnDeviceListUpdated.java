package com.soltador.imx.communication.eventSystem.events;

import com.soltador.imx.communication.dataModels.IMxDevice;

import java.util.ArrayList;

/**
 * Event triggered when the device list needs to be updated
 */
public class OnDeviceListUpdated extends Events {
    private ArrayList<IMxDevice> devices;

    public OnDeviceListUpdated(ArrayList<IMxDevice> devices) {
        this.devices = devices;
    }

    public ArrayList<IMxDevice> getDevices() { return devices; }
}
