/*
 * Computes four RCI lines of closing prices, one per period, and sets up their legend and
 * reference lines at -50, 0 and 50. ImportSettingData reads the four periods and the line styles
 * into the inherited config and lists, and must run before CalculateData. CalculateData rebuilds
 * all four full arrays through DSChartIndicator.getRCI when the bar count has changed, and
 * otherwise recomputes only the newest bar of each line. The per-period scratch buffers made
 * during a full pass are passed again to each newest-bar call, so a full pass has to come first.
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

public class RCISeries extends Series {

	/**
	 * Scratch buffers for getRCI, one per period and each as long as its period; they are created
	 * only in the full pass.
	 */
	protected double[] m_buffer1;
	protected double[] m_buffer2;
	protected double[] m_buffer3;
	protected double[] m_buffer4;
	
	/**
	 * Windows of period + 1 closing prices for each line's newest-bar update.
	 */
	protected double[] m_dataBuffer1;
	protected double[] m_dataBuffer2;
	protected double[] m_dataBuffer3;
	protected double[] m_dataBuffer4;
	protected double[] m_dataBufferInd;
	
	/**
	 * One-element outputs that receive each line's newest value before it is copied into its line
	 * array.
	 */
	protected double[] m_tempIndBuffer1;
	protected double[] m_tempIndBuffer2;
	protected double[] m_tempIndBuffer3;
	protected double[] m_tempIndBuffer4;
	
	public RCISeries(Context ctx){
		super(ctx);
	}
	
	@Override
	public void ImportSettingData(ChartIndicator objInd) {
		if(objInd == null)
			return;
		
		ArrayList<ChartIndicatorNode> nodeList = objInd.GetIndexNodeList();
		ArrayList<ChartIndicatorLinePropertyNode> lineProperyList = objInd.GetLinePropertyNodeList();

		if(nodeList != null){
			for(int i = 0; i < nodeList.size(); i++){
				ChartIndicatorNode nd = nodeList.get(i);
				String szName = nd.GetName();
				double val = nd.GetCurrentVal();
				if(szName != null){
					// Only these four names are read; any other node name is ignored, and each
					// value is cast to int by truncation.
					if(szName.equals("nTimePeriod1"))
						m_indicatorConfig.m_nTerm1 = (int)val;
					else if(szName.equals("nTimePeriod2"))
						m_indicatorConfig.m_nTerm2 = (int)val;
					else if(szName.equals("nTimePeriod3"))
						m_indicatorConfig.m_nTerm3 = (int)val;
					else if(szName.equals("nTimePeriod4"))
						m_indicatorConfig.m_nTerm4 = (int)val;
				}
			}
		}
		
		if(lineProperyList != null){ //m_lineDataList를 초기화한다.
			// When the indicator has no property list, the earlier line entries are kept
			// unchanged.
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
		
		m_lineInfoList.clear();
		
		// The four legend entries read entries 0 to 3, so at least four line property nodes must
		// have been loaded.
		SeriesLineInfo info = new SeriesLineInfo();
		info.lineColor = m_lineDataList.get(0).m_nLineColor;
		info.lineName = "RCI " + String.valueOf(m_indicatorConfig.m_nTerm1);
		info.lineVal = String.valueOf(m_indicatorConfig.m_nTerm1);
		info.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(info);

		SeriesLineInfo info1 = new SeriesLineInfo();
		info1.lineColor = m_lineDataList.get(1).m_nLineColor;
		info1.lineName = "RCI " + String.valueOf(m_indicatorConfig.m_nTerm2);
		info1.lineVal = String.valueOf(m_indicatorConfig.m_nTerm2);
		info1.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(info1);

		SeriesLineInfo info2 = new SeriesLineInfo();
		info2.lineColor = m_lineDataList.get(2).m_nLineColor;
		info2.lineName = "RCI " + String.valueOf(m_indicatorConfig.m_nTerm3);
		info2.lineVal = String.valueOf(m_indicatorConfig.m_nTerm3);
		info2.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(info2);

		SeriesLineInfo info3 = new SeriesLineInfo();
		info3.lineColor = m_lineDataList.get(3).m_nLineColor;
		info3.lineName = "RCI " + String.valueOf(m_indicatorConfig.m_nTerm4);
		info3.lineVal = String.valueOf(m_indicatorConfig.m_nTerm4);
		info3.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(info3);
		
		// Three reference lines, at -50, 0 and 50.
		m_standLineList.clear();
		m_standLineList.add(-50);
		m_standLineList.add(0);
		m_standLineList.add(50);
	}

	@Override
	public void CalculateData(boolean isRecal) {
		if(isRecal){
			m_lineDataList.get(0).m_dataArray = null;
			m_lineDataList.get(1).m_dataArray = null;
			m_dataBuffer1 = null;
		}
		
		int dataCount = m_refChartDataManager.GetChartDataSize();
		if(dataCount <= 0)
			return;
		// Only the first period is checked here; the other periods are checked in the newest-bar
		// path through their start indices.
		if(dataCount <= (m_indicatorConfig.m_nTerm1 + 1) || m_indicatorConfig.m_nTerm1 <= 0)
			return;
		
		if(m_lineDataList.get(0).m_dataArray == null || dataCount != m_lineDataList.get(0).m_dataArray.length){
			m_lineDataList.get(0).m_dataArray = new double[dataCount];
			m_lineDataList.get(1).m_dataArray = new double[dataCount];
			m_lineDataList.get(2).m_dataArray = new double[dataCount];
			m_lineDataList.get(3).m_dataArray = new double[dataCount];
			
			// These buffers are sized from the current periods, so a changed period takes effect
			// only after the next full pass.
			m_buffer1 = new double[m_indicatorConfig.m_nTerm1];
			m_buffer2 = new double[m_indicatorConfig.m_nTerm2];
			m_buffer3 = new double[m_indicatorConfig.m_nTerm3];
			m_buffer4 = new double[m_indicatorConfig.m_nTerm4];
			
			// Every line is computed from closing prices; no price type setting is applied.
			double[] dataSource = m_refChartDataManager.GetChartArray(ChartDataType.CLOSE);
			DSChartIndicator.getRCI(dataSource, m_lineDataList.get(0).m_dataArray, m_buffer1, m_indicatorConfig.m_nTerm1, dataCount, 0, 0);
			DSChartIndicator.getRCI(dataSource, m_lineDataList.get(1).m_dataArray, m_buffer2, m_indicatorConfig.m_nTerm2, dataCount, 0, 0);
			DSChartIndicator.getRCI(dataSource, m_lineDataList.get(2).m_dataArray, m_buffer3, m_indicatorConfig.m_nTerm3, dataCount, 0, 0);
			DSChartIndicator.getRCI(dataSource, m_lineDataList.get(3).m_dataArray, m_buffer4, m_indicatorConfig.m_nTerm4, dataCount, 0, 0);
		}else{
			// The window buffers are sized from the periods at first use after a recalculation.
			if(m_dataBuffer1 == null){
				m_dataBuffer1 = new double[m_indicatorConfig.m_nTerm1 + 1];
				m_dataBuffer2 = new double[m_indicatorConfig.m_nTerm2 + 1];
				m_dataBuffer3 = new double[m_indicatorConfig.m_nTerm3 + 1];
				m_dataBuffer4 = new double[m_indicatorConfig.m_nTerm4 + 1];
			}
	
			if(m_tempIndBuffer1 == null){
				m_tempIndBuffer1 = new double[1];
				m_tempIndBuffer2 = new double[1];
				m_tempIndBuffer3 = new double[1];
				m_tempIndBuffer4 = new double[1];
			}
			
			// With dataCount = 100 and nTerm1 = 9, the window reads 10 closes, bars 90 to 99. The
			// guard above keeps this start index at zero or more.
			int startIndex1 = dataCount - m_indicatorConfig.m_nTerm1 - 1;
			int count1 = m_indicatorConfig.m_nTerm1 + 1;
			m_refChartDataManager.GetChartArray(ChartDataType.CLOSE, startIndex1, count1, m_dataBuffer1);
			
			int startIndex2 = dataCount - m_indicatorConfig.m_nTerm2 - 1;
			int count2 = m_indicatorConfig.m_nTerm2 + 1;
			// A period longer than the bars available gives a negative start, for example nTerm3 =
			// 52 with 40 bars gives -13, so that window is not read.
			if(startIndex2 >= 0)
				m_refChartDataManager.GetChartArray(ChartDataType.CLOSE, startIndex2, count2, m_dataBuffer2);

			int startIndex3 = dataCount - m_indicatorConfig.m_nTerm3 - 1;
			int count3 = m_indicatorConfig.m_nTerm3 + 1;
			if(startIndex3 >= 0)
				m_refChartDataManager.GetChartArray(ChartDataType.CLOSE, startIndex3, count3, m_dataBuffer3);
			
			int startIndex4 = dataCount - m_indicatorConfig.m_nTerm4 - 1;
			int count4 = m_indicatorConfig.m_nTerm4 + 1;
			if(startIndex4 >= 0)
				m_refChartDataManager.GetChartArray(ChartDataType.CLOSE, startIndex4, count4, m_dataBuffer4);
			
			
			// Each call writes only the newest value, into its one-element output, using the
			// scratch buffer from the last full pass.
			DSChartIndicator.getRCI(m_dataBuffer1, m_tempIndBuffer1, m_buffer1, m_indicatorConfig.m_nTerm1, dataCount, dataCount-1, 1);
			if(startIndex2 >= 0)
				DSChartIndicator.getRCI(m_dataBuffer2, m_tempIndBuffer2, m_buffer2, m_indicatorConfig.m_nTerm2, dataCount, dataCount-1, 1);
			if(startIndex3 >= 0)
				DSChartIndicator.getRCI(m_dataBuffer3, m_tempIndBuffer3, m_buffer3, m_indicatorConfig.m_nTerm3, dataCount, dataCount-1, 1);
			if(startIndex4 >= 0)
				DSChartIndicator.getRCI(m_dataBuffer4, m_tempIndBuffer4, m_buffer4, m_indicatorConfig.m_nTerm4, dataCount, dataCount-1, 1);
		
			// Only lines whose window fits get a new last value; the others keep what is already
			// stored at that index.
			m_lineDataList.get(0).m_dataArray[dataCount-1] = m_tempIndBuffer1[0];
			if(startIndex2 >= 0)
				m_lineDataList.get(1).m_dataArray[dataCount-1] = m_tempIndBuffer2[0];
			if(startIndex3 >= 0)
				m_lineDataList.get(2).m_dataArray[dataCount-1] = m_tempIndBuffer3[0];
			if(startIndex4 >= 0)
				m_lineDataList.get(3).m_dataArray[dataCount-1] = m_tempIndBuffer4[0];
	
		}
	}
	




}
