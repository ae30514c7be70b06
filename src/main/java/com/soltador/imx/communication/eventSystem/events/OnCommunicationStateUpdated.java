/*
 * Bus event reporting two flags together, whether device scanning is running and whether Bluetooth
 * is enabled, both fixed in the constructor.
 */
package com.soltador.imx.communication.eventSystem.events;

/**
 * Get events when the device discovery states change
 */
public class OnCommunicationStateUpdated extends Events
{
    private boolean scanning;
    private boolean bluetoothEnabled;

    public OnCommunicationStateUpdated(boolean scanning, boolean bluetoothEnabled)
    {
        this.scanning = scanning;
        this.bluetoothEnabled = bluetoothEnabled;
    }

    public boolean isScanning()
    {
        return scanning;
    }

    public boolean isBluetoothEnabled() {
        return bluetoothEnabled;
    }
}
