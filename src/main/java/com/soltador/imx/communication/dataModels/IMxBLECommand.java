/*
 * Describes one Bluetooth GATT operation: a read, a write or a notify/indicate toggle on a
 * characteristic, with optional payload bytes. Whoever carries out the operation calls
 * setComplete, which marks it done. Only WRITE commands that carry a completion report anything,
 * passing Complete or Failed according to success.
 */
package com.soltador.imx.communication.dataModels;

import android.bluetooth.BluetoothGattCharacteristic;

import com.soltador.imx.communication.protocol.IMxProtocolCompletion;

public class IMxBLECommand
{
    public enum COMMAND {
        READ,
        WRITE,
        NOTIFY_INDICATE_ON,
        NOTIFY_INDICATE_OFF,
    }

    public COMMAND command;
    public BluetoothGattCharacteristic characteristic;
    public byte[] data;
    public boolean complete = false;
    /**
     * Starts true, so plain setComplete() reports success unless setComplete(false) set it first.
     */
    public boolean success = true;
    /**
     * The short constructor leaves this true; the long one takes it from the caller.
     */
    public boolean lastPacket = true;

    private IMxProtocolCompletion completion;

    public IMxBLECommand(COMMAND command, BluetoothGattCharacteristic characteristic)
    {
        this.command = command;
        this.characteristic = characteristic;
    }

    public IMxBLECommand(COMMAND command, BluetoothGattCharacteristic characteristic, byte[] data, boolean lastPacket, IMxProtocolCompletion completion)
    {
        this.command = command;
        this.characteristic = characteristic;
        this.data = data;
        this.completion = completion;
        this.lastPacket = lastPacket;
    }

    public void setComplete(boolean success)
    {
        this.success = success;
        setComplete();
    }

    public void setComplete()
    {
        complete = true;
        if (completion != null) {
            // Non-WRITE commands finish silently even when a completion is present.
            switch (command) {
                case WRITE:
                    completion.onDataSendCompletion(success ? IMxDevice.CommandEvent.Complete : IMxDevice.CommandEvent.Failed);
                    break;
                default:
                    break;
            }
        }
    }
}
