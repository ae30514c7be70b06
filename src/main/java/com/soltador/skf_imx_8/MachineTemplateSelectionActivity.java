/*
 * Lets the user choose a machine configuration template for the current device type. The templates
 * are grouped by company, the groups are ordered by company name and the templates inside each
 * group by display name, and the result feeds a vertical list. Choosing a template returns it to
 * the calling screen and closes this one, while asking for its info opens a preview of its
 * measurement configuration.
 */
package com.soltador.skf_imx_8;

import android.content.Intent;
import android.os.Parcelable;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.skf_imx_8.adapters.CompanyTemplatesAdapter;
import com.soltador.skf_imx_8.dataModels.ConfigurationTemplate;
import com.soltador.skf_imx_8.eventSystem.events.OnTemplateInfoSelected;
import com.soltador.skf_imx_8.eventSystem.events.OnTemplateSelected;
import com.soltador.skf_imx_8.network.enlight.TemplateType;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MachineTemplateSelectionActivity extends BaseActivity {

    /**
     * toolbar, templateList and adapter are filled in by MachineTemplateSelectionActivity_ before
     * afterViewsInjected runs.
     */
    Toolbar toolbar;

    RecyclerView templateList;

    CompanyTemplatesAdapter adapter;

    /**
     * The toolbar must become the support action bar before getSupportActionBar is called, or
     * there is no bar to enable the Up arrow on.
     */
    void afterViewsInjected() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setAdapter();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Groups are matched on company identifier, ignoring case, and kept in first-seen order until
     * sorting. For example, A (company "x"), B ("Y") and C ("X") give the groups [A, C] and [B]. A
     * null or empty template list gives the adapter an empty list.
     */
    private void setAdapter() {
        List<List<ConfigurationTemplate>> sortedTemplateList = new ArrayList<>();
        List<ConfigurationTemplate> templateList = dataHolder.getMachineTemplateList(getDeviceType());

        if (templateList != null && !templateList.isEmpty()) {
            for (ConfigurationTemplate configurationTemplate : templateList) {

                boolean addedToTheList = false;
                for (int i = 0; i < sortedTemplateList.size(); i++) {
                    addedToTheList = sortedTemplateList.get(i).get(0).getCompanyIdentifier().equalsIgnoreCase(configurationTemplate.getCompanyIdentifier());
                    if (addedToTheList) {
                        sortedTemplateList.get(i).add(configurationTemplate);
                        break;
                    }
                }

                if (!addedToTheList) {
                    List<ConfigurationTemplate> newTemplate = new ArrayList<>();
                    newTemplate.add(configurationTemplate);
                    sortedTemplateList.add(newTemplate);
                }
            }
        }

        // Groups are ordered by the company name that the first template's exact identifier maps
        // to, compared in lower case. This needs a last session with a user.
        Map<String, String> companies = dataHolder.getLastEnlightSession().getUser().getCompanies();
        Collections.sort(sortedTemplateList, (firstTemplate, secondTemplate) -> companies.get(firstTemplate.get(0).getCompanyIdentifier()).toLowerCase().compareTo(companies.get(secondTemplate.get(0).getCompanyIdentifier()).toLowerCase()));
        for (List<ConfigurationTemplate> templates : sortedTemplateList)
            Collections.sort(templates, (firstTemplate, secondTemplate) -> firstTemplate.getDisplayName().toLowerCase().compareTo(secondTemplate.getDisplayName().toLowerCase()));


        adapter.setTemplateType(new TemplateType.MachineTemplate());
        adapter.setCompanies(dataHolder.getLastEnlightSession().getUser().getCompanies());
        adapter.setItems(sortedTemplateList);
        adapter.notifyDataSetChanged();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.templateList.setLayoutManager(layoutManager);
        this.templateList.setAdapter(adapter);
    }

    //Otto Events
    @Subscribe
    public void onTemplateSelected(OnTemplateSelected event) {
        // setResult has to come before onBackPressed because the result is delivered when the
        // activity finishes. The caller sees MACHINE_TEMPLATE_REQUEST_CODE as the result code.
        Intent intent = new Intent();
        intent.putExtra("measurement_configuration_tag", (Parcelable) event.getTemplate());
        setResult(MACHINE_TEMPLATE_REQUEST_CODE, intent);
        onBackPressed();
    }

    @Subscribe
    public void onTemplateInfoSelected(OnTemplateInfoSelected event) {
        // Opens the channels screen in preview and template mode, with a shared-element
        // transition; it is not started for a result.
        ChannelsAndRelaysActivity_
                .intent(this)
                .extra("measurement_configuration_tag", (Parcelable) event.getTemplate().getMeasurementConfiguration())
                .extra("preview_mode_enabled", true)
                .extra("template_mode_enabled", true)
                .withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle())
                .start();
    }
}
