/*
 * Reads and writes RawData, delegating "tokens" and "challenge" to nullable adapters looked up
 * from Moshi. The index returned by selectName follows the order of options, and any unknown key
 * is skipped with its value. An absent key and an explicit null both end as a null field, so no
 * combination of the two entries is rejected at this level.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class RawLoginResponse_RawDataJsonAdapter(moshi: Moshi) : JsonAdapter<RawLoginResponse.RawData>() {
  /**
   * The order here fixes the indices matched in fromJson: 0 is tokens and 1 is challenge.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("tokens", "challenge")

  private val nullableRawTokensAdapter: JsonAdapter<RawLoginResponse.RawData.RawTokens?> =
      moshi.adapter<RawLoginResponse.RawData.RawTokens?>(RawLoginResponse.RawData.RawTokens::class.java,
      emptySet(), "tokens")

  private val nullableRawChallengeAdapter: JsonAdapter<RawLoginResponse.RawData.RawChallenge?> =
      moshi.adapter<RawLoginResponse.RawData.RawChallenge?>(RawLoginResponse.RawData.RawChallenge::class.java,
      emptySet(), "challenge")

  override fun toString(): String = "GeneratedJsonAdapter(" + "RawLoginResponse.RawData" + ")"

  override fun fromJson(reader: JsonReader): RawLoginResponse.RawData {
    var tokens: RawLoginResponse.RawData.RawTokens? = null
    var challenge: RawLoginResponse.RawData.RawChallenge? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If a key repeats, the last value read wins, for tokens and challenge alike.
        0 -> tokens = nullableRawTokensAdapter.fromJson(reader)
        1 -> challenge = nullableRawChallengeAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // No check runs here, so {} yields RawData(null, null) and the login getters all return null.
    return RawLoginResponse.RawData(
        tokens = tokens,
        challenge = challenge
    )
  }

  override fun toJson(writer: JsonWriter, value: RawLoginResponse.RawData?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tokens")
    nullableRawTokensAdapter.toJson(writer, value.tokens)
    writer.name("challenge")
    nullableRawChallengeAdapter.toJson(writer, value.challenge)
    writer.endObject()
  }
}
