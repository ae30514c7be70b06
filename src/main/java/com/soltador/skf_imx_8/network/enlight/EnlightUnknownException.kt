/*
 * Fallback error using the unknown-error string resource, as the reset calls use for unmatched
 * failures.
 */
package com.soltador.skf_imx_8.network.enlight

import com.soltador.skf_imx_8.R

class EnlightUnknownException : EnlightException() {
    override val errorMessageId: Int = R.string.enlight_unknown_error
}
