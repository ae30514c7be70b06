/*
 * Tests firmware upgrades of the new device. Each test reaches its configuration screen through
 * MeasurementSetupTest.newDevice, opens the firmware list from its card and installs one package
 * row. It then checks the screen text and the version kept in devices.fresh.firmware. setUp starts
 * a cloud that serves the packages and puts the devices in range. tearDown undoes all of that and
 * clears cloud.url.
 */
package com.soltador.skf_imx_8;

import static com.soltador.skf_imx_8.Phone.screenText;
import static com.soltador.skf_imx_8.Phone.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cloud.Cloud;
import device.Devices;

/** Upgrading the new device's firmware with a package from the cloud. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

    Cloud cloud;
    Devices devices;

    @Before
    public void setUp() throws Exception {
        cloud = AccountTest.freshPhoneAndCloud();
        devices = Devices.inRange();
    }

    @After
    public void tearDown() throws Exception {
        Phone.reset();
        Devices.stop();
        cloud.stop();
        System.clearProperty("cloud.url");
    }

    /** Taps Install on the package's row and waits until the device has rebooted with it. */
    static void install(Activity firmware, int row) throws Exception {
        // Rows follow the list's child order, newest first: row 0 is 2.1.0 and row 1 is 2.0.9, as
        // the asserted screen text shows.
        View view = ((RecyclerView) firmware.findViewById(R.id.firmwareList)).getChildAt(row);
        tap(view.findViewById(R.id.buttonInstall));
        // Completion is judged by the shown message, because the transfer and reboot finish
        // asynchronously.
        Phone.waitUntil("the firmware installed", 30, () -> screenText(firmware).contains("The firmware was installed."));
    }

    static Activity firmware(DeviceConfigurationActivity_ screen) throws Exception {
        // The firmware card's row is tapped through MeasurementSetupTest.row, which looks up the
        // shared row id inside this card only.
        MeasurementSetupTest.row(screen, R.id.firmwareCard);
        return Phone.follow(screen, FirmwareActivity_.class);
    }

    @Test
    public void installsAPackageAndTheDeviceRebootsWithIt() throws Exception {
        DeviceConfigurationActivity_ screen = MeasurementSetupTest.newDevice();
        // The device starts on 7.3.1, which is not one of the listed packages, so either install
        // shows up as a change.
        assertTrue(screenText(screen).contains("Firmware 7.3.1"));
        Activity firmware = firmware(screen);
        // endsWith skips the title and other text above the list. Each package line is followed by
        // its button's text.
        assertTrue(screenText(firmware).endsWith("Firmware 2.1.0\nInstall\nFirmware 2.0.9\nInstall"));
        tap(((RecyclerView) firmware.findViewById(R.id.firmwareList)).getChildAt(0).findViewById(R.id.infoImage));
        Activity info = Phone.follow(firmware, FirmwareInfoActivity_.class);
        assertEquals("Device Setup\nFirmware 2.1.0\n\n•Faster start-up.\n", screenText(info));
        Phone.back(info);

        install(firmware, 0);
        assertTrue(screenText(firmware).contains("Firmware 2.1.0\nInstalled\nFirmware 2.0.9\nInstall"));
        assertEquals("2.1.0", devices.fresh.firmware);
        // back returns the activity now on top. That is the same configuration screen, which must
        // now show the installed version.
        assertSame(screen, Phone.back(firmware));
        assertTrue(screenText(screen).contains("Firmware 2.1.0"));
    }

    @Test
    public void aLongTransferShowsItsProgressToTheEnd() throws Exception {
        install(firmware(MeasurementSetupTest.newDevice()), 1);
        ProgressDialog transfer = null;

        // Indeterminate dialogs are other waits. The determinate one is the transfer bar, and the
        // loop keeps the last such dialog shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && !((ProgressDialog) dialog).isIndeterminate()) {
                transfer = (ProgressDialog) dialog;
            }
        }
        // Max and progress both at 100 mean the bar reached its end rather than stopping partway.
        assertEquals(100, transfer.getMax());
        assertEquals(100, transfer.getProgress());
        assertEquals("2.0.9", devices.fresh.firmware);
    }
}
