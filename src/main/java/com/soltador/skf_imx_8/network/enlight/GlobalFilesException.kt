/*
 * Base type for the failures GlobalFilesAPI reports; each one exposes a string resource id to
 * display.
 */
package com.soltador.skf_imx_8.network.enlight

abstract class GlobalFilesException : Throwable() {
    abstract val errorMessageId: Int
}
