package com.soltador.skf_imx_8.eventSystem.events;

/**
 * A new reading for the measurement point with the given database id, with its alarm status.
 */
public class OnMeasurementPointDataUpdate {

    /**
     * Alarm level of the reading, from no threshold crossed to a danger threshold crossed.
     */
    public enum Status {
        Clear,
        Warning,
        Alarm
    }

    public String dbid;
    public float value;
    public Status status;

    public OnMeasurementPointDataUpdate(String dbid, float value, Status status) {
        this.dbid = dbid;
        this.value = value;
        this.status = status;
    }
}
