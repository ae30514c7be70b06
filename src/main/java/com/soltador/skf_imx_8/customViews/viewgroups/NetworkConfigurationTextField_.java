/*
 * Completes NetworkConfigurationTextField. Construction registers this view with a notifier of its
 * own. onFinishInflate inflates the network_configuration_text_field layout once, then fires the
 * notifier. onViewChanged then binds the title label, the text input field and its layout before
 * calling afterViewsInjected$app_skfRelease.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.soltador.skf_imx_8.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NetworkConfigurationTextField_
    extends NetworkConfigurationTextField
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so a second call (from build() and then the framework)
     * does not add another copy of the layout.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NetworkConfigurationTextField_(Context context) {
        super(context);
        init_();
    }

    public NetworkConfigurationTextField_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Used when the view is made in code; onFinishInflate is called here because no inflater will
     * call it.
     */
    public static NetworkConfigurationTextField build(Context context) {
        NetworkConfigurationTextField_ instance = new NetworkConfigurationTextField_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.network_configuration_text_field, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * The previous notifier is restored right after registration, so this instance's listener
     * stays tied to its own notifier only.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public<T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static NetworkConfigurationTextField build(Context context, AttributeSet attrs) {
        NetworkConfigurationTextField_ instance = new NetworkConfigurationTextField_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The parent's hook runs only after all three fields are assigned, so it can use them; a
     * missing id leaves its field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        titleLabel = ((TextView) hasViews.internalFindViewById(R.id.titleLabel));
        textInputEditText = ((TextInputEditText) hasViews.internalFindViewById(R.id.textInputEditText));
        textInputLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.textInputLayout));
        afterViewsInjected$app_skfRelease();
    }
}
