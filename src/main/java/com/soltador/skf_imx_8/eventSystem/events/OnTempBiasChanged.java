/*
 * Event carrying a changed temperature bias and a min flag; the bias is a boxed Double, so it may
 * be null.
 */
package com.soltador.skf_imx_8.eventSystem.events;

public class OnTempBiasChanged {

    public Double tempBias;
    public boolean min;

    public OnTempBiasChanged(Double tempBias, boolean min) {
        this.tempBias = tempBias;
        this.min = min;
    }
}
