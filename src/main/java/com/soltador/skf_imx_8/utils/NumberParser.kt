/*
 * Parses numbers that use a comma decimal or a Unicode minus sign, returning null and logging on
 * failure.
 */
package com.soltador.skf_imx_8.utils

import android.util.Log

fun localizedParseDouble(string: String): Double? {
    var result: Double? = null

    try {
        // For example, "−1,5" becomes "-1.5", which parses as -1.5. "1,000.5" becomes "1.000.5",
        // which fails, so the result is null.
        result = string.replace(",", ".").replace("\u2212", "-").toDouble()
    } catch (e: Exception) {
        Log.e("localizedParseDouble", e.toString())
    }

    return result
}
