/*
 * Feeds a list of Firmware entries to a RecyclerView, building each row as a FirmwareView. Each
 * row is bound together with the identifier of the firmware currently on the device, so that row
 * can mark itself as installed. setCurrentFirmware only stores the value, so rows already bound
 * keep their old state until they are bound again.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.soltador.skf_imx_8.dataModels.Firmware;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.List;

@EBean
public class FirmwareAdapter extends RecyclerViewAdapterBase<Firmware, FirmwareView> {

    @RootContext
    Context context;

    private String currentFirmware = null;

    @Override
    public void setItems(List<Firmware> items) {
        // Copies the entries into a fresh list, so later changes to the caller's list do not alter
        // the rows; a null argument throws in the loop.
        this.items = new ArrayList<>();
        for (Firmware firmware : items) {
            this.items.add(firmware);
        }
        notifyDataSetChanged();
    }

    @Override
    protected FirmwareView onCreateItemView(ViewGroup parent, int viewType) {
        return FirmwareView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<FirmwareView> holder, int position) {
        FirmwareView firmwareView = holder.getView();
        Firmware firmware = items.get(position);

        // Every row receives the same current value; a null value means no row matches and every
        // row offers install.
        firmwareView.bind(firmware, currentFirmware);
    }

    public void setCurrentFirmware(String version) {
        this.currentFirmware = version;
    }
}
