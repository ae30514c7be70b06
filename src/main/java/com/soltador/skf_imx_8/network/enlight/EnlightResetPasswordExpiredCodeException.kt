/*
 * Reset-password error for an expired code; its getter returns the message id on each access.
 */
package com.soltador.skf_imx_8.network.enlight

import com.soltador.skf_imx_8.R

class EnlightResetPasswordExpiredCodeException : EnlightException() {
    override val errorMessageId: Int
        get() = R.string.enlight_reset_password_expired_code
}
