/*
 * Shows up to four threshold rows (high danger, high alert, low alert, low danger), fills them
 * from Threshold objects, reads them back and validates them. afterViewsInjected must run once the
 * rows are bound, because the other methods work through the TextInputLayout references it caches.
 * setExtended decides whether the two low rows are shown and read back. createThresholdsFromUI
 * turns field text into Threshold objects carrying the unit and scale factor last passed to
 * setUnitAndScaleFactor. getValidation checks all four fields through ThresholdValidator and marks
 * the faulty ones.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.dataModels.Threshold;
import com.soltador.skf_imx_8.dataModels.UnitValue;
import com.soltador.skf_imx_8.dataholder.DataHolder;
import com.soltador.skf_imx_8.utils.NumberParserKt;
import com.soltador.skf_imx_8.utils.Validation;
import com.soltador.skf_imx_8.validation.ThresholdValidator;

import java.util.ArrayList;
import java.util.List;

public class ThresholdValuesWidget
        extends LinearLayout
{

    /**
     * Row fields are package-private so a subclass in this package can assign them after
     * inflation.
     */
    ThresholdRow highDangerRow;
    ThresholdRow highAlertRow;
    ThresholdRow lowAlertRow;
    ThresholdRow lowDangerRow;
    TextView title;
    TextView emptyThresholdText;
    String thresholdErrorString;

    DataHolder dataHolder;
    /**
     * Starts false, so until setExtended(true) createThresholdsFromUI returns only the two high
     * rows.
     */
    private boolean extended = false;
    private TextInputLayout highDangerInput;
    private TextInputLayout highAlertInput;
    private TextInputLayout lowAlertInput;
    private TextInputLayout lowDangerInput;

    private UnitValue.Unit unit;
    private UnitValue.ScaleFactor scaleFactor;

    public ThresholdValuesWidget(Context context) {
        super(context);
    }

    public ThresholdValuesWidget(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Needs the rows bound first. Hidden low rows are still checked by getValidation; only
     * createThresholdsFromUI skips them.
     */
    public void setExtended(boolean extended) {
        this.extended = extended;

        if (extended) {
            lowDangerRow.setVisibility(View.VISIBLE);
            lowAlertRow.setVisibility(View.VISIBLE);
        } else {
            lowAlertRow.setVisibility(View.GONE);
            lowDangerRow.setVisibility(View.GONE);
        }

    }

    /**
     * Caches each row's TextInputLayout so later methods can reach the edit text directly. Must be
     * called after all four rows are assigned.
     */
    void afterViewsInjected() {
        highDangerInput = highDangerRow.valueInputLayout;
        highAlertInput = highAlertRow.valueInputLayout;
        lowAlertInput = lowAlertRow.valueInputLayout;
        lowDangerInput = lowDangerRow.valueInputLayout;
    }

    /**
     * Writes each threshold's value, converted to the preferred measurement system, then a space
     * and the unit: a converted value of 4.5 with unit "mm/s" shows "4.5 mm/s". Thresholds without
     * a value are skipped, so that field keeps its previous text. Types outside the four cases
     * change nothing.
     */
    public void setThresholds(List<Threshold> thresholds, String unit) {

        for (Threshold threshold : thresholds) {
            UnitValue.MeasurementSystem system = this.dataHolder.getPreferredMeasurementSystem();
            UnitValue value = threshold.getValue();

            if (value == null || value.getValue() == null) {
                continue;
            }
            switch (threshold.getType()) {
                case HighDanger:
                    highDangerInput.getEditText().setText(
                            value.getValueInSystem(system) + " " + unit
                    );
                    break;
                case HighAlert:
                    highAlertInput.getEditText().setText(
                            value.getValueInSystem(system) + " " + unit
                    );
                    break;
                case LowDanger:
                    lowDangerInput.getEditText().setText(
                            value.getValueInSystem(system) + " " + unit
                    );
                    break;
                case LowAlert:
                    lowAlertInput.getEditText().setText(
                            value.getValueInSystem(system) + " " + unit
                    );
                    break;
            }
        }

    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setUnitAndScaleFactor(UnitValue.Unit unit, UnitValue.ScaleFactor scaleFactor) {
        this.unit = unit;
        this.scaleFactor = scaleFactor;
    }

    public void setEditable(boolean editable) {
        highDangerInput.setEnabled(editable);
        highAlertInput.setEnabled(editable);
        lowAlertInput.setEnabled(editable);
        lowDangerInput.setEnabled(editable);
    }


    /**
     * Empty text, or text starting with "OFF", leaves the value null. The unit and scale factor
     * are attached in every case, and are null if setUnitAndScaleFactor was never called.
     */
    private Threshold createThresholdFromUI(EditText input, Threshold.ThresholdType type) {
        UnitValue value = new UnitValue(null);

        Editable textEditable = input.getText();

        if (textEditable != null) {
            String text = textEditable.toString();
            if (!text.isEmpty() && !text.startsWith("OFF")) {
                value.setValue(NumberParserKt.localizedParseDouble(textEditable.toString()));
            }
        }
        value.setUnitAndScaleFactor(this.unit, this.scaleFactor);

        return new Threshold(type, value);
    }

    /**
     * Returns two entries (HighDanger, HighAlert), or four when extended, adding LowAlert and then
     * LowDanger.
     */
    public List<Threshold> createThresholdsFromUI() {

        List<Threshold> thresholds = new ArrayList<Threshold>();

        thresholds.add(createThresholdFromUI(highDangerInput.getEditText(), Threshold.ThresholdType.HighDanger));
        thresholds.add(createThresholdFromUI(highAlertInput.getEditText(), Threshold.ThresholdType.HighAlert));

        if (extended) {
            thresholds.add(createThresholdFromUI(lowAlertInput.getEditText(), Threshold.ThresholdType.LowAlert));
            thresholds.add(createThresholdFromUI(lowDangerInput.getEditText(), Threshold.ThresholdType.LowDanger));
        }
        return thresholds;
    }


    /**
     * Produces one entry per layout in the same order, with null for an empty field, so positions
     * in the result match positions in layouts.
     */
    private List<Double> thresholdValuesFromLayouts(List<TextInputLayout> layouts) {
        List<Double> thresholds = new ArrayList<Double>();

        for (TextInputLayout layout : layouts) {

            Editable editable = layout.getEditText().getText();

            if (editable != null && editable.length() > 0) {
                Double value = NumberParserKt.localizedParseDouble(editable.toString());
                thresholds.add(value);
            } else {
                thresholds.add(null);
            }
        }
        return thresholds;
    }

    public Validation getValidation() {

        Validation validation = new Validation();
        // Order matters: the validator reports faulty positions in doubleValues, and those
        // positions index straight back into this list.
        List<TextInputLayout> layouts = new ArrayList<>();

        layouts.add(highDangerInput);
        layouts.add(highAlertInput);
        layouts.add(lowAlertInput);
        layouts.add(lowDangerInput);

        List<Double> doubleValues = this.thresholdValuesFromLayouts(layouts);

        ThresholdValidator thresholdValidator = new ThresholdValidator(doubleValues);

        List<Integer> faultyIndexes = thresholdValidator.validate(true);

        // Clears every earlier error first, so a field that is now valid loses its old message.
        for (TextInputLayout layout : layouts) {
            layout.setError(null);
        }

        String error = this.getContext().getString(R.string.error_incorrect_threshold);

        // If there is no faulty index, the Validation is returned without an error message.
        for (int index : faultyIndexes) {
            validation.setErrorMessage(error);
            layouts.get(index).setError(error);
        }


        return validation;
    }
}
