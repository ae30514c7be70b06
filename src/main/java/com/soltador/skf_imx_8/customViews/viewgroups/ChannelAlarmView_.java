/*
 * Extends ChannelAlarmView through the AndroidAnnotations view API. The constructor fetches the
 * adapter and data holder instances, and the first onFinishInflate inflates channel_alarm_view
 * into this view. It then notifies this object, which looks up the child views and wires the two
 * radio buttons to the parent's click handlers. Create it with build or by XML inflation, so that
 * onFinishInflate runs before setData.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.adapters.MeasurementPointAdapter_;
import com.soltador.skf_imx_8.dataholder.DataHolder_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChannelAlarmView_ extends ChannelAlarmView
        implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChannelAlarmView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ChannelAlarmView build(Context context, AttributeSet attrs) {
        ChannelAlarmView_ instance = new ChannelAlarmView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation happen only once, even though build calls onFinishInflate
        // directly and the framework calls it again for a view inflated from XML.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.channel_alarm_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds to the current static notifier, so this view's own
        // notifier is swapped in around the registration and the previous one is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adapter = MeasurementPointAdapter_.getInstance_(getContext(), null);
        dataholder = DataHolder_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
            "unchecked",
            "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        measurementPointListView = ((RecyclerView) hasViews.internalFindViewById(R.id.measurementPointListView));
        explanationText = ((TextView) hasViews.internalFindViewById(R.id.explanationText));
        automaticThresholds = ((RadioButton) hasViews.internalFindViewById(R.id.automaticThresholds));
        manualThresholds = ((RadioButton) hasViews.internalFindViewById(R.id.manualThresholds));
        switchesView = hasViews.internalFindViewById(R.id.switchesView);
        // The null checks let the layout leave out either button without a crash; each listener
        // forwards to the parent's package-private handler.
        if (automaticThresholds != null) {
            automaticThresholds.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChannelAlarmView_.this.automaticThresholdsClicked();
                }
            });
        }
        if (manualThresholds != null) {
            manualThresholds.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChannelAlarmView_.this.manualThresholdsClicked();
                }
            });
        }
    }

}
