/*
 * Sits between the app and the BLE layer: control calls such as enable, scan and the sendCommand
 * variants go down to IMxCommunicationBLE or straight to a device. Device callbacks come back
 * through the IMxDeviceUpdateHandler methods and are re-posted as events on the
 * IMxCommunicationBus. The bus and commBLE fields are assigned from outside, and afterInject must
 * run after both are set, because it registers on the bus and installs this object as the BLE
 * layer's update handler. Command failures are never thrown; they are recorded on the device as
 * CommandEvent.Failed.
 */
package com.soltador.imx.communication;

import android.util.Log;

import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.imx.communication.dataModels.IMxDeviceBLE;
import com.soltador.imx.communication.dataModels.IMxDeviceUpdateHandler;
import com.soltador.imx.communication.dataModels.IMxMeasurement;
import com.soltador.imx.communication.dataModels.IMxMeasurementPoint;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus;
import com.soltador.imx.communication.eventSystem.events.OnDeviceCommandEvent;
import com.soltador.imx.communication.eventSystem.events.OnDeviceListUpdated;
import com.soltador.imx.communication.eventSystem.events.OnDeviceUpdated;
import com.soltador.imx.communication.eventSystem.events.OnMeasurementReading;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class IMxCommunication implements IMxDeviceUpdateHandler {

    private static final String LOG_NAME = "IMxCommunication";

    IMxCommunicationBus bus;

    IMxCommunicationBLE commBLE;


    private boolean scanning;


    /**
     * Must be called once bus and commBLE are assigned; until it runs, commBLE has no handler to
     * forward device callbacks to.
     */
    void afterInject() {
        bus.register(this);

        commBLE.setIMxDeviceUpdateHandler(this);
    }


    public void getCommunicationState() {
        commBLE.getBluetoothState();
    }

    public void enable() {
        commBLE.enable(true);
    }

    public void disable() {
        commBLE.enable(false);
    }

    public void startScan() {
        commBLE.scan(true);
    }

    public void stopScan() {
        commBLE.scan(false);
    }

    /**
     * Builds a new list typed as IMxDevice that holds the same device objects as the BLE layer's
     * list, so callers can add or remove entries without changing the scanner's own list.
     */
    public ArrayList<IMxDevice> getDevicesInRange() {

        ArrayList<IMxDeviceBLE> deviceList = commBLE.getDeviceList();
        ArrayList<IMxDevice> list = new ArrayList<>();

        for (IMxDevice device : deviceList) {
            list.add(device);
        }

        return list;
    }



    @Override
    public void onUpdate(IMxDevice device) {

        notifyDeviceUpdated(device);
    }

    @Override
    public void onListUpdate(ArrayList<? extends IMxDevice> list) {

        // With a null list the current scan list is fetched instead; otherwise the given list,
        // possibly of a device subtype, is copied into a plain IMxDevice list before posting.
        if (list == null) {
            notifyDeviceListUpdated(getDevicesInRange());
        } else {
            ArrayList<IMxDevice> deviceList = new ArrayList<>(list.size());

            for (IMxDevice device : list) {
                deviceList.add(device);
            }

            notifyDeviceListUpdated(deviceList);
        }
    }

    @Override
    public void onCommandEvent(IMxDevice device) {
        notifyDeviceCommandEvent(device);
    }


    @Override
    public void onMeasurementReading(IMxDevice device, IMxMeasurement measurement) {
        notifyDeviceMeasurementReading(device, measurement);
    }



    void notifyDeviceUpdated(IMxDevice device) {
        bus.post(new OnDeviceUpdated(device));
    }

    void notifyDeviceListUpdated(ArrayList<IMxDevice> list) {
        bus.post(new OnDeviceListUpdated(list));
    }

    void notifyDeviceCommandEvent(IMxDevice device) {
        bus.post(new OnDeviceCommandEvent(device));
    }

    void notifyDeviceMeasurementReading(IMxDevice device, IMxMeasurement measurement) {
        bus.post(new OnMeasurementReading(device, measurement));
    }



    public void sendCommand(IMxDevice device, IMxDevice.Command command) {

        // ReadMeasurement always fails on this path because it needs measurement points, which
        // only sendCommandReadMeasurement accepts.
        if (command == IMxDevice.Command.ReadMeasurement) {

            Log.w(LOG_NAME, "Failed command: " + command + " measurement points are missing!");
            device.addCommandEvent(IMxDevice.CommandEvent.Failed);
        } else {

            Log.i(LOG_NAME, "Sending command: " + command);

            // Sending command
            if (!device.sendCommand(command, null)) {
                Log.w(LOG_NAME, "Failed command: " + command + " - device busy?");
                device.addCommandEvent(IMxDevice.CommandEvent.Failed);
            }
        }
    }


    public void sendCommand(IMxDevice device, IMxDevice.Command command, ByteBuffer commandData) {

        // SetMeasurementConfiguration, SetNetworkConfiguration and UpdateFirmware need a payload
        // and fail early when it is null; every other command falls through and is sent with
        // commandData as given, null included.
        switch (command) {
            case SetMeasurementConfiguration:
            case SetNetworkConfiguration:
            case UpdateFirmware:
                if (commandData == null) {
                    Log.w(LOG_NAME, "Failed command: " + command + " Command Data is Missing!");
                    device.addCommandEvent(IMxDevice.CommandEvent.Failed);
                    return;
                }
                break;
        }

        // The logged size is the buffer's limit, so a buffer with limit 16 logs 16 whatever its
        // position.
        Log.i(LOG_NAME, "Sending command: " + command + " - command data size: " + (commandData == null ? null : commandData.limit()));

        // Sending command
        if (!device.sendCommand(command, commandData)) {
            Log.w(LOG_NAME, "Failed command: " + command + " - device busy?");
            device.addCommandEvent(IMxDevice.CommandEvent.Failed);
        }
    }


    public void sendCommandReadMeasurement(IMxDevice device, IMxDevice.Command command, ArrayList<IMxMeasurementPoint> measPoints) {

        // Rejects a null or empty list, and any command other than the two read-measurement kinds,
        // before the list is touched.
        if (measPoints == null
                || measPoints.size() == 0
                || !(command == IMxDevice.Command.ReadMeasurement
                || command == IMxDevice.Command.ReadMeasurementSpectra)) {

            Log.w(LOG_NAME, "Failed read measurement command, measurement points/command invalid - measurement points: " + measPoints);

            // Error in command
            device.addCommandEvent(IMxDevice.CommandEvent.Failed);

        } else {

            // Check and remove invalid measurement points
            int index = 0;
            // Filters the caller's list in place. The index advances only when an entry is kept,
            // because remove shifts the next entry into the current slot; for IDs 3, 0, -1, 7 the
            // loop leaves 3 and 7. A databaseID that is not a decimal integer makes parseInt throw
            // NumberFormatException out of this method.
            while(index < measPoints.size()) {
                IMxMeasurementPoint measPoint = measPoints.get(index);
                if(Integer.parseInt(measPoint.databaseID) <= 0) {
                    // Invalid DB ID
                    Log.w(LOG_NAME, "Removing invalid measurement point: " + measPoint.databaseID);
                    measPoints.remove(index);
                } else {
                    index++;
                }
            }

            Log.i(LOG_NAME, "Reading measurements: " + measPoints);

            // If every point was removed the device is never contacted; a false return from the
            // device is treated as busy.
            if (measPoints.size() == 0) {
                Log.w(LOG_NAME, "Failed read measurement command, no valid measurement points");
                device.addCommandEvent(IMxDevice.CommandEvent.Failed);
            } else if (!device.sendCommandReadMeasurement(command, measPoints)) {
                Log.w(LOG_NAME, "Failed read measurement command - device busy?");
                device.addCommandEvent(IMxDevice.CommandEvent.Failed);
            }
        }
    }


    public void cancelCommand(IMxDevice device) {
        device.cancelCommand();
    }
}
