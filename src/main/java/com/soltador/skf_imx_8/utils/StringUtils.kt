/*
 * Helpers for text and version strings. Hex and ASCII dumps read a ByteBuffer's remaining bytes
 * and restore its position afterwards. Another helper trims one given character from both ends of
 * a String. Dotted numeric versions are compared, and isVersionGreaterThan wraps compareVersions.
 */
package com.soltador.skf_imx_8.utils

import java.nio.Buffer
import java.nio.ByteBuffer

/**
 * Copies the bytes from position to limit and advances the position by that count, so callers must
 * reset it.
 */
private fun ByteBuffer.toByteArray(): ByteArray {
    val bytes = ByteArray(remaining())
    get(bytes)
    return bytes
}

fun byteBufferToHexString(buffer: ByteBuffer): String {
    // Saved so the read done by toByteArray can be undone below.
    val position = buffer.position()
    val bytes = buffer.toByteArray()
    val builder = StringBuilder(bytes.size * 2)
    var stringBuilder = StringBuilder(bytes.size * 2)
    for (i in bytes.indices) {
        // Each byte becomes two lowercase hex digits. Formatter shows a negative Byte as its
        // unsigned value, so -1 prints as ff.
        builder.append(String.format("%02x", bytes[i]))
        // In the text column, newline and carriage return become spaces, which keeps one dump row
        // per output line.
        stringBuilder.append(
            (if (bytes[i] > 127 || bytes[i] == '\n'.code.toByte() || bytes[i] == '\r'.code.toByte()) ' '.code.toByte() else bytes[i]).toChar()
        )
        // Every 20 bytes the row ends: 40 hex digits, three spaces, the 20 characters, then a
        // newline.
        if ((i + 1) % 20 == 0) {
            builder.append("   $stringBuilder")
            stringBuilder = StringBuilder(bytes.size * 2)
            builder.append("\n")
        }
    }
    (buffer as Buffer).position(position)
    // A partial last row gets its text after a single space, with no padding to align it. For
    // example, 25 bytes leave 5 in this row.
    if (stringBuilder.isNotEmpty()) {
        builder.append(" $stringBuilder")
    }
    return builder.toString()
}

fun byteBufferToAsciiString(buffer: ByteBuffer): String {
    val position = buffer.position()
    val bytes = buffer.toByteArray()
    val builder = StringBuilder(bytes.size)
    for (byte in bytes) {
        var c = if(byte > 127) 0 else byte
        // Both CR and LF map to LF, so a CRLF pair yields two newlines.
        if(c == '\n'.code.toByte() || c == '\r'.code.toByte()) {
            c = '\n'.code.toByte()
        }

        // The test c > 0 drops zero bytes and also every negative byte, which covers values 0x80
        // and above.
        if(c > 0) builder.append(c.toChar())
    }

    (buffer as Buffer).position(position)

    return builder.toString()
}

/**
 * Removes only runs of charToTrim at the start and end. An all-trim string becomes empty, and the
 * same instance is returned when nothing is removed.
 */
fun String.trim(charToTrim: Char): String {
    val newStart: Int
    val newEnd: Int

    val lengthBefore = length

    var i = 0
    while (i < lengthBefore) {
        if (this[i] != charToTrim) break
        i++
    }
    newStart = i

    var j = lengthBefore

    // The scan stops at newStart, so the two scans never cross.
    while (j > newStart) {
        if (this[j - 1] != charToTrim) break
        j--
    }
    newEnd = j

    return if (newStart > 0 || newEnd < this.length) this.substring(newStart, newEnd) else this
}

/**
 * Basic extension function to compare version (4.15 to 4.8)
 */
fun String.isVersionGreaterThan(other: String): Boolean {
    // Any Throwable from the comparison is treated as greater, returning true.
    return try {
        compareVersions(other) > 0
    } catch (e: Throwable) {
        true
    }
}

/**
 * Basic extension function to convert the given String into int valued list before compare the versions
 */
fun String.compareVersions(other: String): Int {
    val thisParts = split(".").toMutableList()
    val otherParts = other.split(".").toMutableList()

    // Pad the shorter array with zeros
    val lengthDiff = thisParts.size - otherParts.size
    if (lengthDiff != 0) {
        val paddingArray: List<String> = List(kotlin.math.abs(lengthDiff)) { "0" }
        if (lengthDiff > 0) {
            otherParts.addAll(paddingArray)
        } else {
            thisParts.addAll(paddingArray)
        }
    }


    // Parts compare as integers, so 15 beats 8. The first unequal pair decides the result.
    for ((partA, partB) in thisParts.zip(otherParts)) {
        try {
            if (partA.toInt() > partB.toInt()){
                return 1
            }else if (partA.toInt() < partB.toInt()) {
                return -1
            }

        } catch (e: NumberFormatException) {
            // A non-numeric part stops the comparison and yields 0, as for "1.a" against "1.b".
            break
        }
    }

    //Case like .8 & .8.0 will return 0, considered as equal versions
    return 0
}
