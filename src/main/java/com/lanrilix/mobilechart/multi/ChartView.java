/*
 * Builds the touch overlays of one chart inside a shared RelativeLayout and drives a ChartManager
 * that does the drawing and data requests. The constructor adds zoom, expand, indicator-change and
 * divider buttons, a crosshair line view and a data board, all hidden. It then adds the manager's
 * own view after them and initializes the manager. RequestCurrentItemData pushes the stored item
 * settings into the manager, and ChartDataCompleted decides which overlays to show when results
 * arrive. Touches reach OnChartDataView, which moves the crosshair and board or drags the
 * price/indicator divider. Two java.util.Timer fields fade and hide the overlays, and whether each
 * is null tells the shared task which one is running.
 */
package com.lanrilix.mobilechart.multi;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanrilix.chart.Chart;
import com.lanrilix.dxplatform.ResourceBinder;
import com.lanrilix.gdata.GlobalStaticData;
import com.lanrilix.mobilechart.ChartExportAdapter;
import com.lanrilix.mobilechart.ChartManager;
import com.lanrilix.mobilechart.IChartDataUpdate;
import com.lanrilix.mobilechart.area.Bounds;
import com.lanrilix.mobilechart.common.ChartDateType;
import com.lanrilix.mobilechart.data.ChartDataManager;
import com.lanrilix.mobilechart.service.ChartServiceManager;
import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.LogLanrilix;

import java.util.Timer;
import java.util.TimerTask;

public class ChartView implements IChartDataUpdate, IChartEvent {

	/**
	 * One task class serves both timers. Each run posts its work to the UI thread, since Timer
	 * threads must not touch views. It checks m_timerSubArea first, so while the fade timer
	 * exists, every tick from either timer lowers the alpha.
	 */
	class ControlUITask extends TimerTask {
		@Override
		public void run() {
			ObserverManager.getObserverRoot().runOnUiThread(new Runnable() {
				public void run() 
				{
					if(m_timerSubArea != null)
					{
						// Fade step: starting from 180, 18 ticks of 10 reach 0. With the fade
						// timer's 1000 ms delay and 100 ms period, that is about 2.7 s after
						// ShowIndBtn(true).
						m_alpha -= 10;
						if(m_alpha <= 0)
						{
							//지표 변경 버튼 invisible
							ShowIndBtn(false);
							// Nulling the sub timer makes later ticks take the else branch.
							// Finishing the fade also hides the zoom and expand icons if their
							// timer is still running.
							CancelSubTimer();

							if(m_timerMainArea != null)
							{
								//메인화면의 아이콘들 invisible
								ShowIconBtn(false);
								CancelMainTimer();
							}
						} else 
						{
							// 배경색 alpha 변경
							Drawable sd = m_indicatorChangeButton.getBackground();
							if ( null != sd )
							{
								sd.setAlpha(m_alpha);
							}
						}						
					}
					else
					{
						// Only the 5-second hide timer is left, so its first tick hides the zoom
						// and expand buttons and stops it.
						if(m_timerMainArea != null)
						{
							//메인화면의 아이콘들 invisible
							ShowIconBtn(false);
							CancelMainTimer();
						}
					}
				}
			});

		}
	}
	

	
	/**
	 * Read from the manager after initialize, and passed to the multi-chart callback on every
	 * completion.
	 */
	public ChartDataManager m_refDataManager;
	     
    /**
     * Item settings copied in by SetCode or SetStatus; they reach the manager only on the next
     * RequestCurrentItemData.
     */
    String m_refDataName = "";
    String m_refDataCode = "";
    ChartServiceManager.ChartServiceSort m_nCodeType = ChartServiceManager.ChartServiceSort.STOCK;
    ChartDateType m_nDateType = ChartDateType.DAY;
    /**
     * Ranges used for the MINUTE and TICK date types respectively; every other date type uses 1.
     */
    int m_nMinuteRange = 1;
    int m_nTickRange = 5;
    
    int m_nWidth = 0;
    int m_nHeight = 0;
    int m_nTopMargin = 0;
    int m_myID = 0;
    /**
     * Background alpha of the indicator button. ShowIndBtn(true) resets it to 180, and each fade
     * tick lowers it by 10.
     */
    int m_alpha = 180;
    /**
     * True while the crosshair data board is shown; OnChartDataView only toggles the board when
     * this state flips.
     */
    boolean m_bChartDataView = false;
    /**
     * True from grabbing the divider button until the touch is released.
     */
    boolean m_bAreaChanging = false;
    /**
     * Whether a touch-down near the divider may start a drag. It is false for area charts, in
     * multi mode, or after a completion with no sub-indicator.
     */
    boolean m_bAreaChangeable = false;
    /**
     * Vertical band from one button height above to one below the divider button's top, where a
     * touch-down grabs it. m_areaChangeDiff is the grab offset subtracted from later y values.
     */
    private int m_areaChangeStart, m_areaChangeEnd, m_areaChangeDiff;
    
    
	RelativeLayout m_layout;
	
	IMultiChartDataUpdate m_multiChartUIUpdateCallback;

	LinearLayout m_zoomInButton;
	LinearLayout m_zoomOutButton;
	LinearLayout m_expandButton;
	Button m_indicatorChangeButton;
	View m_posChangeButton;
	
	
	View m_zoomInIcon;
	View m_zoomOutIcon;
	View m_expandIcon;
		
	protected ChartDataView m_chartDataView;
	protected LineView m_chartLineView;

	/**
	 * Hide timer for the zoom and expand buttons; null when not running.
	 */
	private Timer m_timerMainArea;
	/**
	 * Fade timer for the indicator button; ControlUITask tests this field first.
	 */
	private Timer m_timerSubArea;

	//SIZE
	final int CHART_DATAVIEW_WIDTH	= 125;		// 차트데이타라인 데이터영역의 너비
	/**
	 * Sizes in dp; the pixel fields below are these values times the device density.
	 */
	final int IND_CHANGEBTN_WIDTH	= 103;		// 지표변경버튼의 너비
	final int IND_CHANGEBTN_HEIGHT	= 39;		// 지표변경버튼의 높이
	final int ZOOM_BTN_W	= 40;//Zoom버튼크기
	final int ZOOM_BTN_H	= 40;
	final int ZOOM_ICON_SIZE	= 20;//Zoom아이콘크기
	private int m_dataViewWidth;		// 차트데이타라인 데이터영역의 너비
	private int m_indicatorBtnWidth;		// 지표변경버튼의 너비
	private int m_indicatorBtnHeight;		// 지표변경버튼의 높이
	private int m_zoomBtnWidth;
	private int m_zoomBtnHeight;
	private int m_zoomLeftMargin;
	private int m_zoomTopMargin;
	private int m_expandBtnWidth;
	private int m_expandBtnHeight;

	final int AREA_CHANGE_ICON_SIZE	= 13;//영역가변아이콘크기
	private int m_areaChangeBtnWidth;
	private int m_areaChangeBtnHeight;
	
	
	private ChartManager m_chartManager;

	
    public ChartView(int myid, IMultiChartDataUpdate multiChartUIUpdateCallback, MultiChartView refchartView, 
    		         RelativeLayout layout, int width, int height, int topmargin, boolean bMulti) {

    	LogLanrilix.d("chart", "[ChartView]생성 :" + width + "," + height + "," + topmargin );

    	this.m_multiChartUIUpdateCallback = multiChartUIUpdateCallback;
    	m_refMultiChartView = refchartView;
    	m_myID = myid;
    	m_layout = layout;
    	m_nWidth = width;
    	m_nHeight = height;
    	m_nTopMargin = topmargin;
    	
    	// InitChartViewUI reads m_refMultiChartView's status, so that field must be assigned
    	// before this call.
    	InitChartViewUI(layout);
    	
		// Created after the overlays; the click listeners built there use m_chartManager only when
		// tapped.
		m_chartManager = new ChartManager(layout, refchartView);
		m_chartManager.m_chartID = myid;

		//ChartManager 초기화
		InitChartManager(bMulti);
		
    }

    /**
     * Hook called with the multi flag during initialization and from changeSize, before bounds are
     * set. It is empty here, so a subclass can adjust sizes in it.
     */
    protected void UpdateSize(boolean isMulti) {
    }
    
    /**
     * 차트 컴포넌트들을 설정
     * @param layout
     */
    protected void InitChartViewUI(RelativeLayout layout )
    {
     	//밀도비율
    	float dip = ChartExportAdapter.GetDeviceDensity();
    	
    	// Each zoom button is a centered LinearLayout holding a 20 dp icon, so the 40 dp touch
    	// target is larger than the icon.
    	m_zoomInButton = new LinearLayout(layout.getContext());
    	m_zoomInButton.setGravity(Gravity.CENTER);
    	m_zoomInIcon = new View(layout.getContext());
    	m_zoomInIcon.setBackgroundResource(ResourceBinder.drawable.icon_zoomin);
    	int iconSize = (int) (ZOOM_ICON_SIZE * dip);
    	LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
    	m_zoomInButton.addView(m_zoomInIcon, iconParams);

    	m_zoomOutButton = new LinearLayout(layout.getContext());
    	m_zoomOutButton.setGravity(Gravity.CENTER);
    	m_zoomOutIcon = new View(layout.getContext());
    	m_zoomOutIcon.setBackgroundResource(ResourceBinder.drawable.icon_zoomout);
    	LinearLayout.LayoutParams iconParams2 = new LinearLayout.LayoutParams(iconSize, iconSize);
    	m_zoomOutButton.addView(m_zoomOutIcon, iconParams2);

    	
    	
    	m_indicatorChangeButton = new Button(layout.getContext());
    	m_chartDataView = new ChartDataView(layout.getContext());
    	m_chartLineView = new LineView(layout.getContext());
    	
    	m_posChangeButton = new View(layout.getContext());

    	// Pixel sizes, e.g. at density 2 a 250 px data board and a 206x78 px indicator button.
    	m_dataViewWidth = (int) (CHART_DATAVIEW_WIDTH * dip);
    	m_indicatorBtnWidth = (int) (IND_CHANGEBTN_WIDTH * dip);
    	m_indicatorBtnHeight = (int) (IND_CHANGEBTN_HEIGHT * dip);
    	m_zoomBtnWidth = m_zoomBtnHeight = (int) (ZOOM_BTN_W * dip);
    	m_zoomLeftMargin = (int) (0 * dip);
    	m_zoomTopMargin = (int) (24 * dip);
    	final int BUTTONMARGIN	= 44;//오른쪽여백	
    	
    	m_expandButton = new LinearLayout(layout.getContext());
    	m_expandButton.setGravity(Gravity.CENTER);
    	m_expandIcon = new View(layout.getContext());
    	m_expandIcon.setBackgroundResource(ResourceBinder.drawable.icon_scale_expand);
    	m_expandBtnWidth = (int) (ZOOM_BTN_W * dip);
    	m_expandBtnHeight = (int) (ZOOM_BTN_H * dip);
    	LinearLayout.LayoutParams expandParams = new LinearLayout.LayoutParams(iconSize, iconSize);
    	m_expandButton.addView(m_expandIcon, expandParams);

    	// The divider button is a 13 dp square, e.g. 26 px at density 2.
    	m_areaChangeBtnWidth = m_areaChangeBtnHeight = (int) (AREA_CHANGE_ICON_SIZE * dip);
    	

		// All overlays are added here and hidden at the end. Showing one later also calls
		// bringToFront, because the manager's chart view is added after them.
		layout.addView(m_zoomInButton, m_zoomBtnWidth,m_zoomBtnHeight);
		layout.addView(m_zoomOutButton, m_zoomBtnWidth,m_zoomBtnHeight);	

		
		layout.addView(m_indicatorChangeButton, m_indicatorBtnWidth, m_indicatorBtnHeight);

		// 항상 추가를 해줘야한다.(화면에 보여지는 여부는 다른 방법으로 한다.)
		layout.addView(m_chartLineView, m_nWidth, m_nHeight);

		// 차트데이타뷰 추가
		layout.addView(m_chartDataView, m_dataViewWidth, m_chartDataView.GetHeight(true));
		layout.addView(m_posChangeButton, m_areaChangeBtnWidth, m_areaChangeBtnHeight);
		
		layout.addView(m_expandButton, m_expandBtnWidth, m_expandBtnHeight);

		// 멤버변수 설정
		m_bChartDataView = false;

    	
    	
    	int leftMargin = 0, topMargin = 0;
		leftMargin = m_zoomLeftMargin;
		topMargin = m_zoomTopMargin;
    	
    	

    	RelativeLayout.LayoutParams vg1 = new RelativeLayout.LayoutParams(m_zoomInButton.getLayoutParams());
    	// Zoom-in sits one button width to the right of zoom-out, and both are 24 dp from the top.
    	vg1.leftMargin = leftMargin + m_zoomBtnWidth ;
    	vg1.topMargin = topMargin;		
    	m_zoomInButton.setLayoutParams(vg1);
    	m_zoomInButton.setBackgroundResource(ResourceBinder.drawable.select_btn_white_alpha);
    	m_zoomInButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Zooms by a step of 10; the toast with the candle count appears only when the
				// call returns true.
				if (m_chartManager.ChartZoomIn(10, true)) {
					Toast.makeText(v.getContext(),
							"Candle Count = " + String.valueOf(m_chartManager.GetZoomNodeCount()),
						     Toast.LENGTH_SHORT).show();		
				}

				// Any tap restarts the 5-second hide timer through ShowIconBtn.
				ShowIconBtn(true);
			}
		});
    	
    	RelativeLayout.LayoutParams vg2 = new RelativeLayout.LayoutParams(m_zoomOutButton.getLayoutParams());
    	vg2.leftMargin = leftMargin ;
    	vg2.topMargin = topMargin;
    	m_zoomOutButton.setLayoutParams(vg2);
    	m_zoomOutButton.setBackgroundResource(ResourceBinder.drawable.select_btn_white_alpha);
    	m_zoomOutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (m_chartManager.ChartZoomOut(10, true)) {
					Toast.makeText(v.getContext(),
							"Candle Count = " + String.valueOf(m_chartManager.GetZoomNodeCount()),
						     Toast.LENGTH_SHORT).show();				
				}

				ShowIconBtn(true);
			}
		});    	
    	
		
		// 바닦에서 지표영역1/3 높이
		int IND_CHANGEBTN_TOPMARGIN = m_nHeight - ZOOM_BTN_H - ((m_nHeight / 3) - ZOOM_BTN_H) / 2;
		leftMargin = 0;
		// Example with height 900: 900 - 40 - (300 - 40) / 2 = 730, which places the button in the
		// bottom third.
		topMargin = IND_CHANGEBTN_TOPMARGIN;
		RelativeLayout.LayoutParams vg3 = new RelativeLayout.LayoutParams(m_indicatorChangeButton.getLayoutParams());
		vg3.leftMargin = leftMargin;
		vg3.topMargin = topMargin;
		vg3.width = m_indicatorBtnWidth;
		vg3.height = m_indicatorBtnHeight;
		GlobalStaticData.getInstance().setGlobalFont(m_indicatorChangeButton.getContext(),(ViewGroup)m_indicatorChangeButton.getRootView());		
		m_indicatorChangeButton.setLayoutParams(vg3);
		m_indicatorChangeButton.setBackgroundResource(ResourceBinder.drawable.select_btn_deal);
		m_indicatorChangeButton.setTextColor(Color.WHITE);
		m_indicatorChangeButton.setTextSize(7f);
		m_indicatorChangeButton.setText( " Touch this area \n Changing the indicator ");
		m_indicatorChangeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 다음 서브보기로 전환
				m_chartManager.NextSubIndexView( m_chartManager.GetNextIndicatorNum());

				// alpha를 원상복귀하고 다시 표시한다.
				ShowIndBtn(true);
			}
		});
				
		
		// buttonExpand는 오른쪽그오부분에 위치
		topMargin = 0;
		// Right-aligned with a 44 dp gap, e.g. width 1080 at density 2 gives 1080 - 80 - 88 = 912.
		leftMargin = m_nWidth - m_expandBtnWidth - (int) (BUTTONMARGIN * dip );
		RelativeLayout.LayoutParams vg5 = new RelativeLayout.LayoutParams(m_expandButton.getLayoutParams());
		vg5.leftMargin = leftMargin;
		vg5.topMargin = topMargin;		
		m_expandButton.setLayoutParams(vg5);
		m_expandButton.setBackgroundResource(ResourceBinder.drawable.select_btn_white_alpha);
		m_expandButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_multiChartUIUpdateCallback.OnChangeState(Chart.ChartStatus.EXPAND_ON);
			}
		});

		//가격-지표영역가변 아이콘버튼
		int priceAreaHeight = m_nHeight - m_nHeight / 3;//가격영역
		int posY = priceAreaHeight - m_areaChangeBtnHeight / 2;
		m_areaChangeStart =  posY - m_areaChangeBtnHeight;
		m_areaChangeEnd = posY + m_areaChangeBtnHeight;
		
    	RelativeLayout.LayoutParams vg6 = new RelativeLayout.LayoutParams(m_posChangeButton.getLayoutParams());
    	vg6.leftMargin = m_nWidth  - (int) (BUTTONMARGIN * dip );
    	vg6.topMargin = posY;
    	vg6.width = m_areaChangeBtnWidth;
    	vg6.height = m_areaChangeBtnHeight;
    	m_posChangeButton.setLayoutParams(vg6);
    	m_posChangeButton.setBackgroundResource(ResourceBinder.drawable.icon_list_move);

    	if(m_refMultiChartView.m_refChartViewStatus.isAreaChart == true || m_refMultiChartView.m_refChartViewStatus.isMultiMode == true)
    	{
    		m_bAreaChangeable = false;
    	}
    	else
    	{
    		m_bAreaChangeable = true;
    	}
		
    	//최초 숨김처리
		m_zoomInButton.setVisibility(View.INVISIBLE);
		m_zoomOutButton.setVisibility(View.INVISIBLE);
		m_indicatorChangeButton.setVisibility(View.INVISIBLE);
		m_chartDataView.setVisibility(View.INVISIBLE);
		m_chartLineView.setVisibility(View.INVISIBLE);

		m_expandButton.setVisibility(View.INVISIBLE);
		m_posChangeButton.setVisibility(View.INVISIBLE);
	
    }
    
	/**
	 * Runs once the chart is built: it sends the stored settings and requests data.
	 */
	public void OnChartBuild(){
		RequestCurrentItemData();
	}

	/**
	 * 실시간 요청을 중지하고 데이터를 다시 요청한다.
	 * 
	 */
	public void OnChartRusume() {
		// Pausing first cancels both overlay timers before the fresh request.
		OnChartPause();
		RequestCurrentItemData();
	}

	public void OnChartPause() {
		m_chartManager.RequestRTSChartData( false);
		
		// Cancelling here keeps any queued fade or hide task from touching the overlays while
		// paused.
		CancelMainTimer();//타이머삭제
		CancelSubTimer();//타이머삭제
	}
	
	public void SetCode( ChartServiceManager.ChartServiceSort serviceType, String code)
	{
		m_nCodeType = serviceType;
		m_refDataCode = code;
	}
	
	public void SetStatus( ChartNodeStatus  _status)
	{
		// Only the zoom count is applied to the manager now; the other copied fields take effect
		// on the next RequestCurrentItemData.
		m_refDataName = _status.m_itemName;
		m_refDataCode = _status.m_itemCode;				
		m_nCodeType = _status.currentChartMode.GetLinkedService();		
		
		m_nDateType = _status.currentDateType;		
		m_nMinuteRange = _status.m_minuteRange;
		m_nTickRange = _status.m_tickRange;
		
		m_chartManager.ChartZoomSet(_status.m_viewNodeNum);
	}
    
	public void OnCloudServiceRp()
    {
        m_chartManager.OnCloudServiceRp();
        // The series were rebuilt, so the board looks up the price MA series again.
        m_chartDataView.m_refPriceMASeries = null;
    }	
    /**
     * 차트매니저가 보유하고 있는 Status정보를 이용하거나 설정해서 RTS로 요청한다.
     * 
     */
	public void RequestCurrentItemData()
    {

        // 수신된 RP 수가 적을 때만 RTS 요청을 한다.
        final int REQUEST_METAONLY_TIMES = 1;
        // With the limit of 1, a received count of 0 or 1 sends the RTS request, and 2 or more
        // skips it.
        if (m_chartManager.GetReceivedRPNum() <= REQUEST_METAONLY_TIMES)
        {
			boolean bExistSubRTS = false;
            
			m_chartManager.RequestRTSChartData( bExistSubRTS);
        }

		// Old data is cleared first, and every setting is pushed before the request at the end so
		// the request uses them.
		m_chartManager.ClearOldChartData();

		// 아이템이름
		m_chartManager.SetItemName(m_refDataName);

		// 아이템심볼을 정한다. 
		m_chartManager.SetItemCode(m_refDataCode);

		// 서비스타입을 설정
		m_chartManager.SetCurrentService( m_nCodeType);

		// 날짜 타입 설정
		m_chartManager.SetChartDateType(m_nDateType);

		// 각 날짜타입 별로 필요한 날짜의 범위를 설정한다.
		switch (m_nDateType)
		{
		// For example, a MINUTE chart with m_nMinuteRange 5 sets a range of 5, while DAY falls to
		// the default of 1.
		case MINUTE:
			m_chartManager.SetDateRange(m_nMinuteRange);
			break;
		case TICK:
			m_chartManager.SetDateRange( m_nTickRange);
			break;
		default:
			m_chartManager.SetDateRange(1);
			break;
		}

        // 영역차트가 아니고 코드가 없으면 요청하지 않고 화면만 갱신한다.
        if (m_refMultiChartView.m_refChartViewStatus.isAreaChart == false && (m_refDataCode == null || m_refDataCode.equals("")))
        {
            m_chartManager.UpdateChartManager();
        }
        else
        {
            // RTS로 차트데이타를 요청한다.
        	m_chartManager.RequestCurrentChartData();
        }

    }
    
    /**
	 * ChartManager 초기화
	 */
    private void InitChartManager(boolean bMulti) {
 
       	// The manager's view is added after the overlays, so it lies above them until an overlay
       	// calls bringToFront.
       	m_layout.addView(m_chartManager.GetChartView());        

		UpdateSize(bMulti);
       	
     	// The bounds cover the whole chart. The top margin is passed separately, and
     	// OnChartDataView subtracts it from touch y.
     	Bounds chartViewBounds = new Bounds(0, 0, m_nWidth, m_nHeight);
     	m_chartManager.SetChartViewBound(chartViewBounds, m_nTopMargin);

       	// 초기 설정 값 입력
		m_chartManager.SetChartDateType(m_nDateType);
		// This object is handed to the manager before initialize runs.
		m_chartManager.SetChartActivity(this);
        
		m_chartManager.initialize(bMulti);
		
		// Read only after initialize has run; GetChartDataManager returns this field.
		m_refDataManager = m_chartManager.GetChartDataManager();
		
		m_chartManager.SetIsChartBuild(false);
        
        m_chartManager.UpdateChartManager();
    }
 
    //ChartDataManager 반환
    public ChartDataManager GetChartDataManager()
    {
		return m_refDataManager;
    }
    //지표변경버튼 보이기(hide or show)
    public void ShowIndBtn(boolean bShow) {
		
		// While several sub-series are shown at once, the button stays hidden whatever bShow is.
		if (m_chartManager.m_chartEnvManager.m_bMultiSubSeries == true) {
			m_indicatorChangeButton.setVisibility( View.INVISIBLE);
		} else {
			
	    	if(bShow == true)
	    	{
		    		//timertask alpha 초기화
		        	// alpha값 변경되는 상태와 visible 상태를 초기화한다.
		        	m_alpha = 180;
		    		Drawable sd = m_indicatorChangeButton.getBackground();
			        sd.setAlpha(m_alpha );
				    m_indicatorChangeButton.setVisibility( View.VISIBLE);
				    m_indicatorChangeButton.bringToFront();
					CancelSubTimer();
					// Any earlier fade timer is cancelled first, so only one runs. Its first tick
					// comes after 1 s, then every 100 ms.
					m_timerSubArea = new Timer();
					// 1초 후에 실행하고 0.1초마다 반복실행
					ControlUITask controlUITask = new ControlUITask();
					m_timerSubArea.schedule(controlUITask, 1000, 100);	
				
	    	}
	    	else
	    	{
	    		m_indicatorChangeButton.setVisibility( View.INVISIBLE);
	    	}
		}
    }
    
    private MultiChartView m_refMultiChartView;
    
    //줌/확장 아이콘버튼 보이기(hide or show)
    public void ShowIconBtn(boolean bShow) {
    	// Area charts never show the zoom buttons; a false bShow or an area chart hides all three
    	// buttons.
    	if(bShow == true && m_refMultiChartView.m_refChartViewStatus.isAreaChart == false)
    	{
	    	m_zoomInButton.setVisibility( View.VISIBLE);
	    	m_zoomOutButton.setVisibility( View.VISIBLE);	     
	    	m_zoomInButton.bringToFront();
	    	m_zoomOutButton.bringToFront();
	    	
	    	// The expand button is GONE when the chart is already expanded, in landscape, or when
	    	// expand charts are disabled.
	    	if(m_refMultiChartView.m_refChartViewStatus.isExpand ||
	    	   m_refMultiChartView.m_refChartViewStatus.isLandScape ||
	    	   m_refMultiChartView.m_refChartViewStatus.isShowExpandChart == false)
	    	{
				m_expandButton.setVisibility( View.GONE);
	    	}
	    	else
	    	{
				m_expandButton.setVisibility( View.VISIBLE);
		    	m_expandButton.bringToFront(); 			    		    	
	    	}

	    	resetTimerMainArea();//5초 후 숨김 타이머 재설정
    	}
    	else
    	{
	    	m_zoomInButton.setVisibility( View.INVISIBLE);
	    	m_zoomOutButton.setVisibility( View.INVISIBLE);	    
			m_expandButton.setVisibility( View.INVISIBLE);
    	}
    }
    
 	//ChartManager 설정완료시 Callback함수
 	@Override
	public void ChartDataCompleted(boolean bPending) {//IChartDataUpdate
    	// The multi-chart callback is notified even while bPending is true; overlay updates run
    	// only when it is false.
    	m_multiChartUIUpdateCallback.ChartDataCompleted(m_myID, m_refDataManager);
    	
    	if (bPending == false) {
    		
	    	if(m_refMultiChartView.m_refChartViewStatus.isMultiMode == true)
	    	{
	    		ShowIconBtn(false);
	    		ShowIndBtn(false);
	    	}
	    	else
	    	{
	    		int nSubIndType = m_chartManager.GetValidSubIndicatorCount();
	    		ShowIconBtn(true);
	    	
		    	// Indicator switching needs at least two valid sub-indicators and no
		    	// multi-sub-series view.
		    	if (nSubIndType > 1) {
		    		if (m_chartManager.m_chartEnvManager.m_bMultiSubSeries == false) {		    			        
		    			ShowIndBtn(true);
		    		} else {
		    			ShowIndBtn(false);
		    		}
		    	}
		    	else
		    	{
		    		ShowIndBtn(false);
		    	}
		    	
		    	
		    	// Without any sub-indicator, the divider is hidden and dragging is disabled.
		    	if(nSubIndType < 1)
		    	{
					m_posChangeButton.setVisibility( View.INVISIBLE);
		    		m_bAreaChangeable = false;
		    	}
		    	else
		    	{
		        	RelativeLayout.LayoutParams vg6 = new RelativeLayout.LayoutParams(m_posChangeButton.getLayoutParams());
		        	// The divider is placed from the actual price series height, e.g. height 600
		        	// with a 26 px button gives top 574 and a grab band from 548 to 600.
		        	vg6.topMargin = m_chartManager.GetPriceSeriesHeight() - m_areaChangeBtnHeight;
		        	// Here the divider sits 26 dp from the right edge, unlike the 44 dp used at
		        	// creation.
		        	vg6.leftMargin = m_nWidth  - (int) (26 * ChartExportAdapter.GetDeviceDensity()  );
		        	
					m_areaChangeStart = vg6.topMargin - m_areaChangeBtnHeight;
					m_areaChangeEnd = vg6.topMargin + m_areaChangeBtnHeight;
		        	
		        	m_posChangeButton.setLayoutParams(vg6);
		        	m_posChangeButton.bringToFront();
		        	m_posChangeButton.setVisibility( View.VISIBLE);


		    	}
	    	}
    	}
 	}
 	
	/**
	 * Handles crosshair and divider touches: index -1 marks a touch-down, and other indexes give
	 * the candle under x. Returns false for a touch-down that misses the divider; otherwise it
	 * returns whether a divider drag is active.
	 */
	@Override
	//차트라인보여지게 설정
	public boolean OnChartDataView(boolean isPress, int index, float x, float y) {//IChartEvent
		// Board visibility changes only when the press state flips on a real index. A press also
		// hides the zoom and expand icons in single mode.
		if(m_bChartDataView != isPress && index != -1)
		{
			m_bChartDataView = isPress;
			if(isPress == true)
			{
		    	if(m_refMultiChartView.m_refChartViewStatus.isMultiMode == false)
		    	{
					m_zoomInButton.setVisibility( View.INVISIBLE);
			    	m_zoomOutButton.setVisibility( View.INVISIBLE);
					m_expandButton.setVisibility( View.INVISIBLE);
		    	}
		    	
				
				m_chartDataView.setVisibility( View.VISIBLE);
				m_chartDataView.bringToFront();
				

				ShowIndBtn(false);
				ShowIconBtn(false);
			}
			else
			{
				m_chartDataView.setVisibility( View.INVISIBLE);
			}
		}
		
		boolean bLineView = true;
		// A touch-down (index -1) may grab the divider even when no crosshair is showing.
		if(m_bChartDataView == true || index == -1)
		{
			if(m_bAreaChanging == true)
			{
				bLineView = false;
				
				// Subtracting the grab offset keeps the divider from jumping. Grabbed at y 590
				// with price height 600, the offset is -10, so a later y of 650 becomes 660.
				y -= m_areaChangeDiff;
				RelativeLayout.LayoutParams vg = new RelativeLayout.LayoutParams(m_posChangeButton.getLayoutParams());
				// The button's top follows y minus its height, and the grab band moves with it.
				vg.topMargin = (int) (y - m_areaChangeBtnHeight );
				vg.leftMargin = m_posChangeButton.getLeft();	      	
				
				m_areaChangeStart = vg.topMargin - m_areaChangeBtnHeight;
				m_areaChangeEnd = vg.topMargin + m_areaChangeBtnHeight;
				
				m_posChangeButton.setLayoutParams(vg);
	
				m_chartManager.ChangeAreaPosition(y);
			}
			else if(m_bAreaChangeable && index == -1)
			{
				if(y >= m_areaChangeStart && y <= m_areaChangeEnd)
				{
					m_bAreaChanging = true;
					m_areaChangeDiff =  (int) (y - m_chartManager.GetPriceSeriesHeight());
					y = y - m_areaChangeDiff;
					bLineView = false;
				}
				else
				{
					m_bAreaChanging = false;
					m_areaChangeDiff = 0;					
					
					// index is -1 in this branch, so a touch-down outside the band always returns
					// false without drawing the line.
					if(index == -1)
						return false;
				}				
			}
			else if(index == -1)
			{
				// With dragging disabled, a touch-down is not consumed.
				return false;
			}
			
			
			// A false bLineView draws the line in divider style and skips the board update below.
			m_chartLineView.SetLineType(bLineView);
			m_chartLineView.setVisibility( View.VISIBLE);
			m_chartLineView.bringToFront();
			m_chartLineView.setIndexToPosX(x);
			// y is shifted by the top margin before it is converted to a price value.
			m_chartLineView.SetLineViewData(y, this.m_chartManager.GetValueFromYPos(y - m_nTopMargin), m_refDataManager.GetDisplayDateByIndex(index));
			m_chartLineView.invalidate();


			if (bLineView == true) {
	
				m_chartDataView.SetChartDataManager( m_chartManager, this.m_refDataManager, m_nHeight, 0, m_refMultiChartView.m_refChartViewStatus);
				m_chartDataView.SetPosX(index);
	
				RelativeLayout.LayoutParams vg = new RelativeLayout.LayoutParams(m_chartDataView.getLayoutParams());
				int left = 0;
				// The board switches sides to stay clear of the finger. With a 250 px board and
				// chart width 1080, x 100 puts it at 830, and x 500 puts it at 5.
				if (x <= m_dataViewWidth)	{
					left = m_chartManager.GetChartWidth() - m_dataViewWidth;//데이터영역을 차트의 오른쪽에 표시
				}
				else {
					m_chartManager.GetChartWidth();
					left = 5;//데이터영역을 차트의 왼쪽에 표시
				}
				
				// The top margin is applied only when positive; otherwise the board keeps the top
				// it already has.
				if(m_nTopMargin > 0)
				{
					vg.topMargin = m_nTopMargin;
				}
				vg.leftMargin = left;
				vg.height = m_chartDataView.GetHeight(false);
	
				m_chartDataView.setLayoutParams(vg);
				m_chartDataView.invalidate();
			}
		}
		else
		{
			if(m_bAreaChanging == true)
			{
				// Release reports CHANGE_PRICEHEIGHT after a divider drag, otherwise
				// CHANGE_DEFAULT.
				m_multiChartUIUpdateCallback.OnChangeState(Chart.ChartStatus.CHANGE_PRICEHEIGHT);
			}
			else
			{
				m_multiChartUIUpdateCallback.OnChangeState(Chart.ChartStatus.CHANGE_DEFAULT);	
			}
			
			m_bAreaChanging = false;		
			
			m_chartLineView.setVisibility( View.INVISIBLE);
			m_chartLineView.invalidate();
			
			if(m_refMultiChartView.m_refChartViewStatus.isMultiMode == false)
			{
				ShowIconBtn(true);
				
				// The indicator button comes back only when the release is at or below the grab
				// band's top and more than one sub-indicator exists.
				if(y >= m_areaChangeStart && m_chartManager.GetValidSubIndicatorCount() > 1)
				{
					ShowIndBtn(true);
				}
				
			}
		}
		
			return m_bAreaChanging;
	}
	
	/**
	 * Stores the new size and treats a positive top margin as the multi layout when calling
	 * UpdateSize.
	 */
	public void changeSize(int width, int height, int topMargin) {
		m_nWidth = width;
		m_nHeight = height;
		m_nTopMargin = topMargin;
		
		if(topMargin > 0)
		{
			UpdateSize(true);
		}
		else
		{
			UpdateSize(false);
		}
		Bounds chartViewBounds = new Bounds(0, 0, m_nWidth, m_nHeight);
		
		m_chartManager.SetChartViewBound(chartViewBounds, m_nTopMargin);
		m_chartManager.changeSize();
	}
	
	private void CancelMainTimer() {
		// Nulling matters because ControlUITask picks its branch from which timer fields are
		// non-null. Timer.cancel lets a running task finish but schedules no more runs.
		if (m_timerMainArea != null) {
			m_timerMainArea.cancel();
			m_timerMainArea = null;
		}
	} 
	
	private void CancelSubTimer() {
		if (m_timerSubArea != null) {
			m_timerSubArea.cancel();
			m_timerSubArea = null;
		}
	}     
	
	public ChartManager GetChartManager() {
		return m_chartManager;
	}
	
    /**
     * Restarts the hide timer: its first run comes after 5 s, then every 5 s until a run cancels
     * it.
     */
    private void resetTimerMainArea()
    {
    	CancelMainTimer();
		m_timerMainArea = new Timer();
		// 5초 후에 실행하고 5초마다 반복실행
		ControlUITask controlUITask = new ControlUITask();
		m_timerMainArea.schedule(controlUITask, 5000, 5000);
    }
 
    
}
