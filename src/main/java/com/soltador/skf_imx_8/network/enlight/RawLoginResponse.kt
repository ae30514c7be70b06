/*
 * Models a login reply whose data may carry tokens, a challenge, both or neither, and flattens
 * those nested fields into getters that yield null whenever the enclosing part is absent.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonClass

/**
 * The API response classes.
 */
@JsonClass(generateAdapter = true)
data class RawLoginResponse(val data: RawData) {
    @JsonClass(generateAdapter = true)
    data class RawData(val tokens: RawTokens?, val challenge: RawChallenge?) {
        @JsonClass(generateAdapter = true)
        data class RawTokens(val accessToken: String, val identityToken: String, val refreshToken: String?)

        @JsonClass(generateAdapter = true)
        data class RawChallenge(val id: String, val type: String)
    }

    val identityToken: String? get() = data.tokens?.identityToken
    /**
     * This can be null even when tokens exist, because RawTokens declares refreshToken nullable.
     */
    val refreshToken: String? get() = data.tokens?.refreshToken
    val accessToken: String? get() = data.tokens?.accessToken
    val challengeId: String? get() = data.challenge?.id
}
