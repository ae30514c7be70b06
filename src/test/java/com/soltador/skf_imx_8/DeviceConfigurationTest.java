package com.soltador.skf_imx_8;

import static com.soltador.skf_imx_8.Phone.screenText;
import static com.soltador.skf_imx_8.Phone.tap;
import static com.soltador.skf_imx_8.Phone.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.NetworkConfiguration;
import com.soltador.skf_imx_8.dataModels.TimeSyncConfiguration;
import com.soltador.skf_imx_8.dataModels.parsing.MeasurementConfigurationParser;
import com.soltador.skf_imx_8.dataModels.parsing.NetworkConfigurationParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import device.Devices;

@RunWith(RobolectricTestRunner.class)
public class DeviceConfigurationTest {

    Devices devices;

    @Before
    public void setUp() throws Exception {
        Phone.reset();
        devices = Devices.inRange();
    }

    /** Opens the new device from the list and waits until its settings are read and its clock synced. */
    static DeviceConfigurationActivity_ openNewDevice() throws Exception {
        MachineListActivity_ list = DeviceListTest.signIn();
        waitUntil("the new device listed", 10, () -> DeviceListTest.shows(list, "New device"));
        tap(list, "New device");
        return Phone.follow(list, DeviceConfigurationActivity_.class);
    }

    static DeviceConfigurationActivity_ openNewDeviceAndWait() throws Exception {
        DeviceConfigurationActivity_ screen = openNewDevice();
        waitUntil("settings read", 20, () -> Phone.dialog() == null);
        return screen;
    }

    /** Types an address into an IpRow found under this view. */
    static void ip(View parent, int row, String address) {
        View view = parent.findViewById(row);
        String[] parts = address.split("\\.");
        int[] fields = {R.id.fieldInput1, R.id.fieldInput2, R.id.fieldInput3, R.id.fieldInput4};
        for (int i = 0; i < 4; i++) {
            ((TextView) view.findViewById(fields[i])).setText(parts[i]);
        }
        Phone.idle();
    }

    @Test
    public void readsSettingsAndSetsAClockThatIsAheadWhenTheUserAgrees() throws Exception {
        devices.fresh.clockOffset = 600_000;
        DeviceConfigurationActivity_ screen = openNewDevice();
        waitUntil("the clock question", 20, () -> screenText(screen).contains("The device clock reads"));
        assertTrue(screenText(screen).contains("Edit Unit 1001"));
        assertTrue(screenText(screen).contains("Firmware 7.3.1"));
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the clock set", 10, () -> Math.abs(devices.fresh.clockOffset) < 2000);
        assertTrue(screenText(screen).contains("Reloading device settings…"));
        waitUntil("settings read again", 45, () -> Phone.dialog() == null);
    }

    @Test
    public void writesAStandaloneConfigurationAndOpensTheSummary() throws Exception {
        DeviceConfigurationActivity_ screen = openNewDeviceAndWait();
        tap(screen, R.id.standaloneConfiguration);
        Phone.type(screen, R.id.imxIdField, "41");
        Phone.type(screen, R.id.imxNameField, "Fan 3");
        tap(screen, R.id.specify_an_ip);
        View network = screen.findViewById(R.id.networkConfigurationCard);
        ip(network, R.id.ipAddress, "192.168.1.50");
        ip(network, R.id.subnetMask, "255.255.255.0");
        ip(network, R.id.gateway, "192.168.1.1");
        tap(screen, R.id.enableTimeSyncSwitch);
        ip(network, R.id.ntp, "192.168.1.5");
        shadowOf(screen).clickMenuItem(R.id.done);
        Phone.idle();
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the configuration written", 60, screen::isFinishing);
        Phone.follow(screen, ConfiguredDeviceActivity_.class);

        NetworkConfiguration network2 = NetworkConfigurationParser.parse(ByteBuffer.wrap(devices.fresh.sys));
        assertEquals(41, network2.getMasconIdentity());
        assertEquals("192.168.1.50", network2.getIpAddress());
        MeasurementConfiguration measurement = new MeasurementConfigurationParser()
                .parse(new String(devices.fresh.mon, StandardCharsets.UTF_8));
        assertEquals("Fan 3", measurement.getName());
        assertEquals(TimeSyncConfiguration.TimeSyncType.ServerIp, measurement.getTimeSyncConfiguration().getSyncType());
        assertEquals("192.168.1.5", measurement.getTimeSyncConfiguration().getIpAddress().toString());
    }
}
