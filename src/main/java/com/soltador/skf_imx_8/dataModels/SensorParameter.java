/*
 * Models one named numeric sensor setting, optionally tied to a Preset that fixes its display
 * label, its place in the sort order and how its value converts for imperial display. The value is
 * kept in metric units: getValue converts it out for Imperial and setValue converts it back in.
 * setBiasValue derives temperature bias limits from a temperature, an offset and a sensitivity and
 * stores them through setValue. Instances sort by getOrderIndex and travel as Parcelables.
 */
package com.soltador.skf_imx_8.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Comparator;

public class SensorParameter implements Parcelable, Serializable, Comparable<SensorParameter>, Comparator<SensorParameter> {
    /**
     * Defaults to Other, but the constructor and parcel reading can set it to null, which the
     * naming, conversion and ordering methods treat the same as Other.
     */
    private Preset preset = Preset.Other;
    private String name;
    /**
     * Boxed so it can be null; a null value passes through getValue and setValue unchanged.
     */
    private Double value;
    private boolean editable;
    private boolean displayable;

    public boolean isDisplayable() {
        return displayable;
    }

    public void setDisplayable(boolean displayable) {
        this.displayable = displayable;
    }

    public enum Preset {
        AccSensitivity,
        TempBiasMax,
        AccBiasMin,
        TempBiasMin,
        AccBiasMax,
        TempOffset,
        TempScale,
        AccScale,
        TempMin,
        TempMax,
        PulsesRev,
        Other,
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public Preset getPreset() {
        return preset;
    }

    public String getRawName() {
        return name;
    }

    /**
     * Known presets get a label with units, and the temperature unit follows the measurement
     * system. Other, AccScale and null fall back to the stored name, which the constructor sets to
     * the enum constant's name.
     */
    public String getName(UnitValue.MeasurementSystem measurementSystem) {
        if (preset != null) {
            String tempUnit = measurementSystem == UnitValue.MeasurementSystem.Imperial ? "°F" : "°C";
            switch (preset) {
                case AccSensitivity:
                    return "Acc Sensitivity [mV/g]";
                case AccBiasMax:
                    return "Acc Bias Max [mV]";
                case AccBiasMin:
                    return "Acc Bias Min [mV]";
                case TempBiasMax:
                    return "Temp Bias Max [mV]";
                case TempBiasMin:
                    return "Temp Bias Min [mV]";
                case TempOffset:
                    return "Temp Offset [mV]";
                case TempScale:
                    return "Temp Sensitivity [mV/" + tempUnit + "]";
                case TempMin:
                    return "Temp Min [" + tempUnit + "]";
                case TempMax:
                    return "Temp Max [" + tempUnit + "]";
                case PulsesRev:
                    return "Pulses/rev";

            }
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name starts as the preset's enum name, e.g. "TempMax", and stays null when the preset is
     * null.
     */
    public SensorParameter(Preset preset, double value, boolean editable, boolean displayable ){
        if(preset != null) {
            this.name = preset.toString();
        }
        this.preset = preset;
        this.value = value;
        this.displayable = displayable;
        this.editable = editable;
    }

    /**
     * Converts the stored metric value for Imperial display. Example: TempMax 100 becomes 100 *
     * 1.8 + 32 = 212, TempScale 10 becomes 10 / 1.8 ≈ 5.56, and TempOffset is shifted down by
     * 177.8. Other presets and other systems return the value as stored.
     */
    public Double getValue(UnitValue.MeasurementSystem measurementSystem) {
        if (value == null || preset == null || measurementSystem != UnitValue.MeasurementSystem.Imperial)
            return value;
        if (preset == Preset.TempMax || preset == Preset.TempMin)
            return value * 1.8 + 32;
        else if (preset == Preset.TempOffset)
            return value - 177.8;
        else if (preset == Preset.TempScale)
            return value / 1.8;
        else return value;
    }

    /**
     * Inverse of getValue, so storing and then reading with the same system returns the input up
     * to rounding. Example: an Imperial TempMin of 32 is stored as (32 - 32) / 1.8 = 0.
     */
    public void setValue(Double value, UnitValue.MeasurementSystem measurementSystem) {
        if (value == null || preset == null || measurementSystem != UnitValue.MeasurementSystem.Imperial) {
            this.value = value;
            return;
        }

        if (preset == Preset.TempMax || preset == Preset.TempMin)
            this.value = (value - 32) / 1.8;
        else if (preset == Preset.TempOffset)
            this.value = value + 177.8;
        else if (preset == Preset.TempScale)
            this.value = value * 1.8;
        else
            this.value = value;
    }

    /**
     * Only TempBiasMin and TempBiasMax change; other presets ignore the call. An Imperial
     * temperature is first turned into Celsius. Offset, sensitivity and temperature are unboxed in
     * the arithmetic, so a null among them throws.
     */
    public void setBiasValue(Double temperature, Double offset, Double sensitivity, UnitValue.MeasurementSystem measurementSystem) {
        if (measurementSystem == UnitValue.MeasurementSystem.Imperial)
            temperature = (temperature - 32) / 1.8;
        if (preset == Preset.TempBiasMin) {
            // Example: offset 500, temperature 25 and sensitivity 10 give 500 - 100 + 250 = 650,
            // and the max branch gives 850. setValue stores bias presets without conversion.
            Double result = offset - 100 + temperature * sensitivity;
            setValue(result, measurementSystem);
        } else if (preset == Preset.TempBiasMax) {
            Double result = offset + 100 + temperature * sensitivity;
            setValue(result, measurementSystem);
        }
    }

    @Override
    public int compareTo(SensorParameter o) {
        return compare(this, o);
    }

    @Override
    public int compare(SensorParameter o1, SensorParameter o2) {
        // Indices lie between 0 and 1000, so the difference cannot overflow; the instance this is
        // called on plays no part.
        return o1.getOrderIndex() - o2.getOrderIndex();
    }

    /**
     * Null, AccScale, PulsesRev and Other all sort last at 1000 and tie with each other.
     */
    public int getOrderIndex() {
        if (preset == null) return 1000;
        switch (preset) {
            case AccSensitivity:
                return 0;
            case AccBiasMin:
                return 1;
            case AccBiasMax:
                return 2;
            case TempOffset:
                return 3;
            case TempScale:
                return 4;
            case TempMin:
                return 5;
            case TempMax:
                return 6;
            case TempBiasMin:
                return 7;
            case TempBiasMax:
                return 8;
        }
        return 1000;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The preset is written as its ordinal, with -1 for null, so reordering the Preset
        // constants changes how written parcels decode. The Parcel constructor reads the fields
        // back in exactly this order.
        dest.writeInt(this.preset == null ? -1 : this.preset.ordinal());
        dest.writeString(this.name);
        dest.writeValue(this.value);
        dest.writeByte(this.editable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.displayable ? (byte) 1 : (byte) 0);
    }

    protected SensorParameter(Parcel in) {
        int tmpPreset = in.readInt();
        this.preset = tmpPreset == -1 ? null : Preset.values()[tmpPreset];
        this.name = in.readString();
        this.value = (Double) in.readValue(Double.class.getClassLoader());
        this.editable = in.readByte() != 0;
        this.displayable = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SensorParameter> CREATOR = new Parcelable.Creator<SensorParameter>() {
        @Override
        public SensorParameter createFromParcel(Parcel source) {
            return new SensorParameter(source);
        }

        @Override
        public SensorParameter[] newArray(int size) {
            return new SensorParameter[size];
        }
    };
}
