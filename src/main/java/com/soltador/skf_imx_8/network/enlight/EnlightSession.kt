/*
 * Holds a signed-in user with refresh, identity and access tokens and an expiry date; Serializable
 * so Java serialization can store it.
 */
package com.soltador.skf_imx_8.network.enlight

import java.io.Serializable
import java.util.Date

const val SESSION_DURATION_DAYS = 14

data class EnlightSession(
    val user: EnlightUser,
    val refreshToken: String,
    val identityToken: String,
    val accessToken: String,
    val expiryDate: Date) : Serializable
