/*
 * Shows the measurement points of one channel taken from a measurement configuration, and reads
 * their live values while the activity is in the foreground. afterViewsInjected picks the channel
 * and any paired neighbour, sets up the toolbar and list, and converts the points of both channels
 * into IMxMeasurementPoint values in the preferred unit system. onResume requests readings for
 * those points and onPause stops the reader. Selecting a point opens the charts screen for that
 * point.
 */
package com.soltador.skf_imx_8;

import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.imx.communication.dataModels.IMxMeasurementPoint;
import com.soltador.skf_imx_8.adapters.LiveMeasurementPointAdapter;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.UnitValue;
import com.soltador.skf_imx_8.eventSystem.events.OnLiveMeasurementPointSelected;
import com.soltador.skf_imx_8.utils.MeasurementReader;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class LiveChannelActivity extends BaseActivity {

    private final static String TAG = "LiveChannelActivity";
    //region Variables
    private Channel pairedChannel = null;
    //UI Elements
    Toolbar toolbar;
    RecyclerView measurementPointsList;
    View emptyView;
    MeasurementConfiguration measurementConfiguration;
    int selectedChannelPosition;
    Channel.ChannelType selectedChannelType;
    private Channel channel;
    LiveMeasurementPointAdapter adapter;
    MeasurementReader measurementReader;
    /**
     * The points sent to the reader: channel's points first, then pairedChannel's, each converted
     * in afterViewsInjected.
     */
    ArrayList<IMxMeasurementPoint> measurementPoints = new ArrayList<>();

    //endregion

    void afterViewsInjected() {
        setLogoutActivity(false);
        // Keeps the screen on while this window is visible, so live readings are not cut off by
        // the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isMeasurementActivity = true;
        // Must run before the toolbar title is set, because the title dereferences channel.
        // measurementConfiguration, selectedChannelType and selectedChannelPosition must already
        // be assigned at this point.
        setChannels();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(channel.getLocalizedType(this) + " " + channel.getName());
        getSupportActionBar().setSubtitle(channel.getSensor().getLocalizedType(this));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter.setItems(channel.getMeasurementPoints());
        measurementPointsList.setLayoutManager(layoutManager);
        measurementPointsList.setAdapter(adapter);
        // For a channel with no points, the list is hidden and the empty placeholder is shown
        // instead.
        if (adapter.getItemCount() == 0){
            emptyView.setVisibility(View.VISIBLE);
            measurementPointsList.setVisibility(View.GONE);
        }

        // Each point is converted with true when the preferred system is Imperial, and with false
        // otherwise.
        for (MeasurementPoint point : channel.getMeasurementPoints())
            measurementPoints.add(point.convert((dataHolder.getPreferredMeasurementSystem() == UnitValue.MeasurementSystem.Imperial) ? true : false));

        if (pairedChannel != null){
            for (MeasurementPoint point : pairedChannel.getMeasurementPoints())
                measurementPoints.add(point.convert((dataHolder.getPreferredMeasurementSystem() == UnitValue.MeasurementSystem.Imperial) ? true : false));
        }

    }

    @Override
    public void onResume(){
        super.onResume();
        // Skips the request when no points exist in either channel.
        if (!measurementPoints.isEmpty())
            requestMeasurementPointReadings();
    }

    @Override
    public void onPause(){
        // Stops the reader whenever the activity leaves the foreground; onResume requests the
        // readings again.
        measurementReader.stop();
        super.onPause();
    }

    private void setChannels() {
        List<Channel> channels = null;
        // Digital selects the digital channels. Any other type uses the analog channels, if the
        // configuration has them.
        if (selectedChannelType == Channel.ChannelType.Digital)
            channels = measurementConfiguration.getDigitalChannels();
        else if (measurementConfiguration != null && measurementConfiguration.getAnalogChannels() != null)
            channels = measurementConfiguration.getAnalogChannels();
        if (channels != null)
            channel = channels.get(selectedChannelPosition);
        // Example: with selectedChannelPosition 2, a channel paired with the next one pairs with
        // index 3, and one paired with the previous pairs with index 1.
        if (channel.isPairedWithNext())
            pairedChannel = channels.get(selectedChannelPosition + 1);
        else if (channel.isPairedWithPrev())
            pairedChannel = channels.get(selectedChannelPosition - 1);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Subscribe
    public void onMeasurementPointSelected(OnLiveMeasurementPointSelected event) {
        // Passes the selected point and this channel as Parcelable extras, and animates the views
        // returned by getSharedElementsArray into the charts screen.
        ChartsActivity_.intent(this)
                .extra("measurement_point_tag", (Parcelable) event.measurementPoint)
                .extra("channel_tag", (Parcelable) channel)
                .withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle())
                .start();
    }

    private void requestMeasurementPointReadings() {
        ArrayList<IMxMeasurementPoint> measurementPointsWithIds = new ArrayList<>();
        for (IMxMeasurementPoint point : measurementPoints){
            // Points whose database ID is "0" are left out of the request.
            if (!point.databaseID.equalsIgnoreCase("0"))
                measurementPointsWithIds.add(point);
        }
        // The filtered list goes to the raw device of the current device, and it is sent even when
        // every point was filtered out.
        measurementReader.requestMeasurements(dataHolder.getCurrentDevice().getRawDevice(), measurementPointsWithIds, false);
    }
}
