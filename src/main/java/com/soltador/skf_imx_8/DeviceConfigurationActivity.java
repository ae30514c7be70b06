/*
 * Loads an IMx device's settings, lets the user choose a monitoring setup and edit its network,
 * server and measurement settings, then writes them back to the device. Start-up sends GetSettings
 * behind a blocking connect dialog. Every device reply arrives through the onDeviceCommandEvent
 * subscriber, which routes each command and status pair to a handler. Saving runs as a chain:
 * validate, write the UI into the working Device, send SetNetworkConfiguration when the network
 * settings changed, then send SetMeasurementConfiguration for Standalone. The device field, the
 * dataHolder copy and the two network snapshots carry state between these steps. Unconfigured
 * devices also go through a TimeSyncer round trip, with this activity answering its time requests.
 */
package com.soltador.skf_imx_8;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Parcelable;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.imx.communication.eventSystem.events.OnDeviceCommandEvent;
import com.soltador.skf_imx_8.customViews.viewgroups.HardwareDipSwitchesCard;
import com.soltador.skf_imx_8.customViews.viewgroups.IMxConnectionMethodCard;
import com.soltador.skf_imx_8.customViews.viewgroups.IMxDetailsCard;
import com.soltador.skf_imx_8.customViews.viewgroups.IMxNetworkConfigurationCard;
import com.soltador.skf_imx_8.customViews.viewgroups.MeasurementConfigurationType;
import com.soltador.skf_imx_8.customViews.viewgroups.SingleChoiceCard;
import com.soltador.skf_imx_8.customViews.viewgroups.SoftwareNetworkConfigurationCard;
import com.soltador.skf_imx_8.dataModels.ConfigurationTemplate;
import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataModels.Firmware;
import com.soltador.skf_imx_8.dataModels.IpAddress;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.MobileSettings;
import com.soltador.skf_imx_8.dataModels.ModbusConfig;
import com.soltador.skf_imx_8.dataModels.NetworkConfiguration;
import com.soltador.skf_imx_8.dataModels.TimeSyncConfiguration;
import com.soltador.skf_imx_8.dataModels.WifiSettings;
import com.soltador.skf_imx_8.dataModels.parsing.MeasurementConfigurationConverter;
import com.soltador.skf_imx_8.dataModels.parsing.MeasurementConfigurationParser;
import com.soltador.skf_imx_8.dataModels.parsing.MinimumFirmwareVersionRequired;
import com.soltador.skf_imx_8.dataModels.parsing.NetworkConfigurationParser;
import com.soltador.skf_imx_8.utils.StringUtilsKt;
import com.soltador.skf_imx_8.utils.Validation;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

@EActivity(R.layout.imx_configuration)
public class DeviceConfigurationActivity extends BaseActivity implements TimeSyncable {
    @ViewById
    Toolbar toolbar;
    @ViewById
    IMxDetailsCard detailsCard;
    @ViewById
    IMxNetworkConfigurationCard networkConfigurationCard;
    @ViewById
    SoftwareNetworkConfigurationCard softwareNetworkConfigurationCard;
    @ViewById
    MeasurementConfigurationType measurementConfigurationTypeCard;
    @ViewById
    SingleChoiceCard firmwareCard;
    @ViewById
    HardwareDipSwitchesCard hardwareDipSwitchesCard;

    /**
     * The checked states of these three radio buttons are the only input
     * getSelectedMonitoringSetup reads. changeConfigurationMethod sets all three explicitly, so
     * setting a setup in code keeps them consistent.
     */
    @ViewById
    RadioButton aptitudeConfiguration;

    @ViewById
    RadioButton localServerConfiguration;

    @ViewById
    RadioButton standaloneConfiguration;

    /**
     * The separators are hidden and shown together with the cards between them, in
     * setupViewsForUnconfiguredDevice and changeConfigurationMethod.
     */
    @ViewById
    View separator1;
    @ViewById
    View separator2;
    @ViewById
    View separator3;
    @ViewById
    View separator4;
    @ViewById
    View separator5;
    @ViewById
    View separator6;

    /**
     * A new TimeSyncer is created on each performTimeSync call.
     */
    private TimeSyncer timeSyncer;
    /**
     * Set to true when the user accepts setting the device time. onSyncComplete then reloads the
     * settings after a pause and clears the flag.
     */
    private boolean possibleRestart = false;

    /**
     * The working copy that the UI edits are written into at save time. It is replaced when
     * GetSettings completes and after firmware operations, and it is stored back in dataHolder
     * when loading or saving succeeds.
     */
    Device device;

    /**
     * Created by showProgressDialog, so it stays null until the first save starts. The
     * SetNetworkConfiguration and SetMeasurementConfiguration handlers call setMessage on it and
     * expect a save to have begun.
     */
    ProgressDialog progressDialog;
    /**
     * Shown while the settings load and during time sync. It is dismissed when settings arrive for
     * a configured device, or when the sync ends.
     */
    ProgressDialog connectDialog;
    /**
     * Receives the time results that onDeviceCommandEvent forwards. It must be set before a
     * TimeSyncGetTime or TimeSyncGetSetTime event arrives.
     */
    private TimeSyncableDelegate timeSyncableDelegate;
    /**
     * A clone of the device's network configuration, taken before any edits. saveConfiguration
     * compares it with the edited configuration to skip resending unchanged network settings.
     */
    private NetworkConfiguration originalNetworkConfigurationFromDevice;
    /**
     * The configuration of the network template last picked. When it is non-null,
     * hasNetworkTemplateBeenModified compares the UI against it before saving.
     */
    private NetworkConfiguration originalNetworkConfigurationFromTemplate;
    /**
     * The display name of the picked network template, shown in the title of the dialog that
     * confirms template changes.
     */
    private String selectedTemplateName;

    /**
     * Takes the current device from dataHolder, snapshots its network settings, hides the cards,
     * shows the connect dialog and requests the settings. The reply is handled in
     * onGetSettingsUpdated.
     */
    @AfterViews
    void afterViewsInjected() {
        device = dataHolder.getCurrentDevice();
        if(device.getNetworkConfiguration() != null) {
            try {
                // A clone is needed because updateNetworkConfigurationFromUI later changes the
                // device's own configuration object in place; a plain reference would always
                // compare equal. If cloning fails, the snapshot stays null and saveConfiguration
                // takes the send path.
                originalNetworkConfigurationFromDevice = device.getNetworkConfiguration().clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_cancel);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // All cards stay hidden until the settings arrive and a monitoring setup is known.
        setupViewsForUnconfiguredDevice();

        // Touches outside the dialog cannot cancel it, but the key listener cancels on back. The
        // cancel listener then calls super.onBackPressed, which leaves the screen without this
        // class's discard prompt.
        connectDialog = new ProgressDialog(DeviceConfigurationActivity.this);
        connectDialog.setMessage(getString(R.string.connecting));
        connectDialog.setCancelable(false);
        connectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                DeviceConfigurationActivity.super.onBackPressed();
            }
        });
        connectDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                }
                // Returning true consumes every key event, so the dialog does no default key
                // handling of its own.
                return true;
            }
        });
        connectDialog.show();

        // The reply arrives as an OnDeviceCommandEvent with the GetSettings command.
        sendGetSettings();
    }

    /**
     * Blocks the calling thread for 35000 ms, that is 35 seconds, before asking for the settings
     * again. It is called from onSyncComplete after the user accepted a time change.
     */
    public void sleepAndSendGetSettings() {
        try {
            Thread.sleep(35000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        sendGetSettings();
    }

    public void sendGetSettings(){
        // Once the activity is destroyed, no command is sent, so a delayed reload that finishes
        // after the screen closes does nothing.
        if(isDestroyed()) return;

        iMxCommunication.sendCommand(device.getRawDevice(), IMxDevice.Command.GetSettings);
    }

    /**
     * Wraps three callbacks for TimeSyncer: completion, dismissal, and a confirmation dialog that
     * reports the user's yes or no through the reply function it receives. TimeSyncer in turn
     * calls requestGetTime and requestSetTime on this activity.
     */
    private void performTimeSync() {

            timeSyncer = new TimeSyncer(this, new AppClock());

            Function0<Unit> onSyncComplete = new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // After an accepted time change, the connect dialog switches to the reloading
                    // message and the settings are fetched again after the pause. Clearing the
                    // flag makes a later completion just dismiss the dialog.
                    if (possibleRestart) {
                        connectDialog.setMessage(getString(R.string.reloading_imx_settings));
                        connectDialog.show();
                        sleepAndSendGetSettings();
                        possibleRestart = false;
                    } else {
                        connectDialog.dismiss();
                    }
                    return null;
                }
            };

            Function0<Unit> onSyncDismiss = new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    connectDialog.dismiss();
                    return null;
                }
            };

            Function1<Function1<? super Boolean, Unit>, Unit> onConfirmTime = new Function1<Function1<? super Boolean, Unit>, Unit>() {
                @Override
                public Unit invoke(Function1<? super Boolean, Unit> userReply) {
                    // The message shows the device's reported time as a medium date and short time
                    // in the UI locale, followed by the short name of the default time zone.
                    AlertDialog.Builder builder = new AlertDialog.Builder(DeviceConfigurationActivity.this, R.style.AlertDialogStyle);
                    Date date = device.getRawDevice().getTimeSyncIMXTime();

                    DateFormat df = DateFormat.getDateTimeInstance(
                            DateFormat.MEDIUM,
                            DateFormat.SHORT,
                            getResources().getConfiguration().locale
                    );

                    Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), getResources().getConfiguration().locale);
                    calendar.setTime(date);
                    TimeZone timeZone = calendar.getTimeZone();
                    // A non-zero DST offset at that instant selects the daylight name. For
                    // example, an offset of 3600000 ms on a summer date gives the summer
                    // abbreviation of the zone.
                    boolean daylight = (calendar.get(Calendar.DST_OFFSET) != 0);

                    String timeZoneName = timeZone.getDisplayName(daylight, TimeZone.SHORT);

                    String timeFormatted = df.format(date) + " (" + timeZoneName + ")";

                    builder.setMessage( getResources().getString(R.string.time_sync_alert_message, timeFormatted) );

                    builder.setNegativeButton(R.string.time_sync_alert_negative_button_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining reports false and leaves possibleRestart as it was, so
                            // completion only dismisses the connect dialog.
                            userReply.invoke(false);
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.time_sync_alert_positive_button_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is set before the reply is invoked, so onSyncComplete sees
                            // it even if the reply leads straight to completion.
                            possibleRestart = true;
                            userReply.invoke(true);
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    return null;
                }
            };
            timeSyncer.performTimeSync(onSyncComplete, onSyncDismiss, onConfirmTime);
    }

    @Override
    public void requestGetTime() {
        // The device's answer is handled in the TimeSyncGetTime branch of onDeviceCommandEvent,
        // which forwards a success or error result to the delegate.
        iMxCommunication.sendCommand(device.getRawDevice(), IMxDevice.Command.TimeSyncGetTime);
    }

    @Override
    public void requestSetTime(Date date) {
        // Completion is reported through the TimeSyncGetSetTime branch of onDeviceCommandEvent as
        // didSetTimeResult.
        iMxCommunication.sendCommand(device.getRawDevice(), IMxDevice.Command.TimeSyncGetSetTime);
    }

    @Override
    public TimeSyncableDelegate getTimeSyncableDelegate() {
        return timeSyncableDelegate;
    }

    @Override
    public void setTimeSyncableDelegate(TimeSyncableDelegate delegate) {
        this.timeSyncableDelegate = delegate;
    }

    /**
     * Every status except Disconnected updates the connect dialog text. Complete rebuilds the
     * Device from the raw device, starts time sync for an unconfigured device or closes the dialog
     * for a configured one, then fills the UI. Each failure status shows a snackbar and leaves the
     * screen.
     */
    private void onGetSettingsUpdated(IMxDevice.CommandEvent updateStatus, IMxDevice imxDevice) {
        if(updateStatus != IMxDevice.CommandEvent.Disconnected) {
            connectDialog.setMessage(getStringForUpdateStatus(updateStatus));
        }

        switch (updateStatus) {
            case Complete:
                try {
                    // If the constructor throws AdjacentChannelException, device keeps its earlier
                    // value from dataHolder, and that value is stored again below.
                    device = new Device(imxDevice);
                } catch (MeasurementConfigurationParser.AdjacentChannelException e) {
                }
                dataHolder.setCurrentDevice(device);
                if(!device.isConfigured()) {
                    performTimeSync();
                } else {
                    connectDialog.dismiss();
                }

                afterConfigurationRetrieved();
                break;
            case FailedTimeout:
            case FailedNoConnection:
            case FailedNoNetwork:
            case Failed:
                showSnackbar(getString(R.string.error_could_not_connect_to_imx));
                connectDialog.cancel();
                super.onBackPressed();
                break;
            // Any other status, including Disconnected, is treated as intermediate and leaves the
            // dialog open.
            default:
                // just wait
        }
    }

    /**
     * Gives a device without a measurement configuration a default one for its type, with Modbus
     * enabled as a TCP slave with id 1. populateData and saveConfiguration read this configuration
     * without checking it for null.
     */
    private void afterConfigurationRetrieved() {
        if(device.getMeasurementConfiguration() == null) {
            device.setMeasurementConfiguration(new MeasurementConfiguration(getDeviceType()));
            ModbusConfig config = new ModbusConfig();
            config.setState(ModbusConfig.ModbusState.Slave);
            config.setModbusType(ModbusConfig.ModbusType.TCP);
            config.setModbusEnabled(true);
            config.setSlaveIdNumber(1);
            device.getMeasurementConfiguration().setModbusConfig(config);
        }
        populateData();
    }

    /**
     * Sets the firmware card to a placeholder, wires the card listeners and hides every card and
     * separator. The ID and IP fields are prefilled from the values saveConfiguration stored on
     * the last save.
     */
    private void setupViewsForUnconfiguredDevice() {
        firmwareCard.initialize(
                getString(R.string.imx_firmware),
                getString(R.string.firmware_version),
                getString(R.string.not_specified),
                "firmwareCell"
        );
        firmwareCard.setOnRowClickedListener(firmwareRowListener);
        separator1.setVisibility(View.GONE);
        hardwareDipSwitchesCard.setVisibility(View.GONE);
        separator2.setVisibility(View.GONE);
        detailsCard.setVisibility(View.GONE);
        separator3.setVisibility(View.GONE);
        networkConfigurationCard.setVisibility(View.GONE);
        separator4.setVisibility(View.GONE);
        softwareNetworkConfigurationCard.setVisibility(View.GONE);
        separator5.setVisibility(View.GONE);
        measurementConfigurationTypeCard.setVisibility(View.GONE);
        separator6.setVisibility(View.GONE);
        firmwareCard.setVisibility(View.GONE);

        networkConfigurationCard.setMethodConnectionActionListener(connectionMethodActionListener);
        measurementConfigurationTypeCard.setMeasurementConfigurationActionListener(measurementConfigurationActionListener);

        String lastId = dataHolder.getLastId();
        // An empty string is treated like null, so the field keeps its default.
        if(lastId != null && lastId.length() > 0) {
            detailsCard.setImxIdField(lastId);
        }

        String[] lastIp = dataHolder.getLastIp();
        // The IP is applied only when exactly four parts were stored, for example
        // ["192","168","1","10"].
        if(lastIp != null && lastIp.length == 4) {
            networkConfigurationCard.setIpAddress(lastIp[0], lastIp[1], lastIp[2], lastIp[3]);
        }
    }

    /**
     * Fills the cards from the device. The title is "Edit <name>" when a name exists, otherwise
     * the default text. A known monitoring setup also reveals the matching cards and checks its
     * radio button; with none, the cards stay hidden until the user picks one.
     */
    private void populateData() {
        if(device == null) {
            return;
        }

        // Concatenating with "" turns the numeric id into the field text, so 42 becomes "42".
        detailsCard.setImxIdField(device.getId() + "");
        if (device.getName() != null) {
            getSupportActionBar().setTitle("Edit "+device.getName());
            detailsCard.setImxNameField(device.getName());
        } else {
            getSupportActionBar().setTitle(R.string.edit_imx);
        }

        if(device.getMonitoringSetup() != null){
            if (device.getMonitoringSetup() == Device.MonitoringSetup.Standalone){
                networkConfigurationCard.setTimeSyncAvailable(true);
            }
        }

        // getMeasurementConfiguration is non-null here because afterConfigurationRetrieved ran
        // first.
        networkConfigurationCard.populateData(device.getNetworkConfiguration(), device.getMeasurementConfiguration().getTimeSyncConfiguration(), device.getDeviceType());
        softwareNetworkConfigurationCard.populateData(device.getNetworkConfiguration());
        measurementConfigurationTypeCard.populateData(device.getMeasurementConfiguration());

        if(device.getMonitoringSetup() != null) {
            changeConfigurationMethod(device.getMonitoringSetup());
        }

        setupFirmwareCard();
    }

    /**
     * Without firmware information on the device, the card keeps its earlier contents. With no
     * firmware list, the status is "unavailable" and the card stops being clickable. It is "update
     * available" when isVersionGreaterThan ranks the latest version above the device's, and "up to
     * date" otherwise, which includes a non-empty list with no latest entry.
     */
    void setupFirmwareCard() {
        if(this.device.getFirmware() == null) return;
        Firmware latestFirmware = dataHolder.getLatestFirmware();
        String firmwareStatus;
        if (dataHolder.getFirmwareList() == null || dataHolder.getFirmwareList().isEmpty()) {
            firmwareStatus = getString(R.string.firmwares_unavailable);
            firmwareCard.setClickable(false);
        } else if(latestFirmware != null &&
                StringUtilsKt.isVersionGreaterThan(latestFirmware.getVersion(), device.getFirmware().getVersion())
        ) {
            firmwareStatus = getString(R.string.update_available);
        } else {
            firmwareStatus = getString(R.string.up_to_date);
        }
        firmwareCard.initialize(
                getString(R.string.imx_firmware),
                device.getFirmware().getDisplayName(this),
                firmwareStatus,
                "firmwareCell"
        );
    }

    /**
     * While a save is in progress, back only closes the progress dialog. Otherwise a yes or no
     * prompt decides whether to leave and drop the unsaved edits.
     */
    @Override
    public void onBackPressed() {
        if(progressDialog != null && progressDialog.isShowing()) {
            dismissProgressDialog();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(DeviceConfigurationActivity.this, R.style.AlertDialogStyle);
            builder.setMessage(getString(R.string.discard_changes));
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    DeviceConfigurationActivity.super.onBackPressed();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Each radio button id maps to one monitoring setup, which changeConfigurationMethod then
     * applies.
     */
    @Click({R.id.aptitudeConfiguration, R.id.localServerConfiguration, R.id.standaloneConfiguration})
    void configurationMethodClicked(View view) {
        switch(view.getId()) {
            case R.id.aptitudeConfiguration:
                changeConfigurationMethod(Device.MonitoringSetup.InitiatedCommunication);
                break;
            case R.id.localServerConfiguration:
                changeConfigurationMethod(Device.MonitoringSetup.SoftwareInitiated);
                break;
            case R.id.standaloneConfiguration:
                changeConfigurationMethod(Device.MonitoringSetup.Standalone);
                break;
        }
    }

    /**
     * Shows the cards shared by every setup, then sets each setup's fields.
     * InitiatedCommunication: name hidden, ID editable, server card shown, measurement card
     * hidden, no time sync. SoftwareInitiated: name hidden, ID disabled, server and measurement
     * cards hidden. Standalone: name and measurement card shown, time sync available. The last two
     * also show the IP section and replace a Mobile connection with Ethernet.
     */
    private void changeConfigurationMethod(Device.MonitoringSetup configurationMethod) {
        separator1.setVisibility(View.VISIBLE);
        // separator2 belongs to the hidden DIP-switch card and stays hidden in every setup.
        separator2.setVisibility(View.GONE);
        detailsCard.setVisibility(View.VISIBLE);
        separator3.setVisibility(View.VISIBLE);
        networkConfigurationCard.setVisibility(View.VISIBLE);
        separator4.setVisibility(View.VISIBLE);

        switch(configurationMethod) {
            case InitiatedCommunication:
                detailsCard.hideName();
                detailsCard.enableId();
                aptitudeConfiguration.setChecked(true);
                localServerConfiguration.setChecked(false);
                standaloneConfiguration.setChecked(false);
                // Add software network information
                softwareNetworkConfigurationCard.setVisibility(View.VISIBLE);
                networkConfigurationCard.setTimeSyncAvailable(false);
                separator5.setVisibility(View.VISIBLE);
                measurementConfigurationTypeCard.setVisibility(View.GONE);
                separator6.setVisibility(View.GONE);
                break;
            case SoftwareInitiated:
                detailsCard.hideName();
                detailsCard.disableId();
                localServerConfiguration.setChecked(true);
                aptitudeConfiguration.setChecked(false);
                standaloneConfiguration.setChecked(false);
                softwareNetworkConfigurationCard.setVisibility(View.GONE);
                networkConfigurationCard.setTimeSyncAvailable(false);
                separator5.setVisibility(View.GONE);
                measurementConfigurationTypeCard.setVisibility(View.GONE);
                separator6.setVisibility(View.GONE);
                networkConfigurationCard.setIPSelectionSectionVisible(true);

                // Reads the device's network configuration, so it must be non-null here. The card
                // subtitle is updated so it matches the Ethernet method written into the device.
                if(device.getNetworkConfiguration().getConnectionMethod() == NetworkConfiguration.ConnectionMethod.Mobile){
                    device.getNetworkConfiguration().setConnectionMethod(NetworkConfiguration.ConnectionMethod.Ethernet);
                    networkConfigurationCard.setConnectionMethodSubtitleText(NetworkConfiguration.ConnectionMethod.Ethernet.getReadableString(this));
                }
                break;
            case Standalone:
                detailsCard.showName();
                detailsCard.enableId();
                standaloneConfiguration.setChecked(true);
                localServerConfiguration.setChecked(false);
                aptitudeConfiguration.setChecked(false);
                softwareNetworkConfigurationCard.setVisibility(View.GONE);
                networkConfigurationCard.setTimeSyncAvailable(true);
                separator5.setVisibility(View.GONE);
                measurementConfigurationTypeCard.setVisibility(View.VISIBLE);
                separator6.setVisibility(View.VISIBLE);
                networkConfigurationCard.setIPSelectionSectionVisible(true);

                if(device.getNetworkConfiguration().getConnectionMethod() == NetworkConfiguration.ConnectionMethod.Mobile){
                    device.getNetworkConfiguration().setConnectionMethod(NetworkConfiguration.ConnectionMethod.Ethernet);
                    networkConfigurationCard.setConnectionMethodSubtitleText(NetworkConfiguration.ConnectionMethod.Ethernet.getReadableString(this));
                }
                break;
            default:
        }

        // The firmware card appears once any setup has been applied.
        firmwareCard.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the network template picker with a shared-element transition.
     * NETWORK_TEMPLATE_REQUEST_CODE tags the result, which carries the template
     * onNetworkTemplateSelected reads.
     */
    void networkTemplateButtonClicked() {
        NetworkTemplateSelectionActivity_.intent(this)
                .withOptions(ActivityOptionsCompat
                        .makeSceneTransitionAnimation(this, getSharedElementsArray())
                        .toBundle())
                .startForResult(NETWORK_TEMPLATE_REQUEST_CODE);
    }

    /**
     * Implemented below and passed to the network card, which calls it when its connection-method
     * row is tapped.
     */
    public interface ConnectionMethodActionListener {
        void onConnectionMethodRowClicked();
    }

    /**
     * Sends the current network configuration and the selected setup to the connection-method
     * screen. The configuration is sent under the same network_configuration_tag key that
     * onConnectionMethodSelected reads back.
     */
    ConnectionMethodActionListener connectionMethodActionListener = new ConnectionMethodActionListener() {
        @Override
        public void onConnectionMethodRowClicked() {
            ConnectionMethodActivity_.intent(DeviceConfigurationActivity.this)
                    .extra("network_configuration_tag", (Parcelable) device.getNetworkConfiguration())
                    .extra("monitor_setup_tag", getSelectedMonitoringSetup())
                    .withOptions(ActivityOptionsCompat
                            .makeSceneTransitionAnimation(DeviceConfigurationActivity.this, getSharedElementsArray())
                            .toBundle())
                    .startForResult(CONNECTION_METHOD_REQUEST_CODE);
        }
    };

    /**
     * Copies only the Wi-Fi settings, mobile settings and connection method into the device's
     * configuration, leaving addresses and server fields untouched. It also updates the card
     * subtitle. The IP section is hidden for Mobile and shown for Ethernet or Wi-Fi.
     */
    private void setupConnectionMethod(NetworkConfiguration configuration) {
        device.getNetworkConfiguration().setWifiSettings(configuration.getWifiSettings());
        device.getNetworkConfiguration().setMobileSettings(configuration.getMobileSettings());

        NetworkConfiguration.ConnectionMethod method = configuration.getConnectionMethod();
        device.getNetworkConfiguration().setConnectionMethod(method);
        networkConfigurationCard.setConnectionMethodSubtitleText(method.getReadableString(this));
        networkConfigurationCard.setTimeSyncAvailable(networkConfigurationCard.isTimeSyncAvailable());
        switch (method) {
            case Mobile:
                networkConfigurationCard.setIPSelectionSectionVisible(false);
                break;
            case Ethernet:
            case Wifi:
                networkConfigurationCard.setIPSelectionSectionVisible(true);
                break;
        }
    }

    /**
     * Expects data to carry a NetworkConfiguration under network_configuration_tag. The result
     * code is not read.
     */
    void onConnectionMethodSelected(int resultCode, Intent data) {
        NetworkConfiguration configuration = data.getParcelableExtra("network_configuration_tag");
        setupConnectionMethod(configuration);
    }

    /**
     * Replaces the whole measurement configuration with the template's and shows the template name
     * and Modbus title on the card. If data or the template is null, the NullPointerException is
     * caught and logged before the configuration is replaced.
     */
    void onMachineTemplateSelected(int resultCode, Intent data) {
        Log.d("SKF IMx-8", "Machine template chosen");
        try {
            ConfigurationTemplate template = data.getParcelableExtra("measurement_configuration_tag");
            device.setMeasurementConfiguration(template.getMeasurementConfiguration());
            measurementConfigurationTypeCard.setTemplateName(template.getDisplayName());
            measurementConfigurationTypeCard.setModbusTitle(device.getMeasurementConfiguration().getModbusConfig());
        } catch (NullPointerException e) {
            Log.d("SKF IMx-8", "No template selected");
        }
    }

    /**
     * A null data is ignored and nothing changes. A template without a network configuration shows
     * an alert and also changes nothing.
     */
    void onNetworkTemplateSelected(int resultCode, Intent data) {
        if (data == null) { return; }

        ConfigurationTemplate networkTemplate = data.getParcelableExtra("network_configuration_tag");
        NetworkConfiguration configuration = networkTemplate.getNetworkConfiguration();

        if (configuration == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            builder.setMessage("Could not read template, there might be something wrong with it.");
            builder.setNegativeButton(R.string.ok, (dialog, id) -> {
                dialog.dismiss();
            });
            builder.show();
            return;
        }

        // Kept as a reference, not a clone; hasNetworkTemplateBeenModified compares it with a
        // fresh configuration built from the UI.
        originalNetworkConfigurationFromTemplate = configuration;
        selectedTemplateName = networkTemplate.getDisplayName();

        detailsCard.setImxIdField("" + configuration.getMasconIdentity());
        // changeConfigurationMethod runs first so the cards are visible and the right radio button
        // is checked. It may switch a Mobile device to Ethernet, but setupConnectionMethod runs
        // last and writes the template's own method over that.
        changeConfigurationMethod(configuration.getMonitoringSetup());
        networkConfigurationCard.populateData(configuration, device.getMeasurementConfiguration().getTimeSyncConfiguration(), device.getDeviceType());
        softwareNetworkConfigurationCard.populateData(configuration);
        setupConnectionMethod(configuration);
    }

    /**
     * DONT_UPDATE keeps the current measurement configuration. Any other result code replaces it
     * with the one returned in data.
     */
    void onMeasurementConfigurationFinished(int resultCode, Intent data) {
        Log.d("SKF IMx-8", "Measurement configuration done");
        if (resultCode != DONT_UPDATE) {
            device.setMeasurementConfiguration((MeasurementConfiguration) data.getParcelableExtra("measurement_configuration_tag"));
        }
    }

    /**
     * The Modbus settings change only when the result carries modbus_tag, so a screen closed
     * without a reply keeps the old settings.
     */
    void onModbusCommunicationSetup(int resultCode, Intent data) {
        if(data != null && data.hasExtra("modbus_tag")) {
            ModbusConfig config = data.getParcelableExtra("modbus_tag");
            device.getMeasurementConfiguration().setModbusConfig(config);
        }
    }

    /**
     * The firmware screen may replace the current device in dataHolder, so it is reloaded before
     * the card is refreshed.
     */
    void onFirmwareOperationsFinished(int resultCode, Intent data) {
        if (dataHolder.getCurrentDevice() != null){
            device = dataHolder.getCurrentDevice();
        }
        setupFirmwareCard();
    }

    /**
     * A valid configuration goes to the template-change prompt when the UI differs from the picked
     * template, and straight to the save confirmation otherwise. An invalid one shows the first
     * error as a critical snackbar.
     */
    void onSetupDone() {
        hideKeyboard(this);
        Validation validation = this.validateConfiguration();
        if(validation.isValid()) {
            if (this.hasNetworkTemplateBeenModified()) {
                showConfirmTemplateChanges(this.selectedTemplateName);
            } else {
                this.showSaveConfirmationDialog();
            }
        } else {
            showSnackbar(validation.getErrorMessage(), BaseActivity.SnackbarStatus.critical);
        }
    }

    /**
     * Touches outside cannot cancel it. OK opens the progress dialog before saveConfiguration,
     * because the status handlers write into progressDialog.
     */
    void showSaveConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceConfigurationActivity.this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.save_and_update_imx));
        builder.setMessage(R.string.save_imx_content);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showProgressDialog();
                saveConfiguration();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Writes the UI into the given configuration. With DHCP on, its static address fields are left
     * as they were. The connection method comes from the device's configuration, where
     * setupConnectionMethod put it. Mobile forces DHCP on. The unused Wi-Fi or mobile settings are
     * reset to defaults, and the used ones are cloned so the target shares no settings object with
     * the device's configuration.
     */
    private void updateNetworkConfigurationFromUI(NetworkConfiguration configuration) {
        configuration.setUseDHCP(networkConfigurationCard.isDHCP());
        if (!networkConfigurationCard.isDHCP()) {
            configuration.setIpAddress(networkConfigurationCard.getIpAddress());
            configuration.setSubnetMask(networkConfigurationCard.getSubnetMask());
            configuration.setGateWay(networkConfigurationCard.getGateway());
            configuration.setDns(networkConfigurationCard.getDNS());
        }

        NetworkConfiguration currentConf = device.getNetworkConfiguration();
        configuration.setConnectionMethod(currentConf.getConnectionMethod());

        switch (configuration.getConnectionMethod()) {
            case Mobile:
                configuration.setWifiSettings(WifiSettings.Companion.defaultWifi());
                configuration.setMobileSettings(currentConf.getMobileSettings().clone());
                configuration.setUseDHCP(true);
                break;
            case Ethernet:
                configuration.setWifiSettings(WifiSettings.Companion.defaultWifi());
                configuration.setMobileSettings(MobileSettings.Companion.defaultMobile());
                break;
            case Wifi:
                configuration.setMobileSettings(MobileSettings.Companion.defaultMobile());
                configuration.setWifiSettings(currentConf.getWifiSettings().clone());
                break;
        }

        // Software config
        if (softwareNetworkConfigurationCard.getVisibility() == View.VISIBLE) {
            if(softwareNetworkConfigurationCard.isServerIp()) {
                configuration.setServerAddress(softwareNetworkConfigurationCard.getServerIpAddress());
            } else {
                configuration.setServerName(softwareNetworkConfigurationCard.getServerName());
            }
            configuration.setServerPort(softwareNetworkConfigurationCard.getServerPort());
            if(softwareNetworkConfigurationCard.isFailoverAliasEnabled()) {
                if(softwareNetworkConfigurationCard.isFailoveraliasServerIp()) {
                    configuration.setFailoverAliasServerAddress(softwareNetworkConfigurationCard.getFailoveraliasServerIpAddress());
                } else {
                    configuration.setFailoverAliasServerName(softwareNetworkConfigurationCard.getFailoveraliasServerName());
                }
                configuration.setFailoverAliasServerPort(softwareNetworkConfigurationCard.getFailoveraliasServerPort());
            } else {
                configuration.setFailoverAliasServerName("");
                configuration.setFailoverAliasServerPort(0);
            }
        }

        // Values specific to each setup are applied after the UI: SoftwareInitiated gets server
        // name "*" and no failover alias, and Standalone gets an empty server address.
        // InitiatedCommunication keeps what the card supplied.
        switch (getSelectedMonitoringSetup()) {
            case SoftwareInitiated:
                configuration.setServerName("*");
                configuration.setFailoverAliasServerName("");
                configuration.setFailoverAliasServerPort(0);
                break;
            case Standalone:
                configuration.setServerAddress("");
                break;
        }

        // Any setup other than SoftwareInitiated expects the ID field to hold a decimal integer;
        // for example "12" gives identity 12, and text that is not a number makes parseInt throw
        // NumberFormatException.
        if(getSelectedMonitoringSetup() == Device.MonitoringSetup.SoftwareInitiated) {
            configuration.setMasconIdentity(0);
        } else {
            configuration.setMasconIdentity(Integer.parseInt(detailsCard.getIMxId()));
        }
    }

    /**
     * Stores the ID and IP for the next visit, then writes the setup, network, time sync, ID and
     * name into the device. When the network configuration equals the start snapshot, it skips the
     * network send. Otherwise it sends SetNetworkConfiguration, and
     * onSetNetworkConfigurationUpdated continues the chain.
     */
    void saveConfiguration() {
        // Saving some fields to return to the network setup page later
        dataHolder.setLastId(detailsCard.getIMxId());
        dataHolder.setLastIp(networkConfigurationCard.getIpParts());

        device.setMonitoringSetup(getSelectedMonitoringSetup());
        if (device.getNetworkConfiguration() == null) {
            device.setNetworkConfiguration(new NetworkConfiguration());
        }

        this.updateNetworkConfigurationFromUI(device.getNetworkConfiguration());

        if (device.getMeasurementConfiguration().getTimeSyncConfiguration() == null) {
            device.getMeasurementConfiguration().setTimeSyncConfiguration(new TimeSyncConfiguration());
        }

        // Static addressing with time sync also stores the NTP server address. The block below
        // sets the sync type again. For example, DHCP on with sync on gives type DHCP and leaves
        // the stored NTP address unchanged.
        if (!networkConfigurationCard.isDHCP() && networkConfigurationCard.isTimeSyncActivated()) {
            device.getMeasurementConfiguration().getTimeSyncConfiguration().setSyncType(TimeSyncConfiguration.TimeSyncType.ServerIp);
            device.getMeasurementConfiguration().getTimeSyncConfiguration().setIpAddress(new IpAddress(networkConfigurationCard.getNTP()));
        }

        if (networkConfigurationCard.isTimeSyncActivated()) {
            if (networkConfigurationCard.isDHCP()) {
                device.getMeasurementConfiguration().getTimeSyncConfiguration().setSyncType(TimeSyncConfiguration.TimeSyncType.DHCP);
            } else {
                device.getMeasurementConfiguration().getTimeSyncConfiguration().setSyncType(TimeSyncConfiguration.TimeSyncType.ServerIp);
            }
        } else {
            device.getMeasurementConfiguration().getTimeSyncConfiguration().setSyncType(TimeSyncConfiguration.TimeSyncType.Disabled);
        }

        device.getMeasurementConfiguration().applyThresholdSettingsToMeasurementPoints();

        // The same ID parsing rule as in updateNetworkConfigurationFromUI applies to the device
        // id.
        if(device.getMonitoringSetup() == Device.MonitoringSetup.SoftwareInitiated) {
            device.setId(0);
        } else {
            device.setId(Integer.parseInt(detailsCard.getIMxId()));
        }
        device.setName(detailsCard.getIMxName());

        // A null snapshot, because the device had no network configuration at start or cloning
        // failed, always takes the send path. An unchanged configuration goes straight to the
        // measurement send for Standalone, or finishes at once for the other setups.
        if (originalNetworkConfigurationFromDevice != null && originalNetworkConfigurationFromDevice.equals(device.getNetworkConfiguration())) {
            if (device.getMonitoringSetup() == Device.MonitoringSetup.Standalone) {
                saveMeasurementConfiguration();
            } else {
                onDataSaved(true);
            }
        } else {
            // Try to send network configuration and await result
            try {
                IMxDevice rawDevice = device.getRawDevice();

                // Builds the version text "A <versionName> <code>". A version code longer than 8
                // digits keeps everything from index 4, so 123456789 gives "56789". Shorter codes
                // are kept whole.
                PackageInfo pInfo = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0);
                String versionName = pInfo.versionName;
                int versionInt = pInfo.versionCode;
                String versionCode = "" + versionInt;
                if(versionCode.length() > 8) {
                    versionCode = versionCode.substring(4);
                }
                String version = "A " + versionName + " " + versionCode;

                ByteBuffer data = NetworkConfigurationParser.generate(device.getNetworkConfiguration(), device.getDeviceType(), version);

                try {
                    // Polls every 500 ms until the device reports no command in progress, so the
                    // new command does not overlap one in flight. Any exception, such as an
                    // interrupt, ends the wait and the send goes ahead.
                    while (rawDevice.getCurrentCommand() != IMxDevice.Command.None) {
                        Log.d("SKF IMx-8", "Waiting for idle IMxDevice before sending new config");
                        Thread.sleep(500);
                    }
                } catch (Exception e) {
                    // do nothing
                }
                iMxCommunication.sendCommand(rawDevice, IMxDevice.Command.SetNetworkConfiguration, data);
            } catch (Exception e){
                e.printStackTrace();
                dismissProgressDialog();
            }
        }
    }

    /**
     * A new dialog is made on each save. The screen is kept on until dismissProgressDialog clears
     * the flag. Back cancels the dialog through the key listener, and the cancel listener calls
     * dismissProgressDialog.
     */
    void showProgressDialog() {
        progressDialog = new ProgressDialog(DeviceConfigurationActivity.this);
        progressDialog.setMessage(getString(R.string.saving_configuration));
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dismissProgressDialog();
            }
        });
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                }
                return true;
            }
        });

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressDialog.show();
    }

    /**
     * Before the first save progressDialog is null and nothing happens. Later calls clear the
     * keep-screen-on flag and dismiss the existing dialog.
     */
    void dismissProgressDialog() {
        if(progressDialog != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progressDialog.dismiss();
        }
    }

    /**
     * Otto calls this for each OnDeviceCommandEvent. It walks the command and status pairs the
     * device returns and sends each to the handler for its command. Time sync results are passed
     * to timeSyncableDelegate after the device's events are cleared. Pairs for any other command
     * are ignored.
     */
    @Subscribe
    public void onDeviceCommandEvent(OnDeviceCommandEvent event) {
        IMxDevice imxDevice = event.getDevice();
        for(Pair pair : imxDevice.getCommandEvents(true)) {
            if(pair.first == IMxDevice.Command.SetMeasurementConfiguration) {
                onSetMeasurementConfigurationUpdated((IMxDevice.CommandEvent) pair.second, event.getDevice());
            } else if(pair.first == IMxDevice.Command.SetNetworkConfiguration) {
                onSetNetworkConfigurationUpdated((IMxDevice.CommandEvent) pair.second, event.getDevice());
            } else if (pair.first == IMxDevice.Command.GetSettings) {
                onGetSettingsUpdated((IMxDevice.CommandEvent) pair.second, event.getDevice());
            } else if (pair.first == IMxDevice.Command.TimeSyncGetTime) {
                imxDevice.clearCommandEvents();
                if(pair.second == IMxDevice.CommandEvent.Complete) {
                    timeSyncableDelegate.didReceiveTimeResult(new TimeSyncResult.Success(imxDevice.getTimeSyncIMXTime()));
                } else {
                    timeSyncableDelegate.didReceiveTimeResult(new TimeSyncResult.Error(TimeSyncError.UNKNOWN_ERROR));
                }
            } else if (pair.first == IMxDevice.Command.TimeSyncGetSetTime) {
                imxDevice.clearCommandEvents();
                timeSyncableDelegate.didSetTimeResult();
            }
        }
    }

    /**
     * When no button is checked this reports Standalone. validateChoice refuses to save in that
     * state before this value is used.
     */
    private Device.MonitoringSetup getSelectedMonitoringSetup() {
        if(aptitudeConfiguration.isChecked()) {
            return Device.MonitoringSetup.InitiatedCommunication;
        } else if(localServerConfiguration.isChecked()) {
            return Device.MonitoringSetup.SoftwareInitiated;
        } else {
            return Device.MonitoringSetup.Standalone;
        }
    }

    /**
     * Complete clears the message. A Standalone save then continues with the measurement
     * configuration and keeps the progress dialog open, while the other setups finish at once.
     * Every failure status, including FailedInvalid, reports an unsaved result, and other statuses
     * wait.
     */
    private void onSetNetworkConfigurationUpdated(IMxDevice.CommandEvent updateStatus, IMxDevice imxDevice) {
        if(updateStatus != IMxDevice.CommandEvent.Disconnected) {
            progressDialog.setMessage(getStringForUpdateStatus(updateStatus));
        }

        switch (updateStatus) {
            case Complete:
                progressDialog.setMessage("");
                if(device.getMonitoringSetup() == Device.MonitoringSetup.Standalone) {
                    saveMeasurementConfiguration();

                } else {
                    onDataSaved(true);
                }

                break;
            case FailedTimeout:
            case FailedNoConnection:
            case FailedNoNetwork:
            case Failed:
            case FailedInvalid:
                onDataSaved(false);
                break;
            default:
                // just wait
        }
    }

    /**
     * A measurement configuration that came from a template is sent as its raw text, updated with
     * the name field and the Modbus settings. Any other is converted to the standalone text
     * format. The text is sent UTF-8 encoded once the device is idle.
     */
    private void saveMeasurementConfiguration() {
        try {
            IMxDevice rawDevice = device.getRawDevice();
            MeasurementConfigurationConverter measurementConfigurationConverter = new MeasurementConfigurationConverter();
            String template = "";
            if(device.getMeasurementConfiguration().isFromTemplate()) {
                String rawTemplate = device.getMeasurementConfiguration().getRawTemplateString();
                template = measurementConfigurationConverter.updateTemplate(rawTemplate, detailsCard.getIMxName(), device.getMeasurementConfiguration().getModbusConfig());
            } else {
                template = measurementConfigurationConverter.convertToStandaloneFormat(device.getMeasurementConfiguration(), false, device.getDeviceType());
            }

            Charset charset = Charset.forName("UTF-8");
            CharsetEncoder encoder = charset.newEncoder();
            // CharsetEncoder.encode reports unmappable input, such as a lone surrogate, by
            // throwing CharacterCodingException. That is reported as an unsaved result instead of
            // sending anything.
            ByteBuffer ints = encoder.encode(CharBuffer.wrap(template));
            Log.d("SKF IMx-8", template);
            try {
                while (rawDevice.getCurrentCommand() != IMxDevice.Command.None) {
                    Log.d("SKF IMx-8", "Waiting for idle IMxDevice before sending new config");
                    Thread.sleep(500);
                }
            } catch (Exception e) {
                // do nothing
            }
            iMxCommunication.sendCommand(device.getRawDevice(), IMxDevice.Command.SetMeasurementConfiguration, ints);
        } catch (CharacterCodingException e) {
            onDataSaved(false);
        }
    }

    /**
     * The last step of a Standalone save. Complete finishes the save, each failure status reports
     * it as unsaved, and other statuses keep the progress dialog open with their message.
     */
    private void onSetMeasurementConfigurationUpdated(IMxDevice.CommandEvent updateStatus, IMxDevice imxDevice) {
        if(updateStatus != IMxDevice.CommandEvent.Disconnected) {
            progressDialog.setMessage(getStringForUpdateStatus(updateStatus));
        }
        switch (updateStatus) {
            case Complete:
                onDataSaved(true);
                break;
            case FailedTimeout:
            case FailedNoConnection:
            case FailedNoNetwork:
            case Failed:
            case FailedInvalid:
                onDataSaved(false);
                break;
            default:
                // just wait
        }
    }

    /**
     * A success marks the device configured, stores it in dataHolder, opens the summary and
     * finishes this screen. A failure shows a critical snackbar and keeps every edit so the save
     * can be retried.
     */
    void onDataSaved(boolean dataSaved) {
        dismissProgressDialog();
        if(dataSaved) {
            device.setConfigured(true);
            dataHolder.setCurrentDevice(device);
            goToSummary();
            finish();
        } else {
            showSnackbar(getString(R.string.device_configuration_not_saved), BaseActivity.SnackbarStatus.critical);
        }
    }

    /**
     * Returns at once when no monitoring setup is chosen. After that, a later card result replaces
     * the current one only while it is still valid, so the first card failure is kept. The size,
     * template and firmware checks that follow call setErrorMessage on the same object whatever
     * came before.
     */
    private Validation validateConfiguration() {

        Validation validation = this.validateChoice();
        if(!validation.isValid()) {
            return validation;
        }

        Validation detailsValidation = detailsCard.validate();
        if (softwareNetworkConfigurationCard.getVisibility() == View.VISIBLE) {
            Validation serverConfigurationValidation = softwareNetworkConfigurationCard.validate();
            if(detailsValidation.isValid()) {
                detailsValidation = serverConfigurationValidation;
            }
        }

        if(networkConfigurationCard.getVisibility() == View.VISIBLE) {
            Validation networkValidation = null;
            if (softwareNetworkConfigurationCard.getVisibility() == View.VISIBLE) {
                // With a server name, the network card validates with the name flag and no IP.
                // With a server IP, that IP is passed so it can be checked against the network
                // settings.
                boolean serverName = false;
                IpAddress serverIp = null;
                if(softwareNetworkConfigurationCard.isServerIp()) {
                    serverName = false;
                    serverIp = new IpAddress(softwareNetworkConfigurationCard.getServerIpAddress());
                } else {
                    serverName = true;
                }
                networkValidation = networkConfigurationCard.validate(serverName, serverIp);

                if(softwareNetworkConfigurationCard.isFailoverAliasEnabled() && networkValidation.isValid()) {
                    boolean failoverName = false;
                    // A failover alias given by name reuses the main server IP. The failover check
                    // runs only if the server check passed, and its result replaces the server
                    // result.
                    IpAddress failoverIp = serverIp;
                    if(softwareNetworkConfigurationCard.isFailoveraliasServerIp()) {
                        failoverName = false;
                        failoverIp = new IpAddress(softwareNetworkConfigurationCard.getFailoveraliasServerIpAddress());
                    } else {
                        failoverName = true;
                    }
                    networkValidation = networkConfigurationCard.validate(failoverName, failoverIp);
                }
            } else {
                networkValidation = networkConfigurationCard.validate(false, null);
            }
            if(detailsValidation.isValid()) {
                detailsValidation = networkValidation;
            }
        }

        NetworkConfiguration networkConfiguration = device.getNetworkConfiguration();
        if(networkConfiguration.getConnectionMethod() == NetworkConfiguration.ConnectionMethod.Mobile) {
            // Lengths are counted in bytes from getBytes in the platform charset, so under UTF-8
            // "é" counts as 2. Only the settings of the selected connection method are checked.
            if(networkConfiguration.getMobileSettings().getAuthPassword().getBytes().length > IMxConnectionMethodCard.MOBILE_PASSWORD_MAX_BYTES) {
                detailsValidation.setErrorMessage(getString(R.string.mobile_password_too_long));
            }
            if(networkConfiguration.getMobileSettings().getAuthUsername().getBytes().length > IMxConnectionMethodCard.MOBILE_USERNAME_MAX_BYTES) {
                detailsValidation.setErrorMessage(getString(R.string.mobile_username_too_long));
            }
            if(networkConfiguration.getMobileSettings().getApn().getBytes().length > IMxConnectionMethodCard.MOBILE_APN_MAX_BYTES) {
                detailsValidation.setErrorMessage(getString(R.string.mobile_apn_too_long));
            }
        } else if(networkConfiguration.getConnectionMethod() == NetworkConfiguration.ConnectionMethod.Wifi) {
            if(networkConfiguration.getWifiSettings().getPassword().getBytes().length > IMxConnectionMethodCard.WIFI_PASSWORD_MAX_BYTES) {
                detailsValidation.setErrorMessage(getString(R.string.wifi_password_too_long));
            }
            // An empty SSID is reported as missing, and the length check runs only for a non-empty
            // SSID.
            if(networkConfiguration.getWifiSettings().getSsid().isEmpty()) {
                detailsValidation.setErrorMessage(getString(R.string.wifi_ssid_missing));
            }
            else if(networkConfiguration.getWifiSettings().getSsid().getBytes().length > IMxConnectionMethodCard.WIFI_SSID_MAX_BYTES) {
                detailsValidation.setErrorMessage(getString(R.string.ssid_too_long));
            }
        }

        // Runs only while the template tab is chosen and the configuration came from a template;
        // it flags threshold settings that cannot be saved.
        if(measurementConfigurationTypeCard.isTemplateChosen() && device.getMeasurementConfiguration().isFromTemplate() ) {
            MeasurementConfiguration measurementConfiguration = device.getMeasurementConfiguration();
            if(measurementConfiguration == null) {
                detailsValidation.setErrorMessage(getString(R.string.error_faulty_config));
            } else if(measurementConfiguration.isUnsavable()){
                detailsValidation.setErrorMessage(getString(R.string.error_incorrect_threshold));
            }
        }

        MinimumFirmwareVersionRequired req = NetworkConfigurationParser.minimumVersionRequired(networkConfiguration, device.getDeviceType());
        // Builds "major.minor", e.g. major 2 and minor 5 give "2.5". The save is refused when this
        // is greater than the device's firmware version, or when that version is unknown, as an
        // unreadable version counts in isVersionGreaterThan; a requirement of NONE refuses nothing.
        String reqVersion = req.getMajor() + "." + req.getMinor();
        if( device.getFirmware() == null || StringUtilsKt.isVersionGreaterThan(reqVersion, device.getFirmware().getVersion()) ) {
            // Any reason other than WIRELESS or GENERAL adds no message.
            switch (req.getReason()) {
                case WIRELESS: detailsValidation.setErrorMessage(getString(R.string.error_firmware_wireless, reqVersion)); break;
                case GENERAL: detailsValidation.setErrorMessage(getString(R.string.error_firmware_general, reqVersion)); break;
            }
        }

        return detailsValidation;
    }

    /**
     * Fails only when none of the three setup buttons is checked.
     */
    private Validation validateChoice() {
        Validation validation = new Validation();
        if (!aptitudeConfiguration.isChecked() && !localServerConfiguration.isChecked() && !standaloneConfiguration.isChecked()) {
            validation.setErrorMessage(getString(R.string.error_monitoring_setup_not_selected));
        }

        return validation;
    }

    /**
     * Clears the raw device's recorded command events before leaving. FLAG_ACTIVITY_CLEAR_TOP
     * removes any activities above an existing summary screen in the task, and the extra marks the
     * summary as opened after a save.
     */
    private void goToSummary() {
        device.getRawDevice().clearCommandEvents();
        ConfiguredDeviceActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).extra("from_saved_configuration_tag", true).start();
    }

    /**
     * Save leads on to the normal save confirmation instead of saving directly. Cancel returns to
     * editing.
     */
    private void showConfirmTemplateChanges(String templateName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceConfigurationActivity.this, R.style.AlertDialogStyle);
        builder.setTitle(new StringBuilder().append("Changes in settings from ").append(templateName).toString());
        builder.setMessage("You have made changes to settings filled from a network template. Are you sure you want to save?");
        builder.setPositiveButton(R.string.save, (dialog, id) -> {
            showSaveConfirmationDialog();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, id) -> {
            dialog.dismiss();
        });
        builder.show();
    }

    /**
     * No picked template means no prompt. Otherwise the UI is written into a fresh configuration,
     * so the device's own configuration is not changed by this check.
     */
    private boolean hasNetworkTemplateBeenModified() {
        if (this.originalNetworkConfigurationFromTemplate == null) {
            return false;
        }

        NetworkConfiguration currentConfig = new NetworkConfiguration();

        this.updateNetworkConfigurationFromUI(currentConfig);

        return areNetworkSettingsModified(originalNetworkConfigurationFromTemplate, currentConfig);
    }

    private boolean areNetworkSettingsModified(NetworkConfiguration initialValues, NetworkConfiguration newValues) {
        return !(
                initialValues.getMasconIdentity() == newValues.getMasconIdentity() &&
                initialValues.getIpAddress().equals(newValues.getIpAddress()) &&
                initialValues.getSubnetMask().equals(newValues.getSubnetMask()) &&
                initialValues.getGateWay().equals(newValues.getGateWay()) &&
                initialValues.getDns().replace("0.0.0.0", "").equals(newValues.getDns().replace("0.0.0.0", "")) &&
                initialValues.getServerNameOrAddress().equals(newValues.getServerNameOrAddress()) &&
                initialValues.getServerPort() == newValues.getServerPort() &&
                initialValues.getFailoverAliasServerNameOrAddress().equals(newValues.getFailoverAliasServerNameOrAddress()) &&
                initialValues.getFailoverAliasServerPort() == newValues.getFailoverAliasServerPort() &&
                initialValues.getUsername().equals(newValues.getUsername()) &&
                initialValues.getConnectionMethod().equals(newValues.getConnectionMethod()) &&
                initialValues.getWifiSettings().equals(newValues.getWifiSettings()) &&
                initialValues.getMobileSettings().equals(newValues.getMobileSettings())
        );
    }

    /**
     * Handles the measurement card's buttons and tab switches. manualConfig lives in this listener
     * and keeps the manual configuration while the template tab is shown, so switching back
     * restores it.
     */
    MeasurementConfigurationType.MeasurementConfigurationActionListener measurementConfigurationActionListener = new MeasurementConfigurationType.MeasurementConfigurationActionListener() {
        private MeasurementConfiguration manualConfig;

        @Override
        public void onMeasurementConfigurationRequested() {
            // A configuration that came from a template opens in preview and template mode. Any
            // other opens for normal editing.
            if(measurementConfigurationTypeCard.isTemplateChosen() && device.getMeasurementConfiguration().isFromTemplate()) {
                ChannelsAndRelaysActivity_.intent(DeviceConfigurationActivity.this)
                        .extra("measurement_configuration_tag", (Parcelable) device.getMeasurementConfiguration())
                        .extra("preview_mode_enabled", true)
                        .extra("template_mode_enabled", true)
                        .withOptions(ActivityOptionsCompat
                                .makeSceneTransitionAnimation(DeviceConfigurationActivity.this, getSharedElementsArray())
                                .toBundle())
                        .startForResult(MEASUREMENT_REQUEST_CODE);
            } else {
                ChannelsAndRelaysActivity_.intent(DeviceConfigurationActivity.this)
                        .extra("measurement_configuration_tag", (Parcelable) device.getMeasurementConfiguration())
                        .withOptions(ActivityOptionsCompat
                                .makeSceneTransitionAnimation(DeviceConfigurationActivity.this, getSharedElementsArray())
                                .toBundle())
                        .startForResult(MEASUREMENT_REQUEST_CODE);
            }
        }

        @Override
        public void onModbusCommunicationRequested() {
            // The current Modbus settings are passed in; onModbusCommunicationSetup applies the
            // reply only when it carries modbus_tag.
            ModbusCommunicationActivity_.intent(DeviceConfigurationActivity.this)
                    .extra("modbus_tag", (Parcelable) device.getMeasurementConfiguration().getModbusConfig())
                    .withOptions(ActivityOptionsCompat
                            .makeSceneTransitionAnimation(DeviceConfigurationActivity.this, getSharedElementsArray())
                            .toBundle())
                    .startForResult(MODBUS_REQUEST_CODE);
        }

        @Override
        public void onMachineTemplateRequested() {
            // The chosen template comes back through onMachineTemplateSelected under
            // measurement_configuration_tag.
            MachineTemplateSelectionActivity_.intent(DeviceConfigurationActivity.this)
                    .withOptions(ActivityOptionsCompat
                            .makeSceneTransitionAnimation(DeviceConfigurationActivity.this, getSharedElementsArray())
                            .toBundle())
                    .startForResult(MACHINE_TEMPLATE_REQUEST_CODE);
        }

        @Override
        public void onTemplateTabSelected(boolean isTemplateChosen) {
            // Choosing the template tab saves a manual configuration and puts a blank one for the
            // device type in its place until a template is picked. Switching back restores the
            // saved manual configuration, or a new blank one if there is none.
            if(isTemplateChosen) {
                if(!device.getMeasurementConfiguration().isFromTemplate()) {
                    manualConfig = device.getMeasurementConfiguration();
                }
                device.setMeasurementConfiguration(new MeasurementConfiguration(device.getDeviceType()));
            } else {
                if(manualConfig == null) {
                    manualConfig = new MeasurementConfiguration(device.getDeviceType());
                }
                device.setMeasurementConfiguration(manualConfig);
                measurementConfigurationTypeCard.setModbusTitle(manualConfig.getModbusConfig());
            }
        }
    };

    /**
     * Opens the firmware screen; FIRMWARE_REQUEST_CODE tags the result, after which the device is
     * reloaded from dataHolder and the firmware card refreshed.
     */
    SingleChoiceCard.OnRowClickedListener firmwareRowListener = new SingleChoiceCard.OnRowClickedListener() {
        @Override
        public void onRowClicked(SingleChoiceCard card) {
            FirmwareActivity_.intent(DeviceConfigurationActivity.this)
                    .withOptions(ActivityOptionsCompat
                            .makeSceneTransitionAnimation(DeviceConfigurationActivity.this, getSharedElementsArray())
                            .toBundle())
                    .startForResult(FIRMWARE_REQUEST_CODE);
        }
    };
}
