package com.lanrilix.dxplatform.control;

/**
 * One bar of DXNativeHogaChart.
 */
public class DXChartData
{
	public double dOpen, dHigh, dLow, dClose;
}
