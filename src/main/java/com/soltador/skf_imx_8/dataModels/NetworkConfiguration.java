/*
 * Holds one device's network and server settings together with fixed header values, and carries
 * them between Android components as a Parcelable or as a Java Serializable. Some setters keep
 * fields consistent: enabling DHCP blanks the static address fields, and each server name or
 * address setter empties its partner so that after the last call only one of the pair holds text.
 * Derived views such as the hardware switch mode and the monitoring setup are computed from those
 * fields on demand and are not stored. The parcel carries only the network fields, so header
 * values, date and parse status fall back to their defaults on the receiving side.
 */
package com.soltador.skf_imx_8.dataModels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.skf_imx_8.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class NetworkConfiguration implements Serializable, Parcelable, Cloneable
{
	/**
	 * Written into ipAddress, subnetMask and gateWay by setUseDHCP(true).
	 */
	private static String emptyIP = "0.0.0.0";

	private boolean useDHCP = false;
	/**
	 * Compared against 0 by getHwDipSwitch, and set to 0 by setHwDipSwitch for both modes other
	 * than Off.
	 */
	private int masconIdentity = 1;
	private String ipAddress = "";
	private String subnetMask = "";
	private String gateWay = "";
	private String dns = "";
	/**
	 * Only one of serverAddress and serverName is meant to hold text at a time: each setter
	 * empties the other, and getServerNameOrAddress prefers the name.
	 */
	private String serverAddress = "";
	private String serverName = "";
	private int serverPort = 0;
	/**
	 * Same pairing rule as the primary server: the two failover setters empty each other, and the
	 * name wins when both hold text.
	 */
	private String failoverAliasServerAddress = "";
	private String failoverAliasServerName = "";
	private int failoverAliasServerPort = 0;
	private String username = "mascon";
	private String password = "16";

	private ConnectionMethod connectionMethod = ConnectionMethod.Ethernet;

    private WifiSettings wifiSettings = WifiSettings.Companion.defaultWifi();
    private MobileSettings mobileSettings = MobileSettings.Companion.defaultMobile();

	/**
	 * Defaults to construction time. equals compares it only to the whole second in UTC, and it is
	 * not written to a parcel, so an unparcelled copy gets the time of unparcelling.
	 */
	private Date date = new Date();

	/**
	 * These header values take part in equals, but they are not parcelled and nothing in this
	 * class changes them, so each instance keeps these defaults unless a caller assigns the public
	 * fields; headerVersion is not compared at all.
	 */
	public int length = 1001;
	public int magicWord = 5635;
	public int startAddress = 2097152;
	public int entryAddress = 2097280;
	public int typeNumber = 133;
	public int versionMajor = 5;
	public int versionMinor = 900;
	public String headerName = "SYSTEM CONFIGURATION";
	public String headerVersion = "OLDC 10.2.0";

	/**
	 * Starts as NotParsed in both constructors and changes only through setParseStatus; it is left
	 * out of equals, hashCode and the parcel.
	 */
	private ParseStatus parseStatus;

	public ParseStatus getParseStatus()
	{
		return parseStatus;
	}

	public void setParseStatus(ParseStatus parseStatus)
	{
		this.parseStatus = parseStatus;
	}

    public NetworkConfiguration()
    {
        parseStatus = ParseStatus.NotParsed;
    }

    public HwDipSwitch getHwDipSwitch()
    {
        HwDipSwitch options = HwDipSwitch.Off;

        if (!useDHCP)
        {
            if (ipAddress.endsWith(".0"))
            {
                options = HwDipSwitch.IMxIdAndIp;
            }
            else if (masconIdentity == 0)
            {
                options = HwDipSwitch.IMxId;
            }
        }

        return options;
    }

    /**
     * Applies a mode by writing the same fields getHwDipSwitch reads, so the two stay in step. Off
     * changes nothing, so an identity already at 0 or an address ending in ".0" keeps
     * getHwDipSwitch from reporting Off until those fields change or DHCP is enabled.
     */
    public void setHwDipSwitch(HwDipSwitch hwDipSwitch)
    {
        switch (hwDipSwitch)
        {
            case Off:
                break;
            case IMxId:
                masconIdentity = 0;
                break;
            case IMxIdAndIp:
                masconIdentity = 0;
                // Modify IP address, last octet must be 0
                String[] ipParts = ipAddress.split("\\.");
                if(ipParts.length == 4)
                {
                    ipAddress = ipParts[0] + "." + ipParts[1] + "." + ipParts[2] + "." + "0";
                }
                break;
        }
    }

	public boolean isUseDHCP()
	{
		return useDHCP;
	}

	/**
	 * Turning DHCP on overwrites the static address, mask and gateway with emptyIP and keeps dns.
	 * Turning it off restores nothing, so those fields stay at emptyIP until they are set again.
	 */
	public void setUseDHCP(boolean value)
	{
        useDHCP = value;

        if (value)
        {
            ipAddress = emptyIP;
            subnetMask = emptyIP;
            gateWay =  emptyIP;
        }
	}

    public void setConnectionMethod(ConnectionMethod connectionMethod)
    {
        this.connectionMethod = connectionMethod;
    }

    public ConnectionMethod getConnectionMethod()
    {
        return connectionMethod;
    }

	public String getDns()
	{
		return dns;
	}

	public void setDns(String value)
	{
		dns = value;
	}

	/**
	 * True when either the failover name or the failover address holds text; no separate flag is
	 * stored.
	 */
	public boolean isEnableFailoverAlias()
	{
		return !getFailoverAliasServerNameOrAddress().equals("");
	}

	public String getGateWay()
	{
		return gateWay;
	}

	public void setGateWay(String value)
	{
		gateWay = value;
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	public String getServerAddress()
	{
		return serverAddress;
	}

	public void setServerAddress(String value)
	{
		// Clearing the name first makes getServerNameOrAddress return this address.
		serverName = "";
		serverAddress = value;
	}

	public String getServerName()
	{
		return serverName;
	}

	public void setServerName(String value)
	{
		serverAddress = "";
		serverName = value;
	}

    /**
     * Returns the name when it is non-empty, otherwise the address, which may itself be empty;
     * getMonitoringSetup classifies on this result.
     */
    public String getServerNameOrAddress()
    {
        String name = "";
        if (!serverName.equals(""))
        {
            name = serverName;
        }
        else
        {
            name = serverAddress;
        }

        return name;
    }

	public int getServerPort()
	{
		return serverPort;
	}

	public void setServerPort(int value)
	{
		serverPort = value;
	}

	public String getSubnetMask()
	{
		return subnetMask;
	}

	public void setSubnetMask(String value)
	{
		subnetMask = value;
	}

	public String getFailoverAliasServerAddress()
	{
		return failoverAliasServerAddress;
	}

	public void setFailoverAliasServerAddress(String value)
	{
		failoverAliasServerName = "";
		failoverAliasServerAddress = value;
	}

	public String getFailoverAliasServerName()
	{
		return failoverAliasServerName;
	}

	public void setFailoverAliasServerName(String value)
	{
		failoverAliasServerAddress = "";
		failoverAliasServerName = value;
	}

    public String getFailoverAliasServerNameOrAddress()
    {
        String name = "";
        if (!failoverAliasServerName.equals(""))
        {
            name = failoverAliasServerName;
        }
        else
        {
            name = failoverAliasServerAddress;
        }

        return name;
    }

	public int getFailoverAliasServerPort()
	{
		return failoverAliasServerPort;
	}

	public void setFailoverAliasServerPort(int value)
	{
		failoverAliasServerPort = value;
	}

	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	public int getMasconIdentity()
	{
		return masconIdentity;
	}

	public void setMasconIdentity(int value)
	{
		masconIdentity = value;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String value)
	{
		password = value;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String value)
	{
		username = value;
	}

    public void setWifiSettings(WifiSettings wifiSettings)
    {
        this.wifiSettings = wifiSettings;
    }

    public WifiSettings getWifiSettings()
    {
        return wifiSettings;
    }

    public MobileSettings getMobileSettings()
    {
        return mobileSettings;
    }

    public void setMobileSettings(MobileSettings mobileSettings)
    {
        this.mobileSettings = mobileSettings;
    }

    @Override public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Field order here must match the read order in the Parcel constructor exactly; the date,
		// parse status and header values are not written. The connection method travels as its
		// ordinal, so both sides need the same constant order in ConnectionMethod.
		dest.writeByte(this.useDHCP ? (byte) 1 : (byte) 0);
		dest.writeString(this.ipAddress);
		dest.writeString(this.subnetMask);
		dest.writeString(this.gateWay);
		dest.writeString(this.dns);
		dest.writeString(this.serverAddress);
		dest.writeString(this.serverName);
		dest.writeInt(this.serverPort);
		dest.writeString(this.failoverAliasServerAddress);
		dest.writeString(this.failoverAliasServerName);
		dest.writeInt(this.failoverAliasServerPort);
		dest.writeInt(this.masconIdentity);
		dest.writeString(this.username);
		dest.writeString(this.password);
		dest.writeInt(this.connectionMethod.ordinal());
        dest.writeParcelable(this.mobileSettings, flags);
        dest.writeParcelable(this.wifiSettings, flags);
	}

    protected NetworkConfiguration(Parcel in)
    {
        // Fields absent from the parcel keep their initializer values, so the date becomes the
        // time of unparcelling, the header values take their defaults, and parseStatus is
        // NotParsed.
        this.parseStatus = ParseStatus.NotParsed;
        this.useDHCP = in.readByte() != 0;
        this.ipAddress = in.readString();
        this.subnetMask = in.readString();
        this.gateWay = in.readString();
        this.dns = in.readString();
        this.serverAddress = in.readString();
        this.serverName = in.readString();
        this.serverPort = in.readInt();
        this.failoverAliasServerAddress = in.readString();
        this.failoverAliasServerName = in.readString();
        this.failoverAliasServerPort = in.readInt();
        this.masconIdentity = in.readInt();
        this.username = in.readString();
        this.password = in.readString();
        int tmpConnectionMethod = in.readInt();
        // An ordinal outside the range of ConnectionMethod throws ArrayIndexOutOfBoundsException.
        this.connectionMethod = ConnectionMethod.values()[tmpConnectionMethod];
        this.mobileSettings = in.readParcelable(MobileSettings.class.getClassLoader());
        this.wifiSettings = in.readParcelable(WifiSettings.class.getClassLoader());
    }

    @Override
	public boolean equals(Object obj)
	{
		// Object.equals is identity, so the same instance returns true at once. Any other argument
		// is cast, so callers must pass a non-null NetworkConfiguration, or the cast or the field
		// access throws.
		if (super.equals(obj))
		{
			return true;
		}

        NetworkConfiguration networkConfiguration = (NetworkConfiguration) obj;

		// Both dates are formatted to whole seconds in UTC before comparing. Instances created at
		// 12:00:00.100 and 12:00:00.900 compare equal, but 12:00:00.900 and 12:00:01.100 do not.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		// The outer negation turns "any field differs" into false. Every header field except
		// headerVersion must match, and so must every network field except parseStatus, including
		// the Wi-Fi and mobile settings through their own equals.
		return  !(!sdf.format(this.date).equals(sdf.format(networkConfiguration.date))||
                this.length != networkConfiguration.length ||
                this.magicWord != networkConfiguration.magicWord ||
                this.startAddress != networkConfiguration.startAddress ||
                this.entryAddress != networkConfiguration.entryAddress ||
                this.typeNumber != networkConfiguration.typeNumber ||
				this.versionMajor != networkConfiguration.versionMajor ||
				this.versionMinor != networkConfiguration.versionMinor ||
				!this.headerName.equals(networkConfiguration.headerName) ||

				useDHCP != networkConfiguration.useDHCP ||
				masconIdentity != networkConfiguration.masconIdentity ||
				!ipAddress.equals(networkConfiguration.ipAddress) ||
				!subnetMask.equals(networkConfiguration.subnetMask) ||
				!gateWay.equals(networkConfiguration.gateWay) ||
				!dns.equals(networkConfiguration.dns) ||
				!serverAddress.equals(networkConfiguration.serverAddress) ||
				!serverName.equals(networkConfiguration.serverName) ||
				serverPort != networkConfiguration.serverPort ||
				!failoverAliasServerAddress.equals(networkConfiguration.failoverAliasServerAddress) ||
				!failoverAliasServerName.equals(networkConfiguration.failoverAliasServerName) ||
				failoverAliasServerPort != networkConfiguration.failoverAliasServerPort ||
				!username.equals(networkConfiguration.username) ||
				!password.equals(networkConfiguration.password) ||
                !connectionMethod.equals(networkConfiguration.connectionMethod) ||
                !wifiSettings.equals(networkConfiguration.wifiSettings) ||
                !mobileSettings.equals(networkConfiguration.mobileSettings));
	}

    /**
     * Uses only fields that equals compares by exact value. The date is left out because equals
     * compares it only to whole seconds.
     */
    @Override
    public int hashCode()
    {
        // wifiSettings and mobileSettings are also left out here. Hashing a subset of the fields
        // equals compares still gives equal objects equal hash codes.
        return Arrays.hashCode(new Object[]{
                length, magicWord, startAddress, entryAddress, typeNumber, versionMajor,
                versionMinor, headerName, useDHCP, masconIdentity, ipAddress, subnetMask, gateWay,
                dns, serverAddress, serverName, serverPort, failoverAliasServerAddress,
                failoverAliasServerName, failoverAliasServerPort, username, password,
                connectionMethod});
    }

    /**
     * Android rebuilds instances through this creator, which delegates to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<NetworkConfiguration> CREATOR = new Parcelable.Creator<NetworkConfiguration>()
	{
		@Override
		public NetworkConfiguration createFromParcel(Parcel source)
		{
			return new NetworkConfiguration(source);
		}

		@Override
		public NetworkConfiguration[] newArray(int size)
		{
			return new NetworkConfiguration[size];
		}
	};

    @Override
    public NetworkConfiguration clone() throws CloneNotSupportedException
    {
        // Object.clone copies field by field, so the clone shares the Date, WifiSettings and
        // MobileSettings objects with the original. Replacing one through a setter affects only
        // one copy, but mutating a shared object is seen by both.
        return (NetworkConfiguration) super.clone();
    }

	/**
	 * Classifies by the effective server text: empty gives Standalone, exactly "*" gives
	 * SoftwareInitiated, and any other name or address gives InitiatedCommunication.
	 */
	public Device.MonitoringSetup getMonitoringSetup()
	{
		Device.MonitoringSetup monitoringType;
        String serverName = getServerNameOrAddress();

		if(serverName.isEmpty())
		{
			monitoringType = Device.MonitoringSetup.Standalone;
		}
		else if (serverName.equalsIgnoreCase("*"))
		{
			monitoringType = Device.MonitoringSetup.SoftwareInitiated;
		}
		else
		{
			monitoringType = Device.MonitoringSetup.InitiatedCommunication;
		}
		return monitoringType;
	}

    public enum ParseStatus
	{
		NotParsed,
		InvalidData,
		InvalidCRC,
		ParsedOK
	}

	public enum HwDipSwitch
	{
		Off,
		IMxId,
        IMxIdAndIp
    }

    public enum ConnectionMethod
    {
        Ethernet,
        Wifi,
        Mobile;

        /**
         * Maps each constant to its localized label through the given Context's string resources.
         */
        public String getReadableString(Context context)
        {
            switch (this)
            {
                case Ethernet:
                    return context.getString(R.string.ethernet);
                case Wifi:
                    return context.getString(R.string.wifi);
                case Mobile:
                    return context.getString(R.string.mobile);
            }
            return null;
        }
    }
}
