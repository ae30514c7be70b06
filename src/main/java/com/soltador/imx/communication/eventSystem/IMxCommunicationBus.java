package com.soltador.imx.communication.eventSystem;

import com.squareup.otto.Bus;

/**
 * IMx communication event bus.
 * Use it for sending and receiving communication events.
 */
public class IMxCommunicationBus  extends Bus
{

}
