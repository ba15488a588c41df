/*
 * Builds a four-line indicator chart series from chart price data, with one line for each
 * configured period. ImportSettingData must run first. It copies the four periods, the
 * moving-average method and the price type into m_indicatorConfig, syncs line colours and widths,
 * and rebuilds the legend entries and the 100 reference line. CalculateData then takes one of two
 * paths through DSChartIndicator.getDISPARITY. It recomputes every line over the whole data set,
 * or, when the line arrays already match the data size, it recomputes only the newest bar from a
 * short window and reuses the work buffers sized by the last full pass.
 */
package com.lanrilix.mobilechart.series;

import android.content.Context;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorComboNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorNode;

import java.util.ArrayList;

public class DisparitySeries extends Series {

	/**
	 * Per-line work buffers handed to getDISPARITY; each full pass allocates them with period+10
	 * slots, and later single-bar updates reuse them.
	 */
	protected double[] m_buffer1;
	protected double[] m_buffer2;
	protected double[] m_buffer3;
	protected double[] m_buffer4;
	/**
	 * Windows of period+1 raw prices for single-bar updates; a reset nulls them so they are
	 * re-sized if a period has changed.
	 */
	protected double[] m_dataBuffer1;
	protected double[] m_dataBuffer2;
	protected double[] m_dataBuffer3;
	protected double[] m_dataBuffer4;
	/**
	 * One-slot outputs for single-bar updates, copied into the last element of the matching line.
	 */
	protected double[] m_tempIndBuffer1;
	protected double[] m_tempIndBuffer2;
	protected double[] m_tempIndBuffer3;
	protected double[] m_tempIndBuffer4;
	
	public DisparitySeries(Context context) {
		super(context);
	}
	
	/**
	 * Copies indicator settings into m_indicatorConfig and the line list; index nodes are matched
	 * by name, unknown names are ignored, and a null config leaves everything unchanged.
	 */
	@Override
	public void ImportSettingData(ChartIndicator indicatorConfig) {
		if (indicatorConfig == null) return;
		
		ArrayList<ChartIndicatorNode> indexNodeList = indicatorConfig.GetIndexNodeList();
		ArrayList<ChartIndicatorLinePropertyNode> linePropertyNodeList = indicatorConfig.GetLinePropertyNodeList();
		ArrayList<ChartIndicatorComboNode> comboPropertyNodeList = indicatorConfig.GetComboNodeList();		
		
		if (indexNodeList != null) {
			for (int i = 0; i < indexNodeList.size(); i++) {
				ChartIndicatorNode indexNode = indexNodeList.get(i);
				String strName = indexNode.GetName();
				double currentVal = indexNode.GetCurrentVal();
				if (strName != null) {
					if (strName.equals("nTimePeriod1")) {
						// The cast truncates the value, so 20.7 becomes period 20.
						m_indicatorConfig.m_nTerm1 = (int)currentVal;
					} else if (strName.equals("nTimePeriod2")) {
						m_indicatorConfig.m_nTerm2 = (int)currentVal;
					} else if (strName.equals("nTimePeriod3")) {
						m_indicatorConfig.m_nTerm3 = (int)currentVal;
					} else if (strName.equals("nTimePeriod4")) {
						m_indicatorConfig.m_nTerm4 = (int)currentVal;
					}
				}
			}

			// Combo nodes are read only when the index list is non-null, and each selected value
			// must parse as an integer or parseInt throws.
			if (comboPropertyNodeList != null) {
				for (int i = 0; i < comboPropertyNodeList.size(); i++) {
					ChartIndicatorComboNode comboNode = comboPropertyNodeList.get(i);
					int selIndex = Integer.parseInt(comboNode.GetSelectedComboValue());
					// Only the node with this exact label sets the moving-average method; every
					// other combo node is taken as the price type, so with several such nodes the
					// last one wins.
					if (comboNode.GetLabel().equals("이동평균 계산방법")) {
						m_indicatorConfig.m_maKind = ChartIndicator.GetMaMethod(selIndex);
					} else {
						m_indicatorConfig.m_priceType = ChartIndicator.GetPriceBase(selIndex);				
					}
				}
			}						
		} 
		
		if (linePropertyNodeList != null) {
			for (int i = 0; i < linePropertyNodeList.size(); i++) {
				ChartIndicatorLinePropertyNode linePropertyNode = linePropertyNodeList.get(i);
				// Existing LineData entries are updated in place by position and missing ones are
				// appended, so entries beyond the node list keep their old settings.
				LineData lineData = i < m_lineDataList.size() ? m_lineDataList.get(i) : new LineData();
				lineData.m_bLineShow = linePropertyNode.GetLineFlag();
				lineData.m_nLineColor = linePropertyNode.GetLineColor();
				lineData.m_nLineWidth = linePropertyNode.GetLineWidth();
				if (i >= m_lineDataList.size()) {
					m_lineDataList.add(lineData);
				}
			}
		}

		// The legend is rebuilt from scratch; the get(0) to get(3) calls below need at least four
		// lines or they throw IndexOutOfBoundsException.
		m_lineInfoList.clear();
		
		SeriesLineInfo lineInfo1 = new SeriesLineInfo();
		lineInfo1.lineColor = m_lineDataList.get(0).m_nLineColor;
		// With m_nTerm1 = 20 the legend reads "Disparity 20" with value "20".
		lineInfo1.lineName = "Disparity " + String.valueOf(m_indicatorConfig.m_nTerm1);
		lineInfo1.lineVal = String.valueOf(m_indicatorConfig.m_nTerm1);
		lineInfo1.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(lineInfo1);
		
		SeriesLineInfo lineInfo2 = new SeriesLineInfo();
		lineInfo2.lineColor = m_lineDataList.get(1).m_nLineColor;
		lineInfo2.lineName = "Disparity " + String.valueOf(m_indicatorConfig.m_nTerm2);
		lineInfo2.lineVal = String.valueOf(m_indicatorConfig.m_nTerm2);
		lineInfo2.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(lineInfo2);		
		
		SeriesLineInfo lineInfo3 = new SeriesLineInfo();
		lineInfo3.lineColor = m_lineDataList.get(2).m_nLineColor;
		lineInfo3.lineName = "Disparity " + String.valueOf(m_indicatorConfig.m_nTerm3);
		lineInfo3.lineVal = String.valueOf(m_indicatorConfig.m_nTerm3);
		lineInfo3.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(lineInfo3);		

		SeriesLineInfo lineInfo4 = new SeriesLineInfo();
		lineInfo4.lineColor = m_lineDataList.get(3).m_nLineColor;
		lineInfo4.lineName = "Disparity " + String.valueOf(m_indicatorConfig.m_nTerm4);
		lineInfo4.lineVal = String.valueOf(m_indicatorConfig.m_nTerm4);
		lineInfo4.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(lineInfo4);				
		
		// The contains check keeps repeated imports from stacking duplicate 100 reference lines.
		if (!m_standLineList.contains(100)) {
			m_standLineList.add(100);
		}
}	
	
	/**
	 * Fills the four line arrays from the chart data and returns without change when there is no
	 * data.
	 */
	@Override
	public void CalculateData(boolean bReset) {
		
		// A reset forces a full recompute by nulling the line arrays and price windows, while the
		// work buffers and one-slot buffers survive.
		if (bReset) {
			m_lineDataList.get(0).m_dataArray = null;
			m_lineDataList.get(1).m_dataArray = null;
			m_lineDataList.get(2).m_dataArray = null;
			m_lineDataList.get(3).m_dataArray = null;
			m_dataBuffer1 = null;
			m_dataBuffer2 = null;
			m_dataBuffer3 = null;
			m_dataBuffer4 = null;
		}
		
		int nDataCount = m_refChartDataManager.GetChartDataSize();
		
		if (nDataCount <= 0) return;
		
		// Single-bar path: a first-line array whose length equals the bar count means only the
		// newest bar needs a value, and any change in bar count falls through to the full
		// recompute below.
		if (m_lineDataList.get(0).m_dataArray != null && nDataCount == m_lineDataList.get(0).m_dataArray.length) {						
			int nStartIndex = nDataCount - 1;
			
			if (m_indicatorConfig.m_nTerm1 > 0) {
				if (m_dataBuffer1 == null) {
					// Sized from the period at first use, which is why a reset must null it when
					// the period changes.
					m_dataBuffer1 = new double[m_indicatorConfig.m_nTerm1 + 1];
				}
				if (m_tempIndBuffer1 == null) {
					m_tempIndBuffer1 = new double[1];
				}				

				// Needs period+1 bars: with 100 bars and period 20 the window starts at 79 and
				// covers indices 79..99, and with fewer bars the last value keeps whatever it
				// held.
				if (nDataCount - m_indicatorConfig.m_nTerm1 - 1 >= 0) {
					m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType, nDataCount - m_indicatorConfig.m_nTerm1 - 1, m_indicatorConfig.m_nTerm1 + 1, m_dataBuffer1);
					// The window is the input, nStartIndex is the bar to compute and 1 asks for a
					// single value, with the line's work buffer from the last full pass.
					DSChartIndicator.getDISPARITY(m_indicatorConfig.m_maKind, m_dataBuffer1, m_tempIndBuffer1, m_buffer1, m_indicatorConfig.m_nTerm1, nDataCount, nStartIndex, 1);				
					// Only the newest slot is overwritten, so earlier bars keep their full-pass
					// values.
					m_lineDataList.get(0).m_dataArray[nStartIndex] = m_tempIndBuffer1[0];
				}
			}

			// The same single-bar update repeats for the second to fourth lines, each with its own
			// period and buffers.
			if (m_indicatorConfig.m_nTerm2 > 0) {
				if (m_dataBuffer2 == null) {
					m_dataBuffer2 = new double[m_indicatorConfig.m_nTerm2 + 1];
				}
				if (m_tempIndBuffer2 == null) {
					m_tempIndBuffer2 = new double[1];
				}				
				if (nDataCount - m_indicatorConfig.m_nTerm2 - 1 >= 0) {
					m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType, nDataCount - m_indicatorConfig.m_nTerm2 - 1, m_indicatorConfig.m_nTerm2 + 1, m_dataBuffer2);
					DSChartIndicator.getDISPARITY(m_indicatorConfig.m_maKind, m_dataBuffer2, m_tempIndBuffer2, m_buffer2, m_indicatorConfig.m_nTerm2, nDataCount, nStartIndex, 1);				
					m_lineDataList.get(1).m_dataArray[nStartIndex] = m_tempIndBuffer2[0];
				}
			}
			
			if (m_indicatorConfig.m_nTerm3 > 0) {
				if (m_dataBuffer3 == null) {
					m_dataBuffer3 = new double[m_indicatorConfig.m_nTerm3 + 1];
				}
				if (m_tempIndBuffer3 == null) {
					m_tempIndBuffer3 = new double[1];
				}				
				if (nDataCount - m_indicatorConfig.m_nTerm3 - 1 >= 0) {
					m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType, nDataCount - m_indicatorConfig.m_nTerm3 - 1, m_indicatorConfig.m_nTerm3 + 1, m_dataBuffer3);
					DSChartIndicator.getDISPARITY(m_indicatorConfig.m_maKind, m_dataBuffer3, m_tempIndBuffer3, m_buffer3, m_indicatorConfig.m_nTerm3, nDataCount, nStartIndex, 1);				
					m_lineDataList.get(2).m_dataArray[nStartIndex] = m_tempIndBuffer3[0];
				}
			}
			
			if (m_indicatorConfig.m_nTerm4 > 0) {
				if (m_dataBuffer4 == null) {
					m_dataBuffer4 = new double[m_indicatorConfig.m_nTerm4 + 1];
				}
				if (m_tempIndBuffer4 == null) {
					m_tempIndBuffer4 = new double[1];
				}				
				if (nDataCount - m_indicatorConfig.m_nTerm4 - 1 >= 0) {
					m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType, nDataCount - m_indicatorConfig.m_nTerm4 - 1, m_indicatorConfig.m_nTerm4 + 1, m_dataBuffer4);
					DSChartIndicator.getDISPARITY(m_indicatorConfig.m_maKind, m_dataBuffer4, m_tempIndBuffer4, m_buffer4, m_indicatorConfig.m_nTerm4, nDataCount, nStartIndex, 1);				
					m_lineDataList.get(3).m_dataArray[nStartIndex] = m_tempIndBuffer4[0];
				}
			}			
		} else {			
			// Full recompute: the whole price series for the configured price type feeds every
			// line.
			double[] dataBuffer = m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType);
			
			// A period of zero or less skips the line and leaves its array as it was, which is
			// null after a reset.
			if (m_indicatorConfig.m_nTerm1 > 0) {
				m_lineDataList.get(0).m_dataArray = new double[nDataCount];
				// A fresh work buffer of period+10 slots, kept for later single-bar updates.
				m_buffer1 = new double[m_indicatorConfig.m_nTerm1 + 10];
				// Start index 0 and mode 0 ask for the whole series, written directly into the
				// line's array.
				DSChartIndicator.getDISPARITY(m_indicatorConfig.m_maKind, dataBuffer, m_lineDataList.get(0).m_dataArray, m_buffer1, m_indicatorConfig.m_nTerm1, nDataCount, 0, 0);				
			}			

			if (m_indicatorConfig.m_nTerm2 > 0) {
				m_lineDataList.get(1).m_dataArray = new double[nDataCount];
				m_buffer2 = new double[m_indicatorConfig.m_nTerm2 + 10];
				DSChartIndicator.getDISPARITY(m_indicatorConfig.m_maKind, dataBuffer, m_lineDataList.get(1).m_dataArray, m_buffer2, m_indicatorConfig.m_nTerm2, nDataCount, 0, 0);
			}
			
			if (m_indicatorConfig.m_nTerm3 > 0) {
				m_lineDataList.get(2).m_dataArray = new double[nDataCount];
				m_buffer3 = new double[m_indicatorConfig.m_nTerm3 + 10];
				DSChartIndicator.getDISPARITY(m_indicatorConfig.m_maKind, dataBuffer, m_lineDataList.get(2).m_dataArray, m_buffer3, m_indicatorConfig.m_nTerm3, nDataCount, 0, 0);
			}
			
			if (m_indicatorConfig.m_nTerm4 > 0) {
				m_lineDataList.get(3).m_dataArray = new double[nDataCount];
				m_buffer4 = new double[m_indicatorConfig.m_nTerm4 + 10];
				DSChartIndicator.getDISPARITY(m_indicatorConfig.m_maKind, dataBuffer, m_lineDataList.get(3).m_dataArray, m_buffer4, m_indicatorConfig.m_nTerm4, nDataCount, 0, 0);
			}			
		}		
	}	
}
