/*
 * Shows one titled section of channels. bind filters the channels, groups them into rows of one or
 * two and hands the groups to a nested, non-scrolling list driven by a ChannelAdapter. Without a
 * relay, channels are grouped by mutual paired-with-previous and paired-with-next flags; with a
 * relay, only channels with triggers on it are kept and grouped the same way. The section is
 * hidden when no group is left, and the subclass supplies the views, bus and adapter before bind
 * runs.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.eventSystem.OttoBus;

import java.util.ArrayList;
import java.util.List;

public class ChannelCategoryView extends RelativeLayout
{
    /**
     * A single adapter per section view, reused on every bind; its flags are overwritten before it
     * is attached again.
     */
    ChannelAdapter listAdapter;

    OttoBus bus;

    LinearLayout layoutContainer;
    TextView categoryName;
    RecyclerView channelList;
    private Context context;


    public ChannelCategoryView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Called by the subclass during construction to subscribe this view to the app bus.
     */
    void afterInject() {
        bus.register(this);
    }

    public void bind(String categoryName, List<Channel> channels, boolean previewMode, boolean liveMode, MeasurementPoint.Relay relay, boolean fromTemplate, Device.MonitoringSetup monitoringSetup)
    {

        // Template sections drop channels without a sensor before grouping, so empty slots never
        // form rows.
        if (fromTemplate) {
            List<Channel> trimmedChannels = new ArrayList<>();
            for (Channel channel : channels) {
                if (channel.getSensor() != null) {
                    trimmedChannels.add(channel);
                }
            }
            channels = trimmedChannels;
        }

        boolean hasChannels = !channels.isEmpty();

        List<List<Channel>> Data = null;
        if (relay == MeasurementPoint.Relay.None) {
            // Pair up Channels that are set up for Vertical & Horizontal so that they are associated with each other
            Data = pairChannelGroups(channels);
        }
        else {
            Data = pairRelayChannelGroups(channels, relay);
        }



        // Without a relay this equals hasChannels, because a non-empty list always yields a group
        // for its first channel. With a relay the filter can leave no groups even when channels
        // exist.
        boolean isVisible = ( relay == MeasurementPoint.Relay.None ? hasChannels : Data.size() > 0 );

        if (isVisible) {
            layoutContainer.setVisibility(View.VISIBLE);

            // This should remove the scrolling ability for the RecyclerView
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            channelList.setLayoutManager(mLayoutManager);

            // Flags are set before the adapter is attached and given items, so rows bound from
            // these items see this bind's values.
            listAdapter.setPreviewMode(previewMode);
            listAdapter.setLiveMode(liveMode);
            listAdapter.setRelayMode(relay);
            listAdapter.setMonitoringSetup(monitoringSetup);
            listAdapter.setFromTemplate(fromTemplate);
            channelList.setAdapter(listAdapter);

            this.categoryName.setText(categoryName);

            ((ChannelAdapter)channelList.getAdapter()).setItems(Data);

        }
        else {
            layoutContainer.setVisibility(View.GONE);
        }

    }

    // Pair up Channels that are set up for Vertical & Horizontal so that they are associated with each other
    private List<List<Channel>> pairChannelGroups(List<Channel> channels) {
        List<List<Channel>> Data = new ArrayList<List<Channel>>();
        for (int i = 0; i < channels.size(); i++) {
            Channel currentChannel = channels.get(i);
            // A channel starts a new group unless it and the channel before it point at each
            // other. For example, A(next), B(prev), C(none) give [[A, B], [C]]; if A lacked its
            // next flag, B would stand alone and the result would be [[A], [B], [C]].
            if (!currentChannel.isPairedWithPrev() || i == 0 || !channels.get(i-1).isPairedWithNext()) {
                List<Channel> channelPair = new ArrayList<Channel>();
                channelPair.add(currentChannel);
                if (currentChannel.isPairedWithNext() && i+1 < channels.size() && channels.get(i+1).isPairedWithPrev()) {
                    channelPair.add(channels.get(i+1));
                }
                Data.add(channelPair);
            }
        }

        return Data;
    }

    private List<List<Channel>> pairRelayChannelGroups(List<Channel> channels, MeasurementPoint.Relay relay) {
        List<List<Channel>> Data = new ArrayList<List<Channel>>();
        for (int i = 0; i < channels.size(); i++) {
            Channel currentChannel = channels.get(i);

            // Add all channels (that have an alarm or danger trigger set to the relay we are querying) to Data
            if (currentChannel.hasRelayTriggers(relay)) {
                // A channel marked paired-with-previous may be first in the list when its partner was trimmed.
                if (currentChannel.isPairedWithPrev() && i > 0 && channels.get(i-1).isPairedWithNext() && channels.get(i-1).hasRelayTriggers(relay)) {
                    // do nothing, the channel is already grouped with the previous one
                }
                else {
                    List<Channel> channelPair = new ArrayList<Channel>();
                    channelPair.add(currentChannel);
                    // The partner joins only if it too has triggers on this relay, so a flagged
                    // pair can shrink to a single row.
                    if (currentChannel.isPairedWithNext() && i+1 < channels.size() && channels.get(i+1).isPairedWithPrev() && channels.get(i+1).hasRelayTriggers(relay)) {
                        channelPair.add(channels.get(i+1));
                    }
                    Data.add(channelPair);
                }
            }
        }
        return Data;
    }
}
