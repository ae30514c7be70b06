/*
 * Holds up to two Sensor objects built from one sensor description, so a combined type such as
 * "x+y" yields one Sensor per part. The SensorResponse constructor lower-cases the type, splits it
 * on '+', and builds sensor1 from the first part and sensor2 from the second when present. It sets
 * the response's type before each Sensor is built. Instances pass between Android components as a
 * Parcelable that writes and reads the two sensors in one fixed order.
 */
package com.soltador.skf_imx_8.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.skf_imx_8.network.enlight.SensorResponse;

import java.io.Serializable;

public class SensorContainer implements Parcelable, Serializable {
    private Sensor sensor1;
    private Sensor sensor2;

    public Sensor getSensor1() {
        return sensor1;
    }

    public void setSensor1(Sensor sensor1) {
        this.sensor1 = sensor1;
    }

    public Sensor getSensor2() {
        return sensor2;
    }

    public void setSensor2(Sensor sensor2) {
        this.sensor2 = sensor2;
    }

    public SensorContainer(Sensor sensor) {
        this.sensor1 = sensor;
    }

    public SensorContainer(SensorResponse sensorResponse) {
        // With no response or no type, both sensors stay null, so callers must handle an empty
        // container.
        if (sensorResponse == null || sensorResponse.getType() == null) return;
        String type = sensorResponse.getType().toLowerCase();
        // The '+' is escaped because split takes a regular expression. Example: "TEMP+ACC"
        // lower-cases to "temp+acc" and splits into ["temp", "acc"], while a type without '+'
        // gives one element; parts after the second are ignored.
        String[] subTypes = type.split("\\+");
        // The same response object is changed and reused, its type overwritten with each part
        // before a Sensor is built. Afterwards the caller's response holds the last part used as
        // its type.
        sensorResponse.setType(subTypes[0]);
        sensor1 = new Sensor(sensorResponse);
        if (subTypes.length > 1) {
            sensorResponse.setType(subTypes[1]);
            sensor2 = new Sensor(sensorResponse);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // sensor1 is written before sensor2, and the Parcel constructor reads them in that same
        // order, so both sides must change together.
        dest.writeParcelable(this.sensor1, flags);
        dest.writeParcelable(this.sensor2, flags);
    }

    public SensorContainer() {
    }

    protected SensorContainer(Parcel in) {
        this.sensor1 = (Sensor) in.readParcelable(Sensor.class.getClassLoader());
        this.sensor2 = (Sensor) in.readParcelable(Sensor.class.getClassLoader());
    }

    public static final Parcelable.Creator<SensorContainer> CREATOR = new Parcelable.Creator<SensorContainer>() {
        @Override
        public SensorContainer createFromParcel(Parcel source) {
            return new SensorContainer(source);
        }

        @Override
        public SensorContainer[] newArray(int size) {
            return new SensorContainer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
