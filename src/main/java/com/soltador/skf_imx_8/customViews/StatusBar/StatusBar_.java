/*
 * Wires StatusBar into the AndroidAnnotations view lifecycle. The constructor runs
 * internalInitialization while this view's OnViewChangedNotifier is installed as the current one,
 * then restores the previous notifier. onFinishInflate notifies listeners once and then calls the
 * base. build creates an instance from code and calls onFinishInflate itself, since no inflater
 * does so in that case.
 */
package com.soltador.skf_imx_8.customViews.StatusBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StatusBar_
        extends StatusBar
        implements HasViews {

    /**
     * Ensures listeners are notified only on the first onFinishInflate call, even if it runs
     * again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public StatusBar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static StatusBar build(Context context, AttributeSet attrs) {
        StatusBar_ instance = new StatusBar_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        internalInitialization();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({"unchecked" })
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

}
