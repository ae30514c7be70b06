/*
 * Inflates R.layout.hardware_dip_switches_card into the card on the first onFinishInflate, then
 * binds the content container and the failover switch listener through the notifier registered in
 * the constructor. build() is for cards made in code, which would otherwise never get
 * onFinishInflate.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.soltador.skf_imx_8.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HardwareDipSwitchesCard_
        extends HardwareDipSwitchesCard
        implements HasViews, OnViewChangedListener
{

    /**
     * Keeps a later onFinishInflate call from inflating the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public HardwareDipSwitchesCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static HardwareDipSwitchesCard build(Context context, AttributeSet attrs) {
        HardwareDipSwitchesCard_ instance = new HardwareDipSwitchesCard_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.hardware_dip_switches_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this card's notifier only while registering itself, then restores the prior one
        // so other views being built keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        content = (LinearLayout) hasViews.internalFindViewById(R.id.content);
        // The switch is needed only to attach the listener, so it stays a local; the callback
        // casts the button to Switch, which requires the layout to use a Switch for this id.
        View view_enableFailoverSwitch = hasViews.internalFindViewById(R.id.enableFailoverSwitch);
        if (view_enableFailoverSwitch != null) {
            ((CompoundButton) view_enableFailoverSwitch).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    HardwareDipSwitchesCard_.this.enableFailoverSwitchChanged((Switch) compoundButton, b);
                }
            });
        }
    }
}
