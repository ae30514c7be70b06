/*
 * Moshi adapter that turns ActivationRequestBody.ActivationProperties into a one-field JSON object
 * and back. Reading scans every name, keeps the last value of newPassword and skips the rest, then
 * fails if newPassword is null or absent. Writing emits just that one field.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ActivationRequestBody_ActivationPropertiesJsonAdapter(moshi: Moshi) :
        JsonAdapter<ActivationRequestBody.ActivationProperties>() {
    private val options: JsonReader.Options = JsonReader.Options.of("newPassword")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "newPassword")

    override fun toString(): String = "GeneratedJsonAdapter(ActivationRequestBody.ActivationProperties)"

    override fun fromJson(reader: JsonReader): ActivationRequestBody.ActivationProperties {
        var newPassword: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Only index 0 exists, so any other name, such as a stray "oldPassword", is skipped
            // along with its value.
            when (reader.selectName(options)) {
                0 -> newPassword = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("newPassword", "newPassword", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An empty object {} reaches this point with newPassword still null and throws a
        // missing-property error.
        return ActivationRequestBody.ActivationProperties(
                newPassword = newPassword ?: throw Util.missingProperty("newPassword", "newPassword", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ActivationRequestBody.ActivationProperties?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("newPassword")
        // The password is written exactly as given, with no masking.
        stringAdapter.toJson(writer, value.newPassword)
        writer.endObject()
    }
}
