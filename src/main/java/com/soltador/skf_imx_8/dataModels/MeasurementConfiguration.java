/*
 * Describes what a measuring device records: digital and analog channel lists sized by the device
 * type, default measurement points, Modbus and time-sync settings, and template data. The
 * device-type constructor creates empty numbered channels; callers then fill them with sensors and
 * measurement points, and the channels can be flattened into device measurement points for a
 * chosen unit system. getSATConfiguration builds a separate configuration with one fixed sensor
 * and point per channel for SAT testing. The object is passed on as a Parcel or through Java
 * serialization.
 */
package com.soltador.skf_imx_8.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.imx.communication.dataModels.IMxMeasurementPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MeasurementConfiguration implements Serializable, Parcelable {

    private List<Channel> analogChannels;
    private List<Channel> digitalChannels;
    private String name = "";
    private IMxDevice.DeviceType deviceType;

    private String templateName;
    private ConfigurationTemplate template;

    private ArrayList<MeasurementPoint> defaultMeasurementPoints;
    private ModbusConfig modbusConfig;
    private TimeSyncConfiguration timeSyncConfiguration;

    private String rawTemplateString;
    private boolean unsavable = false;


    /**
     * Channels sit in the list at their zero-based number, so this inspects the channel right
     * after the given one: true only when that next channel exists and has no sensor; for the last
     * channel the index runs past the end and the result is false.
     */
    public boolean isPairedSensorPossible(final Channel.ChannelType type, final int number){
        List<Channel> channels = type == Channel.ChannelType.Digital ?
                digitalChannels : analogChannels;
        try {
            return channels.get(number + 1).getSensor() == null;
        }catch (IndexOutOfBoundsException ignore){
            return false;
        }
    }

    /**
     * Returns this configuration with all settings that are relevant for SAT testing but makes it
     * as simple as it can get -> cut down on everything that isn't necessary for the SAT to work
     * @param deviceType deviceType of the device to get the configuration for
     * @return the configuration as SAT testing specific lite version
     */
    public MeasurementConfiguration getSATConfiguration(IMxDevice.DeviceType deviceType) {
        // Channel counts come from the given device type, not from this configuration, and only
        // the name and time-sync settings are carried over; Modbus, template and default points
        // stay unset in the copy.
        MeasurementConfiguration config = new MeasurementConfiguration(deviceType);
        config.setName(name);
        config.setTimeSyncConfiguration(timeSyncConfiguration);

        for (int i = 0; i < deviceType.digitalChannelAmount(); i++) {
            // Digital SAT channels always get manualICP false, whatever the source channels hold.
            config.getDigitalChannels().set(i, getSATDigitalChannel(i, false));

        }
        for (int i = 0; i < deviceType.analogueChannelAmount(); i++) {
            // A null manualICP on the source channel counts as false. This reads this
            // configuration's analog list by the new device type's count, so it must hold at least
            // that many analog channels or get throws IndexOutOfBoundsException.
            final boolean manualICP = analogChannels.get(i).isManualICP() != null &&
                    analogChannels.get(i).isManualICP();
            config.getAnalogChannels().set(i, getSATAnalogChannel(i, manualICP));
        }
        return config;
    }

    /**
     * Creates a channel configuration for a digital channel of a measuring device for the purpose
     * of SAT based measurement
     * @param number channel number
     * @param manualICP flag for the analog channel (this is for a digital channel)!
     * @return the default digital channel configuration
     */
    private Channel getSATDigitalChannel(final int number, boolean manualICP) {
        Channel channel = new Channel();
        channel.setNumber(number);
        channel.setType(Channel.ChannelType.Digital);
        // SAT names count from 1 while the stored number stays zero-based, so channel 0 is named
        // "Digital 1".
        channel.setName("Digital " + (number + 1));
        channel.setManualICP(manualICP);

        Sensor sensor = new Sensor();
        sensor.setType(Sensor.SensorType.Speed);
        // The speed sensor gets a single pulses-per-revolution value of 1.0.
        sensor.getSensorParameters().add(new SensorParameter(SensorParameter.Preset.PulsesRev,
                1.0, false, true));
        channel.setSensor(sensor);

        MeasurementPoint point = new MeasurementPoint();
        // Digital points are numbered from 99991001 upward: channel 0 gets the name "SPD99991001"
        // and the same digits as its dbid.
        int pointNumber = 99991000 + number + 1;
        point.setName("SPD" + pointNumber);
        point.setMeasurementType(MeasurementPoint.MeasurementType.Speed);
        point.setDbid("" + pointNumber);

        channel.getMeasurementPoints().add(point);
        return channel;
    }

    /**
     * Creates a channel configuration for an analog channel of a measuring device for the purpose
     * of SAT based measurement
     * @param number channel number
     * @param manualICP flag for the analog channel
     * @return the default analog channel configuration
     */
    private Channel getSATAnalogChannel(final int number, boolean manualICP) {
        Channel channel = new Channel();
        channel.setNumber(number);
        channel.setType(Channel.ChannelType.Analog);
        channel.setName("Analog " + (number + 1));
        channel.setManualICP(manualICP);

        Sensor sensor = new Sensor();
        sensor.setType(Sensor.SensorType.Accelerometer);
        // The accelerometer gets a sensitivity of 9.81 and a bias window from -30000.0 to 30000.0.
        sensor.getSensorParameters().add(new SensorParameter(SensorParameter.Preset.AccSensitivity,
                9.81, false, true));
        sensor.getSensorParameters().add(new SensorParameter(SensorParameter.Preset.AccBiasMin,
                -30000.0, false, true));
        sensor.getSensorParameters().add(new SensorParameter(SensorParameter.Preset.AccBiasMax,
                30000.0, false, true));
        channel.setSensor(sensor);

        MeasurementPoint point = new MeasurementPoint();
        // Analog points use a separate block from 99995001 upward, so channel 2 gets the name
        // "VIB99995003" and the dbid "99995003".
        int pointNumber = 99995000 + number + 1;
        point.setName("VIB" + pointNumber);
        point.setMeasurementType(MeasurementPoint.MeasurementType.Acceleration);
        // Unlike the digital speed point, the vibration point uses the metric RMS scale factor and
        // is flagged as measuring vibration.
        point.setScaleFactorNumber(MeasurementPoint.SF_METRIC_RMS);
        point.setDbid("" + pointNumber);
        point.setMeasuresVibration(true);

        channel.getMeasurementPoints().add(point);
        return channel;
    }

    public void applyThresholdSettingsToMeasurementPoints(){
        // Every channel receives the same defaultMeasurementPoints list, digital channels first,
        // then analog.
        for (Channel channel : digitalChannels)
            channel.applyThresholdSettingsToMeasurementPoints(defaultMeasurementPoints);
        for (Channel channel : analogChannels)
            channel.applyThresholdSettingsToMeasurementPoints(defaultMeasurementPoints);
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public List<Channel> getAnalogChannels() {
        return analogChannels;
    }

    public void setAnalogChannels(List<Channel> analogChannels) {
        this.analogChannels = analogChannels;
    }

    public ArrayList<MeasurementPoint> getDefaultMeasurementPoints() {
        return defaultMeasurementPoints;
    }

    public void setDefaultMeasurementPoints(ArrayList<MeasurementPoint> defaultMeasurementPoints) {
        this.defaultMeasurementPoints = defaultMeasurementPoints;
    }

    public ArrayList<IMxMeasurementPoint> getMeasurementPoints(final UnitValue.MeasurementSystem targetSystem) {
        ArrayList<IMxMeasurementPoint> result = new ArrayList<>();
        // Digital points come first, then analog, each in channel order; the conversion flag is
        // true only for the imperial system, so any other target gets the non-imperial conversion.
        for (Channel channel : digitalChannels)
            for (MeasurementPoint point : channel.getMeasurementPoints())
                result.add(point.convert(targetSystem == UnitValue.MeasurementSystem.Imperial));
        for (Channel channel : analogChannels)
            for (MeasurementPoint point : channel.getMeasurementPoints())
                result.add(point.convert(targetSystem == UnitValue.MeasurementSystem.Imperial));
        return result;
    }

    public List<Channel> getDigitalChannels() {
        return digitalChannels;
    }

    public void setDigitalChannels(List<Channel> digitalChannels) {
        this.digitalChannels = digitalChannels;
    }

    public ModbusConfig getModbusConfig() {
        return modbusConfig;
    }

    public void setModbusConfig(ModbusConfig modbusConfig) {
        this.modbusConfig = modbusConfig;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public boolean isFromTemplate() {
        // Counts as template-based whenever templateName is non-null, even if it is an empty
        // string.
        return templateName != null;
    }

    public TimeSyncConfiguration getTimeSyncConfiguration() {
        return timeSyncConfiguration;
    }

    public void setTimeSyncConfiguration(TimeSyncConfiguration timeSyncRule) {
        this.timeSyncConfiguration = timeSyncRule;
    }

    public boolean isUnsavable() {
        return unsavable;
    }

    public void setUnsavable(boolean unsavable) {
        this.unsavable = unsavable;
    }

    public IMxDevice.DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(IMxDevice.DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isEmpty() {
        // Only measurement points count: channels that carry sensors or names but no points still
        // leave the configuration empty, and one with no channels at all is empty too.
        for (Channel channel : analogChannels)
            if (!channel.getMeasurementPoints().isEmpty())
                return false;
        for (Channel channel : digitalChannels)
            if (!channel.getMeasurementPoints().isEmpty())
                return false;
        return true;
    }
    /* ---------------------- constructor ---------------------- */
    public MeasurementConfiguration(final IMxDevice.DeviceType deviceType) {
        // Creates one channel per channel the device type reports, named from "Channel 1" but
        // numbered from 0, with no sensor or points yet; a null device type throws
        // NullPointerException in the loops below.
        this.deviceType = deviceType;

        digitalChannels = new ArrayList<>();
        analogChannels = new ArrayList<>();


        for (int i = 0; i < deviceType.digitalChannelAmount(); ++i) {
            Channel channel = new Channel();
            channel.setType(Channel.ChannelType.Digital);
            channel.setName("Channel " + (i + 1));
            channel.setNumber(i);
            digitalChannels.add(channel);
        }

        for (int i = 0; i < deviceType.analogueChannelAmount(); ++i) {
            Channel channel = new Channel();
            channel.setType(Channel.ChannelType.Analog);
            channel.setName("Channel " + (i + 1));
            channel.setNumber(i);
            analogChannels.add(channel);
        }
    }

    /* ---------------------- parcelable ---------------------- */
    protected MeasurementConfiguration(Parcel in) {
        // Reads mirror writeToParcel field by field; changing the order on one side without the
        // other shifts every later value.
        defaultMeasurementPoints = in.createTypedArrayList(MeasurementPoint.CREATOR);
        name = in.readString();
        modbusConfig = in.readParcelable(ModbusConfig.class.getClassLoader());
        digitalChannels = in.createTypedArrayList(Channel.CREATOR);
        analogChannels = in.createTypedArrayList(Channel.CREATOR);
        templateName = in.readString();
        template = in.readParcelable(ConfigurationTemplate.class.getClassLoader());
        timeSyncConfiguration = in.readParcelable(TimeSyncConfiguration.class.getClassLoader());
        unsavable = in.readByte() != 0;
    }
    public static final Creator<MeasurementConfiguration> CREATOR = new Creator<MeasurementConfiguration>() {
        @Override
        public MeasurementConfiguration createFromParcel(Parcel in) {
            return new MeasurementConfiguration(in);
        }

        @Override
        public MeasurementConfiguration[] newArray(int size) {
            return new MeasurementConfiguration[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the Parcel layout; any field added here must be read at the same
        // position in the Parcel constructor.
        dest.writeTypedList(defaultMeasurementPoints);
        dest.writeString(name);
        dest.writeParcelable(modbusConfig, flags);
        dest.writeTypedList(digitalChannels);
        dest.writeTypedList(analogChannels);
        dest.writeString(templateName);
        dest.writeParcelable(template, flags);
        dest.writeParcelable(timeSyncConfiguration, flags);
        dest.writeByte((byte) (unsavable ? 1 : 0));
    }

    public String getRawTemplateString() {
        return rawTemplateString;
    }

    public void setRawTemplateString(String rawTemplateString) {
        this.rawTemplateString = rawTemplateString;
    }

}
