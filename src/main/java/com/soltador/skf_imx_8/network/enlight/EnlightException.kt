/*
 * Base of these API errors; each subclass gives a string resource id for display.
 */
package com.soltador.skf_imx_8.network.enlight

abstract class EnlightException : Throwable() {
    abstract val errorMessageId: Int
}
