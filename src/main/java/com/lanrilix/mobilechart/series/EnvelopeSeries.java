/*
 * Computes an envelope indicator as three lines, labelled U, M and L in the legend, from the
 * chart's price data through DSChartIndicator.getENVELOPE. ImportSettingData must run first. It
 * fills m_indicatorConfig with the period, multiplier, moving-average kind and price type,
 * rebuilds the three line styles and builds the legend entries. CalculateData then takes one of
 * two paths. When the line arrays are null or sized differently from the chart data, it recomputes
 * every bar. When the sizes match, it recomputes only the last bar from a short window of prices.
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

public class EnvelopeSeries extends Series {

    /**
     * Scratch space passed to getENVELOPE. The full pass sizes it to nTerm1 + 10, and the last-bar
     * pass reuses it without allocating it.
     */
    protected double[]	m_buffer;
    /**
     * One-element outputs for the last-bar pass; their values are copied into the line arrays
     * after the call.
     */
    protected double[]	m_tempIndBuffer1;
    protected double[]	m_tempIndBuffer2;
    protected double[]	m_tempIndBuffer3;
    /**
     * Holds the last nTerm1 + 1 prices for the last-bar pass. It is dropped when bModify is true,
     * so it is reallocated with the current period.
     */
    protected double[]	m_dataBuffer;
	
	public EnvelopeSeries(Context context) 
	{
		super(context);
	}
	
	@Override
	public void ImportSettingData(ChartIndicator setting) 
	{
		if(setting == null)
			return;
		
		// Each list may be null. A null list leaves the matching config or styles as they were.
		ArrayList<ChartIndicatorNode> 			inputNodeList 	= setting.GetIndexNodeList();
		ArrayList<ChartIndicatorLinePropertyNode> 	lineNodeList  	= setting.GetLinePropertyNodeList();
		ArrayList<ChartIndicatorComboNode> 		comboNodeList 	= setting.GetComboNodeList();
		
		//입력인자 설정
		if(inputNodeList != null)
		{
			for(int i=0; i<inputNodeList.size(); i++)
			{
				ChartIndicatorNode node = inputNodeList.get(i);
				String szInput = node.GetName();
				double dInputVal = node.GetCurrentVal();
				
				if( szInput != null )
				{
					if(szInput.equals("nTimePeriod"))
					{
						// The period is truncated to int, so 20.7 becomes 20. CalculateData does
						// nothing unless the period is positive and below the bar count.
						m_indicatorConfig.m_nTerm1 = (int)dInputVal;
					}	
					else if(szInput.equals("dMult"))
					{
						m_indicatorConfig.m_dTerm2 = dInputVal;	
					}
				}
			}
			
			//콤보입력 설정
			if(comboNodeList != null)
			{
				// Combos are read only when the input list is non-null. Any label other than
				// Method is taken as the price type. The selected value must parse as an int, or
				// parseInt throws NumberFormatException.
				for(int i=0; i<comboNodeList.size(); i++)
				{
					ChartIndicatorComboNode node = comboNodeList.get(i);
					String szVal = node.GetSelectedComboValue();
					int method = Integer.parseInt(szVal);
					
					if(node.GetLabel().equals("Method"))	//Method 
					{						
						m_indicatorConfig.m_maKind = ChartIndicator.GetMaMethod(method);
					}
					else  //가격형태
					{
						m_indicatorConfig.m_priceType = ChartIndicator.GetPriceBase(method);
					}
				}
			}
		}
		
		//라인색 설정
		if(lineNodeList != null)
		{
			// The style list is replaced, not merged. It must end up with at least three entries,
			// because the legend below and CalculateData read indices 0 to 2.
			m_lineDataList.clear();
			for(int i=0; i<lineNodeList.size(); i++)
			{
				ChartIndicatorLinePropertyNode node = lineNodeList.get(i);
				LineData _linedata = new LineData();
				_linedata.m_bLineShow 	= node.GetLineFlag();
				_linedata.m_nLineColor 	= node.GetLineColor();
				_linedata.m_nLineWidth 	= node.GetLineWidth();
				m_lineDataList.add(_linedata);
			}
		}
		
		m_lineInfoList.clear();
		SeriesLineInfo line1 = new SeriesLineInfo();
		// With period 20 and multiplier 2.5 this entry reads Env.U 20,2.5; the other two entries
		// carry only a letter.
		line1.lineName = "Env.U " + String.valueOf(m_indicatorConfig.m_nTerm1) + "," + String.valueOf(m_indicatorConfig.m_dTerm2);
		line1.lineVal  = String.valueOf(m_indicatorConfig.m_nTerm1) + "," + String.valueOf(m_indicatorConfig.m_dTerm2);
		line1.lineColor = m_lineDataList.get(0).m_nLineColor;
		line1.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(line1);
		
		SeriesLineInfo line2 = new SeriesLineInfo();
		line2.lineName = "M";
		line2.lineVal  = "";
		line2.lineColor = m_lineDataList.get(1).m_nLineColor;
		line2.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(line2);
		
		SeriesLineInfo line3 = new SeriesLineInfo();
		line3.lineName = "L";
		line3.lineVal  = "";
		line3.lineColor = m_lineDataList.get(2).m_nLineColor;
		line3.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(line3);
	}
	
	@Override
	public void CalculateData(boolean bModify)
	{
		//데이터 변경 시 초기화
		if (bModify)
		{
			m_lineDataList.get(0).m_dataArray = null;
			m_lineDataList.get(1).m_dataArray = null;
			m_lineDataList.get(2).m_dataArray = null;
			m_dataBuffer = null;
		}

		int size = m_refChartDataManager.GetChartDataSize();
		if(size <= 0)
		{
			return;
		}
		// There must be more bars than the period. With 20 bars, a period of 20 returns here and
		// leaves the line arrays as they were, which is null after a modification.
		if (size <= m_indicatorConfig.m_nTerm1 || m_indicatorConfig.m_nTerm1 <= 0) 
		{
			return;
		}
		
		//요구한 길이가 전체와 같을경우 수치들을 미리 등록시켜놓고 그것을 사용한다.
		if (m_lineDataList.get(0).m_dataArray != null && size == m_lineDataList.get(0).m_dataArray.length) 
		{
			//최근 구간 데이터 버퍼
			if (m_dataBuffer == null) 
			{
				m_dataBuffer = new double[m_indicatorConfig.m_nTerm1 + 1];
			}
			
			if (m_tempIndBuffer1 == null) 
			{
				m_tempIndBuffer1 = new double[1];
				m_tempIndBuffer2 = new double[1];
				m_tempIndBuffer3 = new double[1];
			}
			
			// Window of nTerm1 + 1 prices ending at the last bar. With 100 bars and period 20 it
			// starts at 79 and covers indices 79 to 99.
			int startIdx = size - m_indicatorConfig.m_nTerm1 - 1;
			int length = m_indicatorConfig.m_nTerm1 + 1;
			m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType, startIdx, length, m_dataBuffer);
			//마지막 인덱스만 계산한다.
			int startIndex = size - 1;
			
			// Same output order as the full pass, but it takes the short window, start index size
			// - 1 and a final argument of 1 instead of 0.
			DSChartIndicator.getENVELOPE(m_indicatorConfig.m_maKind,m_dataBuffer, m_tempIndBuffer1, m_tempIndBuffer2, m_tempIndBuffer3, m_buffer, m_indicatorConfig.m_nTerm1, m_indicatorConfig.m_dTerm2, size, startIndex, 1);
			
			//make result data available
			m_lineDataList.get(0).m_dataArray[startIndex] = m_tempIndBuffer1[0];
			m_lineDataList.get(2).m_dataArray[startIndex] = m_tempIndBuffer2[0];
			m_lineDataList.get(1).m_dataArray[startIndex] = m_tempIndBuffer3[0];
		}
		else //request 길이가 전체와 같지 않을때는 전체 길이만큼 다시 계산한다.
		{
		  // Fresh arrays sized to the bar count. A length equal to size is what lets later calls
		  // take the last-bar path.
		  m_lineDataList.get(0).m_dataArray = new double[size];
		  m_lineDataList.get(1).m_dataArray = new double[size];
		  m_lineDataList.get(2).m_dataArray = new double[size];
		  
		  //계산용 버퍼 생성
		  m_buffer = new double[m_indicatorConfig.m_nTerm1 +10];
		  
		 
		  double[] data = m_refChartDataManager.GetChartArray( m_indicatorConfig.m_priceType);
		  // Full pass over the whole price series with start 0 and final argument 0, writing
		  // straight into the three line arrays.
		  DSChartIndicator.getENVELOPE(m_indicatorConfig.m_maKind, data, m_lineDataList.get(0).m_dataArray,m_lineDataList.get(2).m_dataArray, m_lineDataList.get(1).m_dataArray, m_buffer, m_indicatorConfig.m_nTerm1,m_indicatorConfig.m_dTerm2, size, 0, 0);
		}
	}
}
