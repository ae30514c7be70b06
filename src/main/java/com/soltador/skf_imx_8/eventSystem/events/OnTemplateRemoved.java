package com.soltador.skf_imx_8.eventSystem.events;

/**
 * Event with no payload; its type alone signals that a template was removed.
 */
public class OnTemplateRemoved {

    public OnTemplateRemoved() {

    }
}
