/*
 * Runs a SAT session for the current device. It converts the device's configuration to SAT form
 * and sends it with an enter-maintenance-mode command; once the device reports completion, it
 * shows the digital and analog channels under Meter and SAT tabs and polls readings. Command
 * results arrive on the event bus and drive the next step, so the enter and exit flows are split
 * between background senders and the bus handler. The entering and exiting flags, shared across
 * threads, stop reading requests while either transition runs. Saving ICP edits re-enters
 * maintenance mode, and leaving needs confirmation before the exit command goes out.
 */
package com.soltador.skf_imx_8;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.imx.communication.dataModels.IMxMeasurementPoint;
import com.soltador.imx.communication.eventSystem.events.OnDeviceCommandEvent;
import com.soltador.skf_imx_8.adapters.MeterModeAdapter;
import com.soltador.skf_imx_8.adapters.ViewWrapper;
import com.soltador.skf_imx_8.customViews.viewgroups.SATChannelView;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.parsing.MeasurementConfigurationConverter;
import com.soltador.skf_imx_8.dataModels.parsing.MeasurementConfigurationParser;
import com.soltador.skf_imx_8.eventSystem.events.OnACEnabled;
import com.soltador.skf_imx_8.eventSystem.events.OnChannelModified;
import com.soltador.skf_imx_8.eventSystem.events.OnChannelRowSelected;
import com.soltador.skf_imx_8.eventSystem.events.OnEditICPModeSet;
import com.soltador.skf_imx_8.eventSystem.events.OnEnableICP;
import com.soltador.skf_imx_8.eventSystem.events.OnICPCheckboxCheckedChanged;
import com.soltador.skf_imx_8.eventSystem.events.OnSetSATMode;
import com.soltador.skf_imx_8.utils.GeneratePDFReports;
import com.soltador.skf_imx_8.utils.MeasurementReader;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;

@EActivity(R.layout.activity_sat)
public class PerformSATActivity extends BaseActivity {

    private static final String TAG = "PerformSATActivity";

    @ViewById(R.id.tabLayout)
    CommonTabLayout tabLayout;
    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    @ViewById(R.id.digitalChannelList)
    RecyclerView digitalChannelList;
    @ViewById(R.id.analogChannelList)
    RecyclerView analogChannelList;

    @ViewById(R.id.acSwitch)
    Switch acSwitch;
    @ViewById(R.id.acLabel)
    TextView acLabel;
    @ViewById(R.id.frequencyLabel)
    View frequencyLabel;

    /**
     * Slid into view by checkEvaluation only when every channel has a SAT validation, and pushed
     * down by its own height otherwise.
     */
    @ViewById(R.id.generateSATReport)
    View generateSATReport;

    @ViewById(R.id.enableDisableAllChannelsText)
    TextView enableDisableAllChannelsText;
    /**
     * Slid up when ICP editing starts, and back down by its own height when editing is saved or
     * cancelled.
     */
    @ViewById(R.id.enableAllChannelsButton)
    View enableAllChannelsButton;

    /**
     * Replaced with a fresh wrapper after each maintenance command result; its configuration is
     * swapped after entry, after channel updates and when the detail screen returns.
     */
    Device device;

    //    Adapters for device channels
    @Bean
    MeterModeAdapter digitalChannelAdapter;
    /**
     * Besides the analog rows, this adapter reports whether every analog channel is selected,
     * which drives the enable/disable-all label and button.
     */
    @Bean
    MeterModeAdapter analogChannelAdapter;

    private MenuItem editICP;
    private MenuItem cancelICP;

    /**
     * Single progress dialog for entering, exiting and ICP re-entry; showDialog or the exit
     * confirmation replace it, and command events update its message.
     */
    ProgressDialog connectDialog;

    //Hold the measurement points
    ArrayList<IMxMeasurementPoint> measurementPoints = new ArrayList<>();
    /**
     * Exact text sent with the enter command; afterEnterMaintenanceMode parses it back, so the
     * displayed channels are the ones the device was given.
     */
    private String satConfigurationString = "";

    /**
     * True when every analog channel is selected; the enable-all button posts its negation, so the
     * button toggles between enabling and disabling all.
     */
    private boolean allSelected = false;
    private boolean evaluationReady = false;

    @Bean
    GeneratePDFReports generatePDFReports;

    //Used to tell which detail screen a selected channel opens: SAT mode or Meter mode.
    private Mode mode = Mode.Meter;
    private MenuItem saveICP;

    /**
     * Set by Edit ICP and cleared by Cancel ICP; while true, onChannelModified re-enters
     * maintenance mode once icpUpdate equals the analog channel count.
     */
    private boolean waitingForICP = false;
    /**
     * Counts OnChannelModified events received since Edit ICP was chosen, where it is reset to
     * zero.
     */
    private int icpUpdate;
    /**
     * While true, the progress dialog's back key does nothing; cleared when the re-entry command
     * completes.
     */
    private boolean doingICPUpdate = false;

    /**
     * Configuration from before SAT conversion, passed to the detail screen alongside the SAT one.
     */
    MeasurementConfiguration regularConfiguration;

    /**
     * Starts true so onResume requests no readings before the first enter command completes.
     */
    private boolean entering = true;
    private boolean exiting = false;
    /**
     * Stays -1 until an exit begins; exitMaintenanceMode sets it to 0 and counts seconds, and
     * maintenance command events during an exit reset it to 0.
     */
    private int exitSATKillSwitch = -1;

    @Bean
    MeasurementReader measurementReader;

    @AfterViews
    void afterViewsInjected() {
        // Keeps the display on while this screen is shown, so it does not sleep through the long
        // enter and exit waits.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        device = dataHolder.getCurrentDevice();
        // Captured before entering, so it still holds the non-SAT configuration after the device
        // field is replaced.
        regularConfiguration = device.getMeasurementConfiguration();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.meter_mode));

        // List order from getTabEntities fixes the positions: 0 is Meter, 1 is SAT.
        tabLayout.setTabData(getTabEntities());

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Only positions 0 and 1 exist; mode is set after the view switch and later
                // decides which screen a selected channel opens.
                switch (position) {
                    case 0:
                        showMeterMode();
                        mode = Mode.Meter;
                        break;
                    case 1:
                        showSATMode();
                        mode = Mode.SAT;
                        break;
                }
            }

            @Override
            public void onTabReselect(int position) {

            }

        });

//        Enter maintenance mode
        showDialog(getString(R.string.entering_maintenance_mode));
        // Runs on a background thread; the progress dialog stays up until onDeviceCommandEvent
        // handles the device's result.
        enterMaintenanceMode();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from a chart or detail screen resumes readings, but not before the first entry
        // completes or while an exit runs.
        if (!entering && !exiting) {
            requestMeasurementPointReadings();
        }
    }

    @Override public void onPause() {
        super.onPause();
    }

    /**
     * Collects SAT-converted measurement points, digital channels first, waits for any reading in
     * progress, then sends the configuration text as a UTF-8 payload with the enter command. Also
     * called after ICP edits, so measurementPoints is replaced each time rather than appended to.
     */
    @Background
    void enterMaintenanceMode() {
        Log.i(TAG, "Request to enter maintenance mode received");
        entering = true;
//        Convert the configuration to the proper layout with SAT configured channels
        measurementPoints = new ArrayList<>();
        // Built from the device's current configuration, so channels written back by
        // onChannelModified carry into a re-entry.
        MeasurementConfiguration satConfiguration = device.getMeasurementConfiguration().getSATConfiguration(getDeviceType());

        for (Channel channel : satConfiguration.getDigitalChannels()) {
            for (MeasurementPoint measurementPoint : channel.getMeasurementPoints()) {
                measurementPoints.add(measurementPoint.convertForSAT());
            }
        }

        for (Channel channel : satConfiguration.getAnalogChannels()) {
            for (MeasurementPoint measurementPoint : channel.getMeasurementPoints()) {
                measurementPoints.add(measurementPoint.convertForSAT());
            }
        }

//        Make sure we aren't in the process of requesting measurements before sending enter command
        Log.i(TAG, "Waiting for measurements to be done");
        try {
            int counter = 0;
            // Polls up to 21 times at 500 ms, about ten seconds; if the reader is still busy
            // afterwards it only logs and sends anyway.
            while (counter <= 20 && measurementReader.isRequesting()) {
                Log.i(TAG, "Waiting for measurements to be done: " + 2 * counter + "s");
                Thread.sleep(500);
                counter++;
            }

            if (measurementReader.isRequesting()) {
                Log.i(TAG, "Waited 10 seconds, disabling wait");
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "Entering maintenance mode");
        satConfigurationString = new MeasurementConfigurationConverter().convertToStandaloneFormat(satConfiguration, true, device.getDeviceType());

        Charset charset = Charset.forName("UTF-8");
        CharsetEncoder encoder = charset.newEncoder();
        ByteBuffer payload;
        try {
            // encode throws on characters it cannot map; any exception from encoding or sending is
            // only printed, and no enter command goes out.
            payload = encoder.encode(CharBuffer.wrap(satConfigurationString));
            iMxCommunication.sendCommand(device.getRawDevice(), IMxDevice.Command.EnterMaintenanceMode, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only EnterMaintenanceMode and ExitMaintenanceMode entries matter, and the last of them in
     * the list decides the outcome. The local device is the raw device from the event and shadows
     * the field, so clearCommandEvents below empties that device's list and old entries are not
     * handled again.
     */
    @Subscribe
    public void onDeviceCommandEvent(OnDeviceCommandEvent onDeviceCommandEvent) {
        IMxDevice device = onDeviceCommandEvent.getDevice();
        // An empty event list leaves all state and the dialog unchanged.
        if (device.getCommandEvents().isEmpty()) {
            return;
        }

        Pair lastCommandEvent = null;

        for (Pair event : device.getCommandEvents()) {
            if (event.first == IMxDevice.Command.EnterMaintenanceMode ||
                    event.first == IMxDevice.Command.ExitMaintenanceMode) {
                // Each maintenance event seen during an exit restarts the countdown in
                // exitMaintenanceMode; before any exit the counter is -1, so entry events leave it
                // alone.
                if (exiting && exitSATKillSwitch != -1) {
                    exitSATKillSwitch = 0;
                }
                lastCommandEvent = event;
            }
        }

        if (lastCommandEvent != null) {
            IMxDevice.CommandEvent commandEvent = (IMxDevice.CommandEvent) lastCommandEvent.second;
            // A Disconnected result neither changes the message nor matches a case below, so it is
            // ignored.
            if (commandEvent != IMxDevice.CommandEvent.Disconnected) {
                connectDialog.setMessage(getStringForUpdateStatus(commandEvent));
            }

            // Values other than Complete and the failure cases only update the dialog message, so
            // intermediate progress keeps the dialog up.
            switch (commandEvent) {
                case Complete:
                    // A fresh Device wraps the raw device, so the field and dataHolder reflect the
                    // device's state after the command.
                    this.device = new Device(onDeviceCommandEvent.getDevice());
                    device.clearCommandEvents();
                    dataHolder.setCurrentDevice(this.device);
                    connectDialog.dismiss();
                    if (lastCommandEvent.first == IMxDevice.Command.EnterMaintenanceMode) {
                        afterEnterMaintenanceMode();
                        // Clearing this after an ICP re-entry lets the back key cancel the
                        // progress dialog again.
                        doingICPUpdate = false;
                    } else {
                        afterExitMaintenanceMode();
                    }
                    break;

                case Failed:
                case FailedTimeout:
                case FailedNoNetwork:
                case FailedNoConnection:
                case FailedInvalid:
                    this.device = new Device(onDeviceCommandEvent.getDevice());
                    device.clearCommandEvents();
                    dataHolder.setCurrentDevice(this.device);

                    if (lastCommandEvent.first == IMxDevice.Command.EnterMaintenanceMode) {
                        // After a failed entry, the cancel below runs the listener set in
                        // showDialog, which calls the inherited back handling.
                        showSnackbar(getString(R.string.error_enter_maintenance_mode));
                    } else {
                        // A failed exit still leaves through afterExitMaintenanceMode, which also
                        // dismisses the dialog.
                        afterExitMaintenanceMode();
                    }

                    // After a failed exit the dialog is already dismissed, so this cancel takes
                    // effect only for a failed entry.
                    if (connectDialog != null && connectDialog.isShowing()) {
                        connectDialog.cancel();
                    }

                    break;
            }
        }
    }

    private void afterEnterMaintenanceMode() {

        // This must be cleared before requestMeasurementPointReadings, which does nothing while
        // entering is true.
        entering = false;
        MeasurementConfigurationParser measurementConfigurationParser = new MeasurementConfigurationParser();
        // Parsing the exact text sent means the channels shown match what the device received.
        MeasurementConfiguration measurementConfiguration = measurementConfigurationParser.parse(satConfigurationString, getDeviceType());
        device.setMeasurementConfiguration(measurementConfiguration);

        // Both adapters get the current AC switch state, so rows start in the same mode the
        // readings use.
        boolean acEnabled = acSwitch.isChecked();
        digitalChannelAdapter.setAcEnabled(acEnabled);
        digitalChannelAdapter.setItems(measurementConfiguration.getDigitalChannels());

        analogChannelAdapter.setAcEnabled(acEnabled);
        analogChannelAdapter.setItems(measurementConfiguration.getAnalogChannels());

        // Each list needs its own LinearLayoutManager; RecyclerView rejects a layout manager
        // already attached to another list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        digitalChannelList.setLayoutManager(linearLayoutManager);
        digitalChannelList.setAdapter(digitalChannelAdapter);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        analogChannelList.setLayoutManager(linearLayoutManager);
        analogChannelList.setAdapter(analogChannelAdapter);

        requestMeasurementPointReadings();
        sendChannels();

//        We need to remember the first selection
        allSelected = analogChannelAdapter.areAllSelected();
    }

    /**
     * Stops the reader, waits about ten seconds for a request in flight, sends the exit command,
     * then counts seconds in exitSATKillSwitch until it passes 30. With no events that is 31
     * one-second sleeps; each maintenance event resets the count to 0. If exiting is still true at
     * the end, the exit is forced.
     */
    @Background
    void exitMaintenanceMode() {
        exiting = true;
        measurementReader.stop();
        // Leaving -1 tells onDeviceCommandEvent an exit is running, so it may reset this
        // countdown.
        exitSATKillSwitch = 0;
//        Make sure we aren't in the process of requesting measurements before sending exit command
        Log.i(TAG, "Waiting for measurements to be done");
        try {
            int counter = 0;
            while (counter <= 20 && measurementReader.isRequesting()) {
                Thread.sleep(500);
                counter++;
            }
            if (measurementReader.isRequesting()) {
                Log.i(TAG, "Waited 10 seconds, disabling wait");
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "Exiting maintenance mode");
        iMxCommunication.sendCommand(device.getRawDevice(), IMxDevice.Command.ExitMaintenanceMode);

//        Initiate kill switch
        try {
            Log.i(TAG, "Initiating exit SAT kill switch");
            while (exitSATKillSwitch <= 30) {
                Thread.sleep(1000);
                exitSATKillSwitch++;
                Log.i(TAG, "Exit SAT kill switch timer: " + exitSATKillSwitch);
            }

            // afterExitMaintenanceMode clears exiting, so a result handled during the countdown
            // prevents a second exit here.
            if (exiting) {
                Log.i(TAG, "Waited 30 seconds, forcing exit");
                afterExitMaintenanceMode();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears exiting so the countdown in exitMaintenanceMode forces nothing more, then calls the
     * inherited back handling directly, skipping the confirmation in this class's onBackPressed.
     */
    public void afterExitMaintenanceMode() {
        exiting = false;
        if (connectDialog != null) {
            connectDialog.dismiss();
        }
        super.onBackPressed();
    }

    /**
     * Replaces any showing progress dialog with a non-cancelable one; the back key is routed
     * through the key listener, which cancels only when no ICP re-entry is running, and cancelling
     * calls the inherited back handling.
     */
    void showDialog(String message) {
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
            connectDialog = null;
        }
        connectDialog = new ProgressDialog(this);
        connectDialog.setMessage(message);
        connectDialog.setCancelable(false);
        connectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PerformSATActivity.super.onBackPressed();
            }
        });
        connectDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && !doingICPUpdate) {
                    dialog.cancel();
                }
                // Returning true consumes every key, so back never reaches the dialog's default
                // handling.
                return true;
            }
        });
        connectDialog.show();
    }

    /**
     * Posts one OnChannelModified per channel, digital then analog, from the configuration just
     * set on device; subscribers such as onChannelModified write each one back and recheck
     * evaluation.
     */
    private void sendChannels() {
        for (Channel channel : device.getMeasurementConfiguration().getDigitalChannels()) {
            bus.post(new OnChannelModified(channel));
        }

        for (Channel channel : device.getMeasurementConfiguration().getAnalogChannels()) {
            bus.post(new OnChannelModified(channel));
        }
    }

    /**
     * Hands the SAT points to the measurement reader with the AC switch state. Nothing is
     * requested while entering or exiting; the log message is written only when the raw device is
     * null or no points were built.
     */
    @Background
    void requestMeasurementPointReadings() {
        if (device.getRawDevice() != null && !measurementPoints.isEmpty()) {
            if (!entering && !exiting) {
                isMeasurementActivity = true;
//            Make sure we don't read any null database ids
                ArrayList<IMxMeasurementPoint> finalPoints = new ArrayList<>();
                // Example: points with database IDs "12", "0" and "7" send only "12" and "7".
                for (IMxMeasurementPoint point : measurementPoints) {
                    if (!point.databaseID.equalsIgnoreCase("0")) {
                        finalPoints.add(point);
                    }
                }
                measurementReader.requestMeasurements(device.getRawDevice(), finalPoints, acSwitch.isChecked());
            }
        } else {
            String toShow = "Unable to read measurements";
            if (exiting || entering) {
                toShow = "Waiting to enter/exit until device is idle";
            }
            Log.i(TAG, toShow);
        }
    }

    public void timerForEnteringMeasurements() {

    }

    /**
     * Edit, Save and Cancel swap visibility, so either Edit alone or Save and Cancel together are
     * shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sat_menu, menu);

        editICP = menu.findItem(R.id.edit_icp);
        editICP.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Counting restarts here, so only channel updates after this point decide when the
                // re-entry happens.
                icpUpdate = 0;
                waitingForICP = true;
                bus.post(new OnEditICPModeSet(true));
                editICP.setVisible(false);
                saveICP.setVisible(true);
                cancelICP.setVisible(true);
                // Sets the enable/disable-all label from the current analog selection before the
                // button slides in.
                checkICPSelection();
                enableAllChannelsButton.animate().translationY(0);
                return true;
            }
        });

        saveICP = menu.findItem(R.id.save_icp);
        saveICP.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // waitingForICP stays true on save, so the channel updates that follow can reach
                // the count that triggers re-entry in onChannelModified.
                OnEditICPModeSet enableEdit = new OnEditICPModeSet(false);
                enableEdit.save = true;
                bus.post(enableEdit);

                editICP.setVisible(true);
                saveICP.setVisible(false);
                cancelICP.setVisible(false);

                enableAllChannelsButton.animate().translationY(enableAllChannelsButton.getHeight());
                return true;
            }
        });

        cancelICP = menu.findItem(R.id.cancel_icp);
        cancelICP.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                OnEditICPModeSet enableEdit = new OnEditICPModeSet(false);
                enableEdit.save = false;
                // Cleared before posting, so channel updates caused by the cancel cannot trigger a
                // re-entry.
                waitingForICP = false;
                bus.post(enableEdit);
                editICP.setVisible(true);
                saveICP.setVisible(false);
                cancelICP.setVisible(false);
                enableAllChannelsButton.animate().translationY(enableAllChannelsButton.getHeight());
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Icon ids of 0 mean no icons; list order gives the positions used by the tab select listener.
     */
    private ArrayList<CustomTabEntity> getTabEntities() {
        CustomTabEntity meterTab = new CustomTabEntity() {
            @Override
            public String getTabTitle() {
                return getString(R.string.meter_mode);
            }

            @Override
            public int getTabSelectedIcon() {
                return 0;
            }

            @Override
            public int getTabUnselectedIcon() {
                return 0;
            }

        };

        CustomTabEntity satTab = new CustomTabEntity() {
            @Override
            public String getTabTitle() {
                return getString(R.string.sat_mode);
            }

            @Override
            public int getTabSelectedIcon() {
                return 0;
            }

            @Override
            public int getTabUnselectedIcon() {
                return 0;
            }

        };

        ArrayList<CustomTabEntity> tabs = new ArrayList<>();
        tabs.add(meterTab);
        tabs.add(satTab);
        return tabs;
    }

    /**
     * Back opens a confirmation; only Yes starts the exit, and Cancel leaves the session running.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setMessage(getString(R.string.exit_sat));

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unlike the dialog from showDialog, this one's cancel listener only dismisses it,
                // and setCancelable(false) keeps back from cancelling it.
                connectDialog = new ProgressDialog(PerformSATActivity.this);
                connectDialog.setMessage(getString(R.string.exiting_sat));
                connectDialog.setCancelable(false);
                connectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });

                // Setting exiting makes onResume and requestMeasurementPointReadings skip new
                // readings while the exit runs.
                exiting = true;
                entering = false;
                // Returns at once; the wait and exit command run on a background thread while this
                // dialog is shown.
                exitMaintenanceMode();

                dialog.dismiss();
                connectDialog.show();
            }
        });

        AlertDialog ad = builder.create();
        ad.show();
    }

    @Click(R.id.enableAllChannelsButton)
    void enableAllChannelsButtonClicked() {
        // With every analog channel selected this asks to disable all, otherwise to enable all.
        bus.post(new OnEnableICP(!allSelected));
    }

    /**
     * Meter mode shows the AC switch and the Edit ICP action; showSATMode hides both.
     */
    private void showMeterMode() {
        bus.post(new OnSetSATMode(false));
        getSupportActionBar().setTitle(getString(R.string.meter_mode));
        acSwitch.setVisibility(View.VISIBLE);
        editICP.setVisible(true);
    }

    private void showSATMode() {
        bus.post(new OnSetSATMode(true));
        getSupportActionBar().setTitle(getString(R.string.sat_mode));
        acSwitch.setVisibility(View.GONE);
        editICP.setVisible(false);
    }

    /**
     * Collects SAT values from the rows currently bound in each list, then opens the chart screen
     * in Meter mode or the detail screen for a result in SAT mode. The channel and configurations
     * are cast to Parcelable, so their types must implement it.
     */
    @Subscribe
    public void onChannelRowSelected(OnChannelRowSelected onChannelRowSelected) {
        Channel channel = onChannelRowSelected.getChannel();

        ArrayList digitalChannelSatValues = new ArrayList<>();

        // Only rows that have a view holder and non-null values are collected, so these lists can
        // be shorter than the channel count and do not keep channel positions.
        for (int i = 0; i < device.getDeviceType().digitalChannelAmount(); i++) {
            ViewWrapper holder = (ViewWrapper) digitalChannelList.findViewHolderForAdapterPosition(i);
            if (holder == null) continue;
            SATChannelView satChannelView = (SATChannelView) holder.getView();
            if (satChannelView.getSATChannelValues() != null) {
                digitalChannelSatValues.add(satChannelView.getSATChannelValues());
            }
        }

        ArrayList analogChannelSatValues = new ArrayList<>();

        for (int i = 0; i < device.getDeviceType().analogueChannelAmount(); i++) {
            ViewWrapper holder = (ViewWrapper) analogChannelList.findViewHolderForAdapterPosition(i);
            if (holder == null) continue;
            SATChannelView satChannelView = (SATChannelView) holder.getView();
            if (satChannelView.getSATChannelValues() != null) {
                analogChannelSatValues.add(satChannelView.getSATChannelValues());
            }
        }

        // Meter mode passes only the analog SAT values; SAT mode adds the digital values and the
        // pre-SAT configuration and waits for request code 10002.
        if (mode == Mode.Meter) {
            SATChartsActivity_
                    .intent(this)
                    .extra("channel_tag", (Parcelable) channel)
                    .extra("sat_dbids", measurementPoints)
                    .extra("measurement_configuration_tag", (Parcelable) device.getMeasurementConfiguration())
                    .extra("sat_enable_ac_hz", acSwitch.isChecked())
                    .extra("analog_sat_channel_values_tag", analogChannelSatValues)
                    .withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle())
                    .start();
        } else {

            SATDetailActivity_.intent(this)
                    .extra("sat_dbids", measurementPoints)
                    .extra("sat_enable_ac_hz", acSwitch.isChecked())
                    .extra("measurement_configuration_tag", (Parcelable) device.getMeasurementConfiguration())
                    .extra("channel_tag", (Parcelable) channel)
                    .extra("sat_mode_tag", true)
                    .extra("analog_sat_channel_values_tag", analogChannelSatValues)
                    .extra("digital_sat_channel_values_tag", digitalChannelSatValues)
                    .extra("regular_measurement_configuration_tag", (Parcelable) regularConfiguration)
                    .withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle())
                    .startForResult(10002);

        }
    }

    /**
     * Takes the configuration edited on the detail screen, if present, and rechecks whether the
     * report button shows. resultCode is not checked; a null data throws before checkEvaluation,
     * and the NullPointerException is caught.
     */
    @OnActivityResult(10002)
    void backFromDetailView(int resultCode, Intent data) {
        try {
            MeasurementConfiguration measurementConfiguration = data.getParcelableExtra("measurement_configuration_tag");
            if (measurementConfiguration != null) {
                device.setMeasurementConfiguration(measurementConfiguration);
            }

            checkEvaluation();

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Marks every analog channel's SAT values invalidated, notifies subscribers, relabels the AC
     * column as peak or RMS, and re-requests readings with the new setting.
     */
    @CheckedChange(R.id.acSwitch)
    void acSwitchCheckedChanged(CompoundButton compoundButton, boolean b) {
        for (Channel channel : device.getMeasurementConfiguration().getAnalogChannels()) {
            if (channel.getSatValues() != null)
                channel.getSatValues().setInvalidated(true);
        }

        bus.post(new OnACEnabled(b));

        if (b) {
            acLabel.setText("AC (mV pk)");
            frequencyLabel.setVisibility(View.VISIBLE);
        } else {
            acLabel.setText("AC (mV rms)");
            // INVISIBLE rather than GONE keeps the label's space, so the row layout does not
            // shift.
            frequencyLabel.setVisibility(View.INVISIBLE);
        }

        requestMeasurementPointReadings();
    }

    @Subscribe
    public void onChannelICPCheckboxCheckChanged(OnICPCheckboxCheckedChanged onICPCheckboxCheckedChanged) {
        checkICPSelection();
    }

    /**
     * Refreshes allSelected as well as the label, so the enable-all button posts the opposite of
     * the current selection.
     */
    private void checkICPSelection() {
        allSelected = analogChannelAdapter.areAllSelected();
        if (allSelected) {
            enableDisableAllChannelsText.setText(getString(R.string.disaable_all_channels));
        } else {
            enableDisableAllChannelsText.setText(getString(R.string.enable_all_channels));
        }
    }

    /**
     * Stores the channel at the index given by its number in the matching list, so getNumber must
     * be a zero-based index within that list. Each call counts toward icpUpdate, digital channels
     * included, and rechecks evaluation.
     */
    @Subscribe
    public void onChannelModified(OnChannelModified onChannelModified) {
        icpUpdate++;
        if (onChannelModified.channel.getType() == Channel.ChannelType.Digital) {
            device.getMeasurementConfiguration().getDigitalChannels().set(onChannelModified.channel.getNumber(), onChannelModified.channel);
        } else {
            device.getMeasurementConfiguration().getAnalogChannels().set(onChannelModified.channel.getNumber(), onChannelModified.channel);
        }
        checkEvaluation();

        // Example: with 4 analog channels and Edit ICP active, the fourth update stops readings
        // and re-enters with the updated configuration; the test is equality, so a count already
        // past 4 never triggers.
        if (waitingForICP && icpUpdate == device.getDeviceType().analogueChannelAmount()) {
            waitingForICP = false;
            showDialog(getString(R.string.entering_maintenance_mode));
            measurementReader.stop();
            doingICPUpdate = true;
            enterMaintenanceMode();
        }
    }

    //    Ready only when every channel has a SAT validation
    private void checkEvaluation() {
        // Starts true and turns false at the first channel without a validation; with no channels
        // at all it stays true. Example: two validated digital channels and one unvalidated analog
        // channel give false.
        evaluationReady = true;

        for (Channel channel : device.getMeasurementConfiguration().getDigitalChannels()) {
            evaluationReady = evaluationReady && (channel.getSatValidation() != null);
            if (!evaluationReady)
                break;
        }

        for (Channel channel : device.getMeasurementConfiguration().getAnalogChannels()) {
            evaluationReady = evaluationReady && (channel.getSatValidation() != null);
            if (!evaluationReady)
                break;
        }

        if (evaluationReady) {
            generateSATReport.animate().translationY(0);
        } else {
            generateSATReport.animate().translationY(generateSATReport.getHeight());
        }
    }

    @Click(R.id.generateSATReport)
    public void generateSATReport() {
        PreviewPDFActivity_.intent(this).extra("report_type", "SAT").extra("sat_enable_ac_hz", acSwitch.isChecked()).start();
    }

    /**
     * Chosen by the tab listener: Meter opens SATChartsActivity_, SAT opens SATDetailActivity_ for
     * a result.
     */
    enum Mode {
        Meter,
        SAT
    }
}
