/*
 * Sets up a SoftwareNetworkConfigurationCard by inflating
 * R.layout.software_network_configuration_card into itself. It then finds the switch and the two
 * IpServerWidget children and runs the parent's initialize. The constructor registers the card
 * with its own notifier. The first onFinishInflate, from build or from XML inflation, inflates the
 * layout and fires onViewChanged. Check changes on the switch are forwarded to
 * onSwitchedStatusChanged.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.soltador.skf_imx_8.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SoftwareNetworkConfigurationCard_ extends SoftwareNetworkConfigurationCard implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SoftwareNetworkConfigurationCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SoftwareNetworkConfigurationCard build(Context context, AttributeSet attrs) {
        SoftwareNetworkConfigurationCard_ instance_ = new SoftwareNetworkConfigurationCard_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps a repeated onFinishInflate from inflating the layout and running
        // initialize a second time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.software_network_configuration_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts require these ids to be a Switch and IpServerWidget views in the layout; any
        // other type throws ClassCastException.
        enableFailoverSwitch = (Switch) hasViews.internalFindViewById(R.id.enableFailoverSwitch);
        serverWidget = (IpServerWidget) hasViews.internalFindViewById(R.id.serverWidget);
        failoverWidget = (IpServerWidget) hasViews.internalFindViewById(R.id.failoverWidget);
        // Without a switch no listener is set, so failover visibility stays as the layout declares
        // it.
        if (enableFailoverSwitch != null) {
            enableFailoverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton view, boolean checked) {
                    SoftwareNetworkConfigurationCard_.this.onSwitchedStatusChanged((Switch) view, checked);
                }
            });
        }
        // initialize must follow the lookups because it writes into both widgets. The switch
        // listener is already attached by now, so later setChecked calls from populateData reach
        // onSwitchedStatusChanged.
        initialize();
    }

}
