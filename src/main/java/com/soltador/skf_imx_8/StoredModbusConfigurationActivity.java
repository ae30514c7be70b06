/*
 * Displays a stored Modbus configuration, received as an intent extra, without allowing edits.
 * Once views are bound, it sets up the toolbar, stops with a critical snackbar if no configuration
 * was passed, and otherwise fills a title line and a set of label/value rows. RTU configurations
 * show baud rate, parity and stop bits. For other types, the same rows are relabelled for IP
 * address and port, or hidden when the device is a slave.
 */
package com.soltador.skf_imx_8;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.soltador.skf_imx_8.dataModels.ModbusConfig;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_modbus_configuration)
public class StoredModbusConfigurationActivity extends BaseActivity {

    //Config object
    @Extra
    ModbusConfig modbusConfig;


    //Views
    @ViewById
    TextView speedText;
    @ViewById
    TextView parityBitsTitle;
    @ViewById
    TextView stopBitsText;
    @ViewById
    TextView stopBitsTitle;
    @ViewById
    TextView slaveIdText;
    @ViewById
    TextView modbusType;
    @ViewById
    TextView speedTitle;
    @ViewById
    TextView parityBitsText;
    @ViewById
    TextView communicationParametersTitle;
    @ViewById
    View separator;

    //Toolbar
    @ViewById
    Toolbar toolbar;

    @AfterViews
    void afterViewsInjected() {
        //Toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(modbusConfig == null){
            showSnackbar(getString(R.string.error_modbus_configuration_not_found), SnackbarStatus.critical);
            // Returning here leaves every value view with its layout default.
            return;
        }
        String modbus = getString(R.string.modbus);
        // Built from the upper-cased enum name. For type RTU and state Slave, the title is the
        // modbus label, "RTU" and the slave label joined by spaces. A null state leaves
        // modbusState empty, so the title ends with a space.
        String modbusTypeString = modbusConfig.getModbusType().toString().toUpperCase();
        String modbusState = "";
        //set the state
        if (modbusConfig.getState() != null) {
            switch (modbusConfig.getState()) {
                case Master: {
                    modbusState = getString(R.string.master);
                    break;
                }
                case Slave: {
                    modbusState = getString(R.string.slave);
                    break;
                }
            }
        }

        modbusType.setText(modbus + " " + modbusTypeString + " " + modbusState);


        //set the slave id number
        slaveIdText.setText(modbusConfig.getSlaveIdNumber() + "");

        // RTU fills the three rows with speed, parity and stop bits in the order the layout shows
        // them.
        if(modbusConfig.getModbusType() == ModbusConfig.ModbusType.RTU){
            //set baud rate on rtu
            speedText.setText(modbusConfig.getRTUSpeed() + "");

            //set parity bits on rtu
            parityBitsText.setText(modbusConfig.getRTUParityBit().toString());

            //set stop bits on rtu
            stopBitsText.setText(modbusConfig.getRTUStopBits() + "");
        }else{
            // Non-RTU types have no stop bits. Rather than adding rows, the speed and parity rows
            // are reused for IP address and port, or hidden when the state is Slave.
            stopBitsTitle.setVisibility(View.GONE);
            stopBitsText.setVisibility(View.GONE);
            //there is no ip address and port
            if(modbusConfig.getState() == ModbusConfig.ModbusState.Slave){
                speedTitle.setVisibility(View.GONE);
                speedText.setVisibility(View.GONE);
                parityBitsTitle.setVisibility(View.GONE);
                parityBitsText.setVisibility(View.GONE);
            }else{
                //ip address
                speedTitle.setText(getString(R.string.ip_address));
                // A null IP address leaves the value view with its layout default text.
                if(modbusConfig.getIpAddress()!=null)
                    speedText.setText(modbusConfig.getIpAddress().toString());
                //port
                parityBitsTitle.setText(getString(R.string.port_number));
                // The port is written in every non-slave case, with no null check.
                parityBitsText.setText(modbusConfig.getPort()+"");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates; this screen has nothing to save on exit.
        super.onBackPressed();
    }
}
