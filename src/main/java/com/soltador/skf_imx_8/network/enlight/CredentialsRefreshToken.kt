/*
 * Request body holding one refresh token, converted to JSON by its generated adapter.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CredentialsRefreshToken (
    val refreshToken: String
)
