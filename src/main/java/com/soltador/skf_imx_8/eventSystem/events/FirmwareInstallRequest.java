/*
 * Event carrying the Firmware that an install is requested for; the setter can replace it after
 * the event is built.
 */
package com.soltador.skf_imx_8.eventSystem.events;

import com.soltador.skf_imx_8.dataModels.Firmware;

public class FirmwareInstallRequest {

    Firmware firmware;

    public Firmware getFirmware() {
        return firmware;
    }

    public void setFirmware(Firmware firmware) {
        this.firmware = firmware;
    }

    public FirmwareInstallRequest(Firmware firmware) {
        this.firmware = firmware;
    }
}
