/*
 * Decodes an integer store-reason bitmask into eight boolean flags and lets the result travel as
 * an Android Parcelable. The int constructor tests one bit per flag. writeToParcel and the Parcel
 * constructor, reached through CREATOR, write and read one byte per flag in the same fixed order.
 */
package com.soltador.imx.communication.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Store reason flags
 */
public class StoreReason implements Parcelable {
    /**
	 * Time interval
	 */
    public boolean time;
    /**
	 * Delta interval
	 */
    public boolean delta;
    /**
	 * Alarm open/closed
	 */
    public boolean alarm;
    /**
	 * Event file
	 */
    public boolean event;
    /**
	 * Requested
	 */
    public boolean request;
    /**
	 * Backlog
	 */
    public boolean transient_;
    /**
	 * Valid/passed trigger
	 */
    public boolean capture;
    /**
	 * User initiated
	 */
    public boolean user;

	/**
	 * Constructor
     * @param reason bitmask with reason codes
	 */
    public StoreReason(int reason)
    {
        super();
        // Bit 0 (0x1) maps to delta and bit 1 (0x2) to time, the reverse of the field order above.
        // For example, reason 0x41 sets only delta and capture. Bits above 0x80 are ignored. Each
        // masked value is non-negative, so a negative reason still decodes its low eight bits.
        this.delta = (reason & 0x1) > 0;
        this.time = (reason & 0x2) > 0;
        this.alarm = (reason & 0x4) > 0;
        this.event = (reason & 0x8) > 0;
        this.request = (reason & 0x10) > 0;
        this.transient_ = (reason & 0x20) > 0;
        this.capture = (reason & 0x40) > 0;
        this.user = (reason & 0x80) > 0;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Flags are written as single bytes in the order the Parcel constructor reads them back;
        // reordering either side shifts every flag.
        dest.writeByte(this.delta ? (byte) 1 : (byte) 0);
        dest.writeByte(this.time ? (byte) 1 : (byte) 0);
        dest.writeByte(this.alarm ? (byte) 1 : (byte) 0);
        dest.writeByte(this.event ? (byte) 1 : (byte) 0);
        dest.writeByte(this.request ? (byte) 1 : (byte) 0);
        dest.writeByte(this.transient_ ? (byte) 1 : (byte) 0);
        dest.writeByte(this.capture ? (byte) 1 : (byte) 0);
        dest.writeByte(this.user ? (byte) 1 : (byte) 0);
    }

    protected StoreReason(Parcel in)
    {
        this.delta = in.readByte() != 0;
        this.time = in.readByte() != 0;
        this.alarm = in.readByte() != 0;
        this.event = in.readByte() != 0;
        this.request = in.readByte() != 0;
        this.transient_ = in.readByte() != 0;
        this.capture = in.readByte() != 0;
        this.user = in.readByte() != 0;
    }

    public static final Creator<StoreReason> CREATOR = new Creator<StoreReason>()
    {
        @Override
        public StoreReason createFromParcel(Parcel source)
        {
            return new StoreReason(source);
        }

        @Override
        public StoreReason[] newArray(int size)
        {
            return new StoreReason[size];
        }
    };
}
