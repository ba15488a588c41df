package com.lanrilix.util;

public class ByteUtils {
	/** The 8 bytes of value, big-endian like every integer StructConverter writes. */
	public static byte[] toBytes(long value) {
		byte[] aRet = new byte[8];
		for (int i = 0; i < 8; i++)
			aRet[i] = (byte) (value >> (8 * (7 - i)));
		return aRet;
	}
}
