/*
 * Shows a company's name, plus the editor role string when getIsEditor is true and the viewer
 * string otherwise. Both text fields must be set before bind.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.dataModels.Company;

public class CompanyView extends LinearLayout {

    TextView textViewCompanyName;
    TextView textViewCompanyRole;


    public CompanyView(Context context) {
        super(context);
    }


    public void bind(Company company) {
        textViewCompanyName.setText(company.getCompanyName());
        textViewCompanyRole.setText(company.getIsEditor() ? R.string.role_editor : R.string.role_viewer);
    }
}
