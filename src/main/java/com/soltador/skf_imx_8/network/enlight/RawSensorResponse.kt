package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonClass

/**
 * The property names are the JSON keys verbatim, case included. Every field is a non-null String,
 * so a missing or null field fails parsing.
 */
@JsonClass(generateAdapter = true)
data class RawSensorResponse(
    var Name: String,
    var Type: String,
    var AccSensitivity:String,
    var AccBiasMin:String,
    var AccBiasMax:String,
    var TempOffset:String,
    var TempScale:String,
    var TempMin:String,
    var TempMax:String,
    var AccScale:String,
    var TempBiasMin:String,
    var TempBiasMax:String,
)
