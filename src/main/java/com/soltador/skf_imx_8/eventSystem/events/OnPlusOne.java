/*
 * Event with no payload; receivers react to its type alone.
 */
package com.soltador.skf_imx_8.eventSystem.events;

public class OnPlusOne {
}
