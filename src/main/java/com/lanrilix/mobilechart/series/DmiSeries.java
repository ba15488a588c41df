/*
 * Builds a four-line directional indicator series from high, low and close prices: two DI lines
 * from the first period, an ADX line from the second and an ADXR line from the third.
 * ImportSettingData sets the periods, rebuilds the line list and legend from the settings, and
 * sets a single reference line at 20. CalculateData chains DSChartIndicator.getDMI, getADX and
 * getADXR, and each stage reads the previous stage's output. It runs the chain over the whole
 * series, or, when the arrays already match the bar count, only for the newest bar, using the last
 * two bars and the buffers kept from the last full pass.
 */
package com.lanrilix.mobilechart.series;

import android.content.Context;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorNode;

import java.util.ArrayList;

public class DmiSeries extends Series {


	/**
	 * Work buffers for getDMI and getADX; each full pass allocates them with fixed sizes, and
	 * single-bar updates reuse them.
	 */
	protected double[] m_buffer1;
	protected double[] m_buffer2;
	/**
	 * Two-slot windows of the last two highs, lows and closes; they are allocated together, so one
	 * null check covers all three.
	 */
	protected double[] m_dataBuffer1;
	protected double[] m_dataBuffer2;
	protected double[] m_dataBuffer3;
	/**
	 * The last m_nTerm3+1 ADX values fed to getADXR in single-bar updates; a reset nulls it.
	 */
	protected double[] m_indBuffer;
	/**
	 * One-slot outputs holding +DI, -DI, ADX and ADXR for the newest bar.
	 */
	protected double[] m_tempIndBuffer1;
	protected double[] m_tempIndBuffer2;
	protected double[] m_tempIndBuffer3;
	protected double[] m_tempIndBuffer4;	

	public DmiSeries(Context context) {
		super(context);
	}
	
	@Override
	public void ImportSettingData(ChartIndicator indicatorConfig) {
		if (indicatorConfig == null) return;
		
		ArrayList<ChartIndicatorNode> indexNodeList = indicatorConfig.GetIndexNodeList();
		ArrayList<ChartIndicatorLinePropertyNode> linePropertyNodeList = indicatorConfig.GetLinePropertyNodeList();
						
		
		// Index nodes are matched by name, unknown names are ignored, and values are truncated to
		// int.
		if (indexNodeList != null) {
			for (int i = 0; i < indexNodeList.size(); i++) {
				ChartIndicatorNode indexNode = indexNodeList.get(i);
				String strName = indexNode.GetName();
				double currentVal = indexNode.GetCurrentVal();
				if (strName != null) {
					if (strName.equals("nDI")) {
						m_indicatorConfig.m_nTerm1 = (int)currentVal;
					} else if (strName.equals("nADX")) {
						m_indicatorConfig.m_nTerm2 = (int)currentVal;
					} else if (strName.equals("nADXR")) {
						m_indicatorConfig.m_nTerm3 = (int)currentVal;
					} 
				}
			}
		} 
		
		if (linePropertyNodeList != null) {
			// The line list is rebuilt from the nodes with new LineData objects, and the legend
			// below needs at least four of them.
			m_lineDataList.clear();
			for (int i = 0; i < linePropertyNodeList.size(); i++) {
				ChartIndicatorLinePropertyNode linePropertyNode = linePropertyNodeList.get(i);
				LineData lineData = new LineData();
				lineData.m_bLineShow = linePropertyNode.GetLineFlag();
				lineData.m_nLineColor = linePropertyNode.GetLineColor();
				lineData.m_nLineWidth = linePropertyNode.GetLineWidth();
				m_lineDataList.add(lineData);
			}
		}

		m_lineInfoList.clear();
		
		SeriesLineInfo lineInfo1 = new SeriesLineInfo();
		lineInfo1.lineColor = m_lineDataList.get(0).m_nLineColor;
		lineInfo1.lineName = "+DI " + String.valueOf(m_indicatorConfig.m_nTerm1);
		lineInfo1.lineVal = String.valueOf(m_indicatorConfig.m_nTerm1);
		lineInfo1.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(lineInfo1);
		
		SeriesLineInfo lineInfo2 = new SeriesLineInfo();
		lineInfo2.lineColor = m_lineDataList.get(1).m_nLineColor;
		lineInfo2.lineName = "-DI";
		// The -DI entry shares the first period, so its value shows m_nTerm1 while its name
		// carries no number.
		lineInfo2.lineVal = String.valueOf(m_indicatorConfig.m_nTerm1);
		lineInfo2.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(lineInfo2);		
		
		SeriesLineInfo lineInfo3 = new SeriesLineInfo();
		lineInfo3.lineColor = m_lineDataList.get(2).m_nLineColor;
		lineInfo3.lineName = "ADX " + String.valueOf(m_indicatorConfig.m_nTerm2);
		lineInfo3.lineVal = String.valueOf(m_indicatorConfig.m_nTerm2);
		lineInfo3.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(lineInfo3);		

		SeriesLineInfo lineInfo4 = new SeriesLineInfo();
		lineInfo4.lineColor = m_lineDataList.get(3).m_nLineColor;
		lineInfo4.lineName = "ADXR " + String.valueOf(m_indicatorConfig.m_nTerm3);
		lineInfo4.lineVal = String.valueOf(m_indicatorConfig.m_nTerm3);
		lineInfo4.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(lineInfo4);		
		
		// Replaces any existing reference lines with a single one at 20.
		m_standLineList.clear();
		m_standLineList.add(20);
}	

	
	/**
	 * Fills the +DI, -DI, ADX and ADXR arrays in that order, because each later stage reads the
	 * earlier arrays.
	 */
	@Override
	public void CalculateData(boolean bReset) {
		
		if (bReset) {
			m_lineDataList.get(0).m_dataArray = null;
			m_lineDataList.get(1).m_dataArray = null;
			m_lineDataList.get(2).m_dataArray = null;
			m_lineDataList.get(3).m_dataArray = null;
			m_indBuffer = null;
		}
		
		int nDataCount = m_refChartDataManager.GetChartDataSize();
		
		if (nDataCount <= 0) return;
		
		
		// Requires m_nTerm1 > 0 and at least m_nTerm1+2 bars; with m_nTerm1 = 14, fewer than 16
		// bars leaves every array untouched.
		if (nDataCount <= m_indicatorConfig.m_nTerm1 + 1 || m_indicatorConfig.m_nTerm1 <= 0) return;
		
// Single-bar path, taken when the first array already matches the bar count; any other count falls
// through to the full pass.
if (m_lineDataList.get(0).m_dataArray != null && nDataCount == m_lineDataList.get(0).m_dataArray.length) {
			
				if (m_dataBuffer1 == null) {
					m_dataBuffer1 = new double[1 + 1];
					m_dataBuffer2 = new double[1 + 1];
					m_dataBuffer3 = new double[1 + 1];
				}
				if (m_tempIndBuffer1 == null) {
					m_tempIndBuffer1 = new double[1];
					m_tempIndBuffer2 = new double[1];
					m_tempIndBuffer3 = new double[1];
					m_tempIndBuffer4 = new double[1];
				}				
				if (m_indBuffer == null) {
					m_indBuffer = new double[m_indicatorConfig.m_nTerm3 + 1];
				}

				// Start nDataCount-2 with count 2 gives the previous bar and the newest one, so
				// with 100 bars these are indices 98 and 99.
				m_refChartDataManager.GetChartArray(ChartDataType.HIGH, nDataCount - 2, 2, m_dataBuffer1);
				m_refChartDataManager.GetChartArray(ChartDataType.LOW, nDataCount - 2, 2, m_dataBuffer2);
				m_refChartDataManager.GetChartArray(ChartDataType.CLOSE, nDataCount -  2, 2, m_dataBuffer3);
				
				double high[] = m_dataBuffer1;
				double low[] = m_dataBuffer2;
				double close[] = m_dataBuffer3;
				
				// Single-bar DMI for the last index reuses m_buffer1 from the last full pass and
				// writes +DI and -DI into the one-slot buffers.
				DSChartIndicator.getDMI(high, low, close, m_tempIndBuffer1, m_tempIndBuffer2, m_buffer1, m_indicatorConfig.m_nTerm1, nDataCount, nDataCount - 1, 1);				
				m_lineDataList.get(0).m_dataArray[nDataCount - 1] = m_tempIndBuffer1[0];
				m_lineDataList.get(1).m_dataArray[nDataCount - 1] = m_tempIndBuffer2[0];
				
				
				// ADX needs more than m_nTerm1+m_nTerm2 bars, so periods 14 and 14 need at least
				// 29; it reads the DI values just computed.
				if (m_indicatorConfig.m_nTerm2 > 0 && nDataCount > m_indicatorConfig.m_nTerm1 + m_indicatorConfig.m_nTerm2) {
					DSChartIndicator.getADX(m_tempIndBuffer1, m_tempIndBuffer2, m_tempIndBuffer3,  m_buffer2, m_indicatorConfig.m_nTerm2, nDataCount, nDataCount - 1, 1);				
					m_lineDataList.get(2).m_dataArray[nDataCount - 1] = m_tempIndBuffer3[0];
										
					// Copies the last m_nTerm3+1 ADX values, newest included: with 100 bars and
					// m_nTerm3 = 9, indices 90..99 fill m_indBuffer[0..9]. The nCount check stops
					// at the buffer's length if it was sized for another period.
					int nIndex = nDataCount - 1 - m_indicatorConfig.m_nTerm3; 
					int nCount = 0;
					while (nIndex < nDataCount) {
						if (nCount < m_indBuffer.length && m_lineDataList.get(2).m_dataArray.length > nIndex) {
							m_indBuffer[nCount] = m_lineDataList.get(2).m_dataArray[nIndex];
							nCount++;
						}
						nIndex++;
					}
										
					// ADXR needs more than m_nTerm1+m_nTerm2+m_nTerm3-1 bars, so periods 14, 14
					// and 9 need at least 37.
					if (m_indicatorConfig.m_nTerm3 > 0 && nDataCount > m_indicatorConfig.m_nTerm1 + m_indicatorConfig.m_nTerm2 + m_indicatorConfig.m_nTerm3 - 1) {
						DSChartIndicator.getADXR(m_indBuffer, m_tempIndBuffer4, m_indicatorConfig.m_nTerm3, nDataCount, nDataCount - 1, 1);
						m_lineDataList.get(3).m_dataArray[nDataCount - 1] = m_tempIndBuffer4[0];
					}
					
				}
		} else {	
				// Full pass: all four arrays start as zeros, so a line whose stage is skipped
				// below stays at zero.
				m_lineDataList.get(0).m_dataArray = new double[nDataCount];
				m_lineDataList.get(1).m_dataArray = new double[nDataCount];
				m_lineDataList.get(2).m_dataArray = new double[nDataCount];
				m_lineDataList.get(3).m_dataArray = new double[nDataCount];
				// Fixed-size work buffers kept for later single-bar updates.
				m_buffer1 = new double[6];
				m_buffer2 = new double[2];
				
				// Whole-series DMI with start 0 and mode 0 writes +DI and -DI straight into the
				// first two arrays.
				DSChartIndicator.getDMI(m_refChartDataManager.GetChartArray(ChartDataType.HIGH), m_refChartDataManager.GetChartArray(ChartDataType.LOW), m_refChartDataManager.GetChartArray(ChartDataType.CLOSE), m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray, m_buffer1, m_indicatorConfig.m_nTerm1, nDataCount, 0, 0);
				if (m_indicatorConfig.m_nTerm2 > 0 && nDataCount > m_indicatorConfig.m_nTerm1 + m_indicatorConfig.m_nTerm2) {
					// ADX over the whole series reads the two DI arrays just filled.
					DSChartIndicator.getADX(m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray, m_lineDataList.get(2).m_dataArray, m_buffer2, m_indicatorConfig.m_nTerm2, nDataCount, 0, 0);
					
					if (m_indicatorConfig.m_nTerm3 > 0 && nDataCount > m_indicatorConfig.m_nTerm1 + m_indicatorConfig.m_nTerm2 + m_indicatorConfig.m_nTerm3 - 1) {
						// ADXR reads the full ADX array, so it must run after getADX.
						DSChartIndicator.getADXR(m_lineDataList.get(2).m_dataArray, m_lineDataList.get(3).m_dataArray, m_indicatorConfig.m_nTerm3, nDataCount, 0, 0);
					}
				}
		}
	}	
}
