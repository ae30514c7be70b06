package com.soltador.skf_imx_8.utils

import android.util.Log

/**
 * Logs a programming error under the given tag and stops by throwing IllegalStateException, so
 * the caller never continues past a broken precondition.
 */
fun fatalError(tag: String, message: String): Nothing {
    Log.e(tag, message)
    throw IllegalStateException(message)
}
