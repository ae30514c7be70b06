/*
 * Extends ChartCard through the AndroidAnnotations view API. Its constructors fetch the data
 * holder, both event buses and the measurement reader, then call init. The first onFinishInflate
 * inflates chart_card into the card and triggers onViewChanged, which binds the text, icon, chart
 * and toggle views, wires their clicks to ChartCard's handlers and finally calls afterViews. It
 * also re-declares onMeasurementReading so that it carries Otto's Subscribe annotation.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;

import com.github.mikephil.charting.charts.LineChart;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnMeasurementReading;
import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.utils.MeasurementReader_;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChartCard_ extends ChartCard
        implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChartCard_(Context context) {
        super(context);
        init_();
    }

    public ChartCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For a card created in code, calling onFinishInflate here inflates the layout and binds the
     * views, which the framework would otherwise do only for XML inflation.
     */
    public static ChartCard build(Context context) {
        ChartCard_ instance = new ChartCard_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflating only once matters because onFinishInflate can be reached both from build and
        // from the framework.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.chart_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Listener registration goes to whichever notifier is current, so this card's notifier is
        // swapped in for the duration and the caller's is put back at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataHolder = DataHolder_.getInstance_(getContext());
        bus = OttoBus_.getInstance_(getContext());
        communicationBus = IMxCommunicationBus_.getInstance_(getContext());
        measurementReader = MeasurementReader_.getInstance_(getContext());
        // init runs inside the constructor, after the injected fields are set but before
        // chart_card is inflated and before onViewChanged binds the view fields.
        init();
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

    /**
     * Same as build(Context), but passes the XML attributes on to the constructor.
     */
    public static ChartCard build(Context context, AttributeSet attrs) {
        ChartCard_ instance = new ChartCard_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the chart_card layout gives that id this view type; a mismatch throws
        // ClassCastException here, and an id missing from the layout leaves its field null.
        backgroundView = ((CardView) hasViews.internalFindViewById(R.id.backgroundView));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        date = ((TextView) hasViews.internalFindViewById(R.id.date));
        liveValue = ((TextView) hasViews.internalFindViewById(R.id.liveValue));
        yLabel = ((TextView) hasViews.internalFindViewById(R.id.yLabel));
        xLabel = ((TextView) hasViews.internalFindViewById(R.id.xLabel));
        firstSelectedTCName = ((TextView) hasViews.internalFindViewById(R.id.firstSelectedTCName));
        buttonOverall = ((ToggleButton) hasViews.internalFindViewById(R.id.buttonOverall));
        buttonF1 = ((ToggleButton) hasViews.internalFindViewById(R.id.buttonF1));
        buttonF2 = ((ToggleButton) hasViews.internalFindViewById(R.id.buttonF2));
        buttonF3 = ((ToggleButton) hasViews.internalFindViewById(R.id.buttonF3));
        buttonF4 = ((ToggleButton) hasViews.internalFindViewById(R.id.buttonF4));
        trendToggleView = hasViews.internalFindViewById(R.id.trendToggleView);
        icon = ((ImageView) hasViews.internalFindViewById(R.id.icon));
        dateIcon = ((ImageView) hasViews.internalFindViewById(R.id.dateIcon));
        chart = ((LineChart) hasViews.internalFindViewById(R.id.chart));
        // Listeners are attached only to views the layout actually contains, so a missing chart or
        // button skips its click wiring instead of failing.
        if (chart != null) {
            chart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChartCard_.this.onChartSelected();
                }
            });
        }
        if (buttonOverall != null) {
            buttonOverall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChartCard_.this.buttonOverallClicked();
                }
            });
        }
        if (buttonF1 != null) {
            buttonF1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChartCard_.this.buttonF1Clicked();
                }
            });
        }
        if (buttonF2 != null) {
            buttonF2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChartCard_.this.buttonF2Clicked();
                }
            });
        }
        if (buttonF3 != null) {
            buttonF3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChartCard_.this.buttonF3Clicked();
                }
            });
        }
        if (buttonF4 != null) {
            buttonF4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChartCard_.this.buttonF4Clicked();
                }
            });
        }
        // afterViews runs last, once every view field above is bound and every listener is set.
        afterViews();
    }

    /**
     * Re-declared only to carry Otto's Subscribe annotation on this concrete class; the body just
     * delegates to ChartCard's handler.
     */
    @Subscribe
    @Override
    public void onMeasurementReading(OnMeasurementReading event) {
        super.onMeasurementReading(event);
    }

}
