/*
 * Converts UsernamePassword to and from a JSON object with two required string fields, username
 * and password. One String adapter from Moshi serves both fields. Reading accepts keys in any
 * order and skips unknown ones, then builds the object once the closing brace is consumed. Writing
 * emits username first, then password.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class UsernamePasswordJsonAdapter(moshi: Moshi) : JsonAdapter<UsernamePassword>() {
    /**
     * The indexes 0 and 1 from selectName map to username and password in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("username", "password")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "username")

    override fun toString(): String {
        val sb = StringBuilder(38)
        sb.append("GeneratedJsonAdapter(").append("UsernamePassword").append(')')
        return sb.toString()
    }

    /**
     * A null value throws unexpectedNull at once, and a missing key throws missingProperty after
     * endObject. For {"password":"x"}, the error names username. A duplicate key keeps its last
     * value.
     */
    override fun fromJson(reader: JsonReader): UsernamePassword {
        var username: String? = null
        var password: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when(reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and the value leaves the reader at the next name.
                    reader.skipValue()
                }
                0 -> username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
                        "username", reader)
                1 -> password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
                        "password", reader)
            }
        }
        reader.endObject()
        return UsernamePassword(
                username = username ?: throw Util.missingProperty("username", "username", reader),
                password = password ?: throw Util.missingProperty("password", "password", reader)
                )
    }

    /**
     * A null value is rejected. The password is written as a plain string, just like the username.
     */
    override fun toJson(writer: JsonWriter, value: UsernamePassword?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("username")
        stringAdapter.toJson(writer, value.username)
        writer.name("password")
        stringAdapter.toJson(writer, value.password)
        writer.endObject()
    }
}
