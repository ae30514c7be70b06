/*
 * Each row holds one company's list of configuration templates and is shown through a
 * CompanyTemplateListView. The heading uses the company's display name, looked up by identifier.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.soltador.skf_imx_8.dataModels.ConfigurationTemplate;
import com.soltador.skf_imx_8.network.enlight.TemplateType;

import java.util.List;
import java.util.Map;

public class CompanyTemplatesAdapter extends RecyclerViewAdapterBase<List<ConfigurationTemplate>, CompanyTemplateListView> {

    Context context;
    Map<String, String> companies;
    TemplateType type;

    @Override
    protected CompanyTemplateListView onCreateItemView(ViewGroup parent, int viewType) {
        return CompanyTemplateListView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<CompanyTemplateListView> holder, int position) {
        CompanyTemplateListView view = holder.getView();
        List<ConfigurationTemplate> templates = items.get(position);

        // A null or empty list is not bound, so a reused row view keeps its previous content.
        if (templates != null && !templates.isEmpty()) {
            // The first template's identifier names the company for the whole row.
            String companyIdentifier = templates.get(0).getCompanyIdentifier();
            // setCompanies must be called before binding. An identifier with no entry shows the
            // placeholder name, while the content description is then set to null.
            String companyName = companies.get(companyIdentifier);
            view.bind(companyName != null ? companyName : "<Missing name>", templates, type);
            view.setContentDescription(companyName);
        }
    }

    public void setCompanies(Map<String, String> companies) {
        this.companies = companies;
    }

    public void setTemplateType(TemplateType type) {
        this.type = type;
    }
}
