/*
 * Shows a measurement configuration as two channel groups, digital then analog, and opens the
 * right screen when a row is picked. A channel-row event from the bus opens a threshold preview,
 * the channel detail screen, or the add-sensor screen, depending on preview mode and whether the
 * channel has a sensor. The result handlers write the returned sensors, thresholds or whole
 * configuration into the shared measurementConfiguration and rebuild the list. On back, the
 * configuration is returned to the caller unless the screen is in preview mode.
 */
package com.soltador.skf_imx_8;

import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.skf_imx_8.adapters.ChannelCategoryAdapter;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.Sensor;
import com.soltador.skf_imx_8.eventSystem.events.OnChannelRowSelected;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ChannelsAndRelaysActivity extends BaseActivity {
    View relayListView;
    RecyclerView channelList;
    Toolbar toolbar;
    MeasurementConfiguration measurementConfiguration;
    /**
     * Preview mode turns off editing: no configure menu, rows open the threshold preview, and back
     * returns DONT_UPDATE without the configuration.
     */
    boolean previewMode = false;
    boolean configurationMode = false;
    boolean templateMode = false;

    ChannelCategoryAdapter adapter;

    void afterViewsInjected() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The template name becomes the title only when it is non-null and non-empty.
        if (measurementConfiguration != null && measurementConfiguration.getTemplateName() != null &&
                !measurementConfiguration.getTemplateName().isEmpty()) {
            getSupportActionBar().setTitle(measurementConfiguration.getTemplateName());
        }
        // Set after the template title, so in preview without template mode this title wins even
        // if a template name exists.
        if (previewMode && !templateMode) {
            getSupportActionBar().setTitle(getString(R.string.measurement_configuration_type));
        }
        setAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The configure menu appears only when not previewing and usesThresholdSettings holds,
        // i.e. the current device exists and is not configured.
        if (!previewMode) {
            if (usesThresholdSettings()) {
                getMenuInflater().inflate(R.menu.configure_menu, menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        Intent resultData = new Intent();
        // The result code is DONT_UPDATE in preview and MEASUREMENT_REQUEST_CODE otherwise, and
        // the configuration extra is added only in the second case.
        int result = previewMode ?
                DONT_UPDATE : MEASUREMENT_REQUEST_CODE;
        if (!previewMode) {
            resultData.putExtra("measurement_configuration_tag", (Parcelable) measurementConfiguration);
        }
        setResult(result, resultData);
        super.onBackPressed();
    }

    void goToThresholdSettings() {
        ThresholdSettingsActivity_.intent(this)
                .extra("measurement_tag", measurementConfiguration.getDefaultMeasurementPoints())
                .withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle())
                .startForResult(THRESHOLD_SETTINGS_REQUEST_CODE);
    }

    @Subscribe
    public void onChannelRowSelected(OnChannelRowSelected event) {
        final Channel channel = event.getChannel();
        // In preview, rows without a sensor do nothing; outside preview they open the add-sensor
        // screen instead.
        if (previewMode) {
            if (channel != null && channel.getSensor() != null) {
                ThresholdPreviewActivity_.intent(this)
                        .extra("measurement_configuration_tag", (Parcelable) measurementConfiguration)
                        .extra("channel_type_tag", channel.getType())
                        .extra("channel_position_tag", channel.getNumber())
                        .withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle())
                        .start();
            }
        } else {
            if (channel != null && channel.getSensor() != null) {
                // Open the channel detail view
                ChannelActivity_.intent(this).
                        extra("measurement_configuration_tag", (Parcelable) measurementConfiguration).
                        extra("channel_type_tag", channel.getType()).
                        extra("channel_position_tag", channel.getNumber()).
                        withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle()).
                        startForResult(CHANNEL_DETAILS_REQUEST_CODE);
            } else {
                // Tells the add-sensor screen whether a paired sensor may go in this slot and the
                // next one, which onSensorAdded relies on when it fills index number + 1.
                boolean doubleSensor = measurementConfiguration.isPairedSensorPossible(event.getChannel().getType(), event.getChannel().getNumber());
                AddASensorActivity_.intent(this)
                        .extra("channel_tag", (Parcelable) event.getChannel())
                        .extra("double_sensor_tag", doubleSensor)
                        .withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle())
                        .startForResult(ADD_SENSOR_REQUEST_CODE);
            }
        }
    }

    void onDefaultThresholdsSet(int resultCode, Intent resultIntent) {
        Log.d("SKF IMx-8", "Thresholds received and set");
        try {
            // A null result intent makes this throw, and the catch below leaves the existing
            // default thresholds unchanged.
            ArrayList<MeasurementPoint> measurementPoints = resultIntent.getParcelableArrayListExtra("measurement_tag");
            measurementConfiguration.setDefaultMeasurementPoints(measurementPoints);
        } catch (NullPointerException exception) {
            Log.d("SKF IMx-8", "Empty threshold list received");
        }
    }

    void onSensorAdded(int resultCode, Intent resultIntent) {
        Log.d("SKF IMx-8", "Sensor received in channel activity");
        try {
            // The channel number is used directly as the index into its type's channel list.
            Channel channel = resultIntent.getParcelableExtra("channel_tag");
            Sensor secondSensor = null;

            if (resultIntent.hasExtra("paired_sensor_tag")) {
                secondSensor = resultIntent.getParcelableExtra("paired_sensor_tag");
            }
            if (channel != null) {
                if (channel.getType() == Channel.ChannelType.Digital) {
                    measurementConfiguration.getDigitalChannels().get(channel.getNumber()).
                            setSensor(channel.getSensor());
                    measurementConfiguration.getDigitalChannels().get(channel.getNumber()).setDefaultMeasurementPoints();
                    measurementConfiguration.getDigitalChannels().get(channel.getNumber())
                            .setUsesThresholdSettings(usesThresholdSettings());
                    // A paired sensor fills the next slot too: for channel number 2, index 2 is
                    // marked pairedWithNext and index 3 gets the second sensor, its default points
                    // and pairedWithPrev.
                    if (secondSensor != null) {
                        measurementConfiguration.getDigitalChannels().get(channel.getNumber()).setPairedWithNext(true);
                        measurementConfiguration.getDigitalChannels().get(channel.getNumber() + 1).setSensor(secondSensor);
                        measurementConfiguration.getDigitalChannels().get(channel.getNumber() + 1).
                                setDefaultMeasurementPoints();
                        measurementConfiguration.getDigitalChannels().get(channel.getNumber() + 1).setPairedWithPrev(true);
                        measurementConfiguration.getDigitalChannels().get(channel.getNumber() + 1)
                                .setUsesThresholdSettings(usesThresholdSettings());
                    }
                } else {
                    measurementConfiguration.getAnalogChannels().get(channel.getNumber())
                            .setSensor(channel.getSensor());
                    measurementConfiguration.getAnalogChannels().get(channel.getNumber()).
                            setDefaultMeasurementPoints();
                    measurementConfiguration.getAnalogChannels().get(channel.getNumber())
                            .setUsesThresholdSettings(usesThresholdSettings());
                    if (secondSensor != null) {
                        measurementConfiguration.getAnalogChannels().get(channel.getNumber()).setPairedWithNext(true);
                        measurementConfiguration.getAnalogChannels().get(channel.getNumber() + 1).setSensor(secondSensor);
                        measurementConfiguration.getAnalogChannels().get(channel.getNumber() + 1).
                                setDefaultMeasurementPoints();
                        measurementConfiguration.getAnalogChannels().get(channel.getNumber() + 1).setPairedWithPrev(true);
                        measurementConfiguration.getAnalogChannels().get(channel.getNumber() + 1).
                                setUsesThresholdSettings(usesThresholdSettings());
                    }
                }
                // The list is rebuilt only when a channel came back; without one, the
                // configuration is left as it was.
                setAdapter();
            }

        } catch (NullPointerException exception) {
            Log.d("SKF IMx-8", "No sensor found in the result");
            exception.printStackTrace();
        }

    }

    void onChannelModified(int resultCode, Intent resultIntent) {
        // The returned configuration replaces the local one as a whole; if the extra is absent,
        // the current one is kept.
        MeasurementConfiguration changedConfig = resultIntent.getParcelableExtra("measurement_configuration_tag");
        if (changedConfig != null) {
            this.measurementConfiguration = changedConfig;
            setAdapter();
        }
    }

    /**
     * Relay1 and Relay2 differ only in the relay extra; both pass the preview flag and reuse the
     * channel-details request code.
     */
    void relay1View() {
        RelayOverviewActivity_.intent(this)
                .extra("measurement_configuration_tag", (Parcelable) measurementConfiguration)
                .extra("relay_type_tag", MeasurementPoint.Relay.Relay1)
                .extra("preview_mode_enabled", previewMode)
                .withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle())
                .startForResult(CHANNEL_DETAILS_REQUEST_CODE);
    }

    void relay2View() {
        RelayOverviewActivity_.intent(this)
                .extra("measurement_configuration_tag", (Parcelable) measurementConfiguration)
                .extra("relay_type_tag", MeasurementPoint.Relay.Relay2)
                .extra("preview_mode_enabled", previewMode)
                .withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle())
                .startForResult(CHANNEL_DETAILS_REQUEST_CODE);
    }

    private boolean usesThresholdSettings() {
        // True only when a current device exists and it is not yet configured; with no device it
        // is false.
        return dataHolder.getCurrentDevice() != null && !dataHolder.getCurrentDevice().isConfigured();
    }

    private void setAdapter() {
        // Falls back to an empty configuration for the device type, so the list and later handlers
        // always have one to work with.
        if (measurementConfiguration == null) {
            measurementConfiguration = new MeasurementConfiguration(getDeviceType());
        }
        List<List<Channel>> items = new ArrayList<>();
        // Order matters: group 0 is the digital channels and group 1 is the analog ones.
        items.add(measurementConfiguration.getDigitalChannels());
        items.add(measurementConfiguration.getAnalogChannels());
        adapter.setPreviewMode(previewMode);
        adapter.setFromTemplate(templateMode);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        // A new layout manager is made on every call, with vertical scrolling turned off so the
        // list does not scroll by itself.
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };

        layoutManager.setOrientation(RecyclerView.VERTICAL);
        channelList.setLayoutManager(layoutManager);
        // The same adapter instance is set again after its items are updated.
        channelList.setAdapter(adapter);
    }

}
