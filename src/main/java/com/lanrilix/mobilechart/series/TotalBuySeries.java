package com.lanrilix.mobilechart.series;

import android.content.Context;
import android.graphics.Canvas;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.common.ChartDateType;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorComboNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.util.LogLanrilix;

import java.util.ArrayList;

public class TotalBuySeries extends Series {

	public TotalBuySeries(Context context) {
		super(context);
		// Turns off two base-class drawing flags for this series.
		m_bZerobase = false;
		m_bDrawVolume = false;
	}
	
	@Override
	public void ImportSettingData(ChartIndicator indicator)
	{
		if( indicator == null ) return;

		ArrayList<ChartIndicatorComboNode> comboNodeList = indicator.GetComboNodeList();
		ArrayList<ChartIndicatorLinePropertyNode> lineNodeList = indicator.GetLinePropertyNodeList();
				
		if( comboNodeList != null )
		{
			if( comboNodeList.size() > 0 )
			{
				ChartIndicatorComboNode tmpNode = comboNodeList.get(0);
				// Only the first combo node is read, and its value must parse as an integer.
				int methodKind = Integer.parseInt(tmpNode.GetSelectedComboValue());
				m_indicatorConfig.m_methodKind = methodKind; 
			}
		}
		
		if (lineNodeList != null ) {
			ChartIndicatorLinePropertyNode lng;
			LineData lineData;
			
			m_lineDataList.clear();
			for (int i = 0; i < lineNodeList.size(); i++) {

				lng = lineNodeList.get(i);
				lineData = new LineData();
				lineData.m_bLineShow = lng.GetLineFlag();
				lineData.m_nLineColor = lng.GetLineColor();
				lineData.m_nLineWidth = lng.GetLineWidth();
				
				m_lineDataList.add(lineData);
			}
		}
		
		
		m_lineInfoList.clear();
		SeriesLineInfo lineInfo;

		// The legend suffix switches to the money label when the data manager's m_bMoney is set.
		String unit = "_수량";
		if( m_refChartDataManager.m_bMoney ) unit = "_금액(백만)";
					
		if( m_lineDataList.get(0).m_bLineShow  )
		{
			lineInfo = new SeriesLineInfo();
			lineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
			lineInfo.lineName = "개인" + unit;
			lineInfo.lineVal = "";
			lineInfo.BuildInfoStringRect(m_textPaint);
			m_lineInfoList.add(lineInfo);			
		}
		
		if( m_lineDataList.get(1).m_bLineShow  )
		{
			lineInfo = new SeriesLineInfo();
			lineInfo.lineColor = m_lineDataList.get(1).m_nLineColor;
			lineInfo.lineName = "외국인" + unit;
			lineInfo.lineVal = "";
			lineInfo.BuildInfoStringRect(m_textPaint);
			m_lineInfoList.add(lineInfo);			
		}
		
		
		if( m_lineDataList.get(2).m_bLineShow  )
		{
			lineInfo = new SeriesLineInfo();
			lineInfo.lineColor = m_lineDataList.get(2).m_nLineColor;
			lineInfo.lineName = "기관" + unit;
			lineInfo.lineVal = "";
			lineInfo.BuildInfoStringRect(m_textPaint);
			m_lineInfoList.add(lineInfo);			
		}
	}
	
	@Override
	public void CalculateData(boolean bAll) {
		
		if( bAll ) 
		{
			LogLanrilix.d("chart", "BrokerSeries... 데이터변경됨");
			// Every line is cleared, so each is rebuilt from the new item's data.
			m_lineDataList.get(0).m_dataArray = null;
			m_lineDataList.get(1).m_dataArray = null;
			m_lineDataList.get(2).m_dataArray = null;
		}
		
		int cdSize = m_refChartDataManager.GetChartDataSize();
		if( cdSize <= 0 ) return;
		
		// Each line is handled on its own, so one missing source array leaves only that line
		// unbuilt.
		BuildLineData(0);
		BuildLineData(1);
		BuildLineData(2);
		
	}
	
	protected void BuildLineData(int index)
	{					
		int cdSize = m_refChartDataManager.GetChartDataSize();
		
		LineData lineData = m_lineDataList.get(index);
		// An existing line with the current length is kept as is, so calls without bAll do nothing
		// until the bar count changes.
		if( lineData.m_dataArray != null && cdSize == lineData.m_dataArray.length ) return;
				
		double []sourceData = null;		
				
		switch(index )
		{
		case 0:
			sourceData = m_refChartDataManager.GetChartArray(ChartDataType.PERSONBUY);
			break;
		case 1:
			sourceData = m_refChartDataManager.GetChartArray(ChartDataType.FOREIGNBUY);
			break;
		default:
			sourceData = m_refChartDataManager.GetChartArray(ChartDataType.BROKERBUY);
			break;									
		}
				
		// A missing source, or one whose length differs from the bar count, leaves the line as it
		// was, possibly null.
		if( sourceData == null || sourceData.length != cdSize ) return;
		
		lineData.m_dataArray = new double[cdSize];			
		
		int idx = 0;
		
		// With method kind 3 on minute or tick data the total restarts whenever the DATE value
		// changes. For dates d1, d1, d2 and values 4, 6, 7 the result is 4, 10, 7. On the same
		// date a DBL_MAX value is skipped and the previous total repeats.
		if( m_indicatorConfig.m_methodKind == 3 && 
		   (m_refChartDataManager.m_dateType == ChartDateType.MINUTE || m_refChartDataManager.m_dateType == ChartDateType.TICK ))
		{
			// 분틱일 경우 하루치
			double totVal = sourceData[0];					
			double dateFiled[] =  m_refChartDataManager.GetChartArray(ChartDataType.DATE);
			
			lineData.m_dataArray[0] = totVal;
			for( int i=1;i<cdSize;i++ )
			{
				if( dateFiled[i] != dateFiled[i-1] ) { // 다른날인지 체크...
					totVal = sourceData[i];
				}
				else {
					if( sourceData[i] != DSChartIndicator.DBL_MAX)
						totVal = (totVal == DSChartIndicator.DBL_MAX) ? sourceData[i] : totVal + sourceData[i];
				}
				
				lineData.m_dataArray[i] = totVal;
			}
		}
		else
		{
			// methodKind 2는 누적안함, 그 외는 누적.
			if( m_indicatorConfig.m_methodKind == 2 )
			{
				for( int i=0;i<cdSize;i++ )
				{
					lineData.m_dataArray[i] = sourceData[i];
				}
			}
			else {
				// The running total starts at the first value that is not DBL_MAX, and the leading
				// DBL_MAX values are copied unchanged. For DBL_MAX, 5, 3, DBL_MAX, 2 this loop
				// stops with totVal 5 and idx 2.
				idx = 0;
				double totVal = sourceData[0];
				
				for(int i=0;i<cdSize;i++ )
				{
					lineData.m_dataArray[i] = sourceData[i];
					if( sourceData[i] != DSChartIndicator.DBL_MAX )
					{
						totVal = sourceData[i];
						idx = i+1;
						break;
					}
				}
				
				// Later gaps stay DBL_MAX without breaking the sum, so the example ends as
				// DBL_MAX, 5, 8, DBL_MAX, 10. If every value is DBL_MAX, idx stays 0 and the whole
				// line is DBL_MAX.
				for( int i=idx;i<cdSize;i++ )
				{
					if( sourceData[i] != DSChartIndicator.DBL_MAX ) {
						totVal += sourceData[i];
						lineData.m_dataArray[i] = totVal;
					}
					else {
						lineData.m_dataArray[i] = DSChartIndicator.DBL_MAX;
					}
				}
			}
		}
	}
	
	
	@Override
	protected void drawSeries(Canvas canvas, int startIndex, int endIndex,
			double sValue, double eValue) {
		
		if( m_lineDataList == null ) return;
		if( m_lineDataList.size() == 0 ) return;
		if( m_lineDataList.get(0).m_dataArray == null ) return;
		if( m_lineDataList.get(0).m_dataArray.length == 0 ) return;
		
		super.drawSeries(canvas, startIndex, endIndex, sValue, eValue);
	}

}
