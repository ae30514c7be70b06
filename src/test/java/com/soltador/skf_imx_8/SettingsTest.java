/*
 * Drives the settings screen and the screens reachable from it under Robolectric, against a new
 * local cloud server for each test, checking the text shown, the stored preferences and the
 * intents that each row starts. Each test signs in through the AccountTest helpers, then uses
 * Phone to tap views, follow the activities those taps start, wait for background work and read
 * screen text. setUp must run before any helper because the sign-in needs a live server. tearDown
 * stops that server and drops its address, so no test reaches a server left over from an earlier
 * one.
 */
package com.soltador.skf_imx_8;

import static com.soltador.skf_imx_8.AccountTest.EDITOR;
import static com.soltador.skf_imx_8.AccountTest.cache;
import static com.soltador.skf_imx_8.AccountTest.dataHolder;
import static com.soltador.skf_imx_8.AccountTest.deviceList;
import static com.soltador.skf_imx_8.AccountTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.skf_imx_8.dataModels.UnitValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cloud.Cloud;

/** The settings and support jobs and their error paths, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Server created by AccountTest.freshPhoneAndCloud in setUp; tests also use it directly, for
     * example to expire access tokens.
     */
    private Cloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AccountTest.freshPhoneAndCloud();
    }

    @After
    public void tearDown() {
        cloud.stop();
        // Removes the address of the server that was just stopped, so nothing run later in the
        // same JVM is pointed at a closed port.
        System.clearProperty("cloud.url");
    }

    /**
     * Signs in as the editor account through the device list and opens settings from there; most
     * tests start from this screen.
     */
    private static Activity editorSettings() throws Exception {
        return settings(deviceList(EDITOR, "editor-pass1"));
    }

    /** Opens the assets screen, taps Update and waits until its three lists are back. */
    private static Activity update(Activity settings) throws Exception {
        Phone.tap(settings, R.id.IMxAssetsView);
        Activity assets = Phone.follow(settings, IMxAssetsActivity_.class);
        Phone.tap(assets, R.id.buttonUpdate);
        // The three lists load independently, each with its own progress bar, so the update counts
        // as done only when none of the bars is shown; waitUntil gives up after 10 with the label
        // in its message.
        Phone.waitUntil("the update", 10, () -> !assets.findViewById(R.id.progressBarSensorList).isShown()
                && !assets.findViewById(R.id.progressBarFirmware).isShown()
                && !assets.findViewById(R.id.progressBarMachineTemplate).isShown());
        return assets;
    }

    /**
     * Returns the intent recorded for the activity the tap started, so a test can check browser,
     * PDF or mail intents without another app running.
     */
    private static Intent opened(Activity activity, int id) {
        Phone.tap(activity, id);
        return Phone.nextStarted();
    }

    @Test
    public void sessionInfoVersionAndAccountPortal() throws Exception {
        Activity settings = editorSettings();
        String screen = Phone.screenText(settings);
        // The assertion message is the whole screen text, so a failure shows what was actually
        // displayed along with the user, remaining session time and version line.
        assertTrue(screen, screen.contains(EDITOR) && screen.contains("13 days 23 hours 59 minutes")
                && screen.contains("You are using version 3.2 (2020100801)"));
        Intent portal = opened(settings, R.id.myAccountView);
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        assertEquals("https://account-portal.example/account", portal.getDataString());
    }

    @Test
    public void unitsAreSavedOnBack() throws Exception {
        Activity settings = editorSettings();
        Phone.tap(settings, R.id.radioButtonImperial);
        // The choice is stored only on leaving the screen, so the data holder is checked after
        // back; reopening settings from the returned list then shows the stored value is loaded
        // back into the radio buttons.
        Activity list = Phone.back(settings);
        assertEquals(UnitValue.MeasurementSystem.Imperial, dataHolder().getPreferredMeasurementSystem());
        settings = settings(list);
        assertTrue(((RadioButton) settings.findViewById(R.id.radioButtonImperial)).isChecked());
        assertFalse(((RadioButton) settings.findViewById(R.id.radioButtonMetric)).isChecked());
    }

    @Test
    public void editorRefreshesTheCloudAssets() throws Exception {
        Activity settings = editorSettings();
        // Waits for the asset fetch that follows sign-in to finish first, so its results cannot be
        // mistaken for those of the Update tap.
        Phone.waitUntil("the assets fetched after sign-in", 10, AccountTest::assetsKept);
        Activity assets = update(settings);
        String today = cache().getDateNowString().substring(0, 10);
        String screen = Phone.screenText(assets);
        // Counts occurrences of "Updated <today>" by splitting; limit -1 keeps trailing empty
        // pieces, so text ending in the phrase still counts. For example "A Updated d B Updated d"
        // splits into 3 pieces, giving 2; one line per list gives 3.
        assertEquals(screen, 3, screen.split("Updated " + today, -1).length - 1);

        assertEquals(3, dataHolder().getSensorList().size());
        assertTrue(dataHolder().getSensorList().get(1).getSensor2() != null);
        assertEquals("2.1.0", dataHolder().getFirmwareList().get(0).getIdentifier());
        // The downloaded firmware package is written into the app's private files directory under
        // this name, and its length must match the 128 bytes expected from the server's package.
        assertEquals(128, Phone.context().getFileStreamPath("imx8-2.1.0.pkg").length());
        assertEquals("Pump", dataHolder().getMachineTemplateList(IMxDevice.DeviceType.IMxWith8Channels).get(0).getDisplayName());
        assertEquals("10.20.0.50", dataHolder().getNetworkTemplateList().get(0).getNetworkConfiguration().getIpAddress());
    }

    @Test
    public void expiredAccessTokenIsRefreshedForTheTemplateList() throws Exception {
        Activity settings = editorSettings();
        Phone.waitUntil("the assets fetched after sign-in", 10, AccountTest::assetsKept);
        long before = cache().getLastNetworkTemplateUpdate();
        // The server forgets every access token but keeps refresh tokens, so the next company call
        // gets 401; a later template timestamp shows the app refreshed its token and retried
        // rather than giving up.
        cloud.expireAccessTokens();
        update(settings);
        assertTrue(cache().getLastNetworkTemplateUpdate() > before);
    }

    @Test
    public void viewerSeesNoAssetsRow() throws Exception {
        // A viewer account hides the assets row but still shows My companies.
        Activity settings = settings(deviceList("viewer@plant.example", "viewer-pass1"));
        assertFalse(settings.findViewById(R.id.IMxAssetsView).isShown());
        assertTrue(settings.findViewById(R.id.MyCompaniesView).isShown());
    }

    @Test
    public void myCompaniesListsThePaidOnesWithTheRole() throws Exception {
        Activity settings = editorSettings();
        Phone.tap(settings, R.id.MyCompaniesView);
        Activity companies = Phone.follow(settings, MyCompaniesActivity_.class);
        String screen = Phone.screenText(companies);
        assertTrue(screen, screen.contains("Plant North") && screen.contains("Plant South") && screen.contains("Editor"));
        // Trial Works must not appear: the list shows only the companies the test name calls paid,
        // each with the user's role.
        assertFalse(screen, screen.contains("Trial Works"));
    }

    @Test
    public void helpSupportManualsAndFeedbackOpenTheirApps() throws Exception {
        Activity settings = editorSettings();
        Phone.tap(settings, R.id.supportView);
        Activity help = Phone.follow(settings, HelpAndSupportActivity_.class);
        // The help screen has its own view with the id supportView; on this screen it opens the
        // support web page instead of another activity.
        assertEquals("http://www.vendor.example/cm/tsg", opened(help, R.id.supportView).getDataString());

        Phone.tap(help, R.id.manualsView);
        Activity manuals = Phone.follow(help, UserManualsActivity_.class);
        Intent pdf = opened(manuals, R.id.imx8);
        assertEquals("application/pdf", pdf.getType());
        assertEquals("https://manuals.example/imx-8-user-manual.pdf", pdf.getDataString());

        // Two backs go from manuals to help and then to settings, where the feedback row lives.
        settings = Phone.back(Phone.back(manuals));
        Intent chooser = opened(settings, R.id.feedbackView);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The feedback row wraps its mail intent in a chooser, so the mail intent is read from the
        // chooser's EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@feedback.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void officesAndLegalInformationOpenTheBrowser() throws Exception {
        Activity settings = editorSettings();
        Phone.tap(settings, R.id.officesAndDistributors);
        Activity offices = Phone.follow(settings, SKFOfficesAndDistributorsActivity_.class);
        assertTrue(opened(offices, R.id.skf_offices).getDataString().endsWith("/support/locations"));
        assertTrue(opened(offices, R.id.distributors).getDataString().endsWith("/support/find-a-distributor"));

        settings = Phone.back(offices);
        Phone.tap(settings, R.id.legalInformationView);
        Activity legal = Phone.follow(settings, LegalActivity_.class);
        assertTrue(opened(legal, R.id.privacyView).getDataString().endsWith("/privacy-policy"));
        assertTrue(opened(legal, R.id.termsandconditionsView).getDataString().endsWith("/terms-and-conditions"));
        assertTrue(opened(legal, R.id.ownershipView).getDataString().endsWith("/site-ownership"));
    }

    @Test
    public void helpVideosOpenFromHelpAndSupport() throws Exception {
        Activity settings = editorSettings();
        Phone.tap(settings, R.id.supportView);
        Activity help = Phone.follow(settings, HelpAndSupportActivity_.class);
        Phone.tap(help, R.id.videosView);
        // The test has no assert of its own; it passes only as far as Phone.follow accepts the
        // started activity as the video page.
        Phone.follow(help, VideoPageActivity_.class);
    }
}
