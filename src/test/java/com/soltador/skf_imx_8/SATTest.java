/*
 * Exercises the site acceptance test screen, which is reached from the configured device's menu
 * once the device reports maintenance mode. The tests cover meter mode (live values, the AC
 * switch, the chart screens), ICP editing and saving, and SAT mode, where channels are accepted,
 * rejected or set aside on the list or the detail screen until the report can be made. Channel
 * rows are found by their visible name. The Devices handle lets the tests check the device's
 * maintenance flag and the SAT configuration it was sent.
 */
package com.soltador.skf_imx_8;

import static com.soltador.skf_imx_8.Phone.screenText;
import static com.soltador.skf_imx_8.Phone.tap;
import static com.soltador.skf_imx_8.Phone.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.soltador.skf_imx_8.customViews.viewgroups.ChartCard;
import com.soltador.skf_imx_8.customViews.viewgroups.SATChannelView;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import device.Devices;

/** A site acceptance test with the device stand-in's configured device in maintenance mode. */
@RunWith(RobolectricTestRunner.class)
public class SATTest {

    /**
     * Set anew by each setUp from Devices.inRange; tests read its configured device's maintenance
     * flag and satConfig bytes.
     */
    Devices devices;

    @Before
    public void setUp() throws Exception {
        Phone.reset();
        devices = Devices.inRange();
    }

    /** The reading stops, the devices go, and so does the app's process, signed in as it is. */
    @After
    public void tearDown() throws Exception {
        Phone.reset();
        Devices.stop();
    }

    /** Demo sign-in, the configured device, and a SAT from its menu, once the device is in maintenance mode. */
    static PerformSATActivity_ performSAT() throws Exception {
        ConfiguredDeviceActivity_ screen = ConfiguredDeviceTest.openLive();
        tap(screen, "Configuration");
        shadowOf(screen).clickMenuItem(R.id.perform_sat);
        return inMaintenance(Phone.follow(screen, PerformSATActivity_.class));
    }

    /** Waits until the device is in maintenance mode and its channels read live. */
    static PerformSATActivity_ inMaintenance(PerformSATActivity_ sat) throws Exception {
        // A8's DC value showing is taken as the sign that the channels read live.
        waitUntil("maintenance mode and live channels", 30,
                () -> Phone.dialog() == null && !value(sat, "A8", R.id.dcValue).isEmpty());
        return sat;
    }

    /** The row of this channel ("D1", "A2"...) in the list. */
    static SATChannelView row(Activity screen, String channel) {
        // FIND_VIEWS_WITH_TEXT matches any text containing the name and ignores case, so the loop
        // keeps only a shown channelName view whose text equals it exactly.
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, channel, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getId() == R.id.channelName && view.isShown() && channel.contentEquals(((TextView) view).getText())) {
                // The walk assumes the name view sits inside a SATChannelView.
                while (!(view instanceof SATChannelView)) {
                    view = (View) view.getParent();
                }
                return (SATChannelView) view;
            }
        }
        // The message lists all shown text so the failing screen can be seen.
        throw new AssertionError("no channel " + channel + " on " + screenText(screen));
    }

    static String value(Activity screen, String channel, int id) {
        return ((TextView) row(screen, channel).findViewById(id)).getText().toString();
    }

    /**
     * button is the id of a CheckBox inside the row: accept, reject, not in use or ICP.
     */
    static boolean checked(Activity screen, String channel, int button) {
        return ((CheckBox) row(screen, channel).findViewById(button)).isChecked();
    }

    /** Taps this menu item in the screen's tool bar, as a user does. */
    static void menu(Activity screen, int item) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        // performIdentifierAction runs the item's action without a drawn view; idling then runs
        // the work it posted.
        Phone.idle();
    }

    /** Whether the view is within the screen, not slid off its edge. */
    static boolean onScreen(View view) {
        // getGlobalVisibleRect returns false when no part of the view lies within the screen,
        // which catches a view moved off the edge that isShown still reports as shown.
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    @Test
    public void aSATTakesTheDeviceIntoMaintenanceModeShowsItsChannelsLiveAndBackLeavesIt() throws Exception {
        PerformSATActivity_ sat = performSAT();
        // performSAT returns only after live values, so the device has been put into maintenance
        // mode by then.
        assertTrue(devices.configured.maintenance);
        // Analogue 1 holds a sensor fed with current (ICP), analogue 2 nothing.
        assertEquals("11500", value(sat, "A1", R.id.dcValue));
        assertEquals("0", value(sat, "A2", R.id.dcValue));
        // D1 must read 24 or 25, with at most one decimal; the message shows the value found.
        assertTrue(value(sat, "D1", R.id.dcValue), value(sat, "D1", R.id.dcValue).matches("2[45](\\.\\d)?"));
        assertFalse(value(sat, "A1", R.id.acValue).isEmpty());

        tap(sat, R.id.acSwitch);
        assertEquals("AC (mV pk)", ((TextView) sat.findViewById(R.id.acLabel)).getText().toString());
        waitUntil("analogue 1's frequency", 10, () -> value(sat, "A1", R.id.frequencyValue).equals("25"));

        // Back does not close the screen at once: it asks first, so Phone.back returns the same
        // screen.
        Phone.back(sat);
        assertTrue(screenText(sat).contains("Leave the site acceptance test?"));
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        // The screen finishes only after the device has left maintenance mode, so the wait is on
        // isFinishing.
        waitUntil("maintenance mode left", 30, sat::isFinishing);
        assertFalse(devices.configured.maintenance);
        Phone.closed(sat);
    }

    @Test
    public void savingICPReentersMaintenanceModeWithTheNewSetup() throws Exception {
        PerformSATActivity_ sat = performSAT();
        menu(sat, R.id.edit_icp);
        // The all-channels button only slides into view in ICP edit mode.
        waitUntil("the all-channels button", 2, () -> onScreen(sat.findViewById(R.id.enableAllChannelsButton)));
        // In ICP edit mode a row tap turns ICP on for that channel.
        tap(sat, "A2");
        menu(sat, R.id.save_icp);
        // A2's DC value reaching 24000 shows that maintenance mode was entered again with ICP on
        // for A2.
        waitUntil("maintenance mode entered anew", 30, () -> value(sat, "A2", R.id.dcValue).equals("24000"));
        // A2's SENSOR block must reach CURRENTFEED ON with no END between them, so the flag is set
        // in A2's own block.
        assertTrue(new String(devices.configured.satConfig, StandardCharsets.UTF_8)
                .matches("(?s).*SENSOR A2 ((?!END).)*CURRENTFEED ON.*"));
        assertEquals("11500", value(sat, "A1", R.id.dcValue));

        menu(sat, R.id.edit_icp);
        // Each tap toggles ICP, so a second tap is needed where the first turned it off: A1 and A2
        // start on, go off, and come back on, leaving all eight checked.
        for (int a = 1; a <= 8; a++) {
            tap(sat, "A" + a);
            if (!checked(sat, "A" + a, R.id.icpCheckBox)) {
                tap(sat, "A" + a);
            }
        }
        assertEquals("Disable all channels", ((TextView) sat.findViewById(R.id.enableDisableAllChannelsText)).getText().toString());
    }

    @Test
    public void inMeterModeAChannelsScopeChartsStepThroughTheChannelsAndOpenTheLandscapeChart() throws Exception {
        PerformSATActivity_ sat = performSAT();
        tap(sat, "A1");
        // In meter mode a row tap opens the chart screen for that channel.
        SATChartsActivity_ charts = Phone.follow(sat, SATChartsActivity_.class);
        TextView name = charts.findViewById(R.id.currentChannelName);
        assertEquals("Analog Channel 1", name.getText().toString());
        // A1 is first in the order, so there is no previous channel.
        assertFalse(charts.findViewById(R.id.prevChannelButton).isShown());
        // Analogue 1's charts come first; its time waveform card is the one named for the spectrum.
        waitUntil("analogue 1's time waveform", 10, () -> ConfiguredDeviceTest.entries(charts, R.id.spectrumChartCard) > 0);
        tap(charts, R.id.nextChannelButton);
        assertEquals("Analog Channel 2", name.getText().toString());
        tap(charts, R.id.prevChannelButton);
        assertEquals("Analog Channel 1", name.getText().toString());

        // A tap on the chart inside the card opens the landscape chart, which is given the channel
        // under the extra "channel_tag".
        tap(charts.findViewById(R.id.spectrumChartCard).findViewById(R.id.chart));
        LandscapeChartActivity_ landscape = Phone.follow(charts, LandscapeChartActivity_.class);
        assertEquals(Channel.ChannelType.Analog, ((Channel) landscape.getIntent().getParcelableExtra("channel_tag")).getType());
        waitUntil("the landscape chart drawn", 10, () -> ConfiguredDeviceTest.entries(landscape, R.id.chartCard) > 0);
    }

    @Test
    public void inSATModeTheDetailScreenAcceptsRejectsAndSetsAsideChannelsWithButtonsAndSwipes() throws Exception {
        PerformSATActivity_ sat = performSAT();
        // In SAT mode a row tap opens the detail screen rather than the charts.
        tap(sat, "SAT mode");
        tap(sat, "A1");
        SATDetailActivity_ detail = Phone.follow(sat, SATDetailActivity_.class);
        TextView name = detail.findViewById(R.id.currentChannelName);
        assertEquals("Analog Channel 1", name.getText().toString());
        View a1 = detail.findViewById(R.id.ana1);
        waitUntil("analogue 1 read", 10, () -> screenText(detail).contains("Probe detected"));
        Phone.assertDrawn(a1.findViewById(R.id.channelName));
        View frequency = a1.findViewById(R.id.frequencyValue);
        int[] at = new int[2];
        frequency.getLocationOnScreen(at);
        // The frequency's right edge must not pass the display width.
        assertTrue("the frequency ends within the screen",
                at[0] + frequency.getWidth() <= detail.getResources().getDisplayMetrics().widthPixels);
        tap(a1.findViewById(R.id.acceptButton));

        // Swiping up moves to the next channel.
        swipe(detail, a1, true);
        assertEquals("Analog Channel 2", name.getText().toString());
        View a2 = detail.findViewById(R.id.ana2);
        // A2 slides into place, so the test waits until it rests before tapping.
        waitUntil("analogue 2 in place", 5, () -> a2.getTranslationY() == 0);
        tap(a2.findViewById(R.id.rejectButton));
        swipe(detail, a2, false);
        assertEquals("Analog Channel 1", name.getText().toString());
        // From A1 the previous channel is D2, so the digital channels come before the analogue
        // ones.
        tap(detail, R.id.prevChannelButton);
        assertEquals("Digital Channel 2", name.getText().toString());
        tap(detail.findViewById(R.id.dig2).findViewById(R.id.notInUseButton));
        // The choices made on earlier channels stay set after moving between them.
        assertTrue(((CheckBox) a1.findViewById(R.id.acceptButton)).isChecked());
        assertTrue(((CheckBox) a2.findViewById(R.id.rejectButton)).isChecked());
    }

    @Test
    public void theReportButtonShowsOnlyWhenEveryChannelIsEvaluatedAndADetailsRejectionComesBackToTheList() throws Exception {
        PerformSATActivity_ sat = performSAT();
        tap(sat, "SAT mode");
        // Nine of the ten channels are set aside; A8 is left unevaluated, so the report button
        // stays off screen.
        evaluate(sat, R.id.notInUseButton, "D1", "D2", "A1", "A2", "A3", "A4", "A5", "A6", "A7");
        View report = sat.findViewById(R.id.generateSATReport);
        assertFalse(onScreen(report));

        tap(sat, "A8");
        SATDetailActivity_ detail = Phone.follow(sat, SATDetailActivity_.class);
        View a8 = detail.findViewById(R.id.ana8);
        waitUntil("analogue 8 read", 10, () -> !((TextView) a8.findViewById(R.id.dcValue)).getText().toString().isEmpty());
        tap(a8.findViewById(R.id.rejectButton));
        // Back closes the detail screen, and Phone.back hands its result to the list.
        Phone.back(detail);
        assertTrue(checked(sat, "A8", R.id.rejectButton));
        // With all ten channels evaluated, the button slides into view.
        waitUntil("the report button", 2, () -> onScreen(report));

        // Tapping the checked reject box again clears it, so A8 is unevaluated again.
        tap(row(sat, "A8").findViewById(R.id.rejectButton));
        waitUntil("the report button gone", 2, () -> !onScreen(report));
    }

    @Test
    public void theSATReportIsMadeFromTheEvaluatedChannelsShownAndSharedAsAPdf() throws Exception {
        PerformSATActivity_ sat = performSAT();
        tap(sat, "SAT mode");
        // D1 and A1 are accepted and the rest set aside, so every channel is evaluated.
        evaluate(sat, R.id.acceptButton, "D1", "A1");
        evaluate(sat, R.id.notInUseButton, "D2", "A2", "A3", "A4", "A5", "A6", "A7", "A8");
        View report = sat.findViewById(R.id.generateSATReport);
        waitUntil("the report button", 2, () -> onScreen(report));
        tap(report);
        PreviewPDFActivity_ preview = Phone.follow(sat, PreviewPDFActivity_.class);
        WebView page = preview.findViewById(R.id.webViewPDF);
        waitUntil("the report shown", 30, () -> Phone.dialog() == null && shadowOf(page).getLastLoadDataWithBaseURL() != null);

        String text = ReportTest.sharedText(preview);
        // Channel 1 must show 11500 mV DC, some rms value, On and Accepted; channel 8 must show 0
        // mV.
        assertTrue(text, text.contains("Pump station 7") && text.matches("(?s).*Channel 1 11500 mV \\d+ mV rms On Accepted.*")
                && text.contains("Channel 8 0 mV"));
    }

    /** Taps this evaluation button (accept, reject, not in use) of each of these channels in the list. */
    static void evaluate(Activity sat, int button, String... channels) {
        for (String channel : channels) {
            tap(row(sat, channel).findViewById(button));
        }
    }

    /** A fling of the finger up (to the next channel) or down over the details of this channel. */
    static void swipe(Activity screen, View channel, boolean up) {
        // Window coordinates are used because the activity's dispatchTouchEvent takes positions
        // within its window.
        int[] at = new int[2];
        View details = channel.findViewById(R.id.dcGroup);
        details.getLocationInWindow(at);
        float x = at[0] + details.getWidth() / 2f;
        float y = at[1] + details.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        // Six events, 10 ms apart, move the finger 40 px a step: 200 px in 50 ms, upward when y
        // falls.
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(start, start + 10 * i, action, x, y + (up ? -40 : 40) * i, 0);
            screen.dispatchTouchEvent(event);
            // Each obtained event is recycled once dispatched.
            event.recycle();
        }
        // Idling runs the work the fling posted, such as the change of channel.
        Phone.idle();
    }
}
