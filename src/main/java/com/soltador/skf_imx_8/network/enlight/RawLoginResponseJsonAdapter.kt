/*
 * Converts the top-level login JSON object to and from RawLoginResponse, handing the nested "data"
 * value to the RawData adapter looked up from Moshi. Reading matches names through the prebuilt
 * options and skips unknown keys along with their values. It requires "data" to be present and
 * non-null. Writing emits exactly that one key.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class RawLoginResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RawLoginResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data")

  private val rawDataAdapter: JsonAdapter<RawLoginResponse.RawData> =
      moshi.adapter<RawLoginResponse.RawData>(RawLoginResponse.RawData::class.java, emptySet(),
      "data")

  override fun toString(): String = "GeneratedJsonAdapter(" + "RawLoginResponse" + ")"

  override fun fromJson(reader: JsonReader): RawLoginResponse {
    var data: RawLoginResponse.RawData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit "data": null fails here at once, instead of leaving data unset until the
        // end.
        0 -> data = rawDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data",
            "data", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This runs after endObject, so input like {"other":1} is consumed fully before
    // missingProperty is thrown.
    return RawLoginResponse(
        data = data ?: throw Util.missingProperty("data", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: RawLoginResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    rawDataAdapter.toJson(writer, value.data)
    writer.endObject()
  }
}
