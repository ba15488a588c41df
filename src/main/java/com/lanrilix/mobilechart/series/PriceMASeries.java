/*
 * Computes several moving averages of price, one per index node in the setting, each with its own
 * period, price column, averaging method and line style. ImportSettingData builds m_dataList and
 * adds a LineData and an info entry only for entries with a positive period and a shown flag, so
 * m_lineDataList holds just the visible lines, in order. BuildBaseData walks m_dataList with the
 * same filter to pair each entry with its line. It recomputes a whole line when the bar count
 * changes and otherwise only its last value. GetDataFromIndex reads values by that compact
 * visible-line index.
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

public class PriceMASeries extends Series {	
	/**
	 * Holds one average's settings and scratch buffers; the default is a simple average, 'S', of
	 * the CLOSE column.
	 */
	public class PriceMAData {
		public int m_nTerm;
		public int m_nLineColor;
		public int m_nLineWidth;
		public boolean m_bLineShow;
		public ChartDataType m_priceType;
		public char m_maKind;
		
		/**
		 * m_buffer is scratch for getMA sized period + 10, and m_dataBuffer holds the last period
		 * + 1 prices for the last-bar update.
		 */
		public double[] m_buffer;
		public double[] m_dataBuffer;
		
		public PriceMAData() {
			m_priceType = ChartDataType.CLOSE;
			m_maKind = 'S';
		}
	}
	
	protected ArrayList<PriceMAData> m_dataList;
	protected double[] m_indBuffer; //마지막 값 계산 결과를 받는 버퍼
	
	public PriceMASeries(Context context) {
		super(context);		
	}

	@Override
	public void ImportSettingData(ChartIndicator setting) {
		int nTemp = 0;

		// The list is replaced before the null check, so a null setting leaves no averages
		// configured.
		m_dataList = new ArrayList<PriceMAData>();
		
		if(setting == null) return;
		
		ArrayList<ChartIndicatorNode> indexNodeList;
		ArrayList<ChartIndicatorComboNode> comboNodeList;
		ArrayList<ChartIndicatorLinePropertyNode> linePropertyNodeList;

		indexNodeList = setting.GetIndexNodeList();
		comboNodeList = setting.GetComboNodeList();
		linePropertyNodeList = setting.GetLinePropertyNodeList();
		
		if(indexNodeList != null) {
			for ( int i = 0; i < indexNodeList.size(); i++){				
				ChartIndicatorNode node;
				node = indexNodeList.get(i);
				
				double dVal = node.GetCurrentVal();
				nTemp = (int) dVal;
				
				PriceMAData data = new PriceMAData();
				// One entry is added per index node, in order, with the period truncated to an
				// int.
				data.m_nTerm = nTemp;
				
				m_dataList.add(data);				
			}
			
			if(comboNodeList != null) {
				ChartIndicatorComboNode comboNode;
				String comboVal;
				int nType;
				// Method and price nodes are matched with separate counters, so "nMaMethod1" sets
				// entry 0, then "nMaMethod2" sets entry 1; a numbered name that arrives out of
				// order is never matched.
				int nMaIdx = 1;
				int nPriceIdx = 1;
				
				for ( int i = 0; i < comboNodeList.size(); i++){
					comboNode = comboNodeList.get(i);
					
					if(comboNode.GetName().equals("nMaMethod"+ nMaIdx)) {
						comboVal = comboNode.GetSelectedComboValue();
						// Integer.valueOf throws NumberFormatException on a non-numeric combo
						// value.
						nType = Integer.valueOf(comboVal);
						
						m_dataList.get(nMaIdx-1).m_maKind = ChartIndicator.GetMaMethod(nType);
						
						nMaIdx++;
					}
					else if(comboNode.GetName().equals("nPriceField"+ nPriceIdx)) {
						comboVal = comboNode.GetSelectedComboValue();
						nType = Integer.valueOf(comboVal);
						
						m_dataList.get(nPriceIdx-1).m_priceType = ChartIndicator.GetPriceBase(nType);
						
						nPriceIdx++;
					}
				}
			}			
		}
		
		if(linePropertyNodeList != null) {
			for ( int i = 0; i < linePropertyNodeList.size(); i++){
				ChartIndicatorLinePropertyNode linePropertyNode;
				linePropertyNode = linePropertyNodeList.get(i);
				
				// The i-th property node styles the i-th average, so more property nodes than
				// index nodes make get(i) throw.
				m_dataList.get(i).m_bLineShow     = linePropertyNode.GetLineFlag();
				m_dataList.get(i).m_nLineColor = linePropertyNode.GetLineColor();
				m_dataList.get(i).m_nLineWidth  = linePropertyNode.GetLineWidth();
				
			}
		}
		
		m_lineInfoList.clear();
		m_lineDataList.clear();
		
		int nIdx = 0;
		for(nIdx = 0; nIdx < m_dataList.size(); nIdx++)
		{
			PriceMAData data = m_dataList.get(nIdx);
			// A skipped entry gets no info entry and no LineData, which keeps m_lineDataList
			// limited to visible averages.
			if(data.m_nTerm <= 0) continue;
			if(data.m_bLineShow != true) continue;
			
			SeriesLineInfo lineInfo = new SeriesLineInfo();
			lineInfo.lineColor = data.m_nLineColor;
			
			// The prefix depends on the position in m_dataList, so with periods 5 and 20 the names
			// read "MA5" and "20"; if entry 0 is hidden, no name carries "MA".
			if(nIdx == 0) lineInfo.lineName =  "MA" + String.valueOf(data.m_nTerm);
			else lineInfo.lineName = String.valueOf(data.m_nTerm);
			
			lineInfo.lineVal = String.valueOf(data.m_nTerm);
			lineInfo.BuildInfoStringRect(m_textPaint);			
			m_lineInfoList.add(lineInfo);
			
			//보이는 이평선마다 라인데이터 추가
			LineData lineData = new LineData();
			lineData.m_nLineColor = data.m_nLineColor;
			lineData.m_nLineWidth = data.m_nLineWidth;
			lineData.m_bLineShow = true;
			m_lineDataList.add(lineData);
		}
	}
	
	/**
	 * Fills each visible line from its average's settings, and it assumes ImportSettingData built
	 * m_lineDataList with the same filter.
	 */
	protected void BuildBaseData() {
		int dataSize = m_refChartDataManager.GetChartDataSize();
		if(dataSize <= 0) return;
		
		PriceMAData data;
		LineData lineData;
		
		int nLineIdx = 0;
		int nIdx = 0;
		for(int i = 0; i < m_dataList.size(); i++)
		{
			data = m_dataList.get(i);
			
			// This filter must match the one in ImportSettingData, or nLineIdx would pair an
			// average with another average's line.
			if(data.m_bLineShow != true || data.m_nTerm <= 0) continue;
			
			lineData = m_lineDataList.get(nLineIdx);
			// With too few bars the line is left untouched, but nLineIdx still advances so the
			// later pairs stay aligned.
			if(dataSize > data.m_nTerm) {
				if(lineData.m_dataArray == null || dataSize != lineData.m_dataArray.length) {
					lineData.m_dataArray = new double[dataSize];
					
					if(data.m_buffer == null) {
						// The scratch buffer is sized once from the period and is kept until
						// CalculateData clears it.
						data.m_buffer = new double[data.m_nTerm + 10];
					}
					
					double[] ref = m_refChartDataManager.GetChartArray(data.m_priceType);
					DSChartIndicator.getMA(data.m_maKind,
							ref, lineData.m_dataArray,
							data.m_buffer,
							 data.m_nTerm, dataSize, 0, 0);
				}
				else {
					//크기가 같으면 마지막 값만 다시 계산
					if(data.m_dataBuffer == null) {
						data.m_dataBuffer = new double[data.m_nTerm + 1];
					}
					
					if(m_indBuffer == null) m_indBuffer = new double[1];					
					
					// This is the start of the last period + 1 bars; with 100 bars and a period of
					// 5, the window covers bars 94 to 99.
					nIdx = dataSize - data.m_nTerm - 1;					
					m_refChartDataManager.GetChartArray(data.m_priceType, nIdx, data.m_nTerm + 1, data.m_dataBuffer);
					
					DSChartIndicator.getMA(data.m_maKind,
							data.m_dataBuffer, m_indBuffer,
							data.m_buffer,
							 data.m_nTerm, dataSize, dataSize-1, 1);
					
					// Only the last slot changes, so earlier bars keep their values from the last
					// full computation.
					lineData.m_dataArray[dataSize-1] = m_indBuffer[0];
				}
			}
			
			nLineIdx++;
		}
	}

	@Override
	public void CalculateData(boolean bDataArrayChanged) {
		
		// Clearing the arrays makes BuildBaseData's length check fail, which forces a full
		// recomputation of every line.
		if(bDataArrayChanged == true) {
			//버퍼와 라인데이터를 모두 초기화
			PriceMAData data;			
			LineData lineData;
			
			for(int i = 0; i < m_dataList.size(); i++)
			{
				data = m_dataList.get(i);
				
				data.m_buffer = null;
				data.m_dataBuffer = null;
			}
			
			for(int i = 0; i < m_lineDataList.size(); i++)
			{
				lineData = m_lineDataList.get(i);				
				lineData.m_dataArray = null;
			}
		}
		
		BuildBaseData();
	}
	
	@Override
	public double GetDataFromIndex(int nDataIndex, int nKindIndex) {
		// DBL_MAX is returned when the kind index has no visible line or the data index is past
		// the computed array; nKindIndex counts visible lines only.
		double dResult = DSChartIndicator.DBL_MAX;
		if(nKindIndex < m_lineDataList.size()) {
			LineData lineData = m_lineDataList.get(nKindIndex);
			if(lineData.m_dataArray != null && lineData.m_dataArray.length > nDataIndex) {
				dResult = lineData.m_dataArray[nDataIndex];
			}
		}
		
		return dResult;
	}
	
	@Override
	public boolean IsPriceMA() {
		return true;
	}
}
