/*
 * Holds one frequency choice (its type, target value and search range) and passes it between
 * Android components as a Parcelable. The type is written as its enum ordinal, so the parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.soltador.skf_imx_8.dataModels

import android.os.Parcel
import android.os.Parcelable

data class FrequencySetting(
    var type: FrequencyType,
    var value: Double,
    var searchRange: Double
) : Parcelable {

    /**
     * Takes the search range from the type: Fixed gets 5.0, SpeedFollowing 0.01, None 0.0.
     */
    constructor(type: FrequencyType, value: Double) : this(type, value, type.defaultSearchRange)

    /**
     * Reads in the same order writeToParcel writes; swapping the two reads would exchange value
     * and search range.
     */
    constructor(parcel: Parcel) : this(
        FrequencyType.values()[parcel.readInt()],
        parcel.readDouble(),
        parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(type.ordinal)
            writeDouble(value)
            writeDouble(searchRange)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FrequencySetting> {
        override fun createFromParcel(parcel: Parcel): FrequencySetting {
            return FrequencySetting(parcel)
        }

        override fun newArray(size: Int): Array<FrequencySetting?> = arrayOfNulls(size)
    }

    /**
     * Each factory starts at value 0.0 and uses its type's default search range.
     */
    object Default {
        fun none() = FrequencySetting(FrequencyType.None, 0.0)
        fun fixed() = FrequencySetting(FrequencyType.Fixed, 0.0)
        fun speedFollowing() = FrequencySetting(FrequencyType.SpeedFollowing, 0.0)
    }
}
