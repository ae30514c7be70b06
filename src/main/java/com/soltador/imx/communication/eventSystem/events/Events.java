package com.soltador.imx.communication.eventSystem.events;

/**
 * Event types handled by the {@link IMxCommunicationBus}
 */
public abstract class Events
{
}
