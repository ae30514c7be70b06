package com.soltador.skf_imx_8.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Check box used in layouts for the ICP selection of a channel row. setChecked changes the state
 * at once; the state change is shown by the check box's own button drawable.
 */
public class AnimatedCheckBox extends AppCompatCheckBox {

    public AnimatedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
