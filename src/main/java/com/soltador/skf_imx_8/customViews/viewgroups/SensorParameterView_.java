/*
 * Builds a SensorParameterView that inflates R.layout.item_sensor_parameter into itself and fills
 * its dataHolder and its two text views. The constructor registers this object with its own
 * OnViewChangedNotifier and sets dataHolder. build then calls onFinishInflate, which inflates the
 * layout once and notifies, so onViewChanged looks up the parameter and value text views. Until
 * onFinishInflate has run those text views are null, so bind only works on instances from build or
 * after inflation.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.dataholder.DataHolder_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SensorParameterView_ extends SensorParameterView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SensorParameterView_(Context context) {
        super(context);
        init_();
    }

    public static SensorParameterView build(Context context) {
        SensorParameterView_ instance_ = new SensorParameterView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        // alreadyInflated_ stops a second onFinishInflate call from inflating the layout again and
        // adding a duplicate set of children.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_sensor_parameter, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this view's own so
        // registerOnViewChangedListener attaches to it, then the previous notifier is put back so
        // other views being set up keep theirs.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataHolder = DataHolder_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        parameter = (TextView) hasViews.internalFindViewById(R.id.parameter);
        value = (TextView) hasViews.internalFindViewById(R.id.value);
    }

}
