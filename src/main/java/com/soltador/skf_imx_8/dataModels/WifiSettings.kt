/*
 * Holds a Wi-Fi SSID and password that can travel through a Parcel or through Java serialization,
 * and renders them into a quoted config string.
 */
package com.soltador.skf_imx_8.dataModels

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class WifiSettings(
    var ssid: String,
    var password: String
) : Parcelable, Serializable {
    /**
     * Reads ssid and then password, matching the order in writeToParcel; a null string in the
     * parcel throws at the !! operator.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!) {}

    fun clone(): WifiSettings {
        return copy(ssid = ssid, password = password)
    }

    companion object {
        fun defaultWifi(): WifiSettings {
            return WifiSettings("", "")
        }

        @JvmField
        val CREATOR: Parcelable.Creator<WifiSettings> = object : Parcelable.Creator<WifiSettings> {
            override fun createFromParcel(parcel: Parcel): WifiSettings {
                return WifiSettings(parcel)
            }

            override fun newArray(size: Int): Array<WifiSettings?> {
                return arrayOfNulls(size)
            }
        }
    }

    fun toConfig(): String {
        // Each value is wrapped in double quotes and followed by a semicolon, e.g. ssid home and
        // password pw give "home";"pw";
        return "\"$ssid\";\"$password\";"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ssid)
        parcel.writeString(password)
    }

    override fun describeContents(): Int {
        return 0
    }


}
