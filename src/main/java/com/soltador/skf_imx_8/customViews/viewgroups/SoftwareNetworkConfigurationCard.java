/*
 * Edits a primary server and an optional failover server, each held in an IpServerWidget, with a
 * switch that shows or hides the failover widget. initialize fills both widgets with labels,
 * default IPs, the default port and accessibility descriptions. populateData then overwrites them
 * from a NetworkConfiguration, falling back to the defaults for empty addresses and zero ports.
 * The getters read the edited values back. Failover counts as enabled only while its widget is
 * visible, which onSwitchedStatusChanged keeps in step with the switch. validate cross-checks the
 * two widgets against each other.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.dataModels.IpAddress;
import com.soltador.skf_imx_8.dataModels.NetworkConfiguration;
import com.soltador.skf_imx_8.utils.Validation;

public class SoftwareNetworkConfigurationCard extends LinearLayout {
    Switch enableFailoverSwitch;

    IpServerWidget serverWidget;

    IpServerWidget failoverWidget;

    private final String DEFAULT_SERVER_IP = "10.0.0.1";
    private final String DEFAULT_FAILOVER_IP = "10.0.0.2";
    private final String DEFAULT_PORT = "1000";

    public SoftwareNetworkConfigurationCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs serverWidget and failoverWidget already found; the subclass calls this at the end of
     * onViewChanged. Both widgets start on the same default port.
     */
    void initialize(){
        serverWidget.setOptionTags(getContext().getString(R.string.monitor_server_ip_address), getContext().getString(R.string.monitor_server_name));

        failoverWidget.setOptionTags(getContext().getString(R.string.server_ip_address), getContext().getString(R.string.server_name));

        serverWidget.setIpAddress(new IpAddress(DEFAULT_SERVER_IP));
        serverWidget.setIpAddressContentDesc("monitor server config ip address");
        serverWidget.setPortField(DEFAULT_PORT);
        serverWidget.setPortContentDesc("monitor server config port");
        serverWidget.setServerContentDesc("monitor server config server name");

        failoverWidget.setIpAddress(new IpAddress(DEFAULT_FAILOVER_IP));
        failoverWidget.setIpAddressContentDesc("monitor server config failover ip address");
        failoverWidget.setPortField(DEFAULT_PORT);
        failoverWidget.setPortContentDesc("monitor server config failover port");
        failoverWidget.setServerContentDesc("monitor server config failover server name");
    }

    /**
     * Only visibility changes, so the failover fields keep their values while hidden.
     * isFailoverAliasEnabled and validate read this visibility, not the switch.
     */
    void onSwitchedStatusChanged(Switch view, boolean checked){

        if(checked){
            failoverWidget.setVisibility(View.VISIBLE);
        }else{
            failoverWidget.setVisibility(View.GONE);
        }

    }

    public void populateData(NetworkConfiguration n){

        // A null configuration leaves whatever initialize or an earlier call put in the widgets.
        if(n == null){
            return;
        }

        // The name option is enabled exactly when the server name is non-null and non-empty;
        // otherwise the name field is also cleared to empty text.
        boolean enableName = n.getServerName() != null && !n.getServerName().isEmpty();
        serverWidget.setNameOptionEnabled(enableName);

        if(n.getServerName() != null && !n.getServerName().isEmpty()){
            serverWidget.setServerName(n.getServerName());
        }else{
            serverWidget.setServerName("");
        }

        // A null or empty address falls back to the default server IP rather than keeping the
        // previous value.
        if(n.getServerAddress() != null && !n.getServerAddress().isEmpty()){
            serverWidget.setIpAddress(new IpAddress(n.getServerAddress()));
        }else{
            serverWidget.setIpAddress(new IpAddress(DEFAULT_SERVER_IP));
        }

        // The port is written as text first and then replaced when it is 0. A port of 502 shows
        // "502", while 0 shows "1000".
        serverWidget.setPortField(n.getServerPort() + "");

        if(n.getServerPort() == 0){
            serverWidget.setPortField(DEFAULT_PORT);
        }

        // If this changes the checked state, the switch listener runs onSwitchedStatusChanged and
        // the failover widget's visibility follows.
        enableFailoverSwitch.setChecked(n.isEnableFailoverAlias());
        enableFailoverSwitch.setContentDescription("failover switch");

        // Failover name, address and port follow the same rules as the server's, with the failover
        // default IP.
        boolean enableFailoverName = n.getFailoverAliasServerName() != null && !n.getFailoverAliasServerName().isEmpty();
        failoverWidget.setNameOptionEnabled(enableFailoverName);

        if(n.getFailoverAliasServerName() != null && !n.getFailoverAliasServerName().isEmpty()){
            failoverWidget.setServerName(n.getFailoverAliasServerName());
        }else{
            failoverWidget.setServerName("");
        }

        if(n.getFailoverAliasServerAddress() != null && !n.getFailoverAliasServerAddress().isEmpty()){
            failoverWidget.setIpAddress(new IpAddress(n.getFailoverAliasServerAddress()));
        }else{
            failoverWidget.setIpAddress(new IpAddress(DEFAULT_FAILOVER_IP));
        }

        failoverWidget.setPortField(n.getFailoverAliasServerPort() + "");

        if(n.getFailoverAliasServerPort() == 0){
            failoverWidget.setPortField(DEFAULT_PORT);
        }

    }

    public boolean isServerIp(){
        return serverWidget.isIpEnabled();
    }

    public String getServerIpAddress(){
        return serverWidget.getIp();
    }

    public String getServerName(){
        return serverWidget.getName();
    }

    /**
     * Integer.parseInt throws NumberFormatException when the port text is empty or not a whole
     * number, for example "" or "80a".
     */
    public int getServerPort(){
        return Integer.parseInt(serverWidget.getPort());
    }

    /**
     * Reads visibility, not the switch, so it matches what validate checks.
     */
    public boolean isFailoverAliasEnabled(){
        return (failoverWidget.getVisibility() == View.VISIBLE);
    }

    public boolean isFailoveraliasServerIp(){
        return failoverWidget.isIpEnabled();
    }

    public String getFailoveraliasServerIpAddress(){
        return failoverWidget.getIp();
    }

    public String getFailoveraliasServerName(){
        return failoverWidget.getName();
    }

    /**
     * Throws the same NumberFormatException as getServerPort for non-numeric port text.
     */
    public int getFailoveraliasServerPort(){
        return Integer.parseInt(failoverWidget.getPort());
    }

    public Validation validate(){
        Validation validation = new Validation();

        // With failover on, each widget is checked against the other's IP, if the other uses one.
        // A failing failover check returns the failover Validation whole. Otherwise only the
        // server's error message is copied.
        if(failoverWidget.getVisibility() == View.VISIBLE){

            Validation serverValidation = serverWidget.validate(failoverWidget.isIpEnabled() ? failoverWidget.getIp() : null);
            Validation failoverValidation = failoverWidget.validate(serverWidget.isIpEnabled() ? serverWidget.getIp() : null);

            validation.setErrorMessage(serverValidation.getErrorMessage());
            if(!failoverValidation.isValid()){
                // Trace: if the server check fails and failover passes, the result is the new
                // Validation carrying the server's message. If both fail, the failover result
                // replaces it and the server's message is dropped.
                validation = failoverValidation;
            }

        }else{
            // With failover hidden, the server is validated alone with null for the peer IP.
            validation.setErrorMessage(serverWidget.validate(null).getErrorMessage());
        }

        return validation;
    }
}
