/*
 * Edits one trend component's frequency setting (none, fixed or speed following), its optional
 * name and its high danger and high alert thresholds inside a card. The public view and label
 * fields must be assigned before afterViewsInjected and bind run, since both read them. bind
 * stores the measurement context, fills the fields from an existing component or from overall
 * thresholds, attaches focus listeners, and then shows the panel for the loaded type. Focus-loss
 * listeners parse and validate input into private fields, the click handlers switch the selected
 * type, and createTrendComponent builds the result from those fields. Both panels share one name
 * and one pair of threshold objects, so switching panels carries edits across.
 */
package com.soltador.skf_imx_8.customViews.viewgroups

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.soltador.skf_imx_8.BaseActivity
import com.soltador.skf_imx_8.R
import com.soltador.skf_imx_8.dataModels.FrequencySetting
import com.soltador.skf_imx_8.dataModels.FrequencyType
import com.soltador.skf_imx_8.dataModels.MeasurementPoint
import com.soltador.skf_imx_8.dataModels.Threshold
import com.soltador.skf_imx_8.dataModels.TrendComponent
import com.soltador.skf_imx_8.dataModels.UnitValue
import com.soltador.skf_imx_8.dataModels.thresholdForType
import com.soltador.skf_imx_8.utils.localizedParseDouble
import com.soltador.skf_imx_8.validation.ThresholdValidator
import java.text.DecimalFormat

open class TrendComponentConfigurationCard : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Null when there is no existing component to edit. In that case bind seeds the thresholds
     * from the overall values.
     */
    private var trendComponent: TrendComponent? = null
    private lateinit var trendComponentType: TrendComponent.TrendComponentType
    /**
     * Decides which panel updateVisibility shows and which branch createTrendComponent takes.
     * Starts as None until bind loads a component or a handler changes it.
     */
    private var selectedFreqType: FrequencyType = FrequencyType.None
    /**
     * Last accepted fixed frequency. It is null when the field is empty or the input was rejected,
     * and createTrendComponent then uses FrequencyType.Fixed.min.
     */
    private var fixedValue: Double? = null
    /**
     * Last accepted speed-following frequency. Null is treated the same way as for fixedValue,
     * with FrequencyType.SpeedFollowing.min as the fallback.
     */
    private var speedFollowingValue: Double? = null
    /**
     * Shared by both name fields. Empty text is stored as null.
     */
    private var name: String? = null

    private lateinit var measurementSystem: UnitValue.MeasurementSystem
    private lateinit var measurementType: MeasurementPoint.MeasurementType
    /**
     * Set from a clone() of the source threshold. The fixed and speed-following rows both edit
     * this same object, and createTrendComponent puts it into the result's thresholds.
     */
    private lateinit var highDangerValue: UnitValue
    private lateinit var highAlertValue: UnitValue

    /**
     * When false, the speed-following panel shows speedFollowingNoLinkedChannelText.
     */
    private var hasLinkedChannel = false

    /**
     * Used only for its length when sizing the radio buttons. It must be set before
     * afterViewsInjected is called.
     */
    lateinit var noneName: String

    lateinit var fixedName: String

    lateinit var speedFollowingName: String

    lateinit var titleView: TextView

    lateinit var none: RadioButton

    lateinit var fixed: RadioButton

    lateinit var fixedValueField: NetworkConfigurationTextField

    lateinit var fixedLayout: LinearLayout

    lateinit var speedFollowing: RadioButton

    lateinit var speedFollowingValueField: NetworkConfigurationTextField

    lateinit var fixedNameField: NetworkConfigurationTextField

    lateinit var speedFollowingNameField: NetworkConfigurationTextField

    lateinit var speedFollowingLayout: LinearLayout

    lateinit var fixedHighDangerRow: ThresholdRow

    lateinit var fixedHighAlertRow: ThresholdRow

    lateinit var speedFollowingHighDangerRow: ThresholdRow

    lateinit var speedFollowingHighAlertRow: ThresholdRow

    lateinit var speedFollowingNoLinkedChannelText: TextView

    /**
     * Must run after the radio buttons and the three label strings are assigned; reading an
     * unassigned lateinit throws.
     */
    fun afterViewsInjected() {
        setupSegmentedControlWeights()
    }

    /**
     * Set up the width of each radio button based on their name's length.
     */
    private fun setupSegmentedControlWeights() {
        // Width 0 with a weight shares the row in proportion to name length plus 10. For example,
        // name lengths 4, 5 and 15 give weights 14, 15 and 25.
        val noneParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, noneName.length + 10f)
        val fixedParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, fixedName.length + 10f)
        val speedFollowingParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, speedFollowingName.length + 10f)

        none.layoutParams = noneParams
        fixed.layoutParams = fixedParams
        speedFollowing.layoutParams = speedFollowingParams
    }

    /**
     * Every focus change rewrites the text. Gaining focus shows the stored number without a
     * suffix, and losing focus parses, validates and shows it with the suffix.
     */
    private fun setupFixedValueRow() {
        val inputField = fixedValueField.textInputEditText
        (context as BaseActivity).hideKeyboardOnDone(inputField)
        inputField.inputType = (InputType.TYPE_CLASS_NUMBER +
                InputType.TYPE_NUMBER_FLAG_DECIMAL)

        inputField.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                val input = view as TextInputEditText
                val valueText = input.text.toString()
                if (!hasFocus) {
                    // got unfocused, update value and text.
                    fixedValueField.textInputLayout.error = null
                    // If parsing gives null, no error is set and the setText below empties the
                    // field.
                    fixedValue = localizedParseDouble(valueText)
                    // The range check uses the bounds of FrequencyType.Fixed. A rejected value
                    // becomes null, so the setText below empties the field and the error shows the
                    // allowed range.
                    if (fixedValue != null && fixedValue?.let { FrequencyType.Fixed.validate(it) } != true) {
                        fixedValue = null
                        val min = formatFrequencyValue(FrequencyType.Fixed.min, FrequencyType.Fixed, true)
                        val max = formatFrequencyValue(FrequencyType.Fixed.max, FrequencyType.Fixed, true)
                        fixedValueField.textInputLayout.error = resources.getString(R.string.frequencies_fixed_value_error, min, max)
                    }
                }
                // Uses the stored value, not the typed text. A rejected or empty entry therefore
                // ends up as an empty field.
                input.setText(formatFrequencyValue(fixedValue, FrequencyType.Fixed, hasFocus))
            }
        }
    }

    /**
     * Works like setupFixedValueRow but uses the SpeedFollowing bounds, format and error string.
     */
    private fun setupSpeedFollowingValueRow() {
        val inputField = speedFollowingValueField.textInputEditText
        (context as BaseActivity).hideKeyboardOnDone(inputField)
        inputField.inputType = (InputType.TYPE_CLASS_NUMBER +
                InputType.TYPE_NUMBER_FLAG_DECIMAL)

        inputField.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                val input = view as TextInputEditText
                val valueText = input.text.toString()
                if (!hasFocus) {
                    // got unfocused, update value and text.
                    speedFollowingValueField.textInputLayout.error = null
                    speedFollowingValue = localizedParseDouble(valueText)
                    // An out-of-range value is dropped to null and the error shows the allowed min
                    // and max.
                    if (speedFollowingValue != null && speedFollowingValue?.let { FrequencyType.SpeedFollowing.validate(it) } != true) {
                        speedFollowingValue = null
                        val min = formatFrequencyValue(FrequencyType.SpeedFollowing.min, FrequencyType.SpeedFollowing, true)
                        val max = formatFrequencyValue(FrequencyType.SpeedFollowing.max, FrequencyType.SpeedFollowing, true)
                        speedFollowingValueField.textInputLayout.error = resources.getString(R.string.frequencies_speedFollowing_value_error, min, max)
                    }
                }
                input.setText(formatFrequencyValue(speedFollowingValue, FrequencyType.SpeedFollowing, hasFocus))
            }
        }
    }

    /**
     * Both name fields write into the single name field. The panel that is not being edited picks
     * the name up when updateVisibility shows it.
     */
    private fun setupNameRow(nameEditText: TextInputEditText) {
        (context as BaseActivity).hideKeyboardOnDone(nameEditText)

        nameEditText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                val input = view as TextInputEditText
                val valueText = input.text.toString()
                if (!hasFocus) {
                    // got unfocused, update name.
                    name = if (valueText.isNotEmpty()) valueText else null
                }
            }
        }
    }

    /**
     * valueOf each row is one of the shared UnitValue objects. allUnitValues holds both danger and
     * alert, so the validator always checks the pair together.
     */
    private fun setupThresholdRow(row: ThresholdRow, unitValue: UnitValue, allUnitValues: MutableList<UnitValue>, manualMode: Boolean) {
        val inputField = row.valueInputEditText
        // Outside manual mode no listener or input type is attached, so the thresholds keep the
        // values they were bound with.
        if (!manualMode) {
            // If we are in automatic mode, we can't allow changes, so disable changes up in here.
            inputField.isEnabled = false
            return
        }

        (context as BaseActivity).hideKeyboardOnDone(inputField)
        inputField.inputType = (InputType.TYPE_CLASS_NUMBER +
                InputType.TYPE_NUMBER_FLAG_DECIMAL)

        inputField.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                val input = view as TextInputEditText
                val valueText = input.text.toString()
                if (!hasFocus) {
                    // got unfocused, update value and text.
                    row.valueInputLayout.error = null
                    // The typed number is in the unit shown for the current system. It is
                    // converted back into the measurement system of unitValue.unit, mirroring the
                    // conversion formatThresholdValue uses for display.
                    val unit = UnitValue.getUnitForMeasurementSystem(measurementSystem, measurementType, unitValue.unit)
                    unitValue.value = UnitValue.getValueInSystem(localizedParseDouble(valueText), unit, UnitValue.getMeasurementSystem(unitValue.unit))

                    if (unitValue.value != null) {
                        // Make sure danger and alert are consistent still
                        val allValues = allUnitValues.map { it.value }
                        // The list is rebuilt on each focus loss, so it reflects the latest value
                        // of both thresholds.
                        val validator = ThresholdValidator(allValues)
                        val errors = validator.validate(true)
                        if (errors.isNotEmpty()) {
                            // Only the edited threshold is cleared; the other one keeps its value.
                            row.valueInputLayout.error = resources.getString(R.string.error_incorrect_threshold)
                            unitValue.value = null
                        }
                    }
                }
                // Gaining focus shows the bare number, and losing focus appends the unit string.
                input.setText(formatThresholdValue(unitValue, hasFocus))
            }
        }
    }

    /**
     * The order matters. The context fields must be set before initializeFromTrendComponent
     * formats anything, the threshold objects must exist before setupThresholdRow captures them,
     * and updateVisibility runs last to show the loaded type. Calling bind again replaces each
     * field's focus listener.
     */
    fun bind(trendComponent: TrendComponent?, trendComponentType: TrendComponent.TrendComponentType, measurementSystem: UnitValue.MeasurementSystem, measurementType: MeasurementPoint.MeasurementType, manualMode: Boolean, overallHighDangerValue: UnitValue, overallHighAlertValue: UnitValue, hasLinkedChannel: Boolean) {
        this.trendComponent = trendComponent
        this.trendComponentType = trendComponentType
        this.measurementSystem = measurementSystem
        this.measurementType = measurementType
        this.hasLinkedChannel = hasLinkedChannel

        initializeFromTrendComponent(overallHighDangerValue, overallHighAlertValue)

        setupFixedValueRow()
        setupSpeedFollowingValueRow()

        setupNameRow(fixedNameField.textInputEditText)
        setupNameRow(speedFollowingNameField.textInputEditText)

        // Each row gets a new list that holds the same two objects. A threshold entered in one
        // panel is therefore what the other panel shows after switching.
        setupThresholdRow(fixedHighDangerRow, highDangerValue, mutableListOf(highDangerValue, highAlertValue), manualMode)
        setupThresholdRow(fixedHighAlertRow, highAlertValue, mutableListOf(highDangerValue, highAlertValue), manualMode)
        setupThresholdRow(speedFollowingHighDangerRow, highDangerValue, mutableListOf(highDangerValue, highAlertValue), manualMode)
        setupThresholdRow(speedFollowingHighAlertRow, highAlertValue, mutableListOf(highDangerValue, highAlertValue), manualMode)

        updateVisibility()
    }


    /**
     * Fills the title, hints and field text, and creates highDangerValue and highAlertValue, which
     * every later setup step relies on.
     */
    private fun initializeFromTrendComponent(overallHighDangerValue: UnitValue, overallHighAlertValue: UnitValue){
        titleView.text = trendComponentType.name

        val fixedValueInput = fixedValueField.textInputEditText
        val fixedNameInput = fixedNameField.textInputEditText
        val speedFollowingValueInput = speedFollowingValueField.textInputEditText
        val speedFollowingNameInput = speedFollowingNameField.textInputEditText
        fixedNameInput.hint = trendComponentType.name
        // The hint shows the type's minimum with its suffix, which is also the value
        // createTrendComponent falls back to.
        fixedValueInput.hint = formatFrequencyValue(FrequencyType.Fixed.min, FrequencyType.Fixed, false)
        speedFollowingNameInput.hint = trendComponentType.name
        speedFollowingValueInput.hint = formatFrequencyValue(FrequencyType.SpeedFollowing.min, FrequencyType.SpeedFollowing, false)

        if (trendComponent != null) {

            // Get name and frequency setting.
            name = trendComponent!!.name
            fixedNameInput.setText(trendComponent!!.name)
            speedFollowingNameInput.setText(trendComponent!!.name)

            selectedFreqType = trendComponent!!.frequencySetting.type
            val freqSettingValue = trendComponent!!.frequencySetting.value
            // Only the value for the loaded type is set. The other type's value stays null until
            // the user enters one.
            when (selectedFreqType) {
                FrequencyType.Fixed -> {
                    fixedValue = freqSettingValue
                    fixedValueInput.setText(formatFrequencyValue(freqSettingValue, FrequencyType.Fixed, false))
                }
                FrequencyType.SpeedFollowing -> {
                    speedFollowingValue = freqSettingValue
                    speedFollowingValueInput.setText(formatFrequencyValue(freqSettingValue, FrequencyType.SpeedFollowing, false))
                }
                FrequencyType.None -> {
                }
            }

            // The !! throws if the component has no HighDanger or no HighAlert threshold.
            highDangerValue = trendComponent!!.thresholds.thresholdForType(Threshold.ThresholdType.HighDanger)!!.value.clone()
            highAlertValue = trendComponent!!.thresholds.thresholdForType(Threshold.ThresholdType.HighAlert)!!.value.clone()
        } else {
            // Without an existing component, both thresholds start from the overall values passed
            // to bind.
            highDangerValue = overallHighDangerValue.clone()
            highAlertValue = overallHighAlertValue.clone()
        }

        fixedHighDangerRow.valueInputEditText.setText(formatThresholdValue(highDangerValue, false))
        fixedHighAlertRow.valueInputEditText.setText(formatThresholdValue(highAlertValue, false))

        fixedHighDangerRow.valueInputEditText.hint = trendPlotUnitAndScaleFactorStringForCurrentSystem(highDangerValue)
        fixedHighAlertRow.valueInputEditText.hint = trendPlotUnitAndScaleFactorStringForCurrentSystem(highAlertValue)

        speedFollowingHighDangerRow.valueInputEditText.setText(formatThresholdValue(highDangerValue, false))
        speedFollowingHighAlertRow.valueInputEditText.setText(formatThresholdValue(highAlertValue, false))

        speedFollowingHighDangerRow.valueInputEditText.hint = trendPlotUnitAndScaleFactorStringForCurrentSystem(highDangerValue)
        speedFollowingHighAlertRow.valueInputEditText.hint = trendPlotUnitAndScaleFactorStringForCurrentSystem(highAlertValue)

    }

    /**
     * Gives the unit for the current measurement system together with the scale factor. It is used
     * both as the threshold hint and as the suffix after a shown threshold.
     */
    private fun trendPlotUnitAndScaleFactorStringForCurrentSystem(unitValue: UnitValue): String {
        val unit = UnitValue.getUnitForMeasurementSystem(measurementSystem, measurementType, unitValue.unit)
        return UnitValue.getUnitAndScaleFactorString(unit, unitValue.scaleFactor)
    }

    /**
     * Returns null for a null value so that setText empties the field. The suffix is left out
     * while editing so that only the number is edited.
     */
    private fun formatFrequencyValue(value: Double?, freqType: FrequencyType, isEditing: Boolean): String? {
        val displayFormat = DecimalFormat(freqType.formatPattern)
        return if (value != null) displayFormat.format(value) + (if (isEditing) "" else freqType.suffix) else null
    }

    private fun formatThresholdValue(unitValue: UnitValue, isEditing: Boolean): String? {
        return if (unitValue.value != null) {
            val unit = trendPlotUnitAndScaleFactorStringForCurrentSystem(unitValue)
            // Shows up to seven fraction digits and drops trailing zeros; for example, 3.0 is
            // shown as "3".
            DecimalFormat("#.#######").format(unitValue.getValueInSystem(measurementSystem)) +
                    (if (isEditing) "" else " $unit")
        } else {
            null
        }
    }

    /**
     * The three handlers only change the selected type and refresh the panels. Values entered for
     * another type are kept, and createTrendComponent ignores them.
     */
    protected fun noneClicked() {
        selectedFreqType = FrequencyType.None
        updateVisibility()
    }

    protected fun fixedClicked() {
        selectedFreqType = FrequencyType.Fixed
        updateVisibility()
    }

    protected fun speedFollowingClicked() {
        selectedFreqType = FrequencyType.SpeedFollowing
        updateVisibility()
    }

    /**
     * Besides the radio state and panel visibility, this refreshes the name and threshold text of
     * the panel being shown, since edits may have been made in the other panel.
     */
    private fun updateVisibility() {
        when (selectedFreqType) {
            FrequencyType.None -> {
                none.isChecked = true
                fixed.isChecked = false
                speedFollowing.isChecked = false

                fixedLayout.visibility = GONE
                speedFollowingLayout.visibility = GONE
            }
            FrequencyType.Fixed -> {
                // Clearing focus in the panel being hidden fires its field's focus listener, so a
                // pending edit is parsed and stored before the panel disappears.
                speedFollowingLayout.clearFocus()
                hideKeyboardFrom(context, speedFollowingLayout)

                none.isChecked = false
                fixed.isChecked = true
                speedFollowing.isChecked = false

                speedFollowingLayout.visibility = GONE

                // The name may have been changed in the speed-following panel, so it is reloaded
                // from the shared name field.
                fixedNameField.setText(name ?: "")

                fixedHighDangerRow.valueInputEditText.setText(formatThresholdValue(highDangerValue, false))
                fixedHighAlertRow.valueInputEditText.setText(formatThresholdValue(highAlertValue, false))

                fixedLayout.visibility = VISIBLE
            }
            FrequencyType.SpeedFollowing -> {
                fixedLayout.clearFocus()
                hideKeyboardFrom(context, fixed)

                none.isChecked = false
                fixed.isChecked = false
                speedFollowing.isChecked = true

                fixedLayout.visibility = GONE

                speedFollowingNameField.setText(name ?: "")

                speedFollowingHighDangerRow.valueInputEditText.setText(formatThresholdValue(highDangerValue, false))
                speedFollowingHighAlertRow.valueInputEditText.setText(formatThresholdValue(highAlertValue, false))

                // The warning is shown only when there is no linked channel.
                speedFollowingNoLinkedChannelText.visibility = if (hasLinkedChannel) GONE else VISIBLE

                speedFollowingLayout.visibility = VISIBLE
            }
        }
    }

    private fun hideKeyboardFrom(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Returns null for None. Otherwise the frequency is the stored value, or the type's minimum if
     * it is null; for example, Fixed with a rejected entry gives FrequencySetting(Fixed,
     * FrequencyType.Fixed.min). The thresholds are the same objects this card edited.
     */
    fun createTrendComponent(): TrendComponent? {
        return when (selectedFreqType) {
            FrequencyType.None -> null
            FrequencyType.Fixed -> TrendComponent(trendComponentType,
                    name,
                    FrequencySetting(selectedFreqType, fixedValue ?: FrequencyType.Fixed.min)).apply {
                thresholds = arrayListOf(Threshold(Threshold.ThresholdType.HighDanger, highDangerValue), Threshold(Threshold.ThresholdType.HighAlert, highAlertValue))
            }
            FrequencyType.SpeedFollowing -> TrendComponent(trendComponentType,
                    name,
                    FrequencySetting(selectedFreqType, speedFollowingValue ?: FrequencyType.SpeedFollowing.min)).apply {
                thresholds = arrayListOf(Threshold(Threshold.ThresholdType.HighDanger, highDangerValue), Threshold(Threshold.ThresholdType.HighAlert, highAlertValue))
            }
        }
    }
}
