/*
 * Computes a zigzag indicator line from the chart's price arrays and keeps the settings and legend
 * that drive it. ImportSettingData copies the configured term, price base and line styles into
 * m_indicatorConfig and m_lineDataList, then builds a one-entry legend. CalculateData reads those
 * settings and fills the first line's data array through DSChartIndicator.getZigZag, using the
 * three buffers as working space. ImportSettingData has to run first, because CalculateData reads
 * m_lineDataList.get(0) and would fail on an empty list.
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

public class ZigzagSeries  extends Series {

	protected double[] m_dataBuffer;
	/**
	 * Working arrays handed to getZigZag: m_buffer1 and m_buffer2 are sized to the bar count,
	 * while m_buffer3 always holds 10 entries.
	 */
	protected double[] m_buffer1;
	protected double[] m_buffer2;
	protected double[] m_buffer3;
	
	protected double[] m_tempIndBuffer1;
	protected double[] m_tempIndBuffer2;
	protected double[] m_tempIndBuffer3;


	public ZigzagSeries(Context ctx) {
		super(ctx);
	}


	@Override
	public void ImportSettingData(ChartIndicator indicatorConfig) {
		
		if (indicatorConfig == null) {
			return;
		}
		
		ArrayList<ChartIndicatorNode> indexNodeList = indicatorConfig.GetIndexNodeList();
		ArrayList<ChartIndicatorLinePropertyNode> linePropertyNodeList = indicatorConfig.GetLinePropertyNodeList();
		ArrayList<ChartIndicatorComboNode> comboNodeList = indicatorConfig.GetComboNodeList();	

		
		if (indexNodeList != null) {
			
			for (int i = 0; i < indexNodeList.size(); i++) {
				final ChartIndicatorNode node = indexNodeList.get(i);

				final String name = node.GetName();
				final double val = node.GetCurrentVal();

				// Only a node named "dTerm1" is read; its value becomes the zigzag parameter and
				// also appears in the legend text.
				if (name != null && name.equals("dTerm1")) {
					m_indicatorConfig.m_dTerm1 = val;
				}
			}
			// Combo nodes are read only when the index node list is non-null. Each selected value
			// is parsed as an integer price base, so the last combo wins, and a non-numeric value
			// throws NumberFormatException.
			if (comboNodeList != null) {
				for (int i = 0; i < comboNodeList.size(); i++) {
					final ChartIndicatorComboNode node = comboNodeList.get(i);

					final String val = node.GetSelectedComboValue();
					final int nBasePrice = Integer.parseInt(val);
					m_indicatorConfig.m_priceType = ChartIndicator.GetPriceBase(nBasePrice);
				}
			}
		}
		
		// When no line properties are supplied, the existing line entries are kept instead of
		// cleared.
		if (linePropertyNodeList != null) {
			//make line info
			m_lineDataList.clear();
			for (int i = 0; i < linePropertyNodeList.size(); i++) {
				ChartIndicatorLinePropertyNode property = linePropertyNodeList.get(i);
				Series.LineData ld = new Series.LineData();
				ld.m_bLineShow 	= property.GetLineFlag();
				ld.m_nLineColor = property.GetLineColor();
				ld.m_nLineWidth = property.GetLineWidth();				
				m_lineDataList.add(ld);
			}
		}

		// The legend takes its colour from the first line and embeds the term, e.g. dTerm1 = 5.0
		// gives the name "zigzag 5.0" and the value "5.0".
		m_lineInfoList.clear();
		SeriesLineInfo lineInfo = new SeriesLineInfo();
		lineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
		lineInfo.lineName = "zigzag " + String.valueOf(m_indicatorConfig.m_dTerm1);
		lineInfo.lineVal = String.valueOf(m_indicatorConfig.m_dTerm1);
		lineInfo.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(lineInfo);
	}
	
	@Override
	public void CalculateData(boolean bNew) {
		
		// Dropping the arrays makes the null check below true, so a full recalculation follows.
		if (bNew) {
			//계산된 데이터가 있을 경우 데이터 비워준다.
			m_lineDataList.get(0).m_dataArray = null;
			m_buffer1 = null;
			m_buffer2 = null;
			m_buffer3= null;
		}
		
		final int dataSize = this.m_refChartDataManager.GetChartDataSize();
		if (dataSize <= 0) { return; }
		//데이터가 존재하면서 저장할 라인 버퍼가 없거나, 데이터 사이즈와 버퍼 크기가 다르면 새로 생성한다.
		if (dataSize > 2) {
			if ((m_lineDataList.get(0).m_dataArray == null) || (dataSize != m_lineDataList.get(0).m_dataArray.length) ) {
								
				m_lineDataList.get(0).m_dataArray = new double[dataSize];				
				m_buffer1 = new double[dataSize];
				m_buffer2 = new double[dataSize];
				m_buffer3= new double[10];
				
				for (int i = 0; i < dataSize; i++) {
					// Every entry is pre-filled with DSChartIndicator.DBL_MAX, so any slot that
					// getZigZag does not write keeps that value.
					m_lineDataList.get(0).m_dataArray[i] = DSChartIndicator.DBL_MAX;
					m_buffer1[i] = DSChartIndicator.DBL_MAX;
					m_buffer2[i] = DSChartIndicator.DBL_MAX;
				}
				
				final double[] hprice;
				final double[] lprice;
				
				// For HIGHLOW the high and low arrays are passed separately; for any other base
				// the same price array is used as both.
				if (m_indicatorConfig.m_priceType == ChartDataType.HIGHLOW) {
					hprice = m_refChartDataManager.GetChartArray(ChartDataType.HIGH);
					lprice = m_refChartDataManager.GetChartArray(ChartDataType.LOW);
				} else {
					hprice = m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType);
					lprice = m_refChartDataManager.GetChartArray(m_indicatorConfig.m_priceType);	
				}
				
				DSChartIndicator.getZigZag(hprice, lprice, m_lineDataList.get(0).m_dataArray, m_buffer1, m_buffer2, m_buffer3,
												m_indicatorConfig.m_dTerm1, dataSize, 0, 0);
			}
		}
	}
}
