package com.fenvono.dp_nbtlibs.util;

/**
 * Turns a string into symbols by reversing it, hex-encoding it and rendering each byte as two
 * symbols.
 */
public final class StringCodec {
    private static String[] symbols;
    private static String[] binaryCodes;


    static {
        symbols = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F", "S", "M", "Y"};

        binaryCodes = new String[]{"0000", "0001", "0010", "0011", "0100", "0101", "0110", "0111", "1000", "1001", "1010", "1011", "1100", "1101", "1110", "1111"};
    }

    /**
     * Example: "AB" is reversed to "BA", hex-encoded as "4241" and split into pairs "42" and "41",
     * each giving two symbols. ASCII input therefore yields output twice as long.
     */
    public static String encode(String paramString) {
        String[] i = new String[paramString.length()];
        for (int ii = 0; ii < paramString.length(); ii++) {
            i[ii] = paramString.substring(ii, ii + 1);
        }
        String[] j = new String[paramString.length()];
        for (int jj = 0; jj < i.length; jj++) {
            j[jj] = i[(i.length - 1 - jj)];
        }
        paramString = "";
        for (int kk = 0; kk < j.length; kk++) {
            paramString = paramString + j[kk];
        }
        return decodeHexPairs(toHexChars(paramString));
    }


    private static String decodeHexPairs(String paramString) {
        // An odd trailing hex digit is dropped by the division.
        String[] i = new String[paramString.length() / 2];
        String j = "";
        for (int kk = 0; kk < paramString.length() / 2; kk++) {
            i[kk] = paramString.substring(kk << 1, (kk << 1) + 2);
            j = j + hexPairToSymbol(i[kk]);
        }
        return j;
    }

    private static String toHexChars(String paramString) {
        if (paramString.equals("")) {
            return "";
        }
        String i = "";
        for (int j = 0; j < paramString.length(); j++) {
            // Digits are not padded, so only characters from 0x10 to 0xFF give exactly two hex
            // digits and keep the pairs aligned.
            String kk = Integer.toHexString(paramString.charAt(j));
            i = i + kk;
        }
        return i;
    }

    // inverts the bits of the byte and maps each nibble to a symbol
    private static String hexPairToSymbol(String paramString) {
        String j = Integer.toBinaryString(Integer.parseInt(paramString, 16));
        paramString = "";
        String[] k = j.split("");
        int l = 0;
        String i2 = "";
        // Leading zero bits that toBinaryString omits are added as ones, their inverted value.
        for (int i1 = 0; i1 < 8 - j.length(); i1++) {
            i2 = i2 + "1";
        }
        for (int i3 = 0; i3 < k.length; i3++) {
            if (k[i3].equals("1")) {
                j = i2 + "0";
            } else {
                j = i2 + "1";
            }
            i2 = j;
        }
        int ii = 0;
        // binaryCodes has 16 entries, so only symbols 0–F are reachable here, and S, M and Y are
        // never produced.
        while (ii < binaryCodes.length) {
            if (binaryCodes[ii].equals(i2.substring(0, 4))) {
                paramString = symbols[ii];
            }
            ii++;
        }
        while (l < binaryCodes.length) {
            if (binaryCodes[l].equals(i2.substring(4, 8))) {
                paramString = paramString + symbols[l];
            }
            l++;
        }
        return paramString;
    }
}
