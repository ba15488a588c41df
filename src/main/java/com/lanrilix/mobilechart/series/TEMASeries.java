/*
 * Computes a single TEMA line over one price array that the settings choose, using
 * DSChartIndicator.getTEMA. ImportSettingData sets the period, the price base and the line styles,
 * then builds the one legend entry. CalculateData recomputes every bar when the output is missing
 * or the bar count changed. Otherwise it feeds only the newest price to getTEMA and relies on the
 * m_buffer state kept from the full pass.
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

public class TEMASeries extends Series {
	
	/**
	 * m_dataBuffer holds the single newest price, and m_tempIndBuffer receives the one computed
	 * value for the last bar.
	 */
	protected double[]	m_dataBuffer, m_tempIndBuffer, m_dataBufferInd;
	protected double m_buffer[];
	
	public TEMASeries(Context context) {
		super(context);
	}
	
	@Override
	public void ImportSettingData(ChartIndicator indicator)
	{
		if( indicator == null ) return;

		ArrayList<ChartIndicatorNode> nodeList = indicator.GetIndexNodeList();
		ArrayList<ChartIndicatorLinePropertyNode> lineNodeList = indicator.GetLinePropertyNodeList();
		ArrayList<ChartIndicatorComboNode> comboNodeList = indicator.GetComboNodeList();
		
		if( nodeList != null )
		{
			String name;
			
			for( int i = 0; i < nodeList.size(); i++ )
			{
				ChartIndicatorNode tmpNode = nodeList.get(i);
				name = tmpNode.GetName();
				double val = tmpNode.GetCurrentVal();
				
				if(name != null) {
					// Only nTimePeriod is read, truncated to int; other index nodes are ignored.
					if(name.equals("nTimePeriod")) {
						m_indicatorConfig.m_nTerm1 = (int)val;
					}
				}
			}
			
			if( comboNodeList != null )
			{
				for( int i = 0; i < comboNodeList.size(); i++ )
				{
					ChartIndicatorComboNode tmpNode = comboNodeList.get(i);
					// Each combo value must parse as an integer, or parseInt throws
					// NumberFormatException; with several combos the last one decides the price
					// type.
					int val = Integer.parseInt(tmpNode.GetSelectedComboValue());
					m_indicatorConfig.m_priceType = ChartIndicator.GetPriceBase(val);
				}
			}
		}
		
		if (lineNodeList != null ) {
			ChartIndicatorLinePropertyNode lng;
			LineData lineData;
			
			m_lineDataList.clear();
			for (int i = 0; i < lineNodeList.size(); i++) {

				lng = lineNodeList.get(i);
				lineData = new LineData();
				lineData.m_bLineShow = lng.GetLineFlag();
				lineData.m_nLineColor = lng.GetLineColor();
				lineData.m_nLineWidth = lng.GetLineWidth();
				
				m_lineDataList.add(lineData);
			}
		}
		
		m_lineInfoList.clear();
		SeriesLineInfo lineInfo;
		
		lineInfo = new SeriesLineInfo();
		lineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
		lineInfo.lineName = "TEMA " + String.valueOf(m_indicatorConfig.m_nTerm1);
		lineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nTerm1);
		lineInfo.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(lineInfo);
	}
	
	@Override
	public void CalculateData(boolean bAll) {
		
		if( bAll ) 
		{
			m_lineDataList.get(0).m_dataArray = null;
			m_dataBuffer = null;
		}
		
		int cdSize = m_refChartDataManager.GetChartDataSize();
		if( cdSize <= 0 ) return;
		
		// A 10-bar period needs at least 29 bars (3 * 10 - 2 = 28 must be exceeded) before
		// anything is computed.
		if( cdSize <= m_indicatorConfig.m_nTerm1 * 3-2 ) return;
		if( m_indicatorConfig.m_nTerm1 <= 0 ) return;		
		
		if(m_lineDataList.get(0).m_dataArray == null || cdSize != m_lineDataList.get(0).m_dataArray.length )
		{
			m_lineDataList.get(0).m_dataArray = new double[cdSize];
			// The nine-slot buffer carries getTEMA's running state from this full pass into the
			// later single-bar updates.
			m_buffer = new double[9];
			
			DSChartIndicator.getTEMA(
					m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType),
					m_lineDataList.get(0).m_dataArray, 
					m_buffer, 
					m_indicatorConfig.m_nTerm1, cdSize, 0, 0);
		}
		else
		{
			if(m_dataBuffer == null )
			{
				m_dataBuffer = new double[m_indicatorConfig.m_nTerm1+1];
			}
			
			if( m_tempIndBuffer == null ) m_tempIndBuffer = new double[1];
			
			// Only one value, the newest bar's price, is copied into the front of m_dataBuffer;
			// getTEMA then computes bar cdSize-1 alone from it and m_buffer.
			int idx = cdSize-1;
			m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType, idx, 1, m_dataBuffer);

			DSChartIndicator.getTEMA(m_dataBuffer, m_tempIndBuffer, m_buffer, 
					m_indicatorConfig.m_nTerm1, cdSize, cdSize-1, 1);
			
			m_lineDataList.get(0).m_dataArray[cdSize - 1] = m_tempIndBuffer[0];
		}
	}

}
