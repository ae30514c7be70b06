/*
 * A LinearLayout row that shows one threshold as a high/low label, a danger/alert label, a status
 * icon and a value input. The threshold type comes from an XML attribute read in the constructor.
 * The child views are assigned into the lateinit fields from outside, and only after that may
 * afterViewsInjected style them.
 */
package com.soltador.skf_imx_8.customViews.viewgroups

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.soltador.skf_imx_8.R
import com.soltador.skf_imx_8.dataModels.Threshold

open class ThresholdRow : LinearLayout {
    /**
     * This class never assigns these five views itself; they must be set before afterViewsInjected
     * runs, or reading one throws UninitializedPropertyAccessException.
     */
    lateinit var thresholdHighLowText: TextView

    lateinit var thresholdTypeText: TextView

    lateinit var thresholdTypeImage: ImageView

    lateinit var valueInputLayout: TextInputLayout

    lateinit var valueInputEditText: TextInputEditText

    /**
     * This value is kept when the row is built with the single-argument constructor, because only
     * the attribute constructor overwrites it.
     */
    private var thresholdType: Threshold.ThresholdType = Threshold.ThresholdType.HighDanger

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ThresholdRow,
            0, 0).apply {
            try {
                // Reads the styleable's first attribute as an ordinal, defaulting to 0 when the
                // XML leaves it out.
                val typeIndex = getInt(0, 0)
                // The number indexes the enum's declaration order, so 2 picks the third constant;
                // a number past the last constant throws ArrayIndexOutOfBoundsException.
                thresholdType = Threshold.ThresholdType.values()[typeIndex]
            } finally {
                // The TypedArray is recycled even when the lookup above throws.
                recycle()
            }
        }
    }

    // Applies the labels, colours and icon that belong to the configured threshold type.
    internal fun afterViewsInjected() {
        when (thresholdType) {
            // The Danger branches set no text colour, so their labels keep the layout's colour;
            // only the Alert branches switch both labels to amber.
            Threshold.ThresholdType.HighDanger -> {
                thresholdHighLowText.setText(R.string.high)
                thresholdTypeText.setText(R.string.danger)
                thresholdTypeImage.setImageResource(R.drawable.ic_status_danger_outlined)
            }
            Threshold.ThresholdType.HighAlert -> {
                thresholdHighLowText.setText(R.string.high)
                thresholdHighLowText.setTextColor(ContextCompat.getColor(context, R.color.skf_amber))
                thresholdTypeText.setText(R.string.alert)
                thresholdTypeText.setTextColor(ContextCompat.getColor(context, R.color.skf_amber))
                thresholdTypeImage.setImageResource(R.drawable.ic_status_alert_outlined)
            }
            Threshold.ThresholdType.LowDanger -> {
                thresholdHighLowText.setText(R.string.low)
                thresholdTypeText.setText(R.string.danger)
                thresholdTypeImage.setImageResource(R.drawable.ic_status_danger_outlined)
            }
            Threshold.ThresholdType.LowAlert -> {
                thresholdHighLowText.setText(R.string.low)
                thresholdHighLowText.setTextColor(ContextCompat.getColor(context, R.color.skf_amber))
                thresholdTypeText.setText(R.string.alert)
                thresholdTypeText.setTextColor(ContextCompat.getColor(context, R.color.skf_amber))
                thresholdTypeImage.setImageResource(R.drawable.ic_status_alert_outlined)
            }
            else -> {}
        }
    }
}
