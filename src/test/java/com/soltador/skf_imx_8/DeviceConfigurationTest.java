/*
 * Drives the new-device configuration screen under Robolectric against simulated devices. It
 * covers reading settings and offering to set a clock that runs ahead, writing standalone and
 * remote-monitoring configurations, the cards shown for each monitoring setup, the
 * connection-method screen, and refusing an invalid address or a write the device rejects. Tests
 * change devices.fresh before opening the screen. Afterwards they parse its sys bytes with
 * NetworkConfigurationParser and its mon text with MeasurementConfigurationParser to check what
 * was written. The helpers ip, text, shown and save fill in fields and press Done the way a user
 * would; ConfiguredDeviceTest also uses save for its edit test.
 */
package com.soltador.skf_imx_8;

import static com.soltador.skf_imx_8.Phone.screenText;
import static com.soltador.skf_imx_8.Phone.tap;
import static com.soltador.skf_imx_8.Phone.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.NetworkConfiguration;
import com.soltador.skf_imx_8.dataModels.TimeSyncConfiguration;
import com.soltador.skf_imx_8.dataModels.parsing.MeasurementConfigurationParser;
import com.soltador.skf_imx_8.dataModels.parsing.NetworkConfigurationParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import device.Devices;

/** Configuring a new device with the device stand-in and the error paths they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigurationTest {

    Devices devices;

    @Before
    public void setUp() throws Exception {
        Phone.reset();
        devices = Devices.inRange();
    }

    /** The app's process goes, signed in as it is, and so do the devices. */
    @After
    public void tearDown() throws Exception {
        Phone.reset();
        Devices.stop();
    }

    /** Opens the new device from the list and waits until its settings are read and its clock synced. */
    static DeviceConfigurationActivity_ openNewDevice() throws Exception {
        // Signing in yields the machine list, where the new device appears.
        MachineListActivity_ list = DeviceListTest.signIn();
        waitUntil("the new device listed", 10, () -> DeviceListTest.shows(list, "New device"));
        tap(list, "New device");
        // Returns without waiting for the read, so a test can catch the clock question asked
        // during it; openNewDeviceAndWait adds the wait.
        return Phone.follow(list, DeviceConfigurationActivity_.class);
    }

    static DeviceConfigurationActivity_ openNewDeviceAndWait() throws Exception {
        DeviceConfigurationActivity_ screen = openNewDevice();
        // The settings dialog closing marks the end of the read, as in ConfiguredDeviceTest.open.
        waitUntil("settings read", 20, () -> Phone.dialog() == null);
        return screen;
    }

    /** Types an address into an IpRow found under this view. */
    static void ip(View parent, int row, String address) {
        View view = parent.findViewById(row);
        String[] parts = address.split("\\.");
        int[] fields = {R.id.fieldInput1, R.id.fieldInput2, R.id.fieldInput3, R.id.fieldInput4};
        for (int i = 0; i < 4; i++) {
            Phone.type(view.findViewById(fields[i]), parts[i]);
        }
    }

    static void text(View parent, int id, String text) {
        // Types into a field found under the given view, for fields whose ids repeat across
        // widgets, such as server and failover.
        Phone.type(parent.findViewById(id), text);
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    static String text(Activity activity, int id) {
        // The Activity overload reads a text back, whereas the View overload types one.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Done, and OK to the question whether to save and update the device. */
    static void save(DeviceConfigurationActivity_ screen) {
        shadowOf(screen).clickMenuItem(R.id.done);
        // Lets the main looper run so the save question dialog exists before it is answered.
        Phone.idle();
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** The remote monitoring service, a DHCP address, and this device ID. */
    static void remoteMonitoring(DeviceConfigurationActivity_ screen, String id) {
        // Chooses remote monitoring, enters the device ID, and picks a DHCP address.
        tap(screen, R.id.aptitudeConfiguration);
        Phone.type(screen, R.id.imxIdField, id);
        tap(screen, R.id.obtain_an_ip);
    }

    @Test
    public void readsSettingsAndSetsAClockThatIsAheadWhenTheUserAgrees() throws Exception {
        // The device clock runs ten minutes (600 000 ms) ahead, which makes the app ask before
        // setting it.
        devices.fresh.clockOffset = 600_000;
        DeviceConfigurationActivity_ screen = openNewDevice();
        waitUntil("the clock question", 20, () -> screenText(screen).contains("The device clock reads"));
        assertTrue(screenText(screen).contains("Edit Unit 1001"));
        assertTrue(screenText(screen).contains("Firmware 7.3.1"));
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the clock set", 10, () -> Math.abs(devices.fresh.clockOffset) < 2000);
        // Once the clock is set, the settings are read again; this second read may take up to 45
        // s.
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
        // Turning on time sync makes the NTP address count, and it is saved as the ServerIp sync
        // type.
        tap(screen, R.id.enableTimeSyncSwitch);
        ip(network, R.id.ntp, "192.168.1.5");
        save(screen);
        waitUntil("the configuration written", 60, screen::isFinishing);
        Phone.follow(screen, ConfiguredDeviceActivity_.class);

        // The written configuration is checked by parsing the device's stored bytes, not by
        // reading the screen.
        NetworkConfiguration saved = NetworkConfigurationParser.parse(ByteBuffer.wrap(devices.fresh.sys));
        assertEquals(41, saved.getMasconIdentity());
        assertEquals("192.168.1.50", saved.getIpAddress());
        MeasurementConfiguration measurement = new MeasurementConfigurationParser()
                .parse(new String(devices.fresh.mon, StandardCharsets.UTF_8));
        assertEquals("Fan 3", measurement.getName());
        assertEquals(TimeSyncConfiguration.TimeSyncType.ServerIp, measurement.getTimeSyncConfiguration().getSyncType());
        assertEquals("192.168.1.5", measurement.getTimeSyncConfiguration().getIpAddress().toString());
    }

    @Test
    public void monitoringSetupShowsItsCardsAndTheDetails() throws Exception {
        DeviceConfigurationActivity_ screen = openNewDeviceAndWait();
        tap(screen, R.id.aptitudeConfiguration);
        assertTrue(shown(screen, R.id.softwareNetworkConfigurationCard));
        assertFalse(shown(screen, R.id.measurementConfigurationTypeCard));
        assertFalse(shown(screen, R.id.imxNameField));
        tap(screen, R.id.localServerConfiguration);
        assertFalse(shown(screen, R.id.softwareNetworkConfigurationCard));
        // The local server setup shows no ID ("N/A"), while standalone starts at 1; 41 typed, plus
        // one, gives 42.
        assertEquals("N/A", text(screen, R.id.imxId));
        tap(screen, R.id.standaloneConfiguration);
        assertTrue(shown(screen, R.id.measurementConfigurationTypeCard));
        assertTrue(shown(screen, R.id.imxNameField));
        assertEquals("1", text(screen, R.id.imxId));
        Phone.type(screen, R.id.imxIdField, "41");
        tap(screen, R.id.plusOneButton);
        assertEquals("42", text(screen, R.id.imxId));
    }

    @Test
    public void writesNetworkSettingsWithServerAndFailover() throws Exception {
        DeviceConfigurationActivity_ screen = openNewDeviceAndWait();
        remoteMonitoring(screen, "12");
        View server = screen.findViewById(R.id.serverWidget);
        View failover = screen.findViewById(R.id.failoverWidget);
        ip(server, R.id.ipAddress, "10.1.2.3");
        text(server, R.id.portInputField, "1100");
        // The failover switch sits in the software network card, so it is looked up there.
        tap(screen.findViewById(R.id.softwareNetworkConfigurationCard).findViewById(R.id.enableFailoverSwitch));
        ip(failover, R.id.ipAddress, "10.1.2.3");
        // The server name button switches the failover to a name entry, so the saved failover
        // alias carries the name and port, not the IP.
        tap(failover.findViewById(R.id.serverNameButton));
        text(failover, R.id.serverNameInputField, "backup.example");
        text(failover, R.id.portInputField, "1101");
        save(screen);
        waitUntil("the configuration written", 30, screen::isFinishing);
        Phone.follow(screen, ConfiguredDeviceActivity_.class);

        NetworkConfiguration saved = NetworkConfigurationParser.parse(ByteBuffer.wrap(devices.fresh.sys));
        assertEquals(12, saved.getMasconIdentity());
        assertTrue(saved.isUseDHCP());
        assertEquals("10.1.2.3", saved.getServerAddress());
        assertEquals(1100, saved.getServerPort());
        assertEquals("backup.example", saved.getFailoverAliasServerName());
        assertEquals(1101, saved.getFailoverAliasServerPort());
        // Remote monitoring writes only the network settings; no measurement configuration reaches
        // the device.
        assertNull(devices.fresh.mon);
    }

    @Test
    public void choosesTheConnectionMethodWithItsFields() throws Exception {
        DeviceConfigurationActivity_ screen = openNewDeviceAndWait();
        tap(screen, R.id.aptitudeConfiguration);
        tap(screen, R.id.connectionMethodRow);
        ConnectionMethodActivity_ method = Phone.follow(screen, ConnectionMethodActivity_.class);
        tap(method, R.id.mobile);
        assertTrue(shown(method, R.id.mobileLayout));
        assertFalse(shown(method, R.id.wifiLayout));
        text(method.findViewById(R.id.mobileApnField), R.id.textInputEditText, "internet.example");
        // Going back returns the same configuration activity instance, which keeps the choices
        // already made.
        assertSame(screen, Phone.back(method));
        assertEquals("Mobile", text(screen, R.id.connectionMethodSubtitle));
        // Mobile hides the IP selection group, whereas Wi-Fi shows it again below.
        assertFalse(shown(screen, R.id.ipSelectionGroup));

        tap(screen, R.id.connectionMethodRow);
        method = Phone.follow(screen, ConnectionMethodActivity_.class);
        // The APN typed earlier is kept when the method screen is opened again.
        assertEquals("internet.example", ((TextView) method.findViewById(R.id.mobileApnField)
                .findViewById(R.id.textInputEditText)).getText().toString());
        tap(method, R.id.wifi);
        assertTrue(shown(method, R.id.wifiLayout));
        text(method.findViewById(R.id.wifiSSIDField), R.id.textInputEditText, "Plant floor");
        Phone.back(method);
        assertEquals("Wi-Fi", text(screen, R.id.connectionMethodSubtitle));
        assertTrue(shown(screen, R.id.ipSelectionGroup));
    }

    @Test
    public void refusesAnInvalidAddressBeforeSending() throws Exception {
        byte[] factory = devices.fresh.sys;
        NetworkConfiguration unset = NetworkConfigurationParser.parse(ByteBuffer.wrap(factory));
        // The concatenation is empty only if the address, mask and gateway of the factory bytes
        // are all empty.
        assertEquals("", unset.getIpAddress() + unset.getSubnetMask() + unset.getGateWay());
        DeviceConfigurationActivity_ screen = openNewDeviceAndWait();
        tap(screen, R.id.standaloneConfiguration);
        Phone.type(screen, R.id.imxNameField, "Fan 3");
        tap(screen, R.id.specify_an_ip);
        View network = screen.findViewById(R.id.networkConfigurationCard);
        ip(network, R.id.ipAddress, "192.168.1.255");
        ip(network, R.id.subnetMask, "255.255.255.0");
        ip(network, R.id.gateway, "192.168.1.1");
        shadowOf(screen).clickMenuItem(R.id.done);
        // Done without answering any dialog; one second passes for the check to run.
        Phone.pass(1000);
        assertTrue(screenText(screen), screenText(screen).contains("Enter a valid IP address."));
        assertNull(Phone.dialog());
        // The very same array is still stored, so nothing was written to the device.
        assertSame(factory, devices.fresh.sys);
    }

    @Test
    public void aWriteTheDeviceRefusesLeavesTheNotSavedMessage() throws Exception {
        // The device answers writes with status 10, and the test expects the not-saved message.
        devices.fresh.writeStatus = 10;
        DeviceConfigurationActivity_ screen = openNewDeviceAndWait();
        remoteMonitoring(screen, "12");
        save(screen);
        waitUntil("the failure shown", 15, () -> screenText(screen).contains("The device configuration was not saved."));
        assertFalse(screen.isFinishing());
        // The screen stays open, and the device is not marked as configured.
        assertFalse(devices.fresh.configured);
    }
}
