package com.soltador.imx.communication.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;

/**
 * IMx measurement base class
 */
public class IMxMeasurement implements Parcelable {

    /** Measurement status */
    public enum Status {
        CompletedOK,
        /** Generic failure */
        Failed,
        /** Failed due to invalid port, e.g. accelerometer on Temperature port, or Temperature channel on overall transducer */
        FailedInvalidPort,
        /** Failed due to no connection to device */
        FailedNoConnection,
        /** Failed due to missing network configuration */
        FailedNoNetwork
    }

    /** Individual reading status, sorted in order severity is increased (generally) */
    public enum ReadingStatus {
        /** Reading okay */
        Good,
        /** Reading out of range due to a sudden event */
        Transient,
        /** Reading is  outside active range of sensor */
        OutOfActiveRange,
        /** Process variable or speed unstable */
        Unstable,
        /** Warning */
        Warning,
        /** Alarm */
        Alarm,
        /** Value is out of the measurement range */
        OutOfMeasurementRange,
        /** System fault */
        SystemFault;

        /**
         * Convert from reading status to channel status
         * @return channel status
         */
        public ReadingStatus convertToChannelStatus() {
            // Only Warning, Alarm and SystemFault carry over to the channel; every other status
            // counts as Good.
            switch (this) {
                case Good:
                    return IMxMeasurement.ReadingStatus.Good;
                case Transient:
                    return IMxMeasurement.ReadingStatus.Good;
                case OutOfActiveRange:
                    return IMxMeasurement.ReadingStatus.Good;
                case Unstable:
                    return IMxMeasurement.ReadingStatus.Good;
                case Warning:
                    return IMxMeasurement.ReadingStatus.Warning;
                case Alarm:
                    return IMxMeasurement.ReadingStatus.Alarm;
                case OutOfMeasurementRange:
                    return IMxMeasurement.ReadingStatus.Good;
                case SystemFault:
                    return IMxMeasurement.ReadingStatus.SystemFault;
            }
            return IMxMeasurement.ReadingStatus.Good;
        }
    }

    /** Length of common header of any measurement */
    private static final int measurementCommonHeaderLength = 24;

    /** Measurement status */
    public Status status = Status.Failed;
    /** Measurement point database ID routing measurements from channels */
    public IMxMeasurementPoint point;
    /** Measurement point value or spectra ID */
    public int pointValue;
    /** Data transmit sequence */
    public int sequence;
    /** Time stamp of first data in measurement (rounded to nearest second) */
    public Date timeStamp;
    /** Reason for storing measurement */
    public StoreReason storeReason;
    /** Simultaneously recorded speed or speed at beginning of spectra */
    public float simultaneousSpeed;
    /** Simultaneously recorded process variable */
    public float simultaneousProcess;
    /** Simultaneously recorded digital port value */
    public int simultaneousDigital;

    /**
     * Convert from VB date to Java date
     * VB Dates are represented as a floating point value equal to the number of days from midnight,
     * December 30<sup>th</sup> 1899
     * @param fromVbDate VB date value
     * @return Java date
     */
    private static Date convertFromVbDate(double fromVbDate) {
        Date result = new Date();
        // 25569 is the Unix epoch as a day count on the VB scale, and 86400000 is milliseconds per
        // day. For example, 25570.5 gives 129600000 ms. The cast truncates fractions of a
        // millisecond.
        result.setTime((long)((fromVbDate - 25569.0d) * 86400000.0));
        return result;
    }

    /**
     * Measurement reading base constructor from byte array, reads the common header
     * @param data measurement data
     */
    protected IMxMeasurement(ByteBuffer data){
        // The header is 8+4+4+4+1+1+2 = 24 bytes. A shorter or null buffer leaves status Failed
        // and consumes nothing.
        if (data!=null && data.remaining() >= measurementCommonHeaderLength){
            // Read common header members
            timeStamp = convertFromVbDate(data.getDouble());
            pointValue = data.getInt();
            simultaneousSpeed = data.getFloat();
            simultaneousProcess = data.getFloat();
            // Stored as a signed byte, so the range is -128 to 127. storeReason is masked to 0 to
            // 255.
            simultaneousDigital = data.get();
            storeReason = new StoreReason(data.get() & 0xFF);
            // These two bytes are skipped only to complete the 24-byte header.
            data.getShort();
            status = Status.CompletedOK;
        }
    }

    /**
     * Match measurement to a measurement point; a matched point is removed from the list
     * @param measurement Parsed measurement
     * @param refPoints List of specified measurement points
     * @return true if a matching measurement point was found
     */
    protected static boolean matchMeasurementPoint(IMxMeasurement measurement, ArrayList<IMxMeasurementPoint> refPoints) {
        boolean foundPoint = false;
        // Points are matched by the decimal text of pointValue against databaseID.
        String key = "" + measurement.pointValue;

        if (refPoints != null) {
            for (IMxMeasurementPoint point : refPoints) {
                if (key.equals(point.databaseID)) {
                    measurement.point = point;
                    // Removing inside the for-each works only because of the immediate break. Each
                    // point can be matched by one measurement at most.
                    refPoints.remove(point);
                    foundPoint = true;
                    break;
                }
            }
        }
        return foundPoint;
    }

    public static ArrayList<IMxMeasurement> parse(ByteBuffer measurementData, boolean isSpectra, int sequence, ArrayList<IMxMeasurementPoint> measurementPointDB) {
        // Sets the caller's buffer to little-endian for all later reads, including the subclass
        // constructors.
        measurementData.order(ByteOrder.LITTLE_ENDIAN);
        ArrayList<IMxMeasurement> measurements = new ArrayList<>();
        if (isSpectra==false) {
            // Reading the measurements
            if (measurementData.remaining() < 4)
                return measurements;

            // Read counts for all measurement types
            int nVib = measurementData.get();
            int nSpeed = measurementData.get();
            int nProcess = measurementData.get();
            int nDig = measurementData.get();

            // Read measurements
            while (measurementData.remaining() >0 && nVib>0) {
                IMxMeasurementVibration result = new IMxMeasurementVibration(measurementData);
                // Unmatched measurements still consume their bytes but are dropped.
                if (matchMeasurementPoint(result, measurementPointDB)) {
                    result.sequence = sequence;
                    measurements.add(result);
                }
                nVib--;
            }
            // Speed and process records share one record type. All speed records come first, then
            // process records.
            while (measurementData.remaining() >0 && (nSpeed>0 || nProcess>0)) {
                IMxMeasurementSpeedProcess result = new IMxMeasurementSpeedProcess(measurementData);
                if (matchMeasurementPoint(result, measurementPointDB)) {
                    result.sequence = sequence;
                    measurements.add(result);
                }
                if (nSpeed>0)
                    nSpeed--;
                else
                    nProcess--;
            }
            while (measurementData.remaining() >0 && nDig>0) {
                IMxMeasurementDigital result = new IMxMeasurementDigital(measurementData);
                if (matchMeasurementPoint(result, measurementPointDB)) {
                    result.sequence = sequence;
                    measurements.add(result);
                }
                nDig--;
            }
        }
        else {
            IMxMeasurementSpectra result = new IMxMeasurementSpectra(measurementData, measurementPointDB);
            // Spectra are kept only if parsing completed. Point matching is left to the spectra
            // constructor.
            if (result.status==Status.CompletedOK) {
                result.sequence = sequence;
                measurements.add(result);
            }
        }
        return measurements;
    }

    protected IMxMeasurement(Parcel in) {
        int tmpStatus = in.readInt();
        // Parcels hold Status ordinals, with -1 meaning null. Reordering the enum changes what
        // earlier parcels decode to, and the field order must match writeToParcel.
        status = tmpStatus == -1 ? null : Status.values()[tmpStatus];
        point = in.readParcelable(IMxMeasurementPoint.class.getClassLoader());
        pointValue = in.readInt();
        sequence = in.readInt();
        long tmpTimeStamp = in.readLong();
        // -1 marks a null timestamp, so a Date at exactly -1 ms reads back as null.
        timeStamp = tmpTimeStamp == -1 ? null : new Date(tmpTimeStamp);
        storeReason = in.readParcelable(StoreReason.class.getClassLoader());
        simultaneousSpeed = in.readFloat();
        simultaneousProcess = in.readFloat();
        simultaneousDigital = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeParcelable(this.point, flags);
        dest.writeInt(this.pointValue);
        dest.writeInt(this.sequence);
        dest.writeLong(this.timeStamp != null ? this.timeStamp.getTime() : -1);
        dest.writeParcelable(this.storeReason, flags);
        dest.writeFloat(this.simultaneousSpeed);
        dest.writeFloat(this.simultaneousProcess);
        dest.writeInt(this.simultaneousDigital);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<IMxMeasurement> CREATOR = new Parcelable.Creator<IMxMeasurement>() {
        @Override
        public IMxMeasurement createFromParcel(Parcel source) {
            // Always builds the base class, so subclass fields are not restored through this
            // creator.
            return new IMxMeasurement(source);
        }

        @Override
        public IMxMeasurement[] newArray(int size) {
            return new IMxMeasurement[size];
        }
    };
}
