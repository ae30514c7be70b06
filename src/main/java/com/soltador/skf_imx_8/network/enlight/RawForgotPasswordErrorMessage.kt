/*
 * Models an error body shaped as {"error":{"message":"..."}}, where both levels are required and
 * non-null.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RawForgotPasswordErrorMessage(
        val error: RawMessage,
) {
    @JsonClass(generateAdapter = true)
    data class RawMessage(
            val message: String,
    )
}
