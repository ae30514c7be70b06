/*
 * Holds the latest measured values and status for one channel, identified by channel type and
 * number, and carries them between Android components as a Parcelable. The public constructor sets
 * only the identity. The readings start at zero, status at null and invalidated at false until the
 * setters run. The Parcel constructor and writeToParcel must keep the same field order, and both
 * encode a null enum as -1.
 */
package com.soltador.skf_imx_8.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;

public class SATChannelValues implements Parcelable
{
    Channel.ChannelType channelType;
    int channelNumber;
    float dc;
    float ac;
    double frequency;
    int pulsesPerMinute;
    Status status;
    boolean invalidated;

    public SATChannelValues(Channel.ChannelType channelType, int channelNumber)
    {
        this.channelType = channelType;
        this.channelNumber = channelNumber;
    }

    public Channel.ChannelType getChannelType()
    {
        return channelType;
    }

    public void setChannelType(Channel.ChannelType channelType)
    {
        this.channelType = channelType;
    }

    public int getChannelNumber()
    {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber)
    {
        this.channelNumber = channelNumber;
    }

    public float getDc()
    {
        return dc;
    }

    public void setDc(float dc)
    {
        this.dc = dc;
    }

    public float getAc()
    {
        return ac;
    }

    public void setAc(float ac)
    {
        this.ac = ac;
    }

    public double getFrequency()
    {
        return frequency;
    }

    public void setFrequency(double frequency)
    {
        this.frequency = frequency;
    }

    public int getPulsesPerMinute()
    {
        return pulsesPerMinute;
    }

    public void setPulsesPerMinute(int pulsesPerMinute)
    {
        this.pulsesPerMinute = pulsesPerMinute;
    }

    /**
     * Converts the pulse rate to hertz by dividing by 60 in double arithmetic, then formats it
     * with at most one decimal and drops a trailing zero: 150 gives "2.5", 60 gives "1", and 100
     * (1.666…) gives "1.7". The decimal separator comes from the default locale.
     */
    public String getSpeedValueHzText()
    {
        double value = pulsesPerMinute / 60d;
        return new DecimalFormat("#.#").format(value);
    }

    public Status getStatus()
    {
        return status;
    }

    public void setStatus(Status status)
    {
        this.status = status;
    }

    public boolean isInvalidated()
    {
        return invalidated;
    }

    public void setInvalidated(boolean invalidated)
    {
        this.invalidated = invalidated;
    }

    public enum Status
    {
        Good,
        Alert,
        Alarm
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Null enums are written as -1 so the reading side can restore null; any other value is
        // the constant's ordinal.
        dest.writeInt(this.channelType == null ? -1 : this.channelType.ordinal());
        dest.writeInt(this.channelNumber);
        dest.writeFloat(this.dc);
        dest.writeFloat(this.ac);
        dest.writeDouble(this.frequency);
        dest.writeInt(this.pulsesPerMinute);
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeByte(this.invalidated ? (byte) 1 : (byte) 0);
    }

    protected SATChannelValues(Parcel in)
    {
        int tmpChannelType = in.readInt();
        // A value of -1 restores null. Any other value indexes the current constants, so the
        // constant order in Channel.ChannelType must be the same as when the parcel was written.
        this.channelType = tmpChannelType == -1 ? null : Channel.ChannelType.values()[tmpChannelType];
        this.channelNumber = in.readInt();
        this.dc = in.readFloat();
        this.ac = in.readFloat();
        this.frequency = in.readDouble();
        this.pulsesPerMinute = in.readInt();
        int tmpStatus = in.readInt();
        // Same -1 rule as the channel type, applied to Status.
        this.status = tmpStatus == -1 ? null : Status.values()[tmpStatus];
        this.invalidated = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SATChannelValues> CREATOR = new Parcelable.Creator<SATChannelValues>()
    {
        @Override
        public SATChannelValues createFromParcel(Parcel source)
        {
            return new SATChannelValues(source);
        }

        @Override
        public SATChannelValues[] newArray(int size)
        {
            return new SATChannelValues[size];
        }
    };
}
