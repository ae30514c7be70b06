/*
 * Builds the threshold widget. The constructor registers with a notifier owned by this instance
 * and loads the error string and the DataHolder_ instance. The first onFinishInflate inflates
 * R.layout.threshold_values_widget and fires the notifier. onViewChanged then binds the four
 * ThresholdRow children plus the title and empty-state text, and calls afterViewsInjected so the
 * widget caches each row's input layout before anything else uses it.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.dataholder.DataHolder_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ThresholdValuesWidget_
        extends ThresholdValuesWidget
        implements HasViews, OnViewChangedListener {

    /**
     * Prevents a second inflation when onFinishInflate is reached more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ThresholdValuesWidget_(Context context) {
        super(context);
        init_();
    }

    public ThresholdValuesWidget_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ThresholdValuesWidget build(Context context, AttributeSet attrs) {
        ThresholdValuesWidget_ thresholdValuesWidget_ = new ThresholdValuesWidget_(context, attrs);
        thresholdValuesWidget_.onFinishInflate();
        return thresholdValuesWidget_;
    }

    public static ThresholdValuesWidget build(Context context) {
        ThresholdValuesWidget_ thresholdValuesWidget_ = new ThresholdValuesWidget_(context);
        thresholdValuesWidget_.onFinishInflate();
        return thresholdValuesWidget_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.threshold_values_widget, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The error string and dataHolder are resolved here, before inflation, so setThresholds
        // can read the preferred measurement system as soon as the widget is built.
        Resources resources_ = getContext().getResources();
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        thresholdErrorString = resources_.getString(R.string.error_incorrect_threshold);
        dataHolder = DataHolder_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * afterViewsInjected reads each row's valueInputLayout, so it must stay the last call, after
     * all four rows are assigned here.
     */
    public void onViewChanged(HasViews hasViews) {
        highDangerRow = ((com.soltador.skf_imx_8.customViews.viewgroups.ThresholdRow) hasViews.internalFindViewById(R.id.highDangerRow));
        highAlertRow = ((com.soltador.skf_imx_8.customViews.viewgroups.ThresholdRow) hasViews.internalFindViewById(R.id.highAlertRow));
        lowAlertRow = ((com.soltador.skf_imx_8.customViews.viewgroups.ThresholdRow) hasViews.internalFindViewById(R.id.lowAlertRow));
        lowDangerRow = ((com.soltador.skf_imx_8.customViews.viewgroups.ThresholdRow) hasViews.internalFindViewById(R.id.lowDangerRow));
        title = ((android.widget.TextView) hasViews.internalFindViewById(R.id.title));
        emptyThresholdText = ((android.widget.TextView) hasViews.internalFindViewById(R.id.emptyThresholdText));
        afterViewsInjected();
    }

}
