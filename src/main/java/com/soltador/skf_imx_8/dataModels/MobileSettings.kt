/*
 * Holds a mobile connection setup (SIM choice, PIN, APN, authentication and radio mode) and
 * carries it as a Parcelable, as a Serializable, or as one semicolon-separated config string. The
 * three enums are stored by ordinal. Each companion's titles array lists display text in ordinal
 * order, so a list position maps straight through fromInt. The parcel constructor must read fields
 * in exactly the order writeToParcel writes them.
 */
package com.soltador.skf_imx_8.dataModels

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class MobileSettings(val simDev: SimDev,
                          val simPin: String,
                          val apn: String,
                          val authType: AuthType,
                          val authUsername: String,
                          val authPassword: String,
                          val radio: Radio) : Parcelable, Serializable {

    /**
     * Implemented by the enums' companion objects, so titles are read through the type name, e.g.
     * SimDev.titles.
     */
    interface MobileSpinnerType {
        /**
         * Used to obtain the displayable titles for each mobile related spinner item
         * @return an Array containing the title for each mobile related spinner item
         */
        val titles: Array<String>
    }

    enum class SimDev {
        SIM,
        eSIM;

        companion object : MobileSpinnerType{
            override val titles: Array<String> = arrayOf("SIM", "eSIM")
            /**
             * Default value
             */
            val defaultValue: SimDev = SIM
            /**
             * Indexes by ordinal, so any value outside 0..1 throws ArrayIndexOutOfBoundsException.
             */
            fun fromInt(value: Int): SimDev = SimDev.values()[value]
        }
    }

    enum class AuthType {
        None,
        PAP,
        CHAP;

        companion object : MobileSpinnerType{
            override val titles: Array<String> = arrayOf("None (default)", "PAP", "CHAP")
            /**
             * Default value
             */
            val defaultValue: AuthType = None
            fun fromInt(value: Int): AuthType = AuthType.values()[value]
        }
    }

    enum class Radio {
        RADIO_2G,
        RADIO_2G_3G,
        RADIO_3G,
        RADIO_4G,
        RADIO_3G_4G,
        RADIO_2G_4G,
        RADIO_2G_3G_4G;

        companion object : MobileSpinnerType{
            /**
             * Entry i labels constant i; reordering either list changes which constant a stored
             * ordinal or list position means.
             */
            override val titles: Array<String> = arrayOf("2G", "2G/3G", "3G", "4G", "3G/4G", "2G/4G", "2G/3G/4G")
            /**
             * Default value
             */
            val defaultValue: Radio = RADIO_2G_3G_4G
            fun fromInt(value: Int): Radio = Radio.values()[value]
        }
    }

    /**
     * The !! makes a null string in the parcel throw instead of producing a null field.
     */
    constructor(parcel: Parcel) : this(
        SimDev.fromInt(parcel.readInt()),
        parcel.readString()!!,
        parcel.readString()!!,
        AuthType.fromInt(parcel.readInt()),
        parcel.readString()!!,
        parcel.readString()!!,
        Radio.fromInt(parcel.readInt())
    )

    companion object {
        fun defaultMobile() = MobileSettings(SimDev.SIM, "0000", "", AuthType.None, "", "", Radio.RADIO_2G_3G_4G)
        @JvmField
        val CREATOR: Parcelable.Creator<MobileSettings> = object : Parcelable.Creator<MobileSettings> {
            override fun createFromParcel(parcel: Parcel) = MobileSettings(parcel)

            override fun newArray(size: Int) = arrayOfNulls<MobileSettings>(size)
        }
    }

    /**
     * Calls copy() with no changes, giving a new instance with the same field values.
     */
    fun clone() = copy()

    /**
     * Enums are written as ordinals and strings in double quotes, each field ending with ';'. With
     * defaultMobile() the string starts "0;", then the quoted PIN and APN follow, and it ends with
     * ";6;" because RADIO_2G_3G_4G has ordinal 6.
     */
    fun toConfig(): String{
        return "${simDev.ordinal};"+
                "\"$simPin\";"+
                "\"$apn\";"+
                "${authType.ordinal};"+
                "\"$authUsername\";"+
                "\"$authPassword\";"+
                "${radio.ordinal};"
    }

    override fun describeContents(): Int = 0

    /**
     * Enums go out as ordinals, so the constant order in each enum must stay fixed for stored
     * parcels to read back correctly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(simDev.ordinal)
            writeString(simPin)
            writeString(apn)
            writeInt(authType.ordinal)
            writeString(authUsername)
            writeString(authPassword)
            writeInt(radio.ordinal)
        }
    }
}
