/*
 * Event carrying the state the ICP checkbox was changed to.
 */
package com.soltador.skf_imx_8.eventSystem.events;

public class OnICPCheckboxCheckedChanged {
    public boolean changedTo;

    public OnICPCheckboxCheckedChanged(boolean changedTo) {
        this.changedTo = changedTo;
    }
}
