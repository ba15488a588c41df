package com.lanrilix.util;

/**
 * Widths of the C integer fields that StructConverter packs and unpacks.
 */
public enum C_TYPE {
	INT_16(2),
	INT_32(4),
	INT_64(8);

	public final int m_nSize;

	C_TYPE(int nSize) {
		m_nSize = nSize;
	}
}
