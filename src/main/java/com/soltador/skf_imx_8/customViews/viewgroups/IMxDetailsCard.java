/*
 * Holds the IMx name and numeric ID inputs of a details card and validates them. The ID field can
 * be put into a disabled "N/A" state by disableId, which first saves the typed number in id so
 * enableId and getIMxId can restore or report it. The plus-one button posts an OnPlusOne event on
 * the shared bus instead of editing directly; every card registered by afterInject receives it and
 * increments its own ID, stopping at 9999. The view fields and bus are not set in this class, so
 * afterViewsInjected and afterInject need them assigned first.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.eventSystem.OttoBus;
import com.soltador.skf_imx_8.eventSystem.events.OnPlusOne;
import com.soltador.skf_imx_8.utils.Validation;
import com.squareup.otto.Subscribe;

public class IMxDetailsCard extends LinearLayout {
    public IMxDetailsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    View nameTitle;
    TextInputLayout imxNameField;
    TextInputLayout imxIdField;
    ImageButton plusOneButton;

    OttoBus bus;

    /**
     * Last known numeric ID; null until set, and the value reported while the field shows N/A.
     */
    Integer id = null;
    /**
     * Name length cap shared by the LengthFilter and validate.
     */
    private final int IMX_NAME_MAX_LENGTH = 14;

    public String getIMxId() {
        // While disabled the field shows "N/A", so the stored id is returned in its place.
        String id = imxIdField.getEditText().getText().toString();
        if (id.equalsIgnoreCase("N/A")) {
            return "" + this.id;
        }

        return id;
    }

    public void setImxIdField(String imxId) {
        // Parsed before the text is set, so a non-numeric value throws NumberFormatException and
        // leaves the field unchanged.
        this.id = Integer.parseInt(imxId);

        imxIdField.getEditText().setText(imxId);
    }

    public String getIMxName() {
        return imxNameField.getEditText().getText().toString();
    }

    public void setImxNameField(String imxName) {
        imxNameField.getEditText().setText(imxName);
    }

    public void hideName() {
        nameTitle.setVisibility(GONE);
        imxNameField.setVisibility(GONE);

    }

    public void showName() {
        nameTitle.setVisibility(VISIBLE);
        imxNameField.setVisibility(VISIBLE);
    }

    public void enableId() {
        imxIdField.setEnabled(true);
        if (this.id != null) {
            // Restores the number saved by disableId, or an empty field if none was ever stored.
            imxIdField.getEditText().setText("" + this.id);
        } else {
            imxIdField.getEditText().setText("");
        }
        plusOneButton.setEnabled(true);
    }

    public void disableId() {
        try {
            // Saves the typed number before it is overwritten with N/A; unparsable text such as an
            // empty field or an existing N/A keeps the earlier id.
            id = Integer.parseInt(imxIdField.getEditText().getText().toString());
        } catch (Exception e) {

        }
        imxIdField.setEnabled(false);
        imxIdField.getEditText().setText("N/A");
        plusOneButton.setEnabled(false);
    }

    void afterViewsInjected() {
        // The character filter runs before the length filter, so disallowed characters are dropped
        // first and the 14-character cap then applies to what remains.
        imxNameField.getEditText().setFilters(new InputFilter[]{
                getIMxNameInputFilter(),
                new InputFilter.LengthFilter(IMX_NAME_MAX_LENGTH)
        });
    }

    void afterInject() {
        // Needed for onPlusOne to receive events; without it this card's own button posts events
        // that this card never hears.
        bus.register(this);


    }

    void plusOneButtonClicked() {
        // Posted rather than calling plusOne directly, so every card registered on this bus
        // increments its ID, not just this one.
        bus.post(new OnPlusOne());
    }

    @Subscribe
    public void onPlusOne(OnPlusOne onPlusOne) {

        plusOne();
    }

    public void plusOne() {
        // Empty text becomes "1"; "41" becomes "42" with the cursor moved to the end; "9999" stays
        // as it is.
        final String currentText = imxIdField.getEditText().getText().toString();
        if (currentText.length() == 0) {
            imxIdField.getEditText().setText("1");
        } else {
            try {
                int currentNumber = Integer.parseInt(currentText);
                if (currentNumber < 9999) {
                    currentNumber++;

                    String currentNumberString = "" + currentNumber;
                    imxIdField.getEditText().setText(currentNumberString);
                    imxIdField.getEditText().setSelection(currentNumberString.length());
                }
            } catch (NumberFormatException e) {
                // Non-numeric text such as "N/A" is left unchanged
            }
        }
    }


    void onTextChange() {
        // Clears the previous error on each edit; values above 9999 are clamped, e.g. "12000"
        // becomes "9999" with the cursor after its four digits.
        imxIdField.setError(null);
        try {

            String currentText = imxIdField.getEditText().getText().toString();
            if (!currentText.isEmpty()) {
                if (Integer.parseInt(currentText) > 9999) {
                    currentText = "9999";
                    imxIdField.getEditText().setText(currentText);
                    imxIdField.getEditText().setSelection(4);
                } else if (Integer.parseInt(currentText) == 9999) {
                    // Disable plus one button if OMX ID is 9999
                    plusOneButton.setEnabled(false);
                } else {
                    plusOneButton.setEnabled(true);
                }
            }

        } catch (Exception e) {
            Log.d("IMxDetailsCard", "Not possible to handle N/A as a number. This is ok.");
        }
    }

    void onImxNameFieldChange() {
        imxNameField.setError(null);
    }

    /**
     * Collects errors into one Validation and marks the offending fields. The ID is skipped while
     * it shows N/A; otherwise non-numeric text or a value outside 1..9999 is an error, e.g. "0"
     * and "10000" fail and "42" passes.
     */
    public Validation validate() {
        Validation validation = new Validation();

        String idText = imxIdField.getEditText().getText().toString();
        if (!idText.equalsIgnoreCase("N/A")) {
            try {
                int id = Integer.parseInt(idText);
                if (id < 1 || id > 9999) {
                    validation.setErrorMessage(getContext().getString(R.string.error_incorrect_id));
                    imxIdField.setError(getContext().getString(R.string.error_incorrect_id));
                }

            } catch (Exception ex) {
                validation.setErrorMessage(getContext().getString(R.string.error_omx_id_empty));
                imxIdField.setError(getContext().getString(R.string.error_omx_id_empty));
            }

            // Empty text already failed the parse above; this sets the empty-ID message again. The
            // field error is cleared only when the validation still reports no error.
            if (idText.isEmpty()) {
                imxIdField.setError(getContext().getString(R.string.error_omx_id_empty));
                validation.setErrorMessage(getContext().getString(R.string.error_omx_id_empty));
            } else if (validation.isValid()) {
                imxIdField.setError(null);
            }
        }

        String nameText = imxNameField.getEditText().getText().toString();
        // An empty name fails only while the field is visible, but a name longer than 14
        // characters fails even when hidden.
        if ((imxNameField.getVisibility() == VISIBLE && nameText.isEmpty()) || (nameText.length() > IMX_NAME_MAX_LENGTH)) {
            imxNameField.setError(getContext().getString(R.string.error_imx_name));
            validation.setErrorMessage(getContext().getString(R.string.error_imx_name));
        } else {
            imxNameField.setError(null);
        }

        return validation;
    }

// ------ Private methods ------

    private InputFilter getIMxNameInputFilter() {
        // Returns null when every typed character is allowed, which tells Android to accept the
        // input unchanged; otherwise returns only the allowed characters, e.g. pasting "ab€c"
        // inserts "abc".
        return new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder(end - start);
                boolean allAllowed = true;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isCharAllowed(c)) {
                        sb.append(c);
                    } else {
                        allAllowed = false;
                    }
                }
                if (allAllowed) {
                    return null;
                } else if (source instanceof Spanned) {
                    // Keeps spans such as composing-text styling on the filtered text when the
                    // input carried them.
                    SpannableString sp = new SpannableString(sb);
                    TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
                    return sp;
                } else {
                    return sb;
                }
            }

            private boolean isCharAllowed(char c) {
                // Allow-list of ASCII letters, digits, space and a fixed set of punctuation;
                // anything else, including accented letters, is removed by the filter.
                final String ALL_CHARS =
                        "abcdefghijklmnopqrstuvwxyz"
                                + "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
                                + "0123456789"
                                + "-/:;()&@\\\""
                                + ".,?!'"
                                + "[]{}#%^*+="
                                + "_\\\\|~<>$"
                                + " ";
                return ALL_CHARS.contains(c + "");
            }
        };
    }
}
