/*
 * Holds the configuration of one measurement point: its type, relay triggers, unit, scale factor,
 * channel input, trend components and an optional linked point. It turns that configuration into
 * an IMxMeasurementPoint for the communication layer. convert, convertForSAT and convertToList all
 * build that object from convertType and convertScaleFactor. convertScaleFactor classifies the
 * stored scale factor as metric or imperial by comparing it with SF_IMP_LIMIT, and rescales it
 * only when the requested system differs. The Parcel constructor and writeToParcel must read and
 * write the same fields in the same order, with enums stored as ordinals and -1 for null.
 */
package com.soltador.skf_imx_8.dataModels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.imx.communication.dataModels.IMxMeasurementPoint;
import com.soltador.skf_imx_8.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MeasurementPoint implements Parcelable, Serializable {
    /**
     * Millimetres per inch; multiplying an imperial distance factor by this restores the metric
     * one, as in 0.03937008 × 25.4 ≈ 1.0.
     */
    private static final float SF_MM_INCH = 25.4f;
    /**
     * Used in place of SF_MM_INCH for acceleration types, so 0.1019368 × 9.81 ≈ 1.0.
     */
    private static final float SF_MPS_G = 9.81f;

    /**
     * Lies between the largest imperial constant below (0.2038736) and the smallest metric one
     * (0.7071068), so a factor under 0.7 is taken as imperial.
     */
    private static final float SF_IMP_LIMIT = 0.7f;

    /**
     * Metric factors for peak, peak-to-peak and RMS are 1, 2 and 1/√2; each imperial constant
     * below is the matching metric one divided by SF_MM_INCH, for example 0.7071068 / 25.4 =
     * 0.02783885.
     */
    public static final float SF_METRIC_PK = 1f;
    public static final float SF_METRIC_PKPK = 2f;
    public static final float SF_METRIC_RMS = 0.7071068f;
    public static final float SF_IMP_PK = 0.03937008f;
    public static final float SF_IMP_PKPK = 0.07874016f;
    public static final float SF_IMP_RMS = 0.02783885f;
    /**
     * The imperial acceleration constants divide the metric ones by SF_MPS_G instead, for example
     * 2 / 9.81 = 0.2038736.
     */
    public static final float SF_IMP_ACC_PK = 0.1019368f;
    public static final float SF_IMP_ACC_PKPK = 0.2038736f;
    public static final float SF_IMP_ACC_RMS = 0.0720802f;

    public Channel.ChannelType getUsingInputFromChannelType() {
        return usingInputFromChannelType;
    }

    public void setUsingInputFromChannelType(Channel.ChannelType usingInputFromChannelType) {
        this.usingInputFromChannelType = usingInputFromChannelType;
    }

    public int getUsingInputFromChannel() {
        return usingInputFromChannel;
    }

    public void setUsingInputFromChannel(int usingInputFromChannel) {
        this.usingInputFromChannel = usingInputFromChannel;
    }

    /**
     * No default is set, and it comes back null from a parcel when it was null on write.
     */
    private Channel.ChannelType usingInputFromChannelType;

    /**
     * Stays -1 until a channel is assigned; written to the parcel as a plain int.
     */
    private int usingInputFromChannel = -1;

    private String name;
    /// Determines the measurement type of this `MeasurementPoint`
    private MeasurementType measurementType;

    /// Determines which relay the alert threshold triggers
    private Relay alertTriggersRelay = Relay.None;
    /// Determines which relay the danger threshold triggers
    private Relay dangerTriggersRelay = Relay.None;

    /**
     * Passed as the first argument of every IMxMeasurementPoint built by the convert methods.
     */
    private String dbid;

    /// Values below SF_IMP_LIMIT are treated as an imperial scale factor
    private Float scaleFactorNumber = 1f;
    public boolean scaleFactorIsImperial() { return scaleFactorNumber < SF_IMP_LIMIT; }

    private UnitValue.Unit unit;
    private UnitValue.ScaleFactor scaleFactor;

    /**
     * Passed through unchanged to IMxMeasurementPoint; unlike scaleFactorNumber it is not checked
     * against SF_IMP_LIMIT.
     */
    private boolean waveformImperial = false;
    private boolean measuresVibration;

    /**
     * Starts with one Overall component from the public constructor; the Parcel constructor
     * replaces the whole list.
     */
    private List<TrendComponent> trendComponents = new ArrayList<>();

    /**
     * Scans linearly and returns the first component whose type matches, so later duplicates are
     * never returned; returns null when none matches.
     */
    public TrendComponent trendComponentForType(TrendComponent.TrendComponentType type) {
        for (TrendComponent component: trendComponents) {
            if (component.getType() == type) {
                return component;
            }
        }

        return null;
    }

    /**
     * Returns null, not an empty list, when no component of that type exists, so callers must
     * check for null before iterating.
     */
    public List<Threshold> thresholdsForType(TrendComponent.TrendComponentType type) {
        TrendComponent cmp = trendComponentForType(type);
        if (cmp == null) {
            return null;
        } else {
            return cmp.getThresholds();
        }
    }

    public MeasurementPoint getLinkedMeasurementPoint() {
        return linkedMeasurementPoint;
    }

    public void setLinkedMeasurementPoint(MeasurementPoint linkedMeasurementPoint) {
        this.linkedMeasurementPoint = linkedMeasurementPoint;
    }

    /**
     * Written into the same parcel as a nested MeasurementPoint, so its own fields and its own
     * linked point are written along with it.
     */
    private MeasurementPoint linkedMeasurementPoint = null;

    /**
     * Speed, Digital, Process and Temperature points carry no trend components; every other type,
     * including DynamicProcess and Derived, can.
     */
    public boolean canHaveTrendComponents() {
        switch (getMeasurementType()) {
            case Speed:
            case Digital:
            case Process:
            case Temperature:
                return false;
            default:
                return true;
        }
    }

    public boolean isMeasuresVibration() {
        return measuresVibration;
    }

    public void setMeasuresVibration(boolean measuresVibration) {
        this.measuresVibration = measuresVibration;
    }

    public List<TrendComponent> getTrendComponents() {
        return trendComponents;
    }

    public void setTrendComponents(List<TrendComponent> trendComponents) {
        this.trendComponents = trendComponents;
    }

    /**
     * The ordinal of each constant is what gets written to a parcel, so inserting or reordering
     * constants changes how earlier parcels are read back; getLocalizedType and convertType also
     * need a case for each new constant.
     */
    public enum MeasurementType {
         Vibration
        ,Speed
        ,Digital
        ,DynamicProcess
        ,Acceleration
        ,Velocity
        ,Displacement
        ,Enveloping
        ,Enveloping1
        ,Enveloping2
        ,Enveloping3
        ,Enveloping4
        ,Process
        ,Derived
        ,HarmonicAcceleration
        ,HarmonicVelocity
        ,HarmonicDisplacement
        ,MultipleGating
        ,TimeDifference
        ,Torsion
        ,CounterRate
        ,Temperature
    }

    public enum Status {Clear, Warning, Alarm, SystemFault}

    /**
     * setAlertTriggersRelay(int) and setDangerTriggersRelay(int) map 1 and 2 onto Relay1 and
     * Relay2.
     */
    public enum Relay {None, Relay1, Relay2}

    /**
     * Every new point starts with an Overall trend component, so trendComponentForType(Overall)
     * finds it without further setup.
     */
    public MeasurementPoint() {
        trendComponents.add(new TrendComponent(TrendComponent.TrendComponentType.Overall));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. An enum read as -1 becomes
     * null, and any other value indexes values(), so a mismatch in order or enum layout throws or
     * yields the wrong constant. Relays written as null come back null rather than Relay.None.
     */
    protected MeasurementPoint(Parcel in) {
        name = in.readString();
        int tmpMeasurementType = in.readInt();
        this.measurementType = tmpMeasurementType == -1 ? null : MeasurementType.values()[tmpMeasurementType];
        this.trendComponents = in.createTypedArrayList(TrendComponent.CREATOR);
        int tmpAlertTriggersRelay = in.readInt();
        this.alertTriggersRelay = tmpAlertTriggersRelay == -1 ? null : Relay.values()[tmpAlertTriggersRelay];
        int tmpDangerTriggersRelay = in.readInt();
        this.dangerTriggersRelay = tmpDangerTriggersRelay == -1 ? null : Relay.values()[tmpDangerTriggersRelay];
        dbid = in.readString();
        // Read with readValue because writeToParcel uses writeValue for the boxed Float.
        scaleFactorNumber = (Float) in.readValue(Float.class.getClassLoader());
        waveformImperial = in.readByte() != 0;
        usingInputFromChannel = in.readInt();
        int tmpusingInputFromChannelType = in.readInt();
        this.usingInputFromChannelType = tmpusingInputFromChannelType == -1 ? null : Channel.ChannelType.values()[tmpusingInputFromChannelType];
        int tmpUnit = in.readInt();
        this.unit = tmpUnit == -1 ? null : UnitValue.Unit.values()[tmpUnit];
        int tmpScaleFactor = in.readInt();
        this.scaleFactor = tmpScaleFactor == -1 ? null : UnitValue.ScaleFactor.values()[tmpScaleFactor];
        measuresVibration = in.readByte() != 0;
        // Rebuilds the linked point through CREATOR, or yields null when none was written.
        linkedMeasurementPoint = in.readParcelable(MeasurementPoint.class.getClassLoader());
    }

    public MeasurementType getMeasurementType() {
        return measurementType;
    }

    public void setMeasurementType(MeasurementType measurementType) {
        this.measurementType = measurementType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDbid() {
        return dbid;
    }

    public void setDbid(String dbid) {
        this.dbid = dbid;
    }

    /**
     * The SAT flag or a null type gives Other. Otherwise types collapse into device categories:
     * HarmonicVelocity gives Velocity and Enveloping3 gives AccelerationEnvelope, while Derived,
     * MultipleGating, TimeDifference, Torsion and CounterRate fall to Other.
     */
    public IMxMeasurementPoint.Type convertType(boolean convertingForSAT) {
        if (getMeasurementType() != null && !convertingForSAT) {
            switch(getMeasurementType()) {
                case Speed:
                    return IMxMeasurementPoint.Type.Speed;
                case Digital:
                    return IMxMeasurementPoint.Type.Digital;
                case Process:
                case DynamicProcess:
                case Temperature:
                    return IMxMeasurementPoint.Type.Process;
                case Vibration:
                case Acceleration:
                case HarmonicAcceleration:
                    return IMxMeasurementPoint.Type.Acceleration;
                case Velocity:
                case HarmonicVelocity:
                    return IMxMeasurementPoint.Type.Velocity;
                case Displacement:
                case HarmonicDisplacement:
                    return IMxMeasurementPoint.Type.Displacement;
                case Enveloping:
                case Enveloping1:
                case Enveloping2:
                case Enveloping3:
                case Enveloping4:
                    return IMxMeasurementPoint.Type.AccelerationEnvelope;
                default:
                    return IMxMeasurementPoint.Type.Other;
            }
        } else {
            return IMxMeasurementPoint.Type.Other;
        }
    }

    /**
     * Converts the stored factor between systems only when it does not already match the requested
     * one. Metric to imperial for distance types: 1.0 × 0.03937008 = 0.03937. Imperial to metric
     * for distance types: 0.03937 × 25.4 ≈ 1.0, and for acceleration types 0.102 × 9.81 ≈ 1.0. In
     * every other case the factor is returned as is.
     */
    private float convertScaleFactor(boolean convertForUIImperial) {
        float returnScaleFactor = 1f;
        // Same test as scaleFactorIsImperial: 0.0394 counts as imperial, 1.0 as metric.
        boolean imperialSF = scaleFactorNumber < SF_IMP_LIMIT;
        if (!imperialSF && convertForUIImperial) {
            // Distance types are multiplied by 1/25.4; the switch below swaps in 1/9.81 for
            // acceleration types, as decided by convertType(false) whatever the SAT flag is.
            returnScaleFactor = SF_IMP_PK;
            switch(convertType(false)) {
                case AccelerationEnvelope:
                case Acceleration:
                    returnScaleFactor = 0.101936795f;
                    break;
                default:
                    break;
            }
        } else if (imperialSF && !convertForUIImperial) {
            switch(convertType(false)) {
                case AccelerationEnvelope:
                case Acceleration:
                    // Multiplies by SF_MPS_G, so an imperial acceleration factor of about 0.102
                    // becomes 1.0 again.
                    returnScaleFactor = SF_MPS_G;
                    break;
                default:
                    returnScaleFactor = SF_MM_INCH;
                    break;
            }
        } else {
            // The stored factor already matches the requested system, so it is returned unchanged.
            returnScaleFactor = 1f;
        }
        // The chosen multiplier scales the stored factor, so a metric peak-to-peak factor of 2.0
        // on a Velocity point sent to an imperial UI gives 2.0 × 0.03937008 = 0.07874016.
        return (returnScaleFactor * scaleFactorNumber);
    }

    public Relay getAlertTriggersRelay() {
        return alertTriggersRelay;
    }

    public void setAlertTriggersRelay(Relay alertTriggersRelay) {
        this.alertTriggersRelay = alertTriggersRelay;
    }

    /**
     * Only 1 and 2 change the relay; 0 or any other value leaves the current relay as it is
     * instead of resetting it to None.
     */
    public void setAlertTriggersRelay(int alertTriggersRelay) {
        switch (alertTriggersRelay) {
            case 1: this.alertTriggersRelay = Relay.Relay1; break;
            case 2: this.alertTriggersRelay = Relay.Relay2; break;
            default: break;
        }
    }

    public Relay getDangerTriggersRelay() {
        return dangerTriggersRelay;
    }

    public void setDangerTriggersRelay(Relay dangerTriggersRelay) {
        this.dangerTriggersRelay = dangerTriggersRelay;
    }

    /**
     * Same mapping as setAlertTriggersRelay(int): values other than 1 and 2 keep the current
     * danger relay.
     */
    public void setDangerTriggersRelay(int dangerTriggersRelay) {
        switch (dangerTriggersRelay) {
            case 1: this.dangerTriggersRelay = Relay.Relay1; break;
            case 2: this.dangerTriggersRelay = Relay.Relay2; break;
            default: break;
        }
    }

    /**
     * A null argument is ignored and the previous factor is kept, so the comparison with
     * SF_IMP_LIMIT still has a value to unbox.
     */
    public void setScaleFactorNumber(Float scaleFactorNumber) {
        if (scaleFactorNumber != null) {
            this.scaleFactorNumber = scaleFactorNumber;
        }
    }

    public UnitValue.Unit getUnit() {
        return unit;
    }

    public void setUnit(UnitValue.Unit unit) {
        this.unit = unit;
    }

    public UnitValue.ScaleFactor getScaleFactor() {
        return this.scaleFactor;
    }

    public void setScaleFactor(UnitValue.ScaleFactor scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setWaveformImperial(boolean waveformImperial) {
        this.waveformImperial = waveformImperial;
    }

    /**
     * Every current MeasurementType has a case; a constant added without one reaches the default
     * and throws, while a null type returns an empty string.
     */
    public String getLocalizedType(Context context) {
        if (measurementType != null) {
            switch(measurementType) {
                case Speed:
                    return context.getString(R.string.speed);
                case Digital:
                    return context.getString(R.string.digital);
                case DynamicProcess:
                    return context.getString(R.string.dynamic_process);
                case Process:
                    return context.getString(R.string.process);
                case Temperature:
                    return context.getString(R.string.temperature);
                case Vibration:
                case Acceleration:
                    return context.getString(R.string.acceleration);
                case Velocity:
                    return context.getString(R.string.velocity);
                case Displacement:
                    return context.getString(R.string.displacement);
                case Enveloping:
                    return context.getString(R.string.enveloping);
                case Enveloping1:
                    return context.getString(R.string.enveloping1);
                case Enveloping2:
                    return context.getString(R.string.enveloping2);
                case Enveloping3:
                    return context.getString(R.string.enveloping3);
                case Enveloping4:
                    return context.getString(R.string.enveloping4);
                case Derived:
                    return context.getString(R.string.derived);
                case HarmonicAcceleration:
                    return context.getString(R.string.harmonic_acceleration);
                case HarmonicVelocity:
                    return context.getString(R.string.harmonic_velocity);
                case HarmonicDisplacement:
                    return context.getString(R.string.harmonic_displacement);
                case MultipleGating:
                    return context.getString(R.string.multiple_gating);
                case TimeDifference:
                    return context.getString(R.string.time_difference);
                case Torsion:
                    return context.getString(R.string.torsion);
                case CounterRate:
                    return context.getString(R.string.counter_rate);
                default:
                    throw new RuntimeException("You tried to get a localized string for a Measurement point type that has no localized " +
                            "text assigned");
            }
        } else {
            return "";
        }
    }

    /**
     * Only the enveloping types have shorter labels; every other type falls back to
     * getLocalizedType, including its exception for an unmapped type.
     */
    public String getShortLocalizedType(Context context) {
        if (measurementType != null) {
            switch(measurementType) {
                case Enveloping:
                    return context.getString(R.string.short_enveloping);
                case Enveloping1:
                    return context.getString(R.string.short_enveloping1);
                case Enveloping2:
                    return context.getString(R.string.short_enveloping2);
                case Enveloping3:
                    return context.getString(R.string.short_enveloping3);
                case Enveloping4:
                    return context.getString(R.string.short_enveloping4);
                default:
                    return getLocalizedType(context);
            }
        } else {
            return "";
        }
    }


    /**
     * The type is always converted as non-SAT; only the scale factor depends on the flag.
     */
    public IMxMeasurementPoint convert(boolean convertForUIImperial) {
        return new IMxMeasurementPoint(getDbid(), convertType(false), convertScaleFactor(convertForUIImperial), waveformImperial, measuresVibration);
    }

    /**
     * Sends type Other and a metric scale factor, converting an imperial stored factor back to
     * metric.
     */
    public IMxMeasurementPoint convertForSAT() {
        return new IMxMeasurementPoint(getDbid(), convertType(true), convertScaleFactor(false), waveformImperial, measuresVibration);
    }

    /**
     * Builds the same object as convert or convertForSAT, but lets the type and scale-factor
     * choices be set independently, and wraps the result in a one-element list.
     */
    public ArrayList<IMxMeasurementPoint> convertToList(boolean convertingForSAT, boolean convertForUIImperial) {
        ArrayList<IMxMeasurementPoint> arr = new ArrayList<>(1);
        arr.add(new IMxMeasurementPoint(getDbid(), convertType(convertingForSAT), convertScaleFactor(convertForUIImperial), waveformImperial, measuresVibration));
        return arr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here defines the parcel layout that the Parcel constructor reads; a new field
     * must be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(this.measurementType == null ? -1 : this.measurementType.ordinal());
        dest.writeTypedList(this.trendComponents);
        dest.writeInt(this.alertTriggersRelay == null ? -1 : this.alertTriggersRelay.ordinal());
        dest.writeInt(this.dangerTriggersRelay == null ? -1 : this.dangerTriggersRelay.ordinal());
        dest.writeString(dbid);
        dest.writeValue(scaleFactorNumber);
        dest.writeByte(waveformImperial ? (byte) 1 : (byte) 0);
        dest.writeInt(usingInputFromChannel);
        dest.writeInt(this.usingInputFromChannelType == null ? -1 : this.usingInputFromChannelType.ordinal());
        dest.writeInt(this.unit == null ? -1 : this.unit.ordinal());
        dest.writeInt(this.scaleFactor == null ? -1 : this.scaleFactor.ordinal());
        dest.writeByte(measuresVibration ? (byte) 1 : (byte) 0);
        dest.writeParcelable(linkedMeasurementPoint, flags);
    }

    /**
     * Used by readParcelable and createTypedArrayList to rebuild points, including a linked point.
     */
    public static final Parcelable.Creator<MeasurementPoint> CREATOR = new Parcelable.Creator<MeasurementPoint>() {
        @Override
        public MeasurementPoint createFromParcel(Parcel source) {
            return new MeasurementPoint(source);
        }

        @Override
        public MeasurementPoint[] newArray(int size) {
            return new MeasurementPoint[size];
        }
    };
}
