/*
 * Card whose failover switch shows or hides its content section; the content field and the switch
 * callback are bound by HardwareDipSwitchesCard_.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

public class HardwareDipSwitchesCard extends LinearLayout {
    public HardwareDipSwitchesCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    LinearLayout content;

    /**
     * GONE rather than INVISIBLE, so hidden content takes no space.
     */
    void enableFailoverSwitchChanged(Switch switchComp, boolean value) {
        if (value) {
            content.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.GONE);
        }
    }

}
