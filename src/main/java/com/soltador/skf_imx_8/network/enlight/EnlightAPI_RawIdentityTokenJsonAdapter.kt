/*
 * Converts an identity token's claims between JSON and EnlightAPI.RawIdentityToken with Moshi.
 * There are five string claims and a Long iat, and the JSON key "cognito:username" maps to the
 * property username. Reading accepts keys in any order and skips unknown keys. A null value or a
 * missing key throws, naming both the property and the JSON key. Writing emits all six keys in a
 * fixed order under the same names, so a written token reads back.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EnlightAPI_RawIdentityTokenJsonAdapter(moshi: Moshi) : JsonAdapter<EnlightAPI.RawIdentityToken>() {
  /**
   * selectName returns the index of the matching key here, so this order must match the 0–5
   * branches in fromJson; reordering these keys would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("enlightRoles", "enlightAccess",
      "enlightName", "enlightCompanyId", "cognito:username", "iat")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "enlightRoles")
  /**
   * The primitive long type makes iat a non-null JSON number.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "iat")

  override fun toString(): String {
    val sb = StringBuilder(49)
    sb.append("GeneratedJsonAdapter(").append("EnlightAPI.RawIdentityToken").append(')')
    return sb.toString()
  }

  override fun fromJson(reader: JsonReader): EnlightAPI.RawIdentityToken {
    var enlightRoles: String? = null
    var enlightAccess: String? = null
    var enlightName: String? = null
    var enlightCompanyId: String? = null
    var username: String? = null
    var iat: Long? = null
    reader.beginObject()
    // If a key appears twice, the later value overwrites the earlier one.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 ->
            enlightRoles = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enlightRoles", "enlightRoles", reader)
        1 ->
            enlightAccess = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enlightAccess", "enlightAccess", reader)
        2 ->
            enlightName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enlightName", "enlightName", reader)
        3 ->
            enlightCompanyId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enlightCompanyId", "enlightCompanyId", reader)
        // The JSON key differs from the property name, so errors report both "username" and
        // "cognito:username".
        4 ->
            username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username", "cognito:username", reader)
        5 ->
            iat = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("iat", "iat", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any claim absent from the object throws here, after the whole object has been consumed.
    val _result = EnlightAPI.RawIdentityToken(
        enlightRoles = enlightRoles ?: throw Util.missingProperty("enlightRoles", "enlightRoles", reader),
        enlightAccess = enlightAccess ?: throw Util.missingProperty("enlightAccess", "enlightAccess", reader),
        enlightName = enlightName ?: throw Util.missingProperty("enlightName", "enlightName", reader),
        enlightCompanyId = enlightCompanyId ?: throw Util.missingProperty("enlightCompanyId", "enlightCompanyId", reader),
        username = username ?: throw Util.missingProperty("username", "cognito:username", reader),
        iat = iat ?: throw Util.missingProperty("iat", "iat", reader)
    )
    return _result
  }

  override fun toJson(writer: JsonWriter, value: EnlightAPI.RawIdentityToken?) {
    // A null token cannot be written as an object; callers needing null output must wrap the
    // adapter with nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("enlightRoles")
    stringAdapter.toJson(writer, value.enlightRoles)
    writer.name("enlightAccess")
    stringAdapter.toJson(writer, value.enlightAccess)
    writer.name("enlightName")
    stringAdapter.toJson(writer, value.enlightName)
    writer.name("enlightCompanyId")
    stringAdapter.toJson(writer, value.enlightCompanyId)
    // The property username is written back under "cognito:username", matching the key that
    // fromJson reads.
    writer.name("cognito:username")
    stringAdapter.toJson(writer, value.username)
    writer.name("iat")
    longAdapter.toJson(writer, value.iat)
    writer.endObject()
  }
}
