/*
 * Builds a labelled text input for network settings, made of a title label, a Material text field
 * and its layout. The attribute constructor reads a title, a hint, password and integer flags and
 * a maximum length into private fields. The views don't exist yet at that point, so
 * afterViewsInjected later copies those fields onto them. getText, setText and setContentDesc act
 * on the injected edit text, so they must not be called before injection.
 */
package com.soltador.skf_imx_8.customViews.viewgroups

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.soltador.skf_imx_8.R

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EViewGroup
import org.androidannotations.annotations.ViewById

@EViewGroup(R.layout.layout_network_config_textbox)
open class NetworkConfigurationTextField : LinearLayout {

    @ViewById
    lateinit var titleLabel: TextView

    @ViewById
    lateinit var textInputEditText: TextInputEditText

    @ViewById
    lateinit var textInputLayout: TextInputLayout

    /**
     * A value of -1 means no limit, and afterViewsInjected adds a length filter only for other
     * values.
     */
    private var maxLength : Int = -1

    private var title: String? = null
    private var hint: String? = null
    private var isPassword : Boolean = false
    private var isInteger : Boolean = false

    /**
     * Built without attributes, every field keeps its default: no title or hint, the layout's
     * input type, and no length cap.
     */
    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet
    ) : super(context, attrs) {
        val typedArray =
                context.theme.obtainStyledAttributes(attrs, R.styleable.NetworkConfigurationTextField, 0, 0)

        // The numbers are indices into R.styleable.NetworkConfigurationTextField, so adding or
        // reordering attributes there changes which value each read gets.
        try {
            title = typedArray.getString(4)
            hint = typedArray.getString(0)
            isPassword = typedArray.getBoolean(2,false)
            isInteger = typedArray.getBoolean(1,false)
            maxLength = typedArray.getInt(3, -1)
        } finally {
            // The finally block returns the TypedArray even if one of the reads throws.
            typedArray.recycle()
        }
    }

    fun getText(): String {
        return textInputEditText.text.toString()
    }

    fun setText(text : String) {
        textInputEditText.setText(text)
    }



    @AfterViews
    internal fun afterViewsInjected() {
        titleLabel.text = title
        textInputEditText.setHint(hint)

        // Password takes priority when both flags are set, and with neither flag the input type
        // from the layout is kept.
        if (isPassword) {
            textInputEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }else if (isInteger) {
            textInputEditText.inputType = InputType.TYPE_CLASS_NUMBER
        }



        // For example, a maxLength of 15 installs a single LengthFilter(15), which replaces any
        // filters the field already had.
        if (maxLength != -1) {
            val FilterArray = arrayOfNulls<InputFilter>(1)
            FilterArray[0] = InputFilter.LengthFilter(maxLength)
            textInputEditText.filters = FilterArray
        }

    }

    fun setContentDesc(desc: String) {
        textInputEditText.contentDescription = desc
    }
}
