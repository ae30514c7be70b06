/*
 * Reads and writes InitiateForgotPasswordRequestBody as a JSON object with a single username key.
 * Reading matches key names against a prebuilt options table, skips unknown keys and rejects a
 * username that is null or missing. Writing emits that one key and refuses a null value.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class InitiateForgotPasswordRequestBodyJsonAdapter(moshi: Moshi) :
    JsonAdapter<InitiateForgotPasswordRequestBody>() {
    /**
     * selectName returns 0 for "username" and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("username")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        kotlin.collections.emptySet(), "username")

    override fun toString(): String {
        return buildString(55) {
            append("GeneratedJsonAdapter(").append("InitiateForgotPasswordRequestBody")
                .append(')')
        }
    }

    override fun fromJson(reader: JsonReader): InitiateForgotPasswordRequestBody {
        var username: kotlin.String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit "username": null fails here, before the missing-property check
                    // is reached.
                    username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "username", "username", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Throws only when no username key appeared at all, for example for {}.
        return InitiateForgotPasswordRequestBody(
            username = username ?: throw Util.missingProperty("username", "username", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: InitiateForgotPasswordRequestBody?) {
        // Null values have to go through nullSafe(), which writes a JSON null instead.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("username")
        stringAdapter.toJson(writer, value.username)
        writer.endObject()
    }
}
