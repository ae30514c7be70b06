/*
 * Read-only screen for a NetworkConfiguration passed in as an intent extra. It shows the primary
 * server's name, or its address when the name is blank, along with its port. When failover is
 * enabled it shows the failover server the same way; otherwise it collapses that section to a
 * disabled notice.
 */
package com.soltador.skf_imx_8;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.soltador.skf_imx_8.dataModels.NetworkConfiguration;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_saved_monitoring_setup)
public class SavedMonitoringSetupActivity extends BaseActivity {

    /**
     * Filled from the intent, so it stays null when the caller did not supply this extra.
     */
    @Extra(NETWORK_CONFIGURATION_TAG)
    NetworkConfiguration networkConfiguration;
    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView ipText;
    @ViewById
    TextView portText;
    @ViewById
    TextView failoverIpText;
    @ViewById
    TextView failoverPortText;
    @ViewById
    TextView ipTitle;
    @ViewById
    TextView failoverTitle;
    @ViewById
    TextView failoverIpTitle;
    @ViewById
    TextView failoverPortTitle;

    @AfterViews
    void afterViewsInjected() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without a configuration it shows an error and stops, leaving every label at its layout
        // default.
        if (networkConfiguration == null) {
            showSnackbar(getString(R.string.error_network_configuration_not_found), SnackbarStatus.critical);
            return;
        }
        /** Show the server name if it's there, else show the server ip address **/
        if (networkConfiguration.getServerName() == null || networkConfiguration.getServerName().isEmpty()) {
            ipText.setText(networkConfiguration.getServerAddress());
        } else {
            ipTitle.setText(getString(R.string.server_name));
            ipText.setText(networkConfiguration.getServerName());
        }
        // Concatenating with an empty string turns the port into text. Passing an int straight to
        // setText would be treated as a string resource id.
        portText.setText(networkConfiguration.getServerPort() + "");

        // When failover is disabled, the section title becomes the disabled message in black and
        // the failover rows are hidden with GONE, so they take no space.
        if (networkConfiguration.isEnableFailoverAlias()) {
            if (networkConfiguration.getFailoverAliasServerName() == null || networkConfiguration.getFailoverAliasServerName().isEmpty()) {
                failoverIpText.setText(networkConfiguration.getFailoverAliasServerAddress());
            } else {
                failoverIpTitle.setText(getString(R.string.server_name));
                failoverIpText.setText(networkConfiguration.getFailoverAliasServerName());
            }
            failoverPortText.setText(networkConfiguration.getFailoverAliasServerPort() + "");
        } else {
            failoverTitle.setTextColor(getResources().getColor(R.color.black));
            failoverTitle.setText(getString(R.string.failover_alias_disabled));
            failoverIpTitle.setVisibility(View.GONE);

            failoverIpText.setVisibility(View.GONE);
            failoverPortTitle.setVisibility(View.GONE);
            failoverPortText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
