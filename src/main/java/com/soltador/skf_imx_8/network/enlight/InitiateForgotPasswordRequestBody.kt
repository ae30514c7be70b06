/*
 * Request body holding only the username, serialized by its generated Moshi adapter.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InitiateForgotPasswordRequestBody(val username: String)
