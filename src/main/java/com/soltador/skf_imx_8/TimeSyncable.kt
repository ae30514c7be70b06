/*
 * A clock that can be read and set; its answers arrive through timeSyncableDelegate.
 */
package com.soltador.skf_imx_8

import java.util.Date

interface TimeSyncable {
    var timeSyncableDelegate: TimeSyncableDelegate
    fun requestGetTime()
    fun requestSetTime(time: Date)
}
