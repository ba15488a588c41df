package com.lanrilix.mobilechart.series;

import android.content.Context;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorComboNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorNode;

import java.util.ArrayList;

public class SonarSeries extends Series{
	
	/**
	 * Scratch array for getSONAR, sized second period + 5; it is allocated only by the full pass.
	 */
	protected double[] 	m_buffer;
	/**
	 * Scratch array for getMA, sized signal period + 10; it is allocated only by the full pass and
	 * reused by the single-bar signal update.
	 */
	protected double[] 	m_signalBuffer;
	/**
	 * Holds the last first-period + 1 prices for the single-bar pass.
	 */
	protected double[] 	m_dataBuffer;
	/**
	 * Holds the last signal-period + 1 main-line values, which feed the single-bar signal average.
	 */
	protected double[] 	m_dataBufferInd;
	protected double[] 	m_tempIndBuffer;
	protected double[] 	m_tempSignalBuffer;
	protected boolean m_bCalcSignal;
	
	public SonarSeries(Context context) {
		super(context);
	}

	@Override
	public void ImportSettingData(ChartIndicator chartIndicator) {
		if (chartIndicator == null) return;

		ArrayList<ChartIndicatorNode> indexNodeList = chartIndicator.GetIndexNodeList();
		ArrayList<ChartIndicatorLinePropertyNode> linePropertyList = chartIndicator.GetLinePropertyNodeList();	
		ArrayList<ChartIndicatorComboNode> comboNodeList = chartIndicator.GetComboNodeList();	
		
		ChartIndicatorNode 				node = null;			
		ChartIndicatorComboNode 		comboNode = null;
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
					else if (nodeName.equals("nSignalTime")) {
						m_indicatorConfig.m_nSignal = (int) nodeVal;
					}
					else {
						// Any index node with another name sets m_nTerm2, so the last such node in
						// the list wins.
						m_indicatorConfig.m_nTerm2 = (int)nodeVal;
					}
				}
			}
			
			// Combo nodes are read only when the index node list is present.
			if (comboNodeList != null) {
				
				for (int i = 0; i < comboNodeList.size(); i++) {
					comboNode = comboNodeList.get(i);
					
					// The selected combo value must parse as an integer, or Integer.parseInt
					// throws NumberFormatException.
					int data = Integer.parseInt(comboNode.GetSelectedComboValue());

					// Only the node labelled "Method" sets the average kind; every other combo
					// node sets the price type.
					if(comboNode.GetLabel().equals("Method")){
						m_indicatorConfig.m_maKind = ChartIndicator.GetMaMethod(data);	
					}else{
						m_indicatorConfig.m_priceType = ChartIndicator.GetPriceBase(data);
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
		info.lineName 	= "SONAR " + String.valueOf(m_indicatorConfig.m_nTerm1);
		info.lineVal 	= String.valueOf(m_indicatorConfig.m_nTerm1);
	    info.BuildInfoStringRect(m_textPaint);
	    m_lineInfoList.add(info);
		
		//Line2
		info = new SeriesLineInfo();
		// Needs at least two line entries; get(1) throws otherwise.
		info.lineColor 	= m_lineDataList.get(1).m_nLineColor;
		info.lineName 	= "signal " + String.valueOf(m_indicatorConfig.m_nSignal);
		info.lineVal 	= String.valueOf(m_indicatorConfig.m_nSignal);
	    info.BuildInfoStringRect(m_textPaint);
	    m_lineInfoList.add(info);
		
		m_standLineList.clear();
		m_standLineList.add(0);
	}

	@Override
	public void CalculateData(boolean bFirstLoading) {
		
		int nDataSize = 0;
		
		// Clearing the arrays forces a full pass, and clearing m_dataBuffer makes the single-bar
		// pass reallocate both window arrays at the current periods.
		if (bFirstLoading) {
			m_lineDataList.get(0).m_dataArray = null;
			m_lineDataList.get(1).m_dataArray = null;
			m_dataBuffer = null;
			m_dataBufferInd = null;
		}
		
		
		nDataSize = m_refChartDataManager.GetChartDataSize();
		if (nDataSize <= 0) return;
		
		if (nDataSize > ( m_indicatorConfig.m_nTerm1 + 1) && m_indicatorConfig.m_nTerm1 > 0) {
			
			if((m_lineDataList.get(0).m_dataArray != null) && (nDataSize == m_lineDataList.get(0).m_dataArray.length)) {
				if(m_dataBuffer == null) {
					m_dataBuffer = new double[m_indicatorConfig.m_nTerm1 + 1];

					m_dataBufferInd = new double[m_indicatorConfig.m_nSignal + 1];
				}
				if(m_tempIndBuffer == null) {
					m_tempIndBuffer 	= new double[1];
					m_tempSignalBuffer 	= new double[1];
				}

				// With period 10 and 100 bars this copies 11 prices, indices 89 through 99, into
				// an array of exactly that length.
				m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType, nDataSize - m_indicatorConfig.m_nTerm1-1 , m_indicatorConfig.m_nTerm1+1, m_dataBuffer);
					
				DSChartIndicator.getSONAR(m_dataBuffer, 
								   m_tempIndBuffer, 
								   m_buffer, 
								   m_indicatorConfig.m_methodKind,
								   m_indicatorConfig.m_nTerm1, 
								   m_indicatorConfig.m_nTerm2,
								   nDataSize, 
								   nDataSize - 1, 
								   1);
				
				m_lineDataList.get(0).m_dataArray[nDataSize - 1] = m_tempIndBuffer[0];
				
				// With signal period 9 and 100 bars the window starts at 90, and the loop copies
				// indices 90 to 99, ten values, filling the signal-period + 1 array.
				int nTempBegin = (nDataSize - 1) - m_indicatorConfig.m_nSignal;
				int nIndex = 0;
				
				if(m_bCalcSignal) {
										
					if(nTempBegin >= 0) {
						
						while(nTempBegin < nDataSize) {
							m_dataBufferInd[nIndex++] = (nTempBegin < 0)?DSChartIndicator.DBL_MAX:m_lineDataList.get(0).m_dataArray[nTempBegin];	
							nTempBegin++;	
						}

						DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_dataBufferInd, m_tempSignalBuffer, m_signalBuffer, 
								   m_indicatorConfig.m_nSignal, 
								   nDataSize, 
								   nDataSize - 1, 
								   1);

						m_lineDataList.get(1).m_dataArray[nDataSize - 1] = m_tempSignalBuffer[0];
					}
					else {
						// Too few bars for a full signal window, so the newest signal value is
						// marked DBL_MAX.
						m_lineDataList.get(1).m_dataArray[nDataSize - 1] = DSChartIndicator.DBL_MAX;
					}
				}
				else {

					// The signal line was never filled; once enough bars exist, e.g. more than 18
					// for periods 10 and 9, the whole signal line is averaged and the flag is set.
					if(nDataSize > (m_indicatorConfig.m_nTerm1+m_indicatorConfig.m_nSignal-1)){
					
						m_bCalcSignal = true;
						
						DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray, m_signalBuffer, 
									   m_indicatorConfig.m_nSignal, 
									   nDataSize, 
									   0, 
									   0);
					}				
				}		
			}
			else {
				m_lineDataList.get(0).m_dataArray = new double[nDataSize];
				m_lineDataList.get(1).m_dataArray = new double[nDataSize];
				m_buffer = new double[m_indicatorConfig.m_nTerm2 + 5];			
				m_signalBuffer = new double[m_indicatorConfig.m_nSignal + 10];			
				
				DSChartIndicator.getSONAR(m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType),  
							   m_lineDataList.get(0).m_dataArray,
							   m_buffer, 
							   m_indicatorConfig.m_methodKind,
							   m_indicatorConfig.m_nTerm1, 
							   m_indicatorConfig.m_nTerm2,
							   nDataSize, 
							   0, 
							   0);			
				
				// The same threshold as in the single-bar branch decides whether the signal line
				// can be averaged at all.
				if(nDataSize > (m_indicatorConfig.m_nTerm1+m_indicatorConfig.m_nSignal-1)){			
					
					m_bCalcSignal = true;
					DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray, m_signalBuffer, 
							   m_indicatorConfig.m_nSignal, 
							   nDataSize, 
							   0, 
							   0);
				}else{
					// Below the threshold every signal value is DBL_MAX and the flag stays false,
					// so later single-bar passes retry the full average.
					for(int i = 0; i < nDataSize; i++){
						m_lineDataList.get(1).m_dataArray[i] = DSChartIndicator.DBL_MAX;
					}
					m_bCalcSignal = false;
				}
			}			
		}
	}

}
