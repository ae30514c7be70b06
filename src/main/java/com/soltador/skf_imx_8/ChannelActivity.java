/*
 * Edits one analog or digital channel of a measurement configuration received as an extra, picked
 * by type and list position. After view injection the channel is resolved, and two views show it:
 * sensor info and alarms, switched by a two-tab bar, or alarms alone when relay is anything but
 * None. Results from the speed-link, sensor-values and frequencies screens write straight into the
 * shared configuration and refresh the sensor view. Back validates the views, copies their values
 * into the channel and its paired neighbour, and returns the whole configuration as the result.
 */
package com.soltador.skf_imx_8;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.soltador.skf_imx_8.customViews.viewgroups.ChannelAlarmView;
import com.soltador.skf_imx_8.customViews.viewgroups.SensorInfoView;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.Sensor;
import com.soltador.skf_imx_8.eventSystem.events.OnFrequenciesClicked;
import com.soltador.skf_imx_8.utils.Validation;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.activity_channel)
public class ChannelActivity extends BaseActivity {

    /**
     * Every edit on this screen mutates this one instance, which navigateBack hands back to the
     * caller.
     */
    @Extra("measurement_configuration_tag")
    MeasurementConfiguration measurementConfiguration;

    /**
     * Indexes the digital or the analog list, chosen by selectedChannelType; paired neighbours are
     * reached at this index minus or plus one.
     */
    @Extra(CHANNEL_POSITION_TAG)
    int selectedChannelPosition;

    @Extra(CHANNEL_TYPE_TAG)
    Channel.ChannelType selectedChannelType;

    @ViewById
    Toolbar toolbar;

    @ViewById
    SensorInfoView sensorInfoView;

    @ViewById
    ChannelAlarmView alarmsView;

    /**
     * Resolved once in afterViewsInjected; the speed-link result changes this object directly.
     */
    private Channel channel;

    @ViewById
    CommonTabLayout tabLayout;

    /**
     * Starts as None, and while it stays None the screen shows both tabs and validates and saves
     * sensor data on back.
     */
    MeasurementPoint.Relay relay;

    public ChannelActivity() {
        this.relay = MeasurementPoint.Relay.None;
    }

    @AfterViews
    void afterViewsInjected() {
        // Must come before the toolbar setup, which reads the channel's type, name and sensor.
        channel = getSelectedChannel();

        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar was just called with the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(channel.getLocalizedType(this) + " " + channel.getName());
        getSupportActionBar().setSubtitle(channel.getSensor().getLocalizedType(this));

        sensorInfoView.setData(this, measurementConfiguration, selectedChannelType, selectedChannelPosition);
        alarmsView.setData(measurementConfiguration, channel);

        // Relay channels only show the alarms, without tabs
        if (relay != MeasurementPoint.Relay.None) {
            tabLayout.setVisibility(View.GONE);
            showAlarms();
        } else {
            // Tab order is what the switch below relies on: index 0 is sensor info, index 1 is
            // alarms.
            tabLayout.setTabData(getTabEntities());
            tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
                @Override
                public void onTabSelect(int position) {

                    switch (position) {
                        case 0:
                            showSensorInfo();
                            break;

                        case 1:
                            showAlarms();
                            break;
                    }
                }

                // Tapping the current tab again changes nothing.
                @Override
                public void onTabReselect(int position) {
                }
            });
        }

        // Lets the scroll view itself take focus ahead of its fields, and then scrolls it to the
        // top.
        sensorInfoView.setFocusableInTouchMode(true);
        sensorInfoView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        sensorInfoView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Any type other than Digital reads the analog list; a position past the list's end makes get
     * throw.
     */
    private Channel getSelectedChannel() {
        List<Channel> channels = selectedChannelType == Channel.ChannelType.Digital ? measurementConfiguration.getDigitalChannels() : measurementConfiguration.getAnalogChannels();

        return channels.get(selectedChannelPosition);
    }

    /**
     * Builds the two tabs in the order the listener in afterViewsInjected expects: sensor info
     * first, alarms second.
     */
    private ArrayList<CustomTabEntity> getTabEntities() {
        CustomTabEntity sensorInfoTabEntity = new CustomTabEntity() {

            @Override
            public String getTabTitle() {
                return getString(R.string.sensor_info);
            }

            @Override
            public int getTabSelectedIcon() {
                return R.drawable.ic_sensor_active;
            }

            @Override
            public int getTabUnselectedIcon() {
                return R.drawable.ic_sensor_inactive;
            }
        };

        CustomTabEntity alarmsTabEntity = new CustomTabEntity() {

            @Override
            public String getTabTitle() {
                return getString(R.string.alarms);
            }

            @Override
            public int getTabSelectedIcon() {
                return R.drawable.ic_alarm_active;
            }

            @Override
            public int getTabUnselectedIcon() {
                return R.drawable.ic_alarm_inactive;
            }
        };

        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        tabEntities.add(sensorInfoTabEntity);
        tabEntities.add(alarmsTabEntity);

        return tabEntities;
    }

    /**
     * Saves and leaves only when every check for the mode passes, otherwise it shows one message
     * and stays. Without a relay both views must pass; if sensor info and alarms both fail, only
     * the sensor message is shown, and the alarm message appears once sensor info passes.
     */
    @Override
    public void onBackPressed() {

        // Done first so the keyboard is closed whether the screen leaves or shows a snackbar.
        hideKeyboard(this);

        Validation alarmValidation = alarmsView.getValidation();

        // In relay mode the sensor view is neither validated nor saved.
        if (relay != MeasurementPoint.Relay.None) {
            if (alarmValidation.isValid()) {
                saveAlarmsData();

                navigateBack();
            } else {
                showSnackbar(alarmValidation.getErrorMessage(), SnackbarStatus.critical);
            }
        } else {
            Validation sensorInfoValidation = sensorInfoView.getValidation();

            if (sensorInfoValidation.isValid() && alarmValidation.isValid()) {
                saveSensorData();
                saveAlarmsData();

                navigateBack();
            } else if (!sensorInfoValidation.isValid()) {
                showSnackbar(sensorInfoValidation.getErrorMessage(), SnackbarStatus.critical);
            } else {
                showSnackbar(alarmValidation.getErrorMessage(), SnackbarStatus.critical);
            }
        }
    }

    private void showSensorInfo() {
        sensorInfoView.setVisibility(View.VISIBLE);
        alarmsView.setVisibility(View.GONE);
    }

    private void showAlarms() {
        sensorInfoView.setVisibility(View.GONE);
        alarmsView.setVisibility(View.VISIBLE);
    }

    /**
     * Finds the list index of the channel's linked speed channel and opens the link screen with
     * that index and the full digital list. When nothing is linked, or the link is not found in
     * the list, the index stays -1.
     */
    public void selectSpeedInput() {
        List<Channel> digitalChannels = measurementConfiguration.getDigitalChannels();
        Channel linkedSpeedChannel = channel.getLinkedSpeedChannel(digitalChannels);
        // -1 means no speed channel is linked
        int digitalIndex = -1;

        if (linkedSpeedChannel != null) {
            for (int index = 0; index < digitalChannels.size(); index++) {
                // Compares references, so only the very instance in the list matches; an equal
                // copy leaves the index at -1.
                if (digitalChannels.get(index) == linkedSpeedChannel) {
                    digitalIndex = index;
                    break;
                }
            }
        }

        // The chosen index comes back through onSpeedInputChanged under the same request code.
        LinkSpeedChannelActivity_.intent(this)
                .extra("channel_number_tag", digitalIndex)
                .parcelableArrayListExtra("channel_list_tag", (ArrayList<Channel>) measurementConfiguration.getDigitalChannels())
                .withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle())
                .startForResult(SPEED_INPUT_REQUEST_CODE);
    }

    /**
     * Writes the returned sensor to the selected channel and to at most one paired neighbour, the
     * previous one taking precedence. For example, at position 3 with isPairedWithPrev true,
     * channels 3 and 2 both get the same sensor instance. Null data makes getParcelableExtra
     * throw; the catch then skips everything, the refresh included.
     */
    @OnActivityResult(SENSOR_VALUES_REQUEST_CODE)
    void onSensorValuesChanged(int resultCode, Intent data) {

        try {
            Sensor updatedSensor = data.getParcelableExtra("sensor_tag");
            if (updatedSensor != null) {
                if (selectedChannelType == Channel.ChannelType.Digital) {
                    measurementConfiguration.getDigitalChannels().get(selectedChannelPosition).setSensor(updatedSensor);

                    if (measurementConfiguration.getDigitalChannels().get(selectedChannelPosition).isPairedWithPrev()) {
                        measurementConfiguration.getDigitalChannels().get(selectedChannelPosition - 1).setSensor(updatedSensor);
                    } else if (measurementConfiguration.getDigitalChannels().get(selectedChannelPosition).isPairedWithNext()) {
                        measurementConfiguration.getDigitalChannels().get(selectedChannelPosition + 1).setSensor(updatedSensor);
                    }
                } else {
                    measurementConfiguration.getAnalogChannels().get(selectedChannelPosition).setSensor(updatedSensor);

                    if (measurementConfiguration.getAnalogChannels().get(selectedChannelPosition).isPairedWithPrev()) {
                        measurementConfiguration.getAnalogChannels().get(selectedChannelPosition - 1).setSensor(updatedSensor);
                    } else if (measurementConfiguration.getAnalogChannels().get(selectedChannelPosition).isPairedWithNext()) {
                        measurementConfiguration.getAnalogChannels().get(selectedChannelPosition + 1).setSensor(updatedSensor);
                    }
                }
            }

            // Runs even when no sensor came back, so the view is redrawn from the current
            // configuration.
            sensorInfoView.setData(this, measurementConfiguration, selectedChannelType, selectedChannelPosition);
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * A -1 index unlinks the channel; any other value is looked up in the configuration's digital
     * list. Null data throws here because nothing catches it.
     */
    @OnActivityResult(SPEED_INPUT_REQUEST_CODE)
    void onSpeedInputChanged(int resultCode, Intent data) {

        int digitalChannelNumber = data.getIntExtra("channel_number_tag", -1);

        if (digitalChannelNumber == -1) {
            channel.unlinkDigitalChannel();
        } else {
            // An index outside the digital list makes get throw.
            Channel digitalChannel = measurementConfiguration.getDigitalChannels().get(digitalChannelNumber);
            channel.linkDigitalChannel(digitalChannel);
        }

        sensorInfoView.setData(this, measurementConfiguration, selectedChannelType, selectedChannelPosition);
    }

    /**
     * Always reads the analog list at selectedChannelPosition, and the local channel hides the
     * field of the same name. Only the first measurement point whose type matches the returned one
     * gets its trend components replaced; with no match nothing changes.
     */
    @OnActivityResult(FREQUENCIES_REQUEST_CODE)
    void onFrequenciesChanged(int resultCode, Intent data) {

        MeasurementPoint updatedMeasurementPoint = data.getParcelableExtra("measurement_point_tag");
        Channel channel = measurementConfiguration.getAnalogChannels().get(selectedChannelPosition);

        for (int index = 0; index < channel.getMeasurementPoints().size(); index++) {
            if ((channel.getMeasurementPoints().get(index)).getMeasurementType() == updatedMeasurementPoint.getMeasurementType()) {
                (channel.getMeasurementPoints().get(index)).setTrendComponents(updatedMeasurementPoint.getTrendComponents());
                break;
            }
        }
    }

    /**
     * OK runs removeSensor, which also leaves the screen; Cancel only closes the dialog.
     */
    void showRemoveSensorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(getString(R.string.remove_sensor_title));
        builder.setMessage(R.string.remove_sensor_content);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                removeSensor();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Called through the Otto bus when a frequencies button is pressed. The channel position extra
     * carries channel.getNumber(), not selectedChannelPosition, and the result arrives in
     * onFrequenciesChanged.
     */
    @Subscribe
    public void onFrequenciesClicked(OnFrequenciesClicked event) {
        FrequenciesActivity_.intent(this)
                .extra("measurement_configuration_tag", (Parcelable) measurementConfiguration)
                .extra("measurement_point_type_tag", event.getMeasurementPoint().getMeasurementType())
                .extra("default_values_measurement_point_type_tag", (Parcelable) event.getDefaultValuesMeasurementPoint())
                .extra("channel_position_tag", channel.getNumber())
                .withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle())
                .startForResult(FREQUENCIES_REQUEST_CODE);
    }

    // Also remove data from alarms also?
    private void removeSensor() {
        // Clears the sensor and measurement points on the selected channel and, if paired, on the
        // neighbour as well. It also resets both pair flags, for example prev on this channel and
        // next on the one before, so neither channel still points at the other.
        if (selectedChannelType == Channel.ChannelType.Digital) {
            measurementConfiguration.getDigitalChannels().get(selectedChannelPosition).setSensor(null);
            measurementConfiguration.getDigitalChannels().get(selectedChannelPosition).setMeasurementPoints(new ArrayList<MeasurementPoint>());

            if (measurementConfiguration.getDigitalChannels().get(selectedChannelPosition).isPairedWithPrev()) {
                measurementConfiguration.getDigitalChannels().get(selectedChannelPosition - 1).setSensor(null);
                measurementConfiguration.getDigitalChannels().get(selectedChannelPosition - 1).setMeasurementPoints(new ArrayList<MeasurementPoint>());
                measurementConfiguration.getDigitalChannels().get(selectedChannelPosition - 1).setPairedWithNext(false);
                measurementConfiguration.getDigitalChannels().get(selectedChannelPosition).setPairedWithPrev(false);
            } else if (measurementConfiguration.getDigitalChannels().get(selectedChannelPosition).isPairedWithNext()) {
                measurementConfiguration.getDigitalChannels().get(selectedChannelPosition + 1).setSensor(null);
                measurementConfiguration.getDigitalChannels().get(selectedChannelPosition + 1).setMeasurementPoints(new ArrayList<MeasurementPoint>());
                measurementConfiguration.getDigitalChannels().get(selectedChannelPosition + 1).setPairedWithPrev(false);
                measurementConfiguration.getDigitalChannels().get(selectedChannelPosition).setPairedWithNext(false);
            }
        } else {
            measurementConfiguration.getAnalogChannels().get(selectedChannelPosition).setSensor(null);
            measurementConfiguration.getAnalogChannels().get(selectedChannelPosition).setMeasurementPoints(new ArrayList<MeasurementPoint>());

            if (measurementConfiguration.getAnalogChannels().get(selectedChannelPosition).isPairedWithPrev()) {
                measurementConfiguration.getAnalogChannels().get(selectedChannelPosition - 1).setSensor(null);
                measurementConfiguration.getAnalogChannels().get(selectedChannelPosition - 1).setMeasurementPoints(new ArrayList<MeasurementPoint>());
                measurementConfiguration.getAnalogChannels().get(selectedChannelPosition - 1).setPairedWithNext(false);
                measurementConfiguration.getAnalogChannels().get(selectedChannelPosition).setPairedWithPrev(false);
            } else if (measurementConfiguration.getAnalogChannels().get(selectedChannelPosition).isPairedWithNext()) {
                measurementConfiguration.getAnalogChannels().get(selectedChannelPosition + 1).setSensor(null);
                measurementConfiguration.getAnalogChannels().get(selectedChannelPosition + 1).setMeasurementPoints(new ArrayList<MeasurementPoint>());
                measurementConfiguration.getAnalogChannels().get(selectedChannelPosition + 1).setPairedWithPrev(false);
                measurementConfiguration.getAnalogChannels().get(selectedChannelPosition).setPairedWithNext(false);
            }
        }

        // Leaves without the validation that onBackPressed performs.
        navigateBack();
    }

    /**
     * The first sensor from the view always goes to the selected channel, and the second only to a
     * paired neighbour. With position 5 paired with next, channel 5 gets sensorOne and channel 6
     * gets sensorTwo; with no pair, sensorTwo is dropped.
     */
    private void saveSensorData() {
        Sensor sensorOne = sensorInfoView.getUpdatedFirstSensor();
        Sensor sensorTwo = sensorInfoView.getUpdatedSecondSensor();

        if (selectedChannelType == Channel.ChannelType.Digital) {
            measurementConfiguration.getDigitalChannels().get(selectedChannelPosition).setSensor(sensorOne);

            if (measurementConfiguration.getDigitalChannels().get(selectedChannelPosition).isPairedWithPrev()) {
                measurementConfiguration.getDigitalChannels().get(selectedChannelPosition - 1).setSensor(sensorTwo);
            } else if (measurementConfiguration.getDigitalChannels().get(selectedChannelPosition).isPairedWithNext()) {
                measurementConfiguration.getDigitalChannels().get(selectedChannelPosition + 1).setSensor(sensorTwo);
            }
        } else {
            measurementConfiguration.getAnalogChannels().get(selectedChannelPosition).setSensor(sensorOne);

            if (measurementConfiguration.getAnalogChannels().get(selectedChannelPosition).isPairedWithPrev()) {
                measurementConfiguration.getAnalogChannels().get(selectedChannelPosition - 1).setSensor(sensorTwo);
            } else if (measurementConfiguration.getAnalogChannels().get(selectedChannelPosition).isPairedWithNext()) {
                measurementConfiguration.getAnalogChannels().get(selectedChannelPosition + 1).setSensor(sensorTwo);
            }
        }
    }

    /**
     * Stores only the threshold flag: manual mode sets usesThresholdSettings to false, automatic
     * to true. The measurement point list is read only to check that it is not empty, and an empty
     * list leaves the channel unchanged.
     */
    private void saveAlarmsData() {
        boolean manual = alarmsView.isManualMode();
        List<MeasurementPoint> measurementPoints = alarmsView.getMeasurementPoints();

        if (measurementPoints.size() <= 0) {
            return;
        }

        if (selectedChannelType == Channel.ChannelType.Digital) {
            measurementConfiguration.getDigitalChannels().get(selectedChannelPosition).setUsesThresholdSettings(!manual);
        } else {
            measurementConfiguration.getAnalogChannels().get(selectedChannelPosition).setUsesThresholdSettings(!manual);
        }
    }

    /**
     * Packs the configuration into the result intent, passing CHANNEL_DETAILS_REQUEST_CODE as the
     * result code, and closes the screen.
     */
    private void navigateBack() {
        Intent i = new Intent();
        i.putExtra("measurement_configuration_tag", (Parcelable) measurementConfiguration);
        setResult(CHANNEL_DETAILS_REQUEST_CODE, i);

        // Calls the superclass on purpose: this class's onBackPressed would run validation again
        // and call back into navigateBack.
        super.onBackPressed();
    }
}
