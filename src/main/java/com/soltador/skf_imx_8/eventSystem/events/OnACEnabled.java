/*
 * Event carrying one flag telling whether AC is enabled.
 */
package com.soltador.skf_imx_8.eventSystem.events;

public class OnACEnabled {
    public boolean enabled;

    public OnACEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
