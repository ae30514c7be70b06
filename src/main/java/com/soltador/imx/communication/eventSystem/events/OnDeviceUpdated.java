/*
 * Bus event wrapping the IMxDevice that changed; the public field and getDevice return the same
 * reference.
 */
package com.soltador.imx.communication.eventSystem.events;

import com.soltador.imx.communication.dataModels.IMxDevice;

/**
 * Event triggered when a device is updated
 */
public class OnDeviceUpdated extends Events
{
    public IMxDevice device;

    public OnDeviceUpdated(IMxDevice device) {
        this.device = device;
    }

    public IMxDevice getDevice() {
        return device;
    }
}
