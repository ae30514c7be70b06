package com.soltador.imx.communication.dataModels;

import java.nio.ByteBuffer;

/**
 * General classes and enumerated datatypes for IMx communication
 */
public class IMxGeneral {

    /** Communication channel/mode between core and IMx */
    public enum CommunicationChannel {
        /** Communication channel for data transferring */
        Protocol,
        /** Communication/Control channel for communication control only */
        Control
    }

    /** Bluetooth connection state */
    public enum BLEConnection {
        /** Not connected */
        Disconnected,
        /** Disconnecting */
        Disconnecting,
        /** Initializing communication */
        Connecting,
        /** Negotiating supported Bluetooth LE services */
        Negotiating,
        /** Connected and ready for action */
        Connected
    }

    /** Type of signal window for FFT calculations */
    public enum SignalWindow {
        /** Uniform sampling without weighting function */
        Rectangular,
        /** Hanning (a raised cosine window) */
        Hanning
    }

    /**
     * Convert an ASCII string in a byte array to a Java UTF-16 string,
     * stop converting if a zero is encountered
     * @param stringData
     * @return UTF-16 string
     */
    public static String convertBytesToString(byte[] stringData) {
        int i = 0;
        // Stops at the first zero byte. Without a zero, the whole array is converted.
        while (i<stringData.length && stringData[i]!=0)
            i++;
        try {
            // The catch only applies if the "ASCII" charset name is unsupported; the result is
            // then empty.
            return new String(stringData, 0, i, "ASCII");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Get null-terminated string and move buffer position to after terminator
     * @param data
     * @return null-terminated string found (excluding terminator and a preceding carriage return)
     * or empty string if no terminator
     */
    public static String getNextNullTermString(ByteBuffer data) {
        String s = "";
        if (data.remaining()>0) {
            byte[] stringData = new byte[data.remaining()];
            // Find terminator
            int i = 0;
            // Bytes up to and including the terminator are consumed. Without a terminator, all
            // remaining bytes are consumed and an empty string is returned.
            do {
                data.get(stringData, i++, 1);
            } while (data.remaining()>0 && stringData[i-1]!=0);
            // If terminator found, create string
            if (i>1 && stringData[i-1]==0) {
                i--;
                if (i>0 && stringData[i-1]==13)
                    i--;
                try {
                    s = new String(stringData, 0, i, "ASCII");
                } catch (Exception e) {
                    s = "";
                }
            }
        }
        return s;
    }
}
