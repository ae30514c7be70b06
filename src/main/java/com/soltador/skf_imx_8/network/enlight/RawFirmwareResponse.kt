/*
 * Holds seven required, mutable string fields describing a firmware package, read from JSON
 * through Moshi.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RawFirmwareResponse (
    var filename: String,
    var version: String,
    var stage: String,
    var stageVersion: String,
    var packageUrl: String,
    var releaseNotesUrl: String,
    var releaseNotesContent: String,
)
