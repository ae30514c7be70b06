/*
 * Sets up the connection-method card: the constructor registers this object with its own notifier,
 * and the first onFinishInflate inflates R.layout.imx_connection_method_card and triggers
 * onViewChanged. That method binds the three connection radio buttons, the Wi-Fi and mobile
 * sections, their text fields and three spinners into superclass fields. It routes radio clicks
 * and auth-type spinner selections to superclass handlers, and only then calls
 * afterViewsInjected$app_skfRelease, so that hook can rely on all of those fields and listeners
 * being in place.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.soltador.skf_imx_8.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IMxConnectionMethodCard_
        extends IMxConnectionMethodCard
        implements HasViews, OnViewChangedListener {


    /**
     * Keeps a later onFinishInflate call from inflating the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public IMxConnectionMethodCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Factory for cards made in code, which never get onFinishInflate from an inflater, so it is
     * called here before returning.
     */
    public static IMxConnectionMethodCard build(Context context, AttributeSet attrs) {
        IMxConnectionMethodCard_ instance = new IMxConnectionMethodCard_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.imx_connection_method_card, this);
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
        // Unchecked cast: a view of a different class surfaces as a ClassCastException at the
        // caller's assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ethernet = (RadioButton) hasViews.internalFindViewById(R.id.ethernet);
        wifi = (RadioButton) hasViews.internalFindViewById(R.id.wifi);
        mobile = (RadioButton) hasViews.internalFindViewById(R.id.mobile);
        wifiLayout = (LinearLayout) hasViews.internalFindViewById(R.id.wifiLayout);
        mobileLayout = (LinearLayout) hasViews.internalFindViewById(R.id.mobileLayout);
        wifiSSIDField = (NetworkConfigurationTextField) hasViews.internalFindViewById(R.id.wifiSSIDField);
        wifiPasswordField = (NetworkConfigurationTextField) hasViews.internalFindViewById(R.id.wifiPasswordField);
        mobileSIMPinField = (NetworkConfigurationTextField) hasViews.internalFindViewById(R.id.mobileSIMPinField);
        mobileApnField = (NetworkConfigurationTextField) hasViews.internalFindViewById(R.id.mobileApnField);
        mobileAuthUsernameField = (NetworkConfigurationTextField) hasViews.internalFindViewById(R.id.mobileAuthUsernameField);
        mobileAuthPasswordField = (NetworkConfigurationTextField) hasViews.internalFindViewById(R.id.mobileAuthPasswordField);
        mobileSIMSpinner = (Spinner) hasViews.internalFindViewById(R.id.mobileSIMSpinner);
        mobileAuthTypeSpinner = (Spinner) hasViews.internalFindViewById(R.id.mobileAuthTypeSpinner);
        mobileRadioSpinner = (Spinner) hasViews.internalFindViewById(R.id.mobileRadioSpinner);
        // Each radio button forwards a plain click, so its handler runs even when the user taps
        // the button that is already checked.
        if (ethernet != null) {
            ethernet.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    IMxConnectionMethodCard_.this.ethernetClicked$app_skfRelease();
                }
            });
        }
        if (wifi != null) {
            wifi.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    IMxConnectionMethodCard_.this.wifiClicked$app_skfRelease();
                }
            });
        }
        if (mobile != null) {
            mobile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    IMxConnectionMethodCard_.this.mobileClicked$app_skfRelease();
                }
            });
        }
        if (mobileAuthTypeSpinner != null) {
            // Only the auth-type spinner gets a listener here; the SIM and radio spinners are
            // bound but not observed.
            mobileAuthTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override

                public void onNothingSelected(AdapterView<?> adapterView) {
                    // Nothing selected is passed as (false, -1) so the handler can tell it apart
                    // from a real selection, whose position is 0 or more.
                    IMxConnectionMethodCard_.this.mobileAuthTypeSpinnerSelected$app_skfRelease(false, -1);
                }

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    IMxConnectionMethodCard_.this.mobileAuthTypeSpinnerSelected$app_skfRelease(true, i);
                }
            });
        }
        // Runs last, after every field is bound and every listener attached.
        afterViewsInjected$app_skfRelease();
    }
}
