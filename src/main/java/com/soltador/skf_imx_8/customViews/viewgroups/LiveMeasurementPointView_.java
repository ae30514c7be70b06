/*
 * Completes LiveMeasurementPointView at run time. Construction injects the data holder and both
 * event buses and runs the parent's init(). Later, inflating the item_live_channel_data layout
 * triggers binding of the child views. The order is fixed: init_ runs in the constructor before
 * any child view exists, so every view field is still null inside init(). onFinishInflate then
 * inflates the layout and fires the notifier, and onViewChanged looks up each status bar, text,
 * separator and icon and routes upper-group taps to upperGroupClicked. onDataUpdated is
 * re-declared with Otto's @Subscribe so readings posted on the bus reach the parent handler.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnMeasurementReading;
import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.customViews.StatusBar.StatusBar;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LiveMeasurementPointView_
    extends LiveMeasurementPointView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice, since onFinishInflate can be reached both from
     * build() and from the framework after XML inflation.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LiveMeasurementPointView_(Context context) {
        super(context);
        init_();
    }

    public LiveMeasurementPointView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Factory for views made in code: no XML inflater will call onFinishInflate, so it is called
     * here to inflate the layout and bind the fields before the view is returned.
     */
    public static LiveMeasurementPointView build(Context context, AttributeSet attrs) {
        LiveMeasurementPointView_ instance = new LiveMeasurementPointView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_live_channel_data, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Installs this view's own notifier as the current one just long enough for
     * registerOnViewChangedListener to attach this view to it, then restores the notifier that was
     * current before.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataHolder = DataHolder_.getInstance_(getContext());
        bus = OttoBus_.getInstance_(getContext());
        communicationBus = IMxCommunicationBus_.getInstance_(getContext());
        init();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Unchecked cast: the caller's target type decides it, so a view of another type fails with
     * ClassCastException at the assignment, and an unknown id yields null.
     */
    public<T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static LiveMeasurementPointView build(Context context) {
        LiveMeasurementPointView_ instance = new LiveMeasurementPointView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Runs once per instance from onFinishInflate; any id absent from the layout leaves its field
     * null, and the click hookup is skipped.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        statusBarOverall = ((StatusBar) hasViews.internalFindViewById(R.id.statusBarOverall));
        statusBarF1 = ((StatusBar) hasViews.internalFindViewById(R.id.statusBarF1));
        statusBarF2 = ((StatusBar) hasViews.internalFindViewById(R.id.statusBarF2));
        statusBarF3 = ((StatusBar) hasViews.internalFindViewById(R.id.statusBarF3));
        statusBarF4 = ((StatusBar) hasViews.internalFindViewById(R.id.statusBarF4));
        sensorTypeText = ((TextView) hasViews.internalFindViewById(R.id.sensorTypeText));
        dateText = ((TextView) hasViews.internalFindViewById(R.id.dateText));
        valueText = ((TextView) hasViews.internalFindViewById(R.id.valueText));
        noThresholdsView = ((TextView) hasViews.internalFindViewById(R.id.noThresholdsView));
        separatorOverall = hasViews.internalFindViewById(R.id.separatorOverall);
        separatorF1 = hasViews.internalFindViewById(R.id.separatorF1);
        separatorF2 = hasViews.internalFindViewById(R.id.separatorF2);
        separatorF3 = hasViews.internalFindViewById(R.id.separatorF3);
        separatorF4 = hasViews.internalFindViewById(R.id.separatorF4);
        sensorStatusIcon = ((ImageView) hasViews.internalFindViewById(R.id.sensorStatusIcon));
        clockIcon = ((ImageView) hasViews.internalFindViewById(R.id.clockIcon));
        View view_upperGroup = hasViews.internalFindViewById(R.id.upperGroup);
        if (view_upperGroup!= null) {
            view_upperGroup.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    upperGroupClicked();
                }

            }
            );
        }
    }

    @Subscribe
    @Override
    public void onDataUpdated(OnMeasurementReading reading) {
        super.onDataUpdated(reading);
    }
}
