/*
 * Wraps a raw IMxDevice and keeps parsed copies of its network configuration, firmware and
 * measurement configuration, alongside cached fields such as name, serial number, proximity and
 * type. updateFromIMxDevice pulls these from the raw device, either reparsing every section or
 * only sections the raw device marks as updated, and then clears those marks. The getters for id
 * and name prefer the parsed configurations over the cached fields, and the matching setters write
 * changes back into them. compareTo orders devices by configured, fault, alarm and warning state
 * and then by proximity, and the class is parcelled field by field in a fixed order.
 */
package com.soltador.skf_imx_8.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.skf_imx_8.dataModels.parsing.MeasurementConfigurationParser;
import com.soltador.skf_imx_8.dataModels.parsing.NetworkConfigurationParser;

import java.io.Serializable;
import java.util.Random;

public class Device implements Comparable<Device>, Serializable, Parcelable {

    //<editor-fold desc="Variables">
    public enum MonitoringSetup {InitiatedCommunication, SoftwareInitiated, Standalone}

    /**
     * Source for all refreshes; compareTo reads fault and alarm flags from it, so it must be
     * non-null for both devices when sorting.
     */
    private IMxDevice rawDevice;
    private MonitoringSetup monitoringSetup;
    private NetworkConfiguration networkConfiguration;
    private MeasurementConfiguration measurementConfiguration;
    private Firmware firmware;
    private int id;
    private String name;
    private boolean configured;
    //</editor-fold>

    //<editor-fold desc="Parcelable variables">
    private String macAddress;
    /**
     * Stays LostTrack until the raw device or a setter supplies a proximity.
     */
    private IMxDevice.Proximity proximity = IMxDevice.Proximity.LostTrack;
    private int serialNumber;
    private IMxDevice.DeviceType deviceType;
    //</editor-fold>

    //<editor-fold desc="Constructors">
    protected Device(Parcel in) {
        this.rawDevice = (IMxDevice) in.readSerializable();
        int tmpMonitoringSetup = in.readInt();
        this.monitoringSetup = tmpMonitoringSetup == -1 ? null : MonitoringSetup.values()[tmpMonitoringSetup];
        this.networkConfiguration = in.readParcelable(NetworkConfiguration.class.getClassLoader());
        this.measurementConfiguration = in.readParcelable(MeasurementConfiguration.class.getClassLoader());
        this.firmware = (Firmware) in.readSerializable();
        this.id = in.readInt();
        this.name = in.readString();
        this.configured = in.readByte() != 0;
        this.macAddress = in.readString();
        int tmpProximity = in.readInt();
        this.proximity = tmpProximity == -1 ? null : IMxDevice.Proximity.values()[tmpProximity];
        this.serialNumber = in.readInt();
        int tmpDeviceType = in.readInt();
        this.deviceType = tmpDeviceType == -1 ? null : IMxDevice.DeviceType.values()[tmpDeviceType];
    }

    /**
     * Copies the MAC address, then forces a full update so every section the raw device holds is
     * parsed whatever its update flags say.
     */
    public Device(IMxDevice imxDevice) {
        this.rawDevice = imxDevice;
        this.macAddress = imxDevice.getMacAddress();
        updateFromIMxDevice(true);
    }

    /**
     * Starts from an empty raw device; setName also writes the name into that raw device, and with
     * no configurations getId and getName fall back to the plain fields.
     */
    public Device(String name, String address) {
        this.rawDevice = new IMxDevice();
        setName(name);
        setMacAddress(address);
        setProximity(IMxDevice.Proximity.Five);
    }
    //</editor-fold>

    private void updateFromIMxDevice(boolean shouldUpdateAnyway) {
        IMxDevice iMxDevice = this.rawDevice;
        if (iMxDevice == null) return;

        // The parsed network configuration also supplies id and monitoring setup.
        if ((shouldUpdateAnyway || iMxDevice.isUpdated(IMxDevice.Update.NetworkConfiguration)) && iMxDevice.getRawNetworkConfiguration() != null) {
            this.networkConfiguration = NetworkConfigurationParser.parse(iMxDevice.getRawNetworkConfiguration());
            this.id = networkConfiguration.getMasconIdentity();
            this.monitoringSetup = networkConfiguration.getMonitoringSetup();
        }
        if ((shouldUpdateAnyway || iMxDevice.isUpdated(IMxDevice.Update.FirmwareIdentifier)) && iMxDevice.getFirmwareIdentifier() != null
                && !iMxDevice.getFirmwareIdentifier().isEmpty()) {
            this.firmware = Firmware.fromFwVerCommandString(iMxDevice.getFirmwareIdentifier());
        }
        // When the raw configuration is marked broken, parsing is skipped and the previous
        // measurementConfiguration is kept.
        if ((shouldUpdateAnyway || iMxDevice.isUpdated(IMxDevice.Update.MeasurementConfiguration)) && iMxDevice.getRawMeasurementConfiguration() != null &&
                !iMxDevice.isConfigBroken()) {
            MeasurementConfigurationParser mcParser = new MeasurementConfigurationParser();
            // The buffer's backing array is decoded with the platform default charset, and the
            // device type is passed to the parser.
            this.measurementConfiguration = mcParser.parse(new String(iMxDevice.getRawMeasurementConfiguration().array()), iMxDevice.getDeviceType());
        }

        // These fields are copied on every call, whatever the update flags say.
        this.name = iMxDevice.getName();
        this.configured = iMxDevice.isConfigured();
        this.proximity = iMxDevice.getProximity();
        this.serialNumber = iMxDevice.getSerial();
        // Replaces the id taken from the network configuration, yet getId still returns the
        // network configuration's value when one exists.
        this.id = iMxDevice.getIdNumber();
        this.deviceType = iMxDevice.getDeviceType();

        // Clearing the flags means the next non-forced update reparses only sections changed after
        // this call.
        iMxDevice.clearUpdates();
    }

    public void ramdomize() {
        new Random();
        // Forces the proximity to Five.
        this.setProximity(IMxDevice.Proximity.Five);
    }

    //<editor-fold desc="Getters and Setters">
    public IMxDevice getRawDevice() {
        return rawDevice;
    }

    public void setRawDevice(IMxDevice rawDevice) {
        this.rawDevice = rawDevice;
        // A non-forced update, so only the sections the new raw device flags as updated are
        // reparsed.
        updateFromIMxDevice(false);
    }

    public MonitoringSetup getMonitoringSetup() {
        return monitoringSetup;
    }

    public void setMonitoringSetup(MonitoringSetup monitoringSetup) {
        this.monitoringSetup = monitoringSetup;
    }

    public NetworkConfiguration getNetworkConfiguration() {
        return networkConfiguration;
    }

    public void setNetworkConfiguration(NetworkConfiguration networkConfiguration) {
        this.networkConfiguration = networkConfiguration;
    }

    public MeasurementConfiguration getMeasurementConfiguration() {
        return measurementConfiguration;
    }

    public void setMeasurementConfiguration(MeasurementConfiguration measurementConfiguration) {
        this.measurementConfiguration = measurementConfiguration;
    }

    public Firmware getFirmware() {
        return firmware;
    }

    public void setFirmware(Firmware firmwareVersion) {
        this.firmware = firmwareVersion;
    }

    public int getId() {
        // The network configuration's identity wins over the plain id field whenever a
        // configuration is present.
        if (this.networkConfiguration != null) {
            return this.networkConfiguration.getMasconIdentity();
        } else return this.id;
    }

    public void setId(int id) {
        // Both copies are set so getId returns this value with or without a network configuration.
        this.id = id;
        if (this.networkConfiguration == null) return;
        this.networkConfiguration.setMasconIdentity(id);
    }

    public String getName() {
        // A non-empty measurement configuration name wins; for example a configuration named ""
        // makes getName return the plain name field.
        if (this.measurementConfiguration != null && !this.measurementConfiguration.getName().isEmpty()) {
            return this.measurementConfiguration.getName();
        } else {
            return this.name;
        }
    }

    /**
     * The name is written to the plain field, the measurement configuration and the raw device, so
     * all three agree afterwards.
     */
    public void setName(String name) {
        this.name = name;
        if (this.measurementConfiguration != null) {
            this.measurementConfiguration.setName(name);
        }
        if (this.rawDevice != null) {
            this.rawDevice.setName(name);
        }
    }

    public boolean isConfigured() {
        return configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String address) {
        this.macAddress = address;
    }

    public IMxDevice.Proximity getProximity() {
        return proximity;
    }

    public void setProximity(IMxDevice.Proximity proximity) {
        this.proximity = proximity;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public IMxDevice.DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(IMxDevice.DeviceType deviceType) {
        this.deviceType = deviceType;
    }
    //</editor-fold>

    @Override
    public int compareTo(Device dev) {
        if (this.isConfigured() == false && dev.isConfigured() == true) {
            return -1;
        } else if (this.isConfigured() == true && dev.isConfigured() == false) {
            return 1;
        } else {
            if (this.getRawDevice().isSystemFault() == true && dev.getRawDevice().isSystemFault() == false) {
                return -1;
            } else if (this.getRawDevice().isSystemFault() == false && dev.getRawDevice().isSystemFault() == true) {
                return 1;
            } else if (this.getRawDevice().isMeasurementAlarm() == true && dev.getRawDevice().isMeasurementAlarm() == false) {
                return -1;
            } else if (this.getRawDevice().isMeasurementAlarm() == false && dev.getRawDevice().isMeasurementAlarm() == true) {
                return 1;
            } else if (this.getRawDevice().isMeasurementWarning() == true && dev.getRawDevice().isMeasurementWarning() == false) {
                return -1;
            } else if (this.getRawDevice().isMeasurementWarning() == false && dev.getRawDevice().isMeasurementWarning() == true) {
                return 1;
            }
        }
        // The comparison is reversed (dev against this), so the proximity constant declared later
        // sorts earlier; a null proximity throws NullPointerException.
        return dev.getProximity().compareTo(this.getProximity());
    }

    //<editor-fold desc="Parcelable">
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match Device(Parcel); rawDevice and firmware go through Java
        // serialization, unlike the other fields.
        dest.writeSerializable(this.rawDevice);
        dest.writeInt(this.monitoringSetup == null ? -1 : this.monitoringSetup.ordinal());
        dest.writeParcelable(this.networkConfiguration, flags);
        dest.writeParcelable(this.measurementConfiguration, flags);
        dest.writeSerializable(this.firmware);
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeByte(this.configured ? (byte) 1 : (byte) 0);
        dest.writeString(this.macAddress);
        // Enums are written as ordinals, with -1 standing for null, so reordering their constants
        // changes what stored parcels mean.
        dest.writeInt(this.proximity == null ? -1 : this.proximity.ordinal());
        dest.writeInt(this.serialNumber);
        dest.writeInt(this.deviceType == null ? -1 : this.deviceType.ordinal());
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            return new Device(source);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
    //</editor-fold>
}
