/*
 * Callbacks a TimeSyncable uses to report a time read and a completed set.
 */
package com.soltador.skf_imx_8

interface TimeSyncableDelegate {
    fun didReceiveTimeResult(result: TimeSyncResult)
    fun didSetTimeResult()
}
