/*
 * Reads and writes RawChallenge, whose "id" and "type" are both required strings. One string
 * adapter from Moshi serves both keys. A key given as JSON null throws unexpectedNull as soon as
 * it is read. A key never seen throws missingProperty once the object has ended. Unknown keys are
 * skipped along with their values.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class RawLoginResponse_RawData_RawChallengeJsonAdapter(moshi: Moshi) : JsonAdapter<RawLoginResponse.RawData.RawChallenge>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "type")

  /**
   * Although it is looked up under the name "id", this adapter also reads and writes "type".
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  override fun toString(): String = "GeneratedJsonAdapter(" + "RawLoginResponse.RawData.RawChallenge" + ")"

  override fun fromJson(reader: JsonReader): RawLoginResponse.RawData.RawChallenge {
    var id: String? = null
    var type: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
            reader)
        1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
            "type", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"type":"x"} the missing id is reported, because the id argument is evaluated before
    // type.
    return RawLoginResponse.RawData.RawChallenge(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: RawLoginResponse.RawData.RawChallenge?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.endObject()
  }
}
