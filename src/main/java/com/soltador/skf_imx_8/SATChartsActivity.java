/*
 * Shows scope-mode charts for the current device's analog channels, one ChartsView per channel,
 * and lets the user step from channel to channel. afterViewsInjected builds the view list with 8
 * or 16 entries to match the device, binds view i to analog channel i and that channel's first
 * measurement point, and applies any SATChannelValues. Whenever the selected channel changes,
 * setUIForCurrentChannel updates the arrow buttons and titles and repositions every chart around
 * that channel. Each onResume requests fresh readings for the measurement points, and an
 * OnChartSelected event opens the selected chart in LandscapeChartActivity_.
 */
package com.soltador.skf_imx_8;

import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import com.soltador.imx.communication.dataModels.IMxMeasurementPoint;
import com.soltador.skf_imx_8.customViews.viewgroups.ChartsView;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.SATChannelValues;
import com.soltador.skf_imx_8.eventSystem.events.OnChartSelected;
import com.soltador.skf_imx_8.utils.MeasurementReader;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class SATChartsActivity extends BaseActivity{
    /**
     * Optional preset values; each entry is applied to the view at index getChannelNumber.
     */
    ArrayList<SATChannelValues> values;

    /**
     * The channel currently in focus; the prev and next handlers replace it.
     */
    Channel channel;

    Device device;

    boolean isAcEnabled;

    MeasurementConfiguration measurementConfiguration;

    ArrayList<IMxMeasurementPoint> measurementPoints;

    MeasurementReader measurementReader;

    View prevChannelButton;

    View nextChannelButton;

    TextView currentChannelName;

    Toolbar toolbar;

    ChartsView ana1;

    ChartsView ana2;

    ChartsView ana3;

    ChartsView ana4;

    ChartsView ana5;

    ChartsView ana6;

    ChartsView ana7;

    ChartsView ana8;

    ChartsView ana9;

    ChartsView ana10;

    ChartsView ana11;

    ChartsView ana12;

    ChartsView ana13;

    ChartsView ana14;

    ChartsView ana15;

    ChartsView ana16;

    /**
     * Index i holds the chart for analog channel number i, which the afterViewsInjected loop and
     * the values loop both rely on.
     */
    List<ChartsView> analogueChannelViews = new ArrayList<>();

    void afterViewsInjected()
    {
        // Keeps the display on while readings stream in.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        isMeasurementActivity = true;
        // Channel numbers are zero-based, so channel 0 appears as 1; setUIForCurrentChannel later
        // overwrites this title.
        getSupportActionBar().setTitle(channel.getLocalizedType(this) + " " + getString(R.string.channel) + (channel.getNumber() + 1));
        getSupportActionBar().setSubtitle(getString(R.string.scope_mode));
        device = dataHolder.getCurrentDevice();
        analogueChannelViews.add(ana1);
        analogueChannelViews.add(ana2);
        analogueChannelViews.add(ana3);
        analogueChannelViews.add(ana4);
        analogueChannelViews.add(ana5);
        analogueChannelViews.add(ana6);
        analogueChannelViews.add(ana7);
        analogueChannelViews.add(ana8);

        // Only a 16-channel device gets ana9 to ana16; for any other count those views are hidden
        // and the list stays at 8.
        if(device.getDeviceType().analogueChannelAmount() == 16)
        {
            analogueChannelViews.add(ana9);
            analogueChannelViews.add(ana10);
            analogueChannelViews.add(ana11);
            analogueChannelViews.add(ana12);

            analogueChannelViews.add(ana13);
            analogueChannelViews.add(ana14);
            analogueChannelViews.add(ana15);
            analogueChannelViews.add(ana16);
        }
        else
        {
            ana9.setVisibility(View.GONE);
            ana10.setVisibility(View.GONE);
            ana11.setVisibility(View.GONE);
            ana12.setVisibility(View.GONE);

            ana13.setVisibility(View.GONE);
            ana14.setVisibility(View.GONE);
            ana15.setVisibility(View.GONE);
            ana16.setVisibility(View.GONE);
        }

        for(int i = 0; i < analogueChannelViews.size(); i++)
        {
            // Relies on the configuration having at least as many analog channels as the list has
            // views, each with at least one measurement point.
            analogueChannelViews.get(i).setData(measurementConfiguration.getAnalogChannels().get(i), measurementConfiguration.getAnalogChannels().get(i).getMeasurementPoints().get(0), true);
            analogueChannelViews.get(i).setAcEnabled(isAcEnabled);
        }

        if(values != null)
        {
            for (SATChannelValues value : values)
            {
                // The channel number is a list index, so it must be below 8 or 16 depending on the
                // device.
                analogueChannelViews.get(value.getChannelNumber()).setSATChannelValues(value);
            }
        }

        // firstTime true makes reposition receive false on the first layout; later channel changes
        // pass true.
        setUIForCurrentChannel(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Readings are requested again on every resume, not only on first start.
        requestReadings();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    private void requestReadings()
    {
        ArrayList<IMxMeasurementPoint> sendingRequestPoints = new ArrayList<>();

        for (IMxMeasurementPoint measurementPoint : measurementPoints)
        {
            // Points whose databaseID is "0", compared without case, are left out of the request.
            if(!measurementPoint.databaseID.equalsIgnoreCase("0"))
            {
                sendingRequestPoints.add(measurementPoint);
            }
        }
        measurementReader.requestMeasurements(device.getRawDevice(), sendingRequestPoints, true);
    }

    private void setUIForCurrentChannel(boolean firstTime)
    {
        // The prev button is hidden only on analog channel 0.
        if (channel.getType() == Channel.ChannelType.Analog && channel.getNumber() == 0)
        {
            prevChannelButton.setVisibility(View.GONE);
        }
        else
        {
            prevChannelButton.setVisibility(View.VISIBLE);
        }
        // The last analog index is the size minus one, so with 8 channels, number 7 hides the next
        // button.
        if (channel.getType() == Channel.ChannelType.Analog && channel.getNumber() == measurementConfiguration.getAnalogChannels().size() - 1)
        {
            nextChannelButton.setVisibility(View.GONE);
        }
        else
        {
            nextChannelButton.setVisibility(View.VISIBLE);
        }
        String title = channel.getLocalizedType(SATChartsActivity.this) + " " + getString(R.string.channel)+ " " + (channel.getNumber() + 1);
        currentChannelName.setText(title);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setSubtitle(getString(R.string.scope_mode));
        for (ChartsView analogueChannelView : analogueChannelViews)
        {
            analogueChannelView.reposition(channel, !firstTime);
        }
    }

    void prevChannelButtonClicked()
    {
        // This guard matches the hidden prev button; a non-analog channel keeps its channel and
        // only the UI is refreshed.
        if (channel.getType() == Channel.ChannelType.Analog && channel.getNumber() == 0)
        {
            return;
        }
        if (channel.getType() == Channel.ChannelType.Analog)
        {
            channel = measurementConfiguration.getAnalogChannels().get(channel.getNumber() - 1);
        }
        setUIForCurrentChannel(false);
    }

    void nextChannelButtonClicked()
    {
        // This guard uses the view list size, 8 or 16, as the upper bound rather than the
        // configuration's channel count.
        if (channel.getType() == Channel.ChannelType.Analog && channel.getNumber() == analogueChannelViews.size() - 1)
        {
            return;
        }
        if (channel.getType() == Channel.ChannelType.Analog)
        {
            channel = measurementConfiguration.getAnalogChannels().get(channel.getNumber() + 1);
        }
        setUIForCurrentChannel(false);
    }

    @Subscribe
    public void onChartSelected(OnChartSelected event)
    {
        // Passes the current channel, its first measurement point and the event's chart type, with
        // sat_mode_tag false, and starts with a shared-element transition.
        LandscapeChartActivity_.intent(this).extra("channel_tag", (Parcelable) channel).extra("measurement_point_tag", (Parcelable) channel.getMeasurementPoints().get(0)).extra("chart_type_tag",event.chartType).extra("sat_mode_tag",false).withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this,getSharedElementsArray()).toBundle()).start();
    }
}
