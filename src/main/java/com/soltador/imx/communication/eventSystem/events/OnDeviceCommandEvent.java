package com.soltador.imx.communication.eventSystem.events;

import com.soltador.imx.communication.dataModels.IMxDevice;

/**
 * Event triggered when a device command response has been received
 */
public class OnDeviceCommandEvent extends Events
{
    public IMxDevice device;

    public OnDeviceCommandEvent(IMxDevice device) {
        this.device = device;
    }

    public IMxDevice getDevice() {
        return device;
    }
}
