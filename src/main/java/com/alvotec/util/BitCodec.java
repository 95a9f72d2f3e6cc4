package com.alvotec.util;

public final class BitCodec {

	private static String[] hexDigits = new String[]{
		"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F",
		"S", "M", "Y"
	};
	static String[] nibbleBits = new String[]{
		"0000", "0001", "0010", "0011", "0100", "0101", "0110", "0111", "1000", "1001", "1010", "1011", "1100", "1101", "1110", "1111"
	};

	/**
	 * Each hex pair of the input is bit-inverted, the result is read as UTF-8 bytes, and the
	 * characters are reversed and trimmed.
	 */
	public static String decodeBitString(String bitString)
	{
		// An odd trailing hex digit is ignored.
		String[] bytes = new String[bitString.length() / 2];
		String r = "";
		int i;
		for(i = 0; i < bitString.length() / 2; ++i) {
			bytes[i] = bitString.substring(i << 1, (i << 1) + 2);
			r += encodeByte(bytes[i]);
		}

		r = hexToUtf8(r);
		String[] digits = new String[r.length()];
		for(i = 0; i < digits.length; ++i) {
			digits[i] = r.substring(i, i + 1);
		}
		String[] temp = new String[digits.length];
		for(i = 0; i < temp.length; ++i) {
			temp[i] = digits[digits.length - 1 - i];
		}
		String text = "";
		for(i = 0; i < temp.length; ++i) {
			text += temp[i];
		}

		return text.trim();
	}

	private static String hexToUtf8(String hexstr)
	{
		// Null or empty input yields null rather than an empty string.
		if (hexstr == null || hexstr.equals(""))
		{
			return null;
		}
		hexstr = hexstr.replace(" ", "");
		byte[] buf = new byte[hexstr.length() / 2];
		for (int i = 0; i < buf.length; i++)
		{
			try
			{
				// A pair that fails to parse is reported and leaves that byte as 0.
				buf[i] = (byte) (Integer.parseInt(
						hexstr.substring(i << 1, (i << 1) + 2), 16) & 0xFF);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		try
		{
			hexstr = new String(buf, "UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return hexstr;
	}

	private static String encodeByte(String byteText)
	{
		// toBinaryString drops leading zeros, so the missing positions are filled with 1s, the
		// inverted value of those zeros.
		String bitString = Integer.toBinaryString(Integer.parseInt(byteText, 16));
		String str = "";

		String[] digits = bitString.split("");
		String pads = "";
		for(int i = 0; i < 8 - bitString.length(); ++i) {
			pads += "1";
		}
		for(int i = 0; i < digits.length; ++i) {
			pads = digits[i].equals("1") ? pads + "0" : pads + "1";
		}
		bitString = pads;
		for (int i = 0; i < nibbleBits.length; ++i) {
			if(nibbleBits[i].equals(bitString.substring(0, 4))) {
				str = hexDigits[i];
			}
		}
		for (int i = 0; i < nibbleBits.length; ++i) {
			if(nibbleBits[i].equals(bitString.substring(4, 8))) {
				str += hexDigits[i];
			}
		}
		return str;
	}
}
