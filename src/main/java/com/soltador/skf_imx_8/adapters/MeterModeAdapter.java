/*
 * Shows one SATChannelView per Channel and acts as every row's selection listener, recording per
 * channel number whether the row reports itself selected. Each bind also passes the current AC
 * flag to the row. areAllSelected answers either from the checkbox state of the held rows or from
 * the recorded selections. setItems must run before any binding or selection callback, since it
 * creates the map and view list they use.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.soltador.skf_imx_8.customViews.viewgroups.SATChannelView;
import com.soltador.skf_imx_8.customViews.viewgroups.SATChannelView_;
import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.eventSystem.events.OnACEnabled;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EBean
public class MeterModeAdapter extends RecyclerViewAdapterBase<Channel, SATChannelView> implements SATChannelView.OnSelectionChangedListener {

    @RootContext
    Context context;

    private boolean acEnabled = true;
    /**
     * Filled by onSelectionChanged, keyed by the channel number that the row reports.
     */
    private Map<Integer, Boolean> channelSelectionStatus;
    /**
     * Every bind appends to this list, and it is reset only by setItems.
     */
    private List<SATChannelView> views;

    public MeterModeAdapter() {
    }

    public void setAcEnabled(boolean acEnabled) {
        this.acEnabled = acEnabled;
    }

    @Override
    public void setItems(List<Channel> items) {
        super.setItems(items);
        channelSelectionStatus = new HashMap<>();
        views = new ArrayList<>();
    }

    @Override
    protected SATChannelView onCreateItemView(ViewGroup parent, int viewType) {
        return SATChannelView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<SATChannelView> holder, int position) {
        SATChannelView satChannelView = holder.getView();
        Channel channel = items.get(position);
        satChannelView.setOnSelectionChangedListener(this);
        views.add(satChannelView);
        satChannelView.bind(channel);
        // Uses the value acEnabled holds at bind time, so a later setAcEnabled reaches rows only
        // when they are bound again.
        satChannelView.setACEnabled(new OnACEnabled(acEnabled));
    }

    @Override
    public void onSelectionChanged(int channel, boolean isSelected) {
        channelSelectionStatus.put(channel, isSelected);
    }

    public boolean areAllSelected() {
        // With fewer than 8 recorded channels, the answer comes from the ICP checkbox of each held
        // view. Otherwise keys 0 to size minus 1 of the map are checked and missing keys are
        // skipped. For example, keys 0 to 7 all true return true, while a false at key 3 returns
        // false; with no recorded channels and no held views the result is true.
        if (channelSelectionStatus.keySet().size() < 8) {
            for (SATChannelView satChannelView : views) {
                if (satChannelView != null) {
                    if (!satChannelView.isICPCheckboxChecked()) return false;
                }
            }
        } else {
            for (int i = 0; i < channelSelectionStatus.keySet().size(); i++) {
                if (channelSelectionStatus.get(i) != null) {
                    if (!channelSelectionStatus.get(i)) return false;
                }
            }
        }

        return true;
    }
}
