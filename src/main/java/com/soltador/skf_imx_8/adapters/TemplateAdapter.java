/*
 * Shows configuration templates as TemplateView rows and passes every row the same template type.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.soltador.skf_imx_8.dataModels.ConfigurationTemplate;
import com.soltador.skf_imx_8.network.enlight.TemplateType;

public class TemplateAdapter extends RecyclerViewAdapterBase<ConfigurationTemplate, TemplateView> {

    Context context;

    TemplateType type;

    @Override
    protected TemplateView onCreateItemView(ViewGroup parent, int viewType) {
        return TemplateView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<TemplateView> holder, int position) {
        TemplateView componentRow = holder.getView();
        ConfigurationTemplate template = items.get(position);
        componentRow.bind(template, type);
    }

    /**
     * Does not notify the list; rows already bound keep the old type until they are bound again,
     * so set the type before setItems.
     */
    public void setTemplateType(TemplateType type) {
        this.type = type;
    }
}
