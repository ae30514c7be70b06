/*
 * Login error whose message is the no-IMx-account string resource.
 */
package com.soltador.skf_imx_8.network.enlight

import com.soltador.skf_imx_8.R

class EnlightNoIMxManagerAccountException : EnlightException() {
    override val errorMessageId: Int = R.string.enlight_login_no_imx_account
}
