/*
 * Hosts a chart inside a horizontal scroll view and coordinates its data, layout and input. One
 * ChartDataManager is shared by the area adapter, the service manager and the area manager. Data
 * arrives either from the service manager or, for area charts, copied from MultiChartView lists by
 * SetDataArray. UpdateChartManager then recomputes min/max, layout and scroll position and
 * notifies the IChartDataUpdate target. The scroll view calls back here for scroll, long press,
 * zoom and touch, while the flags _isChartRefresh, m_isChartBuild, m_bChangingArea and
 * m_bNeedUpdate decide which of these callbacks redraw, defer or fetch more data.
 */
package com.lanrilix.mobilechart;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanrilix.mobilechart.area.Bounds;
import com.lanrilix.mobilechart.area.ChartArea;
import com.lanrilix.mobilechart.area.ChartAreaAdapter;
import com.lanrilix.mobilechart.area.ChartAreaManager;
import com.lanrilix.mobilechart.common.ChartDateType;
import com.lanrilix.mobilechart.controller.CustomHorizontalScrollView;
import com.lanrilix.mobilechart.controller.CustomeHorizontalScrollViewListener;
import com.lanrilix.mobilechart.data.ChartDataManager;
import com.lanrilix.mobilechart.multi.MultiChartView;
import com.lanrilix.mobilechart.service.ChartBaseService;
import com.lanrilix.mobilechart.service.ChartServiceManager;
import com.lanrilix.mobilechart.setting.ChartEnvManager;
import com.lanrilix.mobilechart.setting.ChartSetting;
import com.lanrilix.mobilechart.setting.indicator.ChartIndicator;
import com.lanrilix.util.LogLanrilix;

import java.util.ArrayList;

/**
 * Registers itself as the scroll view's listener in the constructor, so every scroll, long-press,
 * zoom and touch on the chart is routed into the methods below.
 */
public class ChartManager implements CustomeHorizontalScrollViewListener{
	/**
	 * Only the initial value of m_isMultiMode; initialize overwrites it with its argument.
	 */
	public static final boolean IS_MULTY_INDICATOR_MODE = false;
	// 스크롤 제어
	private boolean _isChartRefresh = false;
	/**
	 * Read by SetScrollPos("FIRST"), so SetChartViewBound has to run before the first build or
	 * that path dereferences null.
	 */
	private Bounds _bounds;
	/**
	 * Data count at the last build or continuation request; UpdateModifiedEndIndexPos shifts the
	 * end index by the growth since then.
	 */
	private int m_oldDataNum = 0;
	// 영역 멀티모드
	private boolean m_bChangingArea = false;
	private boolean m_bNeedUpdate = false;
	// 종목정보
    private String m_itemCode = "TESTCODE";
    private String m_itemName = "TESTNAME";
    
	// 송수신 제어
	public int m_chartID;
	private IChartDataUpdate m_refUpdateTarget = null;
	
	/**
	 * False makes the next UpdateChartManager take the first-build path (end index reset, scroll
	 * to the right end); true makes it an incremental update. Fresh requests, initialize and
	 * NextSubIndexView set it false, while a continuation request sets it true so appended data
	 * keeps the view.
	 */
	private boolean m_isChartBuild;
	
	private ChartServiceManager.ChartServiceSort m_currentServiceSort = ChartServiceManager.ChartServiceSort.STOCK;
	
	// 조회관련
	private ChartDateType m_selectedDateType = ChartDateType.DAY; // 조회단위 선택값
	private int m_currentDateRange = 1; // 조회단위 선택값
	
	/**
	 * Only reset to 0 here, by ClearOldChartData.
	 */
	public int m_receivedRPNum = 0;
	
	// 버퍼, 구조체
	private ChartDataManager m_chartDataManager = null;
	
	/**
	 * Its child count is the test UpdateChartManager uses to treat the chart as removed.
	 */
	private ViewGroup m_parentView;

	/**
	 * Source of the status flags (area, compare, multi, orientation) and of the raw lists
	 * SetDataArray copies.
	 */
	private MultiChartView m_refMultiChartView;
	
	private CustomHorizontalScrollView m_bgScrollView;    
	private FrameLayout m_mainScreenView;
	
	// 상하단 지표
	private ChartIndicator m_refPriceIndicator;
	private ArrayList<ChartIndicator> m_refPriceIndicatorList;
  	private ArrayList<ChartIndicator> m_refSubIndicatorList;
  	
	// 멀티모드 구분
	public boolean m_isMultiMode = IS_MULTY_INDICATOR_MODE;
	/**
	 * Cached result of the last GetValidSubIndicatorList call; used for area layout and for
	 * wrap-around in GetNextIndicatorNum.
	 */
	private int m_validIndicatorCount = 0;
	/**
	 * Index of the sub indicator shown when one sub area is used; restored and saved under
	 * view-info key 2.
	 */
	private int m_currentIndicatorNum = 0;
	
	// 크기조절
	private boolean m_bDrawFlag = true;
    // 확대/축소 시 MultiChartView로 이벤트 전달을 위한 인터페이스
    private IChartZoomChange m_zoomCallback = null;

	// 환경설정
	public ChartEnvManager m_chartEnvManager;
	
	private ChartAreaAdapter m_chartAreaAdapter;
	private ChartServiceManager m_serviceManager;
	private ChartAreaManager m_chartAreaManager;
	
    /**
     * Does nothing without a callback; with one, it also stores the new visible count in the
     * settings, keyed by orientation, but only for a plain chart that is neither an area chart nor
     * in multi mode.
     */
    private void SendZoomEvent(int nZoom) {
        if(m_zoomCallback!=null) {
            m_zoomCallback.ZoomChanged(nZoom);
            
            if(m_refMultiChartView.m_refChartViewStatus.isAreaChart==false && m_refMultiChartView.m_refChartViewStatus.isMultiMode==false){
            	m_chartEnvManager.SetVisibleCount(m_refMultiChartView.m_refChartViewStatus.isLandScape, nZoom);
            }
        }
    }

	/**
	 * Builds scroll view, frame and the four collaborators; the same ChartDataManager instance is
	 * handed to the adapter, service manager and area manager so they all see one data set.
	 */
	public ChartManager(ViewGroup parentView, MultiChartView chart) {
		m_parentView = parentView;
		m_refMultiChartView = chart;
		
		Context vContext = m_parentView.getContext();
		m_bgScrollView = new CustomHorizontalScrollView(vContext);
		m_bgScrollView.onScrollListener(this);
	
		m_mainScreenView = new FrameLayout(vContext);
		
		FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		
		mainLayoutParams.gravity = Gravity.TOP;
		
		// The frame fills the scroll view and is where ChartAreaManager places its areas.
		m_bgScrollView.addView(m_mainScreenView, mainLayoutParams);
		
		//환경정보
		m_chartEnvManager = ChartSetting.GetChartEnvManager(vContext);
		// 어댑터 생성
        m_chartAreaAdapter = new ChartAreaAdapter();
        m_chartDataManager = new ChartDataManager(this);
        m_chartAreaAdapter.SetChartDataMgr(m_chartDataManager);
        
        // The adapter is given MINUTE here while m_selectedDateType starts as DAY;
        // SetChartDateType later sets both together.
        m_chartAreaAdapter.SetChartDateType(ChartDateType.MINUTE);
        m_chartAreaAdapter.SetChartDateType(m_currentDateRange);
        			
        m_serviceManager = new ChartServiceManager();
        m_serviceManager.SetChartDataManager(m_chartDataManager);
        
        m_chartAreaManager = new ChartAreaManager(m_mainScreenView, m_chartDataManager);
        
        m_bChangingArea = false;
        m_bNeedUpdate = false;
    }
	
	public ChartAreaAdapter GetChartAreaAdapter(){
		return m_chartAreaAdapter;
	}
		
	public void SetChartActivity(IChartDataUpdate baseActivity){
		m_refUpdateTarget = baseActivity;
	}
	
	public void SetItemCode(String itemCode) {
		m_itemCode = itemCode;
	}
	
	public void SetItemName(String itemName) {
		m_itemName = itemName;
	}
	
	public ChartServiceManager.ChartServiceSort GetChartServieSort(){
		return this.m_currentServiceSort;
	}

	public void SetCurrentService(ChartServiceManager.ChartServiceSort serviceSort) {
		m_currentServiceSort = serviceSort;
		m_serviceManager.ChangeService(serviceSort, m_chartEnvManager);
	}
	
	public void SetDateRange(int nRange) {
		m_currentDateRange = nRange;
		m_chartAreaAdapter.SetChartDateType(m_currentDateRange);
	}
	
	/**
	 * Fills the data manager from MultiChartView's in-memory lists instead of the network. It runs
	 * only for area charts (via RequestCurrentChartData). Compare charts take multi-series data.
	 * Otherwise each close price is added with its date: for DAY, WEEK, MONTH or YEAR the date
	 * goes in the second argument with "0" in the third, and other types swap the two. For 3 close
	 * prices, three AddPriceRawData calls are made.
	 */
	protected void SetDataArray(){
		
		boolean isNumeric = true;
		
		if(m_refMultiChartView.m_refChartViewStatus.isCompareChart == true){
			m_chartDataManager.AddMultiRawData(true, m_refMultiChartView.m_dateList,
					m_refMultiChartView.m_multiDataList);
		}
		else{
			// The loop count comes from the close price list, so m_dateList must hold at least as
			// many entries.
			int nSize = m_refMultiChartView.m_closePriceList.size();
			if (m_refMultiChartView.m_currentDateType == ChartDateType.DAY
					|| m_refMultiChartView.m_currentDateType == ChartDateType.WEEK
					|| m_refMultiChartView.m_currentDateType == ChartDateType.MONTH
					|| m_refMultiChartView.m_currentDateType == ChartDateType.YEAR) {
				for (int j = 0; j < nSize; ++j) {
					m_chartDataManager.AddPriceRawData(isNumeric,
							m_refMultiChartView.m_dateList.get(j), "0",
							m_refMultiChartView.m_closePriceList.get(j));
				}
				m_chartDataManager.m_bShowCurrentDiff = false;
			} else {
				for (int j = 0; j < nSize; j++) {
					m_chartDataManager.AddPriceRawData(isNumeric, "0",
							m_refMultiChartView.m_dateList.get(j),
							m_refMultiChartView.m_closePriceList.get(j));
				}
				m_chartDataManager.m_bShowCurrentDiff = true;
			}
		}	

		m_chartDataManager.m_nDecimal = m_refMultiChartView.m_decimalPoint;
		m_chartDataManager.SetColorList(m_refMultiChartView.m_colorList);
		// Must be set before UpdateChartManager, which returns without drawing while it is false.
		m_chartDataManager.m_dataUpdateFinished = true;
		m_chartDataManager.SetYesterdayData(m_refMultiChartView.m_yesterdayPrice);
		UpdateChartManager();
	}
	
	/**
	 * Returns silently while the previous response is incomplete. Area charts are filled locally.
	 * Others configure the service with item, date type, cycle range, multi flag and a count-based
	 * request sized to the visible range, then send a fresh (non-continuation) request.
	 * m_isChartBuild is cleared so the response triggers the first-build path.
	 */
	public void RequestCurrentChartData() {
		LogLanrilix.d("차트데이터 요청합니다.");
		if (m_serviceManager == null || !m_serviceManager.IsCompleteRp()) {
			return;
		}
		
		m_chartDataManager.m_itemName = m_itemName;
		m_chartDataManager.m_itemCode = m_itemCode;
		m_chartDataManager.m_dateType = m_selectedDateType;	
		
		if(m_refMultiChartView.m_refChartViewStatus.isAreaChart == true){
			SetDataArray();
		}
		else{
			m_serviceManager.SetItemCode(m_itemCode);
			m_serviceManager.SetChartDateType(m_selectedDateType);
			m_serviceManager.SetCycleRange(m_currentDateRange);
			
			boolean isMulti = false;
	        if (m_refMultiChartView != null)
	        	isMulti = m_refMultiChartView.m_refChartViewStatus.isMultiMode;
	        
	        m_serviceManager.SetMulti(isMulti);

			m_serviceManager.SetRequestType(ChartBaseService.REQUEST_TYPE.COUNT_BASE, m_chartAreaAdapter.GetVisibleDataRange());
			m_serviceManager.SetShowTodayData(m_chartEnvManager.GetUseMinTickToday()); // 당일데이터 보내야하는지 여부
			m_serviceManager.SetSujungFlag(m_chartEnvManager.GetUseStockModVal());
			m_serviceManager.SetGapbojungFlag(m_chartEnvManager.GetUseGapModification());
			m_serviceManager.RequestChartData(false);
			
	        m_isChartBuild = false; // 일단 false
		}
	}
	
	/**
	 * Area charts have no real-time request; they only redraw from the current data.
	 */
	public void RequestRTSChartData(boolean bCurrentPrice) {
		if( m_refMultiChartView.m_refChartViewStatus.isAreaChart == true ){
			UpdateChartManager();
			return;
		}
		LogLanrilix.d("RTS 요청합니다." + bCurrentPrice);
		if (m_serviceManager == null) {
			return;
		}
		m_serviceManager.RequestRTSChartData(bCurrentPrice);
	}

	public int GetReceivedRPNum() {
		return m_receivedRPNum;
	}

	/**
	 * Resets the received counter, the service's buffered data and the data manager lists together
	 * so no stale rows survive a new query.
	 */
	public void ClearOldChartData() {
		m_receivedRPNum = 0;
		m_serviceManager.ResetChartData();
		m_chartDataManager.ClearDataList();
	}

	/**
	 * Stores a new Bounds built from the argument's values and passes it, with nWidth, to the area
	 * manager.
	 */
	public void SetChartViewBound(Bounds boundInfo, int nWidth) {
        int nX = boundInfo.getX();
        int nY = boundInfo.getY();
        int nW = boundInfo.getWidth();
        int nH = boundInfo.getHeight();

        _bounds = new Bounds(nX, nY, nW, nH);
        m_chartAreaManager.setBounds(_bounds, nWidth);
    }

	public void SetIsChartBuild(boolean isChartBuild) {
		m_isChartBuild = isChartBuild;
	}

	public void SetChartDateType(ChartDateType dateType) {
		m_selectedDateType = dateType;
		m_chartAreaAdapter.SetChartDateType(dateType);
	}
	
	public ChartDateType GetChartDateType(){
		return m_chartAreaAdapter.GetChartDateType();
	}

	public CustomHorizontalScrollView GetChartView() {
		return m_bgScrollView;
	};

	public String GetValueFromYPos(float fPosY) {
		return m_chartAreaManager.GetValueFromYPos(fPosY);
	}
	
	public ChartDataManager GetChartDataManager(){
		return m_chartDataManager;
	}

	/****
	 * 하단지표설정만 하단에서 작동함 상,하단지표 모두 환경에서 설정됨
	 */
	public void initialize(boolean bMulti) {
		// LoadSettingData has to come first because the build reads the indicator references and
		// m_currentIndicatorNum that it loads.
		m_isMultiMode = bMulti;
		LoadSettingData();
		BuildChartAreaAndSetData(m_currentIndicatorNum);
		m_isChartBuild = false; // 일단 false
	}
	
	/**
	 * Clears all areas, then adds area 0 for price indicators. In single mode, when
	 * m_bMultiSubSeries is false, one area at index 1 shows the sub indicator at
	 * nSubIndicatorIndex. Otherwise one area is added per valid indicator, and area i is built
	 * from list index i-1: with 3 valid indicators, areas 1–3 use list entries 0–2.
	 */
	private void BuildChartAreaAndSetData(int nSubIndicatorIndex){
		m_chartAreaManager.ClearChartArea();
		
		// 가격 지표 생성
        m_chartAreaManager.AddChartArea();
        m_chartAreaManager.SetShowYPriceLabel(m_chartEnvManager.GetUseYClosePriceView());
        m_chartAreaManager.SetUsePriceBaseMinMax(m_chartEnvManager.GetUsePriceBaseMinMax());
        m_chartAreaManager.BuildPriceIndicatorsChart(0, m_refPriceIndicator, m_refPriceIndicatorList);
        
        if (m_isMultiMode == false) {
            // 하단 지표 생성
            m_refSubIndicatorList =  m_chartEnvManager.GetSubIndicatorList();
            
            if (GetValidSubIndicatorList() > 0){
            	if(m_chartEnvManager.m_bMultiSubSeries == false){	
                    m_chartAreaManager.AddChartArea();
                    m_chartAreaManager.BuildSubIndicatorsChart(1, m_refSubIndicatorList, nSubIndicatorIndex);
                }
                else{
                    for (int i = 1; i <= GetValidSubIndicatorList(); i++) {
                        m_chartAreaManager.AddChartArea();
                        m_chartAreaManager.BuildSubIndicatorsChart(i, m_refSubIndicatorList, i-1);
                    }
                }
            }
		}
	}
	
	/**
	 * Rebuilds area 1 only and adds no area, so it relies on area 1 having been created by
	 * BuildChartAreaAndSetData.
	 */
	private void ChangeSubIndicator(int nSubIndicatorIndex){
		// 하단 지표 생성
		if (m_isMultiMode == false) {
	        m_refSubIndicatorList =  m_chartEnvManager.GetSubIndicatorList();
	        if (GetValidSubIndicatorList() > 0){
	        	m_chartAreaManager.BuildSubIndicatorsChart(1, m_refSubIndicatorList, nSubIndicatorIndex);
	        }
	    }
	}

	/**
	 * Counts entries that are selected and whose itemID is not "no_select", caching the count for
	 * later layout. A null list gives 0. Example: 4 entries with 2 selected, one of them
	 * "no_select", gives 1.
	 */
	private int GetValidSubIndicatorList() {
		int nCount = 0;
		if (m_refSubIndicatorList != null) {
			for (int i = 0; i < m_refSubIndicatorList.size(); i++) {
				ChartIndicator item = m_refSubIndicatorList.get(i);
				if (item.isSelected == true && item.itemID.equals("no_select") == false)
					nCount++;
			}
		}
		m_validIndicatorCount = nCount;
		return m_validIndicatorCount;
	}
	
	/**
	 * Returns the cached count without recounting, so it reflects the last build or sub-indicator
	 * change.
	 */
	public int GetValidSubIndicatorCount(){
		return m_validIndicatorCount;
	}
	
	/****
	 * 차트하단 지표 인덱스 작업
	 * 
	 * @return int
	 */
	public int GetNextIndicatorNum() {
		// Cycles through the valid indicators: with a count of 3 the sequence is 0, 1, 2, 0. The
		// new index is saved under the same key LoadSettingData reads, so it survives a reload.
		if (m_currentIndicatorNum == (m_validIndicatorCount - 1))
			m_currentIndicatorNum = 0;
		else {
			m_currentIndicatorNum++;
		}
		m_chartEnvManager.SetLastViewInfo(2, m_currentIndicatorNum);
		return m_currentIndicatorNum;
	}

	/**
	 * In multi mode the sub-indicator list is left as it was; the price indicators and last shown
	 * index are always reloaded, and the preview count is reset to 0.
	 */
	private void LoadSettingData(){
        // 가격 정보 설정
        m_refPriceIndicator = m_chartEnvManager.GetPriceIndicator();
        m_refPriceIndicatorList = m_chartEnvManager.GetPriceIndicatorList();
        
        if (m_isMultiMode == false) {
            // 서브 지표 설정값 불러오기
            m_refSubIndicatorList =  m_chartEnvManager.GetSubIndicatorList();
        }
        m_currentIndicatorNum = m_chartEnvManager.GetLastViewInfo(2);
        
        m_chartDataManager.SetPreviewCount(0);
	}
	
	public boolean getDrawFlag() {
		return m_bDrawFlag;
	}
	
	public void UpdateChartManager() {
		if ( m_chartDataManager == null ){
			return;
		}
		// A parent with no children is treated as removed. Only a real-time request is sent,
		// except for an area chart, and nothing is drawn.
		if (m_parentView != null && m_parentView.getChildCount() <= 0 ) {
			LogLanrilix.d("[지워진 것으로 보입니다.] 실시간 SBC를 보냅니다.");
			if (m_refMultiChartView.m_refChartViewStatus.isAreaChart == false) {
				RequestRTSChartData(false);
			}
			return;
		}
		if (m_bDrawFlag == false) {
			return;
		}
		if (m_chartDataManager.m_dataUpdateFinished == false) {
			// 업데이트 중 그리는 것을 방지해야 해서(null오류 방지)
			return;
		}
		
		LogLanrilix.d("chart", "UpdateChartManager.." + m_isChartBuild);
		// First build: with _isChartRefresh held false, min/max are computed as a first load, the
		// end index is reset to the last data slot, layout is redone and the view scrolls to the
		// right end. The target is then told a full update finished (false).
		if (m_isChartBuild == false) {
			// 1. 처음 생성
			m_bNeedUpdate = false; // 애니메이션 시 한번만 바꾸기 위해서
			_isChartRefresh = false;
			CaculateAreaData(true); // 데이터 최대, 최소 계산
			
			ClearDataIndex();
			RefreshChartAreaLayout(); // 사이즈 재 계산
			SetScrollPos("FIRST");
			_isChartRefresh = true;
			m_isChartBuild = true;
			
			GetChartView().invalidate();
			UpdateCurrentUI(false);
		} else {
			// 2. 데이터 업데이트
			if( m_bChangingArea == false ){
				m_bNeedUpdate = false;			// 애니메이션 시 한번만 바꾸기 위해서
				_isChartRefresh = false;
				CaculateAreaData(false); // 데이터 최대, 최소 계산
				
				RefreshChartAreaLayout(); // 사이즈 재 계산
				_isChartRefresh = true;
				UpdateModifiedEndIndexPos();		// 데이터 번호 세팅
				GetChartView().invalidate();	
				UpdateCurrentUI(true);
			}
			else{
				// While an area divider is being dragged, the update is deferred. ChartOnTouch
				// handles the pending flag on ACTION_UP by running the update.
				m_bNeedUpdate = true;
			}
		}
	}
	
	// 이 전 스크롤 위치를 유지한다.
	private void UpdateChartManagerWithKeepingScrollPos() {
		// Unlike UpdateChartManager, this skips the data-finished check and target notification,
		// and restores the horizontal scroll offset captured before the layout recomputes widths.
		if ( m_chartDataManager == null ){
			return;
		}
		if (m_bDrawFlag == false) {
			return;
		}
		_isChartRefresh = false;
		CaculateAreaData(false); // 데이터 최대, 최소 계산

		int nScrollPosXBack = m_bgScrollView.getScrollX();
		RefreshChartAreaLayout(); // 사이즈 재 계산
		_isChartRefresh = true;
		SetScrollPos(nScrollPosXBack, 0);
		GetChartView().invalidate();
	}
	
	/****
	 * 업데이트 시, 늘어난 데이터 수만큼 차트의 끝 인덱스값을 증가시킨다
	 */
	private void UpdateModifiedEndIndexPos(){
		// Example: 100 rows at the last build, 105 now and an end index of 99 give a new end index
		// of 104, keeping the same latest rows in view.
		int nPosChange = m_chartDataManager.GetChartDataSize() - m_oldDataNum;
		int nIndex = m_chartAreaAdapter.GetEndDataIndex();
		m_chartAreaAdapter.SetEndDataIndex(nIndex + nPosChange);
		m_oldDataNum = m_chartDataManager.GetChartDataSize();
		SetScrollPos(m_chartAreaAdapter.GetEndBaseScrollPosX(), 0);
	}
	
	/**
	 * Differs from RefreshChartAreaLayout by passing true as the third bound argument and skipping
	 * SyncAreaMinMax; used only by changeSize.
	 */
	private void UpdateViewPortArea(){
		m_chartAreaManager.UpdateChartAreaBound(m_refMultiChartView.m_refChartViewStatus.isMultiMode, m_chartEnvManager.m_bMultiSubSeries, true, m_validIndicatorCount);
		m_chartAreaManager.RefreshSeriesScale();
		m_chartAreaManager.RefreshChartAreaLayout();
	}

	private void CaculateAreaData(boolean bFirstLoad) {
		m_chartAreaManager.CaculateAreaData(bFirstLoad);
	}

	/*********
	 * 초기 인덱스 설정 및 업데이트시 사용하는 갯수
	 */
	private void ClearDataIndex() {
		
		// Points the end index at the last slot including preview slots: 50 rows with preview 0
		// give 49, and an empty set gives -1, clamped to 0.
		int nEndIndex =  m_chartDataManager.GetChartDataSize()
				+ m_chartDataManager.GetPreviewCount() - 1;
		if (nEndIndex < 0)
			nEndIndex = 0;
		m_chartAreaAdapter.SetEndDataIndex(nEndIndex);
		m_oldDataNum = m_chartDataManager.GetChartDataSize();
	}

	/***
	 * 스크롤 포지션에 따른 인덱스 위치 수정
	 * 
	 * @param scrollX
	 * @return 데이터가 없으면 false
	 */
	private boolean UpdateDataIndexByScroll(int scrollX) {
		// Returns false without touching indices on empty data; the scroll callback ignores the
		// result.
		if (m_chartDataManager.GetChartDataSize() <= 0)
			return false;

		m_chartAreaAdapter.ResetIndexWithScrollPos(scrollX);
		m_chartAreaManager.SyncAreaMinMax(); // xl, xr, viewml, viewmr
		
		m_chartAreaManager.SetAreaPosX(scrollX);

		return true;
	}

	/**
	 * Runs bounds, min/max sync, series scale and layout in this order on every build and update
	 * path.
	 */
	private void RefreshChartAreaLayout() {
		m_chartAreaManager.UpdateChartAreaBound(m_refMultiChartView.m_refChartViewStatus.isMultiMode, m_chartEnvManager.m_bMultiSubSeries, false, m_validIndicatorCount);
		m_chartAreaManager.SyncAreaMinMax();
		m_chartAreaManager.RefreshSeriesScale();
		m_chartAreaManager.RefreshChartAreaLayout();
	}

	/**
	 * "FIRST" scrolls so the right end is visible: a total width of 2000 and a view width of 800
	 * give x = 1200. "LAST" goes to 0, and any other string is ignored.
	 */
	private void SetScrollPos(String scrollPosType) {
		if (scrollPosType.equals("FIRST")) {
			double totalWidth = m_chartAreaAdapter.GetTotalWidth();
			double dataViewWidth = _bounds.getWidth();
			SetScrollPos((int) (totalWidth - dataViewWidth), 0);
		} else if (scrollPosType.equals("LAST")) {
			SetScrollPos(0, 0);
		}
	}
	
	private void SetScrollPos(final int x, final int y) {
		// The position is recorded in the scroll view before scrolling to it.
		m_bgScrollView.SetLastScrollPosX(x);
		m_bgScrollView.scrollTo(x, y);
	}

	@Override
	public void onScrollChangeCustomeHorizontal(int scrollX, int scrollY) {

		if (_isChartRefresh) {
			UpdateDataIndexByScroll(scrollX);
			
			m_bgScrollView.SetLastScrollPosX(scrollX);
			
			// Reaching the left edge is the trigger for loading older data.
			if( scrollX <= 0){
				RequestContinueCurrentChartData();
			}
		}
	}

	/****
	 * 차트 스크롤시 더 보여줄 데이터가 부족한 경우
	 */
	private void RequestContinueCurrentChartData() {
		// Bails out for area charts, missing managers, empty data, an incomplete previous
		// response, a visible range already equal to all rows plus preview, or no more data on the
		// server. The has-more flag is cleared before sending, so further left-edge scrolls are
		// refused here until it is set true again.
		if( m_refMultiChartView.m_refChartViewStatus.isAreaChart == true ){
			return;
		}
		if (m_serviceManager == null || m_chartDataManager == null) {
			return;
		}
		if (m_chartDataManager.GetChartDataSize() <= 0) {
			return;
		}
		if (!m_serviceManager.IsCompleteRp()) {
			return;
		}
		
		if( m_chartAreaAdapter.GetVisibleDataRange() == (m_chartDataManager.GetChartDataSize()
				+ m_chartDataManager.GetPreviewCount()) ){
			return;
		}
		
		if( !m_serviceManager.GetHasMoreData()){
			return;
		}
		LogLanrilix.d("차트데이터 요청합니다.(연속)");
		m_serviceManager.SetHasMoreData(false);
		
		m_serviceManager.SetItemCode(m_itemCode);
		m_serviceManager.SetChartDateType(m_selectedDateType);
		m_serviceManager.SetCycleRange(m_currentDateRange);

		m_serviceManager.SetRequestType(ChartBaseService.REQUEST_TYPE.COUNT_BASE, 0);
		m_serviceManager.SetShowTodayData(m_chartEnvManager.GetUseMinTickToday()); // 당일데이터 보내야하는지 여부
		m_serviceManager.RequestChartData(true);
		
		// Saving the count now and setting m_isChartBuild true makes the response go through the
		// incremental path, shifting the end index by exactly the rows added.
		m_oldDataNum = m_chartDataManager.GetChartDataSize();
		
        m_isChartBuild = true;
		
	}
	
	/**
	 * Lets a caller set the current size as the baseline, so the next incremental update does not
	 * move the end index.
	 */
	public void KeepCurrentDataNumAsOldDataNum(){
		m_oldDataNum = m_chartDataManager.GetChartDataSize();
	}
	
	// ////////////////////////////////////////////////////
	// ////////controller 관련 commander////////////
	// ////////////////////////////////////////////////////
	@Override
	public void onLongPressCustomeHorizontal(int nAction, float x, float y) {
		// Down and move show the data at the index under x. Up, outside and a second pointer hide
		// it and clear _isChartRefresh, so scrolls are ignored until the next ChartOnTouch.
		switch (nAction) {
		
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int nRealIndex = m_chartAreaAdapter.GetXPosIndex(x);
			if( m_refUpdateTarget != null ){
				m_refUpdateTarget.OnChartDataView(true, nRealIndex, x, y);
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_POINTER_2_DOWN: {
			if( m_refUpdateTarget != null ){
				m_refUpdateTarget.OnChartDataView(false, 0, x, y);
			}
			this._isChartRefresh = false;
		}
			break;

		default:
			break;
		}

	}

	/**
	 * Swaps the indicator in area 1 and redraws while keeping the scroll offset. It clears
	 * m_isChartBuild, so the next UpdateChartManager does a full rebuild.
	 */
	public void NextSubIndexView(int nNextIndicator) {
		ChangeSubIndicator(nNextIndicator);
		m_isChartBuild = false;
		UpdateChartManagerWithKeepingScrollPos(); // 범위 유지하면서보이기
	}

	/**
	 * Reloads settings and rebuilds the areas but does not redraw; a later UpdateChartManager
	 * draws the result.
	 */
	public void OnCloudServiceRp() {
		LoadSettingData();
		BuildChartAreaAndSetData(m_currentIndicatorNum);
	}
	
	/**
	 * Sets the visible range directly, without redrawing or notifying the zoom callback.
	 */
	public void ChartZoomSet(int nNodeCount){
		if( m_chartAreaAdapter != null ){
			m_chartAreaAdapter.SetVisibleDataRange(nNodeCount);
		}
	}

	@Override
	public boolean ChartZoomIn(int nZoomRange, boolean isDirect) {
		int nTempZoomSize = nZoomRange;
		
		// 멀리 확대 떨어진면 좀 빨리 되도록
		if( !isDirect ){
			// A pixel distance becomes a data count with integer division plus 5: 200 px with 60
			// visible over 600 px gives 200*60/600+5 = 25, so 60 visible becomes 35.
			nTempZoomSize = (nZoomRange * m_chartAreaAdapter.GetVisibleDataRange())
									/ m_chartAreaAdapter.GetDataViewWidth() + 5;
		}
		
		if ( !m_chartAreaAdapter.IsZoomInValid(nTempZoomSize) ){
			return false;
		}
		// The end index is saved before UpdateChartManager and restored after, so zoom keeps the
		// right-hand data fixed, then the view scrolls to match it.
		int nEndBaseDataIndex = m_chartAreaAdapter.GetEndDataIndex();
		int nZoomSize = m_chartAreaAdapter.GetVisibleDataRange() - nTempZoomSize;
		m_chartAreaAdapter.SetVisibleDataRange(nZoomSize);
		SendZoomEvent(nZoomSize);
		UpdateChartManager();
		m_chartAreaAdapter.SetEndDataIndex(nEndBaseDataIndex);
		SetScrollPos(m_chartAreaAdapter.GetEndBaseScrollPosX(), 0);
		
		return true;
	}
	
	public void SetZoomCallback(IChartZoomChange zoomCallback){
	    m_zoomCallback = zoomCallback;
	}
	
	@Override
	public boolean ChartZoomOut(int nZoomRange, boolean isDirect) {
		int nTempZoomSize = nZoomRange;
		
		// 멀리 확대 떨어진면 좀 빨리 되도록
		if( !isDirect ){
			// Same conversion as zoom in: 200 px with 60 visible over 600 px adds 25, giving 85
			// visible.
			nTempZoomSize = (nZoomRange * m_chartAreaAdapter.GetVisibleDataRange())
									/ m_chartAreaAdapter.GetDataViewWidth() + 5;
		}
		
		if ( !m_chartAreaAdapter.IsZoomOutValid(nTempZoomSize) ){
			return false;
		}
		int nEndBaseDataIndex = m_chartAreaAdapter.GetEndDataIndex();
		int nZoomSize = m_chartAreaAdapter.GetVisibleDataRange() + nTempZoomSize;
		m_chartAreaAdapter.SetVisibleDataRange(nZoomSize);
		SendZoomEvent(nZoomSize);
		UpdateChartManager();
		m_chartAreaAdapter.SetEndDataIndex(nEndBaseDataIndex);
		SetScrollPos(m_chartAreaAdapter.GetEndBaseScrollPosX(), 0);

		return true;
	}
	
	public int GetZoomNodeCount(){
		return m_chartAreaAdapter.GetVisibleDataRange();
	}

	@Override
	public boolean ChartOnTouch(int motionAction, float x, float y) {
		// Any touch re-enables scroll handling that a long press or area resize turned off.
		_isChartRefresh = true;
		
		switch (motionAction) {
		// Action Down 시만 아래부분을 true값이 되게 한다. != 상단은 차트영역 터치시를 위해서 값이 -1로 간다.
		
		case MotionEvent.ACTION_UP:{
			// On release the data view is hidden at the index under x, the area change ends and
			// any update deferred during it runs now.
			int nRealIndex = m_chartAreaAdapter.GetXPosIndex(x);
			
			if(m_refUpdateTarget != null ){
				m_refUpdateTarget.OnChartDataView(false, nRealIndex, x, y);
			}
			
			// Releasing the touch ends the area change and performs the update that was
			// deferred during it.
			m_bChangingArea = false;
			if( m_bNeedUpdate ){
				m_bNeedUpdate = false;
				UpdateChartManager();
			}
		}
		break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:{
			// Passes -1 as the index and returns the target's answer; without a target the method
			// returns false.
			if(m_refUpdateTarget != null ){
				// returns true: 정지된 상태에서 차트가 움직임
				// returns false : 차트 영역 터치로 현재가 이동(Touch)
				return m_refUpdateTarget.OnChartDataView(true, -1, x, y);
			}
		}
		break;

		default:
			break;
		}
		
		return false;
	}
	
	public void UpdateCurrentUI(boolean bOnlyPriceUpdate) {
		if (m_refUpdateTarget != null)
			m_refUpdateTarget.ChartDataCompleted(bOnlyPriceUpdate);
	}

	public int GetChartWidth() {
		return m_chartAreaAdapter.GetDataViewWidth();
	}
	
	public ArrayList<ChartArea> GetChartAreaList(){
		return m_chartAreaManager.GetChartAreaList();
	}
	
	/***********
	 * 사이즈 조절 부분
	 */
	public void changeSize() {
		// Recomputes area bounds and scales for the new size without resyncing min/max or moving
		// the scroll position.
		UpdateViewPortArea();
		GetChartView().invalidate();
	}

	@Override
	public void updateEnd() {
		
	}
	
	/***************
	 * 멀티 차트
	 * @param fHeight
	 */
	
	public void ChangeAreaPosition(float fHeight){
		// Sets the price area height and lays out immediately. It turns off scroll handling and
		// marks the area as changing, so data updates wait until ChartOnTouch sees ACTION_UP.
		m_chartAreaManager.SetMainHeight(m_chartEnvManager.m_bMultiSubSeries, m_validIndicatorCount, fHeight);
		_isChartRefresh = false;
        m_chartAreaManager.RefreshChartAreaLayout();
        m_bChangingArea = true;
        GetChartView().invalidate();
	}
	
	public int GetPriceSeriesHeight(){
		return m_chartAreaManager.GetPriceSeriesHeight();
	}
	
	public ArrayList<ChartIndicator> GetSubIndicatorList(){
		return m_refSubIndicatorList;
	}
}
