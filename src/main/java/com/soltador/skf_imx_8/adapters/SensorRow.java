/*
 * Row that shows one sensor container by its first sensor's name and posts a selection event on
 * the bus when clicked. It is subscribed to the bus only while attached to a window.
 */
package com.soltador.skf_imx_8.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltador.skf_imx_8.dataModels.SensorContainer;
import com.soltador.skf_imx_8.eventSystem.OttoBus;
import com.soltador.skf_imx_8.eventSystem.events.OnSensorSelected;

public class SensorRow extends LinearLayout {

    TextView title;
    TextView rowText;
    View extraSpacingBottom;
    ImageView chevron;

    OttoBus bus;

    private SensorContainer sensorContainer;


    public SensorRow(Context context) {
        super(context);
    }

    /**
     * Hides the title and the chevron, so the row shows only its text.
     */
    void initialize() {
        title.setVisibility(GONE);
        chevron.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Register on attach and unregister on detach, so the row stays subscribed only while it
        // is on screen.
        bus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bus.unregister(this);
    }

    public void bind(SensorContainer sensorContainer) {
        this.sensorContainer = sensorContainer;
        String name;
        // A null or empty name falls back to the sensor type, localized with this view's context.
        if (sensorContainer.getSensor1().getName() == null || sensorContainer.getSensor1().getName().isEmpty()){
            name = sensorContainer.getSensor1().getLocalizedType(getContext());
        } else {
            name = sensorContainer.getSensor1().getName();
        }
        rowText.setText(name);
        rowText.setContentDescription(name);
    }

    void rowClicked(){
        // Posts the container from the most recent bind, or null if the row was never bound.
        bus.post(new OnSensorSelected(sensorContainer));
    }

    public void enableExtraSpacingAtTheBottom(boolean shouldEnable) {
        if (shouldEnable) {
            extraSpacingBottom.setVisibility(VISIBLE);
        } else {
            // GONE takes the spacer out of the layout, not just out of sight.
            extraSpacingBottom.setVisibility(GONE);
        }
    }
}
