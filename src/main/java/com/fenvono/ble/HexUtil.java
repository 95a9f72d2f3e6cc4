/*
 * Converts between bytes and space-separated uppercase hex text, so received chunks can be held as
 * text and rebuilt later.
 */
package com.fenvono.ble;

public final class  HexUtil {

    HexUtil() {
    }

    /**
     * Each byte becomes two digits, with a leading zero below 16; for example, {0x0A, 0xFF} gives
     * "0A FF".
     */
    public static String bytesToHex(byte[] data, int length) {
        StringBuffer buffer = new StringBuffer(data.length << 1);

        for(int index = 0; index < length; ++index) {
            if((data[index] & 255) < 16) {
                buffer.append("0");
            }

            buffer.append(Long.toString(data[index] & 255, 16));
            if(index < data.length - 1) {
                buffer.append(" ");
            }
        }

        return buffer.toString().toUpperCase();
    }

    public static byte[] hexToBytes(String hex) {
        String[] parts = hex.split(" ");
        hex = "";

        for(int part = 0; part < parts.length; ++part) {
            hex = hex + parts[part];
        }

        // The spaces are gone by now and each byte takes two characters, so an odd trailing
        // character is ignored and a non-hex one makes Byte.decode throw NumberFormatException.
        byte[] result = new byte[hex.length() / 2];

        for(int index = 0; index < result.length; ++index) {
            String high = hex.substring(index << 1, (index << 1) + 1);
            String low = hex.substring((index << 1) + 1, (index << 1) + 2);
            byte value = Byte.decode("0x" + high);
            value = (byte)(value << 4 | Byte.decode("0x" + low));
            result[index] = value;
        }

        return result;
    }
}
