package com.soltador.imx.communication.dataModels;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import com.soltador.imx.communication.IMxCommunicationBLEService;
import com.soltador.imx.communication.protocol.IMxProtocol;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

/**
 * IMx Sensor connected through Bluetooth LE
 */
public class IMxDeviceBLE
        extends IMxDevice
        implements IMxBLEConnectionHandler, Serializable
{

    /** Bluetooth service UUID */
    public static final String serviceUUID = "2f306325-dd1d-4734-b092-341649023d30";
    /** Manufacturer-specific Bluetooth Company Identifier */
    public static final int manufacturerID = 0x040E;
    /** Manufacturer data length */
    private static final int manufacturerDataLength = 10;
    /** Manufacturer data offset in scan record data */
    private static final int manufacturerDataOffset = 4;
    /** Buffer length for calculating moving average of received signal strength (RSSI) */
    private static final int rssiMeanValues = 5;
    /** Prefix for log name */
    private static final String LOG_NAME = "IMxDeviceBLE";

    /** Index of system flags in manufacturer data */
    private static final int STATUS_INDEX = 1;
    /** Index of lower part of device ID number in manufacturer data */
    private static final int DEVICE_ID_INDEX = 2;

    /** System flag: system fault */
    private static final int STATUS_SYSTEM_FAULT = 0x01;
    /** System flag: measurement alarm */
    private static final int STATUS_MEASUREMENT_ALARM = 0x02;
    /** System flag: measurement warning */
    private static final int STATUS_MEASUREMENT_WARNING = 0x04;
    /** System flag: configured */
    private static final int STATUS_CONFIGURED = 0x08;
    /** System flag: connected to server */
    private static final int STATUS_CONNECTED_TO_SERVER = 0x10;
    /** System flag: maintenance mode */
    private static final int STATUS_MAINTENANCE_MODE = 0x20;

    /** Flag indicating is a device scan in process */
    public static boolean isScanning;
    /** Bluetooth device */
    public BluetoothDevice bluetoothDevice;
    /** Instance to control BLE communication */
    private IMxCommunicationBLEService bleService;
    /** Timer to handle command timeout */
    private java.util.Timer commandTimer = null;
    /** Timer scheduled on each IMx update. If fires, signal lost condition is assumed  */
    private java.util.Timer updateTimer = null;
    /** Timer scheduled on IMx when connection is unexpectedly lost */
    private java.util.Timer reconnectTimer = null;
    /** BLE manufacturer data */
    private byte[] manuData;
    /** RSSI values buffer */
    private int[] rssiValues;
    /** Flag indicating connection was disconnected by core (not by the device) */
    private boolean disconnecting = false;

    public IMxDeviceBLE(IMxDeviceUpdateHandler deviceListener) {
        super(deviceListener);
    }

    /**
     * Update device from scan data, including MAC address, RSSI, name, system flags and ID number,
     * and restart the timer that detects a lost signal
     * @param newDevice
     * @param rssi
     * @param deviceName
     * @param manuData data transmitted in manufacturer specific data segment
     */
    public void update(final BluetoothDevice newDevice,
                      final int rssi,
                      final String deviceName,
                      final byte[] manuData)
    {
        boolean isLost = false;
        if (bluetoothDevice==null) {
            // Fill last rssi values buffer
            bluetoothDevice = newDevice;
            this.manuData = manuData;
            // Precondition: manuData holds at least manufacturerDataLength (10) bytes. The status
            // byte, the ID bytes 2 and 3 and the MAC at bytes 4 to 9 are read without bounds
            // checks; addResultInList only calls this after checking the length.
            handleSystemFlags(manuData[STATUS_INDEX]);
            // Every slot is seeded with the first reading, so the first mean equals that reading
            // instead of being pulled toward zero by empty slots.
            this.rssiValues = new int[rssiMeanValues];
            for (int i=0; i<rssiMeanValues; i++)
                this.rssiValues[i] = rssi;

            setProximity(toProximity(rssi));
            setMacAddress(parseMacAddress(manuData));

            setName(deviceName);
            // Device ID is a little-endian 16-bit value from bytes 2 and 3. For example, 0x34 and
            // 0x12 give 0x1234 = 4660. The 0xFF masks stop bytes of 0x80 or more from
            // sign-extending.
            setIdNumber((manuData[DEVICE_ID_INDEX] & 0xFF)
                    + ((manuData[DEVICE_ID_INDEX + 1] & 0xFF) << 8));
        }
        else {
            if (!bluetoothDevice.equals(newDevice))
                bluetoothDevice = newDevice;

            // Do mean of rssi values
            int mean = rssi;
            for (int i=rssiMeanValues-1; i>0; i--) {
                rssiValues[i] = rssiValues[i-1];
                mean += rssiValues[i];
            }
            rssiValues[0] = rssi;
            // Integer division truncates toward zero, so a sum of -301 gives -60, not -61.
            mean /= rssiMeanValues;
            // Read before setProximity changes it: a device that was LostTrack and is heard again
            // triggers a list notification below.
            isLost = getProximity() == Proximity.LostTrack;
            setProximity(toProximity(mean));
            // Flags and ID are re-parsed only when the payload bytes change. The MAC is not
            // re-parsed, because addResultInList already matched this device by that MAC.
            if (!Arrays.equals(this.manuData, manuData)) {
                this.manuData = manuData;
                handleSystemFlags(manuData[STATUS_INDEX]);
                setIdNumber((manuData[DEVICE_ID_INDEX] & 0xFF)
                        + ((manuData[DEVICE_ID_INDEX + 1] & 0xFF) << 8));
            }
            setName(deviceName);
            if (isLost==true)
                doNotifyUpdates(true);
        }

        // Setup lost signal detected
        if(this.updateTimer != null){
            this.updateTimer.cancel();
            this.updateTimer.purge();
        }
        // The timer is restarted on every advertisement, so it fires only after 8 s with no scan
        // result for this device. It repeats every 8 s until its conditions hold, then cancels
        // itself.
        this.updateTimer = new Timer();
        this.updateTimer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                // Notify UI only if not connected to any IMx or if this is not the connected IMx
                if (bleService==null && isScanning) {
                    Log.w(LOG_NAME, "IMx Device " + macAddress + " proximity lost");
                    setProximity(Proximity.LostTrack);
                    updateTimer.cancel();
                    updateTimer.purge();
                    updateTimer = null;
                    doNotifyUpdates(true);
                }
            }
        }, 8*1000, 8*1000);
    }

    /**
     * Each bit is tested on its own. Sign extension of the byte does not affect bits 0 to 5.
     */
    private void handleSystemFlags(byte sysFlags) {
        // Handle system flags
        setSystemFault((sysFlags&STATUS_SYSTEM_FAULT)>0);
        setMeasurementAlarm((sysFlags&STATUS_MEASUREMENT_ALARM)>0);
        setMeasurementWarning((sysFlags&STATUS_MEASUREMENT_WARNING)>0);
        setConfigured((sysFlags&STATUS_CONFIGURED)>0);
        setConnectedToServer((sysFlags&STATUS_CONNECTED_TO_SERVER)>0);
        setMaintenanceMode((sysFlags&STATUS_MAINTENANCE_MODE)>0);
    }

    /**
     * The MAC comes from manufacturer data bytes 4 to 9, not from the BluetoothDevice, and is the
     * identity key used by addResultInList. %02X on a negative byte prints its unsigned value, so
     * -1 gives FF.
     */
    private static String parseMacAddress(byte[] data){
        return String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                data[manufacturerDataOffset],
                data[manufacturerDataOffset+1],
                data[manufacturerDataOffset+2],
                data[manufacturerDataOffset+3],
                data[manufacturerDataOffset+4],
                data[manufacturerDataOffset+5]);
    }

    /**
     * Add any new IMx device to list
     * @param result result of scan including device data
     * @param devices list of current IMx devices - it will be updated in any new device is found
     * @param handler listener for IMx device updates
     * @return IMx device if succesfull
     */
    public static IMxDeviceBLE addResultInList(ScanResult result, ArrayList<IMxDeviceBLE> devices,
                                               IMxDeviceUpdateHandler handler){
        IMxDeviceBLE imx = null;
        // Scan results without a scan record never create or update a device.
        if(result.getScanRecord() == null){
            Log.d("ContentValues", "addResultInList: null scan record");
            return null;
        }
        String deviceName = result.getScanRecord().getDeviceName();
        if (deviceName==null)
            deviceName = result.getDevice().getName();

        // Get manufacturer data
        byte[] manufacturerData = result.getScanRecord().getManufacturerSpecificData(manufacturerID);
        // Absent or short manufacturer data is ignored and null is returned. This check is what
        // makes the unchecked indexing in update valid.
        if (manufacturerData!=null && manufacturerData.length>=manufacturerDataLength) {
            for (IMxDeviceBLE device : devices) {
                // A known MAC updates and returns the existing entry; the list grows only for a
                // MAC not yet present.
                if(device.getMacAddress().equals(parseMacAddress(manufacturerData))){
                    device.update(result.getDevice(), result.getRssi(), deviceName, manufacturerData);
                    return device;
                }
            }
            imx = new IMxDeviceBLE(handler);
            imx.update(result.getDevice(), result.getRssi(), deviceName, manufacturerData);
            devices.add(imx);
        }
        return imx;
    }

    @Override
    public String toString(){
        if(bluetoothDevice != null)
            return "IMxDeviceBLE MAC: " + getMacAddress() + " prox: " + getProximity()
                + " Name: " + bluetoothDevice.getName();
        else
            return "null";
    }

    /**
     * Convert RSSI to proximity categories
     * @param rssi received signal strength indicator to convert
     * @return calculated proximity
     */
    static Proximity toProximity(int rssi) {
        // Bands are 12 dBm wide. For example, -60 gives Four. The last test is strict, so -105
        // itself is LostTrack.
        if (rssi>=-57)
            return Proximity.Five;
        else if (rssi>=-69)
            return Proximity.Four;
        else if (rssi>=-81)
            return Proximity.Three;
        else if (rssi>=-93)
            return Proximity.Two;
        else if (rssi>-105)
            return Proximity.One;
        return Proximity.LostTrack;
    }

    /** Start timeout timer depending on current command  */
    private void startCommandTimer() {
        // Commands not listed get no timeout timer. 640000 ms is about 10.7 minutes.
        int commandTimeout = 0;
        // Get current command timeout
        switch (currentCommand) {
            case ReadMeasurement:
            case ReadMeasurementSpectra:
                commandTimeout = 640000;
                break;
            case SetNetworkConfiguration:
            case EnterMaintenanceMode:
            case ExitMaintenanceMode:
            case SetMeasurementConfiguration:
                commandTimeout = 60000;
                break;
            case UpdateFirmware:
                // 600000 ms, restarted on every progress report in onDataTransmitProgress, so it
                // limits a stall rather than the whole transfer.
                commandTimeout = 10*60000;
                break;
            case GetSettings:
                commandTimeout = 30000;
                break;
            default:
                break;
        }

        // Start timeout
        if (commandTimeout>0) {
            // The previous timer is cancelled so that only one timeout is ever pending.
            if (commandTimer != null) {
                commandTimer.cancel();
                commandTimer.purge();
            }
            commandTimer = new Timer();
            commandTimer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    Log.w(LOG_NAME, "Command timeout");
                    timeoutCommand();
                }
            }, commandTimeout);
        }
    }

    @Override
    public boolean sendCommand(Command command, ByteBuffer data) {
        boolean success = super.sendCommand(command, data);
        if (success) {
            // With no session open, the command is issued later from the Connected branch of
            // onConnectionUpdated.
            if (bleService==null)
                connect();
            else {
                // disconnecting stays false here, so the resulting Disconnected event schedules a
                // reconnect and the firmware update is sent on the new connection.
                if (currentCommand == Command.UpdateFirmware) {
                    bleService.disconnect();
                    bleService = null;
                    protocol = null;
                }
                else {
                    startCommandTimer();
                    protocol.doCommand(currentCommand, currentCommandData);
                }
            }
        }
        return success;
    }

    @Override
    public boolean sendCommandReadMeasurement(Command command, ArrayList<IMxMeasurementPoint> points) {
        boolean success = super.sendCommandReadMeasurement(command, points);
        if (success) {
            if (bleService==null)
                connect();
            else {
                startCommandTimer();
                if (protocol!=null)
                    protocol.doCommandReadMeasurement(command, currentMeasurementPoints);
            }
        }
        return success;
    }

    @Override
    public void setCommandComplete(CommandEvent event) {
        if (commandTimer!=null) {
            commandTimer.cancel();
            commandTimer.purge();
        }
        // timeoutCommand has already disconnected. This second disconnect finds bleService and
        // reconnectTimer null and does nothing.
        if (event==CommandEvent.FailedTimeout)
            disconnect();
        super.setCommandComplete(event);
    }

    @Override
    public void cancelCommand() {
        // Disconnect first so disconnecting is set and the Disconnected event does not schedule a
        // reconnect for the cancelled command.
        disconnect();
        super.cancelCommand();
    }

    /** Expire timeout timer */
    private void timeoutCommand() {
        disconnect();
        setCommandComplete(CommandEvent.FailedTimeout);
    }

    /** Initialise BLE service and protocol handler */
    private void connect() {
        // Calling this again does nothing while a session exists.
        if (bleService==null) {
            bleService = new IMxCommunicationBLEService(appContext, this);
            protocol = new IMxProtocol(this, bleService);
            bleService.connect();
        }
    }

    /** Disconnect BLE service */
    private void disconnect() {
        if (reconnectTimer!=null) {
            Log.i(LOG_NAME, "IMx Device " + macAddress + " reconnect cancel");
            reconnectTimer.cancel();
            reconnectTimer.purge();
            reconnectTimer = null;
        }
        if (bleService!=null) {
            // Marks a locally requested disconnect so the Disconnected handler skips the
            // reconnect. The handler clears the flag afterwards.
            disconnecting = true;
            bleService.disconnect();
            bleService = null;
            if (protocol!=null) {
                protocol.cancel();
                protocol = null;
            }
        }
    }

    @Override
    public void onConnectionUpdated(IMxGeneral.BLEConnection connectionState) {
        Log.d(LOG_NAME, "BLE connection: " + connectionState + " IMx MAC: " + getMacAddress());
        switch (connectionState) {
            case Connecting:
                // Add connecting command event to inform user that IMx is connecting
                addCommandEvent(CommandEvent.Connecting);
                break;
            case Connected:
                addCommandEvent(CommandEvent.Connected);
                // Since commandTimer is started on command issued, in this case commandTimer
                // has to wait until BLE communication successfully started
                startCommandTimer();
                if (commandRebooting) {
                    protocol.doCommand(Command.GetSettings, currentCommandData,
                            currentCommand, null);
                }
                else if (protocol!=null)
                    protocol.doCommand(currentCommand, currentCommandData, Command.None,
                            currentMeasurementPoints);
                break;
            case Disconnected:
                addCommandEvent(CommandEvent.Disconnected);
                // Session and protocol are dropped whatever caused the disconnect.
                bleService = null;
                if (protocol!=null) {
                    protocol.cancel();
                }
                protocol = null;

                // Reconnect only after an unexpected drop while a command is still pending, with a
                // 4 s delay.
                if (disconnecting==false && currentCommand!=Command.None) {
                    // Try reconnect
                    reconnectTimer = new Timer();
                    Log.i(LOG_NAME, "IMx Device " + macAddress + " reconnect wait");
                    reconnectTimer.schedule(new java.util.TimerTask() {
                        @Override
                        public void run() {
                            Log.i(LOG_NAME, "IMx Device " + macAddress + " reconnect attempt");
                            reconnectTimer.cancel();
                            reconnectTimer.purge();
                            reconnectTimer = null;
                            connect();
                        }
                    }, 4000);
                }
                // Cleared so the next unexpected drop triggers a reconnect again.
                disconnecting = false;
                break;
        }
    }

    @Override
    public void onDataTransmitProgress(int bytesTotal, int bytesTransmitted) {
        // A zero total skips the percentage to avoid division by zero; the progress event is still
        // sent.
        if (bytesTotal>0) {
            if (currentCommand==Command.UpdateFirmware)
                startCommandTimer();
            // Multiply before dividing, so 512 of 2048 gives 25. The product stays within int for
            // byte counts up to 21474836.
            dataTransferProgress = (100*bytesTransmitted/bytesTotal);
        }
        addCommandEvent(CommandEvent.DataTransferProgress);
    }
}
