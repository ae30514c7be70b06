/*
 * Abstracts reading the current date so callers can swap implementations.
 */
package com.soltador.skf_imx_8.utils

import java.util.Date

interface DateTime {
    fun currentDate(): Date
}
