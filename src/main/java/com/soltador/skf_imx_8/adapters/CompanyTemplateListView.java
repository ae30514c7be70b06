/*
 * Shows a company heading above a non-scrolling vertical list of that company's configuration
 * templates in a nested RecyclerView. The fields are filled from outside, and bind needs
 * categoryName, channelList, listAdapter and templates to be set first.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.skf_imx_8.dataModels.ConfigurationTemplate;
import com.soltador.skf_imx_8.eventSystem.OttoBus;
import com.soltador.skf_imx_8.network.enlight.TemplateType;

import java.util.List;

public class CompanyTemplateListView extends RelativeLayout {

    private Context context;
    RecyclerView channelList;
    TextView categoryName;
    OttoBus bus;
    TemplateAdapter listAdapter;
    String templates;

    public CompanyTemplateListView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Must run after bus has been assigned; called earlier, it fails with a NullPointerException
     * on the null field.
     */
    void afterInject() {
        bus.register(this);
    }

    public void bind(String companyName, List<ConfigurationTemplate> templates, TemplateType type) {

        // The heading joins the company name and the templates label with a space, so "Plant A"
        // and "Templates" give "Plant A Templates".
        this.categoryName.setText(companyName + " " + this.templates);

        // Vertical scrolling is turned off so the inner list does not scroll on its own inside the
        // outer list.
        LinearLayoutManager lm = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        lm.setOrientation(LinearLayoutManager.VERTICAL);

        listAdapter.setTemplateType(type);
        listAdapter.setItems(templates);

        channelList.setLayoutManager(lm);
        channelList.setAdapter(listAdapter);


    }

}
