/*
 * Computes a volume oscillator line and a moving-average signal line of it, using the volume
 * column of the chart data. ImportSettingData reads the short term, long term, signal period and
 * MA kind from the indicator settings, and it rebuilds the line styles and legend entries. It must
 * run before CalculateData, which indexes line entries 0 and 1. CalculateData does a full pass
 * through DSChartIndicator when the output arrays are missing or the bar count has changed.
 * Otherwise it recomputes only the last bar, reusing the m_buffer1, m_buffer2 and m_signalBuffer
 * arrays that the full pass allocated. Bars without a value hold DSChartIndicator.DBL_MAX.
 */
package com.lanrilix.mobilechart.series;

import android.content.Context;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorComboNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorNode;

import java.util.ArrayList;

public class VoSeries extends Series{


	/**
	 * Working buffers sized to each term plus 4 in the full pass, and handed to getVO again in
	 * every incremental pass.
	 */
	protected double [] m_buffer1;
	protected double [] m_buffer2;
	/**
	 * Holds the last nMax+1 volumes, the input window for the incremental oscillator value.
	 */
	protected double [] m_dataBuffer;
	/**
	 * Holds the last nSignal+1 oscillator values, the input window for the incremental signal
	 * value.
	 */
	protected double [] m_dataBufferInd;
	/**
	 * Single-element outputs that receive the one value an incremental getVO or getMA call
	 * produces.
	 */
	protected double [] m_tempIndBuffer;
	protected double [] m_tempSignalBuffer;
	protected double [] m_signalBuffer;

	/**
	 * Records whether the signal line was computed over the whole series by the latest full
	 * recomputation.
	 */
	protected boolean m_bCalcSignal;


	public VoSeries(Context context) {
		super(context);
	}
	@Override
	public void ImportSettingData(ChartIndicator indicatorPropertyObj)
	{		
		// Null settings leave the current configuration and legend untouched.
		if (indicatorPropertyObj == null)
			return;			

		ArrayList<ChartIndicatorNode>  nodeList	=	indicatorPropertyObj.GetIndexNodeList();
		ArrayList<ChartIndicatorLinePropertyNode> nodeLineList	=	indicatorPropertyObj.GetLinePropertyNodeList();
		ArrayList<ChartIndicatorComboNode> comboNodeList = indicatorPropertyObj.GetComboNodeList();					

		if (nodeList != null){
			for(int i=0; i< nodeList.size();i++){					
				ChartIndicatorNode node = nodeList.get(i);
				
				String name 	= 		node.GetName();
				double dVal		= 		node.GetCurrentVal();
								
				if (name == null){
					continue;
				}
				// Values are truncated to int by the cast, and nodes with other names are ignored.
				if (name.equals("nShortTerm")) {
					m_indicatorConfig.m_nTerm1 = (int)dVal;		
				}
				else if (name.equals("nLongTerm")) {
					m_indicatorConfig.m_nTerm2 = (int)dVal;
				}
				else if ( name.equals("nSignalTime") ){
					m_indicatorConfig.m_nSignal = (int)dVal;
				}		
			}
			
			// Each combo node overwrites m_maKind, so the last one wins. A non-numeric selection
			// makes Integer.parseInt throw NumberFormatException. Combos are read only when the
			// index node list is non-null.
			if (comboNodeList!=null)
			{
				for (int i=0; i<comboNodeList.size(); i++){
					ChartIndicatorComboNode combonode = comboNodeList.get(i);
					String value = combonode.GetSelectedComboValue();
					int iVal = Integer.parseInt(value);

					m_indicatorConfig.m_maKind = ChartIndicator.GetMaMethod(iVal);
				}
			}
		}
		
		// Line styles are rebuilt in node order: entry 0 styles the oscillator and entry 1 the
		// signal, matching the indexes CalculateData writes.
		if (nodeLineList != null){
			m_lineDataList.clear();
			for(int i=0; i< nodeLineList.size();i++){
				ChartIndicatorLinePropertyNode   node1 = nodeLineList.get(i);
				
				Series.LineData lineData = new Series.LineData();
				lineData.m_bLineShow = node1.GetLineFlag();
				lineData.m_nLineColor = node1.GetLineColor();
				lineData.m_nLineWidth = node1.GetLineWidth();
				m_lineDataList.add(lineData);				
			}			
		}		

		// The legend reads line entries 0 and 1, so fewer than two line styles throws
		// IndexOutOfBoundsException. With terms 12 and 26 the first entry is named "VO 12,26".
		m_lineInfoList.clear();
		SeriesLineInfo vInfo = new SeriesLineInfo();
		vInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
		vInfo.lineName = "VO" + " "+ String.valueOf(m_indicatorConfig.m_nTerm1)+ "," +String.valueOf(m_indicatorConfig.m_nTerm2);
		vInfo.lineVal  = String.valueOf(m_indicatorConfig.m_nTerm1)+ "," +String.valueOf(m_indicatorConfig.m_nTerm2);
		vInfo.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(vInfo);
		
		SeriesLineInfo siInfo = new SeriesLineInfo();
		siInfo.lineColor = m_lineDataList.get(1).m_nLineColor;
		siInfo.lineName = "signal" + " "+ String.valueOf(m_indicatorConfig.m_nSignal);
		siInfo.lineVal = String.valueOf(m_indicatorConfig.m_nSignal);
		siInfo.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(siInfo);	
		
		// A single reference line is kept at value 0, and the method kind passed to getVO is fixed
		// at 2.
		m_standLineList.clear();
		m_standLineList.add(0);
		m_indicatorConfig.m_methodKind = 2;
	}

	@Override
	public void CalculateData(boolean bFirstCal)
	{
		// Clearing both arrays forces the full recomputation branch below.
		if (bFirstCal)
		{
			m_lineDataList.get(0).m_dataArray = null;
			m_lineDataList.get(1).m_dataArray = null;	
		}
		
		
		int rawDataSize = m_refChartDataManager.GetChartDataSize();
		if (rawDataSize<=0)
			return;
		
		int nToIdx = 0,nFromIdx=0;		
		int nMax = Math.max(m_indicatorConfig.m_nTerm1,m_indicatorConfig.m_nTerm2);
		
		// More bars than the longer term are required, and both terms must be positive. With terms
		// 12 and 26 at least 27 bars are needed; otherwise the arrays are left as they were.
		if (rawDataSize <= nMax || m_indicatorConfig.m_nTerm1 <=0 || m_indicatorConfig.m_nTerm2 <=0)
			return;
		
		// A full pass runs when there is no output yet or the bar count differs, for example after
		// a bar is appended. An unchanged count means only the last bar is refreshed.
		if (m_lineDataList.get(0).m_dataArray == null || rawDataSize != m_lineDataList.get(0).m_dataArray.length)
		{			
			m_lineDataList.get(0).m_dataArray = new double [rawDataSize];
			m_lineDataList.get(1).m_dataArray = new double [rawDataSize];
			
			m_buffer1  = new double[m_indicatorConfig.m_nTerm1+4];
			m_buffer2  = new double[m_indicatorConfig.m_nTerm2+4];
			
			int signalSize = m_indicatorConfig.m_nSignal+10;			
			m_signalBuffer = new double[signalSize];
			
			double volumeData [] = m_refChartDataManager.GetChartArray(ChartDataType.VOLUME);
						
			DSChartIndicator.getVO(m_indicatorConfig.m_maKind, volumeData, m_lineDataList.get(0).m_dataArray,
					m_buffer1, m_buffer2, m_indicatorConfig.m_methodKind, m_indicatorConfig.m_nTerm1,m_indicatorConfig.m_nTerm2,rawDataSize,0,0);

			// The signal needs more than nMax+nSignal-1 bars; with terms 26 and 9 that is at least
			// 35 bars. Otherwise the whole signal line is filled with DBL_MAX so nothing is drawn.
			if ( rawDataSize > nMax + m_indicatorConfig.m_nSignal-1 )
			{
				m_bCalcSignal = true;
				DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_lineDataList.get(0).m_dataArray,
						m_lineDataList.get(1).m_dataArray,  m_signalBuffer, m_indicatorConfig.m_nSignal ,rawDataSize,0,0);
			}
			else
			{
				for(int i=0; i<rawDataSize; i++)
					m_lineDataList.get(1).m_dataArray[i] = DSChartIndicator.DBL_MAX;

				m_bCalcSignal = false;
			}
		}
		else
		{
			// Window buffers are reallocated only when the term or signal lengths change their
			// required size.
			if (m_dataBuffer == null || m_dataBuffer.length != nMax+1)
				m_dataBuffer = new double[nMax+1];
			
			if (m_dataBufferInd == null || m_dataBufferInd.length != m_indicatorConfig.m_nSignal+1)
				m_dataBufferInd = new double[m_indicatorConfig.m_nSignal+1];			
			
			if (m_tempIndBuffer==null)
			{
				m_tempIndBuffer = new double[1];
				m_tempSignalBuffer = new double[1];
			}
			
			// The window covers the last nMax+1 bars. With 100 bars and nMax 26 it spans indices
			// 73..99, and the check at 126 keeps nFromIdx at zero or above.
			nToIdx = rawDataSize-1;
			nFromIdx = rawDataSize - nMax-1;							
			
			m_refChartDataManager.GetChartArray(ChartDataType.VOLUME, nFromIdx, nMax + 1, m_dataBuffer);
			
			// Given the window and nToIdx with flag 1, getVO yields the value for the last bar
			// only, which is stored at nToIdx.
			DSChartIndicator.getVO(m_indicatorConfig.m_maKind, m_dataBuffer, m_tempIndBuffer,m_buffer1, m_buffer2, m_indicatorConfig.m_methodKind,
					m_indicatorConfig.m_nTerm1,m_indicatorConfig.m_nTerm2,rawDataSize,nToIdx,1);
			
			m_lineDataList.get(0).m_dataArray[nToIdx] = m_tempIndBuffer[0];			
			
			if (m_indicatorConfig.m_nSignal > 0 && rawDataSize > nMax + m_indicatorConfig.m_nSignal - 1){
				// The signal window starts nSignal bars before the last bar and so holds nSignal+1
				// values, matching the length of m_dataBufferInd. With 100 bars and signal 9 it
				// covers indices 90..99.
				int i, signalFromIdx = rawDataSize - 1 - m_indicatorConfig.m_nSignal;								
				if (signalFromIdx >= 0)
				{							
					for ( i = signalFromIdx; i < rawDataSize; i++ ){
						m_dataBufferInd[i-signalFromIdx] = i < 0 ? DSChartIndicator.DBL_MAX : m_lineDataList.get(0).m_dataArray[i];											
					}						
					
					int tmpToIdx = rawDataSize -1;
					DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_dataBufferInd ,m_tempSignalBuffer, m_signalBuffer, m_indicatorConfig.m_nSignal, rawDataSize, tmpToIdx,1);												

					// Only the last signal value is replaced; earlier values remain from previous
					// passes.
					m_lineDataList.get(1).m_dataArray[rawDataSize - 1] = m_tempSignalBuffer[0];	
				}
				else
					m_lineDataList.get(1).m_dataArray[rawDataSize - 1] = DSChartIndicator.DBL_MAX;							
			}
			else
			{
				// This runs when the signal is not positive or has too few bars for the
				// incremental update. The whole signal is recomputed once bars exceed the longer
				// term plus the signal minus one.
				if ( rawDataSize > nMax + m_indicatorConfig.m_nSignal-1 )
				{
					m_bCalcSignal = true;
					DSChartIndicator.getMA(m_indicatorConfig.m_maKind, m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray,  
							m_signalBuffer, m_indicatorConfig.m_nSignal ,rawDataSize,0,0);											
				}
			}					
		}		
	}
}
