/*
 * Converts CompleteForgotPasswordRequestBody to and from a JSON object whose three keys are
 * username, password and code, each a non-null string. Reading scans the object once and stores
 * each matched value in a local. The body is built only after endObject, so a key that never
 * appeared can be reported by name. Writing emits the three keys in a fixed order through one
 * shared string adapter.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CompleteForgotPasswordRequestBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CompleteForgotPasswordRequestBody>() {
    /**
     * The key order here fixes the indexes 0, 1 and 2 that selectName returns and the when
     * branches in fromJson expect; reordering one without the other swaps fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("username", "password", "code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "username")

    /**
     * Capacity 55 is the exact output length: 21 for the prefix, 33 for the class name and 1 for
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(55) {
        append("GeneratedJsonAdapter(").append("CompleteForgotPasswordRequestBody")
        append(')')
    }

    override fun fromJson(reader: JsonReader): CompleteForgotPasswordRequestBody {
        var username: String? = null
        var password: String? = null
        var code: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a known key fails at once, while a repeated key just overwrites
                // the earlier value.
                0 -> username = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("username", "username", reader)
                1 -> password = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("password", "password", reader)
                2 -> code = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("code", "code", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that was never seen leaves its local null, so construction throws a
        // missing-property error naming that key.
        return CompleteForgotPasswordRequestBody(
            username = username ?: throw Util.missingProperty("username", "username", reader),
            password = password ?: throw Util.missingProperty("password", "password", reader),
            code = code ?: throw Util.missingProperty("code", "code", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CompleteForgotPasswordRequestBody?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("username")
        stringAdapter.toJson(writer, value.username)
        writer.name("password")
        stringAdapter.toJson(writer, value.password)
        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.endObject()
    }
}
