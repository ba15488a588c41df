/*
 * Plots the FOREIGNBUY data column either as a line of running totals or as signed bars around
 * zero, chosen by a method number from the first combo. ImportSettingData sets that number, the
 * colours and the legend; the second line node supplies only the colour for negative bars.
 * CalculateData turns the column into one plotted array. drawSeries draws bars for method 2 and
 * otherwise hands off to the base line drawing. The array is rebuilt only when it is null or its
 * length no longer matches the data, so bModify is what forces a refresh when values change but
 * the bar count does not.
 */
package com.lanrilix.mobilechart.series;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.common.ChartDateType;
import com.lanrilix.mobilechart.painter.BrushBuilder;
import com.lanrilix.mobilechart.painter.ChartPainter;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorComboNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.util.LogLanrilix;

import java.util.ArrayList;

public class ForeignBuySeries extends Series {
	
	
	public ForeignBuySeries(Context context) 
	{
		super(context);
		m_bZerobase   = false; //축의 0 기준 사용하지 않음
		m_bDrawVolume = false; //일반 차트 count 팩터를 사용하지 않음
	}
	
	@Override
	public void ImportSettingData(ChartIndicator setting) 
	{
		if(setting == null)
			return;
		
		ArrayList<ChartIndicatorComboNode> 				comboNodeList = setting.GetComboNodeList();
		ArrayList<ChartIndicatorLinePropertyNode> 		lineNodeList  = setting.GetLinePropertyNodeList();
		
		if(comboNodeList != null && comboNodeList.size() > 0)
		{
			// Only the first combo is read, and its value must parse as an int. Method 2 keeps raw
			// values for bars. Method 3 on minute or tick charts gives per-day running totals.
			// Anything else gives a running total from the first valid value.
			ChartIndicatorComboNode comboIni = comboNodeList.get(0);
			String szSelectValue = comboIni.GetSelectedComboValue();
			
			int methodKind 		= Integer.parseInt(szSelectValue) ; 
			m_indicatorConfig.m_methodKind 	= methodKind;
		}
		
		if(lineNodeList != null)
		{
			m_lineDataList.clear();
			for(int i=0; i<lineNodeList.size(); i++)
			{
				ChartIndicatorLinePropertyNode nodeIni = lineNodeList.get(i);
				// Node 1 sets only the negative-bar colour, so node 2, if present, becomes list
				// index 1.
				if( i == 1)  //순매도의 컬러값임
				{
					m_downColor = nodeIni.GetLineColor();
					continue;
				}
				
				LineData _linedata = new LineData();
				_linedata.m_bLineShow 	= nodeIni.GetLineFlag();
				_linedata.m_nLineColor 	= nodeIni.GetLineColor();
				_linedata.m_nLineWidth 	= nodeIni.GetLineWidth();
				m_lineDataList.add(_linedata);
			}
		}
		
		m_lineInfoList.clear();
			
		// The legend suffix follows the data manager's money flag: an amount suffix when true, a
		// quantity suffix otherwise.
		String szUnit = m_refChartDataManager.m_bMoney ? "_금액(백만)" : "_수량";
		// This reads index 0, so at least one style entry must exist. When that line is hidden,
		// the legend stays empty.
		if(m_lineDataList.get(0).m_bLineShow)
		{	
			SeriesLineInfo buy_stx = new SeriesLineInfo();
			buy_stx.lineColor = m_lineDataList.get(0).m_nLineColor;
			buy_stx.lineName = "외국인"+ szUnit;
			buy_stx.lineVal  = "";
			buy_stx.BuildInfoStringRect(m_textPaint);
			m_lineInfoList.add(buy_stx);
		}
		
	}

	@Override
	public void CalculateData(boolean bModify) 
	{
		//갱신 들어왔을때만 초기화
		if (bModify)
		{
			LogLanrilix.d("chart", "ForeignBuySeries... 데이터변경됨" );
			m_lineDataList.get(0).m_dataArray = null;
		}
				
		int size = m_refChartDataManager.GetChartDataSize();
		if(size <= 0)
		{
			return;
		}
		
		//메모리 길이가 달라진경우에는 리셋해버림
		if (m_lineDataList.get(0).m_dataArray == null || size != m_lineDataList.get(0).m_dataArray.length) 
		{	
			// A source column that is null or not exactly size long returns before allocation. The
			// plotted array then stays null, and drawSeries draws nothing.
			double[] dayTempArray = m_refChartDataManager.GetChartArray(ChartDataType.FOREIGNBUY);
			if(dayTempArray == null || dayTempArray.length != size)
			{
				return;
			}
			
			m_lineDataList.get(0).m_dataArray = new double[size];
			
			//분, 틱 차트일때 계산 로직이 다름
			if((m_indicatorConfig.m_methodKind == 3) && 
				(m_refChartDataManager.m_dateType == ChartDateType.MINUTE || m_refChartDataManager.m_dateType == ChartDateType.TICK) 
			  )
			{
				// Running total that restarts whenever the DATE value changes. Within a day,
				// DBL_MAX entries are skipped, and a DBL_MAX total is replaced by the next valid
				// value. Dates d1, d1, d2 with values 5, 3, 4 give 5, 8, 4. The DATE column must
				// be at least size long.
				double dayTempArray2[] = m_refChartDataManager.GetChartArray(ChartDataType.DATE);
			
				double curCount = dayTempArray[0];
				m_lineDataList.get(0).m_dataArray[0] = curCount;
				for (int i = 1; i < size; ++i) 
				{
					if(dayTempArray2[i] != dayTempArray2[i-1]) { curCount = dayTempArray[i]; }
					else 
				    {
				      if(dayTempArray[i] != DSChartIndicator.DBL_MAX) { curCount = (curCount == DSChartIndicator.DBL_MAX) ? dayTempArray[i] : curCount + dayTempArray[i]; }
				    } 
					m_lineDataList.get(0).m_dataArray[i] = curCount;
				}
			}
			else if (m_indicatorConfig.m_methodKind != 2)
			{
				//가장처음값 검색
				double curCount = dayTempArray[0];
				// Method 3 on day or longer charts also lands here. Leading DBL_MAX entries are
				// copied as they are, and i stops at the first valid value, which seeds the total.
				// Values MAX, 2, MAX, 3 give MAX, 2, MAX, 5: gaps stay DBL_MAX without resetting
				// the sum.
				int i = 0;
				for (i = 0; i < size; ++i) 
				{
					m_lineDataList.get(0).m_dataArray[i] = dayTempArray[i];
					if (dayTempArray[i] != DSChartIndicator.DBL_MAX) 
					{
						curCount = dayTempArray[i];
						break;
					}
				} 
				
				//가장처음값 다음부터 누적, 유효값이 없으면 처음부터 다시 채움
				i = (i < size) ? i + 1 : 0;
				for (; i < size; ++i) 
				{
					if(dayTempArray[i] != DSChartIndicator.DBL_MAX)
					{
						curCount += dayTempArray[i];
						m_lineDataList.get(0).m_dataArray[i] = curCount;
					}
					else m_lineDataList.get(0).m_dataArray[i] = DSChartIndicator.DBL_MAX;
				} 
			}
			else //값을 그대로 사용
			{
				// Raw signed values, which drawSeries turns into up and down bars.
				for (int i = 0; i < size; ++i) m_lineDataList.get(0).m_dataArray[i] = dayTempArray[i];			
			}
		}
	
 }
	
	@Override
	protected void drawSeries(Canvas canvas, int sIndex, int eIndex,double xDiff,double viewGap) 
	{
		if(m_lineDataList != null && m_lineDataList.size() != 0)
		{		
			if (m_lineDataList.get(0).m_dataArray != null && m_lineDataList.get(0).m_dataArray.length != 0) 
			{
				// Method 2 draws each visible value as a bar from its level to the zero level;
				// other methods use the base class line drawing.
				if (m_indicatorConfig.m_methodKind == 2)
				{
		          ArrayList< RectF > upPillar = new ArrayList< RectF >();
		          ArrayList< RectF > downPillar = new ArrayList< RectF >();

		          int nPriceCount = m_lineDataList.get(0).m_dataArray.length;
		          for ( int i = sIndex; i <= eIndex; ++i )
		          {
		        	  // eIndex may pass the end of the data, so the loop stops at the array
		        	  // length. DBL_MAX gaps draw no bar.
		        	  if ( i >= nPriceCount )   
		            	  break;
		        	  
		        	  double value = m_lineDataList.get(0).m_dataArray[i];;
		        	  if(value == DSChartIndicator.DBL_MAX)
		        		  continue;
		        	  
		        	  // Each slot is xDiff + viewGap wide, and the bar fills its first xDiff. With
		        	  // xDiff 8 and viewGap 2, bar sIndex + 1 spans _posX + 10 to _posX + 18.
		        	  RectF rect = new RectF((float)((double)_posX + xDiff * (i - sIndex) + viewGap * (i - sIndex)),
		                               (float)priceToPosY(value),
		                               (float)((double)_posX + xDiff * (i - sIndex + 1) + viewGap * (i - sIndex)),
		                               (float)priceToPosY(0)
		                               );
		            // Zero counts as an up bar and takes the line colour; negative values take
		            // m_downColor.
		            if (value >= 0)
		              upPillar.add( rect );
		            else
		              downPillar.add( rect );
		            
		          }
		          ChartPainter.DrawRectList( canvas, upPillar, m_lineDataList.get(0).m_nLineColor, true );
		          ChartPainter.DrawRectList( canvas, downPillar, m_downColor, true );
		          
		          //0 라인 기준선 긋기
		          Paint pen = BrushBuilder.GetLineBrush(1, m_standLineColor );
		          int realZeroLine = (int)priceToPosY(0);
		          // The zero line ends at the right edge of the eIndex bar. With sIndex 10, eIndex
		          // 12, xDiff 8 and viewGap 2 it runs from _posX to _posX + 28.
		          canvas.drawLine(_posX, realZeroLine, (int)(_posX + xDiff + (xDiff + viewGap)*(eIndex-sIndex)), realZeroLine, pen);
				}
				else
				{
					super.drawSeries(canvas, sIndex, eIndex, xDiff, viewGap);
				}	
			}
		}
	}	

}
