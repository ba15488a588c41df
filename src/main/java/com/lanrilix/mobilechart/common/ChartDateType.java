package com.lanrilix.mobilechart.common;

/**
 * Period of one chart bar. The present string is the period code that NativeChart's SET_INFO
 * reads back: D, W, M, Y, m (minute) and t (tick).
 */
public enum ChartDateType {
	TICK("t"), MINUTE("m"), DAY("D"), WEEK("W"), MONTH("M"), YEAR("Y");

	private final String m_presentString;

	ChartDateType(String presentString) {
		m_presentString = presentString;
	}

	public String GetPresentString() {
		return m_presentString;
	}
}
