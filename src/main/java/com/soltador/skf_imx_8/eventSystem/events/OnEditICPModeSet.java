/*
 * Event carrying the ICP edit mode flag plus a save flag.
 */
package com.soltador.skf_imx_8.eventSystem.events;

public class OnEditICPModeSet {
    public boolean enabled;
    /**
     * The constructor does not set save, so it starts false.
     */
    public boolean save;

    public OnEditICPModeSet(boolean enabled) {
        this.enabled = enabled;
    }
}
