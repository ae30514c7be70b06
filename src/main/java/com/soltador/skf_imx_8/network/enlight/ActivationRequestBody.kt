/*
 * JSON body for completing sign-in with a new password; type defaults to NEW_PASSWORD_REQUIRED
 * when the caller omits it.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ActivationRequestBody(val id: String, val properties: ActivationProperties, val username: String,
        val type: String = "NEW_PASSWORD_REQUIRED") {

    @JsonClass(generateAdapter = true)
    data class ActivationProperties(val newPassword: String)
}
