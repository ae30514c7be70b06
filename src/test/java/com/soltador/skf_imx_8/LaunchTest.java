/*
 * Checks that launching from a freshly reset process ends on the login screen, with its email and
 * password fields visible.
 */
package com.soltador.skf_imx_8;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void freshProcess() throws Exception {
        Phone.reset();
    }

    @Test
    public void launchEndsOnLoginScreenWithItsFields() throws Exception {
        Activity activity = StartApp.launch();
        // isShown checks that each field is visible on screen, not only present in the layout.
        assertTrue(activity instanceof LoginActivity_);
        assertTrue(activity.findViewById(R.id.emailField).isShown());
        assertTrue(activity.findViewById(R.id.passwordField).isShown());
    }
}
