/*
 * Models an IPv4 address as four int octets plus a validity flag, with parsing from dotted text,
 * Parcel and Java serialization, and bitwise checks for masks and host addresses. toInt32 packs
 * the octets into one big-endian int, and the mask and reachability checks combine such ints with
 * AND and NOT. equals and hashCode compare only the octets, so addresses differing just in isValid
 * are equal.
 */
package com.soltador.skf_imx_8.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

/**
 * Each of the four octets is capped at 255 by the setters but has no lower bound. Only the string
 * constructor sets isValid; a Parcel carries it.
 */
public class IpAddress implements Parcelable, Serializable {

    /* -------------- fields -------------- */
    private int part1;
    private int part2;
    private int part3;
    private int part4;

    public boolean isValid = false;

    public IpAddress(final String IpString) {
        if (IpString == null) {
            return;
        }
        String[] parts = IpString.split(Pattern.quote("."));
        if (parts.length == 4) {
            try {
                int p1 = Integer.parseInt(parts[0]);
                int p2 = Integer.parseInt(parts[1]);
                int p3 = Integer.parseInt(parts[2]);
                int p4 = Integer.parseInt(parts[3]);
                setPart1( p1 );
                setPart2( p2 );
                setPart3( p3 );
                setPart4( p4 );

                isValid = isOctet(p1) && isOctet(p2) && isOctet(p3) && isOctet(p4);
            } catch (Exception ignored) {
            }
        }
    }

    private static boolean isOctet(int value) {
        return value >= 0 && value <= 255;
    }

    public IpAddress (int part1, int part2, int part3, int part4) {
        setPart1(part1);
        setPart2(part2);
        setPart3(part3);
        setPart4(part4);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IpAddress) {
            IpAddress ip = (IpAddress) obj;
            return ip.part1 == this.part1 && ip.part2 == this.part2 && ip.part3 == this.part3 && ip.part4 == this.part4;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return ((part1 * 31 + part2) * 31 + part3) * 31 + part4;
    }

    @Override
    public String toString() {
        return part1 + "." + part2 + "." + part3 + "." + part4;
    }

    /* -------------- getters -------------- */
    public int getPart1() {
        return part1;
    }
    public int getPart2() {
        return part2;
    }
    public int getPart3() {
        return part3;
    }
    public int getPart4() {
        return part4;
    }

    /* -------------- setters -------------- */
    public void setPart1(int part1) {
        this.part1 = Math.min(part1, 255);
    }
    public void setPart2(int part2) {
        this.part2 = Math.min(part2, 255);
    }
    public void setPart3(int part3) {
        this.part3 = Math.min(part3, 255);
    }
    public void setPart4(int part4) {
        this.part4 = Math.min(part4, 255);
    }

    /* -------------- parcelable -------------- */
    protected IpAddress(Parcel in) {
        // Reads must follow the writeToParcel order.
        part1 = in.readInt();
        part2 = in.readInt();
        part3 = in.readInt();
        part4 = in.readInt();
        isValid = in.readByte() != 0;
    }
    public static final Creator<IpAddress> CREATOR = new Creator<IpAddress>() {
        @Override
        public IpAddress createFromParcel(Parcel in) {
            return new IpAddress(in);
        }

        @Override
        public IpAddress[] newArray(int size) {
            return new IpAddress[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(part1);
        dest.writeInt(part2);
        dest.writeInt(part3);
        dest.writeInt(part4);
        dest.writeByte((byte) (isValid ? 1 : 0));
    }

    public int toInt32() {
        try {
            InetAddress inetAddress = InetAddress.getByName(toString());
            byte[] addressBytes = ((Inet4Address) inetAddress).getAddress();
            return (addressBytes[0] & 0xFF) << 24 | (addressBytes[1] & 0xFF) << 16 | (addressBytes[2] & 0xFF) << 8 | ((addressBytes[3] & 0xFF) << 0);
        } catch (UnknownHostException e) {
            return -1;
        }
    }

    public boolean isUnused() {
        return part1 == 0 && part2 == 0 && part3 == 0 && part4 == 0;
    }

    public boolean isInvalidSubnetMask() {
        String subnetmask = Integer.toBinaryString(this.toInt32());
        if (subnetmask.length() != 32) {
            return true;
        }

        int i = 0;
        // check for 1s
        for (; i < subnetmask.length() && subnetmask.charAt(i) == '1'; i++);
        if (i != 32 && i != 0) {
            // check for 0s
            for (; i < subnetmask.length() && subnetmask.charAt(i) == '0'; i++);
            return i != 32;
        }
        return true;
    }

    public boolean isInvalidWithSubnetMask(IpAddress subnetmask) {
        if (isValid && !subnetmask.isInvalidSubnetMask()) {
            int netmask = ~subnetmask.toInt32();

            int subnet = toInt32() & netmask;
            return subnet == 0 || subnet == netmask;
        }
        return true;
    }

    public boolean isReachableWithSubnetMask(IpAddress ip, IpAddress subnetmask) {
        int ipInt = ip.toInt32();
        int subnetmaskInt = subnetmask.toInt32();
        return (ipInt & subnetmaskInt) == (subnetmaskInt & toInt32());
    }
}
