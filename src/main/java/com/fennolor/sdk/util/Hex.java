/*
 * Turns bytes into lowercase hex characters, two per byte, high nibble first.
 */
package com.fennolor.sdk.util;

public class Hex {
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	/** Two lowercase hex digits per byte. */
	public static char[] encodeHex(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// Masking drops sign extension: byte -85 (0xAB) gives 'a' then 'b'.
			out[i * 2] = DIGITS[(data[i] >> 4) & 0x0F];
			out[i * 2 + 1] = DIGITS[data[i] & 0x0F];
		}
		return out;
	}
}
