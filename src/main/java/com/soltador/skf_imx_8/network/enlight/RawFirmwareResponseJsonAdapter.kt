/*
 * Converts JSON objects to and from RawFirmwareResponse, whose seven fields are all required,
 * non-null strings. fromJson reads the object in one pass: it matches each key to an index in the
 * options table, reads the value through one shared String adapter, and skips keys it does not
 * know. Only after endObject does it build the result, so a missing key is reported at the end,
 * not while reading. toJson writes all seven keys in the same order as the table, and neither
 * direction accepts null.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RawFirmwareResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RawFirmwareResponse>() {

    /**
     * selectName returns the position of a name in this list, so the order here must match the
     * when branches 0 to 6. If a name is moved without changing its branch, the value is stored in
     * the wrong field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("filename", "version",
            "stage", "stageVersion", "packageUrl", "releaseNotesUrl", "releaseNotesContent")

    /**
     * This one String adapter reads and writes all seven fields, even though it is requested under
     * the name filename.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            setOf<Annotation>(), "filename")

    override fun toString(): String = "GeneratedJsonAdapter(" + "RawFirmwareResponse" + ")"

    override fun fromJson(reader: JsonReader): RawFirmwareResponse {
        // Every local starts as null so that the check after the loop can tell which keys never
        // appeared. If a key appears twice, the later value overwrites the earlier one.
        var filename: String? = null
        var version: String? = null
        var stage: String? = null
        var stageVersion: String? = null
        var packageUrl: String? = null
        var releaseNotesUrl: String? = null
        var releaseNotesContent: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here at once with unexpectedNull, which is a
                // different error from a key that is absent.
                0 -> filename = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filename",
                        "filename", reader)
                1 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
                        "version", reader)
                2 -> stage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stage",
                        "stage", reader)
                3 -> stageVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stageVersion",
                        "stageVersion", reader)
                4 -> packageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packageUrl",
                        "packageUrl", reader)
                5 -> releaseNotesUrl = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("releaseNotesUrl", "releaseNotesUrl", reader)
                6 -> releaseNotesContent = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("releaseNotesContent", "releaseNotesContent", reader)
                -1 -> {
                    // On -1 the unmatched name has not been consumed yet, so the name and then its
                    // value must both be skipped. Skipping only the value would leave the reader
                    // positioned on a name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Checks run in constructor argument order, so only the first absent field is reported.
        // For example, {"filename":"a"} fails on version.
        return RawFirmwareResponse(filename ?: throw Util.missingProperty("filename",
                "filename", reader), version ?: throw Util.missingProperty("version",
                "version", reader), stage ?: throw Util.missingProperty("stage",
                "stage", reader), stageVersion ?: throw Util.missingProperty("stageVersion",
                "stageVersion", reader), packageUrl ?: throw Util.missingProperty("packageUrl",
                "packageUrl", reader), releaseNotesUrl ?:
                throw Util.missingProperty("releaseNotesUrl", "releaseNotesUrl", reader),
                releaseNotesContent ?: throw Util.missingProperty("releaseNotesContent",
                        "releaseNotesContent", reader))
    }

    override fun toJson(writer: JsonWriter, value: RawFirmwareResponse?) {
        // A null value cannot be written as an object, so callers that need JSON null must wrap
        // this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is always written, in the same order as the options table.
        writer.beginObject()
        writer.name("filename")
        stringAdapter.toJson(writer, value.filename)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.name("stage")
        stringAdapter.toJson(writer, value.stage)
        writer.name("stageVersion")
        stringAdapter.toJson(writer, value.stageVersion)
        writer.name("packageUrl")
        stringAdapter.toJson(writer, value.packageUrl)
        writer.name("releaseNotesUrl")
        stringAdapter.toJson(writer, value.releaseNotesUrl)
        writer.name("releaseNotesContent")
        stringAdapter.toJson(writer, value.releaseNotesContent)
        writer.endObject()
    }
}
