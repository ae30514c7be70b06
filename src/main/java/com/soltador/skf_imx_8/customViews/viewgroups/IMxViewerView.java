/*
 * Shows a measurement configuration's channels as a vertical list split into two groups, digital
 * first and analog second, through a ChannelCategoryAdapter. setAdapter fills the adapter in live
 * mode, with this view's preview flag and a monitoring setup, and attaches it to channelList. It
 * uses channelList and adapter directly, so both must be assigned before it is called.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.skf_imx_8.adapters.ChannelCategoryAdapter;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;

import java.util.ArrayList;
import java.util.List;

public class IMxViewerView extends LinearLayout {

    RecyclerView channelList;
    ChannelCategoryAdapter adapter;
    /**
     * Starts true and is handed to the adapter on each setAdapter call.
     */
    boolean previewMode = true;
    public static final String MEASUREMENT_CONFIGURATION_TAG = "measurement_configuration_tag";

    public IMxViewerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(MeasurementConfiguration measurementConfiguration, Device.MonitoringSetup monitoringSetupState, IMxDevice.DeviceType deviceType) {
        // With no configuration, a default one for the device type supplies the channels.
        if (measurementConfiguration == null) {
            measurementConfiguration = new MeasurementConfiguration(deviceType);
        }
        // Category 0 holds the digital channels and category 1 the analog ones; the adapter
        // receives them in that order.
        List<List<Channel>> categorisedChannels = new ArrayList<>();
        categorisedChannels.add(measurementConfiguration.getDigitalChannels());
        categorisedChannels.add(measurementConfiguration.getAnalogChannels());
        adapter.setPreviewMode(previewMode);
        adapter.setLiveMode(true);
        if(monitoringSetupState != null){
            adapter.setMonitoringSetup(monitoringSetupState);
        } else {
            adapter.setMonitoringSetup(Device.MonitoringSetup.SoftwareInitiated);
        }

        adapter.setItems(categorisedChannels);
        adapter.notifyDataSetChanged();
        // Each call installs a new layout manager and reattaches the adapter, replacing what a
        // previous call set.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            /**
             * Disables vertical scrolling of the channel list.
             * @return false
             */
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        layoutManager.setOrientation(RecyclerView.VERTICAL);
        channelList.setLayoutManager(layoutManager);
        channelList.setAdapter(adapter);
    }
}
