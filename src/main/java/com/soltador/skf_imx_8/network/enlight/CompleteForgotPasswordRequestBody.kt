/*
 * Request body of a username, password and code, converted to JSON by its generated adapter.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CompleteForgotPasswordRequestBody (
    val username: String,
    val password: String,
    val code: String
)
