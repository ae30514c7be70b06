/*
 * Failure used for every other error, shown with the unknown-error string.
 */
package com.soltador.skf_imx_8.network.enlight

import com.soltador.skf_imx_8.R

class GlobalFilesUnknownException : GlobalFilesException() {
    override val errorMessageId = R.string.enlight_unknown_error
}
