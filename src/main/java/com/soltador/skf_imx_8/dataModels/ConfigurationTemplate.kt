/*
 * Holds one stored configuration file with its company identifier and modification time, and can
 * be passed as a Parcelable or Serializable. The template type is worked out from the filename
 * extension on every read. That type decides which parser the getters run on the raw bytes:
 * machine templates are read as UTF-8 text, network templates as binary. Parsing happens again on
 * each access, and any failure gives null.
 */
package com.soltador.skf_imx_8.dataModels

import android.os.Parcel
import android.os.Parcelable
import com.soltador.skf_imx_8.dataModels.parsing.MeasurementConfigurationParser
import com.soltador.skf_imx_8.dataModels.parsing.NetworkConfigurationParser
import com.soltador.skf_imx_8.network.enlight.TemplateType
import com.soltador.skf_imx_8.network.enlight.filenameExtension
import java.io.Serializable
import java.nio.ByteBuffer
import java.util.Date
import java.util.Locale
import kotlin.text.Charsets

data class ConfigurationTemplate(
    val identifier: String,
    val filename: String,
    val companyIdentifier: String,
    val configuration: ByteArray,
    val lastModified: Date
) : Parcelable, Serializable {
    val displayName: String
        get() {
            // Cuts the name at the last place the type's extension occurs. Any text after that
            // point is dropped too, and with no known type or no match the whole filename comes
            // back.
            return type?.let { type ->
                val index = filename.toLowerCase().lastIndexOf(type.filenameExtension)
                if (index == -1)
                    return filename

                filename.substring(0, index)
            } ?: filename
        }

    val measurementConfiguration: MeasurementConfiguration?
        get() {
            // Network files and unrecognised files return null without any parsing.
            if (type !is TemplateType.MachineTemplate)
                return null

            return try {
                // Any exception from the text parser is swallowed and reported as null.
                MeasurementConfigurationParser().parse(configuration.toString(Charsets.UTF_8))
            } catch (e: Exception) {
                null
            }
        }

    val networkConfiguration: NetworkConfiguration?
        get() {
            if (type !is TemplateType.NetworkTemplate)
                return null

            return try {
                val parsedNetConfig = NetworkConfigurationParser.parse(ByteBuffer.wrap(configuration))

                // A result whose CRC or data check failed is dropped; results with any other parse
                // status are passed through.
                parsedNetConfig.takeIf { it.parseStatus != NetworkConfiguration.ParseStatus.InvalidCRC &&
                        it.parseStatus != NetworkConfiguration.ParseStatus.InvalidData }
            } catch (e: Exception) {
                null
            }
        }

    val type: TemplateType?
        get() {
            // The extension is lower-cased with Locale.ROOT, so the result does not change with
            // the device locale.
            return filename.filenameExtension()?.toLowerCase(Locale.ROOT)?.let { fileExtension ->
                when (fileExtension) {
                    TemplateType.NetworkTemplate().filenameExtension -> TemplateType.NetworkTemplate()
                    TemplateType.MachineTemplate().filenameExtension -> TemplateType.MachineTemplate()
                    else -> null
                }
            }
        }

    /**
     * Fields are read in the same order that writeToParcel writes them; the !! assertions turn a
     * missing string or array into a NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createByteArray()!!,
        Date(parcel.readLong())) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(identifier)
        parcel.writeString(filename)
        parcel.writeString(companyIdentifier)
        parcel.writeByteArray(configuration)
        parcel.writeLong(lastModified.time)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ConfigurationTemplate> {
        override fun createFromParcel(parcel: Parcel): ConfigurationTemplate {
            return ConfigurationTemplate(parcel)
        }

        override fun newArray(size: Int): Array<ConfigurationTemplate?> {
            return arrayOfNulls(size)
        }
    }

}
