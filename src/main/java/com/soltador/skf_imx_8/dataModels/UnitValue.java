/*
 * Holds a nullable numeric reading with an optional unit and scale factor, plus static helpers
 * that turn units and scale factors into display labels, sort units into metric, imperial or
 * common systems, and convert a value between systems. setUnitAndScaleFactor works out the unit
 * and scale factor from a measurement type and a display conversion factor, matching the factor
 * against known constants within a tolerance. getUnitForMeasurementSystem picks the target unit
 * for a type once a system is chosen. getValueInSystem relies on getMeasurementSystem to decide
 * whether any conversion runs. Instances cross component boundaries through the Parcelable creator
 * and constructor, which must read fields in the order writeToParcel writes them.
 */
package com.soltador.skf_imx_8.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class UnitValue implements Parcelable, Serializable {
    /**
     * Leaves unit and scale factor null, so labels built from this instance are empty and
     * getValueInSystem returns the value unchanged until a unit is set.
     */
    public UnitValue(Double value) {
        this.value = value;
    }
    public UnitValue(Double value, Unit unit, ScaleFactor scaleFactor) {
        this.value = value;
        this.unit = unit;
        this.scaleFactor = scaleFactor;
    }
    /**
     * Builds a new instance and copies all three fields; because Double and enum constants are
     * immutable, later setters on either object do not affect the other.
     */
    public UnitValue clone() {
        UnitValue unitValue = new UnitValue(this.value);
        unitValue.unit = this.unit;
        unitValue.scaleFactor = this.scaleFactor;
        return unitValue;
    }
    /**
     * The tolerance is inclusive: a difference exactly equal to epsilon counts as equal. Float
     * arguments are widened to double before the subtraction.
     */
    public boolean areConsideredEqual(double d1, double d2, double epsilon) {
        return Math.abs(d1 - d2) <= epsilon;
    }
    /**
     * Adds the single space only when both labels are present. For example, MSEC2 with RMS gives
     * "m/s² rms", a null unit with Peak gives "pk", and two nulls give an empty string.
     */
    public static String getUnitAndScaleFactorString(Unit unit, ScaleFactor scaleFactor) {
        String str = "";
        if (unit != null) {
            str += getUnitString(unit);
        }
        if (scaleFactor != null) {
            if (!str.isEmpty()) str += " ";
            str += getScaleFactorString(scaleFactor);
        }
        return str;
    }
    public static String getUnitAndScaleFactorLiveValueString(Unit unit, ScaleFactor scaleFactor, boolean trueGE) {
        // Only gE or MSEC2E with PkPk and trueGE set gets the extra word, for example "gE true
        // pk-pk"; every other combination falls back to the plain label.
        if (unit != null && scaleFactor != null && (unit == Unit.gE || unit == Unit.MSEC2E) && scaleFactor == ScaleFactor.PkPk && trueGE)
            return getUnitString(unit) + " true " + getScaleFactorString(scaleFactor);
        return getUnitAndScaleFactorString(unit, scaleFactor);
    }
    public String getUnitString() {
        return getUnitString(unit);
    }
    /**
     * Returns an empty string for null, and also for any enum constant without a case here.
     */
    static public String getUnitString(Unit unit) {
        if (unit != null) {
            switch (unit) {
                case Celsius:
                    return "\u00b0C";
                case Fahrenheit:
                    return "\u00b0F";
                case G:
                    return "g";
                case MSEC2:
                    return "m/s\u00b2";
                case MSEC2E:
                    return "m/s\u00b2E";
                case InchesPerSecond:
                    return "in/s";
                case MillimetersPerSecond:
                    return "mm/s";
                case Micrometer:
                    return "\u00b5m";
                case gE:
                    return "gE";
                case Mil:
                    return "mils";
                case INSEC2:
                    return "in/s\u00b2";
                case rpm:
                    return "rpm";
                case AngularDegree:
                    return "\u00b0";
                case Seconds:
                    return "s";
                case PulsesPerSecond:
                    return "pulses/s";
                case PulsesPerMinute:
                    return "pulses/min";
                case PulsesPerHour:
                    return "pulses/h";
                case PulsesPerDay:
                    return "pulses/day";
                case PulsesPerWeek:
                    return "pulses/week";
            }
        }
        return "";
    }

    public ScaleFactor getScaleFactor() {
        return scaleFactor;
    }
    /**
     * Works like getUnitString: null or an unlisted constant yields an empty string, so callers
     * can concatenate the result without null checks.
     */
    public static String getScaleFactorString(ScaleFactor scaleFactor) {
        if (scaleFactor == null) return "";
        switch (scaleFactor) {
            case RMS:
                return "rms";
            case Peak:
                return "pk";
            case PkPk:
                return "pk-pk";
            case PeakMinus:
                return "pk-";
            case PeakPlus:
                return "pk+";
        }
        return "";
    }

    public void setScaleFactor(ScaleFactor scaleFactor) {
        this.scaleFactor = scaleFactor;
    }
    public Unit getUnit() {
        return unit;
    }
    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public Double getValue() {
        return value;
    }
    /**
     * Converts using this instance's current unit; the stored value is not modified.
     */
    public Double getValueInSystem(MeasurementSystem measurementSystem) {
        return getValueInSystem(value, unit, measurementSystem);
    }
    /**
     * Converts only when the value is non-null and the unit belongs to a system other than the
     * requested one; units classed as Common, such as G, gE or rpm, pass through unchanged. Each
     * case converts into the opposite system. For example, 100 Celsius requested in Imperial gives
     * 100 * 1.8 + 32 = 212, and 25.4 mm/s gives 25.4 * 0.03937 ≈ 1.0 in/s.
     */
    public static Double getValueInSystem(Double value, Unit unit, MeasurementSystem measurementSystem) {
        MeasurementSystem sourceSystem = getMeasurementSystem(unit);
        if (value != null && sourceSystem != MeasurementSystem.Common && sourceSystem != measurementSystem) {
            switch (unit) {
                case Celsius: // Convert to Fahrenheit
                    return value * (9d / 5d) + 32d;
                case Fahrenheit: // Convert to Celsius
                    return (value - 32d) / (9d / 5d);

                case InchesPerSecond: // Convert to mm/s
                case Mil: // Convert to µm
                    return value / 0.03937;
                case INSEC2: // Convert to m/s²
                    return value / 39.3701;
                case Micrometer: // Convert to mils
                case MillimetersPerSecond: // Convert to inches/s
                    return value * 0.03937;
                case MSEC2: // Convert to in/s²
                    return value * 39.3701;
                case MSEC2E: // Convert to gE
                    return value / 9.81;

                default:
                    break;
            }
        }
        return value;
    }
    /**
     * Drives the conversion decision in getValueInSystem. Any unit missing from this switch,
     * including G, gE, rpm, angle, seconds and pulse units, is treated as Common and so is never
     * converted.
     */
    static public MeasurementSystem getMeasurementSystem(Unit unit) {
        if (unit == null) return MeasurementSystem.Common;
        switch (unit) {
            case Celsius:
                return MeasurementSystem.Metric;
            case Fahrenheit:
                return MeasurementSystem.Imperial;
            case INSEC2:
            case Mil:
            case InchesPerSecond:
                return MeasurementSystem.Imperial;
            case MSEC2:
            case Micrometer:
            case MillimetersPerSecond:
            case MSEC2E:
                return MeasurementSystem.Metric;
            case rpm:
                break;
        }
        // Other, possibly, common units
        return MeasurementSystem.Common;
    }
    public void setValue(Double value) {
        this.value = value;
    }
    /**
     * Sets both fields directly, including to null, which clears the matching label.
     */
    public void setUnitAndScaleFactor(Unit unit, ScaleFactor scaleFactor) {
        this.unit = unit;
        this.scaleFactor = scaleFactor;
    }
    /**
     * Works out the unit and scale factor from the measurement point description. The name "PT1K"
     * overrides everything else and sets Celsius without touching the scale factor. If the type
     * and factor are both null, or the factor matches none of the constants for the type, the
     * fields keep the values they already held.
     */
    public void setUnitAndScaleFactor(MeasurementPoint.MeasurementType measurementType, Float displayConversionFactor, Integer timeValue, String measurementPointName) {
        if (measurementPointName != null && measurementPointName.equals("PT1K")) {
            this.unit = Unit.Celsius;
            return;
        }
        // A null type with a non-null factor also changes nothing, because the switch below is
        // skipped.
        if (measurementType == null && displayConversionFactor == null) return;
        if (measurementType != null) {
            switch (measurementType) {
                case Acceleration:
                case HarmonicAcceleration:
                case Vibration:
                    if (displayConversionFactor != null) {
                        // For this group, a factor of 1 means MSEC2 peak, 1/√2 means RMS and 2
                        // means peak-to-peak; the remaining constants select the G variants. The
                        // float factor is widened to double, so 1/√2 stored as a float still
                        // differs from the double constant by far less than the 0.5e-6 tolerance.
                        if (areConsideredEqual(displayConversionFactor, 1.0, 0.5e-6)) {
                            this.unit = Unit.MSEC2; this.scaleFactor = ScaleFactor.Peak;
                        }
                        else if (areConsideredEqual(displayConversionFactor, 1.0 / Math.sqrt(2.0), 0.5e-6)) {
                            this.unit = Unit.MSEC2; this.scaleFactor = ScaleFactor.RMS;
                        } else if (areConsideredEqual(displayConversionFactor, 2d, 0.5E-6)) {
                            this.unit = Unit.MSEC2; this.scaleFactor = ScaleFactor.PkPk;
                        } else if (areConsideredEqual(displayConversionFactor, 0.1019367991845056, 0.5E-6)) {
                            this.unit = Unit.G; this.scaleFactor = ScaleFactor.Peak;
                        } else if (areConsideredEqual(displayConversionFactor, 0.2038735983690112, 0.5E-6)) {
                            this.unit = Unit.G; this.scaleFactor = ScaleFactor.PkPk;
                        } else if (areConsideredEqual(displayConversionFactor, 0.1019367991845056 / Math.sqrt(2.0), 0.5E-6)) {
                            this.unit = Unit.G; this.scaleFactor = ScaleFactor.RMS;
                        }
                        // Override the scale factor with the one given by the time value
                        if (measurementType == MeasurementPoint.MeasurementType.Acceleration && timeValue != null) {
                            ScaleFactor scaleFactorOverride = fromTimeValue(timeValue);
                            if (scaleFactorOverride != null) this.scaleFactor = scaleFactorOverride;
                        }
                    } else {
                        // Default unit for Acceleration is MSEC2 (m/s²)
                        this.unit = Unit.MSEC2; this.scaleFactor = ScaleFactor.Peak;
                    }
                    break;
                case Displacement: // Mil/Micrometer(µm)
                case HarmonicDisplacement:
                    if (displayConversionFactor != null) {
                        // Displacement uses the same 1, 2 and 1/√2 pattern for micrometres and the
                        // smaller constants for mils; the first constant within tolerance wins.
                        if (areConsideredEqual(displayConversionFactor, 1.0, 0.5e-6)) {
                            this.unit = Unit.Micrometer; this.scaleFactor = ScaleFactor.Peak;
                        } else if (areConsideredEqual(displayConversionFactor, 2d, 0.5E-6)) {
                            this.unit = Unit.Micrometer; this.scaleFactor = ScaleFactor.PkPk;
                        } else if (areConsideredEqual(displayConversionFactor, 1.0 / Math.sqrt(2.0), 0.5E-6)) {
                            this.unit = Unit.Micrometer; this.scaleFactor = ScaleFactor.RMS;
                        }
                        // Mil
                        else if (areConsideredEqual(displayConversionFactor, 0.03937007874015748, 0.5E-6)) {
                            this.unit = Unit.Mil; this.scaleFactor = ScaleFactor.Peak;
                        } else if (areConsideredEqual(displayConversionFactor, 0.07874015748031496, 0.5E-6)) {
                            this.unit = Unit.Mil; this.scaleFactor = ScaleFactor.PkPk;
                        } else if (areConsideredEqual(displayConversionFactor, 0.03937007874015748 / Math.sqrt(2.0), 0.5E-6)) {
                            this.unit = Unit.Mil; this.scaleFactor = ScaleFactor.RMS;
                        }
                    } else {
                        // Default unit for Displacement is µm (Micrometer)
                        this.unit = Unit.Micrometer; this.scaleFactor = ScaleFactor.Peak;
                    }
                    break;
                case Velocity: // mm/s / inches/s
                case HarmonicVelocity:
                    if (displayConversionFactor != null) {
                        // Velocity matches with a looser tolerance of 0.5e-4. A factor such as
                        // 1.00004 still resolves to mm/s peak here, whereas the other groups need
                        // agreement within 0.5e-6.
                        if (areConsideredEqual(displayConversionFactor, 1.0, 0.5E-4)) {
                            this.unit = Unit.MillimetersPerSecond; this.scaleFactor = ScaleFactor.Peak;
                        } else if (areConsideredEqual(displayConversionFactor, 2d, 0.5E-4)) {
                            this.unit = Unit.MillimetersPerSecond; this.scaleFactor = ScaleFactor.PkPk;
                        } else if (areConsideredEqual(displayConversionFactor, 1.0 / Math.sqrt(2.0), 0.5E-4)) {
                            this.unit = Unit.MillimetersPerSecond; this.scaleFactor = ScaleFactor.RMS;
                        }
                        // inches per second
                        else if (areConsideredEqual(displayConversionFactor, 0.03937007874015748, 0.5E-4)) {
                            this.unit = Unit.InchesPerSecond; this.scaleFactor = ScaleFactor.Peak;
                        } else if (areConsideredEqual(displayConversionFactor, 0.07874015748031496, 0.5E-4)) {
                            this.unit = Unit.InchesPerSecond; this.scaleFactor = ScaleFactor.PkPk;
                        } else if (areConsideredEqual(displayConversionFactor, 0.03937007874015748 / Math.sqrt(2.0), 0.5E-4)) {
                            this.unit = Unit.InchesPerSecond; this.scaleFactor =  ScaleFactor.RMS;
                        }
                    } else {
                        // Default unit for velocity is mm/s
                        this.unit = Unit.MillimetersPerSecond; this.scaleFactor = ScaleFactor.Peak;
                    }
                    break;
                case Enveloping:
                case Enveloping1:
                case Enveloping2:
                case Enveloping3:
                case Enveloping4:
                    if (displayConversionFactor != null) {
                        // Enveloping factors follow the acceleration ones but map to MSEC2E or gE
                        // instead of MSEC2 or G, and no time value override applies.
                        if (areConsideredEqual(displayConversionFactor, 1.0, 0.5e-6)) {
                            this.unit = Unit.MSEC2E; this.scaleFactor = ScaleFactor.Peak;
                        } else if (areConsideredEqual(displayConversionFactor, 2d, 0.5E-6)) {
                            this.unit = Unit.MSEC2E; this.scaleFactor = ScaleFactor.PkPk;
                        } else if (areConsideredEqual(displayConversionFactor, 1.0 / Math.sqrt(2.0), 0.5e-6)) {
                            this.unit = Unit.MSEC2E; this.scaleFactor = ScaleFactor.RMS;
                        } else if (areConsideredEqual(displayConversionFactor, 0.1019367991845056, 0.5E-6)) {
                            this.unit = Unit.gE; this.scaleFactor = ScaleFactor.Peak;
                        } else if (areConsideredEqual(displayConversionFactor, 0.2038735983690112, 0.5E-6)) {
                            this.unit = Unit.gE; this.scaleFactor = ScaleFactor.PkPk;
                        } else if (areConsideredEqual(displayConversionFactor, 0.1019367991845056 / Math.sqrt(2.0), 0.5E-6)) {
                            this.unit = Unit.gE; this.scaleFactor = ScaleFactor.RMS;
                        }
                    } else {
                        // Default unit for Enveloping is MSEC2E (m/s²E)
                        this.unit = Unit.MSEC2E; this.scaleFactor = ScaleFactor.Peak;
                    }
                    break;
                // Speed and Temperature set only the unit and ignore the factor, so any earlier
                // scale factor stays in place.
                case Speed:
                    // Default unit for Speed is rpm
                    this.unit = Unit.rpm;
                    break;
                case Temperature:
                    // Default unit for Temperature is °C
                    this.unit = Unit.Celsius;
                    break;
                case Torsion:
                    // With a non-null factor the unit is left unchanged; only a missing factor
                    // selects the default unit.
                    if (displayConversionFactor == null) this.unit = Unit.AngularDegree;
                    break;
                case TimeDifference:
                    if (displayConversionFactor == null) this.unit = Unit.Seconds;
                    break;

                case CounterRate:
                    if (displayConversionFactor != null) {
                        // Compares floats exactly rather than with a tolerance. The products 60,
                        // 3600, 86400 and 604800 are exactly representable as floats, so only a
                        // factor equal to one of them selects a rate. Any other non-null factor
                        // leaves the unit unchanged.
                        if (displayConversionFactor == 60f) this.unit = Unit.PulsesPerMinute;
                        else if (displayConversionFactor == (60f * 60f)) this.unit = Unit.PulsesPerHour;
                        else if (displayConversionFactor == (60f * 60f * 24f)) this.unit = Unit.PulsesPerDay;
                        else if (displayConversionFactor == (60f * 60f * 24f * 7f)) this.unit = Unit.PulsesPerWeek;
                    } else this.unit = Unit.PulsesPerSecond;
                    break;

                default:
                    break;
            }
        }
    }
    /**
     * Returns null when the system is null or Common, or when the type or unit is null, so a null
     * result signals that no target unit was chosen.
     */
    static public Unit getUnitForMeasurementSystem(MeasurementSystem measurementSystem, MeasurementPoint.MeasurementType measurementType, Unit unit) {
        if (measurementSystem == null || measurementType == null || measurementSystem == MeasurementSystem.Common || unit == null) return null;
        switch (measurementType) {
            case Vibration:
            case Acceleration:
            case HarmonicAcceleration:
                // G is kept in both systems, so only non-G readings switch between MSEC2 and
                // INSEC2.
                if (unit == Unit.G) return Unit.G;
                if (measurementSystem == MeasurementSystem.Imperial) return Unit.INSEC2;
                return Unit.MSEC2;
            case Velocity:
            case HarmonicVelocity:
                if (measurementSystem == MeasurementSystem.Imperial) return Unit.InchesPerSecond;
                return Unit.MillimetersPerSecond;
            case Displacement:
            case HarmonicDisplacement:
                if (measurementSystem == MeasurementSystem.Imperial) return Unit.Mil;
                return Unit.Micrometer;
            case Enveloping:
            case Enveloping1:
            case Enveloping2:
            case Enveloping3:
            case Enveloping4:
                // Metric returns the incoming unit unchanged, whether MSEC2E, gE or anything else,
                // while Imperial always yields gE.
                if (measurementSystem == MeasurementSystem.Metric) return unit;
                return Unit.gE;
            case Speed: {
                return Unit.rpm;
            }
            case Temperature:
                if (measurementSystem == MeasurementSystem.Imperial) return  Unit.Fahrenheit;
                return  Unit.Celsius;
            case Torsion: {
                return Unit.AngularDegree;
            }
            case TimeDifference: {
                return Unit.Seconds;
            }
            case Process: {
                // Process readings switch only when they are temperatures; for example, Celsius
                // requested in Imperial becomes Fahrenheit, and any other process unit is returned
                // as given.
                if (unit == Unit.Celsius || unit == Unit.Fahrenheit) {
                    if (measurementSystem == MeasurementSystem.Imperial) return Unit.Fahrenheit;
                    return Unit.Celsius;
                }
                return unit;
            }
        }
        // Types not listed above keep the incoming unit.
        return unit;
    }
    /**
     * Returns null for a null type, or for a type whose ordinal has no case below.
     */
    static public ScaleFactor getScaleFactorForMeasuringType(MeasurementPoint.MeasurementType measurementType) {
        if (measurementType == null) return null;
        // Selected by the position of the type within MeasurementType
        switch (measurementType.ordinal()) {
            case 4:
            case 6:
                return ScaleFactor.Peak;
            case 5:
                return ScaleFactor.RMS;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                return ScaleFactor.PkPk;

            default:
                return null;
        }
    }
    /**
     * Maps a numeric time-value code to a scale factor. Codes 3 and 4 both mean Peak, and any code
     * outside 1 to 6 returns null, which setUnitAndScaleFactor treats as no override.
     */
    static public ScaleFactor fromTimeValue(int timeValue) {
        switch (timeValue) {
            case 1:
                return ScaleFactor.RMS;
            case 2:
                return ScaleFactor.PkPk;
            case 3:
            case 4:
                return ScaleFactor.Peak;
            case 5:
                return ScaleFactor.PeakPlus;
            case 6:
                return ScaleFactor.PeakMinus;
        }
        return null;
    }
    // Enums
    public enum MeasurementSystem {
        /**
         * Common marks units that getValueInSystem never converts between metric and imperial.
         */
        Common, Metric, Imperial
    }
    public enum ScaleFactor {
        Peak, RMS, PkPk, PeakMinus, PeakPlus
    }
    /**
     * Ordinals of this enum and of ScaleFactor are written by writeToParcel and indexed back by
     * the parcel constructor, so both sides must see the same constant order.
     */
    public enum Unit {
        Celsius, Fahrenheit, G, MSEC2, INSEC2, Mil, Micrometer, gE, MSEC2E, rpm, MillimetersPerSecond, InchesPerSecond, AngularDegree, Seconds,
        PulsesPerSecond, PulsesPerMinute, PulsesPerHour, PulsesPerDay, PulsesPerWeek
    }
    /**
     * Null means no scale factor; writeToParcel encodes it as -1.
     */
    private ScaleFactor scaleFactor;
    private Unit unit;
    /**
     * Boxed so that a reading can be absent; getValueInSystem passes a null value straight
     * through.
     */
    private Double value;

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor, and allocate
     * typed arrays of them.
     */
    public static final Creator<UnitValue> CREATOR = new Creator<UnitValue>() {
        @Override
        public UnitValue createFromParcel(Parcel in) {
            return new UnitValue(in);
        }

        @Override
        public UnitValue[] newArray(int size) {
            return new UnitValue[size];
        }
    };
    // to Parcelable

    @Override
    public int describeContents() {
        // Reports no special contents such as file descriptors.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The write order of value, unit and scale factor must match the read order in the parcel
        // constructor; -1 encodes a null enum.
        dest.writeValue(value);
        dest.writeInt(this.unit == null ? -1 : this.unit.ordinal());
        dest.writeInt(this.scaleFactor != null ? this.scaleFactor.ordinal() : -1);
    }
    protected UnitValue(Parcel in) {
        // readValue restores the boxed Double that writeValue stored, including null.
        value = (Double) in.readValue(Double.class.getClassLoader());

        int tmpUnit = in.readInt();
        // Indexes values() by the stored ordinal. Any index other than -1 that falls outside the
        // enum range throws ArrayIndexOutOfBoundsException.
        this.unit = tmpUnit == -1 ? null : Unit.values()[tmpUnit];

        int tmpScaleFactor = in.readInt();
        // Mirrors the unit decoding for the third written int, keeping -1 as null.
        this.scaleFactor = tmpScaleFactor != -1 ? ScaleFactor.values()[tmpScaleFactor] : null;
    }
}
