/*
 * Shows one sensor parameter as a label and a number field, in the preferred measurement system.
 * bind fills the field, enables or disables it, and records the parameter's preset. Text changes
 * then reach onValueChanged, which passes the parsed number and the preset to the listener the
 * adapter set. validate checks the same field, and the view is registered with the bus only while
 * it is attached to a window.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.dataModels.SensorParameter;
import com.soltador.skf_imx_8.dataholder.DataHolder;
import com.soltador.skf_imx_8.eventSystem.OttoBus;
import com.soltador.skf_imx_8.utils.NumberParserKt;
import com.soltador.skf_imx_8.utils.Validation;

import java.text.DecimalFormat;

public class EditableSensorParameterView extends RelativeLayout {

    TextView parameterTextView;
    EditText editTextValue;
    DataHolder dataHolder;
    OttoBus bus;

    private boolean editable;
    private DecimalFormat twoDecimalsFormatter;

    private OnTempChangedListener listener;

    public interface OnTempChangedListener {
        void onTempChanged(Double temp, SensorParameter.Preset preset);
    }

    /**
     * Preset of the bound parameter; onValueChanged reports nothing while it is null.
     */
    private SensorParameter.Preset preset = null;

    public EditableSensorParameterView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bus.unregister(this);
    }

    public void bind(SensorParameter parameter) {
        // A parameter with no value in the preferred system, or one that is not displayable, hides
        // the whole row instead of showing an empty field.
        if (parameter.getValue(dataHolder.getPreferredMeasurementSystem()) == null || !parameter.isDisplayable()) {
            this.setVisibility(View.GONE);
            return;
        }
        this.setVisibility(View.VISIBLE);

        parameterTextView.setText(parameter.getName(dataHolder.getPreferredMeasurementSystem()));

        if (parameter.getValue(dataHolder.getPreferredMeasurementSystem()) != null) {
            // The pattern keeps at most two decimals and drops trailing zeros, so 12.50 shows as
            // 12.5 and 3.14159 as 3.14.
            twoDecimalsFormatter = new DecimalFormat("#.##");

            Double value = parameter.getValue(dataHolder.getPreferredMeasurementSystem());
            String formatted = twoDecimalsFormatter.format(value);
            // preset is cleared before setText because setting the text fires the watcher.
            // Otherwise the previous row's preset would be reported with this parameter's value.
            // The new preset is set only after the text is in place.
            preset = null;
            editTextValue.setText(formatted);
        }

        editable = parameter.isEditable();
        setEditable(editable);

        preset = parameter.getPreset();
    }

    public void setOnTempChangedListener(OnTempChangedListener listener) {
        this.listener = listener;
    }

    /**
     * An unreadable text makes the parser return null, which fails when it is unboxed to the
     * double return type.
     */
    public double getEditTextValue() {
        return NumberParserKt.localizedParseDouble(editTextValue.getText().toString());
    }

    /**
     * Reports empty or unreadable editable fields, and non-positive values for sensitivity,
     * temperature scale and pulses per revolution. Only the first check also marks the field itself.
     */
    public Validation validate() {
        Validation validation = new Validation();

        if (editable && (editTextValue.getText() == null || NumberParserKt.localizedParseDouble(editTextValue.getText().toString()) == null)) {
            validation.setErrorMessage(getContext().getString(R.string.error_field_empty));
            editTextValue.setError(getContext().getString(R.string.error_field_empty));
        }

        // The sign checks run whether or not the field is editable. A value that cannot be parsed
        // is left to the first check.
        if ((preset == SensorParameter.Preset.AccSensitivity || preset == SensorParameter.Preset.TempScale)
                && !editTextValue.getText().toString().isEmpty()) {
            Double parsed = NumberParserKt.localizedParseDouble(editTextValue.getText().toString());
            if (parsed != null && parsed <= 0) {
                validation.setErrorMessage(getContext().getString(R.string.error_negative_sensitivity));
            }
        }
        if (preset == SensorParameter.Preset.PulsesRev && !editTextValue.getText().toString().isEmpty()) {
            Double parsed = NumberParserKt.localizedParseDouble(editTextValue.getText().toString());
            if (parsed != null && parsed <= 0) {
                validation.setErrorMessage(getContext().getString(R.string.error_negative_pulses_rev));
            }
        }

        return validation;
    }

    public void setEditable(boolean editable) {
        editTextValue.setEnabled(editable);
        if (editable) {
            // mutate keeps the tint on this field's background from reaching other views that
            // share the same drawable state.
            editTextValue.getBackground().mutate().setColorFilter(getResources().getColor(R.color.skf_blue), PorterDuff.Mode.SRC_IN);
        } else {
            editTextValue.getBackground().mutate().setColorFilter(getResources().getColor(R.color.transparent), PorterDuff.Mode.SRC_IN);
        }
    }

    public void onValueChanged() {
        if (preset != null && listener != null) {
            Double temp = NumberParserKt.localizedParseDouble(editTextValue.getText().toString());
            if (temp != null) {
                listener.onTempChanged(temp, preset);
            }
        }
    }

}
