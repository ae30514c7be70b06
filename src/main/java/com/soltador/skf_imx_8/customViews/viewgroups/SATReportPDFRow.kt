/*
 * Draws one row of a report table with five text cells: title, DC, AC, power and status. Rows
 * declared in XML take fixed text and a bold flag from attributes, and afterViewsInjected applies
 * them once the views exist. bind then fills the cells from a Channel. Digital channels show only
 * a speed in Hz, while other channels show DC and AC in millivolts and the ICP power state. Every
 * row gets a status string and colour from the channel's SAT validation. Since afterViewsInjected
 * overwrites all five cells, bind has to run after injection, or its values are lost.
 */
package com.soltador.skf_imx_8.customViews.viewgroups

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.soltador.skf_imx_8.R
import com.soltador.skf_imx_8.dataModels.Channel

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EViewGroup
import org.androidannotations.annotations.ViewById

@EViewGroup(R.layout.layout_rat_report_pdf_row)
open class SATReportPDFRow : LinearLayout {

    @ViewById
    lateinit var textViewTitle : TextView

    @ViewById
    lateinit var textViewDCValue : TextView

    @ViewById
    lateinit var textViewACValue : TextView

    @ViewById
    lateinit var textViewPowerValue : TextView

    @ViewById
    lateinit var textViewStatusValue : TextView

    private var title: String? = null
    private var dcValue: String? = null
    private var acValue: String? = null
    private var powerValue: String? = null
    private var statusValue: String? = null
    private var isTitleRow : Boolean = false

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet
    ) : super(context, attrs) {
        val typedArray =
                context.theme.obtainStyledAttributes(attrs, R.styleable.SATReportPDFRow, 0, 0)
        try {
            // These indices are positions in the R.styleable.SATReportPDFRow array, so they must
            // be kept in step with it.
            title = typedArray.getString(4)
            dcValue = typedArray.getString(1)
            acValue = typedArray.getString(0)
            powerValue = typedArray.getString(3)
            statusValue = typedArray.getString(5)
            isTitleRow = typedArray.getBoolean(2,false)
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * satEnabledAC only changes the AC wording for analogue channels, and digital channels ignore
     * it.
     */
    fun bind(channel : Channel, satEnabledAC :Boolean)
    {

        textViewTitle.text = channel.name

        if (channel.type == Channel.ChannelType.Digital)
        {
            setDigitalValues(channel)
        }
        else
        {
            setAnalogueValues(channel,satEnabledAC)
        }

        // The status text and its colour both come from satValidation, so each row is coloured by
        // its own result.
        textViewStatusValue.text = channel.satValidation.getPDFReportStatusString(context)
        textViewStatusValue.setTextColor(channel.satValidation.getColor(context))

    }

    private fun setDigitalValues(channel: Channel)
    {
        val satChannelValues = channel.satValues
        // The !! throws if the channel has no satValues. For example, a speed text of "50" shows
        // as "50" followed by a space and the hz string resource.
        textViewDCValue.text = satChannelValues!!.speedValueHzText + " "+resources.getString(R.string.hz)
        // The AC and power cells are cleared so that a row bound earlier to an analogue channel
        // doesn't keep its old text.
        textViewACValue.text = ""
        textViewPowerValue.text = ""

    }

    private fun setAnalogueValues(channel: Channel, satEnabledAC: Boolean)
    {
        val satChannelValues = channel.satValues
        // Values are shown as whole numbers through toInt, followed by the unit.
        textViewDCValue.text = satChannelValues!!.dc.toInt().toString() + " mV"
        var acValue =   satChannelValues!!.ac.toInt().toString() + " mV "
        // For example, ac 250 and frequency 60 give "250 mV pk @ 60 Hz" when the flag is true, and
        // "250 mV rms" when it is false.
        if (satEnabledAC)
        {
            acValue += "pk @ "+ satChannelValues!!.frequency.toInt().toString() + " Hz"
        }
        else{
            acValue+="rms"
        }
        textViewACValue.text = acValue
        // A null or false isManualICP shows "Off".
        textViewPowerValue.text = if (channel.isManualICP != null && channel.isManualICP == true) "On" else "Off"

    }


    @AfterViews
    internal fun afterViewsInjected() {
        // With the one-argument constructor these fields are null, so the cells start out empty.
        textViewTitle.text = title
        textViewDCValue.text = dcValue
        textViewACValue.text = acValue
        textViewPowerValue.text = powerValue
        textViewStatusValue.text = statusValue

        // Only title rows are set in bold, and other rows keep the typeface from the layout.
        if (isTitleRow)
        {
            textViewTitle.setTypeface(Typeface.DEFAULT_BOLD);
            textViewDCValue.setTypeface(Typeface.DEFAULT_BOLD);
            textViewACValue.setTypeface(Typeface.DEFAULT_BOLD);
            textViewPowerValue.setTypeface(Typeface.DEFAULT_BOLD);
            textViewStatusValue.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }
}
