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

public class PersonBuySeries extends Series {
	public PersonBuySeries(Context context) {
		super(context);
		
		m_bZerobase = false;
		m_bDrawVolume = false;
		
	}
	
	@Override
	public void ImportSettingData(ChartIndicator setting) {
		// A null setting returns at once, so the styles and info entries from the previous import
		// stay in place.
		if(setting == null) return;
		
		ArrayList<ChartIndicatorComboNode> comboNodeList;
		ArrayList<ChartIndicatorLinePropertyNode> linePropertyNodeList;

		comboNodeList = setting.GetComboNodeList();
		linePropertyNodeList = setting.GetLinePropertyNodeList();
		
		if(comboNodeList != null && comboNodeList.size() > 0) {
			ChartIndicatorComboNode comboNode;
			String comboVal;
			
			comboNode = comboNodeList.get(0);
			comboVal = comboNode.GetSelectedComboValue();
			
			// Only the first combo node is read, and parseInt throws NumberFormatException when
			// its selected value is not an integer.
			int nType = Integer.parseInt(comboVal);
			m_indicatorConfig.m_methodKind = nType;
		}
		
		if(linePropertyNodeList != null) {
			m_lineDataList.clear();
			for ( int i = 0; i < linePropertyNodeList.size(); i++){
				ChartIndicatorLinePropertyNode linePropertyNode;
				linePropertyNode = linePropertyNodeList.get(i);
				
				if ( i == 1 ) //두 번째 항목은 하락 막대 색상
				{
					m_downColor = linePropertyNode.GetLineColor();
				}
				else
				{
					LineData lineData = new LineData();
					lineData.m_bLineShow     = linePropertyNode.GetLineFlag();
					lineData.m_nLineColor = linePropertyNode.GetLineColor();
					lineData.m_nLineWidth  = linePropertyNode.GetLineWidth();
					
					m_lineDataList.add(lineData);
				}
			}
		}
		
		m_lineInfoList.clear();
		
		// The name suffix switches on m_bMoney, so the same line is labelled either as a quantity
		// or as an amount.
		String strVal = "_수량";
		if(m_refChartDataManager.m_bMoney) strVal = "_금액(백만)";
		
		//라인 노출 정보
		if(m_lineDataList.get(0).m_bLineShow) {
			SeriesLineInfo lineInfo = new SeriesLineInfo();
			lineInfo.lineColor = m_lineDataList.get(0).m_nLineColor;
			lineInfo.lineName = "개인" + strVal;
			lineInfo.lineVal = "";
			lineInfo.BuildInfoStringRect(m_textPaint);
			
			m_lineInfoList.add(lineInfo);
		}
	}
	
	@Override
	public void CalculateData(boolean bDataArrayChanged) {
		if(bDataArrayChanged == true) {
			LogLanrilix.d("chart", "PersonBuySeries... 데이터변경됨");
			
			// Dropping the array forces the full recomputation below, because the cache test only
			// compares lengths.
			m_lineDataList.get(0).m_dataArray = null;
		}
		
		int dataSize = m_refChartDataManager.GetChartDataSize();
		if(dataSize <= 0) return;		
		// With an unchanged bar count nothing is recomputed, so a changed value on the last bar
		// shows only after a call with bDataArrayChanged set.
		if(m_lineDataList.get(0).m_dataArray != null &&	dataSize == m_lineDataList.get(0).m_dataArray.length) return;
		
		double[] srcData = null;
		double dSumPrice = 0;
		int nPos = 0;
		
		srcData = m_refChartDataManager.GetChartArray(ChartDataType.PERSONBUY);
		if(srcData == null || srcData.length != dataSize) return;		
		m_lineDataList.get(0).m_dataArray = new double[dataSize];
		
		// Kind 3 on any other date type falls through to the plain running total at the end.
		if(m_indicatorConfig.m_methodKind == 3 && 
				(m_refChartDataManager.m_dateType == ChartDateType.MINUTE || m_refChartDataManager.m_dateType == ChartDateType.TICK)) {
			//누적+당일초기화
			double[] dateData = m_refChartDataManager.GetChartArray(ChartDataType.DATE);
			
			dSumPrice = srcData[0];
			m_lineDataList.get(0).m_dataArray[0] = dSumPrice;
			for(nPos = 1; nPos < dataSize; nPos++) {
				// A new date restarts the sum from that bar's own value; for example, dates
				// [1,1,2] with values [5,3,4] give [5,8,4].
				if(dateData[nPos] != dateData[nPos - 1]) {
					dSumPrice = srcData[nPos];
				}
				else {
					// DBL_MAX marks a missing value, which is skipped; if the sum itself is
					// DBL_MAX it restarts from the current value instead of adding to the marker.
					if(srcData[nPos] != DSChartIndicator.DBL_MAX) dSumPrice = (dSumPrice == DSChartIndicator.DBL_MAX) ? srcData[nPos] : dSumPrice + srcData[nPos];
				}
				
				m_lineDataList.get(0).m_dataArray[nPos] = dSumPrice;
			}
		}
		else if(m_indicatorConfig.m_methodKind == 2 ) {
			//당일
			for(nPos = 0; nPos < dataSize; nPos++) {
				m_lineDataList.get(0).m_dataArray[nPos] = srcData[nPos];				
			}
		}
		else {
			//누적
			dSumPrice = srcData[0];
			// Leading missing values are copied as DBL_MAX until the first valid value, which
			// seeds the sum; nPos is advanced before break because break skips the loop increment.
			for(nPos = 0; nPos < dataSize; nPos++) {
				m_lineDataList.get(0).m_dataArray[nPos] = srcData[nPos];
				
				if(srcData[nPos] != DSChartIndicator.DBL_MAX) {
					dSumPrice = srcData[nPos];
					nPos++;
					
					break;
				}
			}
			
			// Missing bars stay DBL_MAX without breaking the sum; for example, [MAX,2,3,MAX,4]
			// gives [MAX,2,5,MAX,9].
			for(; nPos < dataSize; nPos++) {
				if(srcData[nPos] != DSChartIndicator.DBL_MAX) {
					dSumPrice += srcData[nPos];
					
					m_lineDataList.get(0).m_dataArray[nPos] = dSumPrice;
				}
				else { 
					m_lineDataList.get(0).m_dataArray[nPos] = DSChartIndicator.DBL_MAX;
				}
			}
		}		
	}
	
	@Override
	protected void drawSeries(Canvas canvas, int nDrawStartPos, int nDrawEndPos, double dwidth, double dwidthgap) {
		if(m_lineDataList == null || m_lineDataList.size() == 0) return;
		if(m_lineDataList.get(0).m_dataArray == null || m_lineDataList.get(0).m_dataArray.length == 0) return;
		
		if(m_indicatorConfig.m_methodKind == 2) {
			//상하 막대 그려야 한다.
			ArrayList<RectF> rectListUp = new ArrayList<RectF>();
			ArrayList<RectF> rectListDown = new ArrayList<RectF>();
			int nDataCnt = m_lineDataList.get(0).m_dataArray.length;
			for(int i = nDrawStartPos ; i <= nDrawEndPos ; i++) {
				// The visible range can run past the computed data, so drawing stops at the array
				// end.
				if(i >= nDataCnt) break;
				if(m_lineDataList.get(0).m_dataArray[i] == DSChartIndicator.DBL_MAX) continue;
				
				// Each bar slot is dwidth + dwidthgap wide from _posX; with dwidth 8 and a gap of
				// 2, the third visible bar starts at _posX + 20.
				double dPosX = (_posX + ((i -  nDrawStartPos)*(dwidth + dwidthgap)));
				double dPosY = (priceToPosY(m_lineDataList.get(0).m_dataArray[i]) );
				double dPosY2 = (priceToPosY(0));
				
				// The bar spans from the value's y to the y of zero, so it grows away from the
				// zero line in either direction.
				RectF rt = new RectF((float)(dPosX),(float)(dPosY),(float)(dwidth) + (float)(dPosX),(float)(dPosY2));
				
				if(m_lineDataList.get(0).m_dataArray[i] >= 0 ) rectListUp.add(rt);
				else rectListDown.add(rt);
			}
			
			//그리자
			ChartPainter.DrawRectList(canvas, rectListUp, m_lineDataList.get(0).m_nLineColor, true);
			ChartPainter.DrawRectList(canvas, rectListDown, m_downColor, true);
						
			//0베이스 라인 그리자
			Paint paint;			
			paint = BrushBuilder.GetLineBrush(1, m_standLineColor);
			// The zero line runs from _posX to the right edge of the last visible bar slot.
			canvas.drawLine((float)_posX, (int)(priceToPosY(0)), (int)(_posX + (dwidth) + ((nDrawEndPos - nDrawStartPos)*(dwidth + dwidthgap))), (int)(priceToPosY(0)), paint);
		}
		else {
			// Every kind except 2 is drawn by the base class from m_lineDataList.
			super.drawSeries(canvas, nDrawStartPos, nDrawEndPos, dwidth, dwidthgap);
		}
	}
}
