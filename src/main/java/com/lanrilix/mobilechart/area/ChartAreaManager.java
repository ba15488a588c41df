/*
 * Splits a chart container into one main price area (bound type 1) and sub-indicator areas (bound
 * type 2) stacked below it, and keeps those ChartArea views in an ordered list. setBounds must run
 * before UpdateChartAreaBound, which creates m_mainBound and m_subBound; RefreshChartAreaLayout
 * and SetMainHeight then use those bounds, so they need UpdateChartAreaBound first. The
 * Build*IndicatorsChart methods fill an area with series through SeriesBuilder, and
 * GetValueFromYPos turns a vertical pixel position back into a formatted value. SetMainHeight
 * writes height ratios into static ChartViewInfo fields, and UpdateChartAreaBound reads them back
 * when it next rebuilds the bounds.
 */
package com.lanrilix.mobilechart.area;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanrilix.mobilechart.common.ChartViewInfo;
import com.lanrilix.mobilechart.data.ChartDataManager;
import com.lanrilix.mobilechart.service.ChartServiceManager;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.util.LogLanrilix;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ChartAreaManager {
	   
	private ChartDataManager m_refChartDataManager;

	private ViewGroup _vitualContent;
	
	SeriesBuilder m_seriesBuilder; 
	
	private ChartAreaAdapter m_refChartAreaAdapter = null;

	/**
	 * Overall chart rectangle from setBounds; every height split below is taken from its height.
	 */
	private Bounds _bounds;
	private int m_nTopMargin = 0;
	/**
	 * True until UpdateChartAreaBound has built the bounds once, and set true again by
	 * ClearChartArea; while false, bounds are only rebuilt when justBoundChange is passed.
	 */
	private boolean m_bFirst = false;
	private ArrayList<ChartArea> m_chartAreaList= null;

	// 고가저가 기준으로 최대 최소 구할지
	boolean m_bUsePriceBaseMinMax = false;
	
	// Y축 종가 라벨 표시 여부
	boolean m_showYClosePriceLabel = false;
	
	/**
	 * The adapter is fetched once here, so refDataManager must not be null.
	 */
	public ChartAreaManager(ViewGroup vitualContent, ChartDataManager refDataManager) {
		m_bFirst = true;
		m_chartAreaList = new ArrayList<ChartArea>();
		_vitualContent = vitualContent;
		m_refChartDataManager = refDataManager;
		
		m_seriesBuilder = new SeriesBuilder();

		m_refChartAreaAdapter = m_refChartDataManager.GetChartAreaAdapter();
	}
	
	public void setBounds(Bounds bounds, int nTopMrgin) {
		_bounds = bounds;
		m_nTopMargin = nTopMrgin;
		m_refChartAreaAdapter.SetDeviceSize(bounds.getWidth(), bounds.getHeight());
	}
	
	public void SetUsePriceBaseMinMax(boolean bPriceMinMax) {
		m_bUsePriceBaseMinMax = bPriceMinMax;
	}
 
	public void SetShowYPriceLabel(boolean bShowYPriceLabel) {
		m_showYClosePriceLabel = bShowYPriceLabel;
	}
	
	/**
	 * The container is sized to the adapter's total width rather than the bounds width, so it can
	 * be wider than the screen. Sub areas all share m_subBound's height; its Y is reset first
	 * because the loop leaves it at the bottom of the last area. Example: main height 600 at y 0
	 * and sub height 200 put three sub areas at 600, 800 and 1000.
	 */
	public void RefreshChartAreaLayout() {
		double dTotalWidth = m_refChartAreaAdapter.GetTotalWidth();
		int nHeight = _bounds.getHeight();
		
		ViewGroup vitualContent;
		
		vitualContent = _vitualContent;
		
		int nx = _bounds.getX();
		int ny = _bounds.getY();
		
   		int totalWidth =  ((int)dTotalWidth);
   		int totalHeight =  nHeight;
   		ChartAreaManager.setFrameLayoutBounds(vitualContent, nx, ny, totalWidth, totalHeight);
   		 		
   		m_subBound.setY(_bounds.getY() + m_mainBound.getHeight());
   		 		 		
   		for (int i = 0; i < m_chartAreaList.size(); i++) {
   			ChartArea curArea = m_chartAreaList.get(i);
  	 
   			switch (curArea.GetBoundType()) {
			case 1:
		   		ChartAreaManager.setFrameLayoutBounds(curArea, m_mainBound.getX(), m_mainBound.getY(), totalWidth, m_mainBound.getHeight());
				break;
			case 2:
		   		ChartAreaManager.setFrameLayoutBounds(curArea, m_subBound.getX(), m_subBound.getY(), totalWidth, m_subBound.getHeight());
		   		m_subBound.setY(m_subBound.getY() + m_subBound.getHeight());
				break;
			} 
  		}	    
	}
	
	/**
	 * Data mode or a zero scroll width gives the main area the full height minus the top margin
	 * and the sub bound zero height. With bLimit and more than one sub area, the height splits
	 * into CHART_VIEW_PRICE_HEIGHT_MULTI plus count units: 1000 px, ratio 2.0 and 3 areas give
	 * 1000/5 = 200 per sub area and 400 for price. Otherwise price takes
	 * CHART_VIEW_PRICE_HEIGHT_PER percent: 70 of 1000 is 700, leaving 300.
	 */
	public void UpdateChartAreaBound(boolean bDataMode, boolean bLimit
			, boolean justBoundChange, int hScrollViewWidth) {
		
		int priceHeight = 0;
		int etcHeight = 0;
		
 		int nWidth = _bounds.getWidth();
		int nHeight = _bounds.getHeight();
		
		if (bDataMode || hScrollViewWidth == 0) {
			if (m_bFirst || justBoundChange) {
				priceHeight = nHeight - m_nTopMargin;
				
				m_priceSeriesHeight = priceHeight;
	   			m_mainBound = new Bounds(_bounds.getX(), _bounds.getY() + m_nTopMargin, nWidth, priceHeight);
		  		m_subBound = new Bounds(_bounds.getX(), 0, nWidth, 0);
		  		m_subBound.setY(_bounds.getY() + m_mainBound.getHeight());
			} 
			
		} else {
			int nEctAreaCnt = 0;
			for (int i = 0; i < m_chartAreaList.size(); i++) {
				ChartArea curArea = m_chartAreaList.get(i);
				if (curArea.GetBoundType() == 2) {
					nEctAreaCnt++;
				}				
			}
			
			if (bLimit && nEctAreaCnt > 1) {
				// 보조 영역이 2개 이상이면 저장된 비율로 가격 영역과 보조 영역 높이를 나눔
				
				double dPerHeight = (double) nHeight;
				double dMultiRatiho = ChartViewInfo.CHART_VIEW_PRICE_HEIGHT_MULTI;
				
				int nAreaMultiHeight = ((int)(dPerHeight / (dMultiRatiho + nEctAreaCnt)));
				
				priceHeight = nHeight - (nAreaMultiHeight*nEctAreaCnt);
				m_priceSeriesHeight = priceHeight;
				
				LogLanrilix.d("chart", "height = " + nHeight + ", price height = " + priceHeight + ", etc height = " + nAreaMultiHeight);
				
				// m_priceSeriesHeight is updated above even when the existing bounds are kept, so
				// it can differ from m_mainBound's height.
				if (m_bFirst || justBoundChange) {
					m_mainBound = new Bounds(_bounds.getX(), _bounds.getY(), nWidth, priceHeight);
					m_subBound = new Bounds(_bounds.getX(), 0, nWidth, nAreaMultiHeight);
					m_subBound.setY(_bounds.getY() + m_mainBound.getHeight() );						
				}					
				
			} else {
				if (m_bFirst || justBoundChange) {
					priceHeight = (int) (ChartViewInfo.CHART_VIEW_PRICE_HEIGHT_PER * nHeight * 0.01);
					etcHeight  = nHeight - priceHeight;
					
					LogLanrilix.d("chart", "height = " + nHeight + ", price height = " + priceHeight + ", etc height = " + etcHeight);
					
					m_priceSeriesHeight = priceHeight;
					m_mainBound = new Bounds(_bounds.getX(), _bounds.getY(), nWidth, priceHeight);
					m_subBound = new Bounds(_bounds.getX(), 0, nWidth, etcHeight);
					m_subBound.setY(_bounds.getY() + m_mainBound.getHeight() );
				}
			}				
		}
		
		// Running top edge for sub areas, starting just under the main area and growing by one sub
		// height per type 2 area.
		int nBoundIndex = _bounds.getY() + m_mainBound.getHeight();
		
   		for (int i = 0; i < m_chartAreaList.size(); i++) {
   			ChartArea curArea = m_chartAreaList.get(i);

   			switch (curArea.GetBoundType()) {
			case 1:
					curArea.setTotalBounds(m_mainBound);
				break;
			case 2:					
					m_subBound.setY(nBoundIndex);
					curArea.setTotalBounds(m_subBound);
					nBoundIndex += m_subBound.getHeight();
				break;
			} 
  		}
   		
   		m_bFirst = false;
	}

	public void CaculateAreaData(boolean bCandleMode) {     	
   		for (int i = 0; i < m_chartAreaList.size(); i++) {
   			ChartArea curArea = m_chartAreaList.get(i);
   			curArea.CalculateData(bCandleMode);
   		}
	}
	
	public void RefreshSeriesScale() {     	
   		for (int i = 0; i < m_chartAreaList.size(); i++) {
   			ChartArea curArea = m_chartAreaList.get(i);
   			curArea.calculationsScaleX();
   		}
	}
	
	public void SyncAreaMinMax() {
		for (int i = 0; i < m_chartAreaList.size(); i++) {
   			ChartArea curArea = m_chartAreaList.get(i);
	   		curArea.SyncSeriesMinMax(m_bUsePriceBaseMinMax);
   		}
	}
  
	public void SetAreaPosX(int nPosX) {
		for (int i = 0; i < m_chartAreaList.size(); i++) {
   			ChartArea curArea =  m_chartAreaList.get(i);
   			curArea.setPosX(nPosX);
   		}
	}

	/**
	 * Adds exactly one main and one sub area to the list and container without clearing earlier
	 * ones, and initialises the adapter with the main area.
	 */
	protected void BuildChartArea() {
		ChartArea newDataArea = new ChartArea(_vitualContent.getContext(), m_refChartDataManager);
		newDataArea.SetBoundType(1);		
		m_chartAreaList.add(newDataArea);
		_vitualContent.addView(newDataArea);
		
		ChartArea newETCDataArea = new ChartArea(_vitualContent.getContext(), m_refChartDataManager);
		newETCDataArea.SetBoundType(2);		
		m_chartAreaList.add(newETCDataArea);
		_vitualContent.addView(newETCDataArea);
		
		m_refChartAreaAdapter.InitAdapter(newDataArea);
	}
	
	/**
	 * Setting m_bFirst makes the next UpdateChartAreaBound rebuild the bounds from scratch.
	 */
	public void ClearChartArea() {
		_vitualContent.removeAllViews();
		m_chartAreaList.clear();
		
		m_bFirst = true;
	} 
	/**
	 * Only the first area added to an empty list becomes the main area and initialises the
	 * adapter; every later one is a sub area.
	 */
	public void AddChartArea() {

		ChartArea curArea = new ChartArea(_vitualContent.getContext(),  m_refChartDataManager);
		if (m_chartAreaList.size() == 0) {
			curArea.SetBoundType(1);
			
			m_refChartAreaAdapter.InitAdapter(curArea);
		} else {
			curArea.SetBoundType(2);
		}
		
		_vitualContent.addView(curArea);
		m_chartAreaList.add(curArea);
	}

	/**
	 * Uses the same type rule as AddChartArea but leaves the adapter alone and returns the new
	 * area so the caller can fill it.
	 */
	protected ChartArea BuildChartArea(int nSeriesId) {
		ChartArea newDataArea = new ChartArea(_vitualContent.getContext(), m_refChartDataManager);
		_vitualContent.addView(newDataArea);
		
		if (m_chartAreaList.size() == 0) {
			newDataArea.SetBoundType(1);
		} else {
			newDataArea.SetBoundType(2);
		}
		
		m_chartAreaList.add(newDataArea);
		
		return newDataArea;
	}
	
	/**
	 * heightRatio is used as the main area's pixel height and is ignored below top margin plus 10
	 * or above the total height. With one sub area, 650 of 1000 leaves 350 and stores 65 percent.
	 * With three, (1000-400)/3 = 200 each and MULTI = 1000/200 - 3 = 2.0, which
	 * UpdateChartAreaBound turns back into the same 400/200 split.
	 */
	public void SetMainHeight(boolean bMulti, int subViewCnt, float heightRatio) {
		if (heightRatio < m_nTopMargin + 10 || heightRatio > _bounds.getHeight()) return;		
		
		m_priceSeriesHeight = (int)heightRatio;
		m_mainBound.setHeight(m_priceSeriesHeight);
  		m_subBound.setY(m_priceSeriesHeight);
  		

		if (!bMulti || subViewCnt <= 1) {
			m_subBound.setHeight((int)(_bounds.getHeight() - heightRatio));   
			
			// 일반 차트 저장	
			ChartViewInfo.CHART_VIEW_PRICE_HEIGHT_PER = (int)((double)m_priceSeriesHeight*1 / (double)_bounds.getHeight()  * 100);
		} else {
			// 2개 이상일때 각 viewarea 에 동일한 dp로 계산해서 넣어줌
			double areaPerSize = (_bounds.getHeight() - heightRatio) / subViewCnt;
			
			m_subBound.setHeight((int)areaPerSize);   
			
			// 상세차트 저장	
			ChartViewInfo.CHART_VIEW_PRICE_HEIGHT_MULTI = ((double)_bounds.getHeight() / areaPerSize) - (double)subViewCnt;
		}

		
		// Every type 2 area receives the same m_subBound here, without the per-area Y offsets
		// UpdateChartAreaBound computes.
		for (int i = 0; i < m_chartAreaList.size(); i++) {
   			ChartArea curArea = m_chartAreaList.get(i);

   			switch (curArea.GetBoundType()) {
			case 1:
				curArea.setTotalBounds(m_mainBound);
				break;
			case 2:	
				curArea.setTotalBounds(m_subBound);
				break;
			} 
  		}		
	}
	
	/**
	 * The cast requires the view's layout params to be FrameLayout.LayoutParams; position is
	 * expressed as left and top margins with top gravity.
	 */
	public static void setFrameLayoutBounds(View view, int x, int y, int width, int height) {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
	
		layoutParams.gravity = Gravity.TOP;
		view.setLayoutParams(layoutParams);
		view.requestLayout();
	}
	
	/**
	 * An index outside the list is ignored. Selected indicators other than "no_select" are added
	 * first, "custom_vol_at_price" with an extra 0 argument, then the chosen trade-price chart,
	 * then the grid with the close-price label flag.
	 */
	public void BuildPriceIndicatorsChart(int nAreaIndex, ChartIndicator selTradePriceChart, ArrayList<ChartIndicator> priceItemList) {

		if (nAreaIndex >= 0 && nAreaIndex < m_chartAreaList.size()) {
			ChartArea  area = m_chartAreaList.get(nAreaIndex);
			
	    	area.ClearSeries();
	     	    	
			for (int i = 0; i < priceItemList.size(); i++) {
		    	ChartIndicator curItem = priceItemList.get(i);
		    	if (curItem.isSelected && !curItem.itemID.equals("no_select")) {
		    		if (curItem.itemID.equals("custom_vol_at_price")) {
		    			m_seriesBuilder.AddSeriesBySettingData(area, curItem, 0);
		    		}else {
		    			m_seriesBuilder.AddSeriesBySettingData(area, curItem);
		    			
		    		}
		    	}
			}
			m_seriesBuilder.AddSeriesBySettingData(area, selTradePriceChart);
			
			m_seriesBuilder.AddDefaultGriedSeries(area, true, m_showYClosePriceLabel);			
		}
	}

	/**
	 * Adds only the ndx1-th selected indicator, counting from 0: with A, B and C selected and ndx1
	 * 1, only B is added. If ndx1 exceeds the selected count, only the grid is added.
	 */
	public void  BuildSubIndicatorsChart(int nAreaIndex, ArrayList<ChartIndicator> subItemList, int ndx1) {
		
		if (nAreaIndex >= 0 && nAreaIndex < m_chartAreaList.size()) {
			ChartArea  area = m_chartAreaList.get(nAreaIndex);
			
	    	area.ClearSeries();
			
	    	int nIndex = 0;
			
			for (int i = 0; i < subItemList.size(); i++) {

		    	ChartIndicator curItem = subItemList.get(i);
		    	if (curItem.isSelected && !curItem.itemID.equals("no_select")) {
		    		if (ndx1 <= nIndex) {
		    			m_seriesBuilder.AddSeriesBySettingData(area, curItem);
		    			break;
		    		}
		    		nIndex++;
		    	} 
			} 		
    	
			m_seriesBuilder.AddDefaultGriedSeries(area, false, false);
		}
	}
	
    /**
     * Stops at the first item whose itemName matches, and adds it only if it is selected; without
     * a match only the grid is added.
     */
    public void BuildSubIndicatorsChart(int nAreaIndex, ArrayList<ChartIndicator> subItemList, String itemName) {
		
		if (nAreaIndex >= 0 && nAreaIndex < m_chartAreaList.size()) {
			ChartArea  area = m_chartAreaList.get(nAreaIndex);
			
	    	area.ClearSeries();
			
	    	for (int i = 0; i < subItemList.size(); i++) {
		    	ChartIndicator curItem = subItemList.get(i);
		    	if (!itemName.equals(curItem.itemName)) {
		    		continue;
		    	} else {
			    	if (curItem.isSelected && !curItem.itemID.equals("no_select")) {
		    			m_seriesBuilder.AddSeriesBySettingData(area, curItem);
			    	}
			    	break;
		    	}
			} 		
  	
			m_seriesBuilder.AddDefaultGriedSeries(area, false, false);
		}
	}
	
	/**
	 * Returns the live list, so changes made by the caller change this manager's areas.
	 */
	public ArrayList<ChartArea> GetChartAreaList() {
		return m_chartAreaList;
	}
	
	
	private int m_priceSeriesHeight;
	public int GetPriceSeriesHeight() {
		return m_priceSeriesHeight;
	}
	

	
	protected Bounds m_mainBound;
	protected Bounds m_subBound;
 
	/**
	 * Walks the areas to find the one containing nYPos, then interpolates linearly over its data
	 * height: top 0, max 110, min 90, data height 200 and y 50 give 110 - 50*0.1 = 105. Integer
	 * format applies only to stock prices hit in the main area, because passing any sub area
	 * clears the flag. If no area matches, 0 is formatted.
	 */
	public String GetValueFromYPos(float nYPos) {
		double dy = 0.0f;
		ChartServiceManager.ChartServiceSort sort = m_refChartDataManager.GetChartServieSort();
		// 주식의 가격 영역만 정수 형식으로 표시
		boolean bIntegerFormat = (sort == ChartServiceManager.ChartServiceSort.STOCK);
		
		int mainAreaHeight = 0;
		int areaTop = 0;
		for (int i = 0; i < m_chartAreaList.size(); i++) {
			ChartArea curArea = m_chartAreaList.get(i);
			if (curArea != null) {
				Bounds dataAreaBounds = curArea.GetDataAreaBounds();
				if (dataAreaBounds != null) {
					int dataAreaHeight = dataAreaBounds.getHeight();
					int areaHeight = curArea.GetTotalBounds().getHeight();
					
					if (curArea.GetBoundType() == 1) {
						mainAreaHeight = areaHeight;
					} else {
						// The second area starts at the main height; each later area's top is the
						// previous top plus its own height, which lines up when sub areas share
						// one height.
						if (i == 1) {
							areaTop = mainAreaHeight;
						} else {
							areaTop += areaHeight;
						}
						bIntegerFormat = false;
					}
					
					if (nYPos >= areaTop && areaHeight + areaTop >= nYPos) {
						double maxValue = curArea.getMaxValue();
						dy = maxValue - ((nYPos - areaTop) * ((maxValue - curArea.getMinValue()) / ((double)dataAreaHeight)));
						break;
					}
				}
			}
		 }
		
		if (sort == ChartServiceManager.ChartServiceSort.INDEX) {
			return m_refChartDataManager.GetIndexCommaValue(dy);
		}
		// Example: 12345.6 formats as "12,346" in integer form and "12,345.60" otherwise.
		DecimalFormat df = bIntegerFormat ? new DecimalFormat("###,###,###,###") : new DecimalFormat("###,###,##0.00");
		return df.format(dy);
	}
}
