/*
 * Converts the JSON object that holds login tokens to and from RawLoginResponse.RawData.RawTokens.
 * fromJson reads the object once, matches each key to an index in options, and builds the value
 * only after endObject. toJson writes all three keys in a fixed order. accessToken and
 * identityToken go through a non-null string adapter, and refreshToken goes through a nullable
 * one.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RawLoginResponse_RawData_RawTokensJsonAdapter(moshi: Moshi) :
    JsonAdapter<RawLoginResponse.RawData.RawTokens>() {
  /**
   * The index order here must match the when branches in fromJson: 0 is accessToken, 1 is
   * identityToken and 2 is refreshToken.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("accessToken", "identityToken",
      "refreshToken")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "accessToken")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "refreshToken")

  public override fun toString(): String = buildString(56) {
      append("GeneratedJsonAdapter(").append("RawLoginResponse.RawData.RawTokens").append(')') }

  public override fun fromJson(reader: JsonReader): RawLoginResponse.RawData.RawTokens {
    var accessToken: String? = null
    var identityToken: String? = null
    var refreshToken: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          accessToken = stringAdapter.fromJson(reader)
          // An explicit JSON null fails here at once. An absent key is only caught after
          // endObject, when the object is built.
          if (accessToken == null) {
            throw Util.unexpectedNull("accessToken", "accessToken", reader)
          }
        }
        1 -> {
          identityToken = stringAdapter.fromJson(reader)
          if (identityToken == null) {
            throw Util.unexpectedNull("identityToken", "identityToken", reader)
          }
        }
        // Both a JSON null and an absent key leave refreshToken null.
        2 -> refreshToken = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Discards the unknown key and its whole value, including any nested object or array.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If a key appears twice, the last value wins, because each branch overwrites its variable.
    return RawLoginResponse.RawData.RawTokens(
        accessToken = accessToken ?: throw Util.missingProperty("accessToken", "accessToken",
            reader),
        identityToken = identityToken ?: throw Util.missingProperty("identityToken",
            "identityToken", reader),
        refreshToken = refreshToken
    )
  }

  public override fun toJson(writer: JsonWriter, value: RawLoginResponse.RawData.RawTokens?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("accessToken")
    stringAdapter.toJson(writer, value.accessToken)
    writer.name("identityToken")
    stringAdapter.toJson(writer, value.identityToken)
    writer.name("refreshToken")
    nullableStringAdapter.toJson(writer, value.refreshToken)
    writer.endObject()
  }
}
