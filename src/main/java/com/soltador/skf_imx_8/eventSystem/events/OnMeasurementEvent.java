/*
 * Event reporting a measurement state change as one of three types: Failed, Restored or Stopped.
 */
package com.soltador.skf_imx_8.eventSystem.events;

public class OnMeasurementEvent {

    public enum EventType {
        Failed,
        Restored,
        Stopped
    }

    public EventType eventType;

    public OnMeasurementEvent(EventType eventType){
        this.eventType = eventType;
    }
}
