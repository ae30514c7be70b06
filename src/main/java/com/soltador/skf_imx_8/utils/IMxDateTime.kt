/*
 * Real clock: each call returns a new Date for now.
 */
package com.soltador.skf_imx_8.utils

import java.util.Date

class IMxDateTime: DateTime {
    override fun currentDate(): Date {
        return Date()
    }
}
