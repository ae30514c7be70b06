/*
 * Edits one ModbusConfig received as an extra and hands the edited object back to the caller.
 * afterViewsInjected copies the config into the switch, the RTU/TCP radio buttons, the spinners
 * and the slave ID, IP and port fields, and sets which layouts are shown. The switch listener and
 * the two radio click handlers keep that visibility in step with later choices. isMaster is taken
 * once from the config's state and decides whether TCP shows IP and port or hides all
 * communication settings. On the done item, getValidation checks only the visible fields, saveData
 * writes the widgets into the same config, and the config is put in the result; back asks before
 * leaving.
 */
package com.soltador.skf_imx_8;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.soltador.skf_imx_8.customViews.viewgroups.IpRow;
import com.soltador.skf_imx_8.dataModels.ModbusConfig;
import com.soltador.skf_imx_8.utils.Validation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_modbus_communication)
public class ModbusCommunicationActivity extends BaseActivity {
    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    @ViewById(R.id.modbusSwitch)
    Switch modbusSwitch;

    @ViewById
    TextView textViewModbus;

    @ViewById
    Spinner spinnerSpeed,spinnerParity,spinnerStop;

    @ViewById
    RadioButton radioButtonRTU,radioButtonTCP;

    @ViewById
    View communicationLayout,tcpLayout;

    @ViewById
    IpRow ipAddress;

    @ViewById(R.id.portField)
    TextInputLayout portField;

    @ViewById
    TextInputLayout textViewSlaveIdNumber;

    @ViewById
    View rtuLayout,slaveLayout,speedLayout,parityLayout, stopLayout,portTag;

    @Extra
    ModbusConfig modbusConfig;

    /**
     * Set once in afterViewsInjected from the config's state and never updated. The switch
     * listener, radioButtonTCP and saveData all read it, so a Slave state means TCP never shows IP
     * or port.
     */
    boolean isMaster;

    @AfterViews
    void afterViewsInjected(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_cancel);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Registered before the switch is set from the config further down, so that setChecked
        // call fires this listener when it changes the state. At that moment the radio buttons
        // still hold their layout state, because they are set only afterwards.
        modbusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    textViewModbus.setVisibility(View.VISIBLE);
                    rtuLayout.setVisibility(View.VISIBLE);                   // Show RTU Layout
                    tcpLayout.setVisibility(View.VISIBLE);                   // Show TCP Layout
                    slaveLayout.setVisibility(View.VISIBLE);
                    // A slave on TCP has no serial or address settings to edit, so the whole
                    // communication block stays hidden. A master, or RTU in either role, shows it.
                    if(radioButtonTCP.isChecked() && !isMaster){
                        communicationLayout.setVisibility(View.INVISIBLE);       // Hide all if TCP is selected for slave.
                    }else{
                        communicationLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // INVISIBLE keeps the space of these views in the layout, while the radio
                    // handlers use GONE.
                    textViewModbus.setVisibility(View.INVISIBLE);
                    rtuLayout.setVisibility(View.INVISIBLE);
                    tcpLayout.setVisibility(View.INVISIBLE);
                    slaveLayout.setVisibility(View.INVISIBLE);
                    communicationLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        // With no extra, every getter below reads a fresh ModbusConfig's defaults, and saveData
        // later fills the same object.
        if(modbusConfig==null)
            modbusConfig = new ModbusConfig();
        // IP Address
        ipAddress.setTitle(getString(R.string.ip_address));
        ipAddress.setValues(modbusConfig.getIpAddress());
        // Concatenating with "" turns the int port into text. For a master the port is written
        // again in the block below.
        portField.getEditText().setText(modbusConfig.getPort()+"");
        isMaster = modbusConfig.getState() == ModbusConfig.ModbusState.Master;
        if (isMaster) {// Also SET  TITLE with Modbus MASTER
            setTitle( getString(R.string.modbus_master) );
        }
        if(modbusConfig.isModbusEnabled()){
            modbusSwitch.setChecked(true);
        }else{
            modbusSwitch.setChecked(false);
        }
        // A null type falls into the RTU branch, so RTU is the default selection.
        if(modbusConfig.getModbusType()!=null
                && modbusConfig.getModbusType() != ModbusConfig.ModbusType.RTU){
            //RadioButtonTCP
            radioButtonRTU.setChecked(false);
            radioButtonTCP.setChecked(true);
            // Check for Master Or Slave
            if (isMaster) {
                speedLayout.setVisibility(View.GONE);
                parityLayout.setVisibility(View.GONE);
                stopLayout.setVisibility(View.GONE);
                ipAddress.setVisibility(View.VISIBLE);
                portTag.setVisibility(View.VISIBLE);
                portField.setVisibility(View.VISIBLE);
            }else{
                // GONE here matches radioButtonTCP, so a TCP slave opens with the same layout it
                // gets after tapping TCP.
                communicationLayout.setVisibility(View.GONE);
            }
        }else{
            //RadioButtonRTU
            radioButtonRTU.setChecked(true);
            radioButtonTCP.setChecked(false);

        }
        // getEditText of a TextInputLayout can return null, so the call is wrapped. A failure is
        // only printed, and the rest of the setup still runs.
        try {
            textViewSlaveIdNumber.getEditText().setText(modbusConfig.getSlaveIdNumber() + "");
        }catch (Exception e){
            e.printStackTrace();
        }
        // Master settings for port and IP address
        try {
            // For a master a port of 0 is shown as 502, the usual Modbus TCP port. A null IP is
            // shown as 255.255.255.255. Slaves keep the values set above.
            if (modbusConfig.getState() == ModbusConfig.ModbusState.Master) {
                portField.getEditText().setHint("502");
                if (modbusConfig.getPort() == 0) {
                    portField.getEditText().setText("502");
                } else {
                    portField.getEditText().setText("" + modbusConfig.getPort());
                }
                if (modbusConfig.getIpAddress() == null) {
                    ipAddress.setValues("255", "255", "255", "255");
                } else {
                    ipAddress.setValues(modbusConfig.getIpAddress());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Spinner index 0 is 19200 and index 1 is 9600. Any other speed leaves the spinner's
        // current selection. saveData parses the selected item's text back into an int, so the
        // entries must be plain numbers.
        switch(modbusConfig.getRTUSpeed()){
            case 9600:{
                spinnerSpeed.setSelection(1);
                break;
            }
            case 19200:{
                spinnerSpeed.setSelection(0);
                break;
            }
        }

        // Parity positions are None at 0, Even at 1 and Odd at 2. saveData maps them back by text,
        // not by position.
        switch(modbusConfig.getRTUParityBit()){
            case Even: {
                spinnerParity.setSelection(1);
                break;
            }
            case None: {
                spinnerParity.setSelection(0);
                break;
            }
            case Odd: {
                spinnerParity.setSelection(2);
                break;
            }
        }

        // One stop bit is index 0 and two stop bits is index 1. Other values leave the current
        // selection.
        switch(modbusConfig.getRTUStopBits()){
            case 1:{
                spinnerStop.setSelection(0);
                break;
            }
            case 2:{
                spinnerStop.setSelection(1);
                break;
            }
        }

    }

    // Ask before discarding changes
    @Override
    public void onBackPressed() {
        // Only Yes calls the inherited back behaviour, leaving without saving and without a
        // result. No only closes the dialog. The toolbar's home button also ends up here.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setMessage(getString(R.string.discard_changes));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                ModbusCommunicationActivity.super.onBackPressed();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The slave ID error is cleared first, so an error from an earlier attempt does not stay shown
     * once the value is fixed. Nothing is saved unless every check passes.
     */
    @OptionsItem(R.id.done)
    void onSetupDone(){
        hideKeyboard(this);
        textViewSlaveIdNumber.setError(null);
        Validation validation = getValidation();
        if (validation.isValid()) {
            saveData();
            Intent data = new Intent();
            // The cast selects the Parcelable overload of putExtra. The key matches
            // MODBUS_CONFIG_EXTRA in ModbusCommunicationActivity_.
            data.putExtra("modbus_tag", (Parcelable) modbusConfig);
            // MODBUS_REQUEST_CODE is passed as the result code, so the caller must compare against
            // that value.
            setResult(MODBUS_REQUEST_CODE, data);
            // Calling the base back method directly skips the discard dialog in this class's
            // onBackPressed.
            super.onBackPressed();
        } else {
            showSnackbar(validation.getErrorMessage(), SnackbarStatus.critical);
        }
    }

    /**
     * Shows the serial fields and removes IP and port with GONE. This matters because
     * getValidation checks ipAddress and portField only while they are visible.
     */
    @Click(R.id.radioButtonRTU)
    void radioButtonRTU() {
        radioButtonRTU.setChecked(true);
        radioButtonTCP.setChecked(false);
        communicationLayout.setVisibility(View.VISIBLE);
        speedLayout.setVisibility(View.VISIBLE);
        parityLayout.setVisibility(View.VISIBLE);
        stopLayout.setVisibility(View.VISIBLE);
        ipAddress.setVisibility(View.GONE);
        portTag.setVisibility(View.GONE);
        portField.setVisibility(View.GONE);
    }

    @Click(R.id.radioButtonTCP)
    void radioButtonTCP() {
        radioButtonRTU.setChecked(false);
        radioButtonTCP.setChecked(true);
        // For a master, TCP replaces the serial fields with IP and port. For a slave the whole
        // block is removed, and so neither IP nor port is validated.
        if (isMaster) {
            communicationLayout.setVisibility(View.VISIBLE);       // Show all if TCP is selected for Master.
            speedLayout.setVisibility(View.GONE);
            parityLayout.setVisibility(View.GONE);
            stopLayout.setVisibility(View.GONE);
            ipAddress.setVisibility(View.VISIBLE);
            portTag.setVisibility(View.VISIBLE);
            portField.setVisibility(View.VISIBLE);
        }
        else{
            communicationLayout.setVisibility(View.GONE);       // Hide all if TCP is selected for slave.
        }
    }

    /**
     * Runs only after getValidation passes, so parsing the slave ID cannot fail and gives a value
     * from 1 to 247. Speed and stop bits are parsed from the spinner text. When the switch is off,
     * only the enabled flag changes, and the type, ID and serial values keep what the config
     * already held.
     */
    private void saveData(){
        if(modbusConfig==null)
            modbusConfig = new ModbusConfig();
        // A missing state is stored as Slave. isMaster was already computed from the same null
        // state as false, so the screen behaved as a slave.
        if(modbusConfig.getState()==null)
            modbusConfig.setState(ModbusConfig.ModbusState.Slave);
        if(modbusSwitch.isChecked()){
            modbusConfig.setModbusEnabled(true);
            if(radioButtonRTU.isChecked())
                modbusConfig.setModbusType(ModbusConfig.ModbusType.RTU);
            else
                modbusConfig.setModbusType(ModbusConfig.ModbusType.TCP);

            modbusConfig.setSlaveIdNumber(Integer.parseInt(textViewSlaveIdNumber.getEditText().getText().toString()));
            modbusConfig.setRTUSpeed(Integer.parseInt(spinnerSpeed.getSelectedItem().toString()));

            // Setting the parity bits
            String parityBit = spinnerParity.getSelectedItem().toString().toLowerCase();
            ModbusConfig.ParityBit pbit;
            // Parity is matched case-insensitively against the localized strings. Any other text,
            // including the None entry, becomes None.
            if (parityBit.equals(getString(R.string.paritybits_even).toLowerCase()))  {
                pbit = ModbusConfig.ParityBit.Even;
            }else if (parityBit.equals(getString(R.string.paritybits_odd).toLowerCase())) {
                pbit = ModbusConfig.ParityBit.Odd;
            }
            else{
                pbit = ModbusConfig.ParityBit.None;
            }
            modbusConfig.setRTUParityBit(pbit);

            modbusConfig.setRTUStopBits(Integer.parseInt(spinnerStop.getSelectedItem().toString()));
            // IP address and port for a TCP master
            if (isMaster && radioButtonTCP.isChecked()) {
                modbusConfig.setIpAddress(ipAddress.getIpAddress());
                int port = Integer.parseInt(portField.getEditText().getText().toString());
                modbusConfig.setPort(port);
            }
        }else{
            modbusConfig.setModbusEnabled(false);
        }
    }

    /**
     * Checks run in order and stop at the first failure: slave ID, then the IP row, then the port.
     * The IP and port checks run only when those fields are visible and the switch is on. For
     * example, a port of "70000" parses, fails the 1 to 65535 range and sets the invalid-port
     * error. Text that cannot be parsed lands in the catch with the same message.
     */
    private Validation getValidation() {
        Validation validation = new Validation();
        // getSlaveIdNumber returns null for empty or non-numeric text, so a missing ID gets the
        // same message as one outside 1 to 247.
        if (modbusSwitch.isChecked() && (getSlaveIdNumber() == null || getSlaveIdNumber() < 1 || getSlaveIdNumber()> 247)) {
            validation.setErrorMessage(getString(R.string.slave_id_error));
            textViewSlaveIdNumber.setError(validation.getErrorMessage());
            return validation;
        }
        if(modbusSwitch.isChecked() && ipAddress.getVisibility() == View.VISIBLE) {
            // The new object replaces the earlier one, so the port check below relies on its
            // isValid.
            validation = ipAddress.validate();
        }
        if(validation.isValid() && modbusSwitch.isChecked() && portField.getVisibility() == View.VISIBLE) {
            try {
                if(portField.getEditText().getText().length()==0){
                    validation.setErrorMessage(getString(R.string.error_empty_port));
                    portField.setError(getString(R.string.error_empty_port));
                    return validation;
                }
                int port = Integer.parseInt(portField.getEditText().getText().toString());
                if (port < 1 || port >65535) {
                    validation.setErrorMessage(getString(R.string.error_invalid_port));
                    portField.setError(getString(R.string.error_invalid_port));
                    return validation;
                }
            }catch (Exception e){
                validation.setErrorMessage(getString(R.string.error_invalid_port));
                portField.setError(getString(R.string.error_invalid_port));
            }
        }
        return validation;
    }

    /**
     * Returns null instead of throwing when the text is empty, is not an int, or the EditText is
     * missing.
     */
    private Integer getSlaveIdNumber(){
        try{
            return Integer.parseInt(textViewSlaveIdNumber.getEditText().getText().toString());
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Strips one leading zero per change. setTextKeepState fires the text watcher again, so "007"
     * becomes "07" and then "7". A single "0" is kept because the length must be above one.
     */
    @TextChange(R.id.modbusIdEditText)
    void onSlaveIdNumberChanged(){
        String currentText = textViewSlaveIdNumber.getEditText().getText().toString();
        if(currentText.length()>1 && currentText.startsWith("0")){
            String withoutLeadingZero  = currentText.substring(1);
            textViewSlaveIdNumber.getEditText().setTextKeepState(withoutLeadingZero);
        }
    }

}
