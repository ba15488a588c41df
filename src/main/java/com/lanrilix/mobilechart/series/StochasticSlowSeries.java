package com.lanrilix.mobilechart.series;

import android.content.Context;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorNode;

import java.util.ArrayList;

public class StochasticSlowSeries extends Series {

	/**
	 * Window buffers for the per-bar update: the recent high, low and close slices, one-slot
	 * results for K and D, and the recent K values fed to the moving average.
	 */
	protected double m_dataBuffer1[], m_dataBuffer2[], m_dataBuffer3[], m_tempIndBuffer[], m_tempSignalBuffer[], m_indDataBuffer[];
	/**
	 * Scratch state handed to DSChartIndicator on every call; allocated only in the full pass and
	 * then carried into later single-bar updates.
	 */
	protected double m_buffer1[], m_buffer2[], m_buffer3[], m_signalBuffer[];
	
	public StochasticSlowSeries(Context context) {
		super(context);
	}
	
	@Override
	public void ImportSettingData(ChartIndicator indicator)
	{
		if( indicator == null ) return;
		
		ArrayList<ChartIndicatorNode> nodeList = indicator.GetIndexNodeList();
		ArrayList<ChartIndicatorLinePropertyNode> lineNodeList = indicator.GetLinePropertyNodeList();
		
		if( nodeList != null )
		{		
			for( int i = 0; i < nodeList.size(); i++ )
			{
				ChartIndicatorNode tmpNode = nodeList.get(i);
				String name = tmpNode.GetName();
				double val = tmpNode.GetCurrentVal();
				
				if(name != null) {
					// Unknown node names are ignored, and each value is truncated to int, so 14.7
					// becomes period 14.
					if( name.equals("nTimePeriod") ) {
						m_indicatorConfig.m_nTerm1 = (int)val;
					}
					else if( name.equals("nSlowK") ) {
						m_indicatorConfig.m_nTerm2 = (int)val;
					}
					else if( name.equals("nSlowD") ) {
						m_indicatorConfig.m_nSignal = (int)val;
					}
				}							
			}
		}
		
		// The style list is replaced only when line nodes arrive; the legend below reads entries 0
		// and 1, so the list must hold at least two.
		if (lineNodeList != null ) {
			m_lineDataList.clear();
			for (int i = 0; i < lineNodeList.size(); i++) {

				ChartIndicatorLinePropertyNode lng = lineNodeList.get(i);
				
				LineData lineData = new LineData();
				lineData.m_bLineShow = lng.GetLineFlag();
				lineData.m_nLineColor = lng.GetLineColor();
				lineData.m_nLineWidth = lng.GetLineWidth();
				
				m_lineDataList.add(lineData);
			}
		}
		
		m_lineInfoList.clear();
		
		SeriesLineInfo lineInfo = new SeriesLineInfo();
		lineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
		// The SlowK legend shows both periods, for example "SlowK 5,3" when nTerm1 is 5 and nTerm2
		// is 3.
		lineInfo.lineName = "SlowK " + String.valueOf(m_indicatorConfig.m_nTerm1) + "," + String.valueOf(m_indicatorConfig.m_nTerm2);
		lineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nTerm1) + "," + String.valueOf(m_indicatorConfig.m_nTerm2);
		lineInfo.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(lineInfo);

		
		lineInfo = new SeriesLineInfo();
		lineInfo.lineColor = m_lineDataList.get(1).m_nLineColor;
		lineInfo.lineName = "SlowD " + String.valueOf(m_indicatorConfig.m_nSignal);
		lineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nSignal);
		
		lineInfo.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(lineInfo);
		
		// Horizontal reference levels at 80 and 20, rebuilt on every import.
		m_standLineList.clear();
		m_standLineList.add(80);
		m_standLineList.add(20);
	}

	
	@Override
	public void CalculateData(boolean bAll) {
		
		if( bAll ) 
		{
			// Clearing the outputs forces the full pass below; nulling m_dataBuffer1 makes the
			// next single-bar update reallocate its windows with the current periods.
			m_lineDataList.get(0).m_dataArray = null;
			m_lineDataList.get(1).m_dataArray = null;
			
			m_dataBuffer1 = null;
			m_indDataBuffer = null;
		}
		
		int cdSize = m_refChartDataManager.GetChartDataSize();
		if( cdSize <= 0 ) return;
		
		// 계산조건 체크
		if( cdSize <= m_indicatorConfig.m_nTerm1 + m_indicatorConfig.m_nTerm2 - 1 )	return;
		// Together with the size check above, nTerm1 = 5 and nTerm2 = 3 need at least 8 bars;
		// m_nSignal is not checked here.
		if( m_indicatorConfig.m_nTerm1 <= 0 || m_indicatorConfig.m_nTerm2 <= 0 )		return;
		
		// Takes the full pass when there is no output yet or the bar count changed, allocating
		// fresh outputs and scratch buffers sized from the periods before computing K over all
		// bars.
		if(m_lineDataList.get(0).m_dataArray == null || cdSize != m_lineDataList.get(0).m_dataArray.length )
		{
			m_lineDataList.get(0).m_dataArray = new double[cdSize];
			m_lineDataList.get(1).m_dataArray = new double[cdSize];
			
			m_buffer1 = new double[8];
			m_buffer2 = new double[m_indicatorConfig.m_nTerm2+1];
			m_buffer3 = new double[m_indicatorConfig.m_nTerm2 + 1];
			m_signalBuffer = new double[m_indicatorConfig.m_nSignal + 10];
			
			DSChartIndicator.getSTOCHSLOW(m_refChartDataManager.GetChartArray(ChartDataType.HIGH),
					m_refChartDataManager.GetChartArray(ChartDataType.LOW),
					m_refChartDataManager.GetChartArray(ChartDataType.CLOSE), 
					m_lineDataList.get(0).m_dataArray, m_buffer1, m_buffer2, m_buffer3, 
					m_indicatorConfig.m_nTerm1, m_indicatorConfig.m_nTerm2, cdSize, 0, 0);
			
			DSChartIndicator.getMA('S', m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray, 
					m_signalBuffer, m_indicatorConfig.m_nSignal, cdSize, 0, 0);
						
		}
		else
		{
			if(m_dataBuffer1 == null )
			{
				m_dataBuffer1 = new double[m_indicatorConfig.m_nTerm1+1];
				m_dataBuffer2 = new double[m_indicatorConfig.m_nTerm1+1];
				m_dataBuffer3 = new double[m_indicatorConfig.m_nTerm1+1];
				
				m_indDataBuffer = new double[m_indicatorConfig.m_nSignal + 1];
			}
			
			if( m_tempIndBuffer == null )
			{
				m_tempIndBuffer = new double[1];
				m_tempSignalBuffer = new double[1];
			}
			
			// Copies the last nTerm1+1 bars: with cdSize 100 and nTerm1 5, idx is 94 and len is 6,
			// covering bars 94 to 99; the call then computes only bar cdSize-1.
			int idx = cdSize - m_indicatorConfig.m_nTerm1 - 1;
			int len = m_indicatorConfig.m_nTerm1 + 1;

			m_refChartDataManager.GetChartArray(ChartDataType.HIGH, idx, len, m_dataBuffer1);
			m_refChartDataManager.GetChartArray(ChartDataType.LOW, idx, len, m_dataBuffer2);
			m_refChartDataManager.GetChartArray(ChartDataType.CLOSE, idx, len, m_dataBuffer3);
						
			DSChartIndicator.getSTOCHSLOW(m_dataBuffer1, m_dataBuffer2, m_dataBuffer3, 
					m_tempIndBuffer, m_buffer1, m_buffer2, m_buffer3,
					m_indicatorConfig.m_nTerm1, m_indicatorConfig.m_nTerm2, cdSize, cdSize-1, 1);
			
			m_lineDataList.get(0).m_dataArray[cdSize - 1] = m_tempIndBuffer[0];
			
			// Gathers the last nSignal+1 K values, ending with the one just written; with cdSize
			// 100 and nSignal 3 that is bars 96 to 99, and any index below zero is padded with
			// DBL_MAX.
			idx = cdSize - 1 - m_indicatorConfig.m_nSignal;
			for( int i=0;i<=m_indicatorConfig.m_nSignal; i++, idx++)
			{
				if( idx < 0 ) m_indDataBuffer[i] = DSChartIndicator.DBL_MAX;
				else m_indDataBuffer[i] = m_lineDataList.get(0).m_dataArray[idx];
			}
			
			DSChartIndicator.getMA('S', m_indDataBuffer, m_tempSignalBuffer, m_signalBuffer,
					m_indicatorConfig.m_nSignal, cdSize, cdSize-1, 1);
			
			// A negative SlowD result is stored as 0.
			if( m_tempSignalBuffer[0] < 0 ) m_tempSignalBuffer[0] = 0;
			
			m_lineDataList.get(1).m_dataArray[cdSize - 1] = m_tempSignalBuffer[0];
			
		}	
		
	}
}
