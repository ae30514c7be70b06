/*
 * Supplies Clock's current time as a new Date on each call.
 */
package com.soltador.skf_imx_8

import java.util.Date

class AppClock : Clock {
    override fun getCurrentTime() : Date
    {
        return Date()
    }
}
