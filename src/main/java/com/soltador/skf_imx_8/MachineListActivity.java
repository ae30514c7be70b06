/*
 * Lists the IMx devices found over Bluetooth in two lists, unconfigured and configured, and opens
 * the matching screen when a device is tapped. Scanning runs only while the screen is resumed, and
 * state events from the bus restart it or turn Bluetooth back on. Full list events rebuild a
 * MAC-keyed device map, and single-device events update that map in place; a single-device event
 * triggers a list refresh only when something changed or enough time has passed. Both paths feed
 * updateDeviceLists, which sorts and splits the devices and shows or hides each section. They also
 * feed setAlertSnackbar, which chooses the most severe alert across devices and slides a custom
 * bar in or out.
 */
package com.soltador.skf_imx_8;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationStateUpdated;
import com.soltador.imx.communication.eventSystem.events.OnDeviceCommandEvent;
import com.soltador.imx.communication.eventSystem.events.OnDeviceListUpdated;
import com.soltador.imx.communication.eventSystem.events.OnDeviceUpdated;
import com.soltador.skf_imx_8.adapters.IMxListAdapter;
import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.NetworkConfiguration;
import com.soltador.skf_imx_8.dataModels.parsing.MeasurementConfigurationConverter;
import com.soltador.skf_imx_8.dataModels.parsing.NetworkConfigurationParser;
import com.soltador.skf_imx_8.eventSystem.events.OnCoarseLocationPermissionGranted;
import com.soltador.skf_imx_8.imxCommunication.CommunicationManager;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MachineListActivity extends BaseActivity {

    @ViewById
    Toolbar toolbar;

    @ViewById
    RecyclerView newIMxList;

    @ViewById
    TextView newDevicesTitle;

    @ViewById
    RecyclerView configuredIMxList;

    @ViewById
    TextView configuredDevicesTitle;

    @Bean
    IMxListAdapter newListAdapter;

    @Bean
    IMxListAdapter configuredListAdapter;
    @Bean
    CommunicationManager communicationManager;
    @ViewById
    View loadingView;

    /**
     * Keyed by MAC address; it holds the devices last shown and is the base for single-device
     * updates, so it must be rebuilt whenever a full list arrives.
     */
    private Map<String,IMxDevice> deviceMap = new ArrayMap<>();
    private List<Device> fakeDevices;
    /**
     * While false, createFakeDevices is never called and fakeDevices stays null; updateDeviceLists
     * only reads it under the same flag.
     */
    private Boolean shouldAddFakeDevices = false;
    /**
     * Time in milliseconds of the last list refresh from onDeviceUpdated; starting at 0 lets the
     * first update always refresh.
     */
    private long deviceLastUpdated = 0;

    @AfterViews
    void afterViewsInjected() {
        setSupportActionBar(toolbar);

        LinearLayoutManager llmNew = new LinearLayoutManager(this);
        llmNew.setOrientation(LinearLayoutManager.VERTICAL);
        newIMxList.setLayoutManager(llmNew);
        newIMxList.setAdapter(newListAdapter);

        LinearLayoutManager llmConfigured = new LinearLayoutManager(this);
        llmConfigured.setOrientation(LinearLayoutManager.VERTICAL);
        configuredIMxList.setLayoutManager(llmConfigured);
        configuredIMxList.setAdapter(configuredListAdapter);

        // Both adapters take the editor flag from the last session's user, so that session and its
        // user must exist when views are injected.
        newListAdapter.setEditor(dataHolder.getLastEnlightSession().getUser().isEditor());
        configuredListAdapter.setEditor(dataHolder.getLastEnlightSession().getUser().isEditor());

        // Clears any device chosen earlier, so returning to this screen starts with no current
        // device.
        dataHolder.setCurrentDevice(null);
        sessionTimer.startTimer();

        // Shows the synthetic devices at once by refreshing with an empty real list, before any
        // scan result arrives.
        if (shouldAddFakeDevices) {
            this.fakeDevices = createFakeDevices();
            List<Device> currentDevices = new ArrayList<>();
            updateDeviceLists(currentDevices);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Scanning starts on every resume because onPause stops it.
        startScanning();

        // Any pending command on a device already in range is cancelled when the user comes back
        // to the list.
        ArrayList<IMxDevice> connectedDevices = iMxCommunication.getDevicesInRange();
        if (connectedDevices != null && !connectedDevices.isEmpty()) {
            for (IMxDevice device : connectedDevices) {
                device.cancelCommand();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops scanning while the screen is not visible; onResume restarts it.
        iMxCommunication.stopScan();
    }

    @Subscribe
    public void onCommunicationStateUpdated(OnCommunicationStateUpdated event) {
        boolean isBluetoothEnabled = event.isBluetoothEnabled();
        boolean isScanning = event.isScanning();
        Log.d(this.getClass().getSimpleName(), "Bluetooth enabled: " + isBluetoothEnabled + " scanning: " + isScanning);
        // With Bluetooth off, it is only asked to enable; the next state event, reporting it
        // enabled and not scanning, is what restarts the scan.
        if (!isBluetoothEnabled) {
            iMxCommunication.enable();
        } else if (isBluetoothEnabled && !isScanning) {
            startScanning();
        }
    }

    @Subscribe
    public void onDeviceCommandEvent(OnDeviceCommandEvent event) {
        // Clear all the device's command events
        IMxDevice device = event.getDevice();
        device.clearCommandEvents();
    }

    @Subscribe
    public void onCoarseLocationPermissionGranted(OnCoarseLocationPermissionGranted event) {
        startScanning();
    }

    void startScanning() {
        iMxCommunication.enable();
        iMxCommunication.startScan(); // Re-enter the scanning mode if it was stopped
        // Devices already in range are pushed through the normal list handler right away, so the
        // lists fill without waiting for the next bus event.
        ArrayList<IMxDevice> connectedDevices = iMxCommunication.getDevicesInRange();
        if (connectedDevices != null && !connectedDevices.isEmpty()) {
            onDeviceListUpdated(new OnDeviceListUpdated(connectedDevices));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onDeviceListUpdated(OnDeviceListUpdated event) {
        // The alert is computed from every device in the event, including LostTrack ones that the
        // loop below leaves out.
        setAlertSnackbar(event.getDevices());

        List<Device> currentDevices = new ArrayList<>();
        // A new map replaces the old one, so MACs missing from this event drop out of later
        // single-device updates.
        deviceMap = new ArrayMap<>();
        for (IMxDevice device : event.getDevices()) {
            // LostTrack devices are left out of both the list and the map; if two entries share a
            // MAC, both are listed but the map keeps the last.
            if (device.getProximity() != IMxDevice.Proximity.LostTrack) {
                currentDevices.add(new Device(device));
                deviceMap.put(device.getMacAddress(),device);
            }
        }
        updateDeviceLists(currentDevices);
    }

    private List<Device> createFakeDevices() {

        // Builds two synthetic devices: the first stays unconfigured, while the second is marked
        // configured and gets a default measurement configuration, so each section gets one entry.
        IMxDevice newDevice = new IMxDevice(iMxCommunication);
        newDevice.setDeviceType(IMxDevice.DeviceType.IMxWith8Channels);
        newDevice.setProximity(IMxDevice.Proximity.Four);
        newDevice.setRawNetworkConfiguration(NetworkConfigurationParser.generate(new NetworkConfiguration(),IMxDevice.DeviceType.IMxWith8Channels,"appversion"));
        newDevice.setTimeSyncIMXTime(new Date());

        newDevice.setMacAddress("test_777788889999");
        newDevice.setFirmwareIdentifier("\"10.0_FAKEFIRMWARE\"");

        Device fakeDevice = new Device(newDevice);

        IMxDevice newDevice2 = new IMxDevice(iMxCommunication);
        newDevice2.setDeviceType(IMxDevice.DeviceType.IMxWith8Channels);
        newDevice2.setProximity(IMxDevice.Proximity.Three);
        newDevice2.setRawNetworkConfiguration(NetworkConfigurationParser.generate(new NetworkConfiguration(),IMxDevice.DeviceType.IMxWith8Channels,"appversion"));
        newDevice2.setTimeSyncIMXTime(new Date());

        newDevice2.setMacAddress("test_999988887777");
        MeasurementConfiguration defaultMeasurementConfiguration = new MeasurementConfiguration(IMxDevice.DeviceType.IMxWith8Channels);
        MeasurementConfigurationConverter converter = new MeasurementConfigurationConverter();
        String rawMeasurementConfiguration = converter.convertToStandaloneFormat(defaultMeasurementConfiguration, IMxDevice.DeviceType.IMxWith8Channels);

        Charset UTF_8 = Charset.forName("UTF-8");
        final CharsetEncoder encoder = UTF_8.newEncoder();
        // The standalone-format configuration string is encoded to UTF-8 bytes; if encoding
        // throws, the error is ignored and the device is still marked configured, without raw
        // measurement data.
        try {
            newDevice2.setRawMeasurementConfiguration(encoder.encode(CharBuffer.wrap(rawMeasurementConfiguration)));
        } catch (Exception ignored) {
        }

        newDevice2.setConfigured(true);
        newDevice2.setName("This is configured");
        newDevice2.setFirmwareIdentifier("10.0_FAKEFIRMWARE");

        Device fakeDevice2 = new Device(newDevice2);

        List<Device> fakeDevices = new ArrayList<>();
        fakeDevices.add(fakeDevice);
        fakeDevices.add(fakeDevice2);

        return fakeDevices;
    }

    private void updateDeviceLists(List<Device> allDevices) {
        if (shouldAddFakeDevices) {
            // Mutates the caller's list; every caller passes a list it has just created.
            allDevices.addAll(this.fakeDevices);
        }

        // Sorts once before splitting; filterDevices keeps that order, so both sections come out
        // sorted by Device's natural ordering.
        Collections.sort(allDevices);
        List<Device> newDevices = filterDevices(allDevices, false);
        List<Device> configuredDevices = filterDevices(allDevices, true);

        // Each section and its title are hidden together when that section is empty, for example
        // no unconfigured devices hides the new-devices list and title.
        if (newDevices.size() > 0) {
            this.newIMxList.setVisibility(View.VISIBLE);
            this.newDevicesTitle.setVisibility(View.VISIBLE);
        } else {
            this.newIMxList.setVisibility(View.GONE);
            this.newDevicesTitle.setVisibility(View.GONE);
        }
        // The adapter is read back from the RecyclerView, which holds the same bean set in
        // afterViewsInjected.
        IMxListAdapter newListAdapter = ((IMxListAdapter) this.newIMxList.getAdapter());
        newListAdapter.setItems(newDevices);

        if (configuredDevices.size() > 0) {
            this.configuredIMxList.setVisibility(View.VISIBLE);
            this.configuredDevicesTitle.setVisibility(View.VISIBLE);
        } else {
            this.configuredIMxList.setVisibility(View.GONE);
            this.configuredDevicesTitle.setVisibility(View.GONE);
        }
        IMxListAdapter configuredListAdapter = ((IMxListAdapter) this.configuredIMxList.getAdapter());
        configuredListAdapter.setItems(configuredDevices);

        // With no devices at all, the alert bar is hidden and the loading view takes the screen,
        // even if an alert had just been shown.
        if (allDevices.size() > 0) {
            loadingView.setVisibility(View.GONE);
        } else {
            hideSnackbar();
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a new list and leaves the input as it is; a device goes to exactly one of the two
     * calls, matched on isConfigured.
     */
    private List<Device> filterDevices(List<Device> allDevices, boolean configured) {
        List<Device> resultDevices = new ArrayList<>();
        for (Device device : allDevices) {
            if (device.isConfigured() == configured) {
                resultDevices.add(device);
            }
        }
        return resultDevices;
    }

    @Subscribe
    public void onDeviceUpdated(OnDeviceUpdated event) {
        IMxDevice iMxdevice = event.device;
        // put and remove return the previous entry, so null means this MAC was not seen before.
        // LostTrack devices are dropped from the map, as on the full-list path.
        boolean lostTrack = iMxdevice.getProximity() == IMxDevice.Proximity.LostTrack;
        IMxDevice oldValue = lostTrack
                ? deviceMap.remove(iMxdevice.getMacAddress())
                : deviceMap.put(iMxdevice.getMacAddress(),iMxdevice);
        boolean newIMx = oldValue == null;

        // The alert is refreshed on every update, even when the list refresh below is skipped. It
        // uses the devices left in the map.
        setAlertSnackbar(deviceMap.values());

        long timeSinceLastUpdated = System.currentTimeMillis() - this.deviceLastUpdated;
        // A list refresh is skipped only for an already-known, still-tracked MAC updated within
        // 1500 ms of the last refresh; for example, an update 800 ms after the last refresh only
        // updates the map and the alert.
        if (newIMx || lostTrack || timeSinceLastUpdated > 1500) {
            List<Device> currentDevices = new ArrayList<>();
            // The map holds one device per MAC, so the refreshed list has no duplicate MACs,
            // unlike the full-list path.
            for (IMxDevice device : deviceMap.values()) {
                currentDevices.add(new Device(device));
            }
            this.deviceLastUpdated = System.currentTimeMillis();
            updateDeviceLists(currentDevices);
        }
    }

    @OptionsItem(R.id.settings)
    void settingsSelected() {
        List<Pair<View, String>> races = new ArrayList<>();
        races.add(Pair.<View, String>create(findViewById(android.R.id.statusBarBackground), "android:status:background"));
        races.add(Pair.<View, String>create(findViewById(android.R.id.navigationBarBackground), "android:navigation:background"));

        // Opens settings with a scene transition built from the base activity's shared elements.
        Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                getSharedElementsArray())
                .toBundle();

        SettingsActivity_.intent(this).withOptions(options).start();

    }

    @Subscribe
    public void onDeviceSelected(Device device) {
        Log.d("SKF IMx-8", "A device has been selected: " + device.getName());

        // The broken-config flag on the raw device is cleared before the device becomes current,
        // so the next screen starts from that cleared state.
        device.getRawDevice().setConfigBroken(false);
        dataHolder.setCurrentDevice(device);

        // Configured devices open their detail screen; unconfigured ones open configuration for a
        // result, and only for editors.
        if (device.isConfigured()) {
            Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray())
                    .toBundle();
            ConfiguredDeviceActivity_.intent(this).withOptions(options).start();
        } else {
            // For a non-editor picking an unconfigured device, nothing opens, but the device stays
            // set as current.
            if (dataHolder.getLastEnlightSession().getUser().isEditor()) {
                dataHolder.setCurrentDevice(device);
                Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray())
                        .toBundle();
                DeviceConfigurationActivity_.intent(this).withOptions(options).startForResult(CONFIGURATION_REQUEST_CODE);
            }
        }
    }

    /**
     * Each device adds at most one flag, with system fault checked first, then alarm, then
     * warning; a device with a fault and an alarm counts only as a fault.
     */
    public void setAlertSnackbar(Collection<IMxDevice> devices) {
        boolean isSystemFault = false;
        boolean isAlarm = false;
        boolean isWarning = false;
        for (IMxDevice device : devices) {
            if (device.isSystemFault()) {
                isSystemFault = true;
            } else if (device.isMeasurementAlarm()) {
                isAlarm = true;
            } else if (device.isMeasurementWarning()) {
                isWarning = true;
            }
        }

        // Across all devices the most severe flag wins: fault over alarm over warning, and with
        // none, or an empty collection, the bar is hidden.
        if (isSystemFault) {
            showSystemFaultSnackbar();
        } else if (isAlarm) {
            showDangerSnackbar();
        } else if (isWarning) {
            showWarningSnackbar();
        } else {
            hideSnackbar();
        }
    }

    @ViewById
    View customSnackbar;

    @ViewById
    ImageView snackbarIcon;

    @ViewById
    TextView snackbarText;

    public void showSystemFaultSnackbar() {
        showSnackbar(getResources().getColor(R.color.grey_main),
                R.drawable.ic_danger_white,
                getString(R.string.attention_there_are_system_faults));
    }

    public void showDangerSnackbar() {
        showSnackbar(getResources().getColor(R.color.skf_red),
                R.drawable.ic_danger_white,
                getString(R.string.danger_channels_are_in_alarm));
    }

    public void showWarningSnackbar() {
        showSnackbar(getResources().getColor(R.color.skf_amber),
                R.drawable.ic_status_alert_white,
                getString(R.string.warning_channels_are_in_alarm));
    }

    /**
     * Fills the bar with the color, icon and text, then slides it into view; calling it while the
     * bar is already shown just updates it.
     */
    public void showSnackbar(int color, int drawableId, String text) {
        this.customSnackbar.setBackgroundColor(color);
        this.snackbarIcon.setImageDrawable(getDrawable(drawableId));
        this.snackbarText.setText(text);
        this.customSnackbar.animate().translationY(0);
    }

    public void hideSnackbar() {
        // Hides the bar by sliding it down by its own height.
        this.customSnackbar.animate().translationY(this.customSnackbar.getHeight());
    }
}
