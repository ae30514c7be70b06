/*
 * Network failure error whose message is the network-error string resource.
 */
package com.soltador.skf_imx_8.network.enlight

import com.soltador.skf_imx_8.R

class EnlightNetworkException : EnlightException() {
    override val errorMessageId: Int = R.string.enlight_network_error
}
