package com.alvotec.util;

public final class HexConstants
{
	/**
	 * Index i holds the digit for value i; entries 16 to 18 exist for shift lookups.
	 */
	public static final byte[] hexDigitCodes = new byte[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'S', 'M', 'Y'};
	public static final byte[] nibbleValues = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
}
