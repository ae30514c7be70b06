/*
 * Produces the device's text configuration format from a MeasurementConfiguration, and can also
 * patch an existing template text. convertToStandaloneFormat builds its output in a fixed order: a
 * header, the GLOBAL SETTINGS block, the sensor and cable blocks for each channel, then the
 * measurement point blocks. It then collapses runs of blank lines and prefixes a "crc=" line
 * computed over everything after it. updateTemplate splits a template into lines, drops UNITNO
 * lines, rewrites the devName line, and replaces, inserts or removes the MODULE MODBUS line. It
 * then rejoins the lines and swaps the first line for a fresh crc line. All numeric output goes
 * through English-symbol DecimalFormats, and the header reads the static appVersionString.
 */
package com.soltador.skf_imx_8.dataModels.parsing;

import android.util.Log;

import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.FrequencyType;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.ModbusConfig;
import com.soltador.skf_imx_8.dataModels.Sensor;
import com.soltador.skf_imx_8.dataModels.SensorParameter;
import com.soltador.skf_imx_8.dataModels.Threshold;
import com.soltador.skf_imx_8.dataModels.TrendComponent;
import com.soltador.skf_imx_8.dataModels.UnitValue;
import com.soltador.skf_imx_8.utils.DateTime;
import com.soltador.skf_imx_8.utils.IMxDateTime;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This takes a measurement configuration object and outputs it into the string representation
 * that is saved on the device.
 */

@SuppressWarnings("SpellCheckingInspection")
public class MeasurementConfigurationConverter {

    /**
     * Separator for every generated line, and the first separator tried when splitting a template
     * in updateTemplate.
     */
    private static final String lineBreak = "\r\n";
    /**
     * Static, so a call to setMockedAppVersionString changes the value seen by every instance from
     * then on; getHeader writes it into the sw= line.
     */
    private static String appVersionString = "3.2 2020100801";
    /**
     * These patterns are used with matches(), so each must cover the whole line, which means the
     * keyword has to start the line.
     */
    private static final Pattern modbusLine = Pattern.compile("MODULE MODBUS=.*");
    private static final Pattern versionLine = Pattern.compile("VERSION .*");
    /**
     * Any line beginning with UNITNO, whatever follows.
     */
    private static final Pattern machineID = Pattern.compile("UNITNO.*");
    /**
     * The group needs at least one character between the quotes, so a devName line with empty
     * quotes is not rewritten by modifyMachineName.
     */
    private static final Pattern machineName = Pattern.compile("devName=\"(.+)\"");


    /** for overriding the normal appVersionString for testing */
    public void setMockedAppVersionString(String appVersionInText) {
        // Writes the static field, so the override applies to all converters, not just this one.
        appVersionString = appVersionInText;
    }

    /**
     * Used for updating template files, keeps the original file content and only changes settings
     * dependant in the measurement configuration
     * @param template Template from which the parts will be modified for the export to the device
     * @param name Name of the machine that will be used
     * @param modbusConfig Modbus settings that will be used
     * @return The updated template
     */
    public String updateTemplate(String template, String name, ModbusConfig modbusConfig) {

        // Templates may use either CRLF or LF line breaks
        List<String> templateLines = new ArrayList<>(Arrays.asList(template.split(lineBreak)));
        // The split on CRLF gives a single element when the template has no CRLF; the text is then
        // re-split on LF. For example, "crc=1\nA\nB" gives one element on CRLF and three on LF,
        // and the output is rejoined with LF.
        String usedLineBreak;
        if (templateLines.size() > 1) {
            usedLineBreak = lineBreak;
        } else {
            templateLines = new ArrayList<>(Arrays.asList(template.split("\\n")));
            usedLineBreak = "\n";
        }

        // The lines are edited in place in this order, and the same list is passed through each
        // step.
        templateLines = removeMachineID(templateLines);
        templateLines = modifyMachineName(templateLines, name);
        // A null or disabled Modbus config strips any existing MODULE MODBUS line, so the device
        // is left without Modbus settings.
        if (modbusConfig != null && modbusConfig.isModbusEnabled()) {
            templateLines = modifyModbusConfiguration(templateLines, modbusConfig);
        } else {
            templateLines = removeModbusConfiguration(templateLines);
        }

        // The first template line is taken to be the old crc line; convertLinesToString discards
        // it and writes a new one.
        return convertLinesToString(templateLines, usedLineBreak);
    }

    /**
     * Scans only up to the first line starting with END, keeping the index of the last MODULE
     * MODBUS line and of the last VERSION line seen. An existing Modbus line is overwritten.
     * Otherwise the new line goes directly after the VERSION line. If neither was found the list
     * is returned unchanged, and no Modbus line is added.
     */
    private List<String> modifyModbusConfiguration(List<String> templateLines,
                                                    ModbusConfig modbusConfig) {
        int modbusLineReplaceIndex = -1;
        int addLineIndex = -1;
        for (int i = 0; i < templateLines.size(); i++) {
            // Stopping at the first END confines the search to the global settings block, so
            // matching lines in later blocks are ignored.
            if (templateLines.get(i).startsWith("END")) {
                break;
            }

            if (modbusLine.matcher(templateLines.get(i)).matches()) {
                modbusLineReplaceIndex = i;
            } else if (versionLine.matcher(templateLines.get(i)).matches()) {
                addLineIndex = i;
            }
        }
        // getModbusLines ends in CRLF, which is dropped here since the lines are joined later.
        String newModbusLine = ("MODULE MODBUS=" + getModbusLines(modbusConfig)).replace(lineBreak, "");
        if (modbusLineReplaceIndex != -1) {
            templateLines.set(modbusLineReplaceIndex, newModbusLine);
        } else if (addLineIndex != -1) {
            // For example, with VERSION at index 2 the Modbus line is inserted at index 3, and
            // every later line shifts down by one.
            templateLines.add(addLineIndex + 1, newModbusLine);
        }
        return templateLines;
    }

    /**
     * Matching lines are gathered first and removed afterwards, because removing while iterating
     * with for-each would throw ConcurrentModificationException; removeAll drops every equal
     * occurrence.
     */
    private List<String> removeMachineID(List<String> templateLines) {
        List<String> lines = new ArrayList<>();
        for (String s : templateLines) {
            if (machineID.matcher(s).matches()) {
                lines.add(s);
            }
        }
        templateLines.removeAll(lines);
        return templateLines;
    }

    /**
     * Only the first line that fully matches the devName pattern is replaced; later devName lines
     * stay as they are.
     */
    private List<String> modifyMachineName(List<String> templateLines, String name) {
        int lineIndex = 0;
        // m stays null only for an empty list. If the loop ends without a match, m holds the
        // failed matcher of the last line, so the check below is false and lineIndex, then equal
        // to the size, is never used.
        Matcher m = null;
        while (lineIndex < templateLines.size()) {
            m = machineName.matcher(templateLines.get(lineIndex));
            if (m.matches()) {
                break;
            }
            lineIndex++;
        }

        if (m != null && m.matches()) {
            // The whole line matched the pattern, so it is rewritten with only the quoted value
            // changed.
            templateLines.set(lineIndex, "devName=\"" + name + "\"");
        }
        return templateLines;
    }

    /**
     * Same collect-then-remove approach as removeMachineID, applied to MODULE MODBUS lines
     * anywhere in the template, not only in the global block.
     */
    private List<String> removeModbusConfiguration(List<String> templateLines) {
        List<String> lines = new ArrayList<>();
        for (String s : templateLines) {
            if (modbusLine.matcher(s).matches()) {
                lines.add(s);
            }
        }
        templateLines.removeAll(lines);
        return templateLines;
    }

    /**
     * Skips index 0, starts the body with index 1, and joins the remaining lines with the
     * template's own separator, adding no trailing separator. The crc is computed over that body.
     * For example, ["crc=old", "a", "b"] becomes "crc=" + crc("a\r\nb") + "\r\na\r\nb". A list
     * with one line yields an empty body.
     */
    private String convertLinesToString(List<String> lines, String usedLineBreak) {
        String returnString = "";
        // The first line holds the old crc and is replaced by a new one
        for (int i = 0; i < lines.size(); i++) {
            if (i != 0) {
                if (i == 1) {
                    returnString = lines.get(i);
                } else {
                    returnString += usedLineBreak + lines.get(i);
                }
            }
        }

        String crcSum = CRC.getCRCHexStringFromString(returnString);
        return "crc=" + crcSum + usedLineBreak + returnString;
    }


    /** will convert the measurement configuration to its saving format */
    public String convertToStandaloneFormat(MeasurementConfiguration mc,
                                            IMxDevice.DeviceType deviceType) {
        // Convenience overload that keeps accelerometer points in the frequency-domain form.
        return convertToStandaloneFormat(mc, false, deviceType);
    }

    /**
     * will convert the configuration to its saving format and give the timedomain switch
     * to accelerometer channels
     */
    public String convertToStandaloneFormat(MeasurementConfiguration mc, boolean accelerometerTimeDomain, IMxDevice.DeviceType deviceType) {
        // Concatenates the three sections in device order. Each section already ends in blank
        // lines, which the loop below reduces to single blank lines before the crc is taken.
        String mcString = "";

        // The system header has to come first
        mcString += getHeader(mc, deviceType);
        // The global settings header for station wide settings
        mcString += getGlobalSettings(mc);
        // Will get all channel configurations
        mcString += getChannelConfigurations(mc, accelerometerTimeDomain);

        // collapse triple line breaks into double ones
        // A single replace pass can leave triples behind: four breaks become two plus the fourth,
        // which is three again, so this repeats until none remain.
        while (mcString.contains(lineBreak + lineBreak + lineBreak)) {
            mcString = mcString.replace(lineBreak + lineBreak + lineBreak, lineBreak + lineBreak);
        }

        // calculate crc
        String crcSum = CRC.getCRCHexStringFromString(mcString);
        // Logs the body without the crc line.
        Log.d("Converter", mcString);
        // The crc covers exactly the text that follows the first line, matching what
        // convertLinesToString does for templates.
        return "crc=" + crcSum + lineBreak + mcString;
    }


    public DateTime getDateTime() {
        return dateTime;
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Default DateTime held by the converter; setDateTime replaces it.
     */
    private DateTime dateTime = new IMxDateTime();
    /**
     * Up to seven fraction digits with trailing zeros dropped and '.' as the separator regardless
     * of the device locale. For example, 10.19367991 gives "10.1936799" and 3.0 gives "3". Because
     * the integer part is '#', 0.5 gives ".5".
     */
    private DecimalFormat sevenDecimalFormat = new DecimalFormat("#.#######",
            DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    /**
     * Writes key="value" lines; devName appears only when the name is non-empty, so getName() must
     * not return null. The trailing blank line separates the header from GLOBAL SETTINGS.
     */
    private String getHeader(MeasurementConfiguration mc, IMxDevice.DeviceType deviceType){
        String headerString = "";
        headerString += "devType=\"" + deviceType.measurementConfigurationString() + "\"" + lineBreak;
        if (!mc.getName().isEmpty()) {
            headerString += "devName=\"" + mc.getName() + "\"" + lineBreak;
        }

        headerString += "sw=\"App(Android) " + appVersionString + "\"" + lineBreak;
        headerString += "userMod=\"admin\"" + lineBreak;
        headerString += "userSnt=\"admin\"" + lineBreak;
        headerString += lineBreak;
        return headerString;
    }


    /**
     * Fixed global lines come first, then the optional Modbus and NTP lines, then END and a blank
     * line. The Modbus line relies on getModbusLines to supply its own line break.
     */
    private String getGlobalSettings(MeasurementConfiguration mc){
        String globalSettingsString = "GLOBAL SETTINGS" + lineBreak;
        globalSettingsString += "VERSION 10.2.0" + lineBreak;
        globalSettingsString += "CONFIG 1" + lineBreak;
        globalSettingsString += "STORE OFFSET 0 DAYS" + lineBreak;
        globalSettingsString += "UPLOAD INTERVAL 0 DAYS OFFSET 0 DAYS" + lineBreak;
        globalSettingsString += "SYSFAULT 2" + lineBreak;

        // modbus configuration
        if (mc.getModbusConfig() != null && mc.getModbusConfig().isModbusEnabled()) {
            globalSettingsString += "MODULE MODBUS=" + getModbusLines(mc.getModbusConfig());
        }

        // With no sync configuration or no sync type, no NTP line is written; sync types other
        // than ServerIp and DHCP also add nothing.
        if (mc.getTimeSyncConfiguration() != null
            && mc.getTimeSyncConfiguration().getSyncType() != null) {
            switch (mc.getTimeSyncConfiguration().getSyncType()) {
                case ServerIp:
                    globalSettingsString += "NTP ADDR " + mc.getTimeSyncConfiguration().getIpAddress().toString() + lineBreak;
                    break;
                case DHCP:
                    globalSettingsString += "NTP ADDR DHCP" + lineBreak;
                    break;
                default:
                    break;
            }
        }

        globalSettingsString += "END" + lineBreak + lineBreak;
        return globalSettingsString;
    }


    /**
     * Emits sensor and cable blocks for analog channels, then for digital ones, skipping channels
     * without a sensor. Next come digital measurement points in channel order, then analog
     * measurement points grouped by kind. Sensorless channels in the point loops yield empty
     * strings, so they add only line breaks.
     */
    private String getChannelConfigurations(MeasurementConfiguration mc, boolean accelTimeDomain){
        String channelsString = "";

        for (Channel channel : mc.getAnalogChannels()) {
            if (channel.getSensor() == null) {
                continue;
            }
            channelsString += getChannelDefinition(channel) + lineBreak;
            // For digital channels getCableDefinition returns an empty string, so only a line
            // break is added here; the extra blank lines are collapsed later.
            channelsString += getCableDefinition(channel) + lineBreak;
        }

        for (Channel channel : mc.getDigitalChannels()) {
            if (channel.getSensor() == null) {
                continue;
            }
            channelsString += getChannelDefinition(channel) + lineBreak;
            channelsString += getCableDefinition(channel) + lineBreak;
        }

        for (Channel channel : mc.getDigitalChannels()) {
            channelsString += getMeasurementPointDefinition(mc, channel, accelTimeDomain) + lineBreak;
        }

        // The analog measurement points are sorted by the type in their first line:
        // speed first, then analogue, then vibration

        // first: get all measurement point lines
        ArrayList<String> analogMeasuringPoints = new ArrayList<>();
        // Each entry is the whole text for one channel, so grouping is per channel and is decided
        // by the first POINT line of that channel.
        for (Channel channel : mc.getAnalogChannels()) {
            analogMeasuringPoints.add(getMeasurementPointDefinition(mc, channel, accelTimeDomain));
        }


        // Four passes with disjoint tests: SPEED, then ANALOGUE, then VIBRATION, then everything
        // else, so each entry is appended exactly once. For example, if channel 1 measures
        // VIBRATION and channel 2 measures SPEED, channel 2's text comes first.
        for (int i = 0; i < 4; i++) {
            for (String measuringPoint : analogMeasuringPoints) {
                String[] measuringPointLines = measuringPoint.split(lineBreak);
                // An empty entry splits into one empty string, so it reaches the fourth pass and
                // contributes just a line break.
                if (measuringPointLines.length < 1) {
                    continue;
                }
                if (
                    i == 0 && measuringPointLines[0].endsWith("SPEED") ||
                        i == 1 && measuringPointLines[0].endsWith("ANALOGUE") ||
                        i == 2 && measuringPointLines[0].endsWith("VIBRATION") ||
                        i == 3 && !measuringPointLines[0].endsWith("SPEED")
                            && !measuringPointLines[0].endsWith("ANALOGUE") &&
                            !measuringPointLines[0].endsWith("VIBRATION")
                ) {
                    channelsString += measuringPoint + lineBreak;
                }
            }
        }

        return channelsString;
    }


    /**
     * Builds one SENSOR block: %-prefixed lines with the sensor name, type, pairing and location,
     * then the SENSOR label and the settings derived from the sensor parameters. It ends with END
     * and a blank line, and returns an empty string when no sensor is set.
     */
    private String getChannelDefinition(Channel channel){
        String channelString = "";

        if (channel.getSensor() == null) {
            return channelString;
        }

        Sensor sensor = channel.getSensor();
        channelString += "%Type=" + sensor.getName() + lineBreak;
        channelString += "%SensorType=" + sensor.getSensorTypeString() + lineBreak;

        if (channel.isPairedWithPrev()){
            // The SENSOR label uses number + 1, so pairing with the previous channel writes the
            // raw number and pairing with the next writes number + 2. For channel number 2, whose
            // label is 3, that gives 2 and 4.
            channelString += "%PairedWith=" + channel.getRawType() + channel.getNumber() + lineBreak;
       } else if (channel.isPairedWithNext()) {
            channelString += "%PairedWith=" + channel.getRawType() + (channel.getNumber() + 2) + lineBreak;
        }

        if (channel.getSensor().getChannelName() != null){
            channelString += "%MachineLocation=" + sensor.getChannelName() + lineBreak;
        }

        // Labels are 1-based: channel number 0 gets raw type + "1". A null channel name is written
        // as empty quotes.
        String mcLabelForChannel = "SENSOR " + channel.getRawType() + (channel.getNumber()+1)
                + " \"" + ((channel.getSensor().getChannelName() != null) ? sensor.getChannelName() :
                "") + "\"" + lineBreak;
        channelString += mcLabelForChannel;

        if (channel.getType() == Channel.ChannelType.Analog) {
            channelString += "SENSORTYPE " + sensor.getRawType() + lineBreak;
        }

        // Add pulses per revolution
        for (SensorParameter sensorParameter : sensor.getSensorParameters()) {
            // Every PulsesRev parameter adds its own WITH line. The "0" pattern with up to 340
            // fraction digits prints whole numbers without decimals and keeps all fraction digits
            // otherwise, so 60.0 gives "60" and 1.5 gives "1.5".
            if (sensorParameter.getRawName().equalsIgnoreCase("PulsesRev")) {
                DecimalFormat pulseDecimalFormat = new DecimalFormat("0",
                        DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                pulseDecimalFormat.setMaximumFractionDigits(340);
                Double pulsevalue = sensorParameter.getValue(UnitValue.MeasurementSystem.Metric);
                channelString += "WITH " + pulseDecimalFormat.format(pulsevalue) + " PULSES" + lineBreak;
            }
        }

        channelString += "ANGLE 0" + lineBreak;

        // A value that stays null suppresses its line below; only the sensor types handled in the
        // switch can set them.
        Double scaleFactor = null;
        Double offset = null;
        Double lowerCableCheckLimit = null;
        Double upperCableCheckLimit = null;

        switch (sensor.getType()) {
            // Accelerometer conversions
            case Accelerometer:
            case CustomAccelerometer:
                // Names are matched with contains(), and a later matching parameter overwrites an
                // earlier one. For example, a sensitivity of 100 gives 100 / 9.81 ≈ 10.1936799 as
                // the SCALEFACTOR.
                for (SensorParameter param : sensor.getSensorParameters()) {
                    if (param.getRawName().contains("Sensitivity")) {
                        scaleFactor = param.getValue(UnitValue.MeasurementSystem.Metric) / 9.81;
                    } else if (param.getRawName().contains("BiasMin") || param.getRawName().contains("Bias Min")) {
                        lowerCableCheckLimit = param.getValue(UnitValue.MeasurementSystem.Metric);
                    } else if (param.getRawName().contains("BiasMax") || param.getRawName().contains("Bias Max")) {
                        upperCableCheckLimit = param.getValue(UnitValue.MeasurementSystem.Metric);
                    }
                }
                break;

            // Temperature and other sensors
            case CustomTemperature:
            case  Other:
                // Bias values are held apart from the temperature limits so they can replace them
                // after the loop.
                Double lowerValue = null;
                Double upperValue = null;
                for (SensorParameter param : sensor.getSensorParameters()) {
                    // Scale is tested first and Offset last, so a name containing both words is
                    // treated as the scale factor.
                    if (param.getRawName().contains("Scale")) {
                        scaleFactor = param.getValue(UnitValue.MeasurementSystem.Metric);
                    } else if (param.getRawName().contains("BiasMin") || param.getRawName().contains("Bias Min")) {
                        lowerValue = param.getValue(UnitValue.MeasurementSystem.Metric);
                    } else if (param.getRawName().contains("BiasMax") || param.getRawName().contains("Bias Max")) {
                        upperValue = param.getValue(UnitValue.MeasurementSystem.Metric);
                    } else if (param.getRawName().contains("TempMin") || param.getRawName().contains("Temp Min")) {
                        lowerCableCheckLimit = param.getValue(UnitValue.MeasurementSystem.Metric);
                    } else if (param.getRawName().contains("TempMax") || param.getRawName().contains("Temp Max")) {
                        upperCableCheckLimit = param.getValue(UnitValue.MeasurementSystem.Metric);
                    } else if (param.getRawName().contains("Offset")) {
                        offset = param.getValue(UnitValue.MeasurementSystem.Metric);
                    }
                }

                // Bias limits take precedence over temperature limits
                if (lowerValue != null || upperValue != null) {
                    // Both limits are replaced together, so a sensor with only BiasMin ends up
                    // with a null upper limit even when TempMax exists, and the CABLECHECK line is
                    // then left out.
                    lowerCableCheckLimit = lowerValue;
                    upperCableCheckLimit = upperValue;
                }

                break;

            // Any other sensor type produces no OFFSET, SCALEFACTOR or CABLECHECK line.
            default:
                break;
        }

        if (offset != null) {
            channelString += "OFFSET " + sevenDecimalFormat.format(offset) + lineBreak;
        }

        if (scaleFactor != null) {
            channelString += "SCALEFACTOR " + sevenDecimalFormat.format(scaleFactor) + lineBreak;
        }

        // Both limits are required. For example, limits 2 and 18 give "CABLECHECK 0.1 SETTL 5 FROM
        // 2 TO 18", with fractions printed in full as with the pulses line.
        if (lowerCableCheckLimit != null && upperCableCheckLimit != null) {
            DecimalFormat cablecheckFormat = new DecimalFormat("0",
                    DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            cablecheckFormat.setMaximumFractionDigits(340);
            channelString += "CABLECHECK 0.1 SETTL 5 FROM " +
                    cablecheckFormat.format(lowerCableCheckLimit) + " TO " +
                    cablecheckFormat.format(upperCableCheckLimit) + lineBreak;
        }

        // Sensor names are compared exactly and case-sensitively.
        boolean isPT1000 = channel.getSensor().getName().equals("PT1000");
        boolean isIcp =
                ((channel.getSensor().getType() == Sensor.SensorType.Accelerometer) ||
                (channel.getSensor().getType() == Sensor.SensorType.CustomAccelerometer));
        // A non-null manual ICP setting overrides the sensor type: false suppresses CURRENTFEED
        // even for an accelerometer.
        boolean isManualIcp = (channel.isManualICP() != null);
        boolean isInternTemperatureSensor = (channel.getSensor().getName().equals("CMSS 793T-3") &&
                (channel.getSensor().getType() == Sensor.SensorType.Other));

        // The checks run in priority order (PT1000, manual setting, accelerometer, then the named
        // internal temperature sensor), so at most one branch writes current-feed lines.
        if (isPT1000) {
            channelString += ("CURRENTFEED ON" + lineBreak);
            channelString += ("CURRENTSHUNT PT1K" + lineBreak);
        } else if (isManualIcp) {
            if (channel.isManualICP()) {
                channelString += ("CURRENTFEED ON" + lineBreak);
            }
        } else if (isIcp) {
            channelString += ("CURRENTFEED ON" + lineBreak);
        } else if (isInternTemperatureSensor) {
            channelString += ("CURRENTFEED ON" + lineBreak);
        }
        channelString += "END" + lineBreak + lineBreak;
        return channelString;
    }


    /**
     * Only analog channels get a cable point, and both the point name and the input label are
     * 1-based: channel number 0 gives "POINT CABLE1 ON A1 MEASURES CABLE".
     */
    private String getCableDefinition(Channel channel) {
        String cableString = "";

        if (channel.getType() != Channel.ChannelType.Analog) {
            return cableString;
        }

        cableString += "POINT CABLE" + (channel.getNumber() + 1) + " ON A" +
                (channel.getNumber() + 1) + " MEASURES CABLE" + lineBreak;
        cableString += "END" + lineBreak + lineBreak;
        return cableString;
    }


    /**
     * Writes one POINT block per measurement point of the channel: the POINT line, an optional
     * LINK SPEED line, DBID, the type-specific rows, then END and a blank line. Returns an empty
     * string for a channel without a sensor.
     */
    private String getMeasurementPointDefinition(MeasurementConfiguration mc, Channel channel, boolean accelTimeDomain){
        String measurementString = "";

        if (channel.getSensor() == null) {
            return measurementString;
        }

        for (final MeasurementPoint mp : channel.getMeasurementPoints()) {
            // Digital points and points without a type leave this empty, so their POINT line ends
            // right after MEASURES and getChannelConfigurations groups them with the remaining
            // points.
            String measurementType = "";
            if (mp.getMeasurementType() != null) {
                switch (mp.getMeasurementType()) {
                    case Speed:
                        measurementType = "SPEED";
                        break;
                    case Process:
                        measurementType = "ANALOGUE";
                        break;
                    case Acceleration:
                    case Velocity:
                    case Enveloping:
                    case Enveloping1:
                    case Enveloping2:
                    case Enveloping3:
                    case Enveloping4:
                        measurementType = "VIBRATION";
                        break;
                }
            }
            // DBID is a per-type base plus the 1-based channel number. For example, Velocity on
            // channel number 3 gives 99996000 + 3 + 1 = 99996004; any other type gives "0".
            String dbid = "";
            if (mp.getMeasurementType() != null) {
                switch (mp.getMeasurementType()) {
                    case Speed:
                        dbid = (99991000 + channel.getNumber() + 1) + "";
                        break;
                    case Process:
                        dbid = (99992000 + channel.getNumber() + 1) + "";
                        break;
                    case Acceleration:
                        dbid = (99995000 + channel.getNumber() + 1) + "";
                        break;
                    case Velocity:
                        dbid = (99996000 + channel.getNumber() + 1) + "";
                        break;
                    case Enveloping:
                    case Enveloping1:
                    case Enveloping2:
                    case Enveloping3:
                    case Enveloping4:
                        dbid = (99997000 + channel.getNumber() + 1) + "";
                        break;
                    case Digital:
                        dbid = (99999000 + channel.getNumber() + 1) + "";
                        break;
                    default:
                        dbid = "0";
                }
            } else {
                dbid = "0";
            }

            // When a linked point exists, its name is written on a LINK SPEED line.
            MeasurementPoint speedMeasurementPoint = mp.getLinkedMeasurementPoint();

            measurementString += "POINT " + mp.getName() + " ON " + channel.getRawType() +
                    (channel.getNumber() + 1) + " MEASURES " + measurementType + lineBreak;
            if (speedMeasurementPoint != null) {
                measurementString += "LINK SPEED " + speedMeasurementPoint.getName() + lineBreak;
            }
            measurementString += "DBID " + dbid + lineBreak;
            String mpRows = getMeasurementPointRows(mc, channel, mp, accelTimeDomain);
            // Removes blank lines inside the rows. One replace can leave a pair behind: three
            // breaks become two, and the next pass makes one, hence the loop.
            while (mpRows.contains(lineBreak + lineBreak)) {
                mpRows = mpRows.replace(lineBreak + lineBreak, lineBreak);
            }
            measurementString += mpRows;
            measurementString += "END" + lineBreak + lineBreak;
        }

        return measurementString;
    }


    /**
     * Returns the rows for one point by type, or an empty string when the type is null or has no
     * case, such as Digital. The vibration types open an analysis sub-block with its own END;
     * getMeasurementPointDefinition writes the point's closing END.
     */
    private String getMeasurementPointRows(MeasurementConfiguration mc,
                                           Channel channel,
                                           MeasurementPoint mp,
                                           boolean accelTimeDomain) {
        String mpRows = "";

        if (mp.getMeasurementType() == null) {
            return mpRows;
        }

        switch (mp.getMeasurementType()) {
            case Speed:
                // getThresholdRows already ends in a line break, so the extra one leaves a blank
                // line that the caller removes.
                mpRows += getModbusRegisterRow(mc, channel, mp);
                mpRows += "HYST 2 5" + lineBreak;
                mpRows += getThresholdRows(TrendComponent.TrendComponentType.Overall, mp, accelTimeDomain) + lineBreak;
                break;
            case Process:
                mpRows += getModbusRegisterRow(mc, channel, mp);
                mpRows += "TRENDALT MOM" + lineBreak;
                mpRows += "HYST 2 5" + lineBreak;
                mpRows += "DEFAULT 0 OFF" + lineBreak;
                mpRows += getThresholdRows(TrendComponent.TrendComponentType.Overall, mp, accelTimeDomain) + lineBreak;
                break;
            case Acceleration:
                mpRows += "RUNUP 5 0" + lineBreak;
                mpRows += getModbusRegisterRow(mc, channel, mp);
                mpRows += "HYST 2 5" + lineBreak;
                mpRows += "APT 4" + lineBreak;
                mpRows += "SPECTRUM 400 LINES 1000 Hz" + lineBreak;
                mpRows += "SPECTRAL INTERVAL 0.5 DAYS" + lineBreak;
                mpRows += "UNIT ACC" + lineBreak;
                // The time-domain flag changes four things for acceleration points: this scale
                // factor, TIMEANALYSIS instead of ANALYSIS, no P2P line, and a TIME 1 line from
                // getThresholdRows.
                if (accelTimeDomain) {
                    mpRows += "SCALEFACTOR 1.0" + lineBreak;
                } else {
                    mpRows += "SCALEFACTOR 0.1019368" + lineBreak;
                }
                mpRows += getRelaysRow(mp);
                mpRows += "TRENDALT MOM" + lineBreak;
                if (accelTimeDomain) {
                    mpRows += "TIMEANALYSIS" + lineBreak;
                } else {
                    mpRows += "ANALYSIS" + lineBreak;
                }
                mpRows += getTrendComponentRows(mp, accelTimeDomain);
                if (!accelTimeDomain) {
                    mpRows += "P2P" + lineBreak;
                }
                mpRows += getThresholdRows(TrendComponent.TrendComponentType.Overall, mp, accelTimeDomain) + lineBreak;
                // Closes the analysis sub-block; the END for the POINT block is added by the
                // caller.
                mpRows += "END" + lineBreak;
                break;
            case Velocity:
                mpRows += "RUNUP 6 0" + lineBreak;
                mpRows += getModbusRegisterRow(mc, channel, mp);
                mpRows += "HYST 2 5" + lineBreak;
                mpRows += "APT 4" + lineBreak;
                mpRows += "SPECTRUM 400 LINES 1000 Hz" + lineBreak;
                mpRows += "SPECTRAL INTERVAL 0.5 DAYS" + lineBreak;
                mpRows += "UNIT VEL" + lineBreak;
                // Velocity ignores the time-domain flag and always adds an RMS band row before the
                // thresholds.
                mpRows += "SCALEFACTOR 0.7071068" + lineBreak;
                mpRows += getRelaysRow(mp);
                mpRows += "TRENDALT MOM" + lineBreak;
                mpRows += "ANALYSIS" + lineBreak;
                mpRows += getTrendComponentRows(mp, accelTimeDomain);
                mpRows += "RMS FROM 5 TO 1000" + lineBreak;
                mpRows += getThresholdRows(TrendComponent.TrendComponentType.Overall, mp, accelTimeDomain) + lineBreak;
                mpRows += "END" + lineBreak;
                break;
            case Enveloping:
            case Enveloping1:
            case Enveloping2:
            case Enveloping3:
            case Enveloping4:
                mpRows += getModbusRegisterRow(mc, channel, mp);
                mpRows += "HYST 2 5" + lineBreak;
                mpRows += "APT 4" + lineBreak;
                // Enveloping points have no RUNUP row and use the envelope band-pass spectrum line
                // in place of the plain SPECTRUM line.
                mpRows += "ENVELOPE BP 500 10000 SPECTRUM 400 LINES 1000 Hz" + lineBreak;
                mpRows += "SPECTRAL INTERVAL 0.5 DAYS" + lineBreak;
                mpRows += "UNIT ACC" + lineBreak;
                mpRows += "SCALEFACTOR 0.2038736" + lineBreak;
                mpRows += getRelaysRow(mp);
                mpRows += "TRENDALT MOM" + lineBreak;
                mpRows += "ANALYSIS" + lineBreak;
                mpRows += getTrendComponentRows(mp, accelTimeDomain);
                mpRows += "P2P" + lineBreak;
                mpRows += getThresholdRows(TrendComponent.TrendComponentType.Overall, mp, accelTimeDomain) + lineBreak;
                mpRows += "END" + lineBreak;
                break;
        }

        return mpRows;
    }

    /**
     * Always emits four slots, F1 to F4 in that order, and a missing component becomes NONE, so
     * each component keeps its position.
     */
    private String getTrendComponentRows(MeasurementPoint mp, boolean accelTimeDomain) {
        String trendComponentRowsString = "";

        trendComponentRowsString += getTrendComponentRow(TrendComponent.TrendComponentType.F1, mp, accelTimeDomain);
        trendComponentRowsString += getTrendComponentRow(TrendComponent.TrendComponentType.F2, mp, accelTimeDomain);
        trendComponentRowsString += getTrendComponentRow(TrendComponent.TrendComponentType.F3, mp, accelTimeDomain);
        trendComponentRowsString += getTrendComponentRow(TrendComponent.TrendComponentType.F4, mp, accelTimeDomain);

        return trendComponentRowsString;
    }

    /**
     * Returns NONE when the component is missing, when it follows speed but the point has no
     * linked point, or when its frequency type is None. Otherwise it writes a %name line, a PEAK
     * line, and the threshold rows for that component.
     */
    private String getTrendComponentRow(TrendComponent.TrendComponentType type, MeasurementPoint mp, boolean accelTimeDomain) {
        TrendComponent trendComponent = mp.trendComponentForType(type);
        String trendComponentRowString = "";

        if (trendComponent == null) {
            trendComponentRowString += "NONE" + lineBreak;
            return trendComponentRowString;
        } else if (trendComponent.frequencySetting.getType() == FrequencyType.SpeedFollowing &&
                mp.getLinkedMeasurementPoint() == null) {
            trendComponentRowString += "NONE" + lineBreak;
            return trendComponentRowString;
        }

        trendComponentRowString += "%" + trendComponent.name + lineBreak;

        switch (trendComponent.frequencySetting.getType()) {
            case Fixed:
                // The "#" pattern rounds to a whole number (half-even). For example, 100.4 Hz with
                // range 5.6 gives "PEAK HZ 100 6 0".
                DecimalFormat decimalFormat = new DecimalFormat("#",
                        DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                trendComponentRowString += "PEAK HZ " +
                        decimalFormat.format(trendComponent.frequencySetting.getValue()) + " " +
                        decimalFormat.format(trendComponent.frequencySetting.getSearchRange()) + " 0"
                        + lineBreak;
                break;
            case SpeedFollowing:
                // Speed-following values keep up to seven decimals. For example, value 2.25 and
                // range 1 give "PEAK XP 2.25 1 0".
                trendComponentRowString += "PEAK XP " +
                        sevenDecimalFormat.format(trendComponent.frequencySetting.getValue()) + " " +
                        sevenDecimalFormat.format(trendComponent.frequencySetting.getSearchRange()) + " 0"
                        + lineBreak;
                break;
            case None:
                // Returns only NONE, dropping the %name line built above.
                return "NONE" + lineBreak;
        }

        trendComponentRowString += getThresholdRows(type, mp, accelTimeDomain);

        return trendComponentRowString;
    }


    /**
     * Adds an MBOUT row only when Modbus is enabled. Registers step by two per channel from a base
     * chosen by type. Channels 0–7 use Process 1, Speed 17, Acceleration 33, Velocity 49 and
     * Enveloping 65. From channel 8 on, the numbering restarts at number − 8, with Process 1,
     * Acceleration 81, Velocity 97 and Enveloping 113, and no Speed register. For example, Speed
     * on channel 3 gives 17 + 6 = 23.
     */
    private String getModbusRegisterRow(MeasurementConfiguration mc,
                                        Channel channel,
                                        MeasurementPoint mp){
        String modbusRowString = "";

        if (mc != null && mc.getModbusConfig() != null && mc.getModbusConfig().isModbusEnabled()) {
            Integer registerNumber = null;
            if (channel.getNumber() <= 7) {
                // The type is non-null here because getMeasurementPointRows returns early for null
                // types.
                switch (mp.getMeasurementType()) {
                    case Speed:
                        registerNumber = 17 + channel.getNumber() * 2;
                        break;
                    case Process:
                        // Channel n and channel 8 + n map their Process points to the same
                        // register: n = 2 gives 1 + 4 = 5, and channel 10 gives 1 + (10 − 8) * 2 =
                        // 5. So channel n skips its row when channel 8 + n has a Process point.
                        // get(8 + n) needs at least 9 + n analog channels.
                        if (mc.getAnalogChannels().size() > 8) {
                            Channel speedChannel = mc.getAnalogChannels().get(8 + channel.getNumber());
                            boolean shouldReturn = false;
                            for (final MeasurementPoint speedChannelMeasurementPoint : speedChannel.getMeasurementPoints()) {
                                if (speedChannelMeasurementPoint.getMeasurementType() == MeasurementPoint.MeasurementType.Process) {
                                    shouldReturn = true;
                                    break;
                                }
                            }
                            if (shouldReturn) {
                                return modbusRowString;
                            }
                        }
                        registerNumber = 1 + channel.getNumber() * 2;
                        break;
                    case Acceleration:
                        registerNumber = 33 + channel.getNumber() * 2;
                        break;
                    case Velocity:
                        registerNumber = 49 + channel.getNumber() * 2;
                        break;
                    case Enveloping:
                    case Enveloping1:
                    case Enveloping2:
                    case Enveloping3:
                    case Enveloping4:
                        registerNumber = 65 + channel.getNumber() * 2;
                        break;
                }
            } else {
                switch (mp.getMeasurementType()) {
                    case Process:
                        // For example, Process on channel 9 gives 1 + (9 − 8) * 2 = 3.
                        registerNumber = 1 + (channel.getNumber() - 8) * 2;
                        break;
                    case Acceleration:
                        registerNumber = 81 + (channel.getNumber() - 8) * 2;
                        break;
                    case Velocity:
                        registerNumber = 97 + (channel.getNumber() - 8) * 2;
                        break;
                    case Enveloping:
                    case Enveloping1:
                    case Enveloping2:
                    case Enveloping3:
                    case Enveloping4:
                        registerNumber = 113 + (channel.getNumber() - 8) * 2;
                        break;
                }
            }

            // Types with no register here, such as Speed on channels from 8 up, produce no row.
            if (registerNumber != null) {
                modbusRowString += ("MBOUT " + registerNumber + " 1 0" + lineBreak);
            }
        }

        return modbusRowString;
    }


    /**
     * Only vibration types get a RELAY row, with the alert relay first and the danger relay
     * second. Each is written as 1 or 2, or 0 when neither relay is selected.
     */
    private String getRelaysRow(MeasurementPoint mp){
        String relayRowString = "";

        switch (mp.getMeasurementType()) {
            case Acceleration:
            case Velocity:
            case Enveloping:
            case Enveloping1:
            case Enveloping2:
            case Enveloping3:
            case Enveloping4:
                relayRowString += ("RELAY " + getRelayNumber(mp.getAlertTriggersRelay(), "0") + " "
                        + getRelayNumber(mp.getDangerTriggersRelay(), "0") + lineBreak);
                break;
        }

        return relayRowString;
    }

    /**
     * Only Relay1 and Relay2 map to digits; every other enum value, including None, yields the
     * given default.
     */
    private String getRelayNumber(MeasurementPoint.Relay relay, String defaultNumber) {
        switch (relay) {
            case Relay1:
                return "1";
            case Relay2:
                return "2";
            default:
                return defaultNumber;
        }
    }


    /**
     * Collects the four limits for one trend component, writes OFF for any that are missing, and
     * formats them in one of two styles. Speed and Process points get WARNING and ALARM lines with
     * low and high limits. Vibration points get a single WA line that uses only the high limits.
     */
    private String getThresholdRows(TrendComponent.TrendComponentType type,
                                    MeasurementPoint mp,
                                    boolean accelTimeDomain) {
        // only for speed
        double division = 1;
        // For example, a Speed threshold of 1500 becomes "25" after dividing by 60.
        if (mp.getMeasurementType() == MeasurementPoint.MeasurementType.Speed) {
            division = 60;
        }

        String waLow = null;
        String waHigh = null;
        String dangerLow = null;
        String dangerHigh = null;

        // If several thresholds share a type, the last one in the list wins.
        for (Threshold threshold : mp.thresholdsForType(type)) {
            switch (threshold.getType()) {
                case LowAlert:
                    waLow = getThresholdString(threshold, division);
                    break;
                case HighAlert:
                    waHigh = getThresholdString(threshold, division);
                    break;
                case LowDanger:
                    dangerLow = getThresholdString(threshold, division);
                    break;
                case HighDanger:
                    dangerHigh = getThresholdString(threshold, division);
                    break;
            }
        }

        if (waLow == null) {
            waLow = "OFF";
        }
        if (waHigh == null) {
            waHigh = "OFF";
        }
        if (dangerLow == null) {
            dangerLow = "OFF";
        }
        if (dangerHigh == null) {
            dangerHigh = "OFF";
        }

        String thresholdRowString = "";

        switch (mp.getMeasurementType()) {
            case Speed:
            case Process:
                // The relay enum name is written as is, with None becoming P. For example, no
                // warning relay and only a high alert of 25 give "WARNING P LOW OFF HIGH 25".
                String warningRelayString = mp.getAlertTriggersRelay().name();
                String dangerRelayString = mp.getDangerTriggersRelay().name();
                if (warningRelayString.equalsIgnoreCase("None")) {
                    warningRelayString = "P";
                }
                if (dangerRelayString.equalsIgnoreCase("None")) {
                    dangerRelayString = "P";
                }
                thresholdRowString += "WARNING " + warningRelayString + " LOW " + waLow + " HIGH " + waHigh + lineBreak;
                thresholdRowString += "ALARM " + dangerRelayString + " LOW " + dangerLow + " HIGH " + dangerHigh + lineBreak;
                break;
            case Acceleration:
            case Velocity:
            case Enveloping:
            case Enveloping1:
            case Enveloping2:
            case Enveloping3:
            case Enveloping4:
                // Only acceleration points in time-domain mode get the TIME 1 line.
                if (mp.getMeasurementType() == MeasurementPoint.MeasurementType.Acceleration &&
                        accelTimeDomain) {
                    thresholdRowString += "TIME 1" + lineBreak;
                }
                // Low limits are not used here, and OFF becomes 0. For example, a high alert of
                // 4.5 with no high danger gives "WA 4.5 0 FIX".
                thresholdRowString += "WA " + ((waHigh.equalsIgnoreCase("OFF")) ? "0" : waHigh) + " " +
                        (dangerHigh.equalsIgnoreCase("OFF") ? "0" : dangerHigh) +
                        " FIX" + lineBreak;
                break;
        }

        return thresholdRowString;
    }

    /**
     * Writes OFF when the threshold, its unit value or the raw value is missing. Otherwise it
     * converts the value to metric, divides it, and formats it with up to seven decimals.
     */
    private String getThresholdString(Threshold threshold, double division){
        if (threshold == null || threshold.getValue() == null ||
                threshold.getValue().getValue() == null) {
            return "OFF";
        }

        String lineText = "";
        Double value = threshold.getValue().getValueInSystem(UnitValue.MeasurementSystem.Metric);
        lineText += sevenDecimalFormat.format(value / division);
        return lineText;
    }

    /**
     * Builds the semicolon-separated value that follows "MODULE MODBUS=". For TCP that is
     * "TCP;state;slave;ip:port;", with the address part left out when there is no IP. For RTU it
     * is "speed;8" + parity + stop bits + ";state;slave;". Both end in CRLF, which
     * modifyModbusConfiguration strips. Any other type yields an empty string.
     */
    public String getModbusLines(ModbusConfig config) {
        String lines = "";
        switch (config.getModbusType()) {
            case TCP:
                if (config.getIpAddress() != null) {
                    lines = "TCP;" + config.getRawState() + ";" +
                            config.getSlaveIdNumber() +
                            ";" + config.getIpAddress().toString() + ":" +
                            config.getPort() + ";" + lineBreak;
                } else {
                    lines = "TCP;" + config.getRawState() + ";" + config.getSlaveIdNumber() + ";" +
                            lineBreak;
                }
                break;
            case RTU:
                lines = config.getRTUSpeed() + ";" + "8" +
                        config.getRawRTUParityBit() + config.getRTUStopBits() + ";" +
                        config.getRawState() + ";" + config.getSlaveIdNumber() + ";" + lineBreak;
                break;
        }
        return lines;
    }
}
