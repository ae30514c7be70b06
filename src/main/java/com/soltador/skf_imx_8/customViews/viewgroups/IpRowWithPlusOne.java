/*
 * Extends the IP row with a button that raises the last part of the address by one. A click does
 * not change the row directly: it posts an OnPlusOne event on the shared bus, and each registered
 * subscriber, this row included, runs plusOne when the event arrives. The subclass sets bus and
 * plusOneButton and calls subscribe.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soltador.skf_imx_8.eventSystem.OttoBus;
import com.soltador.skf_imx_8.eventSystem.events.OnPlusOne;
import com.squareup.otto.Subscribe;

public class IpRowWithPlusOne extends IpRow {

    OttoBus bus;

    ImageButton plusOneButton;

    void subscribe () {
        bus.register(this);
    }

    public IpRowWithPlusOne(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Disables the button at 255 so the last part cannot go higher, and enables it again for any
     * other number. Empty or non-numeric text leaves the button as it is.
     */
    void checkPlusOneButton (TextView textView) {
        String text = textView.getText().toString();
        try {
            int number = Integer.parseInt(text);
            Log.d("Plus one", ""+number);
            if (number == 255) {
                plusOneButton.setEnabled(false);
            }else {
                if (!plusOneButton.isEnabled()) {
                    plusOneButton.setEnabled(true);
                }
            }
        }catch (NumberFormatException e) {}
    }

    public void plusOneButtonClicked () {
        bus.post(new OnPlusOne());
    }

    @Subscribe
    public void onPlusOne (OnPlusOne onPlusOne) {
        plusOne();
    }

    /**
     * With all fields empty, the result is 10.0.0.1. A last part of "254" becomes "255", and 255
     * stays unchanged. The first three parts are filled in only where they are empty.
     */
    public void plusOne() {
        String text = fieldTextInputLayout4.getEditText().getText().toString();
        if (text.isEmpty()) {
            fieldTextInputLayout4.getEditText().setText("1");
        }  else {
            int number = Integer.parseInt(text);
            if (number < 255)
                fieldTextInputLayout4.getEditText().setText("" + (number + 1));
        }

        if (fieldTextInputLayout3.getEditText().getText().toString().isEmpty()) {
            fieldTextInputLayout3.getEditText().setText("0");
        }

        if (fieldTextInputLayout2.getEditText().getText().toString().isEmpty()) {
            fieldTextInputLayout2.getEditText().setText("0");
        }

        if (fieldTextInputLayout1.getEditText().getText().toString().isEmpty()) {
            fieldTextInputLayout1.getEditText().setText("10");
        }
    }

}
