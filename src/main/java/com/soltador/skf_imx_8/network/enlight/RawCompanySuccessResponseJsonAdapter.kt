/*
 * Converts between JSON and RawCompanySuccessResponse by reading the outer object, handing the
 * value under "node" to a CompanyData adapter obtained from Moshi, and skipping every other key.
 * Reading fails if node is absent or null, and writing emits exactly one node field and rejects a
 * null value.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RawCompanySuccessResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RawCompanySuccessResponse>() {
  /**
   * selectName matches each key against this table and returns its index: 0 for node, or -1 for
   * any unlisted key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("node")

  private val companyDataAdapter: JsonAdapter<RawCompanySuccessResponse.CompanyData> =
      moshi.adapter(RawCompanySuccessResponse.CompanyData::class.java, emptySet(), "node")

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("RawCompanySuccessResponse").append(')') }

  override fun fromJson(reader: JsonReader): RawCompanySuccessResponse {
    var node: RawCompanySuccessResponse.CompanyData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If node appears twice, the later value replaces the earlier one.
        0 -> node = companyDataAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("node", "node", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards a nested object or array whole, so the reader stays aligned on the
          // next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing node throws only here, after endObject, so the whole object has been consumed
    // before the error.
    return RawCompanySuccessResponse(
        node = node ?: throw Util.missingProperty("node", "node", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: RawCompanySuccessResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("node")
    companyDataAdapter.toJson(writer, value.node)
    writer.endObject()
  }
}
