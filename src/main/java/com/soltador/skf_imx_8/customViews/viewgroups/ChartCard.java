/*
 * Shows one card holding a line chart for a single measurement point, drawn as a trend plot, a
 * spectrum or a time waveform. The card is set up in order: init builds the number formatters,
 * afterViews creates the per-trend entry lists, and setMeasurementType sets the labels and calls
 * initializeChart, which loads history and replays the latest readings already held by
 * measurementReader. Later readings arrive through the communication bus in onMeasurementReading
 * and pass through processReading to the plotting method for the card's chart type. The horizontal
 * variant turns on highlighting, and tapping a point shows its date, frequency or time and its
 * value in the header.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.soltador.imx.communication.dataModels.IMxMeasurement;
import com.soltador.imx.communication.dataModels.IMxMeasurementSpectra;
import com.soltador.imx.communication.dataModels.IMxMeasurementSpeedProcess;
import com.soltador.imx.communication.dataModels.IMxMeasurementVibration;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus;
import com.soltador.imx.communication.eventSystem.events.OnMeasurementReading;
import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.customViews.utils.ChartDateValueFormatter;
import com.soltador.skf_imx_8.customViews.utils.DecimalChartValueFormatter;
import com.soltador.skf_imx_8.customViews.utils.RateValueFormatter;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.Threshold;
import com.soltador.skf_imx_8.dataModels.TrendComponent;
import com.soltador.skf_imx_8.dataModels.UnitValue;
import com.soltador.skf_imx_8.dataholder.DataHolder;
import com.soltador.skf_imx_8.eventSystem.OttoBus;
import com.soltador.skf_imx_8.eventSystem.events.OnChartSelected;
import com.soltador.skf_imx_8.utils.MeasurementReader;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChartCard extends LinearLayout implements OnChartValueSelectedListener {

    /**
     * Chosen once in setMeasurementType; it picks which incoming readings are plotted and how a
     * highlighted point is labelled.
     */
    public enum ChartType {
        TrendPlot,
        Spectrum,
        TimeWaveform
    }

    /**
     * Picks the pattern updateTrendPlotLiveValue uses for the live trend value; Speed and Process
     * points switch it to Integer.
     */
    enum ValueFormat {
        Integer,
        SixDecimals
    }

    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow, so it and
     * communicationBus must be non-null before the view is attached, or those calls throw.
     */
    OttoBus bus;

    DataHolder dataHolder;

    IMxCommunicationBus communicationBus;

    /**
     * Gives the latest measurement, the latest spectra, the history and the dbid it is reading;
     * the trend plot always appends from getLatestMeasurement rather than from the event that
     * triggered the update.
     */
    MeasurementReader measurementReader;

    LineChart chart;

    TextView title;

    ImageView icon;

    ImageView dateIcon;

    TextView date;

    TextView liveValue;

    CardView backgroundView;

    TextView firstSelectedTCName;

    TextView xLabel;

    TextView yLabel;

    View trendToggleView;

    ToggleButton buttonOverall;

    ToggleButton buttonF1;

    ToggleButton buttonF2;

    ToggleButton buttonF3;

    ToggleButton buttonF4;

    private MeasurementPoint measurementPoint;
    /**
     * X-axis units per sample index, set by setSpectrumData (Hz per bin) or setTimeWaveformData
     * (seconds per sample), and read back in onValueSelected to turn a highlighted x into a
     * frequency or a time.
     */
    private float rate;

    private ChartType chartType;
    private boolean satMode;
    /**
     * True only after setHorizontal; it turns on highlighting and automatic peak selection, and
     * stops the card from posting OnChartSelected.
     */
    private boolean selectable;

    /**
     * One entry list per TrendComponentType, indexed by ordinal, so trend data sets line up with
     * chart data set indexes; spectrum and time waveform cards replace slot 0 with their single
     * series.
     */
    private List<List<Entry>> currentEntries;

    private String trendPlotUnitAndScaleFactorString = "";
    private String spectraUnitAndScaleFactorString = "";
    private String timeWaveFormUnitAndScaleFactorString = "";
    private DecimalFormat integerFormatter;
    private DecimalFormat sixDecimalsFormatter;

    /**
     * Trend components drawn on the trend plot; toggleSelectedTrend never lets it drop to empty,
     * and Collections.min on it gives the lowest-ordinal selected type, which drives the name
     * label, the live value and the scale-factor rule.
     */
    private Set<TrendComponent.TrendComponentType> selectedTrends = new HashSet<>();
    /**
     * Types of the trend components the point actually has, rebuilt in initializeChart; only these
     * get entries and data-set updates.
     */
    private List<TrendComponent.TrendComponentType> availableTrends = new ArrayList<>();
    private ValueFormat valueFormat = ValueFormat.SixDecimals;

    /**
     * Timestamp per trend x position: an entry with x = n uses the date at index n - 1.
     */
    private ArrayList<Date> measurementPointDates;
    private boolean landscapeMode = false;

    public ChartCard(Context context) {
        super(context);
    }

    public ChartCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here lets @Subscribe onMeasurementReading receive readings only while the
        // card is on screen.
        this.bus.register(this);
        this.communicationBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.bus.unregister(this);
        this.communicationBus.unregister(this);
    }

    /**
     * Must run before any trend data is added, since initializeChart, setTrendPlotData and
     * setChartValues index currentEntries by ordinal and append to measurementPointDates.
     */
    public void afterViews() {

        initializeCurrentEntries();
        measurementPointDates = new ArrayList<>();

    }

    /**
     * The formatters are used by every value-display path, so this must run before the first
     * reading is processed. "#" rounds to a whole number and "#.######" keeps up to six decimals
     * with no trailing zeros, so 12.5 stays "12.5".
     */
    void init() {
        this.integerFormatter = new DecimalFormat("#");
        this.sixDecimalsFormatter = new DecimalFormat("#.######");
    }

    /**
     * Falls back to the enum name when the point has no component of that type, so a disabled
     * button still shows a label.
     */
    private String trendComponentName(TrendComponent.TrendComponentType type) {
        TrendComponent tc = this.measurementPoint.trendComponentForType(type);
        if (tc != null) {
            return tc.getName();
        }
        return type.name();
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setDate(String date) {
        this.date.setText(date);
    }

    public void setValue(String value) {

        // below code changes -0 value displayed on chart
        if(value.equalsIgnoreCase("-0"))
            value = "0";

        this.liveValue.setText(value);
    }

    public void setIcon(int icon) {
        this.icon.setImageResource(icon);
    }

    /**
     * Turns the card into its horizontal, selectable form: hides the title and axis labels,
     * removes the card margin and elevation, and lets taps and drags highlight points. Spectrum
     * and time waveform hide the date icon because the date line later shows a frequency or time.
     */
    public void setHorizontal() {

        this.title.setVisibility(View.GONE);

        if (this.chartType == ChartType.Spectrum || this.chartType == ChartType.TimeWaveform) {
            this.dateIcon.setVisibility(View.GONE);
        }

        backgroundView.setElevation(0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        backgroundView.setLayoutParams(params);
        this.selectable = true;

        this.chart.setOnChartValueSelectedListener(this);
        this.chart.setHighlightPerDragEnabled(true);
        this.chart.setHighlightPerTapEnabled(true);

        this.yLabel.setVisibility(View.GONE);
        this.xLabel.setVisibility(View.GONE);

    }

    /**
     * Stamps the header with the device's current time, not the measurement's own timestamp.
     */
    public void updateDate() {

        Date date = new Date(System.currentTimeMillis());
        String format = new SimpleDateFormat("dd MMM, HH:mm:ss").format(date);

        this.setDate(format);
    }

    /**
     * The fields are stored before the null check, so a null point or type leaves the card
     * unconfigured and onMeasurementReading then ignores every reading.
     */
    public void setMeasurementType(MeasurementPoint measurementPoint, ChartType chartType, boolean satMode, boolean landscapeMode) {

        this.measurementPoint = measurementPoint;
        this.chartType = chartType;
        this.satMode = satMode;
        this.landscapeMode = landscapeMode;

        if (measurementPoint == null || chartType == null) {

            return;
        }

        // Trend toggles appear only on the portrait trend plot and only if the point can have
        // trend components; other cards keep trendToggleView as laid out, so toggling, label
        // updates and state saving depend on its visibility.
        if (this.chartType == ChartType.TrendPlot && !landscapeMode) {

            if (measurementPoint.canHaveTrendComponents()) {
                this.trendToggleView.setVisibility(View.VISIBLE);
            }
            this.firstSelectedTCName.setVisibility(View.VISIBLE);
        }

        if (measurementPoint.getMeasurementType() == MeasurementPoint.MeasurementType.Speed ||
                measurementPoint.getMeasurementType() == MeasurementPoint.MeasurementType.Process) {
            this.valueFormat = ValueFormat.Integer;
        }

        // Must run before the switch below, which reads the unit strings it builds.
        this.setupUnitAndScaleFactor();

        switch (chartType) {
            case TrendPlot:
                this.yLabel.setText(trendPlotUnitAndScaleFactorString);
                this.setTitle(this.getContext().getString(R.string.trend_plot));
                this.xLabel.setText(this.getContext().getString(R.string.timestamp));
                break;
            case Spectrum:
                this.setTitle(this.getContext().getString(R.string.spectrum));
                if (satMode) {
                    this.yLabel.setText("mV");
                } else {
                    this.yLabel.setText(this.spectraUnitAndScaleFactorString);
                }
                this.xLabel.setText(this.getContext().getText(R.string.frequency));
                break;
            case TimeWaveform:
                this.setTitle(this.getContext().getString(R.string.time_waveform));
                if (satMode) {
                    this.xLabel.setText(this.getContext().getText(R.string.seconds));
                    this.yLabel.setText("mV");
                } else {
                    this.xLabel.setText(this.getContext().getText(R.string.time));
                    // Outside SAT mode the waveform y label stays empty; the unit is shown with
                    // the value instead, taken from the reading's label in setTimeWaveformData.
                    this.yLabel.setText("");
                }
                break;
            default:
                break;
        }

        // SAT cards show only the chart and its labels, with no status icon, date or live value.
        if (satMode) {
            icon.setVisibility(View.GONE);
            dateIcon.setVisibility(View.GONE);
            date.setVisibility(View.GONE);
            liveValue.setVisibility(View.GONE);
        }

        this.initializeChart(measurementPoint);
    }

    /**
     * Selection is posted only from the small, non-selectable card, the SAT scope's included (its
     * screen opens the landscape chart too). The horizontal card ignores it.
     */
    public void onChartSelected() {
        if (!this.selectable) {
            this.bus.post(new OnChartSelected(this.chartType));
        }
    }

    /**
     * Each toggle handler follows the same steps: change the selection, redraw the selected series
     * and rescale, then refresh the live value for the new lowest selected type.
     */
    void buttonOverallClicked() {
        this.toggleSelectedTrend(TrendComponent.TrendComponentType.Overall);
        this.updateTrendPlotDataSet();
        this.updateTrendPlotLiveValue();
    }

    void buttonF1Clicked() {
        this.toggleSelectedTrend(TrendComponent.TrendComponentType.F1);
        this.updateTrendPlotDataSet();
        this.updateTrendPlotLiveValue();
    }

    void buttonF2Clicked() {
        this.toggleSelectedTrend(TrendComponent.TrendComponentType.F2);
        this.updateTrendPlotDataSet();
        this.updateTrendPlotLiveValue();
    }

    void buttonF3Clicked() {
        this.toggleSelectedTrend(TrendComponent.TrendComponentType.F3);
        this.updateTrendPlotDataSet();
        this.updateTrendPlotLiveValue();
    }

    void buttonF4Clicked() {
        this.toggleSelectedTrend(TrendComponent.TrendComponentType.F4);
        this.updateTrendPlotDataSet();
        this.updateTrendPlotLiveValue();
    }

    /**
     * Clicks are ignored when the toggles are hidden. Deselecting the only selected type is
     * refused, so with {Overall} selected a click on Overall changes nothing, while with {Overall,
     * F1} it leaves {F1}.
     */
    private void toggleSelectedTrend(TrendComponent.TrendComponentType type) {
        if (this.trendToggleView.getVisibility() == View.GONE) {
            return;
        }
        if (this.selectedTrends.contains(type)) {
            if (this.selectedTrends.size() > 1) {
                this.selectedTrends.remove(type);
            }
        } else {
            this.selectedTrends.add(type);
        }
        this.updateSelectedTrends();
    }

    /**
     * Syncs the name label, each button's checked state and the unit string with selectedTrends.
     * The label names the lowest-ordinal selected type, because Collections.min on an enum set
     * orders by ordinal.
     */
    private void updateSelectedTrends() {

        if (this.trendToggleView.getVisibility() == View.GONE) {
            return;
        }

        TrendComponent.TrendComponentType lowestSelectedType = Collections.min(this.selectedTrends);

        TrendComponent tc = this.measurementPoint.trendComponentForType(lowestSelectedType);
        String name;
        if (tc != null) {
            name = tc.getName();
        } else {
            name = lowestSelectedType.name();
        }
        this.firstSelectedTCName.setText(name);


        this.buttonOverall.setChecked(this.selectedTrends.contains(TrendComponent.TrendComponentType.Overall));
        this.buttonF1.setChecked(this.selectedTrends.contains(TrendComponent.TrendComponentType.F1));
        this.buttonF2.setChecked(this.selectedTrends.contains(TrendComponent.TrendComponentType.F2));
        this.buttonF3.setChecked(this.selectedTrends.contains(TrendComponent.TrendComponentType.F3));
        this.buttonF4.setChecked(this.selectedTrends.contains(TrendComponent.TrendComponentType.F4));

        // Recomputed here because whether the scale factor is shown depends on whether Overall is
        // the lowest selected type.
        this.setupUnitAndScaleFactor();
        this.yLabel.setText(this.trendPlotUnitAndScaleFactorString);
    }

    /**
     * Creates one empty list per enum constant, even for types the point lacks, so
     * get(type.ordinal()) is always in range.
     */
    private void initializeCurrentEntries() {

        this.currentEntries = new ArrayList<>();
        for (int i = 0; i < TrendComponent.TrendComponentType.values().length; i++) {
           this.currentEntries.add(new ArrayList<Entry>());
        }
    }

    /**
     * Rebuilds the button labels and chart styling, reloads trend history when measurementReader
     * is reading this point, replays the latest readings, and for trend plots draws the Overall
     * thresholds as limit lines.
     */
    private void initializeChart(MeasurementPoint measurementPoint) {

        this.availableTrends.clear();
        for (TrendComponent tc : measurementPoint.getTrendComponents()) {
            this.availableTrends.add(tc.type);
        }

        // Defaults to Overall only when nothing is selected, so a selection restored by
        // restoreInstanceState survives.
        if (this.selectedTrends.size() == 0) {
            this.selectedTrends.add(TrendComponent.TrendComponentType.Overall);
        }
        this.updateSelectedTrends();

        this.buttonOverall.setTextOn(this.trendComponentName(TrendComponent.TrendComponentType.Overall));
        this.buttonOverall.setTextOff(this.trendComponentName(TrendComponent.TrendComponentType.Overall));
        this.buttonOverall.setText(this.trendComponentName(TrendComponent.TrendComponentType.Overall));
        // Each button is enabled only when the point has that trend component; its text is the
        // component's name or, failing that, the enum name.
        this.buttonOverall.setEnabled(measurementPoint.trendComponentForType(TrendComponent.TrendComponentType.Overall) != null);

        this.buttonF1.setTextOn(this.trendComponentName(TrendComponent.TrendComponentType.F1));
        this.buttonF1.setTextOff(this.trendComponentName(TrendComponent.TrendComponentType.F1));
        this.buttonF1.setText(this.trendComponentName(TrendComponent.TrendComponentType.F1));
        this.buttonF1.setEnabled(measurementPoint.trendComponentForType(TrendComponent.TrendComponentType.F1) != null);

        this.buttonF2.setTextOn(this.trendComponentName(TrendComponent.TrendComponentType.F2));
        this.buttonF2.setTextOff(this.trendComponentName(TrendComponent.TrendComponentType.F2));
        this.buttonF2.setText(this.trendComponentName(TrendComponent.TrendComponentType.F2));
        this.buttonF2.setEnabled(measurementPoint.trendComponentForType(TrendComponent.TrendComponentType.F2) != null);

        this.buttonF3.setTextOn(this.trendComponentName(TrendComponent.TrendComponentType.F3));
        this.buttonF3.setTextOff(this.trendComponentName(TrendComponent.TrendComponentType.F3));
        this.buttonF3.setText(this.trendComponentName(TrendComponent.TrendComponentType.F3));
        this.buttonF3.setEnabled(measurementPoint.trendComponentForType(TrendComponent.TrendComponentType.F3) != null);

        this.buttonF4.setTextOn(this.trendComponentName(TrendComponent.TrendComponentType.F4));
        this.buttonF4.setTextOff(this.trendComponentName(TrendComponent.TrendComponentType.F4));
        this.buttonF4.setText(this.trendComponentName(TrendComponent.TrendComponentType.F4));
        this.buttonF4.setEnabled(measurementPoint.trendComponentForType(TrendComponent.TrendComponentType.F4) != null);

        this.chart.setDrawGridBackground(false);
        this.chart.setBackgroundColor(Color.WHITE);
        this.chart.setGridBackgroundColor(Color.WHITE);
        this.chart.getDescription().setEnabled(false);
        // Highlighting follows selectable, so only the horizontal card reacts to taps;
        // setHorizontal also turns it on later for a card that is already set up.
        this.chart.setHighlightPerDragEnabled(this.selectable);
        this.chart.setHighlightPerTapEnabled(this.selectable);
        this.chart.setDragEnabled(false);
        this.chart.setScaleEnabled(false);
        this.chart.setPinchZoom(false);
        this.chart.setDrawGridBackground(false);
        this.chart.setMaxHighlightDistance(300);

        XAxis x = this.chart.getXAxis();
        x.setEnabled(true);
        x.setLabelCount(7, false);
        x.setTextColor(Color.BLACK);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setDrawGridLines(true);
        x.setAxisLineColor(Color.BLACK);

        YAxis y = this.chart.getAxisLeft();
        y.setLabelCount(12, false);
        y.setTextColor(Color.BLACK);
        y.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        y.setDrawGridLines(true);
        y.setAxisLineColor(Color.BLACK);

        this.chart.getAxisRight().setEnabled(false);

        this.chart.getLegend().setEnabled(false);

        // Animates both axes over 2000 ms each time the chart is set up.
        this.chart.animateXY(2000, 2000);

        // Speed and Process axis labels include the scale factor; the live trend value uses the
        // separate rule in setupUnitAndScaleFactor.
        boolean shouldIncludeScaleFactor = measurementPoint.getMeasurementType() == MeasurementPoint.MeasurementType.Speed || measurementPoint.getMeasurementType() == MeasurementPoint.MeasurementType.Process;
        DecimalChartValueFormatter valueFormatter = new DecimalChartValueFormatter(shouldIncludeScaleFactor);
        this.chart.getAxisLeft().setValueFormatter(valueFormatter);

        // don't forget to refresh the drawing
        this.chart.invalidate();

        // History and the latest readings come from measurementReader only while it is reading
        // this point's dbid; otherwise the chart waits for bus readings.
        if (this.measurementReader.getCurrentDbid() != null &&
                this.measurementReader.getCurrentDbid().equalsIgnoreCase(measurementPoint.getDbid())) {

            if (this.chartType == ChartType.TrendPlot) {
                // add data
                ArrayList<IMxMeasurement> measurementHistory = this.measurementReader.getMeasurementHistory();

                // Entries and dates are cleared first so that calling this again does not plot the
                // history twice.
                this.initializeCurrentEntries();
                this.measurementPointDates = new ArrayList<>();

                if (measurementHistory != null) {
                    // The loop stops before the last history element; the latest measurement is
                    // then appended through processReading and setTrendPlotData below, which add
                    // one entry per available trend and a date.
                    for (int i = 0; i < measurementHistory.size() - 1; i++) {
                        IMxMeasurement measurement = measurementHistory.get(i);
                        // Only measurements of this point contribute, and x values start at 1 and
                        // follow the order of measurementPointDates.
                        if (measurement.point.databaseID.equalsIgnoreCase(measurementPoint.getDbid())) {

                            for (TrendComponent.TrendComponentType type : this.availableTrends) {
                                float val = getTrendPlotY(measurement, type);
                                // Each series gets x = its size + 1, so the first kept measurement
                                // is at x = 1, matching index 0 of measurementPointDates.
                                this.currentEntries.get(type.ordinal()).add(new Entry(this.currentEntries.get(type.ordinal()).size() + 1, val));
                            }
                            this.measurementPointDates.add(measurement.timeStamp);
                        }
                    }
                }
            }


            // Both are replayed so whichever kind this card plots is drawn at once; processReading
            // drops nulls and readings that do not match the chart type.
            IMxMeasurement latestMeasurement = this.measurementReader.getLatestMeasurement();
            this.processReading(latestMeasurement);
            IMxMeasurement latestSpectra = this.measurementReader.getLatestSpectra();
            this.processReading(latestSpectra);
        }

        // Old limit lines are removed first so repeated setup does not stack duplicates.
        if (this.chartType == ChartType.TrendPlot) {
            this.chart.getAxisLeft().removeAllLimitLines();
            List<Threshold> thresholds = measurementPoint.thresholdsForType(TrendComponent.TrendComponentType.Overall);
            for (Threshold threshold : thresholds) {

                // Thresholds without a value are skipped; alert types are drawn amber, danger
                // types red, and any other type keeps the library's default line colour.
                if (threshold.getValue() == null || threshold.getValue().getValue() == null) {
                    continue;
                }

                LimitLine limitLine = new LimitLine(threshold.getValue().getValue().floatValue());

                switch (threshold.getType()) {
                    case HighAlert:
                    case LowAlert:
                        limitLine.setLineColor(getResources().getColor(R.color.skf_amber));
                        break;
                    case HighDanger:
                    case LowDanger:
                        limitLine.setLineColor(getResources().getColor(R.color.skf_red));
                        break;
                }

                limitLine.setLineWidth(2f);
                this.chart.getAxisLeft().addLimitLine(limitLine);
            }
        }
    }

    /**
     * Builds the trend and spectrum unit strings in the user's preferred measurement system. The
     * trend string includes the scale factor for the landscape trend plot or when Overall is the
     * lowest selected type; with {F1, F2} in portrait it is left out.
     */
    private void setupUnitAndScaleFactor() {

        UnitValue.Unit preferredUnit =
                UnitValue.getUnitForMeasurementSystem(
                        this.dataHolder.getPreferredMeasurementSystem(),
                        this.measurementPoint.getMeasurementType(),
                        this.measurementPoint.getUnit()
                );

        boolean shouldIncludeScaleFactor =
                this.chartType == ChartType.TrendPlot && landscapeMode ||
                (this.chartType == ChartType.TrendPlot && this.selectedTrends.size() > 0 && Collections.min(selectedTrends) == TrendComponent.TrendComponentType.Overall);

        this.trendPlotUnitAndScaleFactorString =
                UnitValue.getUnitAndScaleFactorLiveValueString(preferredUnit, this.measurementPoint.getScaleFactor(), shouldIncludeScaleFactor);
        this.spectraUnitAndScaleFactorString =
                UnitValue.getUnitAndScaleFactorString(preferredUnit, this.measurementPoint.getScaleFactor());
    }

    /**
     * Readings for other points are dropped by a case-insensitive dbid match; processReading
     * repeats the check, together with a completion-status check.
     */
    @Subscribe
    public void onMeasurementReading(OnMeasurementReading reading) {

        if (this.measurementPoint == null ||
                this.chartType == null) {

            return;
        }

        if (reading.measurement.point.databaseID.equalsIgnoreCase(this.measurementPoint.getDbid())) {
            this.processReading(reading.measurement);
        }
    }

    /**
     * Only CompletedOK readings of this point are used. Spectra readings feed the spectrum or
     * waveform card; all other readings update the status icon and, on a trend card, append the
     * latest measurement.
     */
    private void processReading(IMxMeasurement measurement) {

        if (measurement == null) {
            return;
        }

        if (measurement.status == IMxMeasurement.Status.CompletedOK &&
                measurement.point.databaseID.equals(measurementPoint.getDbid())) {

            Log.d("ChartCard", "Measurements received: " + measurement.point.databaseID);
            if (measurement instanceof IMxMeasurementSpectra) {
                if (this.chartType == ChartType.Spectrum) {
                    this.setSpectrumData((IMxMeasurementSpectra) measurement);
                } else if (this.chartType == ChartType.TimeWaveform) {
                    this.setTimeWaveformData((IMxMeasurementSpectra) measurement);
                }
            } else {

                this.setStatusIcon(measurement);

                if (this.chartType == ChartType.TrendPlot) {
                    this.setTrendPlotData();
                }
            }
        }
    }

    /**
     * Vibration readings take their status from the Overall component's IMx index; Speed and
     * Process readings carry one status; other measurement kinds leave the icon unchanged.
     */
    private void setStatusIcon(IMxMeasurement measurement) {

        if (measurement instanceof IMxMeasurementSpeedProcess) {
            IMxMeasurement.ReadingStatus readingStatus = ((IMxMeasurementSpeedProcess) measurement).getReadingStatus();
            this.setIcon(this.getIconForStatus(readingStatus));
        } else if (measurement instanceof IMxMeasurementVibration) {
            IMxMeasurement.ReadingStatus readingStatus =
                    ((IMxMeasurementVibration) measurement).getReadingStatus(
                            TrendComponent.TrendComponentType.Overall.getIMxIndex());
            this.setIcon(this.getIconForStatus(readingStatus));
        }
    }

    /**
     * Unstable and OutOfActiveRange share one icon; a status not listed returns 0.
     */
    private int getIconForStatus(IMxMeasurement.ReadingStatus readingStatus) {
        switch (readingStatus) {
            case SystemFault:
                return R.drawable.ic_status_system_fault;
            case OutOfMeasurementRange:
                return R.drawable.ic_status_out_of_measurement_range;
            case Alarm:
                return R.drawable.ic_status_danger;
            case Warning:
                return R.drawable.ic_status_alert;
            case Unstable:
            case OutOfActiveRange:
                return R.drawable.ic_status_out_of_active_range;
            case Transient:
                return R.drawable.ic_status_transient;
            case Good:
                return R.drawable.ic_status_good;
        }
        return 0;
    }

    /**
     * Speed and Process readings give the same single value for every trend type; vibration
     * readings give the magnitude of the component at the type's IMx index; any other measurement
     * kind plots 0. The result is converted from the point's unit to the preferred system.
     */
    private float getTrendPlotY(IMxMeasurement measurement, TrendComponent.TrendComponentType type) {

        Double preferredValue;
        Double val = 0.0;
        if (measurement instanceof IMxMeasurementSpeedProcess) {
            val = (double) ((IMxMeasurementSpeedProcess) measurement).value;
        } else if (measurement instanceof IMxMeasurementVibration) {
            val = (double) ((IMxMeasurementVibration) measurement).components[type.getIMxIndex()].magnitude;
        }

        preferredValue = UnitValue.getValueInSystem(val, this.measurementPoint.getUnit(), this.dataHolder.getPreferredMeasurementSystem());
        return preferredValue.floatValue();
    }

    /**
     * Appends the latest measurement as one new x position for every available trend, stamped with
     * the current time, then redraws and refreshes the header.
     */
    private void setTrendPlotData() {

        IMxMeasurement latestMeasurement = this.measurementReader.getLatestMeasurement();
        if (latestMeasurement == null) {
            return;
        }

        // The data sets are created once, one per enum constant in ordinal order, so data set
        // index equals type ordinal, which updateTrendPlotDataSet relies on.
        if (chart.getData() == null ||
                chart.getData().getDataSetCount() <= 0) {
            List<ILineDataSet> dataSets = new ArrayList<>();

            for (TrendComponent.TrendComponentType type : TrendComponent.TrendComponentType.values()) {
                dataSets.add(this.getLineDataSet(type));
            }

            LineData lineData = new LineData(dataSets);
            lineData.setValueTextSize(9f);
            lineData.setDrawValues(false);
            chart.setData(lineData);
        }

        // The date is added even when the point has no available trends, keeping dates aligned
        // with x positions: when the third measurement arrives it is x = 3 and its date sits at
        // index 2.
        Date measurementDate = new Date(System.currentTimeMillis());
        this.measurementPointDates.add(measurementDate);

        Entry overallEntry = null;
        for (TrendComponent.TrendComponentType type : this.availableTrends) {
            float val = this.getTrendPlotY(latestMeasurement, type);
            Entry entry = new Entry((float) (this.currentEntries.get(type.ordinal()).size() + 1), val);
            this.currentEntries.get(type.ordinal()).add(entry);

            if (type == TrendComponent.TrendComponentType.Overall) {
                overallEntry = entry;
            }
        }

        ChartDateValueFormatter chartDateValueFormatter = new ChartDateValueFormatter();
        chartDateValueFormatter.setDates(this.measurementPointDates);
        this.chart.getXAxis().setValueFormatter(chartDateValueFormatter);
        this.chart.getXAxis().setLabelCount(5);
        this.chart.getAxisLeft().setLabelCount(10);

        // The live value is refreshed before the redraw and selection below, so a horizontal
        // card's automatic selection sets the date but leaves this value.
        this.updateTrendPlotLiveValue();
        this.updateTrendPlotDataSet();

        Log.d("ChartCard", "Trendplot is selectable: " + this.selectable);
        if (this.selectable) {
            Log.d("ChartCard", "Selecting value automatically");
            // the point may have no Overall trend component
            if (overallEntry == null) {
                return;
            }
            // The false flag keeps onValueSelected from firing, which is why the date is set by
            // hand just below.
            this.chart.highlightValue(overallEntry.getX(), overallEntry.getY(), 0, false);

            int index = (int) overallEntry.getX() - 1;
            if (index >= 0 && index < this.measurementPointDates.size()) {
                Date currentDate = this.measurementPointDates.get(index);
                String date = new SimpleDateFormat("dd MMM, HH:mm:ss").format(currentDate);
                this.setDate(String.format(date));
            }
        } else {
            this.updateDate();
        }
    }

    /**
     * Shows the latest reading for the lowest selected type. With SixDecimals, 12.3456789 becomes
     * "12.345679"; with Integer, -0.2 formats as "-0", which is replaced by "0" before the unit
     * string is appended.
     */
    private void updateTrendPlotLiveValue() {

        IMxMeasurement latestMeasurement = this.measurementReader.getLatestMeasurement();
        if (latestMeasurement == null) {
            return;
        }

        TrendComponent.TrendComponentType lowestSelectedType = Collections.min(this.selectedTrends);
        float val = this.getTrendPlotY(latestMeasurement, lowestSelectedType);

        String valueRes = "";
        if (this.valueFormat == ValueFormat.Integer) {
            valueRes = this.integerFormatter.format(val);

            // below code changes -0 value displayed on chart
            if(valueRes.equalsIgnoreCase("-0"))
                valueRes = "0";

            valueRes += " " + this.trendPlotUnitAndScaleFactorString;
        } else if (this.valueFormat == ValueFormat.SixDecimals) {
            valueRes = this.sixDecimalsFormatter.format(val);

            // below code changes -0 value displayed on chart
            if(valueRes.equalsIgnoreCase("-0"))
                valueRes ="0";

            valueRes += " " + this.trendPlotUnitAndScaleFactorString;
        }
        this.setValue(valueRes);
    }

    /**
     * Puts entries only into selected series, empties the others, and sets the y range to cover
     * the plotted points and the Overall thresholds with 5% padding at each end.
     */
    private void updateTrendPlotDataSet() {

        if (this.chart.getData() == null) {
            return;
        }

        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;

        for (TrendComponent.TrendComponentType type : this.availableTrends) {

            LineDataSet dataSet = (LineDataSet) this.chart.getData().getDataSetByIndex(type.ordinal());
            if (this.selectedTrends.contains(type)) {
                List<Entry> entries = this.currentEntries.get(type.ordinal());

                for (Entry entry : entries) {
                    minY = Math.min(minY, entry.getY());
                    maxY = Math.max(maxY, entry.getY());
                }

                dataSet.setValues(entries);
            } else {
                dataSet.setValues(new ArrayList<Entry>());
            }
        }

        List<Threshold> thresholds = this.measurementPoint.thresholdsForType(TrendComponent.TrendComponentType.Overall);
        for (Threshold threshold : thresholds) {

            if (threshold.getValue() == null || threshold.getValue().getValue() == null) {
                continue;
            }

            minY = Math.min(minY, threshold.getValue().getValue().floatValue());
            maxY = Math.max(maxY, threshold.getValue().getValue().floatValue());
        }

        // The range is left unchanged when nothing was measured and no threshold is set. With min
        // 2 and max 12 the offset is 0.5, giving an axis from 1.5 to 12.5; equal min and max give
        // zero padding.
        if (minY != Float.MAX_VALUE && maxY != -Float.MAX_VALUE) {
            YAxis yAxis = this.chart.getAxisLeft();
            float offset = (maxY - minY) * 0.05f;

            yAxis.setAxisMaximum(maxY + offset);
            this.chart.getAxisLeft().setAxisMinimum(minY - offset);
        }

        this.chart.getData().notifyDataChanged();
        this.chart.notifyDataSetChanged();
        this.chart.invalidate();
    }

    /**
     * Plots one FFT bin per x index. The bin width is the sample rate divided by twice the bin
     * count: 1000 samples per second over 250 bins gives 2 Hz, so bin 10 is shown as 20 Hz when
     * selected.
     */
    private void setSpectrumData(IMxMeasurementSpectra latestSpectra) {

        ArrayList<Entry> values = new ArrayList<Entry>();

        this.rate = latestSpectra.timeWaveformSampleRate / (latestSpectra.timeWaveformFFT.length * 2);  // Hz

        int i = 0;
        Entry maxEntry = null;
        for (float val : latestSpectra.timeWaveformFFT) {

            // On the selectable card the largest bin is tracked for highlighting; the strict
            // comparison keeps the first bin when several share the peak.
            if (this.selectable && (maxEntry == null || maxEntry.getY() < val)) {
                maxEntry = new Entry(i, val);
            }

            Entry entry = new Entry((float) i, val);
            values.add(entry);
            i++;
        }

        // The header shows the reading's FFT maximum, not the largest plotted bin.
        String globalPeak = this.sixDecimalsFormatter.format(latestSpectra.timeWaveformFFTMax.value);

        // below code changes -0 value displayed on chart
        if(globalPeak.equalsIgnoreCase("-0"))
            globalPeak = "0";

        String valueRes;
        if(this.satMode){
            valueRes = globalPeak + " mV";
        }
        else
            valueRes = globalPeak + " " + this.spectraUnitAndScaleFactorString;

        this.setChartValues(valueRes, values, maxEntry, this.rate);
    }

    /**
     * Plots one sample per x index, with 1 / sample rate seconds between samples: at 2000 samples
     * per second that is 0.0005 s, so x = 100 is shown as 0.05 s.
     */
    private void setTimeWaveformData(IMxMeasurementSpectra latestSpectra) {

        ArrayList<Entry> values = new ArrayList<Entry>();

        this.rate = 1f / latestSpectra.timeWaveformSampleRate;  // seconds per sample

        int i = 0;
        for (float val : latestSpectra.timeWaveform) {
            Entry entry = new Entry((float) i, val);
            values.add(entry);
            i++;
        }

        String globalPeak = this.sixDecimalsFormatter.format(latestSpectra.timeWaveFormMax);

        // below code changes -0 value displayed on chart
        if(globalPeak.equalsIgnoreCase("-0"))
            globalPeak = "0";

        String valueRes;
        if(this.satMode){
            valueRes = globalPeak + " mV";
        } else{
            // Outside SAT mode the unit comes from the reading's label, with "g" as the fallback;
            // onValueSelected reuses it.
            if (latestSpectra.timeWaveFormLabel != null) {
                this.timeWaveFormUnitAndScaleFactorString = latestSpectra.timeWaveFormLabel;
            } else {
                this.timeWaveFormUnitAndScaleFactorString = "g";
            }
            valueRes = globalPeak + " " + this.timeWaveFormUnitAndScaleFactorString;
        }

        Entry maxEntry = null;
        // The selectable card highlights the middle sample, not the peak: with 9 samples that is
        // index 4.
        if (this.selectable) {
            int middleIndex = latestSpectra.timeWaveform.length / 2;
            maxEntry = new Entry(middleIndex, latestSpectra.timeWaveform[middleIndex]);
        }

        this.setChartValues(valueRes, values, maxEntry, this.rate);
    }

    /**
     * Shared by spectrum and time waveform cards: one blue series at data set index 0 whose x
     * labels are multiplied by rate through RateValueFormatter.
     */
    private void setChartValues(String value, ArrayList<Entry> values, Entry maxEntry, float rate) {

        if (chart.getData() == null ||
                chart.getData().getDataSetCount() <= 0) {

            LineDataSet set1 = this.getLineDataSet(null);

            LineData lineData = new LineData(set1);
            lineData.setValueTextSize(9f);
            lineData.setDrawValues(false);
            chart.setData(lineData);

        }

        ((LineDataSet) this.chart.getData().getDataSetByIndex(0)).setValues(values);

        RateValueFormatter formatter = new RateValueFormatter(rate);
        this.chart.getXAxis().setValueFormatter(formatter);

        chart.getData().notifyDataChanged();
        chart.notifyDataSetChanged();
        chart.invalidate();

        chart.getXAxis().setLabelCount(5);
        chart.getAxisLeft().setLabelCount(10);
        this.setValue(value);

        if (this.selectable && maxEntry != null) {
            // This overload notifies the listener, so onValueSelected writes the frequency or time
            // and value of the highlighted point into the header.
            chart.highlightValue(maxEntry.getX(), maxEntry.getY(), 0);
        }

        // The small card stamps the current time; the selectable one gets its header from the
        // highlight above.
        if (!this.selectable) {
            this.updateDate();
        }

        this.currentEntries.set(0, values);
    }

    /**
     * A null type gives the blue single-series style used by spectrum and waveform; a trend type
     * takes its own colour. Circles are off, so only the line and highlight lines are drawn.
     */
    private LineDataSet getLineDataSet(TrendComponent.TrendComponentType type) {

        int color;
        if (type != null) {
            color = type.getColor(this.getContext());
        } else {
            color = Color.BLUE;
        }

        LineDataSet set = new LineDataSet(new ArrayList<Entry>(), "DataSet 1");
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setCubicIntensity(0.2f);
        set.setDrawCircles(false);
        set.setLineWidth(1f);
        set.setCircleRadius(4f);
        set.setCircleColor(color);
        set.setHighLightColor(Color.rgb(120, 30, 147));
        set.setHighlightLineWidth(1.25f);
        set.setDrawHorizontalHighlightIndicator(true);
        set.setColor(color);
        set.setFillColor(Color.WHITE);
        set.setFillAlpha(100);

        set.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return -10f;
            }
        });

        return set;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.d("ChartCard", "Value selected");
        if (!this.selectable) {
            return;
        }

        switch (this.chartType) {
            case TrendPlot:
                int index = (int) e.getX() - 1;
                if (index >= 0 && index < this.measurementPointDates.size()) {
                    Date currentDate = this.measurementPointDates.get(index);

                    String date = new SimpleDateFormat("dd MMM, HH:mm:ss").format(currentDate);
                    this.setDate(String.format(date));
                    this.setValue(e.getY() + " " + this.trendPlotUnitAndScaleFactorString);
                }
                break;
            case Spectrum:
                this.dateIcon.setVisibility(INVISIBLE);
                this.setDate(((e.getX() * this.rate)) + " Hz");
                this.setValue(e.getY() + " " + this.spectraUnitAndScaleFactorString);
                break;
            case TimeWaveform:
                this.dateIcon.setVisibility(INVISIBLE);
                this.setDate(((e.getX() * this.rate)) + " s");
                this.setValue(e.getY() + " " + this.timeWaveFormUnitAndScaleFactorString);
                break;
        }
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Saves the selected trend types as their ordinals under "selectedTCs", only for a trend card
     * with visible toggles.
     */
    public void saveInstanceState(Bundle savedInstanceState) {

        if (this.chartType == ChartType.TrendPlot && this.trendToggleView.getVisibility() != View.GONE) {

            int[] arr = new int[this.selectedTrends.size()];

            int index = 0;
            for (TrendComponent.TrendComponentType type : this.selectedTrends) {
                arr[index] = type.ordinal();
                index++;
            }

            savedInstanceState.putIntArray("selectedTCs", arr);
        }
    }

    /**
     * Adds the saved types to the current selection without clearing it; the ordinals must match
     * the enum order used when they were saved, or values() indexing throws or maps to other
     * types.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        int[] arr = savedInstanceState.getIntArray("selectedTCs");

        if (arr == null) {
            return;
        }

        for (int index : arr) {
            this.selectedTrends.add(TrendComponent.TrendComponentType.values()[index]);
        }
        this.updateSelectedTrends();
    }
}
