/*
 * Moshi adapter that turns ActivationRequestBody into JSON and back, written in the style of
 * Moshi's generated adapters. Reading walks the object's names against a fixed option table, keeps
 * the last value seen for each name and skips unknown names. Only after the whole object is read
 * does it build the body, and it fails if id, properties or username is absent or null. Writing
 * emits all four fields in a fixed order.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ActivationRequestBodyJsonAdapter(moshi: Moshi) : JsonAdapter<ActivationRequestBody>() {
    /**
     * Option indices 0 to 3 must match the when branches in fromJson, so reordering these names
     * would swap fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "properties",
            "username", "type")
    /**
     * This one String adapter serves id, username and type alike.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "id")
    private val activationPropertiesAdapter: JsonAdapter<ActivationRequestBody.ActivationProperties> =
            moshi.adapter(ActivationRequestBody.ActivationProperties::class.java, emptySet(),
                    "properties")

    override fun toString(): String = "GeneratedJsonAdapter(ActivationRequestBody)"

    override fun fromJson(reader: JsonReader): ActivationRequestBody {
        var id: String? = null
        var properties: ActivationRequestBody.ActivationProperties? = null
        var username: String? = null
        var type: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for any listed field throws at once rather than falling back, and a
                // repeated name overwrites the earlier value.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> properties = activationPropertiesAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("properties", "properties", reader)
                2 -> username = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("username", "username", reader)
                3 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing type falls back to NEW_PASSWORD_REQUIRED, matching the constructor default,
        // but the other three are required. For example, {"id":"a","username":"b"} fails on
        // properties.
        return ActivationRequestBody(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                properties = properties ?: throw Util.missingProperty("properties", "properties", reader),
                username = username ?: throw Util.missingProperty("username", "username", reader),
                type = type ?: "NEW_PASSWORD_REQUIRED"
        )
    }

    override fun toJson(writer: JsonWriter, value: ActivationRequestBody?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("properties")
        activationPropertiesAdapter.toJson(writer, value.properties)
        writer.name("username")
        stringAdapter.toJson(writer, value.username)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.endObject()
    }
}
