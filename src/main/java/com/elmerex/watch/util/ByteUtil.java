package com.elmerex.watch.util;

import java.util.Arrays;

/**
 * Byte helpers for the BLE file protocol. Multi-byte numbers are big-endian.
 */
public class ByteUtil {

    public static String byte2hex(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    public static String byte2hex(byte[] b) {
        return byte2hex(b, false);
    }

    /**
     * @param space true puts a space between the bytes
     */
    public static String byte2hex(byte[] b, boolean space) {
        if (b == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (space && i > 0) {
                sb.append(' ');
            }
            sb.append(byte2hex(b[i]));
        }
        return sb.toString();
    }

    public static byte[] int2byte2(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] int2byte4(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Unsigned: {FF, FE} gives 65534.
     */
    public static int byte2int2(byte[] b) {
        return (b[0] & 0xFF) << 8 | (b[1] & 0xFF);
    }

    public static byte[] arraycat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * len bytes of src from from on, zero-padded past the end of src.
     */
    public static byte[] copyOfLength(byte[] src, int from, int len) {
        byte[] result = new byte[len];
        int n = Math.min(len, src.length - from);
        if (n > 0) {
            System.arraycopy(src, from, result, 0, n);
        }
        return result;
    }

    /**
     * CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF), high byte first.
     */
    public static byte[] crc_16_check(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return int2byte2(crc);
    }

    public static byte[] getByteList(int len, byte value) {
        byte[] result = new byte[len];
        Arrays.fill(result, value);
        return result;
    }
}
