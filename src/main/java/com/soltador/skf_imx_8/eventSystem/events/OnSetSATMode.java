/*
 * Event carrying one flag that asks for SAT mode to be on or off.
 */
package com.soltador.skf_imx_8.eventSystem.events;

public class OnSetSATMode {
    public boolean enabled;

    public OnSetSATMode(boolean enabled){
        this.enabled = enabled;
    }
}
