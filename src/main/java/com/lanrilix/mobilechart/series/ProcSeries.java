/*
 * Computes a rate-of-change line and a moving-average signal of it from chart prices, and sets up
 * their legend and a zero reference line. ImportSettingData copies periods, moving-average kind,
 * price type and line styles from a ChartIndicator into the inherited config and line lists, so it
 * must run before CalculateData. CalculateData either rebuilds both full line arrays through
 * DSChartIndicator, or recomputes only the newest bar. The fields keep scratch buffers between
 * calls, so the newest-bar path depends on buffers left by an earlier full pass.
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

public class ProcSeries extends Series {

	/**
	 * Records whether the signal line was computed. While false, the signal array holds DBL_MAX,
	 * and each newest-bar update checks again whether enough bars now exist.
	 */
	protected boolean m_bCalcSignal;
	/**
	 * Reused per-call windows and single-value outputs for the newest-bar path; they are
	 * reallocated only when missing or when a period has changed their required length.
	 */
	protected double[] m_dataBuffer;
	protected double[] m_dataBufferInd;
	protected double[] m_signalBuffer;
	protected double[] m_tempIndBuffer;
	protected double[] m_tempSignalBuffer;
	
	public ProcSeries(Context ctx){
		super(ctx);
	}
	
	@Override
	public void ImportSettingData(ChartIndicator objInd) {
		// With no indicator object, the current config, line styles and legend stay as they were.
		if(objInd == null)
			return;
		
		ArrayList<ChartIndicatorNode> nodeList = objInd.GetIndexNodeList();
		ArrayList<ChartIndicatorLinePropertyNode> lineProperyList = objInd.GetLinePropertyNodeList();
		ArrayList<ChartIndicatorComboNode> comboNodeList = objInd.GetComboNodeList();
		
		if(nodeList != null){
			for(int i = 0; i < nodeList.size(); i++){
				ChartIndicatorNode nd = nodeList.get(i);
				String szName = nd.GetName();
				double val = nd.GetCurrentVal();
				if(szName != null){
					// The cast truncates, so a stored value such as 9.7 becomes a period of 9.
					if(szName.equals("nTimePeriod"))
						m_indicatorConfig.m_nTerm1 = (int)val;
					else if(szName.equals("nSignalTime"))					
						m_indicatorConfig.m_nSignal = (int)val;
				}
			}
			
			// Combo nodes are read only when the index node list is present.
			if(comboNodeList != null){
				for(int i = 0; i < comboNodeList.size(); i++){
					ChartIndicatorComboNode comboNd = comboNodeList.get(i);
					// A selected value that is not an integer makes parseInt throw
					// NumberFormatException.
					int selVal = Integer.parseInt(comboNd.GetSelectedComboValue());
					// Only the label "Method" sets the average kind; a combo with any other label
					// sets the price type.
					if(comboNd.GetLabel().equals("Method"))
						m_indicatorConfig.m_maKind = ChartIndicator.GetMaMethod(selVal);
					else
						m_indicatorConfig.m_priceType = ChartIndicator.GetPriceBase(selVal);
				}
			}
		}

		if(lineProperyList != null){ //m_lineDataList를 초기화한다.
			m_lineDataList.clear();
			for(int i = 0; i < lineProperyList.size(); i++){
				ChartIndicatorLinePropertyNode prop = lineProperyList.get(i);
				LineData ld = new LineData();
				ld.m_bLineShow = prop.GetLineFlag();
				ld.m_nLineColor = prop.GetLineColor();
				ld.m_nLineWidth = prop.GetLineWidth();
				m_lineDataList.add(ld);
			}
		}
		
		// The legend reads colours from line entries 0 and 1, so at least two line property nodes
		// must have been loaded.
		m_lineInfoList.clear();
		
		SeriesLineInfo info = new SeriesLineInfo();
		info.lineColor = m_lineDataList.get(0).m_nLineColor;
		info.lineName = "Price ROC " + String.valueOf(m_indicatorConfig.m_nTerm1);
		info.lineVal = String.valueOf(m_indicatorConfig.m_nTerm1);
		info.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(info);

		SeriesLineInfo info1 = new SeriesLineInfo();
		info1.lineColor = m_lineDataList.get(1).m_nLineColor;
		info1.lineName = "signal " + String.valueOf(m_indicatorConfig.m_nSignal);
		info1.lineVal = String.valueOf(m_indicatorConfig.m_nSignal);
		info1.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(info1);

		m_standLineList.clear();
		// Adds one horizontal reference at 0, the level where the rate of change turns from
		// negative to positive.
		m_standLineList.add(0);
	
	}

	@Override
	public void CalculateData(boolean isRecal) {
		// Clearing both arrays forces the full rebuild below, even when the bar count is
		// unchanged.
		if(isRecal){
			m_lineDataList.get(0).m_dataArray = null;
			m_lineDataList.get(1).m_dataArray = null;
		}
		
		int dataCount = m_refChartDataManager.GetChartDataSize();
		if(dataCount <= 0)
			return;
		// The series needs more than nTerm1 + 1 bars; with nTerm1 = 12, 13 bars return at once and
		// 14 bars go on.
		if(dataCount <= (m_indicatorConfig.m_nTerm1 + 1) || m_indicatorConfig.m_nTerm1 <= 0)
			return;
		
		// A missing array or a changed bar count means every bar is computed again; otherwise only
		// the last bar is updated.
		if(m_lineDataList.get(0).m_dataArray == null || dataCount != m_lineDataList.get(0).m_dataArray.length){
			m_lineDataList.get(0).m_dataArray = new double[dataCount];
			m_lineDataList.get(1).m_dataArray = new double[dataCount];
			
			// This working buffer for getMA is created only here and is reused by later newest-bar
			// updates.
			m_signalBuffer = new double[m_indicatorConfig.m_nSignal + 10];
			
			double[] dataSource = m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType);
			DSChartIndicator.getPROC(dataSource, m_lineDataList.get(0).m_dataArray, m_indicatorConfig.m_nTerm1, m_indicatorConfig.m_methodKind, dataCount, 0, 0);
			
			// With nTerm1 = 12 and nSignal = 9, the signal needs more than 20 bars, so it is
			// computed from 21 bars on.
			if(dataCount > (m_indicatorConfig.m_nTerm1 + m_indicatorConfig.m_nSignal -1)){
				m_bCalcSignal = true;
				DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray, m_signalBuffer, m_indicatorConfig.m_nSignal, dataCount, 0, 0);
			}else{
				// DBL_MAX marks every signal value as absent until enough bars exist.
				for(int i = 0; i < dataCount; i++){
					m_lineDataList.get(1).m_dataArray[i] = DSChartIndicator.DBL_MAX;
				}
				m_bCalcSignal = false;
			}
		}else{
			
			if(m_dataBuffer == null || m_dataBuffer.length != m_indicatorConfig.m_nTerm1 + 1)
				m_dataBuffer = new double[m_indicatorConfig.m_nTerm1 + 1];
			
			if(m_dataBufferInd == null || m_dataBufferInd.length != m_indicatorConfig.m_nSignal + 1)
				m_dataBufferInd = new double[m_indicatorConfig.m_nSignal + 1];
			
			if(m_tempIndBuffer == null){
				m_tempIndBuffer = new double[1];
				m_tempSignalBuffer = new double[1];
			}
			
			// With dataCount = 100 and nTerm1 = 12, the window reads 13 prices, bars 87 to 99.
			int startIndex = dataCount - m_indicatorConfig.m_nTerm1 - 1;
			int count = m_indicatorConfig.m_nTerm1 + 1;
			m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType, startIndex, count, m_dataBuffer);
			
			DSChartIndicator.getPROC(m_dataBuffer, m_tempIndBuffer, m_indicatorConfig.m_nTerm1, m_indicatorConfig.m_methodKind, dataCount, dataCount-1, 1);
			m_lineDataList.get(0).m_dataArray[dataCount-1] = m_tempIndBuffer[0];
			
			// With dataCount = 100 and nSignal = 9, the last 10 rate-of-change values, bars 90 to
			// 99, feed the signal average.
			int startIndexMA = dataCount - 1 - m_indicatorConfig.m_nSignal;
			
			if(m_bCalcSignal){
				if(startIndexMA >= 0){
					int idx = 0;
					for(int i = startIndexMA; i < dataCount; i++){
						m_dataBufferInd[idx++] = (i < 0) ? DSChartIndicator.DBL_MAX : m_lineDataList.get(0).m_dataArray[i];
					}
					
					DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_dataBufferInd, m_tempSignalBuffer, m_signalBuffer, m_indicatorConfig.m_nSignal, dataCount, dataCount-1, 1);
					m_lineDataList.get(1).m_dataArray[dataCount-1] = m_tempSignalBuffer[0];
				}else{
					m_lineDataList.get(1).m_dataArray[dataCount-1] = DSChartIndicator.DBL_MAX; 
				}
			}else{
				// When the bar count first passes the threshold, the whole signal array is
				// computed once and later calls update only the newest bar.
				if(dataCount > (m_indicatorConfig.m_nTerm1 + m_indicatorConfig.m_nSignal -1)){
					m_bCalcSignal = true;
					DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray, m_signalBuffer, m_indicatorConfig.m_nSignal, dataCount, 0, 0);
				}
			}
		}
	}

}
