/*
 * Keeps the locally stored sensor list, firmware list and machine and network configuration
 * templates up to date and records when each was last refreshed. Timestamps live both in
 * SecurePreferences and in fields, so setContext must run before any other method.
 * updateCacheIfNeeded calls updateCache once the shared timestamp is older than a day. updateCache
 * then starts the sensor, firmware and template downloads, whose callbacks save the results in
 * DataHolder, stamp their own timestamp and post a list-updated event on the bus. Each event
 * carries the formatted timestamp and an error text that is empty on success. removeCaches empties
 * all four lists the same way.
 */
package com.soltador.skf_imx_8.utils;

import android.content.Context;
import android.util.Log;

import com.securepreferences.SecurePreferences;
import com.soltador.skf_imx_8.dataModels.ConfigurationTemplate;
import com.soltador.skf_imx_8.dataModels.ConfigurationTemplateKt;
import com.soltador.skf_imx_8.dataholder.DataHolder;
import com.soltador.skf_imx_8.eventSystem.OttoBus;
import com.soltador.skf_imx_8.eventSystem.events.OnFirmwareListUpdated;
import com.soltador.skf_imx_8.eventSystem.events.OnMachineTemplateListUpdated;
import com.soltador.skf_imx_8.eventSystem.events.OnNetworkTemplateListUpdated;
import com.soltador.skf_imx_8.eventSystem.events.OnSensorListUpdated;
import com.soltador.skf_imx_8.network.enlight.EnlightAPI;
import com.soltador.skf_imx_8.network.enlight.EnlightAPI_FilesKt;
import com.soltador.skf_imx_8.network.enlight.FirmwareResponseWithData;
import com.soltador.skf_imx_8.network.enlight.GlobalFilesAPI;
import com.soltador.skf_imx_8.network.enlight.SensorResponse;
import com.soltador.skf_imx_8.network.enlight.TemplateType;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kotlin.Unit;

public class CacheManager {
    /**
     * Assigned by CacheManager_ before setContext runs.
     */
    DataHolder dataHolder;
    OttoBus bus;
    /**
     * Preference keys, one for the overall refresh and one per list.
     */
    private static final String TIMESTAMP_TAG = "enlight_last_cache_update";
    private static final String MACHINE_TEMPLATE_TIMESTAMP_TAG = "enlight_last_machine_template_update";
    private static final String NETWORK_TEMPLATE_TIMESTAMP_TAG = "enlight_last_network_template_update";
    private static final String FIRMWARE_TIMESTAMP_TAG = "enlight_last_firmware_update";
    private static final String SENSOR_TIMESTAMP_TAG = "enlight_last_sensor_update";
    /**
     * Milliseconds since the epoch; -1 means never fetched or cleared.
     */
    private long lastUpdate;
    private long lastMachineTemplateUpdate;
    private long lastNetworkTemplateUpdate;
    private long lastFirmwareUpdate;
    private long lastSensorListUpdate;
    private static final String TAG = "cache manager";

    /**
     * Created by setContext; every read and write of the timestamps goes through it.
     */
    private SecurePreferences preferences;

    /**
     * Loads every timestamp, defaulting to -1 when a key is absent.
     */
    void setContext(Context context) {
        preferences = new SecurePreferences(context);
        try {
            lastUpdate = preferences.getLong(TIMESTAMP_TAG, -1);
            lastMachineTemplateUpdate = preferences.getLong(MACHINE_TEMPLATE_TIMESTAMP_TAG, -1);
            lastNetworkTemplateUpdate = preferences.getLong(NETWORK_TEMPLATE_TIMESTAMP_TAG, -1);
            lastFirmwareUpdate = preferences.getLong(FIRMWARE_TIMESTAMP_TAG, -1);
            lastSensorListUpdate = preferences.getLong(SENSOR_TIMESTAMP_TAG, -1);
        } catch (ClassCastException ignore) {
            lastUpdate = -1;
        }
    }

    /**
     * 86400000 ms is 24 hours. With lastUpdate at -1 the sum is below any current time, so the
     * first call always refreshes.
     */
    public void updateCacheIfNeeded(Context context) {
        // cache expires after one day
        if (lastUpdate + 86400000 <  System.currentTimeMillis()) {
            Log.d(TAG, "Last cache has expired, updating it");
            updateCache(context);
        }
    }

    public void updateCache(Context context) {
        // The timestamp is stored before the login check, so a call made while logged out still
        // counts as a refresh for the next day.
        lastUpdate = System.currentTimeMillis();
        preferences.edit().putLong(TIMESTAMP_TAG, lastUpdate).apply();

        // Each of the three downloads is started separately and reports through its own event.
        if (!dataHolder.isLoggedOut()) {
            updateSensorList(context);
            updateFirmwareList(context);
            updateTemplateList(context, Arrays.asList(new TemplateType.MachineTemplate(), new TemplateType.NetworkTemplate()));
        }
    }

    void updateSensorList(Context context) {
        GlobalFilesAPI globalFilesAPI = new GlobalFilesAPI();
        // Any result that is not Success is cast to Failure.
        globalFilesAPI.downloadSensorList(result -> {
            if (result instanceof GlobalFilesAPI.GlobalFilesSensorsResult.Success) {
                List<SensorResponse> sensorResponses = ((GlobalFilesAPI.GlobalFilesSensorsResult.Success) result).getSensorResponses();
                dataHolder.setSensorList(context, sensorResponses);

                lastSensorListUpdate = System.currentTimeMillis();
                preferences.edit().putLong(SENSOR_TIMESTAMP_TAG, lastSensorListUpdate).apply();

                // An empty error string marks success for the event.
                notifySensorListUpdated("", lastSensorListUpdate);
            } else {
                int errorMessageId = ((GlobalFilesAPI.GlobalFilesSensorsResult.Failure) result).getError().getErrorMessageId();
                // On failure the stored list is left as is, and the event carries the previous
                // timestamp with the localized error message.
                notifySensorListUpdated(context.getString(errorMessageId), lastSensorListUpdate);
            }
            return Unit.INSTANCE;
        });
    }

    void notifySensorListUpdated(String error, long newDate) {
        OnSensorListUpdated event = new OnSensorListUpdated(getDateStringFromLong(newDate));
        event.setError(error);
        bus.post(event);
    }

    /**
     * Downloads firmware metadata with file contents, writes the files, and only then records the
     * timestamp and publishes the list.
     */
    void updateFirmwareList(Context context) {
        GlobalFilesAPI globalFilesAPI = new GlobalFilesAPI();
        globalFilesAPI.downloadFirmwares(result -> {
            if (result instanceof GlobalFilesAPI.GlobalFilesFirmwaresResult.Success) {
                final List<FirmwareResponseWithData> firmwareResponseList = ((GlobalFilesAPI.GlobalFilesFirmwaresResult.Success) result).getFirmwareResponseWithData();

                // write the firmware files off the main thread, then publish the list
                Single.fromCallable(() -> {
                    writeFirmwares(context, firmwareResponseList);
                    return true;
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                success -> {
                                    // Runs on the main thread after every file write has been
                                    // attempted. If the background step throws, only a log line is
                                    // written; no event is posted and the timestamp is unchanged.
                                    lastFirmwareUpdate = System.currentTimeMillis();
                                    preferences.edit().putLong(FIRMWARE_TIMESTAMP_TAG, lastFirmwareUpdate).apply();

                                    dataHolder.setFirmwareList(context, firmwareResponseList);
                                    notifyFirmwareListUpdated("", lastFirmwareUpdate);
                                },
                                error -> Log.i(TAG, "updateFirmwareList: error " + error)
                        );
            } else {
                int errorMessageId = ((GlobalFilesAPI.GlobalFilesFirmwaresResult.Failure) result).getError().getErrorMessageId();
                // As with sensors, a download failure reports the old timestamp and the error
                // text.
                notifyFirmwareListUpdated(context.getString(errorMessageId), lastFirmwareUpdate);
            }
            return Unit.INSTANCE;
        });

    }

    /**
     * Each firmware goes to the app's private file storage under the filename from its metadata.
     */
    private void writeFirmwares(Context context, List<FirmwareResponseWithData> firmwareResponseList) {
        for (FirmwareResponseWithData response : firmwareResponseList) {
            try {
                byte[] data = response.getData();
                // MODE_PRIVATE replaces any existing file of that name, and try-with-resources
                // closes the stream even when write throws.
                try (FileOutputStream fos = context.openFileOutput(
                        response.getRawFirmwareResponse().getFilename(),
                        Context.MODE_PRIVATE
                )) {
                    fos.write(data);
                }
            } catch (Exception e) {
                // A failure on one file is printed and the loop moves on, so the others are still
                // written.
                e.printStackTrace();
            }
        }
    }

    private void notifyFirmwareListUpdated(String error, long newDate) {
        OnFirmwareListUpdated event = new OnFirmwareListUpdated(getDateStringFromLong(newDate));
        event.setError(error);
        bus.post(event);
    }

    /**
     * Public entry point, so it repeats the login check. One download covers all requested types,
     * and each requested type gets its own filtered list, timestamp and event.
     */
    public void updateTemplateList(Context context, List<TemplateType> templateTypes) {
        if (dataHolder.isLoggedOut()) return;

        EnlightAPI_FilesKt.downloadTemplates(
                new EnlightAPI(),
                dataHolder.getLastEnlightSession(),
                templateTypes,
                false,
                result -> {
                    if (result instanceof EnlightAPI.EnlightTemplatesResult.Success) {

                        List<ConfigurationTemplate> templatesList =
                                ((EnlightAPI.EnlightTemplatesResult.Success) result).getTemplates();

                        // contains compares against a fresh instance, so matching relies on
                        // TemplateType equality. A type missing from the list is neither stored
                        // nor announced.
                        if (templateTypes.contains(new TemplateType.MachineTemplate())) {
                            lastMachineTemplateUpdate = System.currentTimeMillis();
                            preferences.edit().putLong(MACHINE_TEMPLATE_TIMESTAMP_TAG, lastMachineTemplateUpdate).apply();

                            // Each type gets its own filterTemplates pass over the one downloaded
                            // list.
                            List<ConfigurationTemplate> filteredTemplates =
                                    ConfigurationTemplateKt.filterTemplates(templatesList,
                                            new TemplateType.MachineTemplate());
                            dataHolder.setMachineTemplateList(context, filteredTemplates);
                            notifyMachineTemplateListUpdated("", lastMachineTemplateUpdate);
                        }
                        if (templateTypes.contains(new TemplateType.NetworkTemplate())) {
                            lastNetworkTemplateUpdate = System.currentTimeMillis();
                            preferences.edit().putLong(NETWORK_TEMPLATE_TIMESTAMP_TAG, lastNetworkTemplateUpdate).apply();
                            List<ConfigurationTemplate> filteredTemplates =
                                    ConfigurationTemplateKt.filterTemplates(templatesList,
                                            new TemplateType.NetworkTemplate());
                            dataHolder.setNetworkTemplateList(context, filteredTemplates);
                            notifyNetworkTemplateListUpdated("", lastNetworkTemplateUpdate);
                        }
                    } else {
                        int errorMessageId =
                                ((EnlightAPI.EnlightTemplatesResult.Failure) result).getError().getErrorMessageId();
                        // One error message is posted to each requested type, each with its own
                        // last timestamp.
                        if (templateTypes.contains(new TemplateType.MachineTemplate())) {
                            notifyMachineTemplateListUpdated(context.getString(errorMessageId), lastMachineTemplateUpdate);
                        }
                        if (templateTypes.contains(new TemplateType.NetworkTemplate())) {
                            notifyNetworkTemplateListUpdated(context.getString(errorMessageId), lastNetworkTemplateUpdate);
                        }
                    }
                    return Unit.INSTANCE;
                }
        );

    }


    private void notifyMachineTemplateListUpdated(String error, long newDate) {
        OnMachineTemplateListUpdated event =
                new OnMachineTemplateListUpdated(getDateStringFromLong(newDate));
        event.setError(error);
        bus.post(event);
    }

    private void notifyNetworkTemplateListUpdated(String error, long newDate) {
        OnNetworkTemplateListUpdated event =
                new OnNetworkTemplateListUpdated(getDateStringFromLong(newDate));
        event.setError(error);
        bus.post(event);
    }


    /**
     * Clears all four lists, stores -1 for each and posts an event for each. lastUpdate is left
     * unchanged, so updateCacheIfNeeded does not refill them until the day has passed.
     */
    public void removeCaches(Context context) {
        removeFirmwareList(context);
        removeSensorList(context);
        removeMachineTemplateList(context);
        removeNetworkTemplateList(context);
    }

    private void removeFirmwareList(Context context) {
        lastFirmwareUpdate = -1;
        preferences.edit().putLong(FIRMWARE_TIMESTAMP_TAG, lastFirmwareUpdate).apply();
        dataHolder.setFirmwareList(context, new ArrayList<>());
        notifyFirmwareListUpdated("", lastFirmwareUpdate);
    }

    private void removeSensorList(Context context) {
        lastSensorListUpdate = -1;
        preferences.edit().putLong(SENSOR_TIMESTAMP_TAG, lastSensorListUpdate).apply();
        dataHolder.setSensorList(context, new ArrayList<>());
        notifySensorListUpdated("", lastSensorListUpdate);
    }

    private void removeMachineTemplateList(Context context) {
        lastMachineTemplateUpdate = -1;
        preferences.edit().putLong(MACHINE_TEMPLATE_TIMESTAMP_TAG, lastMachineTemplateUpdate).apply();
        dataHolder.setMachineTemplateList(context, new ArrayList<>());
        notifyMachineTemplateListUpdated("", lastMachineTemplateUpdate);
    }

    private void removeNetworkTemplateList(Context context) {
        lastNetworkTemplateUpdate = -1;
        preferences.edit().putLong(NETWORK_TEMPLATE_TIMESTAMP_TAG, lastNetworkTemplateUpdate).apply();
        dataHolder.setNetworkTemplateList(context, new ArrayList<>());
        notifyNetworkTemplateListUpdated("", lastNetworkTemplateUpdate);
    }

    /**
     * Formats the current time as yyyy-MM-dd HH:mm in the device's default time zone.
     */
    public String getDateNowString() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        formatter.setTimeZone(calendar.getTimeZone());
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    public String getDateStringFromLong(long date) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        formatter.setTimeZone(calendar.getTimeZone());
        return formatter.format(new Date(date));
    }

    /**
     * Returns never for 0 or -1, otherwise the formatted date.
     */
    public String getLastMachineTemplateUpdate() {
        if (lastMachineTemplateUpdate > 0) {
            return getDateStringFromLong(lastMachineTemplateUpdate);
        } else {
            return "never";
        }
    }

    /**
     * Unlike the sibling getters, returns raw milliseconds, -1 when never fetched or cleared.
     */
    public long getLastNetworkTemplateUpdate() {
        return lastNetworkTemplateUpdate;
    }

    public String getlastFirmwareUpdate() {
        if (lastFirmwareUpdate > 0) {
            return getDateStringFromLong(lastFirmwareUpdate);
        } else {
            return "never";
        }
    }

    public String getlastSensorListUpdate() {
        if (lastSensorListUpdate > 0) {
            return getDateStringFromLong(lastSensorListUpdate);
        } else {
            return "never";
        }
    }

    /**
     * Raw milliseconds of the last overall refresh, -1 if none is stored.
     */
    public long getLastUpdate() {
        return lastUpdate;
    }

}
