/*
 * Builds a SpeedChannelView with its row layout and binds the radio button. The constructor
 * registers the view as a listener on its own notifier. onFinishInflate inflates the layout into
 * the view and fires that notifier, and onViewChanged then looks up radioButton. build creates the
 * view in code and calls onFinishInflate itself, so the layout is present without XML inflation.
 */
package com.soltador.skf_imx_8;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpeedChannelView_
    extends SpeedChannelView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice: after the first onFinishInflate, later calls
     * only reach super.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SpeedChannelView_(Context context) {
        super(context);
        init_();
    }

    public static SpeedChannelView build(Context context) {
        SpeedChannelView_ instance = new SpeedChannelView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_speed_link_channel, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier current only long enough to register, then restores the
        // previous one so other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        radioButton = ((RadioButton) hasViews.internalFindViewById(R.id.radioButton));
    }

}
