/*
 * Event carrying one flag that asks for ICP to be on or off.
 */
package com.soltador.skf_imx_8.eventSystem.events;

public class OnEnableICP {
    public boolean enable;

    public OnEnableICP(boolean enable) {
        this.enable = enable;
    }
}
