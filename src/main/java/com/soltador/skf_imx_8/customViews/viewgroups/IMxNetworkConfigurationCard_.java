/*
 * Inflates the imx_network_configuration_card layout into the card and binds its widgets into the
 * parent's fields. It also turns user input into calls to the parent's handlers. The constructor
 * registers this object on its own notifier. The first onFinishInflate inflates the layout and
 * fires that notifier, which runs onViewChanged. onViewChanged binds every view, attaches the
 * click and check listeners, and finally calls initializeCard. That last call must come after
 * binding because initializeCard dereferences the IpRow and manual-mode fields.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;

import com.soltador.skf_imx_8.R;

import org.androidannotations.api.view.HasViews;

public final class IMxNetworkConfigurationCard_
    extends IMxNetworkConfigurationCard
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Stops a second onFinishInflate from inflating the layout again.
     */
    private boolean alreadyInflated_ = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    public IMxNetworkConfigurationCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static IMxNetworkConfigurationCard build(Context context, AttributeSet attrs) {
        IMxNetworkConfigurationCard_ instance = new IMxNetworkConfigurationCard_(context, attrs);
        // When built in code rather than from XML, nothing else triggers inflation, so build does
        // it before handing the card out.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.imx_network_configuration_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to this instance's notifier while it is current; the previous notifier
        // is restored so later views don't attach to this one.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume the layout uses these widget types for these ids; a missing id just
        // leaves the field null.
        ipAddress = ((IpRow) hasViews.internalFindViewById(R.id.ipAddress));
        subnetMask = ((IpRow) hasViews.internalFindViewById(R.id.subnetMask));
        gateway = ((IpRow) hasViews.internalFindViewById(R.id.gateway));
        dns = ((IpRow) hasViews.internalFindViewById(R.id.dns));
        ntp = ((IpRow) hasViews.internalFindViewById(R.id.ntp));
        manualMode = ((LinearLayout) hasViews.internalFindViewById(R.id.manualMode));
        connectionMethodRow = ((RelativeLayout) hasViews.internalFindViewById(R.id.connectionMethodRow));
        obtainIpChoice = ((RadioButton) hasViews.internalFindViewById(R.id.obtain_an_ip));
        specifyAnIp = ((RadioButton) hasViews.internalFindViewById(R.id.specify_an_ip));
        ipSelectionGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.ipSelectionGroup));
        enableTimeSyncSwitch = ((Switch) hasViews.internalFindViewById(R.id.enableTimeSyncSwitch));
        timeSyncText = ((TextView) hasViews.internalFindViewById(R.id.timeSyncText));
        connectionMethodSubtitle = ((TextView) hasViews.internalFindViewById(R.id.connectionMethodSubtitle));
        timeSyncGroup = hasViews.internalFindViewById(R.id.timeSyncGroup);
        spaceOverSelectionGroup = ((Space) hasViews.internalFindViewById(R.id.spaceOverSelectionGroup));
        // Listeners are only attached to views that were found.
        if (obtainIpChoice!= null) {
            obtainIpChoice.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Tapping either radio button updates the manual section and re-runs the time
                    // sync rules.
                    onSelectDHCP();
                }
            });
        }
        if (specifyAnIp!= null) {
            specifyAnIp.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSelectStaticIP();
                }
            });
        }
        if (connectionMethodRow!= null) {
            connectionMethodRow.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onConnectionMethodRowClicked();
                }
            });
        }
        if (enableTimeSyncSwitch!= null) {
            // Every real change of the switch, including the one made by populateData, recomputes
            // the NTP row visibility and the time sync text.
            enableTimeSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    enableTimeSyncSettings();
                }
            });
        }
        // Runs last, after all fields are bound and listeners attached, so titles and defaults go
        // into existing rows.
        initializeCard();
    }

}
