/*
 * Adapter that builds an IMxDeviceView for each Device and binds it together with the current
 * editor flag. Because the flag is pushed to each row just before bind, setEditor affects rows
 * only as they are bound again, for example after notifyDataSetChanged.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.soltador.skf_imx_8.dataModels.Device;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class IMxListAdapter extends RecyclerViewAdapterBase<Device, IMxDeviceView> {
    @RootContext
    Context context;
    private boolean isEditor;

    @Override
    protected IMxDeviceView onCreateItemView(ViewGroup parent, int viewType) {
        return IMxDeviceView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<IMxDeviceView> holder, int position) {
        IMxDeviceView imxDeviceView = holder.getView();
        Device device = items.get(position);

        // Order matters: bind reads the editor flag for unconfigured devices, so the flag is set
        // first.
        imxDeviceView.setEditor(isEditor);
        imxDeviceView.bind(device);
    }

    public void setEditor(boolean isEditor) {
        this.isEditor = isEditor;
    }
}
