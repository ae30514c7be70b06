/*
 * Binds MeasurementConfigurationType to its measurement_configuration_type_card layout. The
 * constructor registers this view with its own notifier. onFinishInflate inflates the layout once
 * and fires that notifier. onViewChanged then looks up the three cards and two radio buttons,
 * attaches the radio click handlers and finally runs initialize().
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.soltador.skf_imx_8.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeasurementConfigurationType_
    extends MeasurementConfigurationType
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Only the attribute-set constructor exists, so the view is created from XML or through
     * build(context, attrs).
     */
    public MeasurementConfigurationType_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Calls onFinishInflate itself because no XML inflater will; the alreadyInflated_ flag keeps a
     * later framework call from inflating a second copy.
     */
    public static MeasurementConfigurationType build(Context context, AttributeSet attrs) {
        MeasurementConfigurationType_ instance = new MeasurementConfigurationType_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.measurement_configuration_type_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Swaps in this instance's notifier only long enough to register this view as its listener,
     * then restores the previous one.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public<T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * initialize() comes last because it dereferences the three cards, which are null until these
     * lookups run. Clicks, not checked-change events, drive manual() and template(), so setChecked
     * calls from populateData do not fire them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        selectMachineTemplate = ((SingleChoiceCard) hasViews.internalFindViewById(R.id.selectMachineTemplate));
        measurementConfiguration = ((SingleChoiceCard) hasViews.internalFindViewById(R.id.measurementConfiguration));
        modBusConfiguration = ((SingleChoiceCard) hasViews.internalFindViewById(R.id.modBusConfiguration));
        manual = ((RadioButton) hasViews.internalFindViewById(R.id.manual));
        template = ((RadioButton) hasViews.internalFindViewById(R.id.template));
        if (manual!= null) {
            manual.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    manual();
                }

            }
            );
        }
        if (template!= null) {
            template.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    template();
                }

            }
            );
        }
        initialize();
    }
}
