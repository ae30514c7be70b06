/*
 * A scroll view with only an XML attribute constructor; SATSATModeView_ supplies its content.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SATSATModeView extends ScrollView {
    public SATSATModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
