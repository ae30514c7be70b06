/*
 * Shows one configured IMx device and drives its start-up exchange. Once views are bound, a
 * blocking progress dialog is shown and GetSettings is sent. Finished device commands arrive on
 * the event bus in onDeviceCommandEvent, which rebuilds the Device from the GetSettings answer
 * and, for a Standalone device, runs a TimeSyncer. That syncer calls back into requestGetTime and
 * requestSetTime, and their answers return through the same bus handler to the delegate. After the
 * sync, live readings are requested through measurementReader. Menu and row actions open other
 * screens or share the raw configuration as a text file.
 */
package com.soltador.skf_imx_8;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.FileProvider;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.android.material.snackbar.Snackbar;
import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.imx.communication.dataModels.IMxMeasurementPoint;
import com.soltador.imx.communication.eventSystem.events.OnDeviceCommandEvent;
import com.soltador.skf_imx_8.customViews.viewgroups.IMxViewerView;
import com.soltador.skf_imx_8.customViews.viewgroups.SummaryView;
import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.parsing.MeasurementConfigurationParser;
import com.soltador.skf_imx_8.eventSystem.events.OnChannelRowSelected;
import com.soltador.skf_imx_8.network.enlight.EnlightSession;
import com.soltador.skf_imx_8.network.enlight.EnlightUser;
import com.soltador.skf_imx_8.utils.MeasurementReader;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Implements TimeSyncable so a TimeSyncer can issue get-time and set-time commands through this
 * screen and receive results via the delegate.
 */
public class ConfiguredDeviceActivity extends BaseActivity implements TimeSyncable {
  CommonTabLayout tabLayout;

  IMxViewerView viewerView;

  SummaryView summaryView;

  MenuItem perform_sat, generate_imx_report, edit_imx, share_measurement_configuration;

  View relayListView;

  Toolbar toolbar;
  String title;
  String subtitle;

  ProgressDialog connectDialog;
  Device device;
  MeasurementConfiguration measurementConfiguration;
  /**
   * When true, afterConfigurationRetrieved shows the summary with the SAT snackbar instead of the
   * live viewer and tabs.
   */
  boolean fromSavedConfiguration;
  private TimeSyncer timeSyncer;
  MeasurementReader measurementReader;
  /**
   * Set when the user accepts setting the device time; the next sync completion then reloads
   * settings after a wait instead of starting readings.
   */
  private boolean possibleRestart = false;

  /**
   * Filled from the measurement configuration in the preferred measurement system; a non-empty
   * list is what lets onResume restart readings.
   */
  ArrayList<IMxMeasurementPoint> measurementPoints = new ArrayList<>();

  /**
   * Keeps the screen on and fills the toolbar from the current device or placeholder text. It then
   * shows the loading dialog, which stays up until the GetSettings answer reaches
   * onGetSettingsUpdated.
   */
  void afterViewsInjected() {
    setLogoutActivity(false);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    device = dataHolder.getCurrentDevice();
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    if (device != null) {
      title = device.getName();
      subtitle = "MAC Address: " + device.getMacAddress();
    } else {
      title = "IMx Name";
      subtitle = "MAC Address: 0000";
    }
    getSupportActionBar().setTitle(title);
    getSupportActionBar().setSubtitle(subtitle);
    connectDialog = new ProgressDialog(this);
    connectDialog.setMessage(getString(R.string.loading_imx_settings));
    // Not cancelable by outside touches, but the key listener below still cancels on Back, which
    // fires onCancel and leaves the screen.
    connectDialog.setCancelable(false);

    connectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        onBackPressed();
      }
    });

    connectDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          dialog.cancel();
        }
        // Returning true for every key makes the dialog consume all key presses, not only Back.
        return true;
      }
    });

    connectDialog.show();
    sendGetSettings();
  }

  // Blocks the calling thread for 35 seconds before requesting the settings again.
  public void sleepAndSendGetSettings() {
    try {
      Thread.sleep(35000L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    sendGetSettings();
  }

  public void sendGetSettings() {
    // A delayed call can arrive after the screen is gone, so nothing is sent then.
    if (isDestroyed()) {
      return;
    }

    iMxCommunication.sendCommand(device.getRawDevice(), IMxDevice.Command.GetSettings);
  }

  /**
   * Builds a fresh TimeSyncer on the app clock and hands it three callbacks: completion, skip, and
   * a prompt that asks the user whether to set the device time.
   */
  private void performTimeSync() {
    timeSyncer = new TimeSyncer(this, new AppClock());
    // If the user accepted the set, the dialog returns with the reloading message and settings are
    // fetched again after the wait. That answer passes through onGetSettingsUpdated again.
    // Clearing the flag means a later completion with no set goes straight to readings.
    Function0<Unit> onTimeSyncComplete = () -> {
      if (possibleRestart) {
        connectDialog.setMessage(getString(R.string.reloading_imx_settings));
        connectDialog.show();
        sleepAndSendGetSettings();
        possibleRestart = false;
      } else {
        connectDialog.dismiss();
        requestMeasurementPointReadings();
      }
      return null;
    };
    // A skipped sync goes straight to readings with no reload.
    Function0<Unit> onTimeSyncSkipped = () -> {
      connectDialog.dismiss();
      requestMeasurementPointReadings();
      return null;
    };
    // Shows the device's own time in the app locale with a short zone name. The chosen button is
    // passed to onResult, and accepting also sets possibleRestart before the syncer continues.
    Function1 onTimeSyncPrompt = (Function1<Function1, Unit>) onResult -> {
      AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
      Date imxTime = device.getRawDevice().getTimeSyncIMXTime();
      String dateTimeString = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, getResources().getConfiguration().locale).format(imxTime);
      Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), getResources().getConfiguration().locale);
      calendar.setTime(imxTime);
      TimeZone timeZone = calendar.getTimeZone();
      // The daylight variant of the zone name is chosen when the DST offset at that instant is
      // non-zero, so a summer date shows the summer name.
      String timeZoneString = timeZone.getDisplayName(calendar.get(Calendar.DST_OFFSET) != 0, TimeZone.SHORT);
      dateTimeString += " (" + timeZoneString + ")";
      builder.setMessage(getResources().getString(R.string.time_sync_alert_message, dateTimeString));
      builder.setNegativeButton(R.string.time_sync_alert_negative_button_text, (dialog, which) -> {
        onResult.invoke(false);
        dialog.dismiss();
      });
      builder.setPositiveButton(R.string.time_sync_alert_positive_button_text, (dialog, which) -> {
        possibleRestart = true;
        onResult.invoke(true);
        dialog.dismiss();
      });
      builder.create().show();
      return null;
    };
    timeSyncer.performTimeSync(onTimeSyncComplete, onTimeSyncSkipped, onTimeSyncPrompt);
  }

  @Override
  public void requestGetTime() {
    iMxCommunication.sendCommand(device.getRawDevice(), IMxDevice.Command.TimeSyncGetTime);
  }

  @Override
  public void requestSetTime(Date time) {
    iMxCommunication.sendCommand(device.getRawDevice(), IMxDevice.Command.TimeSyncGetSetTime);
  }

  @Override
  public TimeSyncableDelegate getTimeSyncableDelegate() {
    return timeSyncableDelegate;
  }

  /**
   * Receives the time results in onDeviceCommandEvent. It is used there without a null check, so
   * it must be set before a time command finishes.
   */
  private TimeSyncableDelegate timeSyncableDelegate;

  @Override
  public void setTimeSyncableDelegate(TimeSyncableDelegate timeSyncableDelegate) {
    this.timeSyncableDelegate = timeSyncableDelegate;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The list is empty until a Standalone configuration has loaded; the first readings start
    // after the time sync instead of here.
    if (!measurementPoints.isEmpty()) {
      requestMeasurementPointReadings();
    }
  }

  @Override
  public void onPause() {
    measurementReader.stop();
    super.onPause();
  }

  @Subscribe
  public void onDeviceCommandEvent(OnDeviceCommandEvent event) {
    IMxDevice rawDevice = event.getDevice();
    Pair<IMxDevice.Command, IMxDevice.CommandEvent> rawCommand = rawDevice.isCommandFinished(null);
    if (rawCommand != null) {
      if (rawCommand.first == IMxDevice.Command.GetSettings) {
        rawDevice.clearCommandEvents();
        onGetSettingsUpdated(rawCommand.second, event.getDevice());
      } else if (rawCommand.first == IMxDevice.Command.TimeSyncGetTime) {
        rawDevice.clearCommandEvents();
        // Complete yields a Success with the device time; any other end event becomes
        // UNKNOWN_ERROR.
        if (rawCommand.second == IMxDevice.CommandEvent.Complete) {
          this.timeSyncableDelegate.didReceiveTimeResult(new TimeSyncResult.Success(rawDevice.getTimeSyncIMXTime()));
        } else {
          this.timeSyncableDelegate.didReceiveTimeResult(new TimeSyncResult.Error(TimeSyncError.UNKNOWN_ERROR));
        }
      } else if (rawCommand.first == IMxDevice.Command.TimeSyncGetSetTime) {
        rawDevice.clearCommandEvents();
        this.timeSyncableDelegate.didSetTimeResult();
      }
    }
  }

  /**
   * The Device is replaced only when parsing succeeds. On an adjacent-channel error, the raw
   * device is marked broken and an alert is shown, while device keeps its previous value. Complete
   * plus Standalone starts the time sync; any other end event shows a connection error. In every
   * case the screen is rebuilt and the title refreshed.
   */
  private void onGetSettingsUpdated(IMxDevice.CommandEvent endCommandEvent, IMxDevice rawDevice) {
    try {
      device = new Device(rawDevice);
    } catch (MeasurementConfigurationParser.AdjacentChannelException e) {
      rawDevice.setConfigBroken(true);
      AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
      builder.setMessage(R.string.error_adjacent_channels);
      builder.setPositiveButton(R.string.ok, (dialog, which) -> {
        dialog.dismiss();
      });
      builder.create().show();
    }
    // If parsing failed, this stores the previous Device again.
    dataHolder.setCurrentDevice(device);
    connectDialog.dismiss();
    switch (endCommandEvent) {
      case Complete:
        if (device.getMonitoringSetup() == Device.MonitoringSetup.Standalone) {
          performTimeSync();
        }
        break;
      default:
        showSnackbar(getString(R.string.error_could_not_connect_to_imx));
        break;
    }
    afterConfigurationRetrieved();
    title = device.getName();
    getSupportActionBar().setTitle(title);
  }

  private void afterConfigurationRetrieved() {
    summaryView.setData(device);

    // The live viewer is only for a Standalone device that was not opened from a saved
    // configuration and has a measurement configuration; every other case gets the summary only.
    if (!fromSavedConfiguration && device.getMonitoringSetup() == Device.MonitoringSetup.Standalone &&
        device.getMeasurementConfiguration() != null) {
      measurementConfiguration = device.getMeasurementConfiguration();
      viewerView.setAdapter(device.getMeasurementConfiguration(), device.getMonitoringSetup(), getDeviceType());
      relayListView.setVisibility(View.VISIBLE);
      // Tab positions follow getTabEntities: 0 is the viewer, 1 the configuration summary.
      tabLayout.setTabData(getTabEntities());
      tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
          switch (position) {
            case 0:
              showSensorInfo();
              break;
            case 1:
              showConfiguration();
              break;
          }
        }

        @Override
        public void onTabReselect(int position) {

        }
      });
      // Clearing first means a repeated GetSettings replaces the points instead of duplicating
      // them.
      measurementPoints.clear();
      measurementPoints.addAll(measurementConfiguration.getMeasurementPoints(dataHolder.getPreferredMeasurementSystem()));
      isMeasurementActivity = true;
    } else {
      viewerView.setVisibility(View.GONE);
      tabLayout.setVisibility(View.GONE);
      summaryView.setVisibility(View.VISIBLE);
      enableMenu();
      // After saving, the SAT offer is shown; non-Standalone setups also show the summary footer
      // text.
      if (fromSavedConfiguration) {
        showSATSnackbar();
        if (device.getMonitoringSetup() != Device.MonitoringSetup.Standalone) {
          summaryView.makeFooterTextVisible();
        }
      }
    }
  }

  private void showSATSnackbar() {
    // An indefinite snackbar stays until dismissed or until its SAT action is tapped.
    Snackbar snackbar = Snackbar.make(mainLayout, getString(R.string.saved_and_updated), Snackbar.LENGTH_INDEFINITE);
    snackbar.getView().setBackgroundColor(getResources().getColor(R.color.skf_green));
    snackbar.setAction(getString(R.string.perform_sat).toUpperCase(), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        performSAT();
      }
    });
    snackbar.setActionTextColor(getResources().getColor(R.color.white));
    snackbar.show();
  }

  /**
   * List order defines the positions handled in onTabSelect, so reordering here changes which view
   * each tab shows.
   */
  private ArrayList<CustomTabEntity> getTabEntities() {
    CustomTabEntity viewerTab = new CustomTabEntity() {
      @Override
      public String getTabTitle() {
        return getString(R.string.viewer);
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
    CustomTabEntity configurationTab = new CustomTabEntity() {
      @Override
      public String getTabTitle() {
        return getString(R.string.configuration);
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
    ArrayList<CustomTabEntity> list = new ArrayList<>();
    list.add(viewerTab);
    list.add(configurationTab);
    return list;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * SAT needs a loaded configuration; otherwise only a snackbar is shown. The screen starts for a
   * result with request code 10002.
   */
  void performSAT() {
    if (device.getMeasurementConfiguration() == null) {
      showSnackbar("Can't enter SAT when the measurement configuration hasn't been loaded");

      return;
    }

    PerformSATActivity_.intent(this)
        .withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle())
        .startForResult(10002);
  }

  void generateIMxReport() {
    PreviewPDFActivity_
        .intent(this)
        .extra("report_type", "DEVICE")
        .start();
  }

  Context context;
  private OutputStream os;
  Uri contentUri;

  private Intent mShareIntent;

  /**
   * Takes the company and user names from the last session, with "N/A" when there is none. It
   * decodes the device's raw configuration bytes as UTF-8 text and writes them to
   * txts/MachineTemplate.txt in app storage. The file is then offered to other apps through a
   * FileProvider URI in an ACTION_SEND intent.
   */
  void shareMeasurementConfiguration() {
    EnlightSession session = dataHolder.getLastEnlightSession();
    String companyName = "N/A";
    String userName = "N/A";
    if (session != null) {
      EnlightUser currentUser = dataHolder.getLastEnlightSession().getUser();
      // The company name is looked up in the user's company map by the company id; a missing entry
      // keeps "N/A".
      String fetchedCompanyName = currentUser.getCompanies().get(currentUser.getBelongsToCompanyId());

      if (fetchedCompanyName != null) {
        companyName = fetchedCompanyName;
      }

      userName = currentUser.getName();
    }

    context = getApplicationContext();

    ByteBuffer byteBuffer = dataHolder.getCurrentDevice().getRawDevice().getRawMeasurementConfiguration();

    // Decodes the bytes from the buffer's current position to its limit.
    String s = Charset.forName("UTF-8").decode(byteBuffer).toString();

    File f = new File(context.getFilesDir(), "txts");
    f.mkdirs();
    File pdfFile = new File(f, "MachineTemplate" + ".txt");

    contentUri = FileProvider.getUriForFile(context.getApplicationContext(), "com.soltador.skf_imx_8.fileprovider", pdfFile);

    try {
      // Passing false overwrites the previous file. A write failure is only logged, and the share
      // intent is still sent with the URI.
      os = new FileOutputStream(pdfFile, false);
      OutputStreamWriter myOutWriter = new OutputStreamWriter(os);
      try {
        myOutWriter.write(s);
      } finally {
        myOutWriter.close(); // Close the stream
      }
    } catch (IOException e) {
      Log.e("Exception", "File write Failed: " + e.toString());
    }

    mShareIntent = new Intent();
    mShareIntent.setAction(Intent.ACTION_SEND);
    mShareIntent.setType("application/txt");

    // The subject is the company name followed directly by the subject string, with no separator
    // added.
    mShareIntent.putExtra(Intent.EXTRA_SUBJECT, companyName + getString(R.string.share_measurement_config_subject));
    mShareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_measurement_config_body, userName, companyName));

    mShareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

    startActivity(mShareIntent);
  }

  /**
   * Cancels any pending command and clears its events so a late answer is not handled here. It
   * then opens device configuration, marked as coming from a saved configuration.
   */
  void editImx() {
    iMxCommunication.cancelCommand(device.getRawDevice());
    device.getRawDevice().clearCommandEvents();
    DeviceConfigurationActivity_.intent(this)
        .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        .extra("from_saved_configuration_tag", true)
        .withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle())
        .start();
  }

  private void showSensorInfo() {
    viewerView.setVisibility(View.VISIBLE);
    summaryView.setVisibility(View.GONE);
    getSupportActionBar().setTitle(title);
    getSupportActionBar().setSubtitle(subtitle);
    disableMenu();
  }

  private void showConfiguration() {
    viewerView.setVisibility(View.GONE);
    summaryView.setVisibility(View.VISIBLE);
    getSupportActionBar().setTitle(title);
    getSupportActionBar().setSubtitle(subtitle);
    enableMenu();
  }

  /**
   * Only InitiatedCommunication setups have this view; a missing network configuration shows a
   * critical snackbar instead.
   */
  void monitoringSetupView() {
    if (device.getMonitoringSetup() == null || device.getMonitoringSetup() != Device.MonitoringSetup.InitiatedCommunication) {
      return;
    }
    if (device.getNetworkConfiguration() == null) {
      showSnackbar(getString(R.string.error_network_configuration_not_found), SnackbarStatus.critical);
    } else {
      SavedMonitoringSetupActivity_.intent(this).extra("network_configuration_tag", (Parcelable) device.getNetworkConfiguration())
          .withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle()).start();
    }
  }

  /**
   * Opens only for a static network setup; a missing configuration or DHCP does nothing.
   */
  void networkConfigurationView() {
    if (device.getNetworkConfiguration() == null || device.getNetworkConfiguration().isUseDHCP()) {
      return;
    }
    SavedNetworkConfigurationActivity_.intent(this).extra("network_configuration_tag", (Parcelable) device.getNetworkConfiguration())
        .withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle()).start();
  }

  /**
   * Opens only when a Modbus configuration exists and is enabled.
   */
  void modbusView() {
    if (device.getMeasurementConfiguration() == null || device.getMeasurementConfiguration().getModbusConfig() == null ||
        !device.getMeasurementConfiguration().getModbusConfig().isModbusEnabled()) {
      return;
    }
    StoredModbusConfigurationActivity_.intent(this).extra("modbus_tag",
        (Parcelable) device.getMeasurementConfiguration().getModbusConfig())
        .withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle()).start();
  }

  /**
   * Opens channels and relays in preview mode, using the configuration held by the device.
   */
  void measurementView() {
    ChannelsAndRelaysActivity_.intent(this)
        .extra("measurement_configuration_tag", (Parcelable) device.getMeasurementConfiguration())
        .extra("preview_mode_enabled", true)
        .withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle()).start();
  }

  /**
   * Uses the measurementConfiguration field, which is set only in the live-viewer branch of
   * afterConfigurationRetrieved, unlike measurementView, which reads the device.
   */
  void relay1View() {
    RelayOverviewActivity_.intent(this)
        .extra("measurement_configuration_tag", (Parcelable) measurementConfiguration)
        .extra("relay_type_tag", MeasurementPoint.Relay.Relay1).extra("preview_mode_enabled", true)
        .withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle())
        .startForResult(CHANNEL_DETAILS_REQUEST_CODE);
  }

  void relay2View() {
    RelayOverviewActivity_.intent(this)
        .extra("measurement_configuration_tag", (Parcelable) measurementConfiguration)
        .extra("relay_type_tag", MeasurementPoint.Relay.Relay2).extra("preview_mode_enabled", true)
        .withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle())
        .startForResult(CHANNEL_DETAILS_REQUEST_CODE);
  }

  /**
   * Rows without a channel or a sensor are ignored; otherwise the live screen gets the channel's
   * number and type.
   */
  @Subscribe
  public void onChannelSelected(OnChannelRowSelected event) {
    if (event.getChannel() == null || event.getChannel().getSensor() == null) {
      return;
    }

    LiveChannelActivity_.intent(this)
        .extra("measurement_configuration_tag", (Parcelable) device.getMeasurementConfiguration())
        .extra("channel_position_tag", event.getChannel().getNumber())
        .extra("channel_type_tag", event.getChannel().getType())
        .withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle()).start();
  }

  /**
   * Points whose database ID is "0" are left out. For example, IDs "12", "0" and "7" result in
   * requests for "12" and "7" only.
   */
  private void requestMeasurementPointReadings() {
    ArrayList<IMxMeasurementPoint> requestMeasurementPoints = new ArrayList<>();
    for (IMxMeasurementPoint measurementPoint: measurementPoints) {
      if (!measurementPoint.databaseID.equalsIgnoreCase("0")) {
        requestMeasurementPoints.add(measurementPoint);
      }
    }
    measurementReader.requestMeasurements(device.getRawDevice(), requestMeasurementPoints, false);
  }

  /**
   * SAT, report and edit are shown only to editors, while sharing is always shown. A last session
   * must exist here, since its user is read without a check.
   */
  public void enableMenu() {
    boolean isEditor = dataHolder.getLastEnlightSession().getUser().isEditor();
    perform_sat.setVisible(isEditor);
    generate_imx_report.setVisible(isEditor);
    edit_imx.setVisible(isEditor);
    share_measurement_configuration.setVisible(true);
  }

  /**
   * Called when the viewer tab is shown, hiding all four actions until the configuration tab calls
   * enableMenu.
   */
  private void disableMenu() {
    perform_sat.setVisible(false);
    generate_imx_report.setVisible(false);
    share_measurement_configuration.setVisible(false);
    edit_imx.setVisible(false);
  }
}
