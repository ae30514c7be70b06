/*
 * Binds up to two category sections, each a list of channels, to ChannelCategoryView items. The
 * first is labelled with the digital-channels text and the second with the analog-channels text.
 * Display flags are held here and handed unchanged to every section, which passes them on to its
 * own channel rows. The subclass fills in the label strings and the context.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;

import java.util.List;

public class ChannelCategoryAdapter extends RecyclerViewAdapterBase<List<Channel>, ChannelCategoryView> {

    Context context;
    /**
     * Label for position 0, while analogChannels labels position 1. Both stay null until the
     * subclass loads them.
     */
    String digitalChannels;
    String analogChannels;

    private boolean previewMode = false;
    private boolean liveMode = false;
    private MeasurementPoint.Relay relayMode = MeasurementPoint.Relay.None;
    private boolean fromTemplate = false;
    private Device.MonitoringSetup monitoringSetup = Device.MonitoringSetup.Standalone;

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public void setLiveMode(boolean liveMode) {
        this.liveMode = liveMode;
    }

    public void setRelayMode(MeasurementPoint.Relay relayMode) {
        this.relayMode = relayMode;
    }
    public void setMonitoringSetup(Device.MonitoringSetup monitoringSetup) {
        this.monitoringSetup = monitoringSetup;
    }
    public void setFromTemplate(boolean fromTemplate) {
        this.fromTemplate = fromTemplate;
    }

    @Override protected ChannelCategoryView onCreateItemView(final ViewGroup parent, final int viewType) {
        return ChannelCategoryView_.build(context);
    }
    @Override
    public void onBindViewHolder(ViewWrapper<ChannelCategoryView> holder, int position) {

        ChannelCategoryView view = holder.getView();
        List<Channel> channels = items.get(position);
        // The position picks the label, so items must be ordered digital first and analog second;
        // a third or later item is left unbound.
        switch (position) {
            case 0:
                view.bind(digitalChannels, channels, previewMode, liveMode, relayMode, fromTemplate, monitoringSetup);
                break;
            case 1:
                view.bind(analogChannels, channels, previewMode, liveMode, relayMode, fromTemplate, monitoringSetup);
                break;
        }

    }
}
