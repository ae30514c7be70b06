/*
 * Shows the current device's saved network and time-sync settings as read-only text. After the
 * views are bound, afterViewsInjected reads the device from dataHolder and fills the address
 * fields, falling back to a placeholder when a field is empty. It also hides the time-sync block
 * unless syncing is configured and enabled. With no network configuration, it shows a critical
 * snackbar and leaves the fields unfilled.
 */
package com.soltador.skf_imx_8;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.NetworkConfiguration;
import com.soltador.skf_imx_8.dataModels.TimeSyncConfiguration;

public class SavedNetworkConfigurationActivity  extends BaseActivity {
    Toolbar toolbar;
    TextView ipText;
    TextView subnetMaskText;
    TextView gatewayText;
    TextView dnsText;
    TextView timeSyncTitle;
    TextView ntpTitle;
    TextView ntpText;
    TextView timeSyncExplanation;
    NetworkConfiguration networkConfiguration;
    MeasurementConfiguration measurementConfiguration;
    View separator;

    void afterViewsInjected() {

        // Both configuration fields are overwritten from the current device on every view binding,
        // so any earlier value is replaced.
        Device currentDevice = dataHolder.getCurrentDevice();
        networkConfiguration = currentDevice.getNetworkConfiguration();
        measurementConfiguration = currentDevice.getMeasurementConfiguration();

        setSupportActionBar(toolbar);
        // The toolbar is set up before the null check, so the up arrow still works on the error
        // path.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (networkConfiguration != null) {
            ipText.setText(networkConfiguration.getIpAddress());
            if (ipText.getText() == null || ipText.getText().length() == 0) {
                ipText.setText("0.0.0.0");
            }
            subnetMaskText.setText(networkConfiguration.getSubnetMask());
            if (subnetMaskText.getText() == null || subnetMaskText.getText().length() == 0) {
                subnetMaskText.setText("0.0.0.0");
            }
            gatewayText.setText(networkConfiguration.getGateWay());
            if (gatewayText.getText() == null || gatewayText.getText().length() == 0) {
                gatewayText.setText("0.0.0.0");
            }
            dnsText.setText(networkConfiguration.getDns());
            if (dnsText.getText() == null || dnsText.getText().length() == 0) {
                dnsText.setText("0.0.0.0");
            }
            // The conditions short-circuit from left to right, so the getters further along run
            // only when each earlier link is non-null.
            if(measurementConfiguration == null || measurementConfiguration.getTimeSyncConfiguration() == null ||
                            measurementConfiguration.getTimeSyncConfiguration().getSyncType() == TimeSyncConfiguration.TimeSyncType.Disabled) {
                separator.setVisibility(View.GONE);
                timeSyncTitle.setVisibility(View.GONE);
                ntpTitle.setVisibility(View.GONE);
                ntpText.setVisibility(View.GONE);
                timeSyncExplanation.setVisibility(View.GONE);
            } else {
                // With sync enabled, the NTP address is shown through its toString. The four
                // labels stay visible.
                ntpText.setText(measurementConfiguration.getTimeSyncConfiguration().getIpAddress().toString());
            }
        }  else {
            // The critical snackbar is the only feedback on this path, and all the address views
            // keep their layout defaults.
            showSnackbar(getString(R.string.error_network_configuration_not_found), SnackbarStatus.critical);
            return;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
