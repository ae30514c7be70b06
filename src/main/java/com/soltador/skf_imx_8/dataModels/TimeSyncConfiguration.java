/*
 * Holds how time synchronisation is set up: disabled, via DHCP, or against a server given as an
 * IpAddress. A new instance starts Disabled with no address. It travels as a Parcelable that
 * writes the sync type's ordinal, with -1 for null, and then the address. The Parcel constructor
 * reads both back in that order.
 */
package com.soltador.skf_imx_8.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TimeSyncConfiguration implements Parcelable, Serializable {

    public enum TimeSyncType {
        Disabled,
        DHCP,
        ServerIp
    }

    /**
     * Defaults to Disabled; the setter also accepts null, which writeToParcel encodes as -1.
     */
    private TimeSyncType syncType = TimeSyncType.Disabled;
    private IpAddress ipAddress;

    public TimeSyncType getSyncType() {
        return syncType;
    }

    public void setSyncType(TimeSyncType syncType) {
        this.syncType = syncType;
    }

    public IpAddress getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(IpAddress ipAddress) {
        this.ipAddress = ipAddress;
    }

    public TimeSyncConfiguration() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.syncType == null ? -1 : this.syncType.ordinal());
        dest.writeParcelable(this.ipAddress, flags);
    }

    protected TimeSyncConfiguration(Parcel in) {
        int tmpSyncType = in.readInt();
        // Decoding by ordinal depends on the declaration order of TimeSyncType, so the constants
        // must keep their order for as long as written parcels may still be read.
        this.syncType = tmpSyncType == -1 ? null : TimeSyncType.values()[tmpSyncType];
        this.ipAddress = in.readParcelable(IpAddress.class.getClassLoader());
    }

    public static final Parcelable.Creator<TimeSyncConfiguration> CREATOR = new Parcelable.Creator<TimeSyncConfiguration>() {
        @Override
        public TimeSyncConfiguration createFromParcel(Parcel source) {
            return new TimeSyncConfiguration(source);
        }

        @Override
        public TimeSyncConfiguration[] newArray(int size) {
            return new TimeSyncConfiguration[size];
        }
    };
}
