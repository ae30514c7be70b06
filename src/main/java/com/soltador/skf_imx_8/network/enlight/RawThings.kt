/*
 * Describes a JSON payload holding an optional list of things, each with ids, a content URL, a
 * Date and metadata carrying a file name. Moshi has no built-in Date adapter, so decoding
 * lastModified needs one registered on the Moshi instance.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class RawThings(val things: List<RawThing>?) {

    @JsonClass(generateAdapter = true)
    data class RawThing(
        val fileId: String,
        val contentUrl: String,
        val nodeId: String,
        val lastModified: Date,
        val metadata: RawMetadata
    ) {

        @JsonClass(generateAdapter = true)
        data class RawMetadata(
            val fileName: String
        )
    }
}
