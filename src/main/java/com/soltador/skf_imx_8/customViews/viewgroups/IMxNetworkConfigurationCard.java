/*
 * Edits a device's network settings: DHCP or static IP, five IpRow address fields and an optional
 * time sync with an NTP server. The widget fields are filled by a subclass's view binding, after
 * which initializeCard sets titles and defaults. populateData copies a NetworkConfiguration and
 * TimeSyncConfiguration into the widgets; the getters read values back and validate checks them.
 * The visibility of manualMode and ntp doubles as state: enableTimeSyncSettings reads manualMode,
 * and validate checks rows only while manualMode is visible and NTP only while ntp is visible. So
 * whatever changes those visibilities decides what gets validated.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;

import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.skf_imx_8.DeviceConfigurationActivity;
import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.dataModels.IpAddress;
import com.soltador.skf_imx_8.dataModels.NetworkConfiguration;
import com.soltador.skf_imx_8.dataModels.TimeSyncConfiguration;
import com.soltador.skf_imx_8.utils.Validation;

public class IMxNetworkConfigurationCard extends LinearLayout {

    RadioGroup ipSelectionGroup;
    Switch enableTimeSyncSwitch;
    TextView timeSyncText;
    View timeSyncGroup;
    RadioButton obtainIpChoice;
    RadioButton specifyAnIp;
    LinearLayout manualMode;
    RelativeLayout connectionMethodRow;
    TextView connectionMethodSubtitle;
    Space spaceOverSelectionGroup;
    /**
     * False until setTimeSyncAvailable(true); while false, ntp is kept hidden by every method that
     * touches it.
     */
    boolean timeSyncAvailable = false;
    private DeviceConfigurationActivity.ConnectionMethodActionListener actionListener;

    IpRow ipAddress;
    IpRow subnetMask;
    IpRow gateway;
    IpRow dns;
    IpRow ntp;


    public IMxNetworkConfigurationCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs all IpRow fields bound; it starts the card in the DHCP look with manual fields hidden
     * and default addresses filled in.
     */
    void initializeCard() {
        ipAddress.setTitle(getContext().getString(R.string.ip_address));
        ipAddress.setContentDesc("network config ip address");
        subnetMask.setTitle(getContext().getString(R.string.subnet_mask));
        subnetMask.setContentDesc("network config subnet mask");
        gateway.setTitle(getContext().getString(R.string.gateway));
        dns.setTitle(getContext().getString(R.string.dns));
        ntp.setTitle(getContext().getString(R.string.ntp_server));
        setDefaultValues();
        manualMode.setVisibility(GONE);
    }

    public void populateData(NetworkConfiguration networkConfiguration, TimeSyncConfiguration timeSyncConfiguration,
                             IMxDevice.DeviceType deviceType) {
        setConnectionMethodSubtitleText(networkConfiguration.getConnectionMethod().getReadableString(getContext()));
        connectionMethodSubtitle.setContentDescription(networkConfiguration.getConnectionMethod().getReadableString(getContext()));
        // The connection method row is only ever shown here, never hidden, so without Wi-Fi or
        // mobile support it keeps the layout's visibility.
        if (deviceType.hasWifiMobile()) {
            setConnectionMethodRowVisibility(VISIBLE);
        }
        if (!networkConfiguration.isUseDHCP()) {
            obtainIpChoice.setChecked(false);
            specifyAnIp.setChecked(true);
            // Shows the manual fields before the values are filled.
            onSelectStaticIP();
            IpAddress ip = new IpAddress(networkConfiguration.getIpAddress());
            ipAddress.setValues(ip);
            // A null subnet mask or gateway leaves the row's current value (the default from
            // setDefaultValues), whereas a null DNS is written as 0.0.0.0.
            if (networkConfiguration.getSubnetMask() != null) subnetMask.setValues(new IpAddress(networkConfiguration.getSubnetMask()));
            if (networkConfiguration.getGateWay() != null)  gateway.setValues(new IpAddress(networkConfiguration.getGateWay()));
            if (networkConfiguration.getDns() != null) {
                IpAddress dnsIp = new IpAddress(networkConfiguration.getDns());
                dns.setValues(dnsIp);
            } else {
                dns.setValues(new IpAddress("0.0.0.0"));
            }
        } else {
            obtainIpChoice.setChecked(true);
            specifyAnIp.setChecked(false);
            onSelectDHCP();
        }
        // A Mobile connection hides the whole IP choice, and with it the manual fields, so
        // validate then checks nothing.
        setIPSelectionSectionVisible(networkConfiguration.getConnectionMethod() != NetworkConfiguration.ConnectionMethod.Mobile);
        // Run before the switch is set because setChecked only notifies its listener when the
        // state actually changes; this keeps the text and NTP row correct when it doesn't.
        enableTimeSyncSettings();
        // The switch is on only when a configuration exists and its type is not Disabled.
        enableTimeSyncSwitch.setChecked(timeSyncConfiguration != null && timeSyncConfiguration.getSyncType() != TimeSyncConfiguration.TimeSyncType.Disabled);
        // The NTP row is filled only for a ServerIp sync with an address; otherwise it keeps its
        // default.
        if (timeSyncConfiguration != null && timeSyncConfiguration.getSyncType() == TimeSyncConfiguration.TimeSyncType.ServerIp && timeSyncConfiguration.getIpAddress() != null) {
            ntp.setValues(timeSyncConfiguration.getIpAddress());
        }
        if (!timeSyncAvailable) {
            ntp.setVisibility(GONE);
        }
    }

    public void setDefaultValues() {
        ipAddress.setHints("10","0","0","101");
        subnetMask.setHints("255","255","255","0");
        gateway.setHints("0","0","0","0");
        dns.setHints("0","0","0","0");
        ntp.setHints("255","255","255","0");

        ipAddress.setValues("10","0","0","101");
        subnetMask.setValues("255","255","255","0");
        gateway.setValues("0","0","0","0");
        dns.setValues("0","0","0","0");
        ntp.setValues("255","255","255","0");
    }

    public void setIpAddress(String part1,String part2,String part3,String part4){
        ipAddress.setValues(part1,part2,part3,part4);
    }

    public String[] getIpParts(){
        return ipAddress.getParts();
    }

    public void setConnectionMethodSubtitleText(String text){
        connectionMethodSubtitle.setText(text);
    }

    void onSelectDHCP() {
        manualMode.setVisibility(GONE);
        enableTimeSyncSettings();
    }

    void onSelectStaticIP() {
        manualMode.setVisibility(VISIBLE);
        enableTimeSyncSettings();
    }

    void onConnectionMethodRowClicked(){
        actionListener.onConnectionMethodRowClicked();
    }

    /**
     * Three outcomes: switch off or sync unavailable hides NTP with the first text; switch on with
     * manual fields visible shows NTP with the third text; switch on under DHCP hides NTP with the
     * second text.
     */
    void enableTimeSyncSettings() {
        if (!enableTimeSyncSwitch.isChecked() || !timeSyncAvailable) {
            ntp.setVisibility(GONE);
            timeSyncText.setText(getContext().getString(R.string.time_synchro_text1));
        } else {
            if (manualMode.getVisibility() == VISIBLE) {
                ntp.setVisibility(VISIBLE);
                timeSyncText.setText(getContext().getString(R.string.time_synchro_text3));
            } else {
                ntp.setVisibility(GONE);
                timeSyncText.setText(getContext().getString(R.string.time_synchro_text2));
            }
        }
    }

    /**
     * Reads the radio button, not the manual section's visibility, so it stays true even while the
     * IP section is hidden.
     */
    public boolean isDHCP() {
        return obtainIpChoice.isChecked();
    }

    public boolean isTimeSyncAvailable() {
        return timeSyncAvailable;
    }

    /**
     * Making sync available re-runs the NTP visibility rules; making it unavailable hides the
     * group, text and NTP row outright.
     */
    public void setTimeSyncAvailable(boolean timeSyncAvailable) {
        this.timeSyncAvailable = timeSyncAvailable;
        if (timeSyncAvailable) {
            timeSyncGroup.setVisibility(VISIBLE);
            timeSyncText.setVisibility(VISIBLE);
            enableTimeSyncSettings();
        } else {
            timeSyncGroup.setVisibility(GONE);
            timeSyncText.setVisibility(GONE);
            ntp.setVisibility(GONE);
        }


    }

    public void setConnectionMethodRowVisibility(int visibility) {
        connectionMethodRow.setVisibility(visibility);
    }

    public boolean isTimeSyncActivated() {
        return enableTimeSyncSwitch.isChecked();
    }

    /**
     * Showing the section restores the manual fields only for a static choice; hiding it always
     * hides them.
     */
    public void setIPSelectionSectionVisible(boolean isVisible){
        if (isVisible){
            ipSelectionGroup.setVisibility(View.VISIBLE);
            spaceOverSelectionGroup.setVisibility(View.VISIBLE);
            if (!isDHCP()) {
                manualMode.setVisibility(VISIBLE);
            }
        } else {
            ipSelectionGroup.setVisibility(View.GONE);
            spaceOverSelectionGroup.setVisibility(View.GONE);
            manualMode.setVisibility(GONE);
        }
    }

    public String getIpAddress(){
        return ipAddress.getIp();
    }

    public String getSubnetMask(){ return subnetMask.getIp(); }

    public String getGateway(){
        return gateway.getIp();
    }

    public String getDNS(){
        return dns.getIp();
    }

    public String getNTP() {
        return ntp.getIp();
    }

    public void setMethodConnectionActionListener(DeviceConfigurationActivity.ConnectionMethodActionListener connectionMethodActionListener) {
        actionListener = connectionMethodActionListener;
    }

    /**
     * All checks run in a fixed order without stopping at the first failure, so every bad row gets
     * its own error mark. A failing row check replaces the result with that row's Validation, and
     * rule failures set a message on the current result. When the manual fields are hidden, the
     * fresh Validation is returned untouched.
     */
    public Validation validate(boolean dnsSet, IpAddress serverAddress) {
        Validation validation = new Validation();

        IpAddress ipAddressValue;

        if(manualMode.getVisibility() == VISIBLE) {


            // The result starts as the IP row's own validation, so later messages are set on that
            // object; the row is validated again below for the IP rules.
            validation = ipAddress.validate();
            Validation subnetValidation = subnetMask.validate();
            IpAddress subnetValue = subnetMask.getIpAddress();
            if (!subnetValidation.isValid()) {
                validation = subnetValidation;
            } else {
                // A mask left unused is not rejected here; it only fails below when the gateway is
                // unused too.
                if (!subnetValue.isUnused() && subnetValue.isInvalidSubnetMask()) {
                    validation.setErrorMessage(getContext().getString(R.string.invalid_subnet_mask));
                    subnetMask.setError(getContext().getString(R.string.invalid_subnet_mask));
                }
            }

            Validation ipValidation = ipAddress.validate();
            ipAddressValue = ipAddress.getIpAddress();
            if (!ipValidation.isValid()) {
                validation = ipValidation;
            } else {
                // The IP address is the one mandatory address: it must be in use and acceptable
                // under the entered mask.
                if (ipAddressValue.isInvalidWithSubnetMask(subnetValue) || ipAddressValue.isUnused()) {
                    validation.setErrorMessage(getContext().getString(R.string.invalid_ip));
                    ipAddress.setError(getContext().getString(R.string.invalid_ip));
                }
            }

            Validation gateValidation = gateway.validate();
            IpAddress gateValue = gateway.getIpAddress();
            if (!gateValidation.isValid()) {
                validation = gateValidation;
            } else {
                // The gateway is optional, but when used it must be acceptable under the mask.
                if (!gateValue.isUnused() && gateValue.isInvalidWithSubnetMask(subnetValue)) {
                    validation.setErrorMessage(getContext().getString(R.string.invalid_gateway));
                    gateway.setError(getContext().getString(R.string.invalid_gateway));
                }
            }

            Validation dnsValidation = dns.validate();
            IpAddress dnsValue = dns.getIpAddress();
            if (!dnsValidation.isValid()) {
                validation = dnsValidation;
            } else {
                // An unused DNS fails only when the caller says DNS is set; a used one needs a
                // last octet from 1 to 254, so x.x.x.0 and x.x.x.255 are refused.
                if (dnsValue.isUnused() && dnsSet) {
                    validation.setErrorMessage(getContext().getString(R.string.invalid_dns));
                    dns.setError(getContext().getString(R.string.invalid_dns));
                } else {
                    if (!dnsValue.isUnused() && (dnsValue.getPart4() > 254 || dnsValue.getPart4() < 1)) {
                        validation.setErrorMessage(getContext().getString(R.string.invalid_dns));
                        dns.setError(getContext().getString(R.string.invalid_dns));
                    }
                }
            }


            // The NTP row is visible only with time sync on and available and static IP chosen, so
            // it is checked only then.
            if(ntp.getVisibility() == VISIBLE) {
                Validation ntpValidation  = ntp.validate();
                IpAddress ntpValue = ntp.getIpAddress();
                if (!ntpValidation.isValid()) {
                    validation = ntpValidation;
                } else {
                    if (ntpValue.isUnused()) {
                        validation.setErrorMessage(getContext().getString(R.string.invalid_ntp));
                        ntp.setError(getContext().getString(R.string.invalid_ntp));
                    }
                }
            }

            if (serverAddress != null) {
                if (serverAddress.isUnused()) {
                    validation.setErrorMessage(getContext().getString(R.string.invalid_server_address));
                    // A single-space error marks the row in its error state while the readable
                    // message lives in the Validation.
                    ipAddress.setError(" ");
                }
            }

            // At least one of subnet mask and gateway must be filled.
            if(subnetValue.isUnused() && gateValue.isUnused()){
                validation.setErrorMessage(getContext().getString(R.string.subnet_needs_set));
                subnetMask.setError(" ");
            }
            // The device IP may not equal the gateway, DNS or, when shown, the NTP address; each
            // clashing row is marked as well as the IP row.
            if (ipAddressValue.equals(gateValue) || ipAddressValue.equals(dnsValue) || (ntp.getVisibility() == VISIBLE && ipAddressValue.equals(ntp.getIpAddress()))) {
                validation.setErrorMessage(getContext().getString(R.string.error_duplicated_ip_address));
                ipAddress.setError(" ");
                if (ipAddressValue.equals(gateValue)) {
                    gateway.setError(" ");
                }
                if (ipAddressValue.equals(dnsValue)) {
                    dns.setError(" ");
                }
                if (ntp.getVisibility() == VISIBLE && ipAddressValue.equals(ntp.getIpAddress())) {
                    ntp.setError(" ");
                }
            }
            if (serverAddress != null && serverAddress.equals(ipAddressValue)) {
                validation.setErrorMessage(getContext().getString(R.string.error_duplicated_ip_address));
                ipAddress.setError(" ");
            }

            // Without a gateway, a used DNS, a shown NTP server and a given server address must
            // all be reachable from the IP under the mask, or the user is told a gateway is needed
            // or the server address is bad.
            if(gateValue.isUnused()){
                if (!dnsValue.isUnused() && !ipAddressValue.isReachableWithSubnetMask(dnsValue,subnetValue)) {
                    validation.setErrorMessage(getContext().getString(R.string.gateway_needs_set));
                    gateway.setError(" ");
                }

                if (ntp.getVisibility() == VISIBLE && !ipAddressValue.isReachableWithSubnetMask(ntp.getIpAddress(), subnetValue)) {
                    validation.setErrorMessage(getContext().getString(R.string.gateway_needs_set));
                    gateway.setError(" ");
                }

                if (serverAddress != null && !ipAddressValue.isReachableWithSubnetMask(serverAddress, subnetValue)) {
                    validation.setErrorMessage(getContext().getString(R.string.invalid_server_address));
                    ipAddress.setError(" ");
                }
            } else {
                // With a gateway set, the gateway itself must be reachable from the IP under the
                // mask.
                if (!ipAddressValue.isReachableWithSubnetMask(gateValue,subnetValue)) {
                    validation.setErrorMessage(getContext().getString(R.string.invalid_gateway));
                    gateway.setError(" ");
                }
            }
        }
        return validation;
    }

    /**
     * Hides only the explanatory text; the sync group and NTP row keep their state.
     */
    public void hideTimeSync() {
        timeSyncText.setVisibility(GONE);
    }
}
