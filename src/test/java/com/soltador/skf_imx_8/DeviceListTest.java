/*
 * Drives the device list under Robolectric. Each test signs in, waits until the device names
 * appear as whole lines of screen text, then taps one and checks which activity starts or is
 * followed. Phone is reset before and after every test and Devices is stopped after each, so one
 * test's screens, sign-in and devices never reach the next. The static helpers are shared:
 * MeasurementSetupTest reuses shows to wait for the new device.
 */
package com.soltador.skf_imx_8;

import static com.soltador.skf_imx_8.Phone.screenText;
import static com.soltador.skf_imx_8.Phone.tap;
import static com.soltador.skf_imx_8.Phone.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cloud.Cloud;
import device.Devices;

/** Finding devices with the device stand-in and what a viewer may not open. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    @Before
    public void setUp() throws Exception {
        // Resetting here as well as in tearDown means the first test of the class also starts from
        // a fresh process.
        Phone.reset();
    }

    /** The app's process goes, signed in as it is, and so do the devices. */
    @After
    public void tearDown() throws Exception {
        Phone.reset();
        Devices.stop();
    }

    /** Demo sign-in (an editor) and the device list. */
    static MachineListActivity_ signIn() throws Exception {
        // The launch argument is passed as it stands. The demo button on the login screen then
        // leads to the list, which follow returns once it is the started activity.
        Activity login = Phone.launch("-no-whatsnew");
        tap(login, R.id.fakeSignInButton);
        return Phone.follow(login, MachineListActivity_.class);
    }

    static boolean shows(Activity activity, String text) {
        // Only whole lines match. "New device" is not found inside a longer line that merely
        // contains it.
        return screenText(activity).lines().anyMatch(text::equals);
    }

    @Test
    public void listsNewAndConfiguredDevicesAndOpensThem() throws Exception {
        Devices.inRange();
        MachineListActivity_ list = signIn();
        // The list fills asynchronously, so the test waits for both names instead of asserting at
        // once.
        waitUntil("both devices listed", 10, () -> shows(list, "Pump station 7") && shows(list, "New device"));
        tap(list, "New device");
        // The new device is only checked through the intent it starts. The configured device below
        // is followed into its own screen.
        assertEquals(DeviceConfigurationActivity_.class.getName(), Phone.nextStarted().getComponent().getClassName());
        tap(list, "Pump station 7");
        Phone.follow(list, ConfiguredDeviceActivity_.class);
    }

    @Test
    public void asksForLocationAndTurnsBluetoothOnThenScans() throws Exception {
        // start, unlike inRange, keeps the devices unseen until locationGranted is called. That
        // lets the test check that nothing is listed before permission is given.
        Devices devices = Devices.start();
        // The user has turned the permission down before, so the app explains first.
        shadowOf(Phone.context().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        MachineListActivity_ list = signIn();
        waitUntil("the reason for the permission", 5, () -> screenText(list).contains("Location access needed"));
        // Bluetooth is already on while the rationale shows, so turning it on does not wait for
        // the location answer.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Back closes the reason unanswered; the next need explains again.
        Phone.dialog().cancel();
        Phone.idle();
        // Calling the handler directly acts as a second need for the same permission, so the
        // rationale shows again after the first was cancelled.
        list.onCommunicationPermissionNeeded(new OnCommunicationPermissionNeeded(Manifest.permission.ACCESS_FINE_LOCATION));
        Phone.idle();
        // Accepting the rationale leads to the system permission request, which the activity's
        // shadow records with its request code.
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Time passes with the request unanswered, and the configured device must still be absent.
        Phone.pass(1500);
        assertFalse(shows(list, "Pump station 7"));

        // The device side learns of the grant first. The result is then delivered with the
        // request's own code and permission, as the system would after the user allows it.
        devices.locationGranted();
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil("both devices listed", 5, () -> shows(list, "Pump station 7") && shows(list, "New device"));
    }

    @Test
    public void aViewerCannotOpenANewDevice() throws Exception {
        // The cloud is stopped and cloud.url cleared in finally, so a failing assertion does not
        // leave either behind for later tests.
        Cloud cloud = AccountTest.freshPhoneAndCloud();
        try {
            Devices.inRange();
            Activity list = AccountTest.deviceList("viewer@plant.example", "viewer-pass1");
            waitUntil("both devices listed", 10, () -> shows(list, "Pump station 7") && shows(list, "New device"));
            tap(list, "New device");
            // For a viewer the tap starts nothing, so nextStarted has no intent to return.
            assertNull(Phone.nextStarted());
        } finally {
            cloud.stop();
            System.clearProperty("cloud.url");
        }
    }
}
