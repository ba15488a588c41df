package com.lanrilix.mobilechart.common;

/**
 * Calculation settings of one series, filled from its indicator settings. The price base
 * defaults to CLOSE and the moving average kind to 'S' (simple), the defaults of
 * ChartIndicator.GetPriceBase and GetMaMethod.
 */
public class ChartIndicatorConfig {
	public int m_nTerm1;
	public int m_nTerm2;
	public int m_nTerm3;
	public int m_nTerm4;
	public int m_nSignal;
	public int m_methodKind;
	public double m_dTerm1;
	public double m_dTerm2;
	public char m_maKind = 'S';
	public ChartDataType m_priceType = ChartDataType.CLOSE;
}
