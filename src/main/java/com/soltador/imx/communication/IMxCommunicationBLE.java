/*
 * Drives the phone's Bluetooth adapter for LE: it reads the default adapter, registers one
 * receiver for adapter state changes, turns the radio on or off, and runs a low-latency scan
 * filtered by one service UUID. Scan results are merged into deviceList through
 * IMxDeviceBLE.addResultInList, and a grown list is handed to the IMxDeviceUpdateHandler. The
 * bleEnabled and scanning flags, mirrored into the static IMxDeviceBLE.isScanning, are posted on
 * the bus as OnCommunicationStateUpdated events, and a missing location permission as
 * OnCommunicationPermissionNeeded. setContext must run before afterInject, because enableBLE uses
 * appContext to register the receiver and check permission.
 */
package com.soltador.imx.communication;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.imx.communication.dataModels.IMxDeviceBLE;
import com.soltador.imx.communication.dataModels.IMxDeviceUpdateHandler;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationStateUpdated;

import java.util.ArrayList;
import java.util.List;

public class IMxCommunicationBLE {

    private static final String LOG_NAME = "IMxCommunicationBLE";

    private boolean bleEnabled;
    private boolean scanning;
    private boolean receiverRegistered;

    IMxCommunicationBus bus;

    private Context appContext;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Returns the live list that the scan callback mutates, not a copy.
     */
    public ArrayList<IMxDeviceBLE> getDeviceList() {
        return deviceList;
    }

    private ArrayList<IMxDeviceBLE> deviceList = new ArrayList<>();


    private IMxDeviceUpdateHandler deviceUpdateHandler;
    public void setIMxDeviceUpdateHandler(IMxDeviceUpdateHandler handler) { deviceUpdateHandler = handler; }

    private BluetoothLeScanner bluetoothLeScanner;



    public void getBluetoothState() {
        // Only passes the current state onward
        notifyBluetoothStateUpdated(scanning, bleEnabled);
    }

    void setContext(Context context) {
        appContext = context;
        IMxDevice.setContext(context);
    }

    void afterInject() {
        bus.register(this);

        enableBLE();
        notifyBluetoothStateUpdated(scanning, bleEnabled);
    }


    /**
     * Both off states act only while bleEnabled is true, so whichever of TURNING_OFF or OFF
     * arrives first clears the flags and posts once, and the other is ignored; only TURNING_OFF
     * cancels the command on each listed device. STATE_ON goes through enableBLE again so the
     * adapter and scanner are re-read, then always posts.
     */
    private final BroadcastReceiver bluetoothEventHandler = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        if (bleEnabled) {
                            bleEnabled = false;
                            scanning = false;
                            IMxDeviceBLE.isScanning = false;

                            notifyBluetoothStateUpdated(scanning, bleEnabled);
                        }
                        break;

                    case BluetoothAdapter.STATE_TURNING_OFF:
                        // Abort all command that is in progress...
                        if(bleEnabled) {
                            for (IMxDeviceBLE device : deviceList) {
                                device.cancelCommand();
                            }

                            bleEnabled = false;
                            scanning = false;
                            IMxDeviceBLE.isScanning = false;

                            notifyBluetoothStateUpdated(scanning, bleEnabled);
                        }
                        break;

                    case BluetoothAdapter.STATE_ON:
                        // Enable BLE Scanner (recheck bluetoothAdapter)
                        enableBLE();
                        notifyBluetoothStateUpdated(scanning, bleEnabled);
                        break;
                }
            }
        }
    };




    /**
     * Called both at start-up and on STATE_ON; the receiverRegistered flag keeps the receiver from
     * being registered twice. With no adapter the flags and scanner keep their previous values. A
     * missing location permission only posts an event and does not stop the setup.
     */
    private void enableBLE() {

        // Get default Bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Setup Bluetooth & Bluetooth Low Energy
        if (bluetoothAdapter != null) {
            if (!receiverRegistered) {
                IntentFilter filterLE = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                appContext.registerReceiver(bluetoothEventHandler, filterLE);
                receiverRegistered = true;
            }

            bleEnabled = bluetoothAdapter.isEnabled();
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        }

        // Get Permission - required by the APP
        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            notifyCommunicationPermissionNeeded(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Turning on only asks the adapter to enable; bleEnabled stays false until the STATE_ON
     * broadcast runs enableBLE. Turning off stops the scan first, while bleEnabled is still true,
     * because scan(false) does nothing once the off broadcast has cleared that flag.
     */
    public void enable(boolean enable) {
        if(bluetoothAdapter != null) {
            if (enable && !bleEnabled) {
                if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    notifyCommunicationPermissionNeeded(Manifest.permission.ACCESS_FINE_LOCATION);
                }

                bluetoothAdapter.enable();

            } else if (!enable && bleEnabled) {
                scan(false);
                bluetoothAdapter.disable();
            }
        }
    }


    /**
     * Acts only on a real change and only while Bluetooth is enabled, so repeated calls or calls
     * while disabled post nothing. The flags are set before startScan, so if startScan catches an
     * exception and clears them, the state posted next reports scanning as false.
     */
    public void scan(boolean enable) {

        if(bleEnabled && enable && !scanning) {
            scanning = true;
            IMxDeviceBLE.isScanning = true;
            startScan();
            notifyBluetoothStateUpdated(scanning, bleEnabled);

        } else if(bleEnabled && !enable && scanning) {
            scanning = false;
            IMxDeviceBLE.isScanning = false;
            stopScan();
            notifyBluetoothStateUpdated(scanning, bleEnabled);
        }
    }


    /* Bluetooth Low Energy */
    public void startScan() {

        try {

            if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                notifyCommunicationPermissionNeeded(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            // If the scanner is still null after enableBLE, the startScan call below throws and
            // the catch clears the scanning flags.
            if (bluetoothLeScanner == null) {
                // Bluetooth Low Energy is not enabled
                enableBLE();
            }

            // Low-latency mode with a single service-UUID filter means only advertisers of that
            // service are reported.
            ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

            // Use service UUID filter for scanning
            ScanFilter serviceFilter = new ScanFilter
                    .Builder()
                    .setServiceUuid(ParcelUuid.fromString("2f306325-dd1d-4734-b092-341649023d30"))
                    .build();

            List<ScanFilter> filters = new ArrayList<>();
            filters.add(serviceFilter);

            bluetoothLeScanner.startScan(filters, scanSettings, scanCallback);

        } catch (Exception e) {
            Log.i(LOG_NAME, "Bluetooth LE Start Scan exception: " + e);
            scanning = false;
            IMxDeviceBLE.isScanning = false;
        }
    }

    /**
     * Any exception, including one from a null scanner, is swallowed, so stopping is silent when
     * there is nothing to stop.
     */
    public void stopScan() {
        try {
            bluetoothLeScanner.stopScan(scanCallback);
        } catch (Exception e) {
        }
    }


    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            super.onScanResult(callbackType, result);

            // Keep BLE devices in a list
            int sizeBefore = deviceList.size();
            // addResultInList can return a device without growing the list; comparing the size
            // before and after tells a new entry apart, and only a new entry triggers onListUpdate
            // with the live list.
            IMxDeviceBLE device = IMxDeviceBLE.addResultInList(result, deviceList, deviceUpdateHandler);


            if(device != null) {

                if (sizeBefore != deviceList.size()) {
                    Log.d(LOG_NAME, "Scan result new: " + device);

                    if (deviceUpdateHandler != null)
                        deviceUpdateHandler.onListUpdate(deviceList);
                }

                if (device.shouldNotifyUpdates()) {
                    Log.d(LOG_NAME, "Scan result on MAC: " + device.getMacAddress() + " updates: " + device.getUpdatesList(false));

                    device.doNotifyUpdates(false);
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            Log.d(LOG_NAME, "Bluetooth LE Scan result list: " + results);
        }

        // Clears both scanning flags and posts the state so listeners see that the scan stopped;
        // bleEnabled is left unchanged.
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            scanning = false;
            IMxDeviceBLE.isScanning = false;
            Log.d(LOG_NAME, "Bluetooth LE Scan failed: " + errorCode);

            notifyBluetoothStateUpdated(scanning, bleEnabled);
        }
    };




    void notifyBluetoothStateUpdated(boolean scanStarted, boolean btEnabled) {
        bus.post(new OnCommunicationStateUpdated(scanStarted, btEnabled));
    }

    void notifyCommunicationPermissionNeeded(String permissionName) {
        bus.post(new OnCommunicationPermissionNeeded(permissionName));
    }
}
