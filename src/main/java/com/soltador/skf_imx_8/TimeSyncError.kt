/*
 * Reasons a time read can fail, carried by TimeSyncResult.Error.
 */
package com.soltador.skf_imx_8

enum class TimeSyncError {
    UNKNOWN_ERROR,
    NOT_SUPPORTED
}
