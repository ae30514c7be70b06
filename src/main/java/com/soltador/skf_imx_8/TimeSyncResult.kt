/*
 * Outcome of a time read: the Date received, or a TimeSyncError.
 */
package com.soltador.skf_imx_8

import java.util.Date

sealed class TimeSyncResult {
    class Success(val date: Date) : TimeSyncResult()
    class Error(val error: TimeSyncError) : TimeSyncResult()
}
