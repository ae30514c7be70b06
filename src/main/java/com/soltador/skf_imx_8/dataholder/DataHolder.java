/*
 * Keeps the app's session state in one object: login fields and the unit preference go through
 * SecurePreferences, while the Enlight session, sensor list, firmware list and the two template
 * lists are serialized with Java object streams into private app files and read back into fields.
 * setContext must run first, since it builds the preferences store and fills every cached field
 * from disk. Each setter then updates its field in memory and writes it out, so the getters read
 * memory only. The current device, last IP and last ID live in memory only and are lost when the
 * process ends.
 */
package com.soltador.skf_imx_8.dataholder;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.securepreferences.SecurePreferences;
import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.skf_imx_8.dataModels.ConfigurationTemplate;
import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataModels.Firmware;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.SensorContainer;
import com.soltador.skf_imx_8.dataModels.UnitValue;
import com.soltador.skf_imx_8.network.enlight.EnlightSession;
import com.soltador.skf_imx_8.network.enlight.FirmwareResponseWithData;
import com.soltador.skf_imx_8.network.enlight.SensorResponse;
import com.soltador.skf_imx_8.network.enlight.TemplateType;
import com.soltador.skf_imx_8.utils.StringUtilsKt;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DataHolder {
    /**
     * The first six constants are preference keys and the last five are private file names, so
     * renaming one leaves whatever was stored under the old name unread.
     */
    private final static String LAST_LAUNCHED_VERSION = "last_launched_version";
    private final static String EMAIL = "email";
    private final static String PASSWORD = "password";
    private final static String TICKET_ID = "ticket";
    private final static String PREFERRED_MEASUREMENT_SYSTEM_ID = "preferred_measurement_system";
    private final static String SAVE_CREDENTIALS = "save_credentials";
    private final static String ENLIGHT_SESSION_FILE_NAME = "enlightsession.srl";
    private final static String SENSOR_LIST = "enlight_sensor_list";
    private final static String FIRMWARE_LIST = "enlight_firmware_list";
    private final static String MACHINE_TEMPLATE_LIST = "enlight_machine_template_list";
    private final static String NETWORK_TEMPLATE_LIST = "enlight_network_template_list";



    private Device currentDevice = null;
    private SecurePreferences preferences;
    /**
     * Holds the Wi-Fi MAC address read in setContext and is never persisted.
     */
    private String androidId;
    /**
     * lastIp and lastId are plain in-memory values with no load or save path.
     */
    private String[] lastIp;
    private String lastId;
    private EnlightSession lastEnlightSession;
    private List<SensorContainer> sensorList;
    private List<Firmware> firmwareList;
    private List<ConfigurationTemplate> machineTemplateList;
    private List<ConfigurationTemplate> networkTemplateList;
    private String email;
    /**
     * Set only by setCredentials and cleared by onLogout when credentials are not saved; it starts
     * empty after every setContext.
     */
    private String password;
    private boolean savedCredentials;
    private String ticketId;
    private UnitValue.MeasurementSystem preferredMeasurementSystem;

    /**
     * Must run before any method that touches preferences, since preferences stays null until here.
     * It reads the stored values first and then loads each cache file. A missing file leaves the
     * matching field null.
     */
    void setContext(Context context) {
        preferences = new SecurePreferences(context);
        email = preferences.getString(EMAIL, "");
        password = ""; // the password is never persisted, only the email
        savedCredentials = preferences.getBoolean(SAVE_CREDENTIALS, false);
        ticketId = preferences.getString(TICKET_ID, "");

        String measurementSystemString = preferences.getString(PREFERRED_MEASUREMENT_SYSTEM_ID, "Metric");
        // valueOf throws IllegalArgumentException unless the stored text exactly matches a
        // MeasurementSystem constant name. setPreferredMeasurementSystem stores toString(), which
        // for an enum returns that name unless the enum overrides it.
        preferredMeasurementSystem = UnitValue.MeasurementSystem.valueOf(measurementSystemString);

        // The MAC address from the current Wi-Fi connection info becomes androidId.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String address = info.getMacAddress();
        androidId = address;

        // Each load runs synchronously on the caller's thread. A file that is missing or
        // unreadable leaves its field null, since the fields start null.
        loadEnlightSession(context);
        loadSensorList(context);
        loadFirmwareList(context);
        loadTemplateList(context, new TemplateType.MachineTemplate());
        loadTemplateList(context, new TemplateType.NetworkTemplate());
    }

    //region Setters
    public void setCredentials(String email, String password, boolean saveCredentials) {
        this.email = email;
        this.password = password;
        this.savedCredentials = saveCredentials;
        // With saving on, only the email and the flag go to preferences; the password stays in
        // memory.
        if (saveCredentials) {
            preferences.edit().putString(EMAIL, email).putBoolean(SAVE_CREDENTIALS, true).apply();
        } else {
            // Turning saving off erases the stored email and flag in two separate apply calls. The
            // in-memory email stays until onLogout clears it.
            preferences.edit().remove(EMAIL).apply();
            preferences.edit().remove(SAVE_CREDENTIALS).apply();
        }
    }

    public boolean shouldShowIntroSlides() {
        // Returns true only while no version string is stored, so any stored value hides the
        // slides from then on.
        if (preferences.getString(LAST_LAUNCHED_VERSION, "").equals("")) {
            return true;
        } else {
            return false;
        }
    }

    public void setHasShownIntroSlides() {
        // shouldShowIntroSlides only tests the stored string for emptiness, so the exact value
        // written here does not change that result.
        preferences.edit().putString(LAST_LAUNCHED_VERSION, "3.2").apply();
    }

    /**
     * Any read failure leaves lastEnlightSession as it was. A missing file, as on first launch or
     * after onLogout deleted it, is not logged.
     */
    void loadEnlightSession(Context context) {
        try (FileInputStream fis = context.openFileInput(ENLIGHT_SESSION_FILE_NAME);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            lastEnlightSession = (EnlightSession) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the whole file. EnlightSession must be Serializable, or writeObject throws
     * NotSerializableException, an IOException that is caught and printed here.
     */
    void saveEnlightSession(Context context, EnlightSession lastEnlightSession) {
        try (FileOutputStream fos = context.openFileOutput(ENLIGHT_SESSION_FILE_NAME, Context.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {
            os.writeObject(lastEnlightSession);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * deleteFile returns false when the file is absent, so calling this with no saved session has
     * no effect.
     */
    void removeEnlightSession(Context context) {
        try {
            context.deleteFile(ENLIGHT_SESSION_FILE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the sensorList field rather than a parameter, so it saves whatever that field holds
     * at the moment it runs.
     */
    void saveSensorList(Context context) {
        try (FileOutputStream fos = context.openFileOutput(SENSOR_LIST, Context.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {
            os.writeObject(sensorList);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every IOException, a missing file included, is ignored silently and leaves sensorList null.
     * The cast expects the ArrayList that setSensorList builds.
     */
    void loadSensorList(Context context) {
        try (FileInputStream fis = context.openFileInput(SENSOR_LIST);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            sensorList = (ArrayList<SensorContainer>) ois.readObject();
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the list passed in, not the field, unlike saveSensorList.
     */
    void saveFirmwareList(Context context, List<Firmware> firmwareList) {
        try (FileOutputStream fos = context.openFileOutput(FIRMWARE_LIST, Context.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {
            os.writeObject(firmwareList);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * As with the sensor list, any IOException is silent and leaves firmwareList null.
     */
    void loadFirmwareList(Context context) {
        try (FileInputStream fis = context.openFileInput(FIRMWARE_LIST);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            firmwareList = (List<Firmware>) ois.readObject();
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    void saveTemplateList(Context context, List<ConfigurationTemplate> templateList, TemplateType templateType) {
        // Picks the file by the concrete TemplateType subclass; any other subclass leaves fileName
        // null.
        String fileName = null;
        if (templateType instanceof TemplateType.MachineTemplate) {
            fileName = MACHINE_TEMPLATE_LIST;
        } else if (templateType instanceof TemplateType.NetworkTemplate) {
            fileName = NETWORK_TEMPLATE_LIST;
        }
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {
            os.writeObject(templateList);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    void loadTemplateList(Context context, TemplateType templateType) {
        // The outer try catches IO failures from whichever branch ran. A missing file leaves that
        // list null, and any other template type returns without reading.
        try {
            if (templateType instanceof TemplateType.MachineTemplate) {
                try (FileInputStream fis = context.openFileInput(MACHINE_TEMPLATE_LIST);
                     ObjectInputStream ois = new ObjectInputStream(fis)) {
                    machineTemplateList = (List<ConfigurationTemplate>) ois.readObject();
                }
            } else if (templateType instanceof TemplateType.NetworkTemplate) {
                try (FileInputStream fis = context.openFileInput(NETWORK_TEMPLATE_LIST);
                     ObjectInputStream ois = new ObjectInputStream(fis)) {
                    networkTemplateList = (List<ConfigurationTemplate>) ois.readObject();
                }
            } else {
                return;
            }
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Persisted at once so it survives restarts until onLogout removes it.
     */
    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
        preferences.edit().putString(TICKET_ID, ticketId).apply();
    }

    //endregion

    //region Getters
    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public boolean getSavedCredentials() {
        return savedCredentials;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public UnitValue.MeasurementSystem getPreferredMeasurementSystem() {
        return preferredMeasurementSystem;
    }
    //endregion

    //region Setters/Getters
    public void setPreferredMeasurementSystem(UnitValue.MeasurementSystem measurementSystem) {
        preferredMeasurementSystem = measurementSystem;
        preferences.edit().putString(PREFERRED_MEASUREMENT_SYSTEM_ID, measurementSystem.toString()).apply();
    }

    public EnlightSession getLastEnlightSession() {
        return lastEnlightSession;
    }

    public void setLastEnlightSession(Context context, EnlightSession lastEnlightSession) {
        this.lastEnlightSession = lastEnlightSession;
        this.saveEnlightSession(context, lastEnlightSession);
    }

    /**
     * Clears ticketId and the session both in memory and on disk.
     */
    public void onLogout(Context context) {
        ticketId = "";
        preferences.edit().remove(TICKET_ID).apply();
        // When credentials were saved, the email survives logout along with the stored preference.
        if (!savedCredentials) {
            email = "";
            password = "";
        }
        lastEnlightSession = null;
        removeEnlightSession(context);
    }

    public boolean isLoggedOut() {
        // Only a null session, or an expiry whose epoch milliseconds are negative, counts as
        // logged out. A getTime() of 0 or any later moment, past or future, counts as logged in.
        return lastEnlightSession == null || lastEnlightSession.getExpiryDate().getTime() < 0L;
    }

    public String[] getLastIp() {
        return lastIp;
    }

    public void setLastIp(String[] lastIp) {
        this.lastIp = lastIp;
    }

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public List<SensorContainer> getSensorList() {
        return sensorList;
    }

    public void setSensorList(Context context, List<SensorResponse> sensorList) {
        // Builds a fresh ArrayList that wraps each response in input order, since adding at size()
        // appends, and then persists it.
        this.sensorList = new ArrayList<>();
        for (SensorResponse sensorResponse : sensorList) {
            this.sensorList.add(this.sensorList.size(), new SensorContainer(sensorResponse));
        }
        this.saveSensorList(context);
    }

    public List<Firmware> getFirmwareList() {
        return firmwareList;
    }

    /**
     * Scans the whole list rather than trusting its stored order. It replaces the pick whenever
     * isVersionGreaterThan reports the candidate as greater, and returns null when the list is
     * null or empty.
     */
    public Firmware getLatestFirmware() {
        Firmware latestFirmware = null;
        if(firmwareList != null) {
            // The loop casts each element to Firmware, so a cached list holding another class
            // throws here. That stops the scan and returns whatever was picked so far.
            try {
                for(Firmware firmware : firmwareList) {
                    if(latestFirmware == null || StringUtilsKt.isVersionGreaterThan(firmware.getVersion(), latestFirmware.getVersion())) {
                        latestFirmware = firmware;
                    }
                }
            } catch(ClassCastException e) {
                Log.e("DataHolder","There has been an error trying to parse a Firmware response item into Firmware");
            }
        }
        return latestFirmware;
    }

    public void setFirmwareList(Context context, List<FirmwareResponseWithData> firmwareList) {
        this.firmwareList = new ArrayList<>();
        for (FirmwareResponseWithData response : firmwareList) {
            this.firmwareList.add(new Firmware(response));
        }
        // Sorted by compareVersions and then reversed, so the list is stored and returned in the
        // reverse of compareVersions order.
        Collections.sort(this.firmwareList, (firmware1, firmware2) ->
                StringUtilsKt.compareVersions(firmware1.getVersion(), firmware2.getVersion()));
        Collections.reverse(this.firmwareList);
        this.saveFirmwareList(context, this.firmwareList);
    }

    /**
     * Returns a new list on each call, empty when nothing is cached. Templates without a
     * MeasurementConfiguration are skipped. Matching compares only analogue channel counts, so
     * device types with the same count get the same templates.
     */
    public List<ConfigurationTemplate> getMachineTemplateList(IMxDevice.DeviceType deviceType) {
        List<ConfigurationTemplate> localMachineList = new ArrayList<>();
        if (machineTemplateList == null) {
            return localMachineList;
        }

        for (ConfigurationTemplate template : machineTemplateList) {
            MeasurementConfiguration configuration = template.getMeasurementConfiguration();
            if (configuration == null) {
                continue;
            }

            if (configuration.getDeviceType().analogueChannelAmount() == deviceType.analogueChannelAmount()) {
                localMachineList.add(template);
            }
        }
        return localMachineList;
    }

    public void setMachineTemplateList(Context context, List<ConfigurationTemplate> machineTemplateList) {
        // Keeps the caller's list itself, not a copy, so later changes by the caller show in
        // getMachineTemplateList and in any save that has not yet run.
        this.machineTemplateList = machineTemplateList;
        this.saveTemplateList(context, this.machineTemplateList, new TemplateType.MachineTemplate());
    }

    public List<ConfigurationTemplate> getNetworkTemplateList() {
        return networkTemplateList;
    }

    public void setNetworkTemplateList(Context context, List<ConfigurationTemplate> networkTemplateList) {
        this.networkTemplateList = networkTemplateList;
        this.saveTemplateList(context, this.networkTemplateList, new TemplateType.NetworkTemplate());
    }

    public Device getCurrentDevice() {
        return currentDevice;
    }

    public void setCurrentDevice(Device currentDevice) {
        this.currentDevice = currentDevice;
    }
    //endregion
}
