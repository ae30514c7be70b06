/*
 * Reset-password error for a wrong code; completeForgotPassword maps "incorrect verification code"
 * here.
 */
package com.soltador.skf_imx_8.network.enlight

import com.soltador.skf_imx_8.R

class EnlightResetPasswordIncorrectCodeException : EnlightException() {
    override val errorMessageId: Int
        get() = R.string.enlight_reset_password_incorrect_code
}
