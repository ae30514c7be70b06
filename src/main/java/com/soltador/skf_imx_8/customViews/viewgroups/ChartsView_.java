/*
 * Extends ChartsView through the AndroidAnnotations view API. On the first onFinishInflate it
 * inflates charts_view into the layout, then binds the label rows, the SAT channel view, the three
 * chart cards and the two text labels to ChartsView's fields. Nothing is injected; the
 * constructors only register this view for the view-changed callback. Create it through a build
 * method or XML inflation, so that the fields are set before setData.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.soltador.skf_imx_8.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChartsView_ extends ChartsView
        implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChartsView_(Context context) {
        super(context);
        init_();
    }

    public ChartsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ChartsView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Each build overload mirrors a constructor and then runs onFinishInflate, which a view
     * created in code would otherwise never get.
     */
    public static ChartsView build(Context context) {
        ChartsView_ instance = new ChartsView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps a second onFinishInflate, from build followed by the framework, from
        // inflating charts_view again and duplicating its children.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.charts_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration attaches to the current static notifier, so this view's notifier is
        // installed just for that call and the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static ChartsView build(Context context, AttributeSet attrs) {
        ChartsView_ instance = new ChartsView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ChartsView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ChartsView_ instance = new ChartsView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        digitalLabels = hasViews.internalFindViewById(R.id.digitalLabels);
        analogueLabels = hasViews.internalFindViewById(R.id.analogueLabels);
        satChannelView = ((SATChannelView) hasViews.internalFindViewById(R.id.satChannelView));
        // The casts depend on the layout declaring these ids with these view types; an id absent
        // from the layout leaves its field null, and ChartsView would then fail on first use.
        trendPlotChartCard = ((ChartCard) hasViews.internalFindViewById(R.id.trendPlotChartCard));
        spectrumChartCard = ((ChartCard) hasViews.internalFindViewById(R.id.spectrumChartCard));
        timeWaveFormChartCard = ((ChartCard) hasViews.internalFindViewById(R.id.timeWaveFormChartCard));
        frequencyLabel = ((TextView) hasViews.internalFindViewById(R.id.frequencyLabel));
        acLabel = ((TextView) hasViews.internalFindViewById(R.id.acLabel));
    }

}
