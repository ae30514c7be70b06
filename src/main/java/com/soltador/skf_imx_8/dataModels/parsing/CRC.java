/*
 * Computes a 16-bit CRC bit by bit, most significant bit first, with polynomial 0x1021 and a zero
 * start value. It also offers a ByteBuffer overload and a four-digit uppercase hex form of a
 * string's CRC.
 */
package com.soltador.skf_imx_8.dataModels.parsing;

import java.nio.ByteBuffer;

public class CRC {
    public static int crc16(byte[] buffer) {
        int reg_crc = 0;

        for (byte b : buffer) {
            for (int b_iter = 0; b_iter < 8; b_iter++) {
                // Takes bits from the most significant end (7 - b_iter). The sign extension of a
                // negative byte never reaches the selected bit, because only shifts of 0 to 7 are
                // masked with 1.
                boolean bi = (b >> (7 - b_iter) & 1) == 1;
                boolean msb = ((reg_crc >> 15) & 1) == 1;

                reg_crc = (reg_crc << 1);

                if(bi ^ msb) reg_crc ^= polynomial;
            }
        }

        // reg_crc keeps growing above bit 16 while the loop runs, but only bit 15 is ever tested,
        // so masking once here is enough.
        return(reg_crc & 0xffff);
    }

    /**
     * Reads every remaining byte, so the buffer's position ends at its limit; callers that reuse
     * the buffer must reposition it.
     */
    public static int crc16(ByteBuffer buffer) {
        byte[] buff = new byte[buffer.remaining()];
        buffer.get(buff);
        return crc16(buff);
    }

    /**
     * Uses the platform default charset; short results are left-padded, e.g. a CRC of 0x1A gives
     * "001A".
     */
    public static String getCRCHexStringFromString(String msg) {
        byte[] msgBytes = msg.getBytes();
        int crc16 = crc16(msgBytes);
        String crc16_str = Integer.toHexString(crc16);
        while (crc16_str.length() < 4) {
            crc16_str = "0" + crc16_str;
        }

        return crc16_str.toUpperCase();
    }

    public static final int polynomial = 0x1021;
}
