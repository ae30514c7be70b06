package com.soltador.skf_imx_8.dataModels.parsing;

import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.FrequencySetting;
import com.soltador.skf_imx_8.dataModels.FrequencyType;
import com.soltador.skf_imx_8.dataModels.IpAddress;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.ModbusConfig;
import com.soltador.skf_imx_8.dataModels.Sensor;
import com.soltador.skf_imx_8.dataModels.SensorParameter;
import com.soltador.skf_imx_8.dataModels.Threshold;
import com.soltador.skf_imx_8.dataModels.TimeSyncConfiguration;
import com.soltador.skf_imx_8.dataModels.TrendComponent;
import com.soltador.skf_imx_8.dataModels.UnitValue;
import com.soltador.skf_imx_8.utils.PT1000SupportKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the string representation saved on the device back into a measurement configuration; the
 * inverse of MeasurementConfigurationConverter. Each block of the text is read by its own
 * RootParser, whose parseLine returns the parser for the next line.
 */

@SuppressWarnings("SpellCheckingInspection")
public class MeasurementConfigurationParser {

    /**
     * Thrown when a channel's paired sensor does not fit its neighbouring channel.
     */
    public static class AdjacentChannelException extends RuntimeException {
        public AdjacentChannelException(String message) {
            super(message);
        }
    }

    /**
     * All patterns are used with matches() on trimmed lines.
     */
    private static final Pattern devTypeLine = Pattern.compile("devType=\"(.*)\"");
    private static final Pattern devNameLine = Pattern.compile("devName=\"(.*)\"");
    private static final Pattern sensorLine = Pattern.compile("SENSOR ([DA])(\\d+) \"(.*)\"");
    private static final Pattern pairedWithLine = Pattern.compile("%PairedWith=([DA])(\\d+)");
    private static final Pattern pointLine = Pattern.compile("POINT (.+) ON ([DA])(\\d+) MEASURES\\s*(.*)");

    /** LINK SPEED names are resolved once every point has been read */
    private Map<MeasurementPoint, String> speedLinks = new HashMap<>();

    public MeasurementConfigurationParser() {
    }

    /**
     * Only templates are read without a device type. The type then comes from the devType line,
     * and the text is kept so that saving sends the template itself (updateTemplate); the template
     * name marks the configuration as isFromTemplate.
     */
    public MeasurementConfiguration parse(String text) {
        MeasurementConfiguration measurementConfiguration = parse(text, null);
        measurementConfiguration.setRawTemplateString(text);
        measurementConfiguration.setTemplateName(measurementConfiguration.getName());
        return measurementConfiguration;
    }

    /**
     * @param type the device's type; null takes it from the devType line of the text
     * @throws AdjacentChannelException if a paired sensor does not fit its neighbouring channel
     * @throws IllegalArgumentException if no known device type is found
     */
    public MeasurementConfiguration parse(String text, IMxDevice.DeviceType type) {
        // Lines may end in CRLF or LF; trim also drops the NUL padding of a raw device buffer.
        String[] lines = text.split("\n");
        if (type == null) {
            type = getDeviceType(lines);
        }

        MeasurementConfiguration measurementConfiguration = new MeasurementConfiguration(type);
        speedLinks = new HashMap<>();

        RootParser parser = new ConfigurationParser(measurementConfiguration);
        for (String line : lines) {
            parser = parser.parseLine(line.trim());
        }

        linkSpeedMeasurementPoints(measurementConfiguration);
        checkAdjacentChannels(measurementConfiguration.getDigitalChannels());
        checkAdjacentChannels(measurementConfiguration.getAnalogChannels());
        return measurementConfiguration;
    }

    private IMxDevice.DeviceType getDeviceType(String[] lines) {
        IMxDevice.DeviceType type = null;
        for (String line : lines) {
            Matcher m = devTypeLine.matcher(line.trim());
            if (m.matches()) {
                type = IMxDevice.DeviceType.getTypeFromMeasurementConfigurationString(m.group(1));
                break;
            }
        }
        if (type == null) {
            throw new IllegalArgumentException("No known devType in the measurement configuration");
        }
        return type;
    }

    private void linkSpeedMeasurementPoints(MeasurementConfiguration mc) {
        for (Map.Entry<MeasurementPoint, String> link : speedLinks.entrySet()) {
            for (MeasurementPoint mp : allMeasurementPoints(mc)) {
                if (mp.getName().equals(link.getValue())) {
                    link.getKey().setLinkedMeasurementPoint(mp);
                    break;
                }
            }
        }
    }

    private List<MeasurementPoint> allMeasurementPoints(MeasurementConfiguration mc) {
        List<MeasurementPoint> points = new ArrayList<>();
        for (Channel channel : mc.getDigitalChannels()) {
            points.addAll(channel.getMeasurementPoints());
        }
        for (Channel channel : mc.getAnalogChannels()) {
            points.addAll(channel.getMeasurementPoints());
        }
        return points;
    }

    private void checkAdjacentChannels(List<Channel> channels) {
        // A paired sensor takes two neighbouring inputs that name each other, so every channel
        // paired with the next one must be followed by one paired with the previous one.
        for (int i = 0; i <= channels.size(); i++) {
            boolean previousPairedWithNext = i > 0 && channels.get(i - 1).isPairedWithNext();
            boolean pairedWithPrevious = i < channels.size() && channels.get(i).isPairedWithPrev();
            if (previousPairedWithNext != pairedWithPrevious) {
                throw new AdjacentChannelException("Channel " + i + " and channel " + (i + 1)
                        + " do not share their paired sensor");
            }
        }
    }

    private Channel getChannel(MeasurementConfiguration mc, String rawType, String label) {
        // SENSOR and POINT labels are the channel number + 1, e.g. A3 is analog channel 2.
        List<Channel> channels = rawType.equals("D") ? mc.getDigitalChannels() : mc.getAnalogChannels();
        return channels.get(Integer.parseInt(label) - 1);
    }

    /** "OFF" marks an unset threshold */
    private static Double getThresholdValue(String text, double multiplier) {
        if (text.equalsIgnoreCase("OFF")) {
            return null;
        }
        return Double.parseDouble(text) * multiplier;
    }

    private static MeasurementPoint.Relay getRelay(String text) {
        // The converter writes None as "P" and the other relays by their enum name.
        if (text.equalsIgnoreCase("P")) {
            return MeasurementPoint.Relay.None;
        }
        return MeasurementPoint.Relay.valueOf(text);
    }


    /**
     * Header lines and the start of every block: GLOBAL SETTINGS, channel definitions and
     * measurement points.
     */
    private class ConfigurationParser extends RootParser {

        ConfigurationParser(MeasurementConfiguration measurementConfiguration) {
            super(measurementConfiguration);
        }

        @Override
        RootParser parseLine(String line) {
            Matcher nameMatcher = devNameLine.matcher(line);
            Matcher pointMatcher = pointLine.matcher(line);

            if (nameMatcher.matches()) {
                measurementConfiguration.setName(nameMatcher.group(1));
            } else if (line.equals("GLOBAL SETTINGS")) {
                return new GlobalSettingsParser(measurementConfiguration);
            } else if (line.startsWith("%") || line.startsWith("SENSOR ")) {
                // The % lines come first, so the channel parser reads this line too.
                return new ChannelParser(measurementConfiguration).parseLine(line);
            } else if (pointMatcher.matches()) {
                // The cable check points are written for every analog sensor and hold no settings.
                if (pointMatcher.group(4).equals("CABLE")) {
                    return new CableParser(measurementConfiguration);
                }
                return new MeasurementPointParser(measurementConfiguration, pointMatcher);
            }
            // crc, devType, sw, userMod, userSnt and blank lines carry nothing for the model.
            return this;
        }
    }


    private class GlobalSettingsParser extends RootParser {

        GlobalSettingsParser(MeasurementConfiguration measurementConfiguration) {
            super(measurementConfiguration);
        }

        @Override
        RootParser parseLine(String line) {
            if (line.startsWith("MODULE MODBUS=")) {
                measurementConfiguration.setModbusConfig(getModbusConfig(line.substring("MODULE MODBUS=".length())));
            } else if (line.startsWith("NTP ADDR ")) {
                TimeSyncConfiguration timeSyncConfiguration = new TimeSyncConfiguration();
                String address = line.substring("NTP ADDR ".length()).trim();
                if (address.equals("DHCP")) {
                    timeSyncConfiguration.setSyncType(TimeSyncConfiguration.TimeSyncType.DHCP);
                } else {
                    timeSyncConfiguration.setSyncType(TimeSyncConfiguration.TimeSyncType.ServerIp);
                    timeSyncConfiguration.setIpAddress(new IpAddress(address));
                }
                measurementConfiguration.setTimeSyncConfiguration(timeSyncConfiguration);
            } else if (line.equals("END")) {
                return new ConfigurationParser(measurementConfiguration);
            }
            // VERSION, CONFIG, STORE OFFSET, UPLOAD INTERVAL and SYSFAULT are fixed values.
            return this;
        }

        /**
         * TCP: "TCP;state;slave id;[address:port;]"; RTU: "speed;8 parity stop bits;state;slave
         * id;", e.g. "19200;8N1;M;1;".
         */
        private ModbusConfig getModbusConfig(String value) {
            String[] fields = value.split(";");
            ModbusConfig config = new ModbusConfig();
            config.setModbusEnabled(true);

            int stateIndex;
            if (fields[0].equals("TCP")) {
                config.setModbusType(ModbusConfig.ModbusType.TCP);
                stateIndex = 1;
            } else {
                config.setModbusType(ModbusConfig.ModbusType.RTU);
                config.setRTUSpeed(Integer.parseInt(fields[0]));
                switch (fields[1].charAt(1)) {
                    case 'O':
                        config.setRTUParityBit(ModbusConfig.ParityBit.Odd);
                        break;
                    case 'E':
                        config.setRTUParityBit(ModbusConfig.ParityBit.Even);
                        break;
                    default:
                        config.setRTUParityBit(ModbusConfig.ParityBit.None);
                        break;
                }
                config.setRTUStopBits(Integer.parseInt(fields[1].substring(2)));
                stateIndex = 2;
            }

            config.setState(fields[stateIndex].equals("M") ? ModbusConfig.ModbusState.Master :
                    ModbusConfig.ModbusState.Slave);
            config.setSlaveIdNumber(Integer.parseInt(fields[stateIndex + 1]));

            if (config.getModbusType() == ModbusConfig.ModbusType.TCP && fields.length > stateIndex + 2) {
                String address = fields[stateIndex + 2];
                int portSeparator = address.lastIndexOf(':');
                config.setIpAddress(new IpAddress(address.substring(0, portSeparator)));
                config.setPort(Integer.parseInt(address.substring(portSeparator + 1)));
            }
            return config;
        }
    }


    /**
     * One channel definition, from its % lines to END; the sensor is built at END.
     */
    private class ChannelParser extends RootParser {
        private Channel channel;
        private String sensorName = "";
        private String sensorTypeString;
        private String rawSensorType;
        private Matcher pairedWith;
        private String machineLocation;
        private List<Double> pulses = new ArrayList<>();
        private Double offset;
        private Double scaleFactor;
        private Double lowerCableCheckLimit;
        private Double upperCableCheckLimit;
        private boolean currentFeed = false;

        ChannelParser(MeasurementConfiguration measurementConfiguration) {
            super(measurementConfiguration);
        }

        @Override
        RootParser parseLine(String line) {
            String[] words = line.split(" ");
            Matcher sensorMatcher = sensorLine.matcher(line);

            if (line.startsWith("%Type=")) {
                sensorName = line.substring("%Type=".length());
            } else if (line.startsWith("%SensorType=")) {
                sensorTypeString = line.substring("%SensorType=".length());
            } else if (line.startsWith("%PairedWith=")) {
                pairedWith = pairedWithLine.matcher(line);
            } else if (line.startsWith("%MachineLocation=")) {
                machineLocation = line.substring("%MachineLocation=".length());
            } else if (sensorMatcher.matches()) {
                channel = getChannel(measurementConfiguration, sensorMatcher.group(1), sensorMatcher.group(2));
                if (machineLocation == null && !sensorMatcher.group(3).isEmpty()) {
                    machineLocation = sensorMatcher.group(3);
                }
            } else if (words[0].equals("SENSORTYPE")) {
                rawSensorType = words[1];
            } else if (words[0].equals("WITH")) {
                pulses.add(Double.parseDouble(words[1]));
            } else if (words[0].equals("OFFSET")) {
                offset = Double.parseDouble(words[1]);
            } else if (words[0].equals("SCALEFACTOR")) {
                scaleFactor = Double.parseDouble(words[1]);
            } else if (words[0].equals("CABLECHECK")) {
                // CABLECHECK 0.1 SETTL 5 FROM lower TO upper
                lowerCableCheckLimit = Double.parseDouble(words[5]);
                upperCableCheckLimit = Double.parseDouble(words[7]);
            } else if (line.equals("CURRENTFEED ON")) {
                currentFeed = true;
            } else if (line.equals("END")) {
                setupChannel();
                return new ConfigurationParser(measurementConfiguration);
            }
            // ANGLE and CURRENTSHUNT follow from the sensor.
            return this;
        }

        private void setupChannel() {
            Sensor sensor = sensorName.equals(PT1000SupportKt.PT1000SensorName) ?
                    PT1000SupportKt.createPT1000Sensor() : new Sensor();
            sensor.setName(sensorName);
            sensor.setChannelName(machineLocation);
            sensor.setType(getSensorType());

            for (Double pulsesPerRevolution : pulses) {
                setParameter(sensor, SensorParameter.Preset.PulsesRev, pulsesPerRevolution);
            }

            switch (sensor.getType()) {
                case Accelerometer:
                case CustomAccelerometer:
                    // The converter writes the sensitivity divided by 9.81 and the bias limits as
                    // the cable check.
                    if (scaleFactor != null) {
                        setParameter(sensor, SensorParameter.Preset.AccSensitivity, scaleFactor * 9.81);
                    }
                    if (lowerCableCheckLimit != null) {
                        setParameter(sensor, SensorParameter.Preset.AccBiasMin, lowerCableCheckLimit);
                        setParameter(sensor, SensorParameter.Preset.AccBiasMax, upperCableCheckLimit);
                    }
                    break;
                case CustomTemperature:
                case Other:
                    if (offset != null) {
                        setParameter(sensor, SensorParameter.Preset.TempOffset, offset);
                    }
                    if (scaleFactor != null) {
                        setParameter(sensor, SensorParameter.Preset.TempScale, scaleFactor);
                    }
                    // Bias limits win over temperature limits in the cable check; only the PT1000
                    // has no bias limits.
                    if (lowerCableCheckLimit != null && sensor.getName().equals(PT1000SupportKt.PT1000SensorName)) {
                        setParameter(sensor, SensorParameter.Preset.TempMin, lowerCableCheckLimit);
                        setParameter(sensor, SensorParameter.Preset.TempMax, upperCableCheckLimit);
                    } else if (lowerCableCheckLimit != null) {
                        setParameter(sensor, SensorParameter.Preset.TempBiasMin, lowerCableCheckLimit);
                        setParameter(sensor, SensorParameter.Preset.TempBiasMax, upperCableCheckLimit);
                    }
                    break;
                default:
                    break;
            }

            channel.setSensor(sensor);
            channel.setManualICP(currentFeed);

            if (pairedWith != null) {
                // The previous channel's label is the channel number, the next one's number + 2.
                int pairedLabel = pairedWith.matches() && pairedWith.group(1).equals(channel.getRawType()) ?
                        Integer.parseInt(pairedWith.group(2)) : -1;
                if (pairedLabel == channel.getNumber()) {
                    channel.setPairedWithPrev(true);
                } else if (pairedLabel == channel.getNumber() + 2) {
                    channel.setPairedWithNext(true);
                } else {
                    throw new AdjacentChannelException("Channel " + channel.getRawType() + (channel.getNumber() + 1)
                            + " is paired with a channel that is not its neighbour");
                }
            }
        }

        private Sensor.SensorType getSensorType() {
            String typeString = sensorTypeString != null ? sensorTypeString :
                    (rawSensorType != null ? rawSensorType : "");
            // getTypeFromText knows no digital types: SPEED is read here, and the empty string is
            // what the other digital sensors write.
            if (typeString.equalsIgnoreCase("SPEED")) {
                return Sensor.SensorType.Speed;
            } else if (typeString.isEmpty() && channel.getType() == Channel.ChannelType.Digital) {
                return Sensor.SensorType.Digital;
            }
            return Sensor.getTypeFromText(typeString);
        }

        /**
         * Updates the sensor's parameter of that preset, or adds it, editable like the sensors the
         * app builds itself.
         */
        private void setParameter(Sensor sensor, SensorParameter.Preset preset, Double value) {
            for (SensorParameter parameter : sensor.getSensorParameters()) {
                if (parameter.getPreset() == preset) {
                    parameter.setValue(value, UnitValue.MeasurementSystem.Metric);
                    return;
                }
            }
            boolean editable = sensor.getType() == Sensor.SensorType.Speed ||
                    sensor.getType() == Sensor.SensorType.CustomAccelerometer ||
                    (sensor.getType() == Sensor.SensorType.CustomTemperature &&
                            preset != SensorParameter.Preset.TempBiasMin && preset != SensorParameter.Preset.TempBiasMax);
            sensor.getSensorParameters().add(new SensorParameter(preset, value, editable, true));
        }
    }


    private class CableParser extends RootParser {

        CableParser(MeasurementConfiguration measurementConfiguration) {
            super(measurementConfiguration);
        }

        @Override
        RootParser parseLine(String line) {
            if (line.equals("END")) {
                return new ConfigurationParser(measurementConfiguration);
            }
            return this;
        }
    }


    /**
     * One measurement point, from its POINT line to END; types, thresholds and units are settled
     * at END.
     */
    private class MeasurementPointParser extends RootParser {
        private MeasurementPoint mp = new MeasurementPoint();
        private String measures;
        private boolean envelope = false;
        private String unit;
        private Float scaleFactorNumber;
        private Integer timeValue;
        private Double warningLow, warningHigh, alarmLow, alarmHigh;

        MeasurementPointParser(MeasurementConfiguration measurementConfiguration, Matcher pointMatcher) {
            super(measurementConfiguration);
            mp.setName(pointMatcher.group(1));
            measures = pointMatcher.group(4);
            mp.setMeasuresVibration(measures.equals("VIBRATION"));
            getChannel(measurementConfiguration, pointMatcher.group(2), pointMatcher.group(3))
                    .getMeasurementPoints().add(mp);
        }

        @Override
        RootParser parseLine(String line) {
            String[] words = line.split(" ");
            // Speed thresholds are written in revolutions per second.
            double multiplier = measures.equals("SPEED") ? 60 : 1;

            if (line.startsWith("LINK SPEED ")) {
                speedLinks.put(mp, line.substring("LINK SPEED ".length()));
            } else if (words[0].equals("DBID")) {
                mp.setDbid(words[1]);
            } else if (words[0].equals("SCALEFACTOR")) {
                scaleFactorNumber = Float.parseFloat(words[1]);
                mp.setScaleFactorNumber(scaleFactorNumber);
            } else if (words[0].equals("UNIT")) {
                unit = words[1];
            } else if (words[0].equals("ENVELOPE")) {
                envelope = true;
            } else if (words[0].equals("RELAY")) {
                mp.setAlertTriggersRelay(Integer.parseInt(words[1]));
                mp.setDangerTriggersRelay(Integer.parseInt(words[2]));
            } else if (words[0].equals("WARNING")) {
                // WARNING relay LOW value HIGH value
                mp.setAlertTriggersRelay(getRelay(words[1]));
                warningLow = getThresholdValue(words[3], multiplier);
                warningHigh = getThresholdValue(words[5], multiplier);
            } else if (words[0].equals("ALARM")) {
                mp.setDangerTriggersRelay(getRelay(words[1]));
                alarmLow = getThresholdValue(words[3], multiplier);
                alarmHigh = getThresholdValue(words[5], multiplier);
            } else if (line.equals("ANALYSIS") || line.equals("TIMEANALYSIS")) {
                return new AnalysisParser(measurementConfiguration, this);
            } else if (line.equals("END")) {
                setupMeasurementPoint();
                return new ConfigurationParser(measurementConfiguration);
            }
            // RUNUP, MBOUT, HYST, APT, SPECTRUM, SPECTRAL INTERVAL, TRENDALT and DEFAULT follow
            // from the type and the Modbus settings.
            return this;
        }

        private void setupMeasurementPoint() {
            switch (measures) {
                case "SPEED":
                    mp.setMeasurementType(MeasurementPoint.MeasurementType.Speed);
                    break;
                case "ANALOGUE":
                    mp.setMeasurementType(MeasurementPoint.MeasurementType.Process);
                    break;
                case "VIBRATION":
                    // All enveloping types are written alike; Enveloping3 is the one the app adds.
                    if (envelope) {
                        mp.setMeasurementType(MeasurementPoint.MeasurementType.Enveloping3);
                    } else if ("VEL".equals(unit)) {
                        mp.setMeasurementType(MeasurementPoint.MeasurementType.Velocity);
                    } else {
                        mp.setMeasurementType(MeasurementPoint.MeasurementType.Acceleration);
                    }
                    break;
                default:
                    // Digital points are written without a type word but with their own DBID;
                    // points without a type get DBID 0.
                    if (mp.getDbid() != null && !mp.getDbid().equals("0")) {
                        mp.setMeasurementType(MeasurementPoint.MeasurementType.Digital);
                    }
                    break;
            }

            if (measures.equals("SPEED") || measures.equals("ANALOGUE")) {
                List<Threshold> thresholds = mp.thresholdsForType(TrendComponent.TrendComponentType.Overall);
                thresholds.add(new Threshold(Threshold.ThresholdType.HighDanger, new UnitValue(alarmHigh)));
                thresholds.add(new Threshold(Threshold.ThresholdType.HighAlert, new UnitValue(warningHigh)));
                thresholds.add(new Threshold(Threshold.ThresholdType.LowAlert, new UnitValue(warningLow)));
                thresholds.add(new Threshold(Threshold.ThresholdType.LowDanger, new UnitValue(alarmLow)));
            }

            // Threshold values are written in metric units, read through the point's scale factor.
            UnitValue unitValue = new UnitValue(null);
            unitValue.setUnitAndScaleFactor(mp.getMeasurementType(), scaleFactorNumber, timeValue, mp.getName());
            if (mp.getMeasurementType() == MeasurementPoint.MeasurementType.Process && unitValue.getUnit() == null) {
                unitValue.setUnit(UnitValue.Unit.Celsius);
            }
            mp.setUnit(unitValue.getUnit());
            mp.setScaleFactor(unitValue.getScaleFactor());
            for (TrendComponent trendComponent : mp.getTrendComponents()) {
                for (Threshold threshold : trendComponent.getThresholds()) {
                    threshold.getValue().setUnitAndScaleFactor(unitValue.getUnit(), unitValue.getScaleFactor());
                }
            }
        }
    }


    /**
     * The ANALYSIS block of a vibration point: four trend component slots (F1 to F4), then the
     * overall thresholds, then END.
     */
    private class AnalysisParser extends RootParser {
        private final MeasurementPointParser pointParser;
        private int slot = 0;
        private TrendComponent trendComponent;

        AnalysisParser(MeasurementConfiguration measurementConfiguration, MeasurementPointParser pointParser) {
            super(measurementConfiguration);
            this.pointParser = pointParser;
        }

        @Override
        RootParser parseLine(String line) {
            String[] words = line.split(" ");

            if (line.equals("NONE")) {
                slot++;
            } else if (line.startsWith("%")) {
                trendComponent = new TrendComponent(
                        TrendComponent.TrendComponentType.Companion.getTypeFromIMxIndex(slot),
                        line.substring(1), FrequencySetting.Default.INSTANCE.none());
                pointParser.mp.getTrendComponents().add(trendComponent);
                slot++;
            } else if (line.startsWith("PEAK HZ ") || line.startsWith("PEAK XP ")) {
                // PEAK HZ|XP value search range 0
                FrequencyType frequencyType = words[1].equals("HZ") ? FrequencyType.Fixed :
                        FrequencyType.SpeedFollowing;
                trendComponent.setFrequencySetting(new FrequencySetting(frequencyType,
                        Double.parseDouble(words[2]), Double.parseDouble(words[3])));
            } else if (words[0].equals("TIME")) {
                pointParser.timeValue = Integer.parseInt(words[1]);
            } else if (words[0].equals("WA")) {
                // WA alert danger FIX, for the trend component just named or else for the
                // overall value; an unset value is written as 0.
                List<Threshold> thresholds = trendComponent != null ? trendComponent.getThresholds() :
                        pointParser.mp.thresholdsForType(TrendComponent.TrendComponentType.Overall);
                Double alert = getThresholdValue(words[1], 1);
                Double danger = getThresholdValue(words[2], 1);
                thresholds.add(new Threshold(Threshold.ThresholdType.HighDanger,
                        new UnitValue(danger == 0 ? null : danger)));
                thresholds.add(new Threshold(Threshold.ThresholdType.HighAlert,
                        new UnitValue(alert == 0 ? null : alert)));
                trendComponent = null;
            } else if (line.equals("END")) {
                return pointParser;
            }
            // P2P and RMS FROM are fixed for the type.
            return this;
        }
    }
}
