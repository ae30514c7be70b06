/*
 * Abstraction for reading the current time, so it can be swapped.
 */
package com.soltador.skf_imx_8

import java.util.Date

interface Clock {
    fun getCurrentTime() : Date
}
