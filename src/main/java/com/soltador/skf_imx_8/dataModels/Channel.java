/*
 * Holds the settings of one measurement channel: its number, digital or analog type, sensor,
 * pairing flags, acceptance-test state and the list of measurement points it owns.
 * setDefaultMeasurementPoints builds that list from the sensor type and names each point from the
 * channel number, so setNumber and setSensor must be called first.
 * applyThresholdSettingsToMeasurementPoints then copies overall thresholds onto points of matching
 * type. The link methods tie every point of an analog channel to the first point of a digital one,
 * and getLinkedSpeedChannel later resolves that link back to a channel by point name. The channel
 * moves between components as a Parcelable whose fields are written and read in one fixed order.
 */
package com.soltador.skf_imx_8.dataModels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.utils.FatalErrorKt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Channel implements Parcelable, Serializable {

    /**
     * Channel number; createDefaultMeasurementPoint adds it to a per-type offset to build each
     * default point name.
     */
    private int number;
    private ChannelType type;
    /**
     * Starts as an empty string, but a parcel round trip of a null name restores null.
     */
    private String name = "";

    /**
     * Starts with an empty list so getMeasurementPoints and hasRelayTriggers work before any
     * defaults are built.
     */
    public Channel() {
        measurementPoints = new ArrayList<>();
    }

    /**
     * Its type decides which default measurement points setDefaultMeasurementPoints creates.
     */
    private Sensor sensor;
    private String shuntValue;

    /**
     * Only stored and parcelled here; nothing in this class reads them.
     */
    private boolean pairedWithNext, pairedWithPrev;
    private float scaleFactor;

    public List<MeasurementPoint> getMeasurementPoints() {
        return measurementPoints;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up in this
     * channel.
     */
    public void setMeasurementPoints(List<MeasurementPoint> measurementPoints) {
        this.measurementPoints = measurementPoints;
    }

    private List<MeasurementPoint> measurementPoints;

    /**
     * Acceptance-test result; its ordinal is parcelled, so reordering the constants changes what
     * stored parcels mean.
     */
    public enum SATValidation {Not_int_use, Rejected, Accepted;
        /**
         * Maps each state to a color resource; -1 is only reached if the switch matches no
         * constant.
         */
        public int getColor(Context context){
            switch(this)
            {
                case Not_int_use:
                    return ContextCompat.getColor(context, R.color.grey_main);
                case Rejected:
                    return ContextCompat.getColor(context, R.color.skf_red);
                case Accepted:
                    return ContextCompat.getColor(context, R.color.skf_green);
            }
            return -1;
        }

        /**
         * Returns the localized label for the report; null only when no case matches.
         */
        public String getPDFReportStatusString(Context context){
            switch (this)
            {
                case Not_int_use:
                    return context.getResources().getString(R.string.not_in_use);
                case Rejected:
                    return context.getResources().getString(R.string.rejected);
                case Accepted:
                    return context.getResources().getString(R.string.accepted);
            }
            return null;
        }
    }
    /**
     * Boxed so null can mean not set; writeValue keeps that null through parcelling.
     */
    private Boolean manualICP = null;
    private SATValidation satValidation = null;
    private SATChannelValues satValues = null;
    /**
     * When false, applyThresholdSettingsToMeasurementPoints does nothing.
     */
    private boolean usesThresholdSettings;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public Sensor getSensor() {
        return sensor;
    }

    public void setSensor(Sensor sensor) {
        this.sensor = sensor;
    }

    public String getShuntValue() {
        return shuntValue;
    }

    public void setShuntValue(String shuntValue) {
        this.shuntValue = shuntValue;
    }

    /**
     * Parcelled by ordinal, so the order of the constants must stay fixed.
     */
    public enum ChannelType {Digital, Analog}

    public ChannelType getType() {
        return type;
    }

    /**
     * The switch on type throws NullPointerException when type is unset, so setType must be called
     * first.
     */
    public String getLocalizedType(Context context) {
        switch (this.type) {
            case Digital:
                return context.getString(R.string.digital);
            case Analog:
                return context.getString(R.string.analog);
        }
        return null;
    }

    /**
     * Returns a one-letter code, "D" or "A"; the empty string is the fallback when no case
     * matches.
     */
    public String getRawType() {
        switch (this.type) {
            case Digital:
                return "D";
            case Analog:
                return "A";
        }
        return "";
    }

    /**
     * Replaces the point list with defaults for the sensor type: one Speed point, three vibration
     * points for either accelerometer type, or one Process point for Other and CustomTemperature.
     */
    public void setDefaultMeasurementPoints() {
        // Without a sensor type the existing list is left untouched.
        if (sensor == null || sensor.getType() == null) return;

        // A fresh list is created before the switch, so a sensor type with no case leaves the
        // channel with an empty list.
        measurementPoints = new ArrayList<>();
        switch (sensor.getType()) {
            case Speed:
                measurementPoints.add(createDefaultMeasurementPoint(MeasurementPoint.MeasurementType.Speed));
                break;

            case Accelerometer:
            case CustomAccelerometer:
                measurementPoints.add(createDefaultMeasurementPoint(MeasurementPoint.MeasurementType.Velocity));
                measurementPoints.add(createDefaultMeasurementPoint(MeasurementPoint.MeasurementType.Acceleration));
                measurementPoints.add(createDefaultMeasurementPoint(MeasurementPoint.MeasurementType.Enveloping3));
                break;

            case Other:
            case CustomTemperature:
                measurementPoints.add(createDefaultMeasurementPoint(MeasurementPoint.MeasurementType.Process));
                break;
        }
    }

    /**
     * Builds one point with a generated name and empty Overall thresholds; the number of
     * thresholds depends on the measurement type.
     */
    private MeasurementPoint createDefaultMeasurementPoint(MeasurementPoint.MeasurementType measurementType) {
        MeasurementPoint measurementPoint = new MeasurementPoint();

        measurementPoint.setMeasurementType(measurementType);

        // These defaults remain for Digital, which gets no unit, no scale factor and no
        // thresholds.
        String name = "";
        String number = "0";
        UnitValue.Unit unit = null;
        UnitValue.ScaleFactor scaleFactor = null;
        int maxDangerLevel = 0;

        //TODO: all these offsets can be defined as enum
        switch (measurementPoint.getMeasurementType()) {
            case Velocity:
                name = "VIB";
                unit = UnitValue.Unit.MillimetersPerSecond;
                scaleFactor = UnitValue.ScaleFactor.RMS;
                // Example: channel 3 gives 3 + 99996000 + 1 = 99996004, so the point is named
                // "VIB99996004".
                number = "" + (this.number + 99996000 + 1);
                maxDangerLevel = 2;
                break;

            case Acceleration:
                name = "VIB";
                unit = UnitValue.Unit.G;
                scaleFactor = UnitValue.ScaleFactor.Peak;
                number = "" + (this.number + 99995000 + 1);
                maxDangerLevel = 2;
                break;

            case Enveloping3:
                name = "VIB";
                unit = UnitValue.Unit.gE;
                scaleFactor = UnitValue.ScaleFactor.PkPk;
                number = "" + (this.number + 99997000 + 1);
                maxDangerLevel = 2;
                break;

            case Process:
                name = "ANA";
                unit = UnitValue.Unit.Celsius;
                // Process and Speed set no scale factor, so their thresholds carry null there.
                number = "" + (this.number + 99992000 + 1);
                maxDangerLevel = 4;
                break;

            case Digital:
                name = "DIG";
                number = "" + (this.number + 99999000 + 1);
                break;

            case Speed:
                name = "SPD";
                number = "" + (this.number + 99991000 + 1);
                unit = UnitValue.Unit.rpm;
                maxDangerLevel = 4;
                break;
        }

        // Levels are added in a fixed order: 2 gives HighDanger and HighAlert, and 4 adds LowAlert
        // and LowDanger.
        for (int level = 0; level < maxDangerLevel; level++) {
            Threshold.ThresholdType type = null;
            switch (level) {
                case 0:
                    type = Threshold.ThresholdType.HighDanger;
                    break;

                case 1:
                    type = Threshold.ThresholdType.HighAlert;
                    break;

                case 2:
                    type = Threshold.ThresholdType.LowAlert;
                    break;

                case 3:
                    type = Threshold.ThresholdType.LowDanger;
                    break;
            }
            // Built with 0.0 and then cleared to null, so each threshold carries a unit and scale
            // but no value yet.
            UnitValue unitValue = new UnitValue(0.0);
            unitValue.setUnit(unit);
            unitValue.setScaleFactor(scaleFactor);
            unitValue.setValue(null);
            Threshold newThreshold = new Threshold(type, unitValue);

            // Thresholds go only into the Overall trend component's list.
            measurementPoint.thresholdsForType(TrendComponent.TrendComponentType.Overall).add(newThreshold);
        }

        // Prefix and number are joined without a separator, for example "SPD" and 99991005 give
        // "SPD99991005".
        measurementPoint.setName(name + number);
        return measurementPoint;
    }

    /**
     * For each own point, finds the first template point with the same measurement type and gives
     * all its trend components that template's Overall threshold list.
     */
    public void applyThresholdSettingsToMeasurementPoints(List<MeasurementPoint> thresholdPoints) {
        if (usesThresholdSettings) {
            // A null or empty template list leaves all thresholds unchanged.
            if (thresholdPoints == null || thresholdPoints.isEmpty()) return;

            for (int i = 0; i < measurementPoints.size(); i++) {
                for (MeasurementPoint thresholdPoint : thresholdPoints) {
                    if (measurementPoints.get(i).getMeasurementType() == thresholdPoint.getMeasurementType()) {
                        for (TrendComponent trendComponent : measurementPoints.get(i).getTrendComponents()) {
                            // Every trend component of the matching point receives the list
                            // returned for the template's Overall component, whatever its own
                            // component type.
                            trendComponent.setThresholds(thresholdPoint.thresholdsForType(TrendComponent.TrendComponentType.Overall));
                        }
                        // Stops at the first matching template, so duplicate types later in the
                        // list are ignored; points with no match keep their thresholds.
                        break;
                    }
                }
            }
        }
    }

    public void setType(ChannelType type) {
        this.type = type;
    }

    public boolean isPairedWithNext() {
        return pairedWithNext;
    }

    public void setPairedWithNext(boolean pairedWithNext) {
        this.pairedWithNext = pairedWithNext;
    }

    public boolean isPairedWithPrev() {
        return pairedWithPrev;
    }

    public void setPairedWithPrev(boolean pairedWithPrev) {
        this.pairedWithPrev = pairedWithPrev;
    }

    public Boolean isManualICP() {
        return manualICP;
    }

    public void setManualICP(Boolean manualICP) {
        this.manualICP = manualICP;
    }

    public SATValidation getSatValidation() {
        return satValidation;
    }

    public void setSatValidation(SATValidation satValidation) {
        this.satValidation = satValidation;
    }

    public SATChannelValues getSatValues() {
        return satValues;
    }

    public void setSatValues(SATChannelValues satValues) {
        // Cleared first, so a null argument or a failed copy leaves the field null.
        this.satValues = null;
        if (satValues == null) return;
        // Copies by a parcel round trip: writes the values, rewinds to position 0, then calls the
        // runtime class's Parcel constructor. The result is a separate object, not the caller's
        // instance.
        Parcel copyParcel = Parcel.obtain();
        try {
            satValues.writeToParcel(copyParcel, 0);
            copyParcel.setDataPosition(0);
            this.satValues = satValues.getClass().getDeclaredConstructor(Parcel.class).newInstance(copyParcel);
        } catch (Exception e) {
            // A missing Parcel constructor or a read failure ends here; the stack trace is printed
            // and satValues stays null.
            e.printStackTrace();
        } finally {
            // The pooled parcel is returned to the pool on both success and failure.
            copyParcel.recycle();
        }
    }

    public Boolean getManualICP() {
        return manualICP;
    }

    public boolean isUsesThresholdSettings() {
        return usesThresholdSettings;
    }

    public void setUsesThresholdSettings(boolean usesThresholdSettings) {
        this.usesThresholdSettings = usesThresholdSettings;
    }

    /**
     * Compares by identity, so it is true when any point's alert or danger relay is the given
     * relay; an empty list gives false.
     */
    public boolean hasRelayTriggers(MeasurementPoint.Relay relay) {
        for (MeasurementPoint measurementPoint : getMeasurementPoints()) {
            if ((measurementPoint.getAlertTriggersRelay() == relay) || (measurementPoint.getDangerTriggersRelay() == relay)) return true;
        }
        return false;
    }

    public void linkDigitalChannel(Channel digitalChannel) {
        if (this.type != ChannelType.Digital && digitalChannel.type == ChannelType.Digital) {
            // The digital channel's first point is the link target, so that channel needs at least
            // one point.
            MeasurementPoint digitalMP = digitalChannel.measurementPoints.get(0);
            for (MeasurementPoint measurementPoint : this.measurementPoints) {
                measurementPoint.setLinkedMeasurementPoint(digitalMP);
            }
        } else {
            // Any other combination of types is reported through fatalError and nothing is linked.
            FatalErrorKt.fatalError("Channel", "linkDigitalChannel can only link an analog channel to a digital one");
        }
    }

    public void unlinkDigitalChannel() {
        if (this.type == ChannelType.Digital) {
            FatalErrorKt.fatalError("Channel", "linkDigitalChannel can only link an analog channel to a digital one");
        } else {
            // Clears the link on every point, whether or not one was set.
            for (MeasurementPoint measurementPoint : this.measurementPoints) {
                measurementPoint.setLinkedMeasurementPoint(null);
            }
        }
    }

    private MeasurementPoint getLinkedSpeedMeasurementPoint() {
        // Only the first point's link is read, so the list must not be empty.
        MeasurementPoint speedMP = this.measurementPoints.get(0).getLinkedMeasurementPoint();
        if (speedMP == null) return null;

        return speedMP;
    }

    /**
     * Resolves the speed link to the channel that owns a point with the same name as the linked
     * point; null when unlinked or not found.
     */
    public Channel getLinkedSpeedChannel(List<Channel> availableChannels) {
        MeasurementPoint speedLinkedMeasurementPoint = getLinkedSpeedMeasurementPoint();
        if (speedLinkedMeasurementPoint == null) return null;

        for (Channel channel : availableChannels) {
            for (MeasurementPoint measurementPoint : channel.getMeasurementPoints()) {
                // Matching is by name, so the first channel in list order holding, for example,
                // "SPD99991005" is returned even if other channels share that name.
                if (measurementPoint.getName().equals(speedLinkedMeasurementPoint.getName()))
                    return channel;
            }
        }

        return null;
    }

    //<editor-fold desc="Parcelable">
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in Channel(Parcel) exactly, or every
        // later field is misread.
        dest.writeInt(this.number);
        // Enums are stored as ordinals, with -1 standing for null.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.name);
        dest.writeParcelable(this.sensor, flags);
        dest.writeByte(this.pairedWithNext ? (byte) 1 : (byte) 0);
        dest.writeByte(this.pairedWithPrev ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.scaleFactor);
        dest.writeTypedList(this.measurementPoints);
        // writeValue is used so a null Boolean survives the round trip.
        dest.writeValue(this.manualICP);
        dest.writeInt(this.satValidation != null ? this.satValidation.ordinal() : -1);
        dest.writeParcelable(this.satValues, flags);
        dest.writeByte(this.usesThresholdSettings ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them.
     */
    protected Channel(Parcel in) {
        this.number = in.readInt();
        int tmpType = in.readInt();
        // The ordinal is turned back into a constant; an ordinal outside the current constants
        // throws ArrayIndexOutOfBoundsException.
        this.type = tmpType == -1 ? null : ChannelType.values()[tmpType];
        this.name = in.readString();
        this.sensor = in.readParcelable(Sensor.class.getClassLoader());
        this.pairedWithNext = in.readByte() != 0;
        this.pairedWithPrev = in.readByte() != 0;
        this.scaleFactor = in.readFloat();
        // The list is rebuilt from the parcel instead of the empty list the no-argument
        // constructor creates.
        this.measurementPoints = in.createTypedArrayList(MeasurementPoint.CREATOR);
        this.manualICP = (Boolean) in.readValue(Boolean.class.getClassLoader());
        int tmpSATValidation = in.readInt();
        this.satValidation = tmpSATValidation == -1 ? null : SATValidation.values()[tmpSATValidation];
        this.satValues = in.readParcelable(SATChannelValues.class.getClassLoader());
        this.usesThresholdSettings = in.readByte() != 0;
    }

    /**
     * Needed by Parcelable so readers can rebuild channels and arrays of channels from a parcel.
     */
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
    //</editor-fold>
}
