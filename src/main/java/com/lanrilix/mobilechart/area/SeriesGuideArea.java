/*
 * Draws a legend strip for the series of the attached chart area: for each series, a black bullet
 * followed by each line name in that line's own color, laid out left to right. onDraw resets a
 * shared cursor (drawPosX, drawPosY, the row count) on every draw, and CheckSeriesAndDrawLineInfo
 * advances that same cursor series after series. The strip starts at the chart's horizontal scroll
 * offset, so it stays in the visible part. SetChartArea must be called first; until then onDraw
 * draws nothing.
 */
package com.lanrilix.mobilechart.area;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.lanrilix.mobilechart.ChartExportAdapter;
import com.lanrilix.mobilechart.series.SeriesLineInfo;

import java.util.ArrayList;

public class SeriesGuideArea extends View {
	
	final String BULLET_STRING = "·";
	protected final int GUIDE_TEXT_INNER_MARGIN = 3;
	protected final int GUIDE_TEXT_LEFT_MARGIN = 14;
	protected final int GUIDE_TEXT_TOP_MARGIN = 10;

	protected int guideInnerMargin;
	protected int guideLeftMargin;
	protected int guideTopMargin;

	/**
	 * Horizontal text cursor, moved after every name; drawPosY is the baseline of the current row.
	 */
	protected int drawPosX = GUIDE_TEXT_LEFT_MARGIN;
	protected int drawPosXInit;
	/**
	 * Right bound for text: a name whose right end would pass this value is not drawn.
	 */
	protected int drawPosLimitX;
	protected int drawPosY = GUIDE_TEXT_TOP_MARGIN;

	protected int m_labelWidth;
	protected int m_lineCount = 1;
	
	protected ChartArea m_parentChartArea = null;
	
	public SeriesGuideArea(Context context) {
		super(context);
		
		float deviceDensity = ChartExportAdapter.GetDeviceDensity();
		guideInnerMargin = (int)(GUIDE_TEXT_INNER_MARGIN * deviceDensity);
		guideLeftMargin = (int)(GUIDE_TEXT_LEFT_MARGIN * deviceDensity);
		guideTopMargin = (int)(GUIDE_TEXT_TOP_MARGIN * deviceDensity);
		drawPosX = guideLeftMargin;
		drawPosY = guideTopMargin;
		
		// Room kept free at the right edge; at density 2 this is 44*2+10 = 98 px.
		m_labelWidth = (int)(44 * deviceDensity) + 10;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if ( m_parentChartArea == null )
			return;
		
		ArrayList<Series> seriesList = m_parentChartArea.GetSeriesList();
		if ( seriesList == null || seriesList.size() == 0 )
			return;
		
		m_lineCount = 1;
		// The cursor starts at the scroll offset so the legend follows the visible window, e.g.
		// margin 28 plus scroll 300 gives x = 328.
		drawPosXInit = drawPosX = guideLeftMargin + m_parentChartArea.GetScrollPosX();
		drawPosY = guideTopMargin;
		// With scroll 300, a total width of 720 and label width 98, the limit is 922.
		drawPosLimitX = m_parentChartArea.GetScrollPosX() + m_parentChartArea.GetTotalBounds().getWidth() - m_labelWidth;
		
		Series series;
		for ( int i = 0; i < seriesList.size(); i++ ) {
			series = seriesList.get(i);
			CheckSeriesAndDrawLineInfo(series, canvas);
		}
	}
	
	protected void CheckSeriesAndDrawLineInfo(Series series, Canvas canvas) {
		if ( series == null )
			return;
		
		ArrayList<SeriesLineInfo> seriesLineInfoList = series.GetSeriesLineInfoList();
		if ( seriesLineInfoList == null || seriesLineInfoList.size() == 0 )
			return;
		
		// The series' own paint is used, so the color set below stays on it after drawing.
		final Paint textPaint = series.GetTextPaint();
		
		SeriesLineInfo lineInfo;
		String data;
		int bulletWidth;
		int textWidth;
		for ( int j = 0; j < seriesLineInfoList.size(); j++ ) {
			// The bullet is drawn once per series, before its first name, and shifts the cursor by
			// its measured width.
			if ( j == 0 ) {
				textPaint.setColor(Color.BLACK);
				canvas.drawText(BULLET_STRING, drawPosX, drawPosY, textPaint);
				bulletWidth = (int)textPaint.measureText(BULLET_STRING);
				drawPosX += bulletWidth;
				
			}
			
			lineInfo = seriesLineInfoList.get(j);
			data = lineInfo.lineName;
			textWidth = (int)textPaint.measureText(data);

			textPaint.setColor(lineInfo.lineColor);
			
			// wrap to a second line once; further overflow is not drawn
			if ( drawPosLimitX < (drawPosX + textWidth) ) {
				if ( m_lineCount == 1 ) {
					drawPosX = drawPosXInit;
					drawPosY += textPaint.getTextSize() + 4;
					m_lineCount++;
				}
			}
			// After the single wrap, a name that still overflows is skipped, but the cursor still
			// advances, so every later name on that row is also hidden.
			if ( drawPosLimitX >= (drawPosX + textWidth) )
				canvas.drawText(data, drawPosX, drawPosY, textPaint);
			drawPosX = drawPosX + textWidth + guideInnerMargin;
		}
	}
	
	public void SetChartArea(ChartArea parentChartArea) {
		m_parentChartArea = parentChartArea;
	}
}
