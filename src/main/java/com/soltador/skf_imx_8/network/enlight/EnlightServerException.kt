/*
 * Server failure error whose message is the server-error string resource.
 */
package com.soltador.skf_imx_8.network.enlight

import com.soltador.skf_imx_8.R

class EnlightServerException : EnlightException() {
    override val errorMessageId: Int = R.string.enlight_server_error
}
