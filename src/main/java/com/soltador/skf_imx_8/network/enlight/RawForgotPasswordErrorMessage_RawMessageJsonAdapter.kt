/*
 * Reads and writes the inner {"message":"..."} object of a forgot-password error. The message
 * string must be present and non-null, and other keys are skipped.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RawForgotPasswordErrorMessage_RawMessageJsonAdapter(moshi: Moshi) :
        JsonAdapter<RawForgotPasswordErrorMessage.RawMessage>() {

    /**
     * Index 0 here corresponds to the single when branch below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("message")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            setOf<Annotation>(), "message")

    override fun toString(): String = "GeneratedJsonAdapter(" +
            "RawForgotPasswordErrorMessage.RawMessage" + ")"

    override fun fromJson(reader: JsonReader): RawForgotPasswordErrorMessage.RawMessage {
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null message throws at once, separately from the check for an absent key.
                0 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                        "message", reader)
                -1 -> {
                    // The name is skipped before the value because selectName leaves an unmatched
                    // name unread.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"code":1} has no message key, so message stays null and missingProperty is
        // thrown.
        return RawForgotPasswordErrorMessage.RawMessage(message ?: throw Util.missingProperty("message",
                "message", reader))
    }

    override fun toJson(writer: JsonWriter, value: RawForgotPasswordErrorMessage.RawMessage?) {
        // A null value is rejected before any output is written.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.endObject()
    }
}
