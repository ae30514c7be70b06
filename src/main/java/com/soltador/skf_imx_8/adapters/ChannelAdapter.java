/*
 * Binds each item, a list of one or two channels, to a ChannelView row and passes along the
 * display flags held by this adapter. The flags default to no preview, no live mode, no relay, not
 * from a template and a standalone setup. Each bind reads their current values, so setters called
 * later affect only rows bound afterwards. Rows are built from the context field, which the
 * subclass fills in.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;

import java.util.List;

public class ChannelAdapter extends RecyclerViewAdapterBase<List<Channel>, ChannelView> {

    /**
     * Filled in by the subclass's init_; onCreateItemView builds every row from it.
     */
    Context context;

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

    /**
     * parent and viewType are ignored because every row is the same ChannelView type.
     */
    @Override protected ChannelView onCreateItemView(final ViewGroup parent, final int viewType) {
        return ChannelView_.build(context);
    }
    @Override
    public void onBindViewHolder(ViewWrapper<ChannelView> holder, int position) {

        ChannelView view = holder.getView();
        List<Channel> channels = items.get(position);

        // A one-channel list also hides the second row, since ChannelView binds it with a null
        // partner. A list of any size other than one or two leaves the recycled view as it was
        // last bound.
        if (channels.size() == 1) {
            view.bind(channels.get(0), previewMode, liveMode, relayMode, fromTemplate, monitoringSetup);
        }
        else if (channels.size() == 2) {
            view.bind(channels.get(0), channels.get(1), previewMode, liveMode, relayMode, fromTemplate, monitoringSetup);
        }

    }

}
