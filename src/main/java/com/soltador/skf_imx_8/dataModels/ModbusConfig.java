/*
 * Holds Modbus link settings: whether Modbus is enabled, RTU or TCP mode, master or slave role,
 * RTU serial speed, stop bits and parity, slave ID, and the IP address and port. Plain getters and
 * setters change the fields, while getRawRTUParityBit and getRawState give single-letter codes for
 * parity and role. The Parcel constructor and writeToParcel must keep the same field order, with
 * enums stored as ordinals and -1 for null.
 */
package com.soltador.skf_imx_8.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ModbusConfig implements Serializable, Parcelable {

    /**
     * The ordinals of these enums are the parcel encoding, so the order of their constants must
     * stay fixed.
     */
    public enum ModbusType { RTU, TCP }
    public enum ParityBit { None
        ,Even
        ,Odd}
    public enum ModbusState {Master, Slave}

    /**
     * The defaults of 19200, one stop bit, slave ID 1 and no parity apply only to the public
     * constructor; a parcel overwrites all of them.
     */
    private int rtuSpeed = 19200;
    private int rtuStopBits = 1;
    private int slaveIdNumber = 1;
    private boolean isModbusEnabled;
    private ParityBit rtuParityBit = ParityBit.None;
    /**
     * state, ipAddress and modbusType start as null and port as 0 until they are set.
     */
    private ModbusState state;
    private IpAddress ipAddress;
    private int port;
    private ModbusType modbusType;

    public ModbusConfig() {
    }

    /**
     * Reads in the order writeToParcel writes. An int of -1 gives a null enum and any other int
     * indexes values(), so an out-of-range value throws ArrayIndexOutOfBoundsException.
     */
    protected ModbusConfig(Parcel in) {
        isModbusEnabled = in.readByte() != 0;
        rtuSpeed = in.readInt();
        rtuStopBits = in.readInt();
        slaveIdNumber = in.readInt();
        int tmpSeparateModbusParityBit = in.readInt();
        this.rtuParityBit = tmpSeparateModbusParityBit == -1 ? null : ParityBit.values()[tmpSeparateModbusParityBit];
        int tmpMasterSlaveState = in.readInt();
        this.state = tmpMasterSlaveState == -1 ? null : ModbusState.values()[tmpMasterSlaveState];
        ipAddress = in.readParcelable(IpAddress.class.getClassLoader());
        port = in.readInt();
        int tmpModbusType = in.readInt();
        this.modbusType = tmpModbusType == -1 ? null : ModbusType.values()[tmpModbusType];
    }

    public ModbusType getModbusType() {
        return modbusType;
    }

    public boolean isModbusEnabled() {
        return isModbusEnabled;
    }

    public void setModbusEnabled(boolean separateModbusEnabled) {
        isModbusEnabled = separateModbusEnabled;
    }

    public void setModbusType(ModbusType modbusType) {
        this.modbusType = modbusType;
    }

    public int getRTUSpeed() {
        return rtuSpeed;
    }

    public void setRTUSpeed(int modbusSpeed) {
        this.rtuSpeed = modbusSpeed;
    }

    public int getRTUStopBits() {
        return rtuStopBits;
    }

    public void setRTUStopBits(int modbusStopBits) {
        this.rtuStopBits = modbusStopBits;
    }

    public int getSlaveIdNumber() {
        return slaveIdNumber;
    }

    public void setSlaveIdNumber(int modbusIdNumber) {
        this.slaveIdNumber = modbusIdNumber;
    }

    public ParityBit getRTUParityBit() {
        return rtuParityBit;
    }

    /**
     * Maps None, Odd and Even to N, O and E.
     */
    public String getRawRTUParityBit() {
        switch (this.rtuParityBit) {
            case None: return "N";
            case Odd: return "O";
            case Even: return "E";
            default: return "";
        }
    }

    public void setRTUParityBit(ParityBit modbusParityBit) {
        this.rtuParityBit = modbusParityBit;
    }

    public ModbusState getState() {
        return state;
    }

    /**
     * Master gives M and Slave gives S.
     */
    public String getRawState() {
        switch (this.state) {
            case Master: return "M";
            case Slave: return "S";
            default: return "";
        }
    }

    public void setState(ModbusState state) {
        this.state = state;
    }

    public IpAddress getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(IpAddress ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(isModbusEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.rtuSpeed);
        dest.writeInt(this.rtuStopBits);
        dest.writeInt(this.slaveIdNumber);
        dest.writeInt(this.rtuParityBit == null ? -1 : this.rtuParityBit.ordinal());
        dest.writeInt(this.state == null ? -1 : this.state.ordinal());
        // ipAddress is written as a nested Parcelable, and writeParcelable also accepts null.
        dest.writeParcelable(ipAddress, flags);
        dest.writeInt(port);
        dest.writeInt(this.modbusType == null ? -1 : this.modbusType.ordinal());
    }

    public static final Parcelable.Creator<ModbusConfig> CREATOR = new Parcelable.Creator<ModbusConfig>() {
        @Override
        public ModbusConfig createFromParcel(Parcel source) {
            return new ModbusConfig(source);
        }

        @Override
        public ModbusConfig[] newArray(int size) {
            return new ModbusConfig[size];
        }
    };
}
