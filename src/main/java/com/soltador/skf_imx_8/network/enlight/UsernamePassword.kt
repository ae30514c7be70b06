/*
 * Holds a username and password pair that UsernamePasswordJsonAdapter converts to and from JSON.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UsernamePassword(val username: String, val password: String)
