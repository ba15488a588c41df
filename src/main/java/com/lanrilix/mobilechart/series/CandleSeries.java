/*
 * Draws a price series on a chart canvas in one of four styles picked by m_chartSort: candles with
 * wicks, open/high/low/close bars, a close-price line, or a close line split and shaded around a
 * reference price. ImportSettingData first loads the style, fill flags, colors and thicknesses
 * from an indicator setting. CalculateMinMax then fixes the vertical price range for the visible
 * window. drawSeries dispatches each frame to one draw method per style, or to DrawMultiLine
 * whenever the data manager holds multi-line data. Candle colors come from CheckCandleColorType,
 * which carries the previous candle's class forward through each draw pass.
 */
package com.lanrilix.mobilechart.series;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.lanrilix.dschartmodule.DSChartIndicator;
import com.lanrilix.mobilechart.ChartExportAdapter;
import com.lanrilix.mobilechart.area.Series;
import com.lanrilix.mobilechart.common.ChartDataType;
import com.lanrilix.mobilechart.painter.BrushBuilder;
import com.lanrilix.mobilechart.painter.ChartPainter;
import com.lanrilix.mobilechart.painter.IntersectionLineDrawer;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorCheckNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorComboNode;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicatorLinePropertyNode;
import com.lanrilix.util.LogLanrilix;

import java.util.ArrayList;

public class CandleSeries extends Series {
	
	/**
	 * Each class combines the body direction (close against open) with the up/down verdict of
	 * CheckUpDownCandle. UP_COLOR and DOWN_COLOR mean both agree, UP_MINUS_COLOR is a falling body
	 * judged up, and DOWN_PLUS_COLOR is a rising body judged down.
	 */
	public enum CANDLE_COLOR_TYPE { UP_COLOR, DOWN_COLOR, UP_MINUS_COLOR, DOWN_PLUS_COLOR }

	/**
	 * Defaults until ImportSettingData overrides them. Style 1 takes all four from line entries
	 * 4..7, style 2 sets up and down from entries 0 and 1, and the other styles set only m_upColor
	 * from entry 2.
	 */
	protected int m_upColor = 0xff0777cc;
	protected int m_upMinusColor = 0xffd62858;
	protected int m_downPlusColor = 0xff0777cc;
	protected int m_downColor = 0xffd62858;

	/**
	 * Read only by DrawLineAreaType; ImportSettingData never changes these.
	 */
	protected int m_areaColor = 0xffe5eefb;
	protected int m_areaDnColor = 0xfffff7f8;
	protected int m_areaLineColor = 0xff2f77da;
	protected int m_areaDnLineColor = 0xfffe0007;
	
	/**
	 * One path per color class, so all candles of a class are filled with a single drawPath call
	 * instead of one call per candle.
	 */
	private Path m_upCandlePath;
	private Path m_dnCandlePath;
	private Path m_upMinusCandlePath;
	private Path m_dnPlusCandlePath;

	/**
	 * Wick paths, grouped by the same four classes as the body paths.
	 */
	private Path m_upLinePath;
	private Path m_dnLinePath;
	private Path m_upMinusLinePath;
	private Path m_dnPlusLinePath;
	
	private Paint m_upCandleBrush;
	private Paint m_dnCandleBrush;
	private Paint m_upMinusCandleBrush;
	private Paint m_dnPlusCandleBrush;
	
	private Paint m_upLineBrush;
	private Paint m_dnLineBrush;
	private Paint m_upMinusLineBrush;
	private Paint m_dnPlusLineBrush;

	/**
	 * drawSeries sends any value other than 2, 3 or 4 to the candle drawing.
	 */
	protected int m_chartSort = 1; 	// 1 일본식, 2 바차트, 3 라인, 4 라인-영역

	/**
	 * Bar style uses both thicknesses; line and line-area styles use only m_nUpThick.
	 */
	protected int m_nUpThick = 1; 			// 상승굵기
	protected int m_nDnThick = 1; 			// 하락굵기
	
	/**
	 * Filled by position in the check node list; see the index mapping in ImportSettingData.
	 */
	private boolean m_checkCompareClose = true;
	private boolean m_checkUpFill = true;
	private boolean m_checkDownFill = true;
	private boolean m_checkUpMinusFill = true;
	private boolean m_checkDownPlusFill = true;
	/**
	 * Forced to 2 whenever the candle brushes are built, and also used as the doji body gap in
	 * pixels.
	 */
	private int m_lineThick = 3;

	/**
	 * Recreated on each import, with indexes aligned to the line property nodes.
	 */
	private ArrayList<Integer> m_thickList, m_colorList;
	
	public CandleSeries(Context context) {
		super(context);
		SetIsPrice( true );
	}

	@Override
	public void ImportSettingData(ChartIndicator pIndicator)
	{
		m_upCandlePath = null;
		m_thickList = new ArrayList<Integer>();
		m_colorList = new ArrayList<Integer>();
		
		if( pIndicator == null){
			return;
		}

		ArrayList<ChartIndicatorComboNode> pComboList = pIndicator.GetComboNodeList();
		if(pComboList !=null){
			ChartIndicatorComboNode oneNode;
			for(int i=0; i<pComboList.size(); i++){
				oneNode			= pComboList.get(i);
				String strName 	= oneNode.GetAttributeVal("name");
				// The combo value is parsed for every node, not only nChartSort, so a non-numeric
				// value in any combo throws NumberFormatException.
				int nValue 		= Integer.valueOf(oneNode.GetSelectedComboValue());

				if(strName!=null && strName.equals("nChartSort"))
				{
					m_chartSort = nValue;
				}
			}
		}

		ArrayList<ChartIndicatorCheckNode> pCheckList = pIndicator.GetCheckNodeList();
		if(pCheckList!=null){
			ChartIndicatorCheckNode oneNode;
			for(int i=0; i<pCheckList.size(); i++){
				oneNode = pCheckList.get(i);
				String strCheck = oneNode.GetCheckValue();
				boolean checkValue = true;
				// Only the exact string "1" counts as checked; anything else clears the flag.
				if (strCheck.equals("1"))
					checkValue = true;
				else
					checkValue = false;

				// Mapping by position: 0 compare-with-close, 1 up fill, 2 up-minus fill, 3
				// down-plus fill. Index 4 and every later index write m_checkDownFill, so the last
				// entry wins.
				if (i == 0)
					m_checkCompareClose = checkValue;
				else if (i == 1)
					m_checkUpFill = checkValue;
				else if (i == 2)
					m_checkUpMinusFill = checkValue;
				else if (i == 3)
					m_checkDownPlusFill = checkValue;
				else
					m_checkDownFill = checkValue;
			}
		}
		
		ArrayList<ChartIndicatorLinePropertyNode> pLineList = pIndicator.GetLinePropertyNodeList();
		if(pLineList!=null){

			ChartIndicatorLinePropertyNode pOneLine = null;

			for(int i=0; i<pLineList.size(); i++)
			{
				pOneLine = pLineList.get(i);	
				int nColor  = pOneLine.GetLineColor();
				m_colorList.add(nColor);		// 시계열 구성 색상
				m_thickList.add(pOneLine.GetLineWidth());
			}
		
			// The combos were read first, so the style from this same indicator decides which
			// entries apply. With 8 line entries and style 1, only entries 4..7 are used, and no
			// thickness changes in that style.
			switch(m_chartSort)
			{	
			case 1: // 일본식
				{
					if(m_colorList.size()>7 )
					{
						m_upColor 	 = m_colorList.get(4);
						m_upMinusColor = m_colorList.get(5);
						m_downPlusColor  = m_colorList.get(6);
						m_downColor = m_colorList.get(7);
					}
				}
				break;
			case 2: // 바차트
				{
					if(m_colorList.size()>1&& m_thickList.size()>1)
					{
						m_upColor 	 = m_colorList.get(0);
						m_downColor  = m_colorList.get(1);
						m_nUpThick   = m_thickList.get(0);
						m_nDnThick   = m_thickList.get(1);
					}
				}
				break;
			default:	// 라인
				{
					if(m_colorList.size() > 2 && m_thickList.size() > 2)
					{
						m_upColor 	 = m_colorList.get(2);
						m_nUpThick = m_thickList.get(2);
					}
				}
				break;
			}
		}
	}
	
	@Override
	public void CalculateMinMax(){
		// Sentinels that any real value replaces. The early return when startIndex >= dataSize
		// leaves them as they are and skips the margin step.
		_maxValue 	= -9.223372036854776E18D;
		_minValue  	= DSChartIndicator.DBL_MAX;
		
		int endIndex 	= m_refChartAreaAdapter.GetEndDataIndex();
		int startIndex = endIndex - m_refChartAreaAdapter.GetVisibleDataRange() + 1;
		if (startIndex < 0)
			startIndex = 0;
		
		if(m_refChartDataManager.m_bMultiLineData){
			ArrayList<ArrayList<Double>> oList = m_refChartDataManager.GetMultiLineDataList();
			int nSize = oList.size();
			for(int i=startIndex; i<=endIndex; i++) {
				for(int n=0; n<nSize; n++) {
					if(i<oList.get(n).size()){
						double 	val = oList.get(n).get(i);
						// The first value of list 0 seeds both bounds. If that list is too short
						// the seed is skipped, but the sentinels still give way to the first real
						// value compared.
						if(i==startIndex && n == 0){
							_maxValue 	= val;
							_minValue  	= val;
						} else {
							// compute max
							if (val > _maxValue)
							{
								_maxValue = val;
							}

							// compute min 
							if (_minValue > val)
							{
								_minValue = val;
							}
						}
					}
				}
			}
		} else{
			int dataSize = m_refChartDataManager.GetChartDataSize();
			
			if( startIndex >= dataSize ) return;
			
			ArrayList<Double> highList 	= m_refChartDataManager.GetDataList( ChartDataType.HIGH, 0);
			ArrayList<Double> lowList 	= m_refChartDataManager.GetDataList( ChartDataType.LOW, 0);
			for(int i=startIndex; i<=endIndex; i++) {
				if( i< dataSize ){
					double 	hhigh  = highList.get(i);
					double 	llow   = lowList.get(i);
					
					// Seeds the bounds with the first visible high and low. The compares below
					// then run harmlessly on the same values.
					if( i == startIndex ){
						_maxValue 	= hhigh;
						_minValue  	= llow;
					}
					
					// compute max
					if (hhigh > _maxValue)
					{
						_maxValue = hhigh;
					}
						
	
					// compute min 
					if (_minValue > llow)
					{
						_minValue = llow;
					}
				}
			}
		}
		
		// set margin  
		double margain, rate = 0.07D;


		// Each side gets 7% of the range. Max 110 and min 100 become 110.7 and 99.3. A flat 50
		// gets a margin of 3.5, giving 53.5 and 46.5. A flat 0 gets ±1, so the range never
		// collapses to zero width.
		margain = (_maxValue - _minValue);
		if (margain > 0.0D) {
			margain = (_maxValue - _minValue) * rate;
		} else if (margain == 0.0D) {
			if (_maxValue == 0.0D)
				margain = 1.0D;
			else
				margain = Math.abs(_maxValue * rate);
		}

		_maxValue += margain;
		_minValue -= margain;
	}

	/**
	 * Compares refClose with close, or with open when compare-close is unchecked. Strictly above
	 * means up and strictly below means down. On a tie the verdict is up only if prev was UP_COLOR
	 * or DOWN_PLUS_COLOR.
	 */
	public boolean CheckUpDownCandle(double open, double close, double refClose, CANDLE_COLOR_TYPE prev){
		if(m_checkCompareClose){
			// 전일종가 비교
			if(refClose < close)
				return true;
			else if(refClose > close)
				return false;
			else if (prev!=CANDLE_COLOR_TYPE.UP_COLOR && prev!=CANDLE_COLOR_TYPE.DOWN_PLUS_COLOR )
				return false;
			else
				return true;
		} else{
			//시가대비 비교
			if(refClose < open)
				return true;
			else if(refClose > open)
				return false;
			else if (prev!=CANDLE_COLOR_TYPE.UP_COLOR && prev!=CANDLE_COLOR_TYPE.DOWN_PLUS_COLOR )
				return false;
			else
				return true;
		}
	}
	
	//이전 색상값에 따라 현재 색상값 설정
	protected CANDLE_COLOR_TYPE CheckCandleColorType(double open, double close, double yesterdayOpen, double yesterdayClose, CANDLE_COLOR_TYPE prevColor)
	{
		// The body direction picks the up pair or the down pair, and bIsUp picks within it. For
		// example, open 100, close 105 and previous close 110 with compare-close on give bIsUp
		// false, hence DOWN_PLUS_COLOR. A flat body falls back to close against yesterdayClose,
		// and if those are equal too, the previous class repeats.
		CANDLE_COLOR_TYPE currentColor = CANDLE_COLOR_TYPE.UP_COLOR;

		boolean bIsUp = CheckUpDownCandle(open, close, yesterdayClose, prevColor);
		
		if(close>open){
			if(bIsUp)
				currentColor = CANDLE_COLOR_TYPE.UP_COLOR;
			else
				currentColor = CANDLE_COLOR_TYPE.DOWN_PLUS_COLOR;
		}
		else if(close<open){
			if(bIsUp)
				currentColor = CANDLE_COLOR_TYPE.UP_MINUS_COLOR;
			else
				currentColor = CANDLE_COLOR_TYPE.DOWN_COLOR;
		}
		else {
			if(close>yesterdayClose){
				if(bIsUp)
					currentColor = CANDLE_COLOR_TYPE.UP_COLOR;
				else
					currentColor = CANDLE_COLOR_TYPE.DOWN_PLUS_COLOR;
			}
			else if(close<yesterdayClose){
				if(bIsUp)
					currentColor = CANDLE_COLOR_TYPE.UP_MINUS_COLOR;
				else
					currentColor = CANDLE_COLOR_TYPE.DOWN_COLOR;
			}
			else
				currentColor = prevColor;
		}

		return currentColor;
	}

	// 일본식
	protected void DrawJapanTypeCandle(Canvas g, int startIdx, int endIdx, double lCandleWidth, double lSpace){

		// The wick x is the candle's left edge plus half its width.
		double lCandleHalfWidth = lCandleWidth / 2.0D;

		ArrayList<Double> highList 	= m_refChartDataManager.GetDataList( ChartDataType.HIGH, 0);
		ArrayList<Double> lowList 	= m_refChartDataManager.GetDataList( ChartDataType.LOW, 0);
		ArrayList<Double> openList 	= m_refChartDataManager.GetDataList( ChartDataType.OPEN, 0);
		ArrayList<Double> closeList = m_refChartDataManager.GetDataList( ChartDataType.CLOSE, 0);
		
		int nTotalCount = closeList.size();
		// With no close data nothing is drawn, and the cached paths keep their old contents.
		if( nTotalCount <= 0 ) return;

		// Paths and brushes are built on the first draw after settings are imported, from the
		// colors and fill flags at that moment. Later draws reuse them and only reset the paths.
		if(m_upCandlePath == null){
			m_upCandlePath 		= new Path();
			m_dnCandlePath 		= new Path();
			m_upMinusCandlePath = new Path();
			m_dnPlusCandlePath 	= new Path();
			
			m_upLinePath 		= new Path();
			m_dnLinePath 		= new Path();
			m_upMinusLinePath 	= new Path();
			m_dnPlusLinePath 	= new Path();

			m_upCandleBrush = BrushBuilder.GetCandleBrush(m_upColor, m_checkUpFill);
			m_dnCandleBrush = BrushBuilder.GetCandleBrush(m_downColor, m_checkDownFill);
			m_upMinusCandleBrush = BrushBuilder.GetCandleBrush(m_upMinusColor, m_checkUpMinusFill);
			m_dnPlusCandleBrush = BrushBuilder.GetCandleBrush(m_downPlusColor, m_checkDownPlusFill);
			
			m_lineThick = 2;
			m_upLineBrush = BrushBuilder.GetLineBrush(m_lineThick, m_upColor);
			m_dnLineBrush = BrushBuilder.GetLineBrush(m_lineThick, m_downColor);
			m_upMinusLineBrush = BrushBuilder.GetLineBrush(m_lineThick, m_upMinusColor);
			m_dnPlusLineBrush = BrushBuilder.GetLineBrush(m_lineThick, m_downPlusColor);
		} else{
			m_upCandlePath.reset();
			m_dnCandlePath.reset();
			m_upMinusCandlePath.reset();
			m_dnPlusCandlePath.reset();
			
			m_upLinePath.reset();
			m_dnLinePath.reset();
			m_upMinusLinePath.reset();
			m_dnPlusLinePath.reset();
		}

		double x1 		= 0.0D;
		// Each candle advances x1 by one width plus one gap from _posX.
		double totalDist = lCandleWidth + lSpace;
		double x 		= _posX;
		
		// 전일차트 색상 찾는시작 인덱스 부터 검색
		double close = 0.0D, prevClose = 0.0D, prevOpen = 0.0D, open = 0.0D;
		
		// Starts one candle before the window so the first visible candle compares with its real
		// predecessor. At index 0 it compares with itself, and a start beyond the data is clamped
		// to the last candle.
		int calStart = (startIdx == 0) ? 0 : startIdx - 1;
		if(calStart >= nTotalCount)
            calStart = nTotalCount - 1;
    	//해당일자 전일 종가와 현재 종가를 먼저 구한다.
		prevOpen = openList.get(calStart);
    	prevClose = closeList.get(calStart); 
    	// Each pass restarts from UP_COLOR, so a tie on the first visible candle resolves as if
    	// the candle before it were UP_COLOR.
    	CANDLE_COLOR_TYPE prevColor = CANDLE_COLOR_TYPE.UP_COLOR;
		
		for (int i = startIdx; i <= endIdx && i < nTotalCount; i++) {
            double posX 	= x1 + x + lCandleHalfWidth;
            
            double high 	= highList.get(i);
            double low 		= lowList.get(i);
            open 	= openList.get(i);
            close 	= closeList.get(i);

            double posOpenY = priceToPosY(open);
            double posHighY = priceToPosY(high);
            double posLowY 	= priceToPosY(low);
            double posCloseY= priceToPosY(close);
            
    		Path linePath 	= m_upLinePath;
    		Path rectPath 	= m_upCandlePath;

    		CANDLE_COLOR_TYPE curColorType = CheckCandleColorType(open, close, prevOpen, prevClose, prevColor);
    		
    		switch(curColorType){
    		case UP_COLOR:
    			linePath 	= m_upLinePath;
    			rectPath 	= m_upCandlePath;
    			break;
    		case UP_MINUS_COLOR:
    			linePath 	= m_upMinusLinePath;
    			rectPath 	= m_upMinusCandlePath;
    			break;
    		case DOWN_COLOR:
    			linePath 	= m_dnLinePath;
    			rectPath 	= m_dnCandlePath;
    			break;
    		case DOWN_PLUS_COLOR:
    			linePath 	= m_dnPlusLinePath;
    			rectPath 	= m_dnPlusCandlePath;
    			break;
    		default:
    			linePath 	= m_upLinePath;
    			rectPath 	= m_upCandlePath;
    			break;
    		}
    		
    		// Kept so a tie on the next candle can inherit this class.
    		prevColor = curColorType;

    		float fx = (float) posX;
    		// Each wick is split into two segments: high to the body's first edge, then the body's
    		// second edge to low. This way the line never crosses the body.
    		linePath.moveTo(fx, (float) posHighY);
    		
    		double localY, localHeight; 
    		if(open>close){
				localHeight = posOpenY+(posCloseY-posOpenY);
				localY = posOpenY;
    		} else if(open<close){
				localHeight = posCloseY+(posOpenY-posCloseY);
				localY = posCloseY;
    		} else {  
    			// doji 십자.. 교차점일때
    			localHeight = posCloseY + m_lineThick;
				localY = posCloseY;
    		}
    		linePath.lineTo(fx, (float) localY);		// part1
    		linePath.moveTo(fx, (float) localHeight); 	// part2
    		linePath.lineTo(fx, (float) posLowY);
    		
    		
    		// One density-independent pixel. For example, at density 3 a body shorter than 3 px, a
    		// 2 px doji included, is drawn 3 px tall.
    		float minHeight = 1.0f * ChartExportAdapter.GetDeviceDensity();
    		float lfx = (float) (x + x1);
    		if((float) localHeight - (float) localY < minHeight){	// 사각형 높이가 최소 높이보다 작으면 최소 높이로 그린다.
    			float lfy = (float) localY;
    			rectPath.addRect(
    					lfx, 
    					lfy, 
    					lfx + (float) lCandleWidth, 
						lfy + minHeight, Path.Direction.CW);
    		}
    		else {
    			rectPath.addRect(
    					lfx, 
    					(float) localY, 
    					lfx + (float) lCandleWidth,
						(float) localHeight, Path.Direction.CW);
    		}

            // Today's values become the reference for the next candle's color.
            x1 += totalDist;
    		prevOpen = open;
    		prevClose = close;
    	}

		m_upCandlePath.close();
		m_dnCandlePath.close();
		m_upMinusCandlePath.close();
		m_dnPlusCandlePath.close();
		
		m_upMinusLinePath.close();
		m_upLinePath.close();
		m_dnLinePath.close();
		m_upMinusLinePath.close();
		m_dnPlusLinePath.close();

		// Bodies are drawn before wicks, so wick lines lie over the body fills.
		g.drawPath(m_upCandlePath, m_upCandleBrush);
		g.drawPath(m_dnCandlePath, m_dnCandleBrush);
		g.drawPath(m_upMinusCandlePath, m_upMinusCandleBrush);
		g.drawPath(m_dnPlusCandlePath, m_dnPlusCandleBrush);
		
		g.drawPath(m_upLinePath, m_upLineBrush);
		g.drawPath(m_dnLinePath, m_dnLineBrush);
		g.drawPath(m_upMinusLinePath, m_upMinusLineBrush);
		g.drawPath(m_dnPlusLinePath, m_dnPlusLineBrush);
	}
	

	@Override
	protected void drawSeries(Canvas g, int startIndex, int endIndex, double lCandleWidth, double lSpace) {
		// Multi-line data overrides whatever style is set.
		if(m_refChartDataManager.m_bMultiLineData){
			DrawMultiLine(g, startIndex, endIndex, lCandleWidth, lSpace);
			return;
		}

		switch(m_chartSort){
		case 2: //바차트
			DrawBarType(g, startIndex, endIndex, lCandleWidth, lSpace);
			break;
			
		case 3: // 라인
			DrawLineType(g, startIndex, endIndex, lCandleWidth, lSpace);
			break;
			
		case 4: // 라인-영역
			DrawLineAreaType(g, startIndex, endIndex, lCandleWidth, lSpace);
			break;
			
		default: // 일본식.. 기본형
			DrawJapanTypeCandle(g, startIndex, endIndex, lCandleWidth, lSpace);
			break;
		}
	}
	
	// 바차트
	protected void DrawBarType(Canvas g, int startIdx, int endIdx, double lCandleWidth, double lSpace) {

		ArrayList<Double> highList 	= m_refChartDataManager.GetDataList( ChartDataType.HIGH, 0);
		ArrayList<Double> lowList 	= m_refChartDataManager.GetDataList( ChartDataType.LOW, 0);
		ArrayList<Double> openList 	= m_refChartDataManager.GetDataList( ChartDataType.OPEN, 0);
		ArrayList<Double> closeList = m_refChartDataManager.GetDataList( ChartDataType.CLOSE, 0);
		
		ArrayList<RectF> upRects = new ArrayList<RectF>();
		ArrayList<RectF> downRects = new ArrayList<RectF>();

		int nTotalCount = closeList.size();

		for(int i=startIdx; i<=endIdx && i< nTotalCount; i++){

			double high 	= highList.get(i);
			double low 		= lowList.get(i);
			double open 	= openList.get(i);
			double close 	= closeList.get(i);
			
			double posOpenY 	= priceToPosY(open);
			double posHighY 	= priceToPosY(high);
			double posLowY 	= priceToPosY(low);
			double posCloseY 	= priceToPosY(close);
			
			// x comes from the offset within the window, so each bar sits one width plus one gap
			// past the previous one.
			double xPos = _posX + (lCandleWidth + lSpace) * (i-startIdx);
			double xMidPos = xPos + lCandleWidth/2.0D;
			double xRight = xPos + lCandleWidth + 0;

			double preClose = 0;
			
			// A bar is up only when close is strictly above the previous close. Index 0 compares
			// with itself and so always lands in the down list; for example, close 101 after 100
			// goes to upRects.
			int nPreIdx = i-1;
			if(nPreIdx < 0) nPreIdx = 0;
			if(closeList.size() > nPreIdx) preClose= closeList.get(nPreIdx);
			
			ArrayList<RectF> pRects = downRects; // 하락
			
			if(preClose < close)
				pRects = upRects; // 상승

			double posLowYNew 	= posLowY - posHighY + posHighY;
			
		    RectF openRect = new RectF((float)xPos, (float)posOpenY, (float)xMidPos, (float)posOpenY);
		    RectF lineRect = new RectF((float)xMidPos, (float)posHighY, (float)xMidPos, (float)posLowYNew);
		    RectF closeRect = new RectF((float)xMidPos, (float)posCloseY, (float)xRight, (float)posCloseY);
		    
		    pRects.add(openRect);
		    pRects.add(lineRect);
		    pRects.add(closeRect);

		}

		ChartPainter.DrawLineList(g, upRects, m_nUpThick, m_upColor);
		ChartPainter.DrawLineList(g, downRects, m_nDnThick, m_downColor);
	}
	
	// 라인
	protected void DrawLineType(Canvas g, int startIdx, int endIdx, double lCandleWidth, double lSpace) {

		ArrayList<Point> pointList1 = new ArrayList<Point>();
		ArrayList<Double> closeList = m_refChartDataManager.GetDataList( ChartDataType.CLOSE, 0);
		
		int nTotalCount = closeList.size();
		
		for(int i=startIdx; i<=endIdx && i<nTotalCount; i++){
			double close = closeList.get(i);
			
			Point pp = new Point();
			double xx = _posX + (lCandleWidth + lSpace)*(i-startIdx) + lCandleWidth/2;
			pp.x = (int)xx;
			double yy = priceToPosY(close);
			pp.y = (int)yy;
			pointList1.add(pp);
		}
		
		ChartPainter.DrawLinePath(m_nUpThick, m_upColor, g, pointList1);

	}

	/**
	 * Created on the first line-area draw and reused afterwards.
	 */
	IntersectionLineDrawer m_interDrawer;

	/**
	 * Splits the close line at the reference price m_yesterdayPrice, counting closes at or above
	 * it as up. pointListTmp holds the current one-sided segment, drawn in the up or down line
	 * color. pointListTmp2 collects every point plus the crossing points, and pointList1 holds the
	 * matching baseline points; both go to IntersectionLineDrawer for the up and down area fills.
	 */
	protected void DrawLineAreaType(Canvas g, int startIdx, int endIdx, double lCandleWidth, double lSpace) {
		if(m_interDrawer == null){
			m_interDrawer = new IntersectionLineDrawer();
		}

		ArrayList<Point> pointList1 = new ArrayList<Point>();
		ArrayList<Double> closeList = m_refChartDataManager.GetDataList( ChartDataType.CLOSE, 0);
		
		ArrayList<Point> pointListTmp = new ArrayList<Point>();
		ArrayList<Point> pointListTmp2 = new ArrayList<Point>();
		
		// The size check at 636 keeps this starting value from forcing a split before the first
		// point.
		boolean bUp = false;
		double yesterdayPrice = m_refChartDataManager.m_yesterdayPrice;
		int nTotalCount = closeList.size();
		
		int baseY = (int)priceToPosY(yesterdayPrice);
		int x = 0,y = 0;
		int prevX = 0,prevY = 0;
		
		for(int i=startIdx; i<=endIdx && i<nTotalCount; i++){
			
			double close = closeList.get(i);
			boolean bNewUp = (close >= yesterdayPrice) ? true: false;
			
			x = (int)(_posX + (lCandleWidth + lSpace)*(i-startIdx) + lCandleWidth/2);
			y = (int)priceToPosY(close);
            
            // On a side change the crossing point at baseY ends the current segment, which is
            // drawn in the old side's color. It is then reused to start the next segment, so
            // neighboring segments meet on the baseline.
            if(bUp != bNewUp && pointListTmp.size() > 0){
				LogLanrilix.d("chart", "("+prevX+","+prevY+"), ("+x+","+y+")");
				
				// 이전점과 현재점을 잇는 선이 전일가 기준선과 만나는 x 좌표
				// The crossing x is interpolated between the two points at y = baseY. For
				// (10,50) to (20,30) and baseY 40: x3 = 10 + 10*(40-50)/(30-50) = 15.
				// Points on the same pixel y cross at x.
				int x3 = (y == prevY) ? x : (int)(prevX + (float)(x - prevX) * (baseY - prevY) / (y - prevY));
				
				Point pp = new Point();
				pp.x = x3;
				pp.y = baseY;
				pointListTmp.add(pp);
				pointListTmp2.add(pp);	// 전일1우상점
				
				Point pp1 = new Point();
				pp1.x = x3;
				pp1.y = baseY;
				pointList1.add(pp1);	// 전일1하
				
				ChartPainter.DrawLinePath(m_nUpThick, bUp?m_areaLineColor:m_areaDnLineColor, g, pointListTmp);
				pointListTmp.clear();

				Point pp2 = new Point();
				pp2.x = x3;
				pp2.y = baseY;// 전일1					
				pointListTmp.add(pp2);
			}
			
			Point pp1 = new Point();
			pp1.x = x;
			pp1.y = y;
			pointListTmp.add(pp1);
			pointListTmp2.add(pp1);	// 우상점
			
			Point pp2 = new Point();
			pp2.x = x;			
			pp2.y = baseY;// 전일점
			pointList1.add(pp2);	
			
			bUp = bNewUp;			
			prevX = x;
			prevY = y;
		}
		// The last segment never meets a crossing, so it is drawn here.
		if(!pointListTmp.isEmpty()){
			// draw  line
			ChartPainter.DrawLinePath(m_nUpThick, bUp?m_areaLineColor:m_areaDnLineColor, g, pointListTmp);
		}
		
		
		// Runs after every segment line, so the area fills are painted over the lines.
		m_interDrawer.CalculatePoints(pointListTmp2, pointList1);
		m_interDrawer.DrawPaths(g, m_areaColor, m_areaDnColor);
		
		
		//전일라인과 현재가 위치 (우 하단의 전일종라인과 수평선이 그려지더)
		if(nTotalCount>1){
			
			pointListTmp.clear();
			
			// Uses the last close of all the data, not the last one in the window.
			double currentData = closeList.get(nTotalCount-1);
			
			int currentX = (int)(_posX+lCandleWidth/2);
			
			int lineColor = 0xff000000;
			if(yesterdayPrice==0){
				// When the reference is zero, the close before the last one stands in, but only
				// for the color compare. baseY keeps the position computed from zero.
				yesterdayPrice = closeList.get(nTotalCount-2);
			}
			else{				
				Point pp2 = new Point();
				pp2.x = currentX;
				pp2.y = baseY;				
				pointListTmp.add(pp2);
				
				Point pp21 = new Point();
				pp21.x = prevX;
				pp21.y = baseY;
				pointListTmp.add(pp21);
				
				ChartPainter.DrawHorLinePath(0, 1, 0xff000000, g, pointListTmp);
				
				pointListTmp.clear();
			}			
			if(currentData>yesterdayPrice){
				lineColor = m_areaLineColor;
			} else if(currentData<yesterdayPrice){
				lineColor = m_areaDnLineColor;
			}
			
			int currentY = (int)priceToPosY(currentData);
			
			Point pp3 = new Point();
			pp3.x = currentX;
			pp3.y = currentY;
			
			pointListTmp.add(pp3);
			pointListTmp.add(new Point(prevX, currentY));
			
			ChartPainter.DrawHorLinePath(1, 1, lineColor, g, pointListTmp);
		}
	}
	
	@Override
	public void CalculateData(boolean bExport) {
		
		
	}
	
	/**
	 * Draws each list as a line of thickness 2. The color comes from the data manager's color list
	 * by index, falling back to m_upColor. A list shorter than startIdx yields an empty point
	 * list.
	 */
	protected void DrawMultiLine(Canvas g, int startIdx, int endIdx, double lCandleWidth, double lSpace) {
		
		ArrayList<ArrayList<Double>> oList = m_refChartDataManager.GetMultiLineDataList();
		ArrayList<Integer> coList = m_refChartDataManager.m_colorList;
		int nSize = oList.size();
		
		for(int n=0; n<nSize; n++) {
			int nTotalCount = oList.get(n).size();
			ArrayList<Point> pointList1 = new ArrayList<Point>();
			
			for(int i=startIdx; i<=endIdx && i<nTotalCount; i++){
				double price = oList.get(n).get(i);
				
				Point pp = new Point();
				double xx = _posX + (lCandleWidth + lSpace)*(i-startIdx) + lCandleWidth/2;
				pp.x = (int)xx;
				double yy = priceToPosY(price);
				pp.y = (int)yy;
				pointList1.add(pp);
			}
			
			int color = m_upColor;
			if(coList != null && coList.size()>n) {
				color = coList.get(n);
			}
			ChartPainter.DrawLinePath(2, color, g, pointList1);
		}
	}	
	
}
