/*
 * Plain subclass of Otto's Bus that gives the app its own bus type.
 */
package com.soltador.skf_imx_8.eventSystem;

import com.squareup.otto.Bus;

public class OttoBus extends Bus {

}
