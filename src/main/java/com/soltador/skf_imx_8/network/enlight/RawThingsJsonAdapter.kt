/*
 * Reads and writes a RawThings object whose only recognised key is "things". It delegates that
 * value to a list adapter for RawThing obtained from Moshi, and skips every other key. Unlike the
 * sensor adapter, a missing or null "things" is accepted and yields a null list.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Moshi adapter for [RawThings]
 */
class RawThingsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RawThings>() {

    private val options: JsonReader.Options = JsonReader.Options.of("things")
    /**
     * The element type is RawThing, so decoding each list item relies on whichever adapter Moshi
     * provides for RawThing.
     */
    private val nullableListOfRawThingAdapter: JsonAdapter<List<RawThings.RawThing>?> = moshi.adapter(
        Types.newParameterizedType(
            MutableList::class.java,
            RawThings.RawThing::class.java
        ),
        emptySet(),
        "things"
    )

    override fun toString(): String = "GeneratedJsonAdapter(${"RawThings"})"

    override fun fromJson(reader: JsonReader): RawThings {
        var things: List<RawThings.RawThing>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null or an absent key both leave things as null; no missingProperty check
                // follows.
                0 -> things = nullableListOfRawThingAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return RawThings(
            things = things
        )
    }

    override fun toJson(writer: JsonWriter, value: RawThings?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("things")
        // The key is always written, but when things is null, whether the pair appears in the
        // output depends on the writer's serializeNulls setting.
        nullableListOfRawThingAdapter.toJson(writer, value.things)
        writer.endObject()
    }
}
