package com.lanrilix.mobilechart.series;

import android.content.Context;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorNode;

import java.util.ArrayList;

public class StochasticFastSeries extends Series {
	
	protected double[] 	m_signalBuffer;
	/**
	 * High, low and close windows of period + 1 values each, used by the single-bar pass.
	 */
	protected double[] 	m_dataBuffer1;
	protected double[] 	m_dataBuffer2;
	protected double[] 	m_dataBuffer3;
	/**
	 * Window of the last D-period + 1 K values for the single-bar average.
	 */
	protected double[] 	m_indDataBuffer;
	protected double[] 	m_tempIndBuffer;
	protected double[] 	m_tempSignalBuffer;
	/**
	 * Four-element scratch array for getSTOCHFAST, allocated by the full pass.
	 */
	protected double[] 	m_buffer1;
	protected double[] 	m_buffer2;
	protected double[] 	m_buffer3;
	
	public StochasticFastSeries(Context context) {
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
						m_indicatorConfig.m_nTerm1 = (int) nodeVal;
					}
					else if (nodeName.equals("nFastD")) {
						// The cast truncates toward zero; index nodes with any other name are
						// ignored.
						m_indicatorConfig.m_nSignal = (int) nodeVal;
					}				
				}
			}
		}
		
		if (linePropertyList != null) {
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
		info.lineName 	= "FastK " + String.valueOf(m_indicatorConfig.m_nTerm1);
		info.lineVal 	= String.valueOf(m_indicatorConfig.m_nTerm1);
	    info.BuildInfoStringRect(m_textPaint);
	    m_lineInfoList.add(info);
		
		info = new SeriesLineInfo();
		// Needs at least two line entries; get(1) throws otherwise.
		info.lineColor 	= m_lineDataList.get(1).m_nLineColor;
		info.lineName 	= "FastD " + String.valueOf(m_indicatorConfig.m_nSignal);
		info.lineVal 	= String.valueOf(m_indicatorConfig.m_nSignal);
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
			m_lineDataList.get(0).m_dataArray = null;
			m_lineDataList.get(1).m_dataArray = null;
			
			// Only m_dataBuffer1 is cleared, but its null check below reallocates all three price
			// windows and the K window together at the current periods.
			m_dataBuffer1 = null;
			
			m_indDataBuffer = null;
		}
		
		
		nDataSize = m_refChartDataManager.GetChartDataSize();
		if (nDataSize <= 0) return;
		
		// Needs more bars than the period, e.g. at least 6 for period 5, one bar fewer than the
		// other two series require.
		if (nDataSize > ( m_indicatorConfig.m_nTerm1) && m_indicatorConfig.m_nTerm1 > 0) {
			
			// An unchanged bar count means only the newest bar is recomputed; the length matches
			// only after a full pass has allocated the arrays.
			if((m_lineDataList.get(0).m_dataArray != null) && (nDataSize == m_lineDataList.get(0).m_dataArray.length)) {
				
				if(m_dataBuffer1 == null) {
					m_dataBuffer1 = new double[m_indicatorConfig.m_nTerm1 + 1];
					m_dataBuffer2 = new double[m_indicatorConfig.m_nTerm1 + 1];
					m_dataBuffer3 = new double[m_indicatorConfig.m_nTerm1 + 1];
					
					m_indDataBuffer = new double[m_indicatorConfig.m_nSignal + 1];
				}
				
				if(m_tempIndBuffer == null) {
					m_tempIndBuffer = new double[1];
					m_tempSignalBuffer = new double[1];
				}

				// With period 5 and 50 bars each of these calls copies indices 44 through 49, six
				// values.
				m_refChartDataManager.GetChartArray(ChartDataType.HIGH, nDataSize - m_indicatorConfig.m_nTerm1-1, m_indicatorConfig.m_nTerm1 + 1, m_dataBuffer1);
				m_refChartDataManager.GetChartArray(ChartDataType.LOW, nDataSize - m_indicatorConfig.m_nTerm1-1, m_indicatorConfig.m_nTerm1 + 1, m_dataBuffer2);
				m_refChartDataManager.GetChartArray(ChartDataType.CLOSE, nDataSize - m_indicatorConfig.m_nTerm1-1, m_indicatorConfig.m_nTerm1 + 1, m_dataBuffer3);
				
				DSChartIndicator.getSTOCHFAST(m_dataBuffer1, 
						   m_dataBuffer2, 
						   m_dataBuffer3, 
						   m_tempIndBuffer, 
						   m_buffer1, 
						   m_indicatorConfig.m_nTerm1, 
						   nDataSize, 
						   nDataSize - 1, 
						   1);
				
				m_lineDataList.get(0).m_dataArray[nDataSize - 1] = m_tempIndBuffer[0];
				
				// With D period 3 and 50 bars the loop copies K at indices 46 to 49; an index
				// below zero would be stored as DBL_MAX instead.
				int nTempBegin = (nDataSize - 1) - m_indicatorConfig.m_nSignal;
				int nIndex = 0;
				while(nTempBegin < nDataSize) {				
					m_indDataBuffer[nIndex++] = (nTempBegin < 0)?DSChartIndicator.DBL_MAX:m_lineDataList.get(0).m_dataArray[nTempBegin];
					
					nTempBegin++;
				}
				
				DSChartIndicator.getMA('S', m_indDataBuffer, m_tempSignalBuffer, m_signalBuffer, 
						   m_indicatorConfig.m_nSignal, 
						   nDataSize, 
						   nDataSize - 1, 
						   1);

				// A negative average is raised to 0 before it is stored; only the single-bar pass
				// does this, while the full pass stores getMA output as it comes.
				if(m_tempSignalBuffer[0] < 0) m_tempSignalBuffer[0] = 0;		

				m_lineDataList.get(1).m_dataArray[nDataSize - 1] = m_tempSignalBuffer[0];		
			}
			else {
				m_lineDataList.get(0).m_dataArray = new double[nDataSize];
				m_lineDataList.get(1).m_dataArray = new double[nDataSize];
				m_buffer1 = new double[4];
				m_signalBuffer = new double[m_indicatorConfig.m_nSignal + 10];
				
				DSChartIndicator.getSTOCHFAST(m_refChartDataManager.GetChartArray(ChartDataType.HIGH), 
								   m_refChartDataManager.GetChartArray(ChartDataType.LOW), 
								   m_refChartDataManager.GetChartArray(ChartDataType.CLOSE), 
								   m_lineDataList.get(0).m_dataArray, 
								   m_buffer1, 
								   m_indicatorConfig.m_nTerm1, 
								   nDataSize, 
								   0, 
								   0);
				
				// The D line is averaged in the full pass whatever the bar count, with no
				// threshold check as in the signal line of the other series.
				DSChartIndicator.getMA('S', m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray, m_signalBuffer, 
						   m_indicatorConfig.m_nSignal, 
						   nDataSize, 
						   0, 
						   0);
			}		
		}
	}
}
