/*
 * Converts CredentialsRefreshToken to and from a JSON object with one non-null refreshToken
 * string. fromJson fills a local as it scans and builds the object after endObject. A missing key
 * fails with a missing-property error, and a null value fails with an unexpected-null error.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CredentialsRefreshTokenJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CredentialsRefreshToken>() {
    private val options: JsonReader.Options = JsonReader.Options.of("refreshToken")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "refreshToken")

    /**
     * Capacity 45 matches the output: 21 for the prefix, 23 for the class name and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("CredentialsRefreshToken").append(')')
    }

    override fun fromJson(reader: JsonReader): CredentialsRefreshToken {
        var refreshToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 for refreshToken, the only option, and -1 for any other key;
            // that key's name and value are then skipped whole, nested content included.
            when (reader.selectName(options)) {
                0 -> refreshToken = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("refreshToken", "refreshToken", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CredentialsRefreshToken(
            refreshToken = refreshToken ?: throw Util.missingProperty("refreshToken",
                    "refreshToken", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CredentialsRefreshToken?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("refreshToken")
        stringAdapter.toJson(writer, value.refreshToken)
        writer.endObject()
    }
}
