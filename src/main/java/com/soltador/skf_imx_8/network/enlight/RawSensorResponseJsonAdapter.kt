/*
 * Converts between a JSON object with twelve capitalised string keys and a RawSensorResponse whose
 * every property is a non-null String. fromJson reads keys in any order and matches each one
 * against the options table by position. It skips keys it does not know and fails unless all
 * twelve keys are present and non-null. toJson writes all twelve back in one fixed order. A single
 * String adapter, resolved once in the constructor, encodes and decodes every field.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [RawSensorResponse]
 */
internal class RawSensorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RawSensorResponse>() {
    /**
     * selectName returns the index of a matched name in this list, and the when branches in
     * fromJson depend on that index. For example, "TempMin" is at index 7, so branch 7 assigns
     * tempMin. Reordering or inserting a name here means renumbering those branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "Name",
        "Type",
        "AccSensitivity",
        "AccBiasMin",
        "AccBiasMax",
        "TempOffset",
        "TempScale",
        "TempMin",
        "TempMax",
        "AccScale",
        "TempBiasMin",
        "TempBiasMax"
    )
    /**
     * Every field is a plain String, so one adapter serves all twelve. The "Name" argument only
     * labels errors raised while Moshi looks up the adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "Name"
    )

    override fun toString(): String = "GeneratedJsonAdapter(${"RawSensorResponse"})"

    override fun fromJson(reader: JsonReader): RawSensorResponse {
        // Each local starts as null so that after the loop a null means the key never appeared,
        // which the constructor call below turns into an error.
        var name: String? = null
        var type: String? = null
        var accSensitivity: String? = null
        var accBiasMin: String? = null
        var accBiasMax: String? = null
        var tempOffset: String? = null
        var tempScale: String? = null
        var tempMin: String? = null
        var tempMax: String? = null
        var accScale: String? = null
        var tempBiasMin: String? = null
        var tempBiasMax: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed together with their values, whether scalar, array
                    // or object, so extra fields in the payload do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A key that is present with an explicit JSON null fails here with a
                    // JsonDataException. That is a different error from an absent key, which is
                    // caught after the loop. If a key repeats, the later value overwrites the
                    // earlier one.
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("Name",
                        "Name", reader)
                }
                1 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("Type",
                        "Type", reader)
                }
                2 -> {
                    accSensitivity = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "AccSensitivity", "AccSensitivity", reader)
                }
                3 -> {
                    accBiasMin = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "AccBiasMin", "AccBiasMin", reader)
                }
                4 -> {
                    accBiasMax = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "AccBiasMax", "AccBiasMax", reader)
                }
                5 -> {
                    tempOffset = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "TempOffset", "TempOffset", reader)
                }
                6 -> {
                    tempScale = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "TempScale", "TempScale", reader)
                }
                7 -> {
                    tempMin = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "TempMin", "TempMin", reader)
                }
                8 -> {
                    tempMax = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "TempMax", "TempMax", reader)
                }
                9 -> {
                    accScale = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "AccScale", "AccScale", reader)
                }
                10 -> {
                    tempBiasMin = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "TempBiasMin", "TempBiasMin", reader)
                }
                11 -> {
                    tempBiasMax = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "TempBiasMax", "TempBiasMax", reader)
                }
            }
        }
        // The object must close here; anything left unread inside it would make the reader throw.
        reader.endObject()
        // Any key that never appeared throws missingProperty, naming the JSON key. For example, an
        // object with eleven valid keys but no "TempBiasMax" parses fully and then fails on that
        // last argument.
        return RawSensorResponse(
            name = name ?: throw Util.missingProperty("Name", "Name", reader),
            type = type ?: throw Util.missingProperty("Type", "Type", reader),
            accSensitivity = accSensitivity ?: throw Util.missingProperty("AccSensitivity",
                "AccSensitivity", reader),
            accBiasMin = accBiasMin ?: throw Util.missingProperty("AccBiasMin", "AccBiasMin",
                reader),
            accBiasMax = accBiasMax ?: throw Util.missingProperty("AccBiasMax", "AccBiasMax",
                reader),
            tempOffset = tempOffset ?: throw Util.missingProperty("TempOffset", "TempOffset",
                reader),
            tempScale = tempScale ?: throw Util.missingProperty("TempScale", "TempScale", reader),
            tempMin = tempMin ?: throw Util.missingProperty("TempMin", "TempMin", reader),
            tempMax = tempMax ?: throw Util.missingProperty("TempMax", "TempMax", reader),
            accScale = accScale ?: throw Util.missingProperty("AccScale", "AccScale", reader),
            tempBiasMin = tempBiasMin ?: throw Util.missingProperty("TempBiasMin", "TempBiasMin",
                reader),
            tempBiasMax = tempBiasMax ?: throw Util.missingProperty("TempBiasMax", "TempBiasMax",
                reader)
        )
    }

    /**
     * A null value is rejected outright; callers needing nullable output must wrap this adapter
     * with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: RawSensorResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Fields are written in the same order as the options table, and all twelve are always
        // emitted because none can be null.
        writer.beginObject()
        writer.name("Name")
        stringAdapter.toJson(writer, value.name)
        writer.name("Type")
        stringAdapter.toJson(writer, value.type)
        writer.name("AccSensitivity")
        stringAdapter.toJson(writer, value.accSensitivity)
        writer.name("AccBiasMin")
        stringAdapter.toJson(writer, value.accBiasMin)
        writer.name("AccBiasMax")
        stringAdapter.toJson(writer, value.accBiasMax)
        writer.name("TempOffset")
        stringAdapter.toJson(writer, value.tempOffset)
        writer.name("TempScale")
        stringAdapter.toJson(writer, value.tempScale)
        writer.name("TempMin")
        stringAdapter.toJson(writer, value.tempMin)
        writer.name("TempMax")
        stringAdapter.toJson(writer, value.tempMax)
        writer.name("AccScale")
        stringAdapter.toJson(writer, value.accScale)
        writer.name("TempBiasMin")
        stringAdapter.toJson(writer, value.tempBiasMin)
        writer.name("TempBiasMax")
        stringAdapter.toJson(writer, value.tempBiasMax)
        writer.endObject()
    }
}
