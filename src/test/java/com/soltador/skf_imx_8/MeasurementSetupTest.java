/*
 * Walks an editor through setting up a new device's measurement screen by screen: channels and
 * sensors, alarms and relays, frequencies, default thresholds, network and machine templates, and
 * Modbus. The static helpers chain. newDevice reaches the configuration screen, channels opens the
 * channel list, and addSensor and open reach a channel by its visible label. Phone.follow, back
 * and closed return the activity on top afterwards, so assertSame can check where navigation
 * lands. Each test gets a fresh cloud and in-range devices, which tearDown stops along with the
 * phone. The last test parses what the device was sent and finds the choices made on screen in it.
 */
package com.soltador.skf_imx_8;

import static com.soltador.skf_imx_8.Phone.answer;
import static com.soltador.skf_imx_8.Phone.screenText;
import static com.soltador.skf_imx_8.Phone.tap;
import static com.soltador.skf_imx_8.Phone.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.skf_imx_8.customViews.viewgroups.IpRow;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.ConfigurationTemplate;
import com.soltador.skf_imx_8.dataModels.FrequencyType;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.ModbusConfig;
import com.soltador.skf_imx_8.dataModels.Threshold;
import com.soltador.skf_imx_8.dataModels.TrendComponent;
import com.soltador.skf_imx_8.dataModels.parsing.MeasurementConfigurationParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cloud.Cloud;
import device.Devices;

/** Setting up a new device's measurement on screens of their own and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementSetupTest {

    Cloud cloud;
    Devices devices;

    @Before
    public void setUp() throws Exception {
        cloud = AccountTest.freshPhoneAndCloud();
        devices = Devices.inRange();
    }

    /** The app's process, the devices and the cloud go. */
    @After
    public void tearDown() throws Exception {
        Phone.reset();
        Devices.stop();
        cloud.stop();
        System.clearProperty("cloud.url");
    }

    /** The editor signs in, opens the new device, and chooses the standalone setup once its settings are read. */
    static DeviceConfigurationActivity_ newDevice() throws Exception {
        // The editor account is needed because a viewer's tap on a new device starts nothing, as
        // DeviceListTest shows.
        Activity list = AccountTest.deviceList(AccountTest.EDITOR, "editor-pass1");
        // Both conditions must hold before going on. The device list and the account's assets
        // arrive separately.
        waitUntil("the assets and the new device", 10,
                () -> AccountTest.assetsKept() && DeviceListTest.shows(list, "New device"));
        tap(list, "New device");
        DeviceConfigurationActivity_ screen = Phone.follow(list, DeviceConfigurationActivity_.class);
        // A dialog stays up while the device's settings are read. Its disappearance marks the end,
        // and the standalone option is only tapped after that.
        waitUntil("settings read", 20, () -> Phone.dialog() == null);
        tap(screen, R.id.standaloneConfiguration);
        return screen;
    }

    /** Taps the row of a card on the screen. */
    static void row(Activity activity, int card) {
        // Cards share the inner id row. Looking it up inside the given card picks that card's row
        // and not the first row in the layout.
        tap(activity.findViewById(card).findViewById(R.id.row));
    }

    static ChannelsAndRelaysActivity_ channels(DeviceConfigurationActivity_ screen) throws Exception {
        row(screen, R.id.measurementConfiguration);
        return Phone.follow(screen, ChannelsAndRelaysActivity_.class);
    }

    /** The shown views whose text is this, in screen order. */
    static List<View> shownWithText(View view, String text, List<View> found) {
        // isShown also requires every ancestor to be visible. contentEquals compares the whole
        // text, so "Channel 1" does not match "Channel 10".
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        // Children are searched only while the group itself is shown, in child index order. The
        // result therefore follows the layout from top to bottom, and a hidden group hides its
        // whole subtree.
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shownWithText(((ViewGroup) view).getChildAt(i), text, found);
        }
        return found;
    }

    /** Taps a channel's row in the channel list (digital channels come first). */
    static void channelRow(Activity channels, boolean analog, int number) {
        // Digital and analog rows share the label "Channel N". The first match is digital and the
        // last is analog. With two digital and eight analog channels, "Channel 1" matches twice,
        // while "Channel 8" matches once, so either flag picks that one view.
        List<View> rows = shownWithText(channels.getWindow().getDecorView(), "Channel " + number, new ArrayList<>());
        View view = rows.get(analog ? rows.size() - 1 : 0);
        // The label itself is not clickable, so the walk climbs parents to the nearest clickable
        // ancestor, the row.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** Puts this sensor of the catalogue on an empty channel. */
    static Activity addSensor(Activity channels, boolean analog, int number, String sensor) throws Exception {
        channelRow(channels, analog, number);
        Activity add = Phone.follow(channels, AddASensorActivity_.class);
        // The sensor is picked by its text. A two-channel sensor first asks for confirmation,
        // which is accepted only when a dialog actually appears.
        tap(add, sensor);
        if (Phone.dialog() != null) {
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        // closed waits for the add screen to finish and returns the list beneath, so calls chain
        // as addSensor(addSensor(...)).
        return Phone.closed(add);
    }

    static ChannelActivity_ open(Activity channels, boolean analog, int number) throws Exception {
        channelRow(channels, analog, number);
        return Phone.follow(channels, ChannelActivity_.class);
    }

    /** The alarms tab, set to manual thresholds; returns the measurement points' threshold editors. */
    static RecyclerView manualAlarms(ChannelActivity_ channel) {
        // Channels start on automatic thresholds, as the default-thresholds test shows, so manual
        // is chosen before values are typed into the point editors.
        tap(channel, "Alarms");
        tap(channel, R.id.manualThresholds);
        return channel.findViewById(R.id.measurementPointListView);
    }

    static void type(View parent, int field, String text) {
        // The field is looked up inside the given parent, because list rows repeat the same ids.
        Phone.type(parent.findViewById(field), text);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static boolean checked(View parent, int id) {
        return ((CompoundButton) parent.findViewById(id)).isChecked();
    }

    /** Back on a screen that must stay: the message it shows. */
    static String refusedBack(Activity activity) throws Exception {
        // assertSame fails if back left the screen. The text returned then holds the validation
        // message that kept it open.
        assertSame(activity, Phone.back(activity));
        return screenText(activity);
    }

    @Test
    public void channelsOpenTheirScreensAndBackReturnsTheConfiguration() throws Exception {
        DeviceConfigurationActivity_ screen = newDevice();
        ChannelsAndRelaysActivity_ channels = channels(screen);
        String list = screenText(channels);
        // The whole text is passed as the assertion message, so a failure shows the list as it
        // was. Digital channels 1 and 2 come before analog 1 to 8, then relays 1 and 2.
        assertTrue(list, list.contains("Digital channels\nChannel 1\nAdd a sensor\nChannel 2\nAdd a sensor\nAnalog channels"));
        assertTrue(list, list.contains("Channel 8\nAdd a sensor\nRelays\nRelay 1\nRelay 2"));

        channelRow(channels, false, 1);
        Activity add = Phone.follow(channels, AddASensorActivity_.class);
        // A digital channel's catalogue offers only the speed sensor.
        assertEquals("Device Setup\nSpeed", screenText(add));
        tap(add, "Speed");
        // Choosing the sensor closes the add screen. Opening the channel and backing out twice
        // then retraces the stack to the configuration screen.
        assertSame(channels, Phone.closed(add));
        assertSame(channels, Phone.back(open(channels, false, 1)));
        assertSame(screen, Phone.back(channels));

        // A freshly opened channel list still shows the sensor, so the choice outlived closing the
        // list.
        assertTrue(screenText(channels(screen)).contains("Digital channels\nChannel 1\nSpeed"));
    }

    @Test
    public void aTwoChannelSensorFromTheCatalogueTakesTheNextChannelToo() throws Exception {
        ChannelsAndRelaysActivity_ channels = channels(newDevice());
        // The analog flag takes the last "Channel 1" match, the analog one.
        channelRow(channels, true, 1);
        Activity add = Phone.follow(channels, AddASensorActivity_.class);
        // The built-in sensors, then the cached list (the rest of it below, scrolled to).
        assertTrue(screenText(add).startsWith("Device Setup\nCustom accelerometer\nCustom temperature\nCMSS 2200\nCMSS 2200T"));
        tap(add, "CMSS 2200T");
        // The second half of the sensor needs the following channel, here analog 2, and the user
        // is told before confirming.
        assertTrue(screenText(add).contains("This sensor uses two channels. The next channel will be used as well."));
        answer(DialogInterface.BUTTON_POSITIVE);
        Phone.closed(add);

        String list = screenText(channels);
        // Channel 2 is labelled Other and, once opened, names its pairing with Channel 1.
        assertTrue(list, list.contains("Analog channels\nChannel 1\nAccelerometer\nNot specified\nChannel 2\nOther"));
        ChannelActivity_ channel = open(channels, true, 2);
        assertTrue(screenText(channel).contains("Paired with Channel 1\nAccelerometer parameters"));
    }

    @Test
    public void aTwoChannelSensorIsRefusedWithoutRoom() throws Exception {
        ChannelsAndRelaysActivity_ channels = channels(newDevice());
        // Analog 8 is the last channel, so there is no next channel for the sensor's second half.
        channelRow(channels, true, 8);
        Activity add = Phone.follow(channels, AddASensorActivity_.class);
        tap(add, "CMSS 2200T");
        assertTrue(screenText(add).contains("Cannot add sensor\nThis sensor cannot be added to the selected channel."));
        answer(DialogInterface.BUTTON_POSITIVE);
        // The refusal leaves the add screen open. Backing out leaves channel 8 without a sensor.
        assertFalse(add.isFinishing());
        Phone.back(add);
        assertTrue(screenText(channels).contains("Channel 8\nAdd a sensor"));
    }

    @Test
    public void editsAChannelThenRemovesItsSensor() throws Exception {
        Activity channels = addSensor(channels(newDevice()), true, 1, "CMSS 2200");
        ChannelActivity_ channel = open(channels, true, 1);
        // The title carries the channel's kind as well as its number.
        assertEquals("Analog Channel 1", channel.getSupportActionBar().getTitle());
        Phone.type(channel, R.id.channelName, "Motor NDE");
        RecyclerView parameters = channel.findViewById(R.id.firstSensorInfo).findViewById(R.id.parameterList);
        // Row 1 is the bias minimum, which later reads 8000. At 20000 the minimum passes the
        // maximum, so back is refused. At 8000 it is accepted.
        type(parameters.getChildAt(1), R.id.editTextValue, "20000");
        assertTrue(refusedBack(channel).contains("The bias maximum must be greater than the bias minimum."));
        type(parameters.getChildAt(1), R.id.editTextValue, "8000");
        Phone.back(channel);
        assertTrue(screenText(channels).contains("Channel 1\nAccelerometer\nMotor NDE"));

        channel = open(channels, true, 1);
        assertTrue(screenText(channel).contains("Acc Bias Min [mV]\n8000"));
        tap(channel, R.id.removeSensorButton);
        // Removal asks first. Accepting closes the channel screen, and the channel returns to "Add
        // a sensor".
        assertTrue(screenText(channel).contains("The sensor and its alarm settings will be removed from this channel."));
        answer(DialogInterface.BUTTON_POSITIVE);
        Phone.closed(channel);
        assertTrue(screenText(channels).contains("Analog channels\nChannel 1\nAdd a sensor"));
    }

    @Test
    public void editsTheSensorValuesOnAScreenOfTheirOwn() throws Exception {
        ChannelActivity_ channel = open(addSensor(channels(newDevice()), true, 1, "CMSS 2200"), true, 1);
        // The name row opens the sensor value editor. Done returns to the channel screen, which
        // shows the edited value.
        row(channel, R.id.nameRow);
        EditSensorValuesActivity_ values = Phone.follow(channel, EditSensorValuesActivity_.class);
        assertTrue(screenText(values).contains("Acc Sensitivity [mV/g]\n100"));
        // Row 0 is the sensitivity, 100 before the edit.
        type(((RecyclerView) values.findViewById(R.id.parameterList)).getChildAt(0), R.id.editTextValue, "50");
        shadowOf(values).clickMenuItem(R.id.done);
        assertSame(channel, Phone.closed(values));
        assertTrue(screenText(channel).contains("Acc Sensitivity [mV/g]\n50"));
    }

    @Test
    public void linksADigitalSpeedChannel() throws Exception {
        // Digital channel 1 gets a speed sensor first, so the analog channel has a speed channel
        // to link to.
        Activity channels = addSensor(addSensor(channels(newDevice()), false, 1, "Speed"), true, 1, "CMSS 2200");
        ChannelActivity_ channel = open(channels, true, 1);
        assertTrue(screenText(channel).contains("Speed Input\nSpeed Channel\nNone"));
        row(channel, R.id.speedLinkRow);
        Activity link = Phone.follow(channel, LinkSpeedChannelActivity_.class);
        // The choices are None plus the digital channel carrying speed.
        assertTrue(screenText(link).endsWith("Select the speed channel to link\nNone\nChannel 1"));
        tap(link, "Channel 1");
        // The pick is kept on back without any confirmation.
        Phone.back(link);
        assertTrue(screenText(channel).contains("Speed Input\nSpeed Channel\nChannel 1"));
    }

    @Test
    public void manualThresholdsAndRelayTriggersAreKeptPerMeasurementPoint() throws Exception {
        Activity channels = addSensor(channels(newDevice()), true, 1, "CMSS 2200");
        ChannelActivity_ channel = open(channels, true, 1);
        RecyclerView points = manualAlarms(channel);
        // This sensor has three measurement points, each with its own threshold editor.
        assertEquals(3, points.getChildCount());
        assertFalse(screenText(channel).contains("No thresholds set"));
        View velocity = points.getChildAt(0);
        type(velocity, R.id.highDangerInputField, "7.1");
        type(velocity, R.id.highAlertInputField, "4.5");
        // Enabling the danger relay on the first point routes it to relay 2, as the label reads.
        tap(velocity.findViewById(R.id.enableDangerRelay));
        assertEquals("Triggers relay 2", text(velocity, R.id.highDangerRelay));
        Phone.back(channel);

        // Reopening the channel shows that the manual choice, the relay and both thresholds
        // survived leaving it.
        channel = open(channels, true, 1);
        tap(channel, "Alarms");
        velocity = ((RecyclerView) channel.findViewById(R.id.measurementPointListView)).getChildAt(0);
        assertTrue(checked(channel.findViewById(R.id.alarmsView), R.id.manualThresholds) && checked(velocity, R.id.enableDangerRelay));
        assertEquals("7.1", text(velocity, R.id.highDangerInputField));
        assertEquals("4.5", text(velocity, R.id.highAlertInputField));
    }

    @Test
    public void relayOverviewsListTheTriggeringChannelsOrExplain() throws Exception {
        Activity channels = addSensor(channels(newDevice()), true, 1, "CMSS 2200");
        ChannelActivity_ channel = open(channels, true, 1);
        // Only this point's danger relay is enabled, and it targets relay 2. Relay 1's overview
        // therefore has nothing to list.
        tap(manualAlarms(channel).getChildAt(0).findViewById(R.id.enableDangerRelay));
        Phone.back(channel);

        tap(channels, R.id.relay1View);
        Activity relay = Phone.follow(channels, RelayOverviewActivity_.class);
        assertTrue(screenText(relay).contains("No measurement point triggers relay 1."));
        Phone.back(relay);
        tap(channels, R.id.relay2View);
        relay = Phone.follow(channels, RelayOverviewActivity_.class);
        assertTrue(screenText(relay), screenText(relay).contains("Channel 1"));
        // The overview shows a single "Channel 1", so channelRow's one match is taken whichever
        // flag is passed.
        channelRow(relay, true, 1);
        channel = Phone.follow(relay, ChannelActivity_.class);
        // Opened from a relay overview, the channel screen shows the alarms without its tabs, and
        // back returns to the overview.
        assertTrue(channel.findViewById(R.id.alarmsView).isShown());
        assertFalse(channel.findViewById(R.id.tabLayout).isShown());
        assertSame(relay, Phone.back(channel));
        assertSame(channels, Phone.back(relay));
    }

    @Test
    public void thresholdsOutOfOrderAreRefused() throws Exception {
        ChannelsAndRelaysActivity_ channels = channels(newDevice());
        ChannelActivity_ channel = open(addSensor(channels, true, 1, "CMSS 2200"), true, 1);
        View velocity = manualAlarms(channel).getChildAt(0);
        type(velocity, R.id.highDangerInputField, "4");
        // For high thresholds the alert must stay below the danger value. Alert 6 over danger 4
        // blocks back, while alert 3 is accepted.
        type(velocity, R.id.highAlertInputField, "6");
        assertTrue(refusedBack(channel).contains("One or more thresholds are not valid."));
        type(velocity, R.id.highAlertInputField, "3");
        assertSame(channels, Phone.back(channel));

        // The list's configure menu opens the default thresholds for the whole device.
        shadowOf(channels).clickMenuItem(R.id.configure);
        Activity defaults = Phone.follow(channels, ThresholdSettingsActivity_.class);
        View speed = defaults.findViewById(R.id.speed);
        type(speed.findViewById(R.id.lowAlertRow), R.id.valueInputEditText, "100");
        // For low thresholds the order flips. A low alert of 100 under a low danger of 200 is
        // refused, and done leaves the screen open.
        type(speed.findViewById(R.id.lowDangerRow), R.id.valueInputEditText, "200");
        shadowOf(defaults).clickMenuItem(R.id.done);
        assertFalse(defaults.isFinishing());
        assertTrue(screenText(defaults).contains("One or more thresholds are not valid."));
    }

    @Test
    public void frequencyComponentsAreFixedOrFollowTheSpeedWithinTheirLimits() throws Exception {
        ChannelActivity_ channel = open(addSensor(channels(newDevice()), true, 1, "CMSS 2200"), true, 1);
        tap(channel, "Alarms");
        tap(channel, "Frequencies");
        FrequenciesActivity_ frequencies = Phone.follow(channel, FrequenciesActivity_.class);
        View f1 = frequencies.findViewById(R.id.frequency1);
        tap(f1.findViewById(R.id.fixed));
        // 2000 is outside the range of 5 to 1000 given by the message. Focus is cleared before the
        // message is read, and 25 is typed afterwards.
        type(f1.findViewById(R.id.fixedValueField), R.id.textInputEditText, "2000");
        f1.clearFocus();
        assertTrue(screenText(frequencies).contains("Frequency (Hz)\nEnter a value between 5 and 1000."));
        type(f1.findViewById(R.id.fixedValueField), R.id.textInputEditText, "25");
        View f2 = frequencies.findViewById(R.id.frequency2);
        tap(f2.findViewById(R.id.speedFollowing));
        // With no speed channel linked, speed following shows a note about the missing link, yet
        // the multiplier can still be typed.
        assertTrue(f2.findViewById(R.id.speedFollowingNoLinkedChannelText).isShown());
        type(f2.findViewById(R.id.speedFollowingValueField), R.id.textInputEditText, "2");
        // Switching to None and back keeps the typed multiplier, now shown with an x suffix: 2
        // becomes 2x.
        tap(f2.findViewById(R.id.none));
        tap(f2.findViewById(R.id.speedFollowing));
        assertEquals("2x", text(f2.findViewById(R.id.speedFollowingValueField), R.id.textInputEditText));
        assertSame(channel, Phone.back(frequencies));

        tap(channel, "Frequencies");
        frequencies = Phone.follow(channel, FrequenciesActivity_.class);
        f1 = frequencies.findViewById(R.id.frequency1);
        // A fresh frequencies screen shows the kept settings: fixed 25 Hz, speed following, and
        // the untouched third frequency on None.
        assertTrue(checked(f1, R.id.fixed) && checked(frequencies.findViewById(R.id.frequency2), R.id.speedFollowing));
        assertEquals("25 Hz", text(f1.findViewById(R.id.fixedValueField), R.id.textInputEditText));
        assertTrue(checked(frequencies.findViewById(R.id.frequency3), R.id.none));
    }

    @Test
    public void defaultThresholdsSetFromTheListMenuApplyToAutomaticChannels() throws Exception {
        ChannelsAndRelaysActivity_ channels = channels(newDevice());
        shadowOf(channels).clickMenuItem(R.id.configure);
        Activity defaults = Phone.follow(channels, ThresholdSettingsActivity_.class);
        View velocity = defaults.findViewById(R.id.velocity);
        type(velocity.findViewById(R.id.highDangerRow), R.id.valueInputEditText, "11");
        type(velocity.findViewById(R.id.highAlertRow), R.id.valueInputEditText, "7");
        // Back with unsaved defaults asks about discarding. The negative answer keeps editing, and
        // done then saves and closes.
        Phone.back(defaults);
        assertTrue(screenText(defaults).contains("Discard your changes?"));
        answer(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(defaults).clickMenuItem(R.id.done);
        assertSame(channels, Phone.closed(defaults));

        // The sensor is added after the defaults were saved. Its channel starts on automatic
        // thresholds and shows them as decimals: 11 becomes 11.0.
        ChannelActivity_ channel = open(addSensor(channels, true, 1, "CMSS 2200"), true, 1);
        tap(channel, "Alarms");
        View point = ((RecyclerView) channel.findViewById(R.id.measurementPointListView)).getChildAt(0);
        assertTrue(checked(channel.findViewById(R.id.alarmsView), R.id.automaticThresholds));
        assertEquals("11.0", text(point, R.id.highDangerInputField));
        assertEquals("7.0", text(point, R.id.highAlertInputField));
    }

    static String ip(View parent, int row) {
        return ((IpRow) parent.findViewById(row)).getIpAddress().toString();
    }

    @Test
    public void aNetworkTemplateFillsTheNetworkSettings() throws Exception {
        DeviceConfigurationActivity_ screen = newDevice();
        tap(screen, R.id.networkTemplateButton);
        Activity templates = Phone.follow(screen, NetworkTemplateSelectionActivity_.class);
        // Sync now shows the progress bar until the download ends, so the wait is on the bar
        // disappearing.
        tap(templates, R.id.syncNowText);
        assertTrue(templates.findViewById(R.id.progressBar).isShown());
        waitUntil("the templates synced", 10, () -> !templates.findViewById(R.id.progressBar).isShown());
        // After a successful sync the heading reads "just now", followed by the template group and
        // its templates.
        assertTrue(screenText(templates).contains("Last synced just now\nSync now\nPlant South Templates\nPlant network"));
        tap(templates, "Plant network");
        assertTrue(screenText(templates).contains("Fill settings from Plant network"));
        // Confirming fills the configuration screen and closes the template list.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertSame(screen, Phone.closed(templates));

        // The template switches the configuration option and fills the device id, its IP address
        // and gateway, and the server address.
        assertTrue(checked(screen.findViewById(R.id.aptitudeConfiguration), R.id.aptitudeConfiguration));
        assertEquals("1", text(screen.findViewById(R.id.detailsCard), R.id.imxId));
        View network = screen.findViewById(R.id.networkConfigurationCard);
        assertEquals("10.20.0.50", ip(network, R.id.ipAddress));
        assertEquals("10.20.0.1", ip(network, R.id.gateway));
        assertEquals("10.20.0.5", ip(screen.findViewById(R.id.serverWidget), R.id.ipAddress));
    }

    @Test
    public void aListEmptiedBySigningOutReadsNeverSynced() throws Exception {
        // -reset signs out and empties the held lists; the demo user's token fetches no templates.
        Activity login = Phone.launch("-reset", "-no-whatsnew");
        tap(login, R.id.fakeSignInButton);
        Activity list = Phone.follow(login, MachineListActivity_.class);
        // newDevice cannot be reused here because it signs in with an account. This path starts
        // from the demo button after a reset launch.
        waitUntil("the new device listed", 10, () -> DeviceListTest.shows(list, "New device"));
        tap(list, "New device");
        DeviceConfigurationActivity_ screen = Phone.follow(list, DeviceConfigurationActivity_.class);
        waitUntil("settings read", 20, () -> Phone.dialog() == null);
        tap(screen, R.id.networkTemplateButton);
        Activity templates = Phone.follow(screen, NetworkTemplateSelectionActivity_.class);
        assertEquals("Last synced never", text(templates.getWindow().getDecorView(), R.id.lastSyncedText));

        tap(templates, R.id.syncNowText);
        waitUntil("the sync refused", 10, () -> !templates.findViewById(R.id.progressBar).isShown());
        // A refused sync shows its error and leaves the last-synced text at never.
        assertTrue(screenText(templates).contains("Error Downloading Templates List"));
        assertEquals("Last synced never", text(templates.getWindow().getDecorView(), R.id.lastSyncedText));
    }

    @Test
    public void aMachineTemplateForTheDeviceIsPreviewedAndApplied() throws Exception {
        DeviceConfigurationActivity_ screen = newDevice();
        tap(screen, R.id.template);
        // The machine-template row is tapped only after the template option is chosen.
        row(screen, R.id.selectMachineTemplate);
        Activity templates = Phone.follow(screen, MachineTemplateSelectionActivity_.class);
        // The 16-channel template is not offered to an 8-channel device.
        assertEquals("Device Setup\nPlant North Templates\nPump", screenText(templates));
        tap(templates, R.id.templateInfoButton);
        // The info button previews the template on the channel list screen, and back returns to
        // the templates.
        Activity preview = Phone.follow(templates, ChannelsAndRelaysActivity_.class);
        assertTrue(screenText(preview).startsWith("Pump\nDigital channels\nChannel 1\nSpeed"));
        assertTrue(screenText(preview).contains("Analog channels\nChannel 1\nAccelerometer\nPump DE"));
        assertSame(templates, Phone.back(preview));
        tap(templates, "Pump");
        assertSame(screen, Phone.closed(templates));
        // The chosen template's name appears on the configuration screen between its headings.
        assertTrue(screenText(screen).contains("Template\nPump\nMeasurement configuration\nModbus slave"));
    }

    @Test
    public void aTemplateTheParserRejectsIsLeftOut() throws Exception {
        AccountTest.deviceList(AccountTest.EDITOR, "editor-pass1");
        // Only the assets are needed. The templates are read straight from the data holder,
        // without opening any screen.
        waitUntil("the assets", 10, AccountTest::assetsKept);
        // The cloud holds Pump.txt, Compressor.txt and Fan draft.txt, which is no measurement configuration.
        List<String> names = new ArrayList<>();
        // Both device types are gathered, so a template filed under either one counts. The
        // rejected file appears under neither.
        for (IMxDevice.DeviceType type : new IMxDevice.DeviceType[]{IMxDevice.DeviceType.IMxWith8Channels, IMxDevice.DeviceType.IMxWith16Channels}) {
            for (ConfigurationTemplate template : AccountTest.dataHolder().getMachineTemplateList(type)) {
                names.add(template.getDisplayName());
            }
        }
        // The order follows the loop: 8-channel templates first, then 16-channel.
        assertEquals(List.of("Pump", "Compressor"), names);
    }

    @Test
    public void modbusIsSetUpAndReturnedOrDiscarded() throws Exception {
        DeviceConfigurationActivity_ screen = newDevice();
        row(screen, R.id.modBusConfiguration);
        Activity modbus = Phone.follow(screen, ModbusCommunicationActivity_.class);
        // Modbus starts enabled on TCP, with the serial communication settings hidden.
        assertTrue(checked(modbus.getWindow().getDecorView(), R.id.modbusSwitch) && checked(modbus.getWindow().getDecorView(), R.id.radioButtonTCP));
        assertFalse(modbus.findViewById(R.id.communicationLayout).isShown());
        // RTU shows the speed settings and hides the TCP port.
        tap(modbus, R.id.radioButtonRTU);
        assertTrue(modbus.findViewById(R.id.speedLayout).isShown());
        assertFalse(modbus.findViewById(R.id.portField).isShown());
        // 300 is above the 247 limit. Done shows the error and keeps the screen.
        Phone.type(modbus, R.id.textViewSlaveIdNumber, "300");
        shadowOf(modbus).clickMenuItem(R.id.done);
        assertTrue(screenText(modbus).contains("Enter a slave ID between 1 and 247."));
        // The slave id typed is read back from its edit field with the leading zero dropped: "017"
        // reads "17".
        Phone.type(modbus, R.id.textViewSlaveIdNumber, "017");
        assertEquals("17", text(modbus.getWindow().getDecorView(), R.id.modbusIdEditText));
        shadowOf(modbus).clickMenuItem(R.id.done);
        assertSame(screen, Phone.closed(modbus));
        assertTrue(screenText(screen).contains("Modbus slave"));

        row(screen, R.id.modBusConfiguration);
        modbus = Phone.follow(screen, ModbusCommunicationActivity_.class);
        assertTrue(checked(modbus.getWindow().getDecorView(), R.id.radioButtonRTU));
        assertEquals("17", text(modbus.getWindow().getDecorView(), R.id.modbusIdEditText));
        // Switching Modbus off and going back asks about discarding. Accepting drops the change,
        // so reopening shows Modbus still enabled.
        tap(modbus, R.id.modbusSwitch);
        Phone.back(modbus);
        assertTrue(screenText(modbus).contains("Discard your changes?"));
        answer(DialogInterface.BUTTON_POSITIVE);
        Phone.closed(modbus);
        row(screen, R.id.modBusConfiguration);
        assertTrue(checked(Phone.follow(screen, ModbusCommunicationActivity_.class).getWindow().getDecorView(), R.id.modbusSwitch));
    }

    @Test
    public void aConfigurationBuiltOnTheseScreensIsTheOneTheDeviceHolds() throws Exception {
        DeviceConfigurationActivity_ screen = newDevice();
        // The typed name is what the device holds as the configuration's name.
        Phone.type(screen, R.id.imxNameField, "Fan 3");
        ChannelsAndRelaysActivity_ channels = channels(screen);
        // Speed goes on digital 1, then the two-channel sensor on analog 1, which also takes
        // analog 2.
        addSensor(addSensor(channels, false, 1, "Speed"), true, 1, "CMSS 2200T");
        ChannelActivity_ channel = open(channels, true, 1);
        row(channel, R.id.speedLinkRow);
        Activity link = Phone.follow(channel, LinkSpeedChannelActivity_.class);
        tap(link, "Channel 1");
        Phone.back(link);
        View velocity = manualAlarms(channel).getChildAt(0);
        type(velocity, R.id.highDangerInputField, "7.1");
        type(velocity, R.id.highAlertInputField, "4.5");
        tap(velocity.findViewById(R.id.enableDangerRelay));
        // Here the frequencies screen is reached from the point's own row rather than the
        // Frequencies label.
        tap(velocity.findViewById(R.id.frequenciesRow));
        FrequenciesActivity_ frequencies = Phone.follow(channel, FrequenciesActivity_.class);
        View f1 = frequencies.findViewById(R.id.frequency1);
        tap(f1.findViewById(R.id.fixed));
        type(f1.findViewById(R.id.fixedValueField), R.id.textInputEditText, "25");
        Phone.back(frequencies);
        Phone.back(channel);
        shadowOf(channels).clickMenuItem(R.id.configure);
        Activity defaults = Phone.follow(channels, ThresholdSettingsActivity_.class);
        // These temperature defaults are later found on the paired channel, which keeps automatic
        // thresholds.
        type(defaults.findViewById(R.id.temperature).findViewById(R.id.highDangerRow), R.id.valueInputEditText, "90");
        type(defaults.findViewById(R.id.temperature).findViewById(R.id.highAlertRow), R.id.valueInputEditText, "80");
        shadowOf(defaults).clickMenuItem(R.id.done);
        Phone.closed(defaults);
        Phone.back(channels);
        row(screen, R.id.modBusConfiguration);
        Activity modbus = Phone.follow(screen, ModbusCommunicationActivity_.class);
        tap(modbus, R.id.radioButtonRTU);
        Phone.type(modbus, R.id.textViewSlaveIdNumber, "17");
        shadowOf(modbus).clickMenuItem(R.id.done);
        Phone.closed(modbus);
        tap(screen, R.id.obtain_an_ip);
        // Saving writes the configuration to the device. The configuration screen finishing marks
        // the end, after which the configured device's summary opens.
        DeviceConfigurationTest.save(screen);
        waitUntil("the configuration written", 60, screen::isFinishing);
        Activity summary = Phone.follow(screen, ConfiguredDeviceActivity_.class);

        // devices.fresh.mon holds the bytes the device was given. They are decoded as UTF-8 and
        // parsed as an 8-channel configuration.
        MeasurementConfiguration held = new MeasurementConfigurationParser()
                .parse(new String(devices.fresh.mon, StandardCharsets.UTF_8), IMxDevice.DeviceType.IMxWith8Channels);
        assertEquals("Fan 3", held.getName());
        Channel speed = held.getDigitalChannels().get(0);
        Channel sensor = held.getAnalogChannels().get(0);
        assertEquals("CMSS 2200T", sensor.getSensor().getName());
        // The pairing is marked on both channels: next on analog 1 and previous on analog 2.
        assertTrue(sensor.isPairedWithNext() && held.getAnalogChannels().get(1).isPairedWithPrev());
        MeasurementPoint point = sensor.getMeasurementPoints().get(0);
        assertEquals(MeasurementPoint.MeasurementType.Velocity, point.getMeasurementType());
        // The link is held by measurement point name. The velocity point names the speed channel's
        // first point.
        assertEquals(speed.getMeasurementPoints().get(0).getName(), point.getLinkedMeasurementPoint().getName());
        TrendComponent overall = point.trendComponentForType(TrendComponent.TrendComponentType.Overall);
        // Threshold values are compared within 1e-6, because they come back as floating-point
        // numbers.
        assertEquals(7.1, overall.thresholdForType(Threshold.ThresholdType.HighDanger).getValue().getValue(), 1e-6);
        assertEquals(4.5, overall.thresholdForType(Threshold.ThresholdType.HighAlert).getValue().getValue(), 1e-6);
        assertEquals(MeasurementPoint.Relay.Relay2, point.getDangerTriggersRelay());
        TrendComponent f1Held = point.trendComponentForType(TrendComponent.TrendComponentType.F1);
        assertEquals(FrequencyType.Fixed, f1Held.getFrequencySetting().getType());
        assertEquals(25, f1Held.getFrequencySetting().getValue(), 1e-6);
        ModbusConfig modbusHeld = held.getModbusConfig();
        assertTrue(modbusHeld.isModbusEnabled());
        assertEquals(ModbusConfig.ModbusType.RTU, modbusHeld.getModbusType());
        assertEquals(17, modbusHeld.getSlaveIdNumber());
        // The paired temperature channel keeps automatic thresholds: the defaults, applied at save.
        overall = held.getAnalogChannels().get(1).getMeasurementPoints().get(0).trendComponentForType(TrendComponent.TrendComponentType.Overall);
        assertEquals(90, overall.thresholdForType(Threshold.ThresholdType.HighDanger).getValue().getValue(), 1e-6);
        // The summary fills asynchronously, so its Modbus line is awaited before its name is
        // checked.
        waitUntil("the summary", 5, () -> screenText(summary).contains("Modbus\nModbus RTU Slave"));
        assertTrue(screenText(summary).startsWith("Fan 3\n"));
    }
}
