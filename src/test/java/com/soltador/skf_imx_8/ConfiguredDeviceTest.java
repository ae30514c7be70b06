/*
 * Drives the app under Robolectric against simulated devices to check the configured-device
 * screen: clock sync on opening, live status icons, the toolbar menu for an editor and for a
 * viewer, live channel values and lost reads, charts, stored configuration screens, relay and
 * threshold previews, editing and sharing. Each test begins with Phone.reset() and a new
 * Devices.inRange() set and ends by resetting and stopping them. Tests change fields of
 * devices.configured before opening a screen when the app must see the change on its first read.
 * The static helpers open, openLive and liveChannel chain the navigation from sign-in to a
 * channel, each waiting on a condition before it returns, while statusIcon, drawable, entries and
 * menuShows read back what a screen shows.
 */
package com.soltador.skf_imx_8;

import static com.soltador.skf_imx_8.Phone.screenText;
import static com.soltador.skf_imx_8.Phone.tap;
import static com.soltador.skf_imx_8.Phone.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.skf_imx_8.customViews.viewgroups.ChartCard;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.NetworkConfiguration;
import com.soltador.skf_imx_8.dataModels.parsing.NetworkConfigurationParser;
import com.soltador.skf_imx_8.dataholder.DataHolder_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import cloud.Cloud;
import device.Devices;

/** A configured device with the device stand-in, the menu by role and a channel in alarm. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguredDeviceTest {

    /**
     * Created anew in setUp; tests change its configured device to shape what the app reads, and
     * check its stored bytes to see what the app wrote.
     */
    Devices devices;

    @Before
    public void setUp() throws Exception {
        Phone.reset();
        // The set of devices this test's app sees; tearDown stops it through the static
        // Devices.stop().
        devices = Devices.inRange();
    }

    /** The app's process goes (its reading stops), and so do the devices. */
    @After
    public void tearDown() throws Exception {
        Phone.reset();
        Devices.stop();
    }

    /** Taps the configured device in this device list and waits until its settings are read. */
    static ConfiguredDeviceActivity_ open(Activity list) throws Exception {
        // Waits up to 10 s for the row to appear, because tapping before the list is filled would
        // find nothing to tap.
        waitUntil("the configured device listed", 10, () -> DeviceListTest.shows(list, "Pump station 7"));
        tap(list, "Pump station 7");
        ConfiguredDeviceActivity_ screen = Phone.follow(list, ConfiguredDeviceActivity_.class);
        // A dialog is up while the settings are read, so its disappearing (Phone.dialog() becomes
        // null) marks the end of the read; this may take up to 20 s.
        waitUntil("settings read", 20, () -> Phone.dialog() == null);
        return screen;
    }

    /** Demo sign-in (an editor), the configured device, and its first live readings in the viewer. */
    static ConfiguredDeviceActivity_ openLive() throws Exception {
        ConfiguredDeviceActivity_ screen = open(DeviceListTest.signIn());
        // The status icon is shown only once live readings have arrived, so callers start from
        // live state.
        waitUntil("live status", 10, () -> statusIcon(screen, "Motor DE", R.id.statusIcon).isShown());
        return screen;
    }

    /** The live channel screen of the accelerometer channel, its velocity point first. */
    static LiveChannelActivity_ liveChannel(Activity screen) throws Exception {
        tap(screen, "Motor DE");
        return Phone.follow(screen, LiveChannelActivity_.class);
    }

    /** The status icon (this id) of the row that shows this text. */
    static ImageView statusIcon(Activity screen, String text, int id) {
        ArrayList<View> found = new ArrayList<>();
        // Collects every view whose text matches; only the first one found is used, so the text
        // has to pick out the intended row.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // Climbs from the text view through its parents until one contains a view with this id,
        // then returns that view. If no ancestor has it, the climb reaches the window root, whose
        // parent is not a View, and the cast throws a ClassCastException.
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }

    static int drawable(ImageView icon) {
        // Robolectric's shadow reports the resource the drawable was created from, so tests
        // compare icons by their R.drawable ids.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** The entries of the first data set of this chart card. */
    static int entries(Activity screen, int card) {
        LineChart chart = screen.findViewById(card).findViewById(R.id.chart);
        // A chart with no data yet counts as 0 entries, so waitUntil conditions can poll it before
        // the first draw.
        return chart.getData() == null ? 0 : chart.getData().getDataSetByIndex(0).getValues().size();
    }

    static boolean menuShows(Activity screen, int item) {
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        // Menu.findItem returns null for an id that is not in the menu, so this works only for
        // items the toolbar menu holds.
        return menu.findItem(item).isVisible();
    }

    static byte[] read(Uri uri) throws Exception {
        // try-with-resources closes the stream that the content resolver opened through the URI's
        // provider.
        try (InputStream in = Phone.context().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void opensWithItsClockSyncedLiveStatusSummaryAndTheEditorsMenu() throws Exception {
        // The device clock starts two minutes (120 000 ms) behind. Opening answers no dialog, yet
        // the offset must end under 2 s, so the app sets the clock on its own.
        devices.configured.clockOffset = -120_000;
        ConfiguredDeviceActivity_ screen = openLive();
        assertTrue(Math.abs(devices.configured.clockOffset) < 2000);
        assertEquals(R.drawable.ic_status_good, drawable(statusIcon(screen, "Motor DE", R.id.statusIcon)));
        // The share item is hidden before the Configuration view is chosen. After that, all four
        // items show, so the menu depends on the view as well as on the role.
        assertFalse(menuShows(screen, R.id.share_measurement_configuration));

        tap(screen, "Configuration");
        String summary = screenText(screen);
        // The summary text is the assertion message, so a failure shows what was on screen.
        assertTrue(summary, summary.contains("Standalone") && summary.contains("Modbus TCP Slave") && summary.contains("7.3.1"));
        for (int item : new int[]{R.id.perform_sat, R.id.generate_imx_report, R.id.edit_imx, R.id.share_measurement_configuration}) {
            assertTrue(menuShows(screen, item));
        }
    }

    @Test
    public void aViewersMenuOnlyShares() throws Exception {
        // Starts a cloud server for a fresh phone. The finally block stops it and clears the
        // cloud.url property that points at it.
        Cloud cloud = AccountTest.freshPhoneAndCloud();
        try {
            ConfiguredDeviceActivity_ screen = open(AccountTest.deviceList("viewer@plant.example", "viewer-pass1"));
            tap(screen, "Configuration");
            assertTrue(menuShows(screen, R.id.share_measurement_configuration));
            // For the viewer account only sharing is offered; SAT, report and edit stay hidden.
            for (int item : new int[]{R.id.perform_sat, R.id.generate_imx_report, R.id.edit_imx}) {
                assertFalse(menuShows(screen, item));
            }
        } finally {
            cloud.stop();
            System.clearProperty("cloud.url");
        }
    }

    @Test
    public void aLiveChannelUpdatesItsValuesAndTellsOfALostReadAndItsRestoring() throws Exception {
        LiveChannelActivity_ live = liveChannel(openLive());
        TextView value = live.findViewById(R.id.valueText);
        // The first value is taken only once it carries the velocity unit, so an empty or
        // placeholder text is not compared.
        waitUntil("a velocity", 5, () -> value.getText().toString().endsWith("mm/s rms"));
        String first = value.getText().toString();
        // A second, different text proves that the values keep updating rather than being read
        // once.
        waitUntil("the next velocity", 5, () -> !value.getText().toString().equals(first));
        // The overall bar has room for all that it draws, down to its threshold values (baseline
        // at 69 dp, 12 dp text); no label of trend components without thresholds shows.
        Paint text = new Paint();
        float density = live.getResources().getDisplayMetrics().density;
        text.setTextSize(12 * density);
        // The height in pixels must reach the 69 dp baseline plus the descent of 12 dp text, both
        // scaled by density. For example, at density 2 that is 138 px plus the descent of 24 px
        // text.
        assertTrue(live.findViewById(R.id.statusBarOverall).getHeight() >= 69 * density + text.descent());
        // The screen text is split into lines and matched whole, so only a line that is exactly
        // F2, F3 or F4 counts; these letters inside longer text do not.
        assertFalse(Arrays.asList(screenText(live).split("\n")).stream().anyMatch(Set.of("F2", "F3", "F4")::contains));

        // A slow link, so that the message of a lost read has gone before the next read comes in.
        devices.configured.readDelay = 4000;
        // Exactly one read is refused. Both messages must then appear in order: first the loss,
        // then the restoring on the next read.
        devices.configured.readsToRefuse = 1;
        waitUntil("the lost read told", 10, () -> screenText(live).contains("Could not read the measurements."));
        waitUntil("the restoring told", 10, () -> screenText(live).contains("Reading measurements again."));
    }

    @Test
    public void aChannelInAlarmShowsItsStatus() throws Exception {
        // Set before opening, so the very first live readings of Motor DE put it in danger.
        devices.configured.vibration = 5;
        ConfiguredDeviceActivity_ screen = openLive();
        waitUntil("the alarm in the viewer", 5,
                () -> drawable(statusIcon(screen, "Motor DE", R.id.statusIcon)) == R.drawable.ic_status_danger);
        // The Speed channel stays good, so the alarm is shown per channel, not for the whole
        // device.
        assertEquals(R.drawable.ic_status_good, drawable(statusIcon(screen, "Speed", R.id.statusIcon)));

        LiveChannelActivity_ live = liveChannel(screen);
        waitUntil("the alarm on the velocity", 5,
                () -> drawable(statusIcon(live, "Velocity", R.id.sensorStatusIcon)) == R.drawable.ic_status_danger);
        // Within the channel only the velocity point turns to danger; acceleration stays good.
        assertEquals(R.drawable.ic_status_good, drawable(statusIcon(live, "Acceleration", R.id.sensorStatusIcon)));
    }

    @Test
    public void chartsOfAPointWithItsTrendComponentsAndTheLandscapeChart() throws Exception {
        LiveChannelActivity_ live = liveChannel(openLive());
        tap(live.findViewById(R.id.upperGroup));
        ChartsActivity_ charts = Phone.follow(live, ChartsActivity_.class);
        // The trend needs more than one entry to draw a line, while the spectrum and the time
        // waveform need at least one.
        waitUntil("trend, spectrum and time waveform drawn", 10, () -> entries(charts, R.id.trendPlotChartCard) > 1
                && entries(charts, R.id.spectrumChartCard) > 0 && entries(charts, R.id.timeWaveFormChartCard) > 0);
        View trend = charts.findViewById(R.id.trendPlotChartCard);
        ToggleButton overall = trend.findViewById(R.id.buttonOverall);
        ToggleButton f1 = trend.findViewById(R.id.buttonF1);
        assertEquals("1x", f1.getText().toString());
        // F1 is labelled "1x" and can be used, while F2 is disabled.
        assertFalse(trend.findViewById(R.id.buttonF2).isEnabled());
        tap(f1);
        tap(overall);
        // The toggles act on their own: after F1 and then Overall are tapped, F1 is on and Overall
        // is off.
        assertTrue(f1.isChecked());
        assertFalse(overall.isChecked());

        tap(trend.findViewById(R.id.chart));
        LandscapeChartActivity_ landscape = Phone.follow(charts, LandscapeChartActivity_.class);
        Intent shown = landscape.getIntent();
        // The landscape screen receives the chart type, channel and measurement point as intent
        // extras under these keys.
        assertEquals(ChartCard.ChartType.TrendPlot, shown.getSerializableExtra("chart_type_tag"));
        assertEquals(Channel.ChannelType.Analog, ((Channel) shown.getParcelableExtra("channel_tag")).getType());
        assertEquals("99996001", ((MeasurementPoint) shown.getParcelableExtra("measurement_point_tag")).getDbid());
        waitUntil("the landscape trend drawn", 5, () -> entries(landscape, R.id.chartCard) > 0);
        // The history read so far comes first, each reading at its own time.
        LineChart chart = landscape.findViewById(R.id.chartCard).findViewById(R.id.chart);
        for (Entry entry : chart.getData().getDataSetByIndex(0).getValues()) {
            // Every entry's x value must format to a non-empty axis label, so each reading has a
            // time of its own.
            assertFalse("no time for " + entry.getX(), chart.getXAxis().getFormattedLabel(entry.getX()).isEmpty());
        }
    }

    @Test
    public void storedNetworkMonitoringSetupAndModbusOpenFromTheSummary() throws Exception {
        // Parses the device's stored network bytes, changes only the server address and port, and
        // generates them again for this device type and version string.
        NetworkConfiguration network = NetworkConfigurationParser.parse(ByteBuffer.wrap(devices.configured.sys));
        network.setServerAddress("10.1.2.3");
        network.setServerPort(1100);
        ByteBuffer remote = NetworkConfigurationParser.generate(network, IMxDevice.DeviceType.IMx8Plus, "A 3.2 2020100801");
        // Only the bytes up to the buffer's limit are kept, because the backing array can be
        // longer than what was written.
        devices.configured.sys = Arrays.copyOf(remote.array(), remote.limit());
        ConfiguredDeviceActivity_ screen = open(DeviceListTest.signIn());

        tap(screen, R.id.networkConfigurationView);
        Activity stored = Phone.follow(screen, SavedNetworkConfigurationActivity_.class);
        // The network screen still shows the device's own address from the original bytes, while
        // the monitoring screen shows the new server and port.
        assertTrue(screenText(stored).contains("192.168.1.27"));
        Phone.back(stored);
        tap(screen, R.id.monitoringSetupView);
        stored = Phone.follow(screen, SavedMonitoringSetupActivity_.class);
        assertTrue(screenText(stored).contains("10.1.2.3") && screenText(stored).contains("1100"));
        Phone.back(stored);
        tap(screen, R.id.modbusView);
        stored = Phone.follow(screen, StoredModbusConfigurationActivity_.class);
        assertTrue(screenText(stored).contains("Modbus TCP Slave"));
    }

    @Test
    public void previewShowsTheChannelsTheirThresholdsAndRelayOneLive() throws Exception {
        ConfiguredDeviceActivity_ screen = openLive();
        tap(screen, R.id.relay1View);
        RelayOverviewActivity_ relay = Phone.follow(screen, RelayOverviewActivity_.class);
        // Relay 1's channel is live once its status icon shows on the relay overview.
        waitUntil("relay 1's channel live", 5, () -> statusIcon(relay, "Motor DE", R.id.statusIcon).isShown());
        assertTrue(screenText(relay).contains("Velocity"));
        Phone.back(relay);

        tap(screen, "Configuration");
        tap(screen, R.id.measurementView);
        ChannelsAndRelaysActivity_ channels = Phone.follow(screen, ChannelsAndRelaysActivity_.class);
        tap(channels, "Motor DE");
        ThresholdPreviewActivity_ thresholds = Phone.follow(channels, ThresholdPreviewActivity_.class);
        // Both threshold values must appear in the preview for Motor DE.
        assertTrue(screenText(thresholds), screenText(thresholds).contains("4.5") && screenText(thresholds).contains("7.1"));
    }

    @Test
    public void editOpensTheDevicesConfigurationWritesAChangeToItAndOffersASAT() throws Exception {
        ConfiguredDeviceActivity_ screen = openLive();
        tap(screen, "Configuration");
        // Robolectric's shadow fires the menu item directly, without a tap on the toolbar.
        shadowOf(screen).clickMenuItem(R.id.edit_imx);
        DeviceConfigurationActivity_ edit = Phone.follow(screen, DeviceConfigurationActivity_.class);
        waitUntil("settings read", 20, () -> Phone.dialog() == null);
        assertEquals("Pump station 7", ((TextInputLayout) edit.findViewById(R.id.imxNameField)).getEditText().getText().toString());
        Phone.type(edit, R.id.imxNameField, "Pump station 8");
        DeviceConfigurationTest.save(edit);
        // A finishing activity marks a successful write; the write may take up to 60 s.
        waitUntil("the configuration written", 60, edit::isFinishing);
        ConfiguredDeviceActivity_ saved = Phone.follow(edit, ConfiguredDeviceActivity_.class);
        // The device's measurement text now carries the new name, so the edit reached the device.
        assertTrue(new String(devices.configured.mon, StandardCharsets.UTF_8).contains("devName=\"Pump station 8\""));
        // Settings read, then the clock (asked for at once): a device busy with a command refuses the next.
        waitUntil("settings read", 20, () -> Phone.dialog() == null);
        Phone.pass(500);
        waitUntil("the clock read", 5,
                () -> DataHolder_.getInstance_(saved).getCurrentDevice().getRawDevice().getCurrentCommand() == IMxDevice.Command.None);
        tap(saved, "PERFORM SAT");
        Phone.follow(saved, PerformSATActivity_.class);
        // The SAT takes the device into maintenance mode (its live channels: SATTest). A read that the
        // edit cancelled leaves the reader waiting for its end, so the SAT waits its 10 s for it first.
        waitUntil("maintenance mode", 30, () -> devices.configured.maintenance && Phone.dialog() == null);
    }

    @Test
    public void sharesTheMeasurementConfigurationAsATextFile() throws Exception {
        ConfiguredDeviceActivity_ screen = openLive();
        tap(screen, "Configuration");
        shadowOf(screen).clickMenuItem(R.id.share_measurement_configuration);
        // The intent of the next activity started, which must be a send intent.
        Intent share = Phone.nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file is served through the app's file provider authority.
        assertEquals("com.soltador.skf_imx_8.fileprovider", file.getAuthority());
        // The shared bytes equal the device's measurement configuration byte for byte.
        assertArrayEquals(devices.configured.mon, read(file));
    }
}
