/*
 * Groups the three chart cards, the SAT channel view and the label rows shown for one channel.
 * setData stores the channel and picks which parts appear. reposition then slides the whole view
 * up, down or back to its place by comparing its channel with the live channel, so setData must
 * come first. The other methods pass AC mode, SAT values and saved state to the child views, whose
 * fields the ChartsView_ subclass binds after inflation.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.SATChannelValues;
import com.soltador.skf_imx_8.eventSystem.events.OnACEnabled;

public class ChartsView extends LinearLayout {

    // <editor-fold defaultstate="collapsed" desc="Fields">
    ChartCard timeWaveFormChartCard;

    ChartCard trendPlotChartCard;

    ChartCard spectrumChartCard;

    SATChannelView satChannelView;

    View digitalLabels;

    View analogueLabels;

    TextView frequencyLabel;

    TextView acLabel;

    private Channel channel;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructor">
    public ChartsView(Context context) {
        super(context);
    }

    public ChartsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Data mapping">
    public void setData(Channel channel, MeasurementPoint measurementPoint, boolean isSAT) {
        Channel.ChannelType type = channel.getType();
        this.channel = channel;
        // In SAT mode the label row follows the channel type; a type other than Digital or Analog
        // leaves both label rows as they were.
        if (isSAT) {
            satChannelView.bind(channel);
            if (type == Channel.ChannelType.Digital) {
                digitalLabels.setVisibility(VISIBLE);
                analogueLabels.setVisibility(GONE);
            }
            else if (type == Channel.ChannelType.Analog) {
                digitalLabels.setVisibility(GONE);
                analogueLabels.setVisibility(VISIBLE);
            }
            trendPlotChartCard.setMeasurementType(measurementPoint, ChartCard.ChartType.TrendPlot, isSAT, false);
            timeWaveFormChartCard.setMeasurementType(measurementPoint, ChartCard.ChartType.Spectrum, isSAT, false);
            spectrumChartCard.setMeasurementType(measurementPoint, ChartCard.ChartType.TimeWaveform, isSAT, false);
        }
        else {
            digitalLabels.setVisibility(GONE);
            analogueLabels.setVisibility(GONE);
            satChannelView.setVisibility(GONE);
            trendPlotChartCard.setMeasurementType(measurementPoint, ChartCard.ChartType.TrendPlot, isSAT, false);
            spectrumChartCard.setMeasurementType(measurementPoint, ChartCard.ChartType.Spectrum, isSAT, false);
            timeWaveFormChartCard.setMeasurementType(measurementPoint, ChartCard.ChartType.TimeWaveform, isSAT, false);
        }
        // SAT mode hides the whole view, keeping its space, until reposition makes it visible. It
        // also removes the trend card and hides the SAT view's chevron.
        if (isSAT) {
            setVisibility(INVISIBLE);
            trendPlotChartCard.setVisibility(GONE);
            satChannelView.showChevron(false);
        }
        // A point that does not measure vibration shows neither the spectrum card nor the time
        // waveform card, in either mode.
        if (!measurementPoint.isMeasuresVibration()) {
            spectrumChartCard.setVisibility(GONE);
            timeWaveFormChartCard.setVisibility(GONE);
        }
    }

    public void setAcEnabled(boolean isEnabled) {
        satChannelView.setACEnabled(new OnACEnabled(isEnabled));
        // With AC enabled the frequency label shows and the AC unit reads peak. Disabled keeps the
        // frequency label's space but hides it, and the unit reads rms.
        if (isEnabled) {
            frequencyLabel.setVisibility(VISIBLE);
            acLabel.setText("AC (mV pk)");
        }
        else {
            frequencyLabel.setVisibility(INVISIBLE);
            acLabel.setText("AC (mV rms)");
        }
    }

    public void reposition(Channel currentLiveChannel, boolean animated) {
        // A channel ordered after the live one moves down by one height, one ordered before it
        // moves up by two heights, and the live channel's view goes back to 0. With a height of
        // 400, a channel before the live one sits at -800. The animated paths set VISIBLE first so
        // the slide can be seen.
        int relation = getRelationToChannel(currentLiveChannel);
        if (relation < 0) {
            if (animated) {
                setVisibility(VISIBLE);
                animate().translationY(getHeight()).start();
            } else
                setTranslationY(getHeight());
        } else if (relation > 0) {
            if (animated) {
                setVisibility(VISIBLE);
                animate().translationY(-2 * getHeight()).start();
            } else
                setTranslationY(-2 * getHeight());
        } else {
            setVisibility(VISIBLE);
            if (animated) {
                animate().translationY(0).start();
            } else
                setTranslationY(0);
        }
    }

    /**
     * Compares the given channel with this view's channel and returns -1, 0 or 1. Digital sorts
     * before any other type, and channels of the same type compare by number. A null channel, or a
     * call before setData, throws NullPointerException.
     */
    private int getRelationToChannel(Channel channel) {
        int relation;
        if (channel.getType() == this.channel.getType()) {
            if (channel.getNumber() < this.channel.getNumber())
                relation = -1;
            else if (channel.getNumber() > this.channel.getNumber())
                relation = 1;
            else
                relation = 0;
        } else if (channel.getType() == Channel.ChannelType.Digital)
            relation = -1;
        else
            relation = 1;
        return relation;
    }

    public void setSATChannelValues(SATChannelValues values) {
        // Null or invalidated values are ignored, so the SAT view keeps the values it last
        // received.
        if ((values != null) && (!values.isInvalidated())) {
            satChannelView.setValues(values);
        }
    }

    public SATChannelValues getSATChannelValues() {
        return satChannelView.getSATChannelValues();
    }

    /**
     * Only the trend plot card takes part in saving and restoring state.
     */
    public void saveInstanceState(Bundle bundle) {
        trendPlotChartCard.saveInstanceState(bundle);
    }

    public void restoreInstanceState(Bundle bundle) {
        trendPlotChartCard.restoreInstanceState(bundle);
    }
    // </editor-fold>
}
