/*
 * Computes one indicator line from closing prices and keeps it current as bars arrive.
 * ImportSettingData reads the period from the "nTimePeriod" node, rebuilds the line style list and
 * the legend entry, and sets reference lines at 80 and 20. CalculateData then fills the first
 * line's data array through DSChartIndicator.getPSYCHOLOGY. When the bar count changes it
 * recomputes the whole array; otherwise it recomputes only the last element. ImportSettingData
 * must run first, since CalculateData reads the period and the first line entry that it creates.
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

public class SimriSeries extends Series {
	
	/**
	 * Scratch array for the library call, sized period + 3; it is allocated only by the full pass
	 * and reused by each single-bar pass after it.
	 */
	protected double[] m_buffer;
	/**
	 * Holds the last two closes for the single-bar pass; it is allocated once and kept across
	 * calls.
	 */
	protected double[] m_dataBuffer;
	protected double[] m_tempIndBuffer;
	
	public SimriSeries(Context context) {
		super(context);
	}

	@Override
	public void ImportSettingData(ChartIndicator chartIndicator) {
		
		if (chartIndicator == null) return;
		
		ArrayList<ChartIndicatorNode> indexNodeList = chartIndicator.GetIndexNodeList();
		ArrayList<ChartIndicatorLinePropertyNode> linePropertyList = chartIndicator.GetLinePropertyNodeList();
		ChartIndicatorNode 				node = null;
		ChartIndicatorLinePropertyNode 	lineNode = null;	
		LineData						line = null;
    	SeriesLineInfo 					info = null;
		
		if (indexNodeList != null) {
			
			for (int i = 0; i < indexNodeList.size(); i++) {
				node = indexNodeList.get(i);
				
				String nodeName	= node.GetName();
				double nodeVal 	= node.GetCurrentVal();
				
				if (nodeName != null) {
					if(nodeName.equals("nTimePeriod")) {
						// The cast truncates toward zero, so 14.9 becomes 14; nodes with any other
						// name are ignored.
						m_indicatorConfig.m_nTerm1 = (int) nodeVal;
					}
				}
			}
		}
		
		if (linePropertyList != null) {
			// The list is cleared only when a line list is supplied; with a null list the old
			// entries stay, and get(0) below needs at least one entry.
			m_lineDataList.clear();
			for (int i = 0; i < linePropertyList.size(); i++) {
				
				lineNode = linePropertyList.get(i);
				
				line = new LineData();
				line.m_bLineShow 	= lineNode.GetLineFlag();
				line.m_nLineColor 	= lineNode.GetLineColor();
				line.m_nLineWidth 	= lineNode.GetLineWidth();
				m_lineDataList.add(line);
			}
		}
		

		m_lineInfoList.clear();
		
		//Line1
		info = new SeriesLineInfo();
		info.lineColor 	= m_lineDataList.get(0).m_nLineColor;
		info.lineName 	= "Psychology " + String.valueOf(m_indicatorConfig.m_nTerm1);
		info.lineVal 	= String.valueOf(m_indicatorConfig.m_nTerm1);
	    info.BuildInfoStringRect(m_textPaint);
	    m_lineInfoList.add(info);
		
		m_standLineList.clear();
		m_standLineList.add(80);
		m_standLineList.add(20);				
	}

	@Override
	public void CalculateData(boolean bFirstLoading) {
		
		int nDataSize = 0;
		
		if (bFirstLoading) {
			// Dropping the array forces the full pass below, because the single-bar branch needs a
			// non-null array.
			m_lineDataList.get(0).m_dataArray = null;
		}			
		
		nDataSize = m_refChartDataManager.GetChartDataSize();
		if (nDataSize <= 0) return;
		
		// With period 14 at least 16 bars are needed; a period of zero or less, or too few bars,
		// leaves the line as it was.
		if (nDataSize > ( m_indicatorConfig.m_nTerm1 + 1) && m_indicatorConfig.m_nTerm1 > 0) {
			
			// The same bar count as last time means only the newest bar changed, so only its value
			// is recomputed; the array length matches only if the full pass created it.
			if((m_lineDataList.get(0).m_dataArray != null) && (nDataSize == m_lineDataList.get(0).m_dataArray.length)) {
				
				if(m_dataBuffer == null) {
					m_dataBuffer = new double[2];
				}
				if(m_tempIndBuffer == null) {
					m_tempIndBuffer = new double[1];
				}

				// Copies the closes at the last two indices, e.g. 98 and 99 when there are 100
				// bars.
				m_refChartDataManager.GetChartArray(ChartDataType.CLOSE, nDataSize - 2, 2, m_dataBuffer);

				DSChartIndicator.getPSYCHOLOGY(m_dataBuffer, 
						   m_tempIndBuffer, 
						   m_buffer, 
						   m_indicatorConfig.m_nTerm1, 
						   nDataSize, 
						   nDataSize - 1, 
						   1);

				// Overwrites only the final element; earlier values from the full pass are kept.
				m_lineDataList.get(0).m_dataArray[nDataSize - 1] = m_tempIndBuffer[0];
			}
			else {
				// Allocating at the current size is what lets the next call with the same bar
				// count take the single-bar branch.
				m_lineDataList.get(0).m_dataArray = new double[nDataSize];
				m_buffer = new double[m_indicatorConfig.m_nTerm1 + 3];

				DSChartIndicator.getPSYCHOLOGY(m_refChartDataManager.GetChartArray(ChartDataType.CLOSE), 
							   m_lineDataList.get(0).m_dataArray, 
							   m_buffer, 
							   m_indicatorConfig.m_nTerm1, 
							   nDataSize, 
							   0, 
							   0);				
			}			
		}		
	}
}
