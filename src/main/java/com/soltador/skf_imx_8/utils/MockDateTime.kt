/*
 * Fixed clock: every call returns Date(0), the Unix epoch.
 */
package com.soltador.skf_imx_8.utils

import java.util.Date

class MockDateTime:DateTime {
    override fun currentDate(): Date {
        return Date(0)
    }
}
