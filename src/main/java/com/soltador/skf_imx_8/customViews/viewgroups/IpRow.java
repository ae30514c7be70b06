/*
 * Row view with a title and four text fields that together edit one dotted-quad IP address. The
 * title and input layouts are assigned by a subclass after the layout is inflated, so every method
 * here needs that binding first. Setters fill in text, hints and accessibility descriptions, and
 * getters join or split the four texts. As each field is typed in, checkValue clamps and trims its
 * value and moves focus on at three characters. validate marks empty fields.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.dataModels.IpAddress;
import com.soltador.skf_imx_8.utils.Validation;

public class IpRow extends LinearLayout {
    TextView title;

    TextInputLayout fieldTextInputLayout1;

    TextInputLayout fieldTextInputLayout2;

    TextInputLayout fieldTextInputLayout3;

    TextInputLayout fieldTextInputLayout4;

    public IpRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle (String text) {
        title.setText(text);
    }

    /**
     * Each input gets the same description with its position appended, so "Address" becomes
     * "Address 1" through "Address 4".
     */
    public void setContentDesc (String text) {
        fieldTextInputLayout1.getEditText().setContentDescription(text + " 1");
        fieldTextInputLayout2.getEditText().setContentDescription(text + " 2");
        fieldTextInputLayout3.getEditText().setContentDescription(text + " 3");
        fieldTextInputLayout4.getEditText().setContentDescription(text + " 4");
    }

    public void setValues (String field1, String field2, String field3, String field4) {
        fieldTextInputLayout1.getEditText().setText(field1);
        fieldTextInputLayout2.getEditText().setText(field2);
        fieldTextInputLayout3.getEditText().setText(field3);
        fieldTextInputLayout4.getEditText().setText(field4);
    }

    public void setValues (IpAddress ipAddress) {
        // A null address leaves the current field contents unchanged.
        if (ipAddress == null)
            return;

        fieldTextInputLayout1.getEditText().setText(""+ipAddress.getPart1());
        fieldTextInputLayout2.getEditText().setText(""+ipAddress.getPart2());
        fieldTextInputLayout3.getEditText().setText(""+ipAddress.getPart3());
        fieldTextInputLayout4.getEditText().setText(""+ipAddress.getPart4());
    }

    public void setHints (String field1, String field2, String field3, String field4) {
        fieldTextInputLayout1.getEditText().setHint(field1);
        fieldTextInputLayout2.getEditText().setHint(field2);
        fieldTextInputLayout3.getEditText().setHint(field3);
        fieldTextInputLayout4.getEditText().setHint(field4);
    }

    /**
     * Joins the raw texts with dots and checks nothing, so empty fields produce strings such as
     * "192..1.".
     */
    public String getIp () {
        return fieldTextInputLayout1.getEditText().getText()+"."+fieldTextInputLayout2.getEditText().getText()+"."+fieldTextInputLayout3.getEditText().getText()+"."+fieldTextInputLayout4.getEditText().getText();
    }

    /**
     * All parsing is left to IpAddress, which receives whatever getIp produced, including empty
     * parts.
     */
    public IpAddress getIpAddress () {
        return new IpAddress(getIp());
    }

    /**
     * Index 0 holds the first field and index 3 the last, each as typed.
     */
    public String[] getParts () {
        String[] parts = new String[4];
        parts[0] = fieldTextInputLayout1.getEditText().getText().toString();
        parts[1] = fieldTextInputLayout2.getEditText().getText().toString();
        parts[2] = fieldTextInputLayout3.getEditText().getText().toString();
        parts[3] = fieldTextInputLayout4.getEditText().getText().toString();
        return parts;
    }

    /**
     * Runs on every text change, and clears the errors on all four fields first, so typing
     * dismisses errors left by validate.
     */
    void checkValue(TextView textView) {
        setError(null);
        String text = textView.getText().toString();
        try {
            // For "300", the value parses to 300 and the text becomes "255" with the cursor at the
            // end. For "007", it parses to 7, and the shorter "7" replaces the typed text.
            // Rewriting the text re-enters this method through the text watcher, but the second
            // pass finds nothing to change.
            int number = Integer.parseInt(text);
            text = "" + number;
            if (number > 255) {
                textView.setText("255");
                ((EditText) textView).setSelection(3);
                text = "255";
            } else {
                // strip leading zeros
                if (text.length() < textView.getText().toString().length()) {
                    textView.setText(text);
                    ((EditText) textView).setSelection(text.length());
                }
            }
        } catch (NumberFormatException e) {
            // non-numeric input is left as typed
        }

        // Non-numeric text keeps its typed length, so any three characters move focus on, whether
        // they are digits or not.
        if (text.length() == 3) {
            goToNextField(textView);
        }
    }

    /**
     * Focus moves from the first field to the second, the second to the third and the third to the
     * fourth. The fourth field and any other id do nothing.
     */
    void goToNextField (TextView textView) {
        switch (textView.getId()) {
            case R.id.fieldInput1 :
                fieldTextInputLayout2.requestFocus();
                break;
            case R.id.fieldInput2 :
                fieldTextInputLayout3.requestFocus();
                break;
            case R.id.fieldInput3 :
                fieldTextInputLayout4.requestFocus();
                break;
        }

    }

    /**
     * Applies the same message to all four layouts, and null clears them.
     */
    public void setError (String error) {
        fieldTextInputLayout1.setError(error);
        fieldTextInputLayout2.setError(error);
        fieldTextInputLayout3.setError(error);
        fieldTextInputLayout4.setError(error);
    }

    /**
     * Each field is checked separately so that every empty one is marked, not only the first. Each
     * empty field also stores the message on the result.
     */
    public Validation validate () {
        Validation validation = new Validation();
        if (fieldTextInputLayout1.getEditText().getText().toString().isEmpty()) {
            validation.setErrorMessage(getContext().getString(R.string.error_field_empty));
            fieldTextInputLayout1.setError(getContext().getString(R.string.error_field_empty));
        }
        if (fieldTextInputLayout2.getEditText().getText().toString().isEmpty()) {
            validation.setErrorMessage(getContext().getString(R.string.error_field_empty));
            fieldTextInputLayout2.setError(getContext().getString(R.string.error_field_empty));
        }
        if (fieldTextInputLayout3.getEditText().getText().toString().isEmpty()) {
            validation.setErrorMessage(getContext().getString(R.string.error_field_empty));
            fieldTextInputLayout3.setError(getContext().getString(R.string.error_field_empty));
        }
        if (fieldTextInputLayout4.getEditText().getText().toString().isEmpty()) {
            validation.setErrorMessage(getContext().getString(R.string.error_field_empty));
            fieldTextInputLayout4.setError(getContext().getString(R.string.error_field_empty));
        }

        // When the result reports valid, errors left from earlier calls are removed from all four
        // fields.
        if (validation.isValid()) {
            fieldTextInputLayout1.setError(null);
            fieldTextInputLayout2.setError(null);
            fieldTextInputLayout3.setError(null);
            fieldTextInputLayout4.setError(null);
        }

        return validation;
    }

}
