/*
 * A login challenge error that carries its challengeId but shows the generic unknown-error text.
 */
package com.soltador.skf_imx_8.network.enlight

import com.soltador.skf_imx_8.R

class EnlightChallengeException(val challengeId: String) : EnlightException() {
    override val errorMessageId: Int = R.string.enlight_unknown_error
}
