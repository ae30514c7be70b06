/*
 * Holds a minimum major.minor firmware version together with the reason it is required.
 */
package com.soltador.skf_imx_8.dataModels.parsing

class MinimumFirmwareVersionRequired(val major: Int, val minor: Int, val reason: FirmwareVersionRequiredReason)
