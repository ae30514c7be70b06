/*
 * Holds one trend component: a type (overall level or one of four bands), a statistical subtype, a
 * display name, a frequency setting and its thresholds, and can be built either from a type or
 * from a Parcel. The nested enums map device indices and time numbers to types and subtypes, and
 * supply display colors and labels.
 */
package com.soltador.skf_imx_8.dataModels

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.core.content.ContextCompat
import com.soltador.skf_imx_8.R

/**
 * The no-arg constructor leaves every lateinit property unset, so reading one before a secondary
 * constructor or caller assigns it throws UninitializedPropertyAccessException.
 */
class TrendComponent() : Parcelable, Comparable<TrendComponent> {

    companion object CREATOR : Parcelable.Creator<TrendComponent> {
        override fun createFromParcel(parcel: Parcel): TrendComponent {
            return TrendComponent(parcel)
        }

        override fun newArray(size: Int): Array<TrendComponent?> {
            return arrayOfNulls(size)
        }
    }

    lateinit var type: TrendComponentType
    lateinit var subtype: TrendComponentSubtype
    lateinit var name: String
    lateinit var frequencySetting: FrequencySetting
    lateinit var thresholds: List<Threshold>

    constructor(type: TrendComponentType, name: String?, frequencySetting: FrequencySetting) : this() {
        this.type = type
        this.subtype = TrendComponentSubtype.None
        // A null name falls back to the enum constant's name, e.g. type F2 gives the name "F2".
        this.name = name ?: type.name
        this.thresholds = ArrayList()
        this.frequencySetting = frequencySetting
    }

    constructor(type: TrendComponentType) : this(
        type = type,
        name = null,
        frequencySetting = FrequencySetting.Default.none()
    )

    enum class TrendComponentSubtype {
        None,
        CrestFactor,
        Skewness,
        Kurtosis;

        companion object {
            /**
             * Only 7, 8 and 9 select a statistic; any other number, including 0 or a negative one,
             * yields None.
             */
            fun subtypeFromTimeNumber(timeNumber: Int) : TrendComponentSubtype {
                return when (timeNumber) {
                    7 -> CrestFactor
                    8 -> Skewness
                    9 -> Kurtosis
                    else -> None
                }
            }
        }
    }

    fun getTypeString(context: Context): String {
        // A subtype appends its localized label after a space, e.g. name "F1" with Kurtosis gives
        // "F1 " followed by the kurtosis string.
        return when (subtype) {
            TrendComponentSubtype.CrestFactor -> name + " " + context.getString(R.string.crest_factor)
            TrendComponentSubtype.Kurtosis -> name + " " + context.getString(R.string.kurtosis)
            TrendComponentSubtype.Skewness -> name + " " + context.getString(R.string.skewness)
            TrendComponentSubtype.None -> name
        }
    }

    enum class TrendComponentType {
        Overall, F1, F2, F3, F4;

        // Overall maps to the last iMX index, F1..F4 to 0..3
        fun getIMxIndex() : Int {
            return ((ordinal + 4) % values().size)
        }

        fun getColor(context: Context) : Int {
            return when (this) {
                Overall -> ContextCompat.getColor(context, R.color.tc_cerulean)
                F1 -> ContextCompat.getColor(context, R.color.tc_orange)
                F2 -> ContextCompat.getColor(context, R.color.tc_lightgreen)
                F3 -> ContextCompat.getColor(context, R.color.tc_grape)
                F4 -> ContextCompat.getColor(context, R.color.tc_brown)
            }
        }

        companion object {
            // Inverse of getIMxIndex
            fun getTypeFromIMxIndex(imxIndex: Int) : TrendComponentType {
                // Shifts the index back by one modulo 5, e.g. 4 gives (4+1)%5 = 0, which is
                // Overall, and 0 gives 1, which is F1.
                val i = ((imxIndex + 1) % values().size)
                return values()[i]
            }
        }
    }

    fun thresholdForType(type: Threshold.ThresholdType): Threshold? {
        return thresholds.thresholdForType(type)
    }


    override fun compareTo(other: TrendComponent): Int {
        // Orders by type ordinal only, so Overall comes first and then F1 to F4; subtype and name
        // are ignored, so components that share a type compare as equal.
        return type.ordinal - other.type.ordinal
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // Both enums are stored as ordinals, so reordering either enum changes how existing
        // parcels decode, and this write order must match the read order in the parcel
        // constructor.
        dest!!.writeInt(type.ordinal)
        dest.writeInt(subtype.ordinal)
        dest.writeString(name)
        dest.writeParcelable(frequencySetting, flags)
        dest.writeTypedList(thresholds)
    }

    constructor(parcel: Parcel) : this() {
        type = TrendComponentType.values()[parcel.readInt()]
        subtype = TrendComponentSubtype.values()[parcel.readInt()]
        name = parcel.readString()!!
        frequencySetting = parcel.readParcelable<FrequencySetting>(javaClass.classLoader)!!
        thresholds = parcel.createTypedArrayList(Threshold.CREATOR)!!
    }
}
