/*
 * Converts CompanyData to and from a JSON object with keys id, label and tags. Both id and label
 * go through a String adapter and must be present and non-null. A null for tags is accepted, so an
 * absent tags and an explicit null both end up as null. Keys not in the options table are skipped,
 * and writing names all three keys in a fixed order.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RawCompanySuccessResponse_CompanyDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RawCompanySuccessResponse.CompanyData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "label", "tags")

  /**
   * id and label share this one adapter, and each is read and written through it.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * A JSON null for tags is kept, whereas the same null for id or label becomes an unexpectedNull
   * error below.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "tags")

  override fun toString(): String = buildString(59) {
      append("GeneratedJsonAdapter(").append("RawCompanySuccessResponse.CompanyData").append(')') }

  override fun fromJson(reader: JsonReader): RawCompanySuccessResponse.CompanyData {
    var id: String? = null
    var label: String? = null
    var tags: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Example: {"id":null} throws unexpectedNull naming id, while leaving id out entirely
        // throws missingProperty after the loop.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> label = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("label", "label", reader)
        2 -> tags = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // tags needs no check here because CompanyData declares it nullable.
    return RawCompanySuccessResponse.CompanyData(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        label = label ?: throw Util.missingProperty("label", "label", reader),
        tags = tags
    )
  }

  override fun toJson(writer: JsonWriter, value: RawCompanySuccessResponse.CompanyData?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("label")
    stringAdapter.toJson(writer, value.label)
    writer.name("tags")
    nullableStringAdapter.toJson(writer, value.tags)
    writer.endObject()
  }
}
