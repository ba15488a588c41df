package com.lanrilix.mobilechart.series;

import android.content.Context;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorNode;

import java.util.ArrayList;

public class PriceChannelSeries extends Series {
	/**
	 * Allocated with four entries on the first full computation and reused on later last-bar
	 * updates.
	 */
	protected double[] m_buffer; //중간데이터
	
	public PriceChannelSeries(Context context) {
		super(context);		
	}
	
	@Override
	public void ImportSettingData(ChartIndicator setting) {
		if(setting == null) return;
		
		ArrayList<ChartIndicatorNode> indexNodeList;
		ArrayList<ChartIndicatorLinePropertyNode> linePropertyNodeList;

		indexNodeList = setting.GetIndexNodeList();
		linePropertyNodeList = setting.GetLinePropertyNodeList();
		
		if(indexNodeList != null) {
			for ( int i = 0; i < indexNodeList.size(); i++){				
				ChartIndicatorNode node;
				node = indexNodeList.get(i);
				
				String name = node.GetName();
				double dVal = node.GetCurrentVal();
				
				// Only the node named nTimePeriod is used, and its value is truncated, so 20.7
				// becomes a period of 20.
				if(name != null && name.equals("nTimePeriod")) {
					m_indicatorConfig.m_nTerm1 = (int) dVal;
				}
			}
		}
		
		if(linePropertyNodeList != null) {
			// The line list is rebuilt only when property nodes exist, and any null node list
			// keeps the old lines.
			m_lineDataList.clear();
			for ( int i = 0; i < linePropertyNodeList.size(); i++){
				ChartIndicatorLinePropertyNode linePropertyNode;
				linePropertyNode = linePropertyNodeList.get(i);
				
				LineData lineData = new LineData();
				lineData.m_bLineShow     = linePropertyNode.GetLineFlag();
				lineData.m_nLineColor = linePropertyNode.GetLineColor();
				lineData.m_nLineWidth  = linePropertyNode.GetLineWidth();
				
				m_lineDataList.add(lineData);
			}
		}
		
		m_lineInfoList.clear();
		
		//라인 노출 정보
		SeriesLineInfo lineInfo = new SeriesLineInfo();
		// Two line property nodes are required because entries 0 and 1 are read; with period 20
		// the entries read "P.C 20 U" and "L".
		lineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
		lineInfo.lineName = "P.C " + String.valueOf(m_indicatorConfig.m_nTerm1) + " U";
		lineInfo.lineVal = String.valueOf(m_indicatorConfig.m_nTerm1);
		lineInfo.BuildInfoStringRect(m_textPaint);
		
		m_lineInfoList.add(lineInfo);
		
		lineInfo = new SeriesLineInfo();
		lineInfo.lineColor = m_lineDataList.get(1).m_nLineColor;
		lineInfo.lineName = "L";
		lineInfo.lineVal = "";
		lineInfo.BuildInfoStringRect(m_textPaint);
		
		m_lineInfoList.add(lineInfo);
	}

	@Override
	public void CalculateData(boolean bDataArrayChanged) {
		if(bDataArrayChanged == true) {
			m_lineDataList.get(0).m_dataArray = null;
			m_lineDataList.get(1).m_dataArray = null;
		}
		
		int dataSize = m_refChartDataManager.GetChartDataSize();
		if(dataSize <= 0) return;
		
		// More than period + 1 bars are needed; for example, with a period of 20 the channel
		// appears from 22 bars on.
		if(dataSize <= (m_indicatorConfig.m_nTerm1 + 1)) return;
		if(m_indicatorConfig.m_nTerm1 <= 0) return;
		// The cache is checked on the upper line only. Both lines are always reallocated together.
		// With the same bar count only the last bar is recomputed, from the last term + 1 bars.
		if(m_lineDataList.get(0).m_dataArray != null && dataSize == m_lineDataList.get(0).m_dataArray.length) {
			// The window is the last period + 1 bars; with 100 bars and a period of 20, it copies
			// bars 79 to 99 into the local arrays.
			int nLen = m_indicatorConfig.m_nTerm1 + 1;
			double[] high = new double[nLen], low = new double[nLen], upper = new double[1], lower = new double[1];
			m_refChartDataManager.GetChartArray(ChartDataType.HIGH, dataSize - nLen, nLen, high);
			m_refChartDataManager.GetChartArray(ChartDataType.LOW, dataSize - nLen, nLen, low);
			// A start of dataSize - 1 with a count of 1 asks for one result, which lands in
			// upper[0] and lower[0] and is written to the last slot.
			DSChartIndicator.getCHANNEL(high, low, upper, lower, m_buffer, m_indicatorConfig.m_nTerm1, dataSize, dataSize - 1, 1);
			m_lineDataList.get(0).m_dataArray[dataSize - 1] = upper[0];
			m_lineDataList.get(1).m_dataArray[dataSize - 1] = lower[0];
			return;
		}
		
		m_lineDataList.get(0).m_dataArray = new double[dataSize];
		m_lineDataList.get(1).m_dataArray = new double[dataSize];
		
		if(m_buffer == null) m_buffer = new double[4];
		
		// The full pass covers every bar from index 0 and writes directly into the two new line
		// arrays.
		DSChartIndicator.getCHANNEL(m_refChartDataManager.GetChartArray(ChartDataType.HIGH), m_refChartDataManager.GetChartArray(ChartDataType.LOW)
				, m_lineDataList.get(0).m_dataArray, m_lineDataList.get(1).m_dataArray
				,m_buffer , m_indicatorConfig.m_nTerm1, dataSize, 0, 0);
	}
}
