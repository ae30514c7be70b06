/*
 * Converts RawThings.RawThing.RawMetadata to and from a JSON object whose single required field,
 * fileName, is a non-null string. Unknown keys are skipped on reading. A null value or a null
 * fileName throws an exception rather than producing a partial object.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RawThings_RawThing_RawMetadataJsonAdapter(moshi: Moshi) :
        JsonAdapter<RawThings.RawThing.RawMetadata>() {
    /**
     * Index 0 of these options is the fileName branch in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fileName")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "fileName")

    override fun toString(): String {
        val sb = StringBuilder(52)
        sb.append("GeneratedJsonAdapter(").append("RawThings.RawThing.RawMetadata").append(')')
        return sb.toString()
    }

    /**
     * A key that is present with a null value throws at once. A key that is absent throws only
     * after the whole object has been read. If fileName repeats, the last value wins.
     */
    override fun fromJson(reader: JsonReader): RawThings.RawThing.RawMetadata {
        var fileName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when(reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name keeps the reader aligned on the next
                    // name.
                    reader.skipValue()
                }
                0 -> fileName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileName",
                        "fileName", reader)
            }
        }
        reader.endObject()
        return RawThings.RawThing.RawMetadata(
                fileName = fileName ?: throw Util.missingProperty("fileName", "fileName", reader)
                )
    }

    /**
     * Writes exactly one field. A null value throws NullPointerException.
     */
    override fun toJson(writer: JsonWriter, value: RawThings.RawThing.RawMetadata?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fileName")
        stringAdapter.toJson(writer, value.fileName)
        writer.endObject()
    }
}
