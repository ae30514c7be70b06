/*
 * Callback contract that receives a Bluetooth GATT characteristic after it is read or discovered.
 */
package com.soltador.imx.communication.dataModels;

import android.bluetooth.BluetoothGattCharacteristic;

public interface IMxBLECharacteristicHandler {
    void onRead(BluetoothGattCharacteristic characteristic);
    void onDiscover(BluetoothGattCharacteristic characteristic);
}
