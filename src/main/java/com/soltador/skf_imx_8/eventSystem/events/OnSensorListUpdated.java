/*
 * Event reporting a sensor list update. The constructor stores the when text, and error is left
 * null unless set separately.
 */
package com.soltador.skf_imx_8.eventSystem.events;

public class OnSensorListUpdated {

    private String when;
    private String error;

    /**
     * True only when error is non-null and non-empty, so an empty string counts as no error.
     */
    public boolean hasError(){
        return error!=null && !error.isEmpty();
    }
    public String getWhen() {
        return when;
    }
    public void setWhen(String when) {
        this.when = when;
    }
    public String getError() {
        return error;
    }
    public void setError(String error) {
        this.error = error;
    }

    public OnSensorListUpdated(String when) {
        this.when = when;
    }
}
