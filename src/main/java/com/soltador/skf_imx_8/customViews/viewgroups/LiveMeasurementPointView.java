/*
 * Shows one measurement point's live readings: an overall value with its unit, the time of the
 * last update and a status icon, plus one threshold bar for each trend component. bind must be
 * called first. It fills the bar and separator lists, picks the number format, builds the unit
 * string and hides every bar that has no usable threshold. While the view is attached to a window
 * it is registered on both buses. onDataUpdated then drops readings for other points by database
 * id and updates the overall text and every bar still visible. Tapping the upper group posts the
 * bound point on the app bus.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltador.imx.communication.dataModels.IMxMeasurement;
import com.soltador.imx.communication.dataModels.IMxMeasurementSpeedProcess;
import com.soltador.imx.communication.dataModels.IMxMeasurementVibration;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus;
import com.soltador.imx.communication.eventSystem.events.OnMeasurementReading;
import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.customViews.StatusBar.ProgressItem;
import com.soltador.skf_imx_8.customViews.StatusBar.StatusBar;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.Threshold;
import com.soltador.skf_imx_8.dataModels.TrendComponent;
import com.soltador.skf_imx_8.dataModels.UnitValue;
import com.soltador.skf_imx_8.dataholder.DataHolder;
import com.soltador.skf_imx_8.eventSystem.OttoBus;
import com.soltador.skf_imx_8.eventSystem.events.OnLiveMeasurementPointSelected;
import com.squareup.otto.Subscribe;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LiveMeasurementPointView extends LinearLayout {

    /**
     * bind gathers the five bars and five separators into lists ordered Overall, F1, F2, F3, F4,
     * and later code looks them up by the trend component type's ordinal.
     */
    StatusBar statusBarF1;
    StatusBar statusBarF2;
    StatusBar statusBarF3;
    StatusBar statusBarF4;
    StatusBar statusBarOverall;

    View separatorOverall;
    View separatorF1;
    View separatorF2;
    View separatorF3;
    View separatorF4;

    TextView sensorTypeText;
    TextView valueText;
    TextView dateText;
    ImageView clockIcon;
    ImageView sensorStatusIcon;
    TextView noThresholdsView;

    /**
     * Both buses are used from the moment the view is attached, and dataHolder is used in bind and
     * on every reading, so all three must be set before then.
     */
    OttoBus bus;

    IMxCommunicationBus communicationBus;
    DataHolder dataHolder;

    /**
     * Created in init. updateOverallLiveView formats with them, so init has to run before the
     * first reading arrives.
     */
    private DecimalFormat integerFormatter;
    private DecimalFormat sixDecimalsFormatter;

    private MeasurementPoint measurementPoint;
    /**
     * Suffix appended to the overall value text, built once in bind for the preferred measurement
     * system.
     */
    private String unitAndScaleFactorString = "";
    private int position = -1;

    /**
     * Database id of the bound point; readings whose point id differs, ignoring case, are dropped.
     * It is empty before bind.
     */
    private String dbid = "";
    /**
     * Six decimals unless bind finds a Speed or Process point, which switches it to whole numbers.
     */
    private ValueFormat valueFormat = ValueFormat.SixDecimals;

    private List<StatusBar> statusBars = new ArrayList<>();
    private List<View> separators = new ArrayList<>();

    enum ValueFormat {Integer, SixDecimals}


    public LiveMeasurementPointView(Context context) {
        super(context);
    }

    public LiveMeasurementPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bus.register(this);
        communicationBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bus.unregister(this);
        communicationBus.unregister(this);
    }

    void init() {
        integerFormatter = new DecimalFormat("#");
        // "#" rounds half-even to a whole number, so 2.5 shows as "2" and 3.5 as "4". "#.######"
        // keeps at most six decimals and drops trailing zeros, so 12.50 shows as "12.5".
        sixDecimalsFormatter = new DecimalFormat("#.######");
    }

    /**
     * Binds a point and its list position, resets the date text to the waiting message and the
     * icon to the good status, then configures the bars.
     */
    public void bind(MeasurementPoint mpoint, int pos) {
        // The add order must match the TrendComponentType ordinals, since bars and separators are
        // fetched with type.ordinal().
        statusBars.add(statusBarOverall);
        statusBars.add(statusBarF1);
        statusBars.add(statusBarF2);
        statusBars.add(statusBarF3);
        statusBars.add(statusBarF4);

        separators.add(separatorOverall);
        separators.add(separatorF1);
        separators.add(separatorF2);
        separators.add(separatorF3);
        separators.add(separatorF4);

        position = pos;
        measurementPoint = mpoint;
        dbid = mpoint.getDbid();
        sensorTypeText.setText(mpoint.getLocalizedType(getContext()));
        dateText.setText(getContext().getString(R.string.waiting_for_data));
        clockIcon.setVisibility(View.INVISIBLE);
        sensorStatusIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_status_good));

        if (measurementPoint.getMeasurementType() == MeasurementPoint.MeasurementType.Speed ||
                measurementPoint.getMeasurementType() == MeasurementPoint.MeasurementType.Process) {
            valueFormat = ValueFormat.Integer;
        }

        setupUnitAndScaleFactor();

        //Setup StatusBars and their values
        for (TrendComponent.TrendComponentType type : TrendComponent.TrendComponentType.values()) {
            List<Threshold> thresholds = mpoint.thresholdsForType(type);
            StatusBar curStatusBar = statusBars.get(type.ordinal());
            View separator = separators.get(type.ordinal());

            if ((thresholds == null || thresholds.isEmpty())) {
                curStatusBar.setVisibility(GONE);
                noThresholdsView.setVisibility(GONE);
                separator.setVisibility(GONE);

            } else {
                boolean hasValue = true;
                // After the loop, hasValue is true if any threshold has a non-null value. The loop
                // breaks on the first such value, so values null then 5 end true, and null then
                // null end false.
                for (Threshold threshold : thresholds) {
                    if (threshold.getValue().getValue() != null) {
                        hasValue = true;
                    } else hasValue = false;

                    if (hasValue) break;
                }

                if (!hasValue) {//Has thershold object with null value
                    curStatusBar.setVisibility(GONE);
                    noThresholdsView.setVisibility(GONE);
                    separator.setVisibility(GONE);
                }
            }

            // A bar hidden above is skipped here, which also keeps the null-threshold case out of
            // the loop below.
            if (curStatusBar.getVisibility() == VISIBLE) {
                Float lowAlert = null, lowDanger = null, highAlert = null, highDanger = null;

                for (Threshold threshold : thresholds) {
                    // Thresholds without a value are skipped, so the matching limit stays null.
                    if (threshold.getValue() == null || threshold.getValue().getValue() == null) continue;

                    UnitValue.MeasurementSystem system = dataHolder.getPreferredMeasurementSystem();

                    switch (threshold.getType()) {
                        case LowAlert:
                            lowAlert = threshold.getValue().getValueInSystem(system).floatValue();
                            break;
                        case LowDanger:
                            lowDanger = threshold.getValue().getValueInSystem(system).floatValue();
                            break;
                        case HighAlert:
                            highAlert = threshold.getValue().getValueInSystem(system).floatValue();
                            break;
                        case HighDanger:
                            highDanger = threshold.getValue().getValueInSystem(system).floatValue();
                            break;
                    }
                }

                boolean isEmpty = (lowDanger == null && lowAlert == null && highAlert == null && highDanger == null);

                if (isEmpty) {//Doesnt have any thershold object, thresholds are null
                    curStatusBar.setVisibility(GONE);
                    noThresholdsView.setVisibility(GONE);
                    separator.setVisibility(GONE);
                } else {
                    // Missing limits are passed as null. For example, a point with only HighAlert
                    // 4.5 and HighDanger 7.1 gives setValues(null, null, 4.5, 7.1).
                    curStatusBar.setValues(lowDanger, lowAlert, highAlert, highDanger);

                    //get trendComponent name
                    if (measurementPoint.canHaveTrendComponents()) {
                        TrendComponent trendComponent = measurementPoint.trendComponentForType(type);
                        curStatusBar.setTitle(trendComponent.getName());
                    } else {
                        curStatusBar.setTitle(null);
                    }

                }
            }
        }
    }

    private void setupUnitAndScaleFactor() {
        // Takes the unit from the first Overall threshold when there is one, and from the point
        // itself otherwise. That unit is mapped to the preferred measurement system before the
        // string is built.
        TrendComponent overall = measurementPoint.trendComponentForType(TrendComponent.TrendComponentType.Overall);
        List<Threshold> thresholds = overall.getThresholds();
        UnitValue.Unit unit = null;
        UnitValue.ScaleFactor scaleFactor = null;

        if (thresholds.size() > 0) {
            Threshold threshold = thresholds.get(0);
            unit = threshold.getValue().getUnit();
            scaleFactor = threshold.getValue().getScaleFactor();
        } else {
            unit = measurementPoint.getUnit();
            scaleFactor = measurementPoint.getScaleFactor();
        }
        UnitValue.Unit unitForSystem = UnitValue.getUnitForMeasurementSystem(dataHolder.getPreferredMeasurementSystem(), measurementPoint.getMeasurementType(), unit);
        unitAndScaleFactorString = UnitValue.getUnitAndScaleFactorLiveValueString(unitForSystem, scaleFactor, true);
    }

    /**
     * The bus calls this for each reading while the view is attached. The database id filter runs
     * first; then the overall view and every bar are updated from the same reading.
     */
    @Subscribe
    public void onDataUpdated(final OnMeasurementReading obj) {
        //update view

        if (!obj.measurement.point.databaseID.equalsIgnoreCase(dbid)) return;

        // method will update only overall live view
        updateOverallLiveView(obj);

        // method will update all status bars for each trend component
        for (TrendComponent.TrendComponentType type : TrendComponent.TrendComponentType.values()) {
            updateTrendComponentStatusBar(obj, type );
        }
    }

    private void updateOverallLiveView(OnMeasurementReading meas) {
        // Returns early when the reading has no Overall value, leaving the previous text, date and
        // icon in place.
        Float reading = getTrendComponentValue(meas, TrendComponent.TrendComponentType.Overall);
        if (reading == null) return;

        List<? extends Threshold> thresholds = measurementPoint.trendComponentForType(TrendComponent.TrendComponentType.Overall).thresholds;
        // Converts the reading from the same unit that setupUnitAndScaleFactor chose into the
        // preferred system, so the number matches the displayed unit suffix.
        UnitValue.Unit unit = thresholds.size() > 0 ? thresholds.get(0).getValue().getUnit() : measurementPoint.getUnit();
        clockIcon.setVisibility(View.VISIBLE);
        Float val = UnitValue.getValueInSystem(reading.doubleValue(), unit, dataHolder.getPreferredMeasurementSystem()).floatValue();

        // Both enum cases overwrite this fallback, so the formatter chosen in bind decides the
        // text.
        String valString = val.toString();
        switch (valueFormat) {
            case Integer:
                valString = integerFormatter.format(val);
                break;
            case SixDecimals:
                valString = sixDecimalsFormatter.format(val);
                break;
        }

        //DecimalFormat can produce "-0", show it as "0"
        valString = valString.equalsIgnoreCase("-0") ? "0" : valString;

        valueText.setText(valString + " " + unitAndScaleFactorString);
        // The time shown is the device clock when the reading arrives, not a time carried in the
        // reading.
        dateText.setText(getDateFromTimeStamp(System.currentTimeMillis()));

        IMxMeasurement.ReadingStatus status = getStatus(meas.measurement, TrendComponent.TrendComponentType.Overall);

        // Unstable shares the out-of-active-range icon, and the icon is made visible whatever the
        // status.
        switch (status) {
            case Warning:
                sensorStatusIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_status_alert));
                break;
            case Alarm:
                sensorStatusIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_status_danger));
                break;
            case OutOfActiveRange:
            case Unstable:
                sensorStatusIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_status_out_of_active_range));
                break;
            case OutOfMeasurementRange:
                sensorStatusIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_status_out_of_measurement_range));
                break;
            case Good:
                sensorStatusIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_status_good));
                break;
            case Transient:
                sensorStatusIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_status_transient));
                break;
            case SystemFault:
                sensorStatusIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_status_system_fault));
                break;
        }
        sensorStatusIcon.setVisibility(View.VISIBLE);
    }

    private void updateTrendComponentStatusBar(OnMeasurementReading message, TrendComponent.TrendComponentType type) {
        Float reading = getTrendComponentValue(message, type);
        if (reading == null) return;

        TrendComponent trendComponent = measurementPoint.trendComponentForType(type);
        // Bars with no trend component or no thresholds are left untouched.
        if (trendComponent == null || trendComponent.thresholds.isEmpty()) return;

        List<? extends Threshold> thresholds = trendComponent.thresholds;
        UnitValue.Unit unit = thresholds.size() > 0 ? thresholds.get(0).getValue().getUnit() : measurementPoint.getUnit();
        Float val = UnitValue.getValueInSystem(reading.doubleValue(), unit, dataHolder.getPreferredMeasurementSystem()).floatValue();
        StatusBar curStatusBar = statusBars.get(type.ordinal());

        // Only bars left visible by bind are animated.
        if (curStatusBar.getVisibility() != View.VISIBLE) return;

        IMxMeasurement.ReadingStatus status = getStatus(message.measurement, type);

        // Warning, Alarm and Good mark the value as Alert, Danger and Positive; any other status
        // passes null as the area.
        switch (status) {
            case Warning:
                curStatusBar.setAnimatedValue(val, ProgressItem.AreaType.Alert);
                break;
            case Alarm:
                curStatusBar.setAnimatedValue(val, ProgressItem.AreaType.Danger);
                break;
            case Good:
                curStatusBar.setAnimatedValue(val, ProgressItem.AreaType.Positive);
                break;
            default:
                curStatusBar.setAnimatedValue(val, null);
                break;
        }
    }

    /**
     * Vibration readings give the magnitude of the component at the type's IMx index. Speed and
     * process readings give their single value for every type. Any exception, such as an index
     * outside the components array, and any other measurement class give null, which the callers
     * treat as no update.
     */
    private Float getTrendComponentValue(OnMeasurementReading meas, TrendComponent.TrendComponentType type) {
        if (meas.measurement instanceof IMxMeasurementVibration) {
            try {
                return ((IMxMeasurementVibration) meas.measurement).components[type.getIMxIndex()].magnitude;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (meas.measurement instanceof IMxMeasurementSpeedProcess) {
            try {
                return ((IMxMeasurementSpeedProcess) meas.measurement).value;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public IMxMeasurement.ReadingStatus getStatus(IMxMeasurement meas, TrendComponent.TrendComponentType type) {
        // SystemFault is the default, returned for a measurement that is neither speed/process nor
        // vibration.
        IMxMeasurement.ReadingStatus status = IMxMeasurement.ReadingStatus.SystemFault;
        if (meas instanceof IMxMeasurementSpeedProcess) {  // speed/process dataset
            status = ((IMxMeasurementSpeedProcess) meas).getReadingStatus();
        } else if (meas instanceof IMxMeasurementVibration) { // vibration dataset
            status = ((IMxMeasurementVibration) meas).getReadingStatus(type.getIMxIndex());
        }
        return status;
    }

    /**
     * Formats with the default locale and time zone as the day, short month name and 12-hour time
     * with seconds and an AM/PM marker, ending in a space. Any exception during formatting returns
     * "xx".
     */
    public String getDateFromTimeStamp(long timestamp) {
        try {
            DateFormat sdf = new SimpleDateFormat("dd MMM h:mm:ss a ");
            Date netDate = (new Date(timestamp));
            return sdf.format(netDate);
        } catch (Exception ex) {
            return "xx";
        }
    }

    void upperGroupClicked() {
        // Posts the point as it was given to bind; before bind it is null.
        bus.post(new OnLiveMeasurementPointSelected(measurementPoint));
    }
}
