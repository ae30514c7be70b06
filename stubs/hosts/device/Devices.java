package device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanSettings;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.FrequencySetting;
import com.soltador.skf_imx_8.dataModels.FrequencyType;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.ModbusConfig;
import com.soltador.skf_imx_8.dataModels.NetworkConfiguration;
import com.soltador.skf_imx_8.dataModels.Sensor;
import com.soltador.skf_imx_8.dataModels.SensorParameter;
import com.soltador.skf_imx_8.dataModels.Threshold;
import com.soltador.skf_imx_8.dataModels.TimeSyncConfiguration;
import com.soltador.skf_imx_8.dataModels.TrendComponent;
import com.soltador.skf_imx_8.dataModels.parsing.MeasurementConfigurationConverter;
import com.soltador.skf_imx_8.dataModels.parsing.NetworkConfigurationParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * STAND-IN for the devices around the phone and the phone's radio (Robolectric's Bluetooth shadows
 * are the radio): two simulated devices in range, a new one and a configured one, advertised every
 * second while the app scans and holds the location permission. When the app turns Bluetooth on,
 * the radio reports it as the phone does (the state-changed broadcast). Start it before the app's
 * communication singletons exist: Devices.inRange() (Bluetooth on, location permission granted),
 * or Devices.start() for a phone where those are still to be done.
 */
public final class Devices {

    private static Devices current;

    /** A new device: the factory's network configuration and no measurement configuration, its clock at the factory's time. */
    public final SimulatedDevice fresh = new SimulatedDevice("02:00:00:00:10:01", "00:1A:2B:00:10:01", "Unit 1001", 0, 21001, -55);
    /** A configured standalone device, its clock in step. */
    public final SimulatedDevice configured = new SimulatedDevice("02:00:00:00:10:02", "00:1A:2B:00:10:02", "Pump station 7", 7, 21002, -65);
    private final List<SimulatedDevice> devices = Arrays.asList(fresh, configured);
    private final Timer radio = new Timer("device stand-in", true);
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean adapterOn = BluetoothAdapter.getDefaultAdapter().isEnabled();

    private Devices() {
        fresh.clockOffset = 1577836800000L - System.currentTimeMillis(); // 2020-01-01 00:00:00 UTC
        fresh.sys = blob(new NetworkConfiguration(), "factory");
        NetworkConfiguration network = new NetworkConfiguration();
        network.setMasconIdentity(7);
        network.setIpAddress("192.168.1.27");
        network.setSubnetMask("255.255.255.0");
        network.setGateWay("192.168.1.1");
        configured.sys = blob(network, "A 3.2 2020100801");
        configured.configured = true;
        configured.mon = new MeasurementConfigurationConverter()
                .convertToStandaloneFormat(measurement(configured.name), IMxDevice.DeviceType.IMx8Plus)
                .getBytes(StandardCharsets.UTF_8);
        configured.configId = 1;
        radio.schedule(new TimerTask() {
            @Override
            public void run() {
                main.post(Devices.this::tick);
            }
        }, 0, 1000);
    }

    private static byte[] blob(NetworkConfiguration network, String header) {
        ByteBuffer blob = NetworkConfigurationParser.generate(network, IMxDevice.DeviceType.IMx8Plus, header);
        return Arrays.copyOf(blob.array(), blob.limit());
    }

    /**
     * A speed sensor on digital channel 1 and an accelerometer on analogue channel 1, default points;
     * the velocity point warns at 4.5 and alarms at 7.1 mm/s, its alarm drives relay 1, and it trends
     * the running speed's 1x as F1.
     */
    private static MeasurementConfiguration measurement(String name) {
        MeasurementConfiguration mc = new MeasurementConfiguration(IMxDevice.DeviceType.IMx8Plus);
        mc.setName(name);
        Channel speed = mc.getDigitalChannels().get(0);
        speed.setSensor(new Sensor(null, "Speed", new ArrayList<>(Arrays.asList(
                new SensorParameter(SensorParameter.Preset.PulsesRev, 1.0, true, true))), Sensor.SensorType.Speed));
        speed.setDefaultMeasurementPoints();
        Channel bearing = mc.getAnalogChannels().get(0);
        bearing.setSensor(new Sensor("Motor DE", "Accelerometer", new ArrayList<>(Arrays.asList(
                new SensorParameter(SensorParameter.Preset.AccSensitivity, 100.0, true, true),
                new SensorParameter(SensorParameter.Preset.AccBiasMin, 7000.0, true, true),
                new SensorParameter(SensorParameter.Preset.AccBiasMax, 15000.0, true, true))),
                Sensor.SensorType.CustomAccelerometer));
        bearing.setDefaultMeasurementPoints();
        bearing.linkDigitalChannel(speed);
        MeasurementPoint velocity = bearing.getMeasurementPoints().get(0);
        for (Threshold threshold : velocity.thresholdsForType(TrendComponent.TrendComponentType.Overall)) {
            threshold.getValue().setValue(threshold.getType() == Threshold.ThresholdType.HighDanger ? 7.1 : 4.5);
        }
        velocity.setDangerTriggersRelay(MeasurementPoint.Relay.Relay1);
        velocity.getTrendComponents().add(new TrendComponent(TrendComponent.TrendComponentType.F1, "1x",
                new FrequencySetting(FrequencyType.SpeedFollowing, 1.0)));
        ModbusConfig modbus = new ModbusConfig();
        modbus.setModbusEnabled(true);
        modbus.setModbusType(ModbusConfig.ModbusType.TCP);
        modbus.setState(ModbusConfig.ModbusState.Slave);
        modbus.setSlaveIdNumber(1);
        mc.setModbusConfig(modbus);
        mc.setTimeSyncConfiguration(new TimeSyncConfiguration());
        return mc;
    }

    /** The devices, seeded anew; Bluetooth and the location permission are left as they are. */
    public static Devices start() {
        stop();
        current = new Devices();
        return current;
    }

    /** The devices go out of range for good. */
    public static void stop() {
        if (current != null) {
            current.radio.cancel();
            current.devices.forEach(SimulatedDevice::switchOff);
            current = null;
        }
    }

    /** The devices, with Bluetooth on and the location permission granted by the phone's user. */
    public static Devices inRange() {
        return start().bluetoothOn().locationGranted();
    }

    public Devices bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        adapterOn = true;
        return this;
    }

    public Devices locationGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return this;
    }

    public static Devices current() {
        return current;
    }

    private void tick() {
        if (current != this) {
            return;
        }
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter.isEnabled() && !adapterOn) {
            context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        }
        adapterOn = adapter.isEnabled();
        if (!adapterOn || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans())) {
            for (SimulatedDevice device : devices) {
                ScanResult result = device.scanResult();
                if (scan.scanCallback() != null && (scan.scanFilters().isEmpty() || scan.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
    }
}
