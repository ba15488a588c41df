/*
 * Builds a volume-at-price profile for the visible bars. The range of visible closes is split into
 * m_candleNum equal price bands, and each bar's volume is added to the band that holds its close.
 * Each band is drawn as a horizontal bar labelled with its share of the total volume.
 * CalculateMinMax sets the vertical range from the visible closes and then calls BuildBaseData, so
 * the bands are rebuilt whenever that range is recalculated, while drawSeries only reads them.
 * CalculateData and ImportSettingData do nothing.
 */
package com.lanrilix.mobilechart.series;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;

import java.util.ArrayList;

public class VolumAtPriceSeries extends Series{

	/**
	 * Price bands ordered from the highest price down, recreated on each BuildBaseData.
	 */
	ArrayList<VolumAtPriceData> m_seriesDataList = null;

	int m_candleNum = 10;
	
	/**
	 * Lower edge of the lowest band, which lets a close equal to the visible minimum still land in
	 * that band.
	 */
	double m_lastMinValue = 0.0;
	public VolumAtPriceSeries(Context context) {
		super(context);
		m_seriesDataList = new ArrayList<VolumAtPriceSeries.VolumAtPriceData>();	
	}

	@Override
	public void CalculateMinMax()
	{
		// If no visible data is found, the method returns with max 0 and min DBL_MAX and skips
		// BuildBaseData.
		_maxValue 		= 0; 
		_minValue 		= DSChartIndicator.DBL_MAX;

		int endIndex = m_refChartAreaAdapter.GetEndDataIndex();
		// With end index 99 and a visible range of 50, the start index is 50.
		int startIndex = endIndex - m_refChartAreaAdapter.GetVisibleDataRange() + 1;


		if ( startIndex < 0 )
			startIndex = 0;

		ArrayList<Double> dataList 	= m_refChartDataManager.GetDataList(ChartDataType.CLOSE,0);
		int nDataSize 			= dataList.size();
		
		// When preview bars push the end past the data, the end is clamped to the last bar; any
		// other overrun abandons the calculation.
		if ( startIndex >= nDataSize || endIndex >= nDataSize)
		{			
			if ( m_refChartDataManager.GetPreviewCount() > 0 && startIndex < nDataSize)
			{
				endIndex = nDataSize - 1;
			}
			else
				return;
		}

		for (int ii = startIndex; ii <= endIndex; ii++) 
		{
			double dVal = dataList.get(ii);

			if (dVal == DSChartIndicator.DBL_MAX)
				continue;

			if (ii == startIndex){
				_maxValue  = dVal;
				_minValue  = dVal;
			}

			if (dVal > _maxValue)
				_maxValue = dVal;
			if (_minValue > dVal)
				_minValue = dVal;
		}		
		
		
		double dDiff = _maxValue - _minValue;

		if (dDiff > 0)
		{
			// Adds a 7% margin on each side. For closes 100..120 the margin is 1.4, giving
			// 98.6..121.4, and a flat range gets no margin.
			double dMargin = (dDiff  * 7)/ 100;
			
			_maxValue += dMargin;

			_minValue -= dMargin;
		}
		
		BuildBaseData();
		
	}
	
	protected void BuildBaseData()
	{
		int endIndex = m_refChartAreaAdapter.GetEndDataIndex();
		int startIndex = endIndex - m_refChartAreaAdapter.GetVisibleDataRange() + 1;

		if ( startIndex < 0 )
			startIndex = 0;
		
		int nDataSize 			= m_refChartDataManager.GetChartDataSize();
		
		if ( endIndex >= nDataSize )
			endIndex = nDataSize - 1;
		
		ArrayList<Double> closeDataList 	= m_refChartDataManager.GetDataList(ChartDataType.CLOSE,0);
		ArrayList<Double> volumeDataList 	= m_refChartDataManager.GetDataList(ChartDataType.VOLUME,0);
		
		double minVal = 0, maxVal = 0;
		
		if (nDataSize>0 && startIndex < nDataSize)
		{
			minVal = closeDataList.get(startIndex);
			maxVal = closeDataList.get(startIndex);
		}
		
		double priceStep = 0;
		
		for (int i = startIndex ; i <= endIndex ; ++i)
		{
			double colseData = closeDataList.get(i);
			
			if ( colseData == DSChartIndicator.DBL_MAX )
				continue;
			
			if ( colseData > maxVal )
			{
				maxVal = colseData;
			}
			
			if ( colseData < minVal )
			{
				minVal = colseData;
			}			
		}
		
		// With max 120, min 100 and 10 bands, the step is 2: band 0 spans 120..118 and band 9
		// spans 102..100.
		priceStep = (maxVal-minVal)/ (double)m_candleNum;
		
		m_seriesDataList.clear();
		VolumAtPriceData seriesData = null;
		
		for ( int nCount = 0 ; nCount < m_candleNum  ; ++nCount )
		{
			seriesData = new VolumAtPriceData();
			
			seriesData.maxPrice = maxVal - (nCount*priceStep);
			seriesData.minPrice = maxVal - ((nCount+1)*priceStep);
			
			m_seriesDataList.add(seriesData);
		}
		
		if ( seriesData != null )
		{
			m_lastMinValue = seriesData.minPrice;
		}
		
		for ( int  nIndex = startIndex  ; nIndex <= endIndex  ; ++nIndex )
		{
			double currentPrice = closeDataList.get(nIndex);
			double currentVolume = volumeDataList.get(nIndex);
			
			// Only the band holding the last visible bar's close ends up flagged, because that bar
			// is added last.
			if ( nIndex == endIndex )
			{
				AddCurrentVolume(currentPrice, currentVolume,true);
			}
			
			else
			{
				AddCurrentVolume(currentPrice, currentVolume,false);
			}
		}
		

		double maxVolumeVal = 0;
		double volumeTotal = 0.0;

		for ( int nCount=0 ; nCount < m_candleNum ; ++nCount )
		{
			seriesData = m_seriesDataList.get(nCount);
			
			if ( maxVolumeVal < seriesData.volumVal )
				maxVolumeVal = seriesData.volumVal;
			
			volumeTotal += seriesData.volumVal;
		}
		
		// Without layout bounds, pixel lengths and percentages stay at zero for the freshly built
		// bands.
		if ( m_totalBounds == null )
			return;
		
		// Scales the fullest band to the full area width. For example, a width of 200 and a top
		// volume of 5000 give 0.04 pixels per unit.
		double scaleValue =  (double)m_totalBounds.getWidth() / maxVolumeVal;
		
		for ( int nCount=0 ; nCount < m_candleNum ; ++nCount )
		{
			seriesData = m_seriesDataList.get(nCount);
			
			seriesData.volumPixelLength = seriesData.volumVal*scaleValue;
			
			// The percentage is stored as a fraction from 0 to 1 and multiplied by 100 only when
			// drawn.
			if ( volumeTotal != 0 )
				seriesData.volumPercent = seriesData.volumVal / volumeTotal;
		}
		
	}
	
	/**
	 * Volume is truncated to int. A band matches when its lower edge < price <= its upper edge, so
	 * a close of 118 goes to the 118..116 band, and the overall minimum is caught by the second
	 * test. Prices outside every band, such as DBL_MAX, add nothing.
	 */
	private void AddCurrentVolume(double price, double volume, boolean bLastVolume)
	{
		VolumAtPriceData seriesData = null;
		int nVolume = (int)volume;
		
		for ( int nCount = 0; nCount < m_candleNum ; ++nCount )
		{
			seriesData = m_seriesDataList.get(nCount);
			
			if ( ( price <= seriesData.maxPrice &&  price > seriesData.minPrice)||
					 (price == seriesData.minPrice && seriesData.minPrice == m_lastMinValue))
			{
				seriesData.volumVal += nVolume;
				seriesData.isLastPriceVol = bLastVolume;
				
				break;
			}
		}
	}
	
	
	@Override
	protected void drawSeries(Canvas canvas, final int areaHeight,
			final int areaWidth, final double topMargin, final double bottomMargin) 
	{		
		if ( m_seriesDataList.size() == 0 )
			return;
		
		
		int backCurrentDataSize = m_seriesDataList.size();
		
		double totalCandleHeight = 0;
		
		// Band height in pixels is the span between the top band's upper edge and the bottom
		// band's lower edge divided by the band count, and the bottom position is truncated to
		// int.
		double startPoint = ( backCurrentDataSize > 0 ) ? priceToPosY( m_seriesDataList.get(0).maxPrice ) : 0;
		double endPoint   = ( backCurrentDataSize > 0 ) ? (int) priceToPosY( m_seriesDataList.get(backCurrentDataSize-1).minPrice ) : 0;
		
		totalCandleHeight = startPoint - endPoint;
		
		double perCandleHeight  = totalCandleHeight /  (double)m_candleNum;
		
		double startX = 0,startY = 0,endX = 0,endY = 0;
		
		VolumAtPriceData seriesData = null;
		
		for ( int nCandleCount = 0; nCandleCount < m_candleNum ; ++nCandleCount )
		{
			seriesData = m_seriesDataList.get(nCandleCount);
			
			// Bands with no volume are not drawn at all.
			if ( seriesData.volumVal == 0 )
				continue;
			
			startX = _posX;
			startY = priceToPosY(seriesData.maxPrice);
			
			// Bars grow rightward from _posX by the pixel length computed in BuildBaseData.
			endX = _posX + seriesData.volumPixelLength;
			endY = startY - perCandleHeight;
			
			RectF rectF = new RectF((float)startX,(float)startY,(float)endX,(float)endY);
			
			Path path = new Path();
		
			
			path.addRect(rectF, Path.Direction.CW);
			
			// Each band is drawn twice, first a gray outline and then a fill with the default
			// paint style. The last bar's band gets a different fill color.
			Paint linePaint = new Paint();
			linePaint.setColor(Color.GRAY);
			linePaint.setStrokeWidth(2.0f);
			linePaint.setStyle(Paint.Style.STROKE);
			
			
			canvas.drawPath(path, linePaint);
			
			
			Paint fillPaint = new Paint();
			if ( seriesData.isLastPriceVol )
				fillPaint.setColor(0xFFEDD0E1);
			else
				fillPaint.setColor(0xFFDAE2EF);
			
			canvas.drawPath(path,fillPaint);
			
			
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(0xFF888888);
			
			// The font size follows the band's pixel height but is capped at 10.
			int nFontSize = (int) Math.floor(rectF.height());
			
			if ( nFontSize > 10 )
				nFontSize = 10;
			
			textPaint.setTextSize(nFontSize);
			
			// A fraction of 0.1234 is shown as "12.34%".
			double dPercent = seriesData.volumPercent * 100;
			
			String strPer = String.format("%.2f", dPercent);
			strPer += "%";
			
			int nbounds = GetPercentTextWidth(strPer, textPaint);
			
			// The label is right-aligned inside the bar so that it ends at endX.
			double x = endX - nbounds ;
			
			if ( x < startX ) // 그려질 영역이 확보가 안될때
			{
				x = endX;
				textPaint.setColor(0xFF888888);
			}
			
			// The baseline sits one font size below the band's top edge.
			canvas.drawText(strPer, (float)x, (float)(startY + nFontSize), textPaint);
			
		}
		
	}

	protected int GetPercentTextWidth(String strText, Paint paint)
	{
		Rect bounds = new Rect();
		paint.getTextBounds(strText, 0, strText.length(), bounds);		

		return bounds.width();
	}
	
	/**
	 * One price band. volumVal accumulates in AddCurrentVolume, and the pixel length and
	 * percentage are derived from it in BuildBaseData.
	 */
	class VolumAtPriceData
	{
		public double maxPrice;
		public double minPrice;
		public double volumPixelLength;
		public double volumPercent;
		public double volumVal;
		public boolean isLastPriceVol = false;
		
		public int rectWidth;
	}
	/**
	 * The band data is built in CalculateMinMax instead, so nothing is computed here.
	 */
	@Override
	public void CalculateData(boolean bFirstCal) 
	{
		
	}

	@Override
	public void ImportSettingData(ChartIndicator indicatorPropertyObj) 
	{
		
	}	
	
}
