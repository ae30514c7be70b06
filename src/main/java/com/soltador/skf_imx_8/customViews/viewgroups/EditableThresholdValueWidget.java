/*
 * Edits and previews the overall alarm thresholds of one measurement point: high danger, high
 * alert, low alert and low danger, each with its unit label and relay label. bind fills the stored
 * text values and the default-point values, picks the relays, then sets the title, unit and mode.
 * setManualMode copies the stored or default text into the four input fields, and onTextChanged
 * copies user edits back while manual mode is on. getValidation checks the entered numbers, and
 * createMeasurementPointFromUI writes relays and thresholds back into the bound point. bind reads
 * every view field, so those must be set before it is called.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.adapters.PreviewThresholdAdapter;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.Threshold;
import com.soltador.skf_imx_8.dataModels.TrendComponent;
import com.soltador.skf_imx_8.dataModels.UnitValue;
import com.soltador.skf_imx_8.dataholder.DataHolder;
import com.soltador.skf_imx_8.eventSystem.OttoBus;
import com.soltador.skf_imx_8.eventSystem.events.OnFrequenciesClicked;
import com.soltador.skf_imx_8.utils.NumberParserKt;
import com.soltador.skf_imx_8.utils.Validation;
import com.soltador.skf_imx_8.validation.ThresholdValidator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditableThresholdValueWidget extends LinearLayout {
    TextView title;
    TextView highDangerUnit;
    TextView highAlertUnit;
    TextView lowAlertUnit;
    TextView lowDangerUnit;
    View highDangerGroup;
    View highAlertGroup;
    View lowAlertGroup;
    View lowDangerGroup;
    TextInputLayout highDangerInput;
    TextInputLayout highAlertInput;
    TextInputLayout lowAlertInput;
    TextInputLayout lowDangerInput;
    Switch enableDangerRelay;
    Switch enableAlertRelay;
    TextView highDangerRelay;
    TextView highAlertRelay;
    TextView lowAlertRelay;
    TextView lowDangerRelay;
    View mainGroup;
    RecyclerView previewList;
    View noThresholdsView;
    String noRelayEnabled;
    String triggerRelay1;
    String triggerRelay2;
    RelativeLayout frequenciesRow;
    View divider;
    PreviewThresholdAdapter previewThresholdAdapter;
    OttoBus bus;
    DataHolder dataHolder;
    /**
     * Gates onTextChanged and getValidation, and decides whether frequenciesRowClicked sends the
     * default point with its event.
     */
    private boolean manualModeOn;
    /**
     * Text of the bound point's own values in the preferred measurement system; the Alarm names
     * hold Danger thresholds. They are filled by setValuesForOverall and onTextChanged and shown
     * in manual and preview mode.
     */
    private String highAlarm;
    private String highAlert;
    private String lowAlarm;
    private String lowAlert;
    /**
     * Text of the default point's values, shown in the fields when manual mode is off outside
     * preview.
     */
    private String highAlarmDef;
    private String highAlertDef;
    private String lowAlarmDef;
    private String lowAlertDef;
    private MeasurementPoint defaultValuesMeasurementPoint;
    private boolean previewModeOn;
    private MeasurementPoint measurementPoint;
    /**
     * Set by setTitleAndUnit and stamped onto every threshold built in createThresholdFromUI, so
     * they must be set before saving.
     */
    private UnitValue.Unit unit;
    private UnitValue.ScaleFactor scaleFactor;
    /**
     * The relay used when the matching switch is on; after bind neither is null or None.
     */
    private MeasurementPoint.Relay alarmRelay;
    private MeasurementPoint.Relay alertRelay;

    public EditableThresholdValueWidget(Context context) {
        super(context);
    }

    public EditableThresholdValueWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * enableSwitches(false) hides the relay switches first, and setPreviewMode at the end shows
     * them again only outside preview. Defaults are loaded before the point's own values.
     */
    public void bind(MeasurementPoint measurementPoint, MeasurementPoint defaultMeasurementPoint, boolean previewModeOn) {
        enableSwitches(false);
        this.measurementPoint = measurementPoint;
        this.defaultValuesMeasurementPoint = defaultMeasurementPoint;
        this.previewModeOn = previewModeOn;

        if (!previewModeOn) {
            //set values
            if (measurementPoint.getMeasurementType() != null) switch (measurementPoint.getMeasurementType()) {
                case Velocity:
                case Acceleration:
                case Enveloping:
                case Enveloping1:
                case Enveloping2:
                case Enveloping3:
                case Enveloping4: {
                    frequenciesRow.setVisibility(VISIBLE);
                }
                default: {
                }
            }
            // With a null default point the Def strings keep whatever an earlier bind stored.
            if (defaultMeasurementPoint != null) {
                setDefaultsValuesForOverall(defaultMeasurementPoint);
            }
            setValuesForOverall(measurementPoint);

            // A fallback relay keeps a concrete relay ready, so turning the switch on later has
            // one to show and save.
            alarmRelay = measurementPoint.getDangerTriggersRelay();
            if (alarmRelay == null || alarmRelay == MeasurementPoint.Relay.None) {
                alarmRelay = MeasurementPoint.Relay.Relay2;
            }

            alertRelay = measurementPoint.getAlertTriggersRelay();
            if (alertRelay == null || alertRelay == MeasurementPoint.Relay.None) {
                alertRelay = MeasurementPoint.Relay.Relay1;
            }
            // The handler is called directly with a null button to fill the relay labels, then the
            // switch is aligned. A stored relay of null counts as enabled here: null != None, so
            // the labels show the Relay2 text. A stored None clears the labels and unchecks the
            // switch.
            onEnableDangerRelayChange(null, measurementPoint.getDangerTriggersRelay() != MeasurementPoint.Relay.None);
            enableDangerRelay.setChecked(measurementPoint.getDangerTriggersRelay() != MeasurementPoint.Relay.None);

            onEnableAlertRelayChange(null, measurementPoint.getAlertTriggersRelay() != MeasurementPoint.Relay.None);
            enableAlertRelay.setChecked(measurementPoint.getAlertTriggersRelay() != MeasurementPoint.Relay.None);

            // Ends true at the first low threshold and stops. For [HighAlert, LowDanger] it is
            // true at the second entry. Without any low threshold it ends false.
            boolean shouldDouble = false;
            for (Threshold threshold : measurementPoint.thresholdsForType(TrendComponent.TrendComponentType.Overall)) {
                if (threshold.getType() == Threshold.ThresholdType.LowAlert || threshold.getType() == Threshold.ThresholdType.LowDanger) {
                    shouldDouble = true;
                } else {
                    shouldDouble = false;
                }
                if (shouldDouble) {
                    break;
                }
            }
            // setDouble can only reveal the low rows. setTitleAndUnit below may reveal them too.
            setDouble(shouldDouble);
        } else {
            // Preview lists thresholds from every trend component, not only the overall one.
            mainGroup.setVisibility(GONE);
            List<Threshold> allThresholds = allThresholds();
            if (!allThresholds.isEmpty()) {
                noThresholdsView.setVisibility(GONE);
                previewList.setVisibility(VISIBLE);
                previewThresholdAdapter.setMeasurementPoint(measurementPoint);
                previewThresholdAdapter.setItems(allThresholds);
                // A new layout manager is attached and the adapter is set again on every preview
                // bind.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                previewList.setLayoutManager(layoutManager);
                previewList.setAdapter(previewThresholdAdapter);
            } else {
                noThresholdsView.setVisibility(VISIBLE);
                previewList.setVisibility(GONE);
            }
        }
        // Runs after this.previewModeOn is set above, because the title choice depends on it.
        setTitleAndUnit(measurementPoint);
        setPreviewMode(previewModeOn);
    }

    /**
     * Takes the title from the measurement type. Temperature, Process and Speed always reveal the
     * low rows. The unit comes from the first overall threshold, adjusted to the preferred
     * measurement system.
     */
    private void setTitleAndUnit(MeasurementPoint measurementPoint) {
        String titleString = "";
        boolean shouldDouble = false;
        MeasurementPoint.MeasurementType measurementType = measurementPoint.getMeasurementType();
        if (measurementType != null) {
            switch (measurementType) {
                case Enveloping:
                case Enveloping1:
                case Enveloping2:
                case Enveloping3:
                case Enveloping4:
                    titleString = getContext().getString(R.string.acceleration_enveloping);
                    break;
                case Velocity:
                    titleString = getContext().getString(R.string.velocity);
                    break;
                case Acceleration:
                    titleString = getContext().getString(R.string.acceleration);
                    break;
                case Temperature:
                    titleString = getContext().getString(R.string.temperature);
                    shouldDouble = true;
                    break;
                case Process:
                    titleString = getContext().getString(R.string.process);
                    shouldDouble = true;
                    break;
                case Speed:
                    titleString = getContext().getString(R.string.speed);
                    shouldDouble = true;
                    break;
                default:
                    break;
            }
        }
        List<Threshold> overallThresholds = measurementPoint.thresholdsForType(TrendComponent.TrendComponentType.Overall);
        UnitValue.Unit unit = null;
        // unit stays null when there is no overall threshold or the first one has no value.
        if (!overallThresholds.isEmpty() && overallThresholds.get(0).getValue() != null) {
            unit = overallThresholds.get(0).getValue().getUnit();
        }
        this.unit = UnitValue.getUnitForMeasurementSystem(dataHolder.getPreferredMeasurementSystem(), measurementType, unit);
        // Computed only while null, so the scale factor from the first measurement type bound is
        // kept for later binds.
        if (scaleFactor == null) {
            scaleFactor = UnitValue.getScaleFactorForMeasuringType(measurementType);
        }
        String unitAndScaleFactor = UnitValue.getUnitAndScaleFactorString(this.unit, scaleFactor);
        // Velocity outside preview shows the velocity string. Velocity in preview, or a type
        // without a title, shows the point's name.
        if (!titleString.isEmpty() && !previewModeOn) {
            title.setText(titleString);
        } else {
            title.setText(measurementPoint.getName());
        }
        highDangerUnit.setText(unitAndScaleFactor);
        highAlertUnit.setText(unitAndScaleFactor);
        lowAlertUnit.setText(unitAndScaleFactor);
        lowDangerUnit.setText(unitAndScaleFactor);
        setDouble(shouldDouble);
    }

    /**
     * Never hides the low rows. Once shown they stay visible, and createThresholdsFromUI saves low
     * thresholds based on that visibility.
     */
    private void setDouble(boolean exists) {
        if (exists) {
            lowAlertGroup.setVisibility(VISIBLE);
            lowDangerGroup.setVisibility(VISIBLE);
        }
    }

    /**
     * Each overall threshold must have a non-null UnitValue, since getValue() is dereferenced. A
     * value is rounded to at most two decimals: 4.567 becomes "4.57" and 2.0 becomes "2".
     * Non-empty text always replaces the stored field. Empty text replaces it only when the field
     * is null or empty, so values from an earlier bind survive a missing value.
     */
    private void setValuesForOverall(MeasurementPoint measurementPoint) {
        for (Threshold overallThreshold : measurementPoint.thresholdsForType(TrendComponent.TrendComponentType.Overall)) {
            Double valueText = overallThreshold.getValue().getValueInSystem(dataHolder.getPreferredMeasurementSystem());
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            String text = "";
            if (valueText != null) {
                text = decimalFormat.format(valueText);
            }
            switch (overallThreshold.getType()) {
                case HighAlert: {
                    if (highAlert == null || highAlert.isEmpty() || (!text.isEmpty())) {
                        highAlert = text;
                    }
                }
                break;
                case HighDanger: {
                    if (highAlarm == null || highAlarm.isEmpty() || (!text.isEmpty())) {
                        highAlarm = text;
                    }
                }
                break;
                case LowAlert: {
                    if (lowAlert == null || lowAlert.isEmpty() || (!text.isEmpty())) {
                        lowAlert = text;
                    }
                }
                break;
                case LowDanger: {
                    if (lowAlarm == null || lowAlarm.isEmpty() || (!text.isEmpty())) {
                        lowAlarm = text;
                    }
                }
                break;
                default: {
                }
            }
        }
    }

    /**
     * Uses Double.toString without rounding, so a default of 2.0 shows as "2.0" while the point's
     * own 2.0 shows as "2". Every match overwrites its Def field, even with empty text.
     */
    private void setDefaultsValuesForOverall(MeasurementPoint measurementPoint) {
        for (Threshold overallThreshold : measurementPoint.thresholdsForType(TrendComponent.TrendComponentType.Overall)) {
            Double valueText = overallThreshold.getValue().getValueInSystem(dataHolder.getPreferredMeasurementSystem());
            String text = "";
            if (valueText != null) {
                text = valueText.toString();
            }
            switch (overallThreshold.getType()) {
                case HighAlert: {
                    highAlertDef = text;
                }
                break;
                case HighDanger: {
                    highAlarmDef = text;
                }
                break;
                case LowAlert: {
                    lowAlertDef = text;
                }
                break;
                case LowDanger: {
                    lowAlarmDef = text;
                }
                break;
                default: {
                }
            }
        }
    }

    /**
     * Outside preview this only shows the switches; mainGroup is not made visible again here.
     */
    public void setPreviewMode(boolean previewModeOn) {
        this.previewModeOn = previewModeOn;
        if (previewModeOn) {
            mainGroup.setVisibility(GONE);
            enableDangerRelay.setVisibility(GONE);
            enableAlertRelay.setVisibility(GONE);
            // Switches manual mode off through the delayed path, so the fields end up showing the
            // point's own values.
            setManualModeWithDelay(false);
        } else {
            enableDangerRelay.setVisibility(VISIBLE);
            enableAlertRelay.setVisibility(VISIBLE);
        }
    }

    /**
     * Blocks the calling thread for 150 ms between two identical calls. If the sleep throws, the
     * error is printed and the second call is skipped.
     */
    public void setManualModeWithDelay(boolean isEnabled) {
        setManualMode(isEnabled);
        // Applies the mode a second time after a short pause
        try {
            Thread.sleep(150);
            setManualMode(isEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setManualMode(boolean isEnabled) {
        // Enabling is ignored in preview. Disabling still goes through.
        if (isEnabled && previewModeOn) return;
        // onTextChanged stores only while this flag is true. When disabling, it is cleared before
        // defaults are written, so the stored values keep what the user entered.
        manualModeOn = isEnabled;

        highDangerInput.setEnabled(isEnabled);
        highAlertInput.setEnabled(isEnabled);
        lowAlertInput.setEnabled(isEnabled);
        lowDangerInput.setEnabled(isEnabled);

        if (isEnabled) {
            highDangerInput.getEditText().setText(highAlarm);
            // mutate() gives this field its own drawable, so the tint does not spread to other
            // views sharing the same background.
            highDangerInput.getEditText().getBackground().mutate().setColorFilter(getResources().getColor(R.color.skf_blue), PorterDuff.Mode.SRC_IN);

            highAlertInput.getEditText().setText(highAlert);
            highAlertInput.getEditText().getBackground().mutate().setColorFilter(getResources().getColor(R.color.skf_blue), PorterDuff.Mode.SRC_IN);

            lowAlertInput.getEditText().setText(lowAlert);
            lowAlertInput.getEditText().getBackground().mutate().setColorFilter(getResources().getColor(R.color.skf_blue), PorterDuff.Mode.SRC_IN);

            lowDangerInput.getEditText().setText(lowAlarm);
            lowDangerInput.getEditText().getBackground().mutate().setColorFilter(getResources().getColor(R.color.skf_blue), PorterDuff.Mode.SRC_IN);
        } else {
            highDangerInput.getEditText().getBackground().mutate().setColorFilter(getResources().getColor(R.color.transparent), PorterDuff.Mode.SRC_IN);
            highAlertInput.getEditText().getBackground().mutate().setColorFilter(getResources().getColor(R.color.transparent), PorterDuff.Mode.SRC_IN);
            lowAlertInput.getEditText().getBackground().mutate().setColorFilter(getResources().getColor(R.color.transparent), PorterDuff.Mode.SRC_IN);
            lowDangerInput.getEditText().getBackground().mutate().setColorFilter(getResources().getColor(R.color.transparent), PorterDuff.Mode.SRC_IN);
            if (previewModeOn) {
                highDangerInput.getEditText().setText(highAlarm);
                highAlertInput.getEditText().setText(highAlert);
                lowAlertInput.getEditText().setText(lowAlert);
                lowDangerInput.getEditText().setText(lowAlarm);
            } else {
                highDangerInput.getEditText().setText(highAlarmDef);
                highAlertInput.getEditText().setText(highAlertDef);
                lowAlertInput.getEditText().setText(lowAlertDef);
                lowDangerInput.getEditText().setText(lowAlarmDef);
            }
        }
    }

    public void enableSwitches(boolean isEnabled) {
        if (isEnabled) {
            enableAlertRelay.setVisibility(VISIBLE);
            enableDangerRelay.setVisibility(VISIBLE);
        } else {
            enableAlertRelay.setVisibility(GONE);
            enableDangerRelay.setVisibility(GONE);
        }
    }

    public void enableDivider(boolean isEnabled) {
        if (isEnabled) {
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(GONE);
        }
    }

    /**
     * In manual mode the event carries null instead of the default point.
     */
    void frequenciesRowClicked() {
        bus.post(new OnFrequenciesClicked(measurementPoint, manualModeOn ? null : defaultValuesMeasurementPoint));
    }

    /**
     * Field ids other than the four inputs are ignored.
     */
    void onTextChanged(TextView textView, CharSequence text) {
        if (!manualModeOn) return;
        switch (textView.getId()) {
            case R.id.highDangerInputField:
                highAlarm = text.toString();
                break;
            case R.id.highAlertInputField:
                highAlert = text.toString();
                break;
            case R.id.lowAlertInputField:
                lowAlert = text.toString();
                break;
            case R.id.lowDangerInputField:
                lowAlarm= text.toString();
                break;
        }
    }

    /**
     * Both the high and the low danger rows show the same relay. bind also calls this with a null
     * button.
     */
    void onEnableDangerRelayChange(CompoundButton button, boolean isOn) {
        if (isOn) {
            highDangerRelay.setText(getRelayText(alarmRelay));
            lowDangerRelay.setText(getRelayText(alarmRelay));
        } else {
            highDangerRelay.setText("");
            lowDangerRelay.setText("");
        }
    }

    void onEnableAlertRelayChange(CompoundButton button, boolean isOn) {
        if (isOn) {
            highAlertRelay.setText(getRelayText(alertRelay));
            lowAlertRelay.setText(getRelayText(alertRelay));
        } else {
            highAlertRelay.setText("");
            lowAlertRelay.setText("");
        }
    }

    /**
     * Keeps one entry per layout in input order, with null for an empty field. Indices therefore
     * match the layout list the validator's results are mapped back to.
     */
    private List<Double> thresholdValuesFromLayouts(List<TextInputLayout> inputLayouts) {
        List<Double> values = new ArrayList<>();
        for (TextInputLayout inputLayout : inputLayouts) {
            Editable text = inputLayout.getEditText().getText();
            if (text != null && text.length() > 0) {
                values.add(NumberParserKt.localizedParseDouble(text.toString()));
            } else {
                values.add(null);
            }
        }
        return values;
    }

    /**
     * Returns an empty Validation outside manual mode without touching field errors. Old errors
     * are cleared before new ones are set.
     */
    public Validation getValidation() {
        Validation validation = new Validation();
        if (!manualModeOn) {
            return validation;
        }

        List<TextInputLayout> inputLayouts = new ArrayList<>();
        inputLayouts.add(highDangerInput);
        inputLayouts.add(highAlertInput);
        inputLayouts.add(lowAlertInput);
        inputLayouts.add(lowDangerInput);
        List<Double> thresholdValues = thresholdValuesFromLayouts(inputLayouts);
        List<Integer> validationErrors = new ThresholdValidator(thresholdValues).validate(true);

        for (TextInputLayout inputLayout : inputLayouts) {
            inputLayout.setError(null);
        }
        String errorMessage = getContext().getString(R.string.error_incorrect_threshold);
        // Indices follow the list above: 0 high danger, 1 high alert, 2 low alert, 3 low danger. A
        // result of [1] marks only the high alert field. Every marked field gets the same message.
        for (Integer i : validationErrors) {
            validation.setErrorMessage(errorMessage);
            inputLayouts.get(i).setError(errorMessage);
        }
        return validation;
    }

    /**
     * Changes and returns the point passed to bind, not a copy. When manual mode is off, the
     * fields hold the defaults, so those are saved as the overall thresholds.
     */
    public MeasurementPoint createMeasurementPointFromUI() {
        if (enableDangerRelay.isChecked()) {
            measurementPoint.setDangerTriggersRelay(alarmRelay);
        } else {
            measurementPoint.setDangerTriggersRelay(MeasurementPoint.Relay.None);
        }
        if (enableAlertRelay.isChecked()) {
            measurementPoint.setAlertTriggersRelay(alertRelay);
        } else {
            measurementPoint.setAlertTriggersRelay(MeasurementPoint.Relay.None);
        }
        List<Threshold> thresholds = createThresholdsFromUI();
        if (thresholds != null && (!thresholds.isEmpty())) {
            measurementPoint.trendComponentForType(TrendComponent.TrendComponentType.Overall).setThresholds(thresholds);
        }
        return measurementPoint;
    }

    /**
     * Empty text, or text starting with "none", gives a threshold with a null value. It still gets
     * the widget's unit and scale factor.
     */
    private Threshold createThresholdFromUI(EditText editText, Threshold.ThresholdType type) {
        UnitValue value = new UnitValue(null);
        Editable thresholdValueText = editText.getText();
        if (thresholdValueText != null) {
            String valueStringText = thresholdValueText.toString();
            if (!valueStringText.isEmpty() && (!valueStringText.startsWith("none"))) {
                value.setValue(NumberParserKt.localizedParseDouble(thresholdValueText.toString()));
            }
        }
        value.setUnitAndScaleFactor(unit, scaleFactor);
        return new Threshold(type, value);
    }

    /**
     * Returns two or four thresholds in the order HighDanger, HighAlert, LowAlert, LowDanger. The
     * low pair is included only when lowDangerGroup is visible; setDouble shows it together with
     * lowAlertGroup.
     */
    private List<Threshold> createThresholdsFromUI() {
        List<Threshold> thresholds = new ArrayList<>();
        thresholds.add(createThresholdFromUI(highDangerInput.getEditText(), Threshold.ThresholdType.HighDanger));
        thresholds.add(createThresholdFromUI(highAlertInput.getEditText(), Threshold.ThresholdType.HighAlert));
        if (lowDangerGroup.getVisibility() == VISIBLE) {
            thresholds.add(createThresholdFromUI(lowAlertInput.getEditText(), Threshold.ThresholdType.LowAlert));
            thresholds.add(createThresholdFromUI(lowDangerInput.getEditText(), Threshold.ThresholdType.LowDanger));
        }
        return thresholds;
    }

    /**
     * Maps a relay to its label string. bind never leaves alarmRelay or alertRelay null.
     */
    private String getRelayText(MeasurementPoint.Relay relay) {
        switch (relay) {
            case None: {
                return noRelayEnabled;
            }
            case Relay1:
                return triggerRelay1;
            case Relay2:
                return triggerRelay2;
            default:
                return "";
        }
    }

    /**
     * Flattens the thresholds of every trend component in order into a list that cannot be
     * modified.
     */
    private List<Threshold> allThresholds() {
        List<Threshold> allThresholds = new ArrayList<>();
        for (TrendComponent trendComponent : measurementPoint.getTrendComponents()) {
            allThresholds.addAll(trendComponent.thresholds);
        }
        return Collections.unmodifiableList(allThresholds);
    }
}
