/*
 * Syncs a TimeSyncable's time to clock. performTimeSync stores the callbacks, installs itself as
 * the delegate and requests the time. If the time read is more than 25 seconds ahead of clock,
 * confirmReboot is asked first: yes sets the time, and no ends in success. Otherwise the time is
 * set at once. didSetTimeResult then reports success, and an Error result calls failure.
 */
package com.soltador.skf_imx_8

import java.util.Date

class TimeSyncer(
    var timeSyncable: TimeSyncable,
    val clock: Clock
) : TimeSyncableDelegate {

    /**
     * Each call to performTimeSync sets this back to INITIAL.
     */
    var state = State.INITIAL

    var success: (() -> Unit)? = null
    var failure: (() -> Unit)? = null
    var confirmReboot: ((callback: (Boolean) -> Unit) -> Unit)? = null

    fun performTimeSync(
        success: () -> Unit,
        failure: () -> Unit,
        confirmReboot: (callback: (Boolean) -> Unit) -> Unit
    ) {
        this.success = success
        this.failure = failure
        this.confirmReboot = confirmReboot
        this.state = State.INITIAL
        // Must come before requestGetTime so that the answer reaches this instance.
        this.timeSyncable.timeSyncableDelegate = this
        timeSyncable.requestGetTime()
    }

    override fun didSetTimeResult() {
        success?.invoke()
    }

    override fun didReceiveTimeResult(result: TimeSyncResult) {
        if (state == State.INITIAL && result is TimeSyncResult.Success) {
            handleFirstGetTimeResult(result.date)
        } else if (result is TimeSyncResult.Error) {
            failure?.invoke()
        } else if (state == State.DID_ASK_FOR_CONFIRMATION) {
            val timeIsCorrect = (result is TimeSyncResult.Success)
        }
    }

    private fun handleFirstGetTimeResult(imxTime: Date) {
        if (isIMXtime25secondsAheadOfAppTime(imxTime)) {
            state = State.DID_ASK_FOR_CONFIRMATION
            confirmReboot?.invoke {
                if (it) {
                    requestSetTime()
                } else {
                    success?.invoke()
                }
            }
        }
        else {
            requestSetTime()
        }
    }

    private fun isIMXtime25secondsAheadOfAppTime(imxTime: Date): Boolean {
        // The comparison is strict: 25000 ms ahead sets the time without asking, while 25001 ms
        // asks; a time behind the app's clock is never asked about.
        return (imxTime.time - clock.getCurrentTime().time) > 25000
    }

    private fun requestSetTime() {
        timeSyncable.requestSetTime(clock.getCurrentTime())
    }

    enum class State {
        INITIAL,
        DID_ASK_FOR_CONFIRMATION
    }
}
