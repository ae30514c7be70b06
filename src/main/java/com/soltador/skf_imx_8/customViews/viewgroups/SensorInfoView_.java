/*
 * Inflates the sensor_info layout into a SensorInfoView once and assigns its child views.
 * Construction registers this view on its own notifier through init_ and restores the previous
 * notifier afterwards. onFinishInflate then inflates the layout and notifies, which runs
 * onViewChanged. That fills the name and speed rows, both SensorDataView children, the channel
 * name field and the separator. setData on the parent relies on these lookups, so it must follow
 * inflation.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.soltador.skf_imx_8.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SensorInfoView_
    extends SensorInfoView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SensorInfoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SensorInfoView build(Context context, AttributeSet attrs) {
        SensorInfoView_ instance = new SensorInfoView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag prevents the layout's children from being added twice if onFinishInflate runs
        // again; super.onFinishInflate still runs each time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.sensor_info, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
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
        nameRow = ((SingleChoiceCard) hasViews.internalFindViewById(R.id.nameRow));
        speedLinkRow = ((SingleChoiceCard) hasViews.internalFindViewById(R.id.speedLinkRow));
        firstSensorInfo = ((SensorDataView) hasViews.internalFindViewById(R.id.firstSensorInfo));
        secondSensorInfo = ((SensorDataView) hasViews.internalFindViewById(R.id.secondSensorInfo));
        channelName = ((EditText) hasViews.internalFindViewById(R.id.channelName));
        secondSensorInfoSeparator = hasViews.internalFindViewById(R.id.secondSensorInfoSeparator);
    }

}
