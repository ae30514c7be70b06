/*
 * Builds an eight-channel measurement configuration, turns it into the standalone text format with
 * MeasurementConfigurationConverter and reads it back with MeasurementConfigurationParser. The
 * configuration is assembled the way the screens build it: a speed channel, a paired acceleration
 * and temperature sensor, extra thresholds, a relay, Modbus and time sync. Round trips are checked
 * by comparing text rather than objects, so any field lost or changed in parsing shows up as a
 * text difference. Other tests alter one part of the fresh configuration to check scale factor
 * handling and the rejection of a broken sensor pair.
 */
package com.soltador.skf_imx_8.dataModels.parsing;

import static org.junit.Assert.assertEquals;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The converter logs through android.util.Log, so this runs under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementConfigurationParserTest {

    /**
     * Used both to build the configuration and as the device type passed to the converter and to
     * the parser.
     */
    private static final IMxDevice.DeviceType type = IMxDevice.DeviceType.IMxWith8Channels;

    /** Set up the way ChannelsAndRelaysActivity.onSensorAdded and the threshold screens do. */
    private MeasurementConfiguration configuration() {
        MeasurementConfiguration mc = new MeasurementConfiguration(type);
        mc.setName("Pump 1");

        // The first digital channel carries a speed sensor giving 2.0 pulses per revolution; its
        // second Overall threshold is set to 1800.
        Channel speed = mc.getDigitalChannels().get(0);
        speed.setSensor(new Sensor(null, "Speed", new ArrayList<>(Arrays.asList(
                new SensorParameter(SensorParameter.Preset.PulsesRev, 2.0, true, true))), Sensor.SensorType.Speed));
        // Called after setSensor, as the screens do, so the default points exist before get(0)
        // reads them; get(0) would fail on an empty list.
        speed.setDefaultMeasurementPoints();
        speed.getMeasurementPoints().get(0).thresholdsForType(TrendComponent.TrendComponentType.Overall)
                .get(1).getValue().setValue(1800.0);

        Channel acc = mc.getAnalogChannels().get(0);
        acc.setSensor(new Sensor("Bearing DE", "Dual", new ArrayList<>(Arrays.asList(
                new SensorParameter(SensorParameter.Preset.AccSensitivity, 100.0, true, true),
                new SensorParameter(SensorParameter.Preset.AccBiasMin, 7000.0, true, true),
                new SensorParameter(SensorParameter.Preset.AccBiasMax, 15000.0, true, true))),
                Sensor.SensorType.CustomAccelerometer));
        acc.setDefaultMeasurementPoints();
        // The analog channel 0 flag here and the analog channel 1 flag set further down describe
        // the same sensor pair; the last test clears one side to make the parser reject it.
        acc.setPairedWithNext(true);
        // Links the speed channel so the speed-following F1 component added below, at order 1.0,
        // has a speed source.
        acc.linkDigitalChannel(speed);
        MeasurementPoint velocity = acc.getMeasurementPoints().get(0);
        velocity.thresholdsForType(TrendComponent.TrendComponentType.Overall).get(0).getValue().setValue(7.1);
        // The 1x component gets two thresholds of its own, danger 4.5 and alert 2.8 mm/s RMS, and
        // is added after the default components.
        TrendComponent f1 = new TrendComponent(TrendComponent.TrendComponentType.F1, "1x",
                new FrequencySetting(FrequencyType.SpeedFollowing, 1.0));
        f1.setThresholds(new ArrayList<>(Arrays.asList(
                new Threshold(Threshold.ThresholdType.HighDanger, new UnitValue(4.5, UnitValue.Unit.MillimetersPerSecond, UnitValue.ScaleFactor.RMS)),
                new Threshold(Threshold.ThresholdType.HighAlert, new UnitValue(2.8, UnitValue.Unit.MillimetersPerSecond, UnitValue.ScaleFactor.RMS)))));
        velocity.getTrendComponents().add(f1);

        Channel temperature = mc.getAnalogChannels().get(1);
        temperature.setSensor(new Sensor("Bearing DE", "Dual", new ArrayList<>(Arrays.asList(
                new SensorParameter(SensorParameter.Preset.TempOffset, 500.0, true, true),
                new SensorParameter(SensorParameter.Preset.TempScale, 10.0, true, true),
                new SensorParameter(SensorParameter.Preset.TempBiasMin, -80.0, false, true),
                new SensorParameter(SensorParameter.Preset.TempBiasMax, 1300.0, false, true))),
                Sensor.SensorType.CustomTemperature));
        temperature.setDefaultMeasurementPoints();
        temperature.setPairedWithPrev(true);
        // Gives the temperature point a relay on alert, so relay settings are part of the round
        // trip.
        temperature.getMeasurementPoints().get(0).setAlertTriggersRelay(MeasurementPoint.Relay.Relay1);
        temperature.getMeasurementPoints().get(0).thresholdsForType(TrendComponent.TrendComponentType.Overall)
                .get(1).getValue().setValue(80.0);

        ModbusConfig modbus = new ModbusConfig();
        modbus.setModbusEnabled(true);
        modbus.setModbusType(ModbusConfig.ModbusType.TCP);
        modbus.setState(ModbusConfig.ModbusState.Slave);
        modbus.setSlaveIdNumber(3);
        modbus.setIpAddress(new IpAddress("192.168.1.10"));
        modbus.setPort(502);
        mc.setModbusConfig(modbus);

        TimeSyncConfiguration timeSync = new TimeSyncConfiguration();
        timeSync.setSyncType(TimeSyncConfiguration.TimeSyncType.ServerIp);
        timeSync.setIpAddress(new IpAddress("10.0.0.5"));
        mc.setTimeSyncConfiguration(timeSync);
        return mc;
    }

    @Test
    public void convertedConfigurationParsesBackEqual() {
        MeasurementConfigurationConverter converter = new MeasurementConfigurationConverter();
        MeasurementConfigurationParser parser = new MeasurementConfigurationParser();

        String text = converter.convertToStandaloneFormat(configuration(), type);
        MeasurementConfiguration parsed = parser.parse(text);
        // Converting the parsed result, with the device type it read back, must give the same
        // text; a difference means the parser dropped or changed something the converter wrote.
        assertEquals(text, converter.convertToStandaloneFormat(parsed, parsed.getDeviceType()));

        // The SAT configuration is sent with acceleration in the time domain and read back.
        String satText = converter.convertToStandaloneFormat(configuration().getSATConfiguration(type), true, type);
        // The SAT form uses the converter's overload with the flag set to true and is parsed with
        // the type-taking overload, then checked by the same text comparison.
        assertEquals(satText, converter.convertToStandaloneFormat(parser.parse(satText, type), true, type));
    }

    @Test
    public void anImperialAccelerationFactorIsReadInMetricAndForSAT() {
        MeasurementConfiguration mc = configuration();
        MeasurementPoint acceleration = mc.getAnalogChannels().get(0).getMeasurementPoints().get(1);
        // Index 1 is the second default point of the acceleration channel; giving it the imperial
        // peak factor checks how that factor is read back.
        acceleration.setScaleFactorNumber(MeasurementPoint.SF_IMP_ACC_PK);
        MeasurementConfiguration parsed = new MeasurementConfigurationParser().parse(
                new MeasurementConfigurationConverter().convertToStandaloneFormat(mc, type));

        MeasurementPoint read = parsed.getAnalogChannels().get(0).getMeasurementPoints().get(1);
        assertEquals(1f, read.convert(false).scaleFactor, 0.001f);
        assertEquals(1f, read.convertForSAT().scaleFactor, 0.001f);
        // After parsing, convert(true) still yields SF_IMP_ACC_PK, while convert(false) and
        // convertForSAT yield 1, all within 0.001.
        assertEquals(MeasurementPoint.SF_IMP_ACC_PK, read.convert(true).scaleFactor, 0.001f);
    }

    @Test(expected = MeasurementConfigurationParser.AdjacentChannelException.class)
    public void pairedSensorWithoutItsNeighbourThrows() {
        MeasurementConfiguration mc = configuration();
        // Analog channel 0 still says it is paired with the next channel, but channel 1 no longer
        // says it is paired with the previous one. The converter still writes text, and parsing it
        // with the device type must throw AdjacentChannelException.
        mc.getAnalogChannels().get(1).setPairedWithPrev(false);
        String text = new MeasurementConfigurationConverter().convertToStandaloneFormat(mc, type);
        new MeasurementConfigurationParser().parse(text, type);
    }
}
