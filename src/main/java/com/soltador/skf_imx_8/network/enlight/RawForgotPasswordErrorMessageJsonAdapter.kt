/*
 * Converts RawForgotPasswordErrorMessage to and from a JSON object with one "error" key. The
 * nested object is handed to a RawMessage adapter taken from Moshi, so this class only handles the
 * outer braces, unknown keys, and the null and missing checks for error.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RawForgotPasswordErrorMessageJsonAdapter(moshi: Moshi) : JsonAdapter<RawForgotPasswordErrorMessage>() {

    private val options: JsonReader.Options = JsonReader.Options.of("error")

    /**
     * The nested adapter is looked up once, when this adapter is built, and reused on every call.
     */
    private val rawMessageAdapter: JsonAdapter<RawForgotPasswordErrorMessage.RawMessage> =
            moshi.adapter<RawForgotPasswordErrorMessage.RawMessage>(RawForgotPasswordErrorMessage.RawMessage::class.java,
                    setOf<Annotation>(), "error")

    override fun toString(): String = "GeneratedJsonAdapter(" + "RawForgotPasswordErrorMessage" + ")"

    override fun fromJson(reader: JsonReader): RawForgotPasswordErrorMessage {
        var error: RawForgotPasswordErrorMessage.RawMessage? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for error throws here instead of leaving the field unset.
                0 -> error = rawMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("error",
                        "error", reader)
                -1 -> {
                    // Unknown keys are consumed as name then value, so extra fields in a response
                    // are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, an empty object {} reaches this point with error still null and throws
        // missingProperty.
        return RawForgotPasswordErrorMessage(error ?: throw Util.missingProperty("error", "error",
                reader))
    }

    override fun toJson(writer: JsonWriter, value: RawForgotPasswordErrorMessage?) {
        // Writing null is refused, and nullSafe() is the wrapper for nullable values.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("error")
        rawMessageAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}
