/*
 * Computes the parabolic SAR from the HIGH and LOW arrays with DSChartIndicator.getPSAR and draws
 * the values as points instead of a connected line. ImportSettingData reads dTerm1 and dTerm2 as
 * doubles and builds the lines from the style nodes. CalculateData runs a full pass when the bar
 * count changes and otherwise recomputes only the newest bar from the last three highs and lows.
 * That last-bar path reuses the m_buffer that the full pass allocated.
 */
package com.lanrilix.mobilechart.series;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.painter.ChartPainter;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorNode;

import java.util.ArrayList;

/**
 * Parabolic SAR from the HIGH and LOW arrays, drawn as points. m_dTerm1 is the acceleration step
 * and m_dTerm2 its maximum.
 */
public class PSARSeries extends Series {

	/**
	 * Four-slot getPSAR work buffer, created by the full pass and passed again on last-bar
	 * updates.
	 */
	protected double[] m_buffer;
	/**
	 * Three-value windows of recent highs and lows plus the one-element result for the last-bar
	 * update.
	 */
	protected double[] m_dataBuffer1;
	protected double[] m_dataBuffer2;
	protected double[] m_tempIndBuffer;

	public PSARSeries(Context ctx) {
		super(ctx);
	}

	@Override
	public void ImportSettingData(ChartIndicator indicatorConfig) {

		if (indicatorConfig == null) {
			return;
		}

		ArrayList<ChartIndicatorNode> indexNodeList = indicatorConfig.GetIndexNodeList();
		ArrayList<ChartIndicatorLinePropertyNode> linePropertyNodeList = indicatorConfig.GetLinePropertyNodeList();

		if (indexNodeList != null) {
			for (int i = 0; i < indexNodeList.size(); i++) {
				final ChartIndicatorNode node = indexNodeList.get(i);
				final String name = node.GetName();

				// The values are stored as doubles without rounding, so fractional steps survive.
				if (name != null && name.equals("dTerm1")) {
					m_indicatorConfig.m_dTerm1 = node.GetCurrentVal();
				} else if (name != null && name.equals("dTerm2")) {
					m_indicatorConfig.m_dTerm2 = node.GetCurrentVal();
				}
			}
		}

		if (linePropertyNodeList != null) {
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

		m_lineInfoList.clear();
		SeriesLineInfo lineInfo = new SeriesLineInfo();
		lineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
		// For settings of 0.02 and 0.2, the legend reads "SAR 0.02,0.2".
		lineInfo.lineVal = String.valueOf(m_indicatorConfig.m_dTerm1) + "," + String.valueOf(m_indicatorConfig.m_dTerm2);
		lineInfo.lineName = "SAR " + lineInfo.lineVal;
		lineInfo.BuildInfoStringRect(m_textPaint);
		m_lineInfoList.add(lineInfo);
	}

	@Override
	public void CalculateData(boolean bNew) {

		if (bNew) {
			m_lineDataList.get(0).m_dataArray = null;
		}

		final int dataSize = this.m_refChartDataManager.GetChartDataSize();
		// The last-bar update needs the two bars before it.
		if (dataSize <= 2) { return; }

		double[] sar = m_lineDataList.get(0).m_dataArray;

		// An equal length means only the newest bar can have changed since the last full pass.
		if (sar != null && dataSize == sar.length) {
			if (m_dataBuffer1 == null) {
				m_dataBuffer1 = new double[3];
				m_dataBuffer2 = new double[3];
				m_tempIndBuffer = new double[1];
			}
			// For dataSize = 250, this copies bars 247, 248 and 249.
			m_refChartDataManager.GetChartArray(ChartDataType.HIGH, dataSize - 3, 3, m_dataBuffer1);
			m_refChartDataManager.GetChartArray(ChartDataType.LOW, dataSize - 3, 3, m_dataBuffer2);

			// The total bar count and target index dataSize-1 with a count of 1 direct the single
			// result into m_tempIndBuffer[0], and m_buffer comes from the full pass.
			DSChartIndicator.getPSAR(m_dataBuffer1, m_dataBuffer2, m_tempIndBuffer, m_buffer,
					m_indicatorConfig.m_dTerm1, m_indicatorConfig.m_dTerm2, dataSize, dataSize - 1, 1);
			sar[dataSize - 1] = m_tempIndBuffer[0];
		} else {
			m_lineDataList.get(0).m_dataArray = new double[dataSize];
			// A new work buffer on each full pass resets whatever state the library kept in it.
			m_buffer = new double[4];

			DSChartIndicator.getPSAR(m_refChartDataManager.GetChartArray(ChartDataType.HIGH),
					m_refChartDataManager.GetChartArray(ChartDataType.LOW),
					m_lineDataList.get(0).m_dataArray, m_buffer,
					m_indicatorConfig.m_dTerm1, m_indicatorConfig.m_dTerm2, dataSize, 0, 0);
		}
	}

	@Override
	protected void drawSeries(Canvas canvas, int startIndex, int endIndex, double itemWidth, double itemGap) {
		LineData lineData = m_lineDataList.get(0);
		if (!lineData.m_bLineShow || lineData.m_dataArray == null) return;

		ArrayList<Point> ptList = new ArrayList<Point>();
		GetDataDrawPointList(lineData.m_dataArray, ptList, startIndex, endIndex, itemWidth, itemGap);
		ChartPainter.DrawPoints(lineData.m_nLineWidth, lineData.m_nLineColor, canvas, ptList);
	}
}
