/*
 * Gives SensorDataView its layout, child views and collaborators. The constructor runs init_,
 * which registers this view on its own notifier and assigns the parameter adapter, data holder and
 * bus. The bus is therefore set before onAttachedToWindow registers with it. onFinishInflate
 * inflates sensor_data once and then notifies, which runs onViewChanged to look up the title, type
 * text and parameter list. setData needs those lookups done first.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.adapters.EditableSensorParameterAdapter_;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SensorDataView_
    extends SensorDataView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SensorDataView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SensorDataView build(Context context, AttributeSet attrs) {
        SensorDataView_ instance = new SensorDataView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // alreadyInflated_ stops a repeated call from adding the layout's children a second time;
        // super.onFinishInflate runs each time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.sensor_data, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static register call below adds this view to whichever notifier is current, which is
        // why the notifier is swapped in here and restored at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adapter = EditableSensorParameterAdapter_.getInstance_(getContext(), null);
        dataHolder = DataHolder_.getInstance_(getContext());
        bus = OttoBus_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        sensorTypeText = ((TextView) hasViews.internalFindViewById(R.id.sensorTypeText));
        parameterList = ((RecyclerView) hasViews.internalFindViewById(R.id.parameterList));
    }

}
