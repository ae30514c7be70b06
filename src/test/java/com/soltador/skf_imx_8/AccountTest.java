/*
 * Drives the account flows through the real screens under Robolectric: sign-in with its field
 * checks and refusals, account activation, password reset, demo sign-in, the account request mail,
 * intro slides, logout and session expiry. Before each test, freshPhoneAndCloud resets the app
 * process through Phone, starts a local Cloud server and puts its address in the cloud.url system
 * property; tearDown stops the server and clears that property. The static helpers chain screens:
 * deviceList signs in and returns the device list, and settings opens the settings screen from it.
 * Phone.waitUntil polls a condition under a limit of 10 wherever the app waits for a cloud answer.
 */
package com.soltador.skf_imx_8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.soltador.skf_imx_8.dataholder.DataHolder;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.network.enlight.EnlightSession;
import com.soltador.skf_imx_8.utils.CacheManager;
import com.soltador.skf_imx_8.utils.CacheManager_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Date;

import cloud.Cloud;

/** The account jobs and their error paths, against the cloud stand-in, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The sign-in test types this address in mixed case and then expects the stored username to
     * equal this lowercase form.
     */
    static final String EDITOR = "editor@plant.example";
    /**
     * A new server for each test, so codes and failed attempts from one test never reach the next.
     */
    private Cloud cloud;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts with no saved session and empty caches.
        cloud = freshPhoneAndCloud();
    }

    /** A fresh app process and a fresh cloud stand-in that the app's setting points at. */
    static Cloud freshPhoneAndCloud() throws Exception {
        // The reset comes first, so the permission grant applies to the new application.
        Phone.reset();
        // The user allowed the app to find devices nearby long ago.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The property is set before any screen starts, so the app's first cloud call already goes
        // to this server.
        Cloud cloud = Cloud.start();
        System.setProperty("cloud.url", cloud.url());
        return cloud;
    }

    @After
    public void tearDown() {
        cloud.stop();
        // Clearing the property keeps later tests from reaching this stopped server.
        System.clearProperty("cloud.url");
    }

    /** Types the credentials on the login screen and taps Sign in. */
    static void signIn(Activity login, String email, String password) {
        Phone.type(login, R.id.emailField, email);
        Phone.type(login, R.id.passwordField, password);
        Phone.tap(login, R.id.signInButton);
    }

    /** Starts the app without the intro slides, signs in and returns the device list. */
    static Activity deviceList(String email, String password) throws Exception {
        // The extra skips the intro slides, so a successful sign-in leads straight to the device
        // list.
        Activity login = Phone.launch("-no-whatsnew");
        signIn(login, email, password);
        // The login screen finishing marks a successful sign-in answer.
        Phone.waitUntil("sign-in", 10, login::isFinishing);
        return Phone.follow(login, MachineListActivity_.class);
    }

    static Activity settings(Activity deviceList) throws Exception {
        // Clicks the menu item through the Robolectric shadow, without opening the menu.
        Shadows.shadowOf(deviceList).clickMenuItem(R.id.settings);
        return Phone.follow(deviceList, SettingsActivity_.class);
    }

    /** The app has asked for another screen. */
    static boolean started() {
        // peekNextStartedActivity leaves the intent in the queue, so a later Phone.follow can
        // still open that screen.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    static DataHolder dataHolder() {
        return DataHolder_.getInstance_(Phone.context());
    }

    static CacheManager cache() {
        return CacheManager_.getInstance_(Phone.context());
    }

    /** The assets fetched after sign-in have arrived. */
    static boolean assetsKept() {
        // A firmware or sensor list update that still reads "never" counts as not yet fetched.
        return cache().getLastNetworkTemplateUpdate() > 0 && !cache().getlastFirmwareUpdate().equals("never")
                && !cache().getlastSensorListUpdate().equals("never");
    }

    @Test
    public void logInChecksTheFieldsThenOpensTheIntroSlides() throws Exception {
        // Launched without extras, so a successful sign-in shows the intro slides.
        Activity login = Phone.launch();
        // "editor" has no at sign and "pw" is too short, so both field errors must show and no
        // request may start.
        signIn(login, "editor", "pw");
        String screen = Phone.screenText(login);
        assertTrue(screen, screen.contains("Enter a valid email address.") && screen.contains("The password is too short."));
        assertFalse(screen, screen.contains("Signing in"));

        // Mixed case on purpose: the username stored in the session must still equal EDITOR.
        signIn(login, "Editor@Plant.example", "editor-pass1");
        Phone.waitUntil("sign-in", 10, login::isFinishing);
        Phone.follow(login, IntroSlidesActivity_.class);
        assertEquals(EDITOR, dataHolder().getLastEnlightSession().getUser().getUsername());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndTheThirdOffersAReset() throws Exception {
        Activity login = Phone.launch();
        // The first two refusals show only the error text and no dialog.
        for (int attempt = 1; attempt <= 2; attempt++) {
            signIn(login, EDITOR, "wrong-pass");
            // The form comes back when the answer is in (an earlier snackbar may still show).
            Phone.waitUntil("the refusal", 10, () -> login.findViewById(R.id.signInButton).isShown()
                    && Phone.screenText(login).contains("Incorrect email address or password."));
            assertTrue(Phone.dialog() == null);
        }
        // The third refusal in a row brings up the dialog that offers a reset.
        signIn(login, EDITOR, "wrong-pass");
        Phone.waitUntil("the reset offer", 10, () -> Phone.dialog() != null);
        assertTrue(Phone.screenText(login).contains("You might have to reset your password."));
        // The positive answer must open the screen that starts a password reset.
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        Phone.follow(login, ResetPasswordInitiateActivity_.class);
    }

    @Test
    public void savedSessionResumesAndLaunchExtrasResetOrSkipWhatsNew() throws Exception {
        // Signing in saves the session file that the next launch reads.
        deviceList(EDITOR, "editor-pass1");

        Phone.reset();
        // A launch without extras after a process reset must reach the device list from the saved
        // session alone, with no sign-in.
        Phone.follow(Phone.launch(), MachineListActivity_.class);

        Phone.reset();
        // The "-reset" extra must keep the login screen open and delete the saved session file.
        Activity login = Phone.launch("-reset");
        assertFalse(login.isFinishing());
        assertFalse(Phone.context().getFileStreamPath("enlightsession.srl").exists());
    }

    @Test
    public void demoSignInOpensTheDeviceList() throws Exception {
        Activity login = Phone.launch("-no-whatsnew");
        // Demo sign-in sends nothing to the cloud server; it creates a session for the fixed demo
        // user.
        Phone.tap(login, R.id.fakeSignInButton);
        Phone.follow(login, MachineListActivity_.class);
        assertEquals("demo.user@mail.example", dataHolder().getLastEnlightSession().getUser().getUsername());
    }

    @Test
    public void challengeOpensActivationThenTheIntroSlides() throws Exception {
        Activity login = Phone.launch();
        // The server answers this account with a challenge, so the login screen starts activation
        // instead of finishing; the wait is for a started screen.
        signIn(login, "new@plant.example", "temporary1");
        Phone.waitUntil("the challenge", 10, AccountTest::started);
        Activity activate = Phone.follow(login, ActivateAccountActivity_.class);
        assertTrue(Phone.screenText(activate).contains("new@plant.example"));

        Phone.type(activate, R.id.newPasswordField, "fresh-pass2");
        Phone.type(activate, R.id.confirmPasswordField, "fresh-pass3");
        Phone.tap(activate, R.id.confirmButton);
        // The mismatch message is checked straight after the tap, with no wait, because it is a
        // check on the form before any request.
        assertTrue(Phone.screenText(activate).contains("The passwords do not match."));
        Phone.type(activate, R.id.confirmPasswordField, "fresh-pass2");
        Phone.tap(activate, R.id.confirmButton);
        Phone.waitUntil("activation", 10, activate::isFinishing);
        // After activation the intro slides follow, as after a first normal sign-in.
        Phone.follow(activate, IntroSlidesActivity_.class);
    }

    /** Password reset up to the code screen; the verification code goes out by mail. */
    private Activity codeScreen(Activity login) throws Exception {
        Phone.tap(login, R.id.passwordReset);
        Activity initiate = Phone.follow(login, ResetPasswordInitiateActivity_.class);
        Phone.type(initiate, R.id.emailField, EDITOR);
        Phone.tap(initiate, R.id.sendResetButton);
        // The initiate screen opens the code screen once the server has sent the code.
        Phone.waitUntil("the code screen", 10, AccountTest::started);
        return Phone.follow(initiate, ResetPasswordCompleteActivity_.class);
    }

    private static void newPassword(Activity complete, String code) {
        Phone.type(complete, R.id.verificationCodeField, code);
        Phone.type(complete, R.id.newPasswordField, "renewed-pass4");
        Phone.type(complete, R.id.confirmPasswordField, "renewed-pass4");
        Phone.tap(complete, R.id.updatePasswordButton);
    }

    @Test
    public void resetPasswordWithTheMailedCodeReturnsToLogin() throws Exception {
        Activity complete = codeScreen(Phone.launch());
        // lastCode reads the code the server mailed for this account.
        newPassword(complete, cloud.lastCode(EDITOR));
        Phone.waitUntil("the update", 10, complete::isFinishing);
        Activity login = Phone.follow(complete, LoginActivity_.class);
        // Gives the returned login screen time to show its message before its text is read.
        Phone.pass(200);
        assertTrue(Phone.screenText(login).contains("Your password was updated. Sign in with the new password."));
    }

    @Test
    public void incorrectAndExpiredCodesAreRefused() throws Exception {
        Activity complete = codeScreen(Phone.launch());
        // Requesting a second code below makes this first code expired.
        String oldCode = cloud.lastCode(EDITOR);
        Phone.tap(complete, R.id.backToLogin);
        complete = codeScreen(Phone.follow(complete, LoginActivity_.class));

        newPassword(complete, "wrong");
        // A final copy of complete for the lambdas, since complete was reassigned above.
        Activity screen = complete;
        Phone.waitUntil("the refusal", 10, () -> Phone.screenText(screen).contains("The verification code is incorrect."));
        // The old code is well formed but superseded, so the refusal must say expired, not
        // incorrect.
        newPassword(complete, oldCode);
        Phone.waitUntil("the refusal", 10, () -> Phone.screenText(screen).contains("The verification code has expired."));
        // After both refusals the code screen stays open for another try.
        assertFalse(complete.isFinishing());
    }

    @Test
    public void requestAccountOpensAMail() throws Exception {
        Activity login = Phone.launch();
        Phone.tap(login, R.id.requestAccount);
        // The request opens a mail app through an ACTION_SEND intent instead of a screen of this
        // app.
        Intent mail = Phone.nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("care@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void introSlidesEndOnTheDeviceListAndShowOnce() throws Exception {
        Activity login = Phone.launch();
        signIn(login, EDITOR, "editor-pass1");
        Phone.waitUntil("sign-in", 10, login::isFinishing);
        Activity intro = Phone.follow(login, IntroSlidesActivity_.class);
        // Two Next taps move through the slides, and Done on the last slide opens the device list.
        Phone.tap(intro, "Next");
        Phone.tap(intro, "Next");
        Phone.tap(intro, "Done");
        Activity list = Phone.follow(intro, MachineListActivity_.class);

        Activity settings = settings(list);
        Phone.tap(settings, R.id.logoutView);
        login = Phone.follow(settings, LoginActivity_.class);
        // Signing in again after logout must skip the intro slides, which shows they appear only
        // once.
        signIn(login, EDITOR, "editor-pass1");
        Phone.waitUntil("sign-in", 10, login::isFinishing);
        Phone.follow(login, MachineListActivity_.class);
    }

    @Test
    public void logoutEmptiesTheCachesAndDropsTheSession() throws Exception {
        Activity list = deviceList(EDITOR, "editor-pass1");
        // Waiting for the assets first proves that logout empties filled caches, not caches that
        // were never filled.
        Phone.waitUntil("the assets fetched after sign-in", 10, AccountTest::assetsKept);
        Activity settings = settings(list);
        Phone.tap(settings, R.id.logoutView);
        Phone.follow(settings, LoginActivity_.class);
        // Logout deletes the saved session file and empties the firmware and sensor lists.
        assertFalse(Phone.context().getFileStreamPath("enlightsession.srl").exists());
        assertTrue(dataHolder().getFirmwareList().isEmpty());
        assertTrue(dataHolder().getSensorList().isEmpty());
    }

    @Test
    public void anExpiredSessionLogsOutOnReturn() throws Exception {
        Activity list = deviceList(EDITOR, "editor-pass1");
        Activity settings = settings(list);
        // Keeps the user and all three tokens and changes only the date, to one second ago.
        EnlightSession session = dataHolder().getLastEnlightSession();
        // Fourteen days have passed since sign-in.
        dataHolder().setLastEnlightSession(Phone.context(), new EnlightSession(session.getUser(),
                session.getRefreshToken(), session.getIdentityToken(), session.getAccessToken(),
                new Date(System.currentTimeMillis() - 1000)));
        // Returning to the device list makes it check the session, find it expired, open login and
        // delete the saved file.
        list = Phone.back(settings);
        Phone.follow(list, LoginActivity_.class);
        assertFalse(Phone.context().getFileStreamPath("enlightsession.srl").exists());
    }
}
