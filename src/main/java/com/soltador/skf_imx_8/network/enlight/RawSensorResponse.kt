package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The JSON keys are the property names capitalised (@Json). Every field is a non-null String,
 * so a missing or null field fails parsing.
 */
@JsonClass(generateAdapter = true)
data class RawSensorResponse(
    @Json(name = "Name") var name: String,
    @Json(name = "Type") var type: String,
    @Json(name = "AccSensitivity") var accSensitivity: String,
    @Json(name = "AccBiasMin") var accBiasMin: String,
    @Json(name = "AccBiasMax") var accBiasMax: String,
    @Json(name = "TempOffset") var tempOffset: String,
    @Json(name = "TempScale") var tempScale: String,
    @Json(name = "TempMin") var tempMin: String,
    @Json(name = "TempMax") var tempMax: String,
    @Json(name = "AccScale") var accScale: String,
    @Json(name = "TempBiasMin") var tempBiasMin: String,
    @Json(name = "TempBiasMax") var tempBiasMax: String,
)
