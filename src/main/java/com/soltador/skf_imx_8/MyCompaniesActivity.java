/*
 * Shows the companies of the user from the last stored session in a vertical list with dividers.
 * Each company name is wrapped in a Company together with that user's editor flag, and the list
 * goes to CompanyAdapter. The home button goes back.
 */
package com.soltador.skf_imx_8;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.skf_imx_8.adapters.CompanyAdapter;
import com.soltador.skf_imx_8.customViews.DividerItemDecoration;
import com.soltador.skf_imx_8.dataModels.Company;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.activity_my_companies)
public class MyCompaniesActivity extends BaseActivity {

    @ViewById
    Toolbar toolbar;

    @ViewById
    RecyclerView companyList;

    @Bean
    CompanyAdapter adapter;

    @AfterViews
    void afterViewsInjected(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setCompaniesList();
    }

    private void setCompaniesList() {
        // One editor flag is read for the user and given to every row.
        Boolean isEditor = dataHolder.getLastEnlightSession().getUser().isEditor();
        // Only the map's values are used, so the row order follows the map's iteration order.
        List<String> companiesList = new ArrayList<>(dataHolder.getLastEnlightSession().getUser().getCompanies().values());
        List<Company> companies = new ArrayList<>();
        for (String comp : companiesList) {
            companies.add(new Company(comp,isEditor));
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        companyList.setLayoutManager(mLayoutManager);
        companyList.addItemDecoration(new DividerItemDecoration(this, null));// dividing lines between rows
        // The adapter is attached before setItems, so the items fill a list that is already bound.
        companyList.setAdapter(adapter);
        adapter.setItems(companies);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @OptionsItem(android.R.id.home)
    void homeSelected() {
        onBackPressed();
    }
}
