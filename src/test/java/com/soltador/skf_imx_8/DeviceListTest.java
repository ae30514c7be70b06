package com.soltador.skf_imx_8;

import static com.soltador.skf_imx_8.Phone.screenText;
import static com.soltador.skf_imx_8.Phone.tap;
import static com.soltador.skf_imx_8.Phone.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Devices;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    @Before
    public void setUp() throws Exception {
        Phone.reset();
    }

    /** Demo sign-in (an editor) and the device list. */
    static MachineListActivity_ signIn() throws Exception {
        Activity login = Phone.launch("-no-whatsnew");
        tap(login, R.id.fakeSignInButton);
        return Phone.follow(login, MachineListActivity_.class);
    }

    static boolean shows(Activity activity, String text) {
        return screenText(activity).lines().anyMatch(text::equals);
    }

    @Test
    public void listsNewAndConfiguredDevicesAndOpensThem() throws Exception {
        Devices.inRange();
        MachineListActivity_ list = signIn();
        waitUntil("both devices listed", 10, () -> shows(list, "Pump station 7") && shows(list, "New device"));
        tap(list, "New device");
        assertEquals(DeviceConfigurationActivity_.class.getName(), Phone.nextStarted().getComponent().getClassName());
        tap(list, "Pump station 7");
        Phone.follow(list, ConfiguredDeviceActivity_.class);
    }
}
