/*
 * Failure used for socket-level errors, shown with the network-error string.
 */
package com.soltador.skf_imx_8.network.enlight

import com.soltador.skf_imx_8.R

class GlobalFilesNetworkException : GlobalFilesException() {
    override val errorMessageId = R.string.enlight_network_error
}
