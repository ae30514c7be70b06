/*
 * Event with no payload; its type alone signals that the session expired.
 */
package com.soltador.skf_imx_8.eventSystem.events;

public class OnSessionExpired {

    public OnSessionExpired(){

    }
}
