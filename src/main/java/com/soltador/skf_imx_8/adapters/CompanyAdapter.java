/*
 * Shows companies in a RecyclerView, building one CompanyView per row and binding the company at
 * that row's position.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.soltador.skf_imx_8.dataModels.Company;

import java.util.List;

public class CompanyAdapter extends RecyclerViewAdapterBase<Company, CompanyView> {

    Context context;

    @Override
    public void setItems(List<Company> companies) {
        // Appends to the existing items instead of replacing them, so two calls with two companies
        // each leave four rows.
        for (Company company : companies) {
            items.add(company);
        }
        notifyDataSetChanged();
    }

    @Override
    protected CompanyView onCreateItemView(ViewGroup parent, int viewType) {
        return CompanyView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<CompanyView> holder, int position) {
        CompanyView view = holder.getView();

        Company company = items.get(position);
        view.bind(company);
    }
}
