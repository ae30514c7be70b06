/*
 * Converts a RawThings.RawThing to and from a JSON object with five required fields. Every field
 * is non-null, and each value is handed to an adapter taken from the Moshi instance given to the
 * constructor. On reading, fields may arrive in any order and are gathered into nullable locals;
 * the object is built only after the closing brace. On writing, all five fields go out in a fixed
 * order. Construction fails unless Moshi can supply adapters for Date and RawMetadata.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

public class RawThings_RawThingJsonAdapter(moshi: Moshi) : JsonAdapter<RawThings.RawThing>() {
    /**
     * The position of each name here is the index selectName returns, so this order must match the
     * numbered branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fileId", "contentUrl",
            "nodeId", "lastModified", "metadata")

    /**
     * This single String adapter serves fileId, contentUrl and nodeId.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "fileId")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
            "lastModified")

    private val rawMetadataAdapter: JsonAdapter<RawThings.RawThing.RawMetadata> =
            moshi.adapter(RawThings.RawThing.RawMetadata::class.java, emptySet(), "metadata")

    override fun toString(): String {
        val sb = StringBuilder(40)
        sb.append("GeneratedJsonAdapter(").append("RawThings.RawThing").append(')')
        return sb.toString()
    }

    /**
     * An explicit JSON null fails at once with unexpectedNull, while an absent key fails only
     * after endObject with missingProperty. For example, {"fileId":null} throws on that value. A
     * repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): RawThings.RawThing {
        var fileId: String? = null
        var contentUrl: String? = null
        var nodeId: String? = null
        var lastModified: Date? = null
        var metadata: RawThings.RawThing.RawMetadata? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when(reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and the value must be skipped, so the reader stops at the next
                    // name or at the end of the object.
                    reader.skipValue()
                }
                0 -> fileId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileId",
                        "fileId", reader)
                1 -> contentUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentUrl",
                        "contentUrl", reader)
                2 -> nodeId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nodeId",
                        "nodeId", reader)
                3 -> lastModified = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastModified",
                        "lastModified", reader)
                4 -> metadata = rawMetadataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("metadata",
                        "metadata", reader)
            }
        }
        reader.endObject()
        // Arguments are evaluated in order, so if several fields are missing, the error names the
        // first of them here. For an empty object {}, that is fileId.
        return RawThings.RawThing(
                fileId = fileId ?: throw Util.missingProperty("fileId", "fileId", reader),
                contentUrl = contentUrl ?: throw Util.missingProperty("contentUrl", "contentUrl",
                        reader),
                nodeId = nodeId ?: throw Util.missingProperty("nodeId", "nodeId", reader),
                lastModified = lastModified ?: throw Util.missingProperty("lastModified",
                        "lastModified", reader),
                metadata = metadata ?: throw Util.missingProperty("metadata", "metadata", reader)
                )
    }

    /**
     * A null value is rejected instead of being written as JSON null. Nullable callers have to
     * wrap this adapter themselves.
     */
    override fun toJson(writer: JsonWriter, value: RawThings.RawThing?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fileId")
        stringAdapter.toJson(writer, value.fileId)
        writer.name("contentUrl")
        stringAdapter.toJson(writer, value.contentUrl)
        writer.name("nodeId")
        stringAdapter.toJson(writer, value.nodeId)
        writer.name("lastModified")
        dateAdapter.toJson(writer, value.lastModified)
        writer.name("metadata")
        rawMetadataAdapter.toJson(writer, value.metadata)
        writer.endObject()
    }
}
