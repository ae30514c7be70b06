/*
 * Lists the reasons a firmware version can be required: none, wireless or general.
 */
package com.soltador.skf_imx_8.dataModels.parsing

enum class FirmwareVersionRequiredReason {
    NONE, WIRELESS, GENERAL
}
