/*
 * Lets the user pick a server either by IP address or by host name, plus a port, and checks what
 * was entered. Two radio buttons switch which input is visible. isIpEnabled reads the IP button,
 * which decides whether getIp or getName is the relevant value. The port text is clamped on every
 * edit by onPortFieldChanged. validate marks the failing fields and puts their messages into a
 * Validation, and can also reject an IP equal to a given id. The view fields stay null until the
 * subclass binds them after inflation, so no method here may run before that.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.dataModels.IpAddress;
import com.soltador.skf_imx_8.utils.Validation;

public class IpServerWidget extends LinearLayout {
    public IpServerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills in the IP row's title and its four hint strings. It dereferences ipAddress, so it can
     * only run once the row has been bound.
     */
    void initializeIp() {
        ipAddress.setTitle(getContext().getString(R.string.ip_address));
        ipAddress.setHints("10", "0", "0", "0");
    }

    TextView serverNameLabel;
    TextInputLayout serverNameField;
    TextInputLayout portField;
    IpRow ipAddress;
    RadioButton ipButton;
    RadioButton serverNameButton;


    /**
     * Sets both radio buttons explicitly and then calls the matching click handler, because
     * setChecked does not fire a click listener and the visibility would otherwise not follow.
     * True shows the name input, false shows the IP row.
     */
    public void setNameOptionEnabled(boolean value) {
        ipButton.setChecked(!value);
        serverNameButton.setChecked(value);
        if (value) {
            serverNameButtonClicked();
        } else {
            ipButtonClicked();
        }
    }

    public void setIpAddress(IpAddress newAddress) {
        ipAddress.setValues(newAddress);
    }

    public void setIpAddressContentDesc(String desc) {
        ipAddress.setContentDesc(desc);
    }

    public void setPortField(String val) {
        portField.getEditText().setText(val);
    }

    public void setPortContentDesc(String desc) {
        portField.getEditText().setContentDescription(desc);
    }

    public void setServerName(String val) {
        serverNameField.getEditText().setText(val);
    }

    public void setServerContentDesc(String desc) {
        serverNameField.getEditText().setContentDescription(desc);
    }

    /**
     * Only the IP row and the name label and field are toggled; the port field stays visible in
     * both modes.
     */
    void ipButtonClicked() {
        ipAddress.setVisibility(VISIBLE);
        serverNameLabel.setVisibility(GONE);
        serverNameField.setVisibility(GONE);
    }

    void serverNameButtonClicked() {
        ipAddress.setVisibility(GONE);
        serverNameLabel.setVisibility(VISIBLE);
        serverNameField.setVisibility(VISIBLE);
    }

    public void setOptionTags(String ip, String serverName) {
        ipButton.setText(ip);
        serverNameButton.setText(serverName);
    }

    /**
     * Clamps the port while typing: "0" or "00" becomes "1", "70000" becomes "65535". setText
     * fires the text watcher again, and that second pass sees an in-range value and stops. Digits
     * too long for an int, such as "99999999999", throw when parsed and also become "65535".
     */
    void onPortFieldChanged() {
        // Clearing the error on every keystroke removes a message left by validate as soon as the
        // user edits the port.
        portField.setError(null);
        String val = portField.getEditText().getText().toString();

        if (!val.isEmpty()) {
            try {
                int num = Integer.parseInt(val);
                if (num == 0) portField.getEditText().setText("1");
                else if (num > 65535) portField.getEditText().setText("65535");
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // Text that fails to parse and holds anything besides digits, such as a lone "+",
                // is left as typed.
                if (val.matches("[0-9]+")) portField.getEditText().setText("65535");
            }
        }
    }

    void onServerNameFieldChanged() {
        serverNameField.setError(null);
    }

    public boolean isIpEnabled() {
        return ipButton.isChecked();
    }

    public String getIp() {
        return ipAddress.getIp();
    }

    public String getPort() {
        return portField.getEditText().getText().toString();
    }

    public String getName() {
        return serverNameField.getEditText().getText().toString();
    }

    public Validation validate(String id) {
        Validation validation = new Validation();

        // The checks run in this order: IP or name, then port, then duplicate IP. Every failing
        // check writes its message into the same Validation and flags its own field.
        if (isIpEnabled()) {
            validation.setErrorMessage(ipAddress.validate().getErrorMessage());
        } else {
            String serverName = serverNameField.getEditText().getText().toString();
            // Accepts letters, digits, dots and hyphens, needs at least one character, and must
            // end in a letter or digit. For example, "host-1.local" passes, while "host.",
            // "my_host" and an empty field fail.
            if (!serverName.matches("[A-Z0-9a-z.-]*[A-Z0-9a-z]")) {
                serverNameField.setError(getContext().getString(R.string.error_invalid_server_name));
                validation.setErrorMessage(getContext().getString(R.string.error_invalid_server_name));
            }
        }

        Editable portFieldText = portField.getEditText().getText();
        // Only emptiness is checked here, because zero and values above 65535 are already clamped
        // while typing.
        if (portFieldText.toString().isEmpty()) {
            portField.setError(getContext().getString(R.string.error_empty_port));
            validation.setErrorMessage(getContext().getString(R.string.error_empty_port));
        }

        // Compares the IP row only when the IP option is selected.
        if ((isIpEnabled() && id != null && (ipAddress.getIp().equalsIgnoreCase(id)))) {
            // The id is matched against the row's string ignoring case, and a null id skips this
            // check.
            validation.setErrorMessage(getContext().getString(R.string.error_duplicated_ip_address));
            ipAddress.setError(getContext().getString(R.string.error_duplicated_ip_address));
        }
        return validation;
    }
}
