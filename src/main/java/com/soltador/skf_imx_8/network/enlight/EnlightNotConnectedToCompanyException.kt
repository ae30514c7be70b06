/*
 * Login error shown with the not-connected-to-company string resource for display.
 */
package com.soltador.skf_imx_8.network.enlight

import com.soltador.skf_imx_8.R

class EnlightNotConnectedToCompanyException : EnlightException() {
    override val errorMessageId: Int = R.string.enlight_login_not_connected_to_company
}
