/*
 * Fills the scroll view with the activity_monitoring_setup layout on the first onFinishInflate and
 * exposes findViewById through HasViews. This class registers no listener, so init_ only swaps its
 * notifier in and straight back out. As a result, the notification after inflating reaches no
 * callback from this class. build calls onFinishInflate itself for instances made in code.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.soltador.skf_imx_8.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SATSATModeView_
    extends SATSATModeView
    implements HasViews
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SATSATModeView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SATSATModeView build(Context context, AttributeSet attrs) {
        SATSATModeView_ instance = new SATSATModeView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps repeated calls from inflating the layout twice, while
        // super.onFinishInflate still runs each time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.activity_monitoring_setup, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
