package com.lanrilix.util;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Packs and unpacks C-style records: fields back to back with no alignment, integers signed and
 * big-endian (network order), strings as UTF-8 bytes in a fixed width padded with NUL bytes. A
 * string read back ends at its first NUL. Widths are always bytes.
 */
public class StructConverter {
	ByteArrayOutputStream m_out = new ByteArrayOutputStream();
	ByteBuffer m_in;

	public void appendStringData(String str, int nWidth) {
		appendCharData(str == null ? null : str.getBytes(StandardCharsets.UTF_8), nWidth);
	}

	/** Longer data is cut to nWidth, shorter data padded with NUL; null gives nWidth NUL bytes. */
	public void appendCharData(byte[] data, int nWidth) {
		byte[] field = new byte[nWidth];
		if (data != null)
			System.arraycopy(data, 0, field, 0, Math.min(data.length, nWidth));
		m_out.write(field, 0, nWidth);
	}

	public void appendIntData(long lValue, C_TYPE type) {
		for (int i = type.m_nSize - 1; i >= 0; i--)
			m_out.write((int) (lValue >> (8 * i)));
	}

	public byte[] ConvertCData() {
		return m_out.toByteArray();
	}

	/** Reads start at the beginning of data and move forward field by field. */
	public void setRawCData(byte[] data) {
		m_in = ByteBuffer.wrap(data);
	}

	public byte[] getCharData(int nWidth) {
		byte[] field = new byte[nWidth];
		m_in.get(field);
		return field;
	}

	public String getStringData(int nWidth) {
		return ToString(getCharData(nWidth), StandardCharsets.UTF_8);
	}

	/** Single-byte (English) text such as codes, dates and flags of the real-time records. */
	public String getEStringData(int nWidth) {
		return ToString(getCharData(nWidth), StandardCharsets.ISO_8859_1);
	}

	public long getIntData(C_TYPE type) {
		switch (type) {
		case INT_16:
			return m_in.getShort();
		case INT_32:
			return m_in.getInt();
		default:
			return m_in.getLong();
		}
	}

	static String ToString(byte[] field, Charset cs) {
		int nLen = 0;
		while (nLen < field.length && field[nLen] != 0)
			nLen++;
		return new String(field, 0, nLen, cs);
	}
}
