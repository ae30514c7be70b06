/*
 * Fills the summary rows from one Device, choosing texts, chevrons, clickable backgrounds and
 * visibility section by section. setData handles, in turn, monitoring setup, device id, connection
 * method and DHCP, and firmware status against the latest firmware held by dataHolder. It then
 * handles the Modbus and measurement configuration. Each case only touches the views it names, so
 * anything else keeps what the layout or an earlier call set. The view fields and dataHolder are
 * not assigned here and must be filled before setData or makeFooterTextVisible is called.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataModels.Firmware;
import com.soltador.skf_imx_8.dataModels.ModbusConfig;
import com.soltador.skf_imx_8.dataholder.DataHolder;
import com.soltador.skf_imx_8.utils.StringUtilsKt;

/**
 * Shows a summary of a device's setup, network, firmware and measurement configuration.
 */

public class SummaryView extends ScrollView {

    ImageView monitoringSetupChevron;

    TextView textViewMonitoringSetup;

    TextView textViewiMxIDValue;

    TextView firmwareTextView;

    TextView measurementConfigurationSubtext;

    ImageView measurementConfigurationChevron;

    RelativeLayout measurementView;

    TextView modbusSubtext;

    ImageView modbusChevron;

    ImageView networkConfigurationChevron;

    TextView textViewNetworkconfiguration;

    TextView textViewFirmware;

    TextView footerText;

    TextView textViewModbusConfiguration;

    RelativeLayout modbusView;

    RelativeLayout firmwareView;

    RelativeLayout idView;

    RelativeLayout networkConfigurationView;

    RelativeLayout monitoringSetupView;

    TextView networkErrorText;

    TextView textViewConnectionMethodValue;

    View monitoringSetupTitle;

    View monitoringSetupSeparator;

    DataHolder dataHolder;

    public SummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void makeFooterTextVisible() {
        footerText.setVisibility(VISIBLE);
    }

    public void setData(Device data) {
        // A null device leaves every row as it is.
        if (data == null)
            return;

        if (data.getMonitoringSetup() != null) {
            switch (data.getMonitoringSetup()) {

                // Standalone keeps the layout's text and only makes the row unclickable.
                // SoftwareInitiated sets text without touching clickability. Only
                // InitiatedCommunication shows the chevron and a selectable background.
                case Standalone:
                    monitoringSetupView.setClickable(false);
                    break;
                case SoftwareInitiated:
                    textViewMonitoringSetup.setText(R.string.local_server);
                    break;

                case InitiatedCommunication:
                    textViewMonitoringSetup.setText(R.string.aptitude);
                    monitoringSetupView.setBackground(getContext().getDrawable(R.drawable.selectable_background));
                    monitoringSetupChevron.setVisibility(VISIBLE);

                    break;
            }
        } else {
            // With no monitoring setup, the row, its title and its separator are all hidden.
            monitoringSetupView.setVisibility(GONE);
            monitoringSetupTitle.setVisibility(GONE);
            monitoringSetupSeparator.setVisibility(GONE);
        }

        textViewiMxIDValue.setText(String.valueOf(data.getId()));

        // Overrides the id set just above: a SoftwareInitiated device shows not_applicable instead
        // of its id.
        if (data.getMonitoringSetup() != null &&
                data.getMonitoringSetup() == Device.MonitoringSetup.SoftwareInitiated) {
            textViewiMxIDValue.setText(R.string.not_applicable);
        }

        if (data.getNetworkConfiguration() != null) {
            textViewConnectionMethodValue.setText( data.getNetworkConfiguration().getConnectionMethod().name());
        }else{
            textViewConnectionMethodValue.setText(R.string.not_applicable);
        }

        // DHCP puts the text "DHCP" in networkErrorText. A non-DHCP configuration instead shows a
        // chevron and a selectable background. No configuration shows not_applicable.
        if (data.getNetworkConfiguration() != null && data.getNetworkConfiguration().isUseDHCP()) {
           networkErrorText.setText("DHCP");
        } else if(data.getNetworkConfiguration() != null){
            networkConfigurationChevron.setVisibility(VISIBLE);
            networkConfigurationView.setBackground(getContext().getDrawable(R.drawable.selectable_background));
        }else {
            networkErrorText.setText(R.string.not_applicable);
        }

        if (data.getFirmware() != null) {
            Firmware latestFirmware = dataHolder.getLatestFirmware();
            // Shows update_available only when isVersionGreaterThan ranks the latest version above
            // the device's. A null latest firmware, or one not ranked higher, gives up_to_date.
            if (latestFirmware != null && StringUtilsKt.isVersionGreaterThan(latestFirmware.getVersion(),
                    data.getFirmware().getVersion())) {
                firmwareTextView.setText(getContext().getString(R.string.update_available));
            } else
                firmwareTextView.setText(getContext().getString(R.string.up_to_date));

            textViewFirmware.setText(data.getFirmware().getIdentifier());
        } else {
            firmwareTextView.setText(getContext().getString(R.string.not_specified));
        }

        // Runs after the firmware block and overrides it when the firmware list is null or empty.
        // The status then reads firmwares_unavailable, and the identifier is the device's or empty
        // text when it has none.
        if(dataHolder.getFirmwareList() == null || dataHolder.getFirmwareList().size() == 0) {
            if (data.getFirmware() != null)
                textViewFirmware.setText(data.getFirmware().getIdentifier());
            else textViewFirmware.setText("");

            firmwareTextView.setText(getContext().getString(R.string.firmwares_unavailable));
        }

        if(data.getMeasurementConfiguration() != null && data.getMeasurementConfiguration().getModbusConfig() != null &&
                data.getMeasurementConfiguration().getModbusConfig().isModbusEnabled()){
            ModbusConfig config = data.getMeasurementConfiguration().getModbusConfig();

            String staticText = getContext().getString(R.string.modbus);
            String type = "";
            String state = "";

            // Type and state default to empty text, so missing ones still leave their spaces; a
            // null type yields the modbus text, two spaces, then the state.
            if(config.getModbusType() != null){
                type = config.getModbusType().toString().toUpperCase();
            }

            if(config.getState() != null){
                // Any state other than Master or Slave leaves state empty.
                switch (config.getState()){
                    case Master:
                        state = getContext().getString(R.string.master);
                        break;
                    case Slave:
                        state = getContext().getString(R.string.slave);
                        break;
                }
            }

            textViewModbusConfiguration.setText(staticText + " " + type + " " + state);

            modbusView.setBackground(getContext().getDrawable(R.drawable.selectable_background));
        }else{
            // Modbus absent or off hides the chevron in both sub-cases below.
            modbusChevron.setVisibility(GONE);

            // Without a measurement configuration, both the Modbus and measurement rows read
            // unavailable and the measurement row stops being clickable. With one, Modbus reads
            // disabled and the measurement row is left unchanged.
            if(data.getMeasurementConfiguration() == null){

                modbusSubtext.setText(getContext().getString(R.string.unavailable));

                measurementConfigurationChevron.setVisibility(GONE);
                measurementConfigurationSubtext.setText(getContext().getString(R.string.unavailable));

                measurementView.setClickable(false);

            }else{
                modbusSubtext.setText(getContext().getString(R.string.disabled));
            }

        }

    }
}
