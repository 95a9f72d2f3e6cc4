/*
 * Byte array helpers: a copy to a fixed offset, and concatenation.
 */
package com.zenrevex.util;

public final class ByteUtils {

  /**
   * Copying length 4 fills target[11..14], so target needs length + 11 entries.
   */
  public static void copyBytes(byte[] source, byte[] target, int length) {
    for (int i = 0; i < length; ++i) {
      target[i + 11] = source[i];
    }

  }

  /**
   * Sums all lengths, then copies in order: {1,2} and {3} give {1,2,3}.
   */
  public static byte[] concat(byte[][] arrays) {
    int length = 0;
    int i = 0;

    for (i = 0; i < arrays.length; ++i) {
      length += arrays[i].length;
    }

    byte[] result = new byte[length];
    i = 0;

    for (int offset = 0; i < arrays.length; ++i) {
      for (int j = 0; j < arrays[i].length; ++j) {
        result[offset++] = arrays[i][j];
      }
    }

    return result;
  }

}
