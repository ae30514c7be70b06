/*
 * Event carrying a min flag and a boxed Double temp. The constructor takes min first, the reverse
 * of OnTempBiasChanged.
 */
package com.soltador.skf_imx_8.eventSystem.events;

public class OnTempChanged {
    public boolean min;
    public Double temp;

    public OnTempChanged(boolean min, Double temp) {
        this.min = min;
        this.temp = temp;
    }
}
