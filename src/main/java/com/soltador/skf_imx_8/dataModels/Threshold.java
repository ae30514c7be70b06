/*
 * Pairs a threshold level (high or low, alert or danger) with a UnitValue, and sorts thresholds by
 * the declaration order of ThresholdType. It is parcelled by writing the type's ordinal, with -1
 * for null, followed by the value. The Parcel constructor reads both back in that order.
 */
package com.soltador.skf_imx_8.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Threshold implements Parcelable, Comparable<Threshold>, Serializable {

    private ThresholdType type;
    private UnitValue value;

    /**
     * Declaration order is the sort order used by compareTo, from HighDanger first to LowDanger
     * last; reordering the constants also changes how parcelled ordinals decode.
     */
    public enum ThresholdType {
        HighDanger,
        HighAlert,
        LowAlert,
        LowDanger
    }

    public Threshold(ThresholdType type, UnitValue value){
        this.type = type;
        this.value = value;
    }

    @Override
    public int compareTo(Threshold o) {
        // Both types must be non-null. Ordinals run from 0 to 3, so the difference stays small.
        // Example: HighAlert (1) against LowDanger (3) gives -2, placing HighAlert first.
        return this.type.ordinal() - o.getType().ordinal();
    }

    public ThresholdType getType() {
        return type;
    }

    public void setType(ThresholdType type) {
        this.type = type;
    }

    public UnitValue getValue() {
        return value;
    }

    public void setValue(UnitValue value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeParcelable(this.value, flags);
    }

    protected Threshold(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : ThresholdType.values()[tmpType];
        this.value = in.readParcelable(UnitValue.class.getClassLoader());
    }

    public static final Parcelable.Creator<Threshold> CREATOR = new Parcelable.Creator<Threshold>() {
        @Override
        public Threshold createFromParcel(Parcel source) {
            return new Threshold(source);
        }

        @Override
        public Threshold[] newArray(int size) {
            return new Threshold[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
