/*
 * Shows the digital and analog channels that trigger one chosen relay, or an explanation text when
 * none does. In edit mode, tapping a channel opens ChannelActivity_ for a result;
 * onChannelModified takes the returned configuration and rebuilds the list. Back sends the current
 * configuration to the caller. In preview mode, taps are ignored, the adapter shows live values,
 * and the measurement reader polls the stored points from onResume until onPause stops it.
 */
package com.soltador.skf_imx_8;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.imx.communication.dataModels.IMxMeasurementPoint;
import com.soltador.skf_imx_8.adapters.ChannelCategoryAdapter;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.eventSystem.events.OnChannelRowSelected;
import com.soltador.skf_imx_8.utils.MeasurementReader;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class RelayOverviewActivity extends BaseActivity {

    Toolbar toolbar;

    RecyclerView channelList;

    /**
     * When true, rows cannot be opened and live readings are requested; setAdapter also passes it
     * to the adapter as both preview and live mode.
     */
    boolean previewMode;

    MeasurementConfiguration measurementConfiguration;

    /**
     * Relay1 selects relay1Title and relays1Explanation; any other value, including null, selects
     * the Relay2 texts.
     */
    MeasurementPoint.Relay relay;

    ChannelCategoryAdapter adapter;

    MeasurementReader measurementReader;

    String relay1Title;

    String relay2Title;

    String relays1Explanation;

    String relays2Explanation;

    AppCompatTextView emptyStateTextView;

    ArrayList<IMxMeasurementPoint> measurementPoints = new ArrayList<>();

    void afterViewsInjected() {
        // The points are collected once here. onResume relies on this list to decide whether to
        // poll. Without a configuration none are collected, and setAdapter falls back to a new one.
        if (measurementConfiguration != null)
            this.measurementPoints.addAll(measurementConfiguration.getMeasurementPoints(dataHolder.getPreferredMeasurementSystem()));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Example: with relay set to Relay1 the title is relay1Title; otherwise it is relay2Title.
        getSupportActionBar().setTitle(relay == MeasurementPoint.Relay.Relay1 ? relay1Title : relay2Title);
        setAdapter();
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read live values only in preview mode
        if (!measurementPoints.isEmpty() && previewMode)
            requestMeasurementPointReadings();
    }

    @Override
    public void onPause() {
        // Balances the polling that onResume may have started, so no readings are requested while
        // paused.
        measurementReader.stop();
        super.onPause();
    }

    @Subscribe
    public void onChannelRowSelected(OnChannelRowSelected selected) {
        // In preview mode, taps do nothing.
        if (previewMode)
            return;
        Channel channel = selected.getChannel();
        // Passes the whole configuration plus the channel's type, number and relay;
        // onChannelModified reads the returned configuration back under the same tag.
        ChannelActivity_.intent(this)
                .extra("measurement_configuration_tag", (Parcelable) measurementConfiguration)
                .extra("channel_type_tag", channel.getType())
                .extra("channel_position_tag", channel.getNumber())
                .extra("relay_type_tag", relay)
                .withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle())
                .startForResult(CHANNEL_DETAILS_REQUEST_CODE);
    }

    private void setAdapter() {
        if (measurementConfiguration == null) {
            // A default configuration for the current device type stands in, so the lists below
            // are never read from null.
            measurementConfiguration = new MeasurementConfiguration(getDeviceType());
        }

        // The list is shown only if some channel triggers this relay
        List<Channel> digitalChannels = measurementConfiguration.getDigitalChannels();
        List<Channel> analogChannels = measurementConfiguration.getAnalogChannels();
        boolean hasDigitalRelay = existsRelayTriggers(digitalChannels);
        boolean hasAnalogRelay = existsRelayTriggers(analogChannels);
        if (hasDigitalRelay || hasAnalogRelay) {
            ArrayList<List<Channel>> channelListList = new ArrayList<>();
            // Both lists are passed, digital first, even when only one of them has a trigger for
            // this relay.
            channelListList.add(digitalChannels);
            channelListList.add(analogChannels);
            adapter.setPreviewMode(previewMode);
            adapter.setRelayMode(relay);
            adapter.setLiveMode(previewMode);
            adapter.setItems(channelListList);
            adapter.notifyDataSetChanged();

            // A new vertical layout manager is attached on each rebuild, which also happens after
            // every channel edit.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            channelList.setLayoutManager(layoutManager);
            channelList.setAdapter(adapter);
        }
        else {
            setEmptyStateText();
        }
    }

    private boolean existsRelayTriggers(List<Channel> channels) {
        // An empty list returns false.
        for (Channel channel : channels) {
            if (channel.hasRelayTriggers(relay))
                return true;
        }
        return false;
    }

    private void setEmptyStateText() {
        // Shows the relay's explanation and hides the list.
        String emptyStateString = relay == MeasurementPoint.Relay.Relay1 ? relays1Explanation : relays2Explanation;
        emptyStateTextView.setText(emptyStateString);
        emptyStateTextView.setVisibility(View.VISIBLE);
        channelList.setVisibility(View.GONE);
    }

    void onChannelModified(int resultCode, Intent data) {
        // resultCode is not checked; a result without a configuration leaves the current one and
        // the list as they are.
        MeasurementConfiguration measurementConfiguration = (MeasurementConfiguration) data.getParcelableExtra("measurement_configuration_tag");
        if (measurementConfiguration != null) {
            this.measurementConfiguration = measurementConfiguration;
            setAdapter();
        }
    }

    private void navigateBack() {
        Intent returnIntent = new Intent();
        // Sends the configuration back even if nothing was edited, so the caller always gets the
        // current state.
        returnIntent.putExtra("measurement_configuration_tag", (Parcelable) this.measurementConfiguration);
        setResult(CHANNEL_DETAILS_REQUEST_CODE, returnIntent);
        // Calls super rather than onBackPressed, which would loop back into navigateBack.
        super.onBackPressed();
    }

    // Measurement methods
    private void requestMeasurementPointReadings() {
        ArrayList<IMxMeasurementPoint> points = new ArrayList<>();
        for (IMxMeasurementPoint point : this.measurementPoints) {
            // Points with no database ID, or an ID of "0" in any case, are skipped. For example,
            // IDs "12", "0" and null send only "12".
            if (point.databaseID != null && !point.databaseID.equalsIgnoreCase("0")) {
                points.add(point);
            }
        }
        measurementReader.requestMeasurements(dataHolder.getCurrentDevice().getRawDevice(), points, false);
    }
}
