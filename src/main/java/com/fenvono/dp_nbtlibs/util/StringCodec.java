/*
 * Encodes text by reversing its characters, writing each char code in hex, and replacing every
 * pair of hex digits with two symbols for the bitwise complement of that byte. For example, "AB"
 * reverses to "BA", whose hex "4241" splits into 0x42 and 0x41. Their complements, 0xBD and 0xBE,
 * give "BDBE".
 */
package com.fenvono.dp_nbtlibs.util;

public final class StringCodec {
    /**
     * Indexed by nibble value in step with binaryCodes.
     */
    private static String[] symbols;
    private static String[] binaryCodes;


    static {
        symbols = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F", "S", "M", "Y"};

        binaryCodes = new String[]{"0000", "0001", "0010", "0011", "0100", "0101", "0110", "0111", "1000", "1001", "1010", "1011", "1100", "1101", "1110", "1111"};
    }

    public static String encode(String text) {
        String[] chars = new String[text.length()];
        for (int i = 0; i < text.length(); i++) {
            chars[i] = text.substring(i, i + 1);
        }
        String[] reversed = new String[text.length()];
        for (int i = 0; i < chars.length; i++) {
            reversed[i] = chars[(chars.length - 1 - i)];
        }
        text = "";
        for (int i = 0; i < reversed.length; i++) {
            text = text + reversed[i];
        }
        return hexPairsToSymbols(toHexChars(text));
    }


    private static String hexPairsToSymbols(String hex) {
        // An odd count of hex digits drops the last one, and empty input gives an empty result.
        String[] pairs = new String[hex.length() / 2];
        String result = "";
        for (int i = 0; i < hex.length() / 2; i++) {
            pairs[i] = hex.substring(i << 1, (i << 1) + 2);
            result = result + hexPairToSymbol(pairs[i]);
        }
        return result;
    }

    private static String toHexChars(String text) {
        if (text.equals("")) {
            return "";
        }
        String hex = "";
        for (int i = 0; i < text.length(); i++) {
            // Digits are not padded: code 0x0A adds only "a", and codes above 0xFF add three or
            // four digits, which shifts every later pair.
            String digits = Integer.toHexString(text.charAt(i));
            hex = hex + digits;
        }
        return hex;
    }

    // inverts the bits of the byte and maps each nibble to a symbol
    private static String hexPairToSymbol(String pair) {
        String bitString = Integer.toBinaryString(Integer.parseInt(pair, 16));
        String symbol = "";
        String[] digits = bitString.split("");
        int low = 0;
        String inverted = "";
        // toBinaryString drops leading zeros, so each missing bit is added here already inverted
        // as "1". 0x41 gives "1000001", seven bits, so one "1" is prepended.
        for (int i = 0; i < 8 - bitString.length(); i++) {
            inverted = inverted + "1";
        }
        // Each bit is flipped and appended, giving eight bits: "1" + "0111110" = "10111110", which
        // is 0xBE.
        for (int i = 0; i < digits.length; i++) {
            if (digits[i].equals("1")) {
                bitString = inverted + "0";
            } else {
                bitString = inverted + "1";
            }
            inverted = bitString;
        }
        int high = 0;
        while (high < binaryCodes.length) {
            if (binaryCodes[high].equals(inverted.substring(0, 4))) {
                symbol = symbols[high];
            }
            high++;
        }
        while (low < binaryCodes.length) {
            if (binaryCodes[low].equals(inverted.substring(4, 8))) {
                symbol = symbol + symbols[low];
            }
            low++;
        }
        return symbol;
    }
}
