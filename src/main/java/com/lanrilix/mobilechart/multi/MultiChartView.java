/*
 * A LinearLayout that inflates a chart toolbar (date-cycle buttons, multi-mode toggles, the two
 * "United" check boxes and a setting button) above a layout in which a ChartGroup builds chart
 * nodes in a 1x1 or 2x2 grid. Toolbar clicks update m_currentDateType and the per-node
 * ChartNodeStatus, then ask ChartGroup to rebuild one node or every node. Mode switches rebuild
 * the grid and defer the group rebuild by one second on a java.util.Timer whose task posts back to
 * the UI thread. ChartEnvManager is created lazily on the first grid build and supplies the minute
 * and tick range lists and saved settings, so range lookups assume it already exists. Results and
 * focus changes leave through two IMultiChartDataUpdate callbacks, while the Set*Data methods keep
 * date, close-price and series strings in public lists.
 */
package com.lanrilix.mobilechart.multi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrilix.ccu.CcuCheckBox;
import com.lanrilix.ccu.CcuSelectTextView;
import com.lanrilix.chart.Chart;
import com.lanrilix.gdata.GlobalDeviceData;
import com.lanrilix.gdata.GlobalStaticData;
import com.lanrilix.mobilechart.IChartZoomChange;
import com.lanrilix.mobilechart.common.ChartDateType;
import com.lanrilix.mobilechart.data.ChartDataManager;
import com.lanrilix.mobilechart.setting.ChartEnvManager;
import com.lanrilix.mobilechart.setting.ChartSetting;
import com.lanrilix.mobilechart.setting.ChartSettingMainActivity;
import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.LogLanrilix;
import com.seldabex.most.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MultiChartView extends LinearLayout implements ITouchCallBack, IChartEvent, IMultiChartDataUpdate {

	public MultiChartView(Context context) {
		super(context);
		
		// isInEditMode is true in a layout editor preview, so the preview shows an empty layout
		// without inflating controls or building chart nodes.
		if(!isInEditMode()) {
			initialize(context, false);
		}
	}
	
	public MultiChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if(!isInEditMode()) {
			initialize(context, false);
		}
	}
	
	/**
	 * isAreaChart true hides the toolbar and leaves its buttons without click listeners, see
	 * initialize.
	 */
	public MultiChartView(Context context, boolean isAreaChart) {
		super(context);
		
		if(!isInEditMode()) {
			initialize(context, isAreaChart);
		}
	}
	
	/**
	 * Toolbar button width in dp; initialize scales it by the device density, e.g. 40 at density
	 * 3.0 gives 120 px.
	 */
	protected final int BUTTON_SIZE = 40;
	/**
	 * Field initializers run after the LinearLayout constructor returns, so getResources is usable
	 * here; normalColor marks unselected cycle buttons and selectedColor the current one.
	 */
	protected final int normalColor = getResources().getColor(R.color.Color04); 
	protected final int selectedColor = getResources().getColor(R.color.Color01); 
	
	/**
	 * Shared flags (area, landscape, multi mode, same period, same code, expand) that decide
	 * toolbar visibility and how a change spreads across nodes; the same object is handed to
	 * ChartEnvManager.SetServiceSort.
	 */
	public ChartViewStatus m_refChartViewStatus;
	protected ChartEnvManager m_chartEnvManager;
	protected ChartGroup m_chartGroup;
	
	protected int m_nBtnSizeVertical;
	protected int m_nBtnSizeHorizontal;
	
	/**
	 * Created on demand and set to null when the view detaches, because a cancelled Timer cannot
	 * schedule again.
	 */
	protected Timer m_requestTimer;
	/**
	 * True from the moment a ChartRequestTask is constructed until it runs on the UI thread;
	 * onAttachedToWindow reads it to reschedule a request that a detach dropped.
	 */
	protected boolean m_bRequestPending;
	
	public ChartDateType m_currentDateType = ChartDateType.DAY;
	/**
	 * Index of the ChartGroup node that toolbar actions target; every grid rebuild resets it to 0.
	 */
	protected int m_currentSelectedNodeIndex;
	
	protected int m_fixedChartViewW = 0;
	protected int m_fixedChartViewH = 0;
	
	protected IMultiChartDataUpdate m_dataUpdateCallback = null;
	/**
	 * m_dataUpdateCallback receives chart data and focus from node clicks and data results;
	 * m_multiChartBtnCallback receives focus and ChartStatus changes through OnFocusChanged and
	 * OnChangeState.
	 */
	protected IMultiChartDataUpdate m_multiChartBtnCallback = null;
	
	protected View m_btnMultiOn;
	protected View m_btnSetting;
	
	protected CcuCheckBox m_checkSamePeriod;
	protected CcuCheckBox m_checkSameCode;
	protected View m_btnMultiOff;
	
	// Common
	protected TextView m_btnCycleDay;
	protected TextView m_btnCycleWeek;
	protected TextView m_btnCycleMon;
	protected CcuSelectTextView m_btnCycleMin;
	protected CcuSelectTextView m_btnCycleTick;
	protected RelativeLayout m_multiChartLayout;
	

	// Layout visible UI.
	protected RelativeLayout m_commUILayout;
	protected LinearLayout m_settingLayout;
	protected LinearLayout m_multiModeLayout;
	
	// common data
	public 	ArrayList<String>			m_dateList;
	public 	ArrayList<String>			m_timeList; 
	public	ArrayList<String> 			m_closePriceList; 
	public	ArrayList<ArrayList<String>>	m_multiDataList;
	public  ArrayList<String>			m_titleList;
	public	ArrayList<Integer>			m_colorList;
	public 	int							m_decimalPoint;
	public	String						m_yesterdayPrice;
	
	protected String m_itemCode;
	protected String m_itemName;
	protected Chart.ChartMode 	m_itemMode;

	
	/**
	 * True until the first data manager reports m_dataUpdateFinished; while true, a cloud settings
	 * reply only raises a flag, see OnCloudServiceRp.
	 */
	private	boolean						m_beforeDataRP;
	
	/**
	 * Set true by RequestChartGroupRQ and false when leaving multi mode; gates node-click
	 * callbacks and decides whether an item change touches only the selected node.
	 */
	public	boolean						m_created;
	
	/**
	 * Grid size last passed to ChartGroup.BuildChartNode; the width prefers the measured toolbar
	 * width.
	 */
	public	int							m_nWidth;
	public	int							m_nHeight;
	
	/**
	 * Last range lists read from ChartEnvManager, refreshed on every lookup.
	 */
	private ArrayList<Integer> m_refMinRangeList;
	private ArrayList<Integer> m_refTickRangeList;
	
	/**
	 * Returns true only on the call that creates the manager, so callers run SetEnvServiceSort
	 * once, on the first build.
	 */
	protected boolean PrepareEnvManager()
	{
		if(m_chartEnvManager == null)
		{
			m_chartEnvManager = ChartSetting.GetChartEnvManager(getContext());
			return true;
		}
		
		return false;
	}
	
	/**
	 * Requires m_chartEnvManager to be non-null, so PrepareEnvManager must have run.
	 */
	protected void SetEnvServiceSort(Chart.ChartMode item)
	{
		m_chartEnvManager.SetServiceSort(item, m_refChartViewStatus, this);
	}
	
	protected void initialize(Context context, boolean isAreaChart) 
	{
		// The status must exist before anything reads its flags, such as the area-chart check
		// right after BuildUI.
		m_refChartViewStatus = new ChartViewStatus();
		m_refChartViewStatus.isAreaChart = isAreaChart;

		// Both sizes derive from the same dp value, e.g. 40 at density 2.75 truncates 110.0 to 110
		// px.
		m_nBtnSizeVertical = (int) (BUTTON_SIZE * GlobalDeviceData.getInstance().getRealDensity());
		m_nBtnSizeHorizontal = (int) (BUTTON_SIZE * GlobalDeviceData.getInstance().getRealDensity());
		
		BuildUI();
		
		if(m_refChartViewStatus.isAreaChart) 
		{
			m_commUILayout.setVisibility(View.GONE);
		}
		
		// ChartGroup takes this view as its event sink and the inflated chartViewLayout as parent,
		// so BuildUI must already have run.
		m_chartGroup = new ChartGroup(this, m_multiChartLayout);
		// The env manager stays null until PrepareEnvManager runs in the first ResetGroupNode or
		// SetMultiChartData call; range lookups before that have no list to read.
		m_chartEnvManager = null; 
		
		if(!isAreaChart) 
		{
			LinkUIEvent();
		}
		
		m_nWidth = 0;
		m_nHeight = 0;
		
		m_created = false;
		
		// Until the first finished data set arrives, cloud setting replies are deferred, see
		// OnCloudServiceRp and ChartDataCompleted.
		m_beforeDataRP = true;
		
		m_dateList = null;
		m_timeList = null;
		m_closePriceList = null;
		m_multiDataList = null;
		m_colorList  = null;
		m_titleList = null;
		
		m_decimalPoint = -1;
	} 
	
	/**
	 * Wires every toolbar control; initialize calls this only for non-area charts, where the
	 * toolbar is visible.
	 */
	protected void LinkUIEvent() 
	{
		m_btnCycleDay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckAllStatusAndSetType(ChartDateType.DAY);
			}
		});
		
		m_btnCycleWeek.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckAllStatusAndSetType(ChartDateType.WEEK);
			}
		});
		
		m_btnCycleMon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckAllStatusAndSetType(ChartDateType.MONTH);
			}
		});
		
		// The minute and tick buttons double as range pickers: a click on the already selected
		// button opens the range list, a click on an unselected one switches to that date type
		// with the node's stored range. The selected flag comes from UpdateDateTypeSelectedUI.
		m_btnCycleMin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(v.isSelected())
				{
					ShowRangeSelectDialog();
				}
				else
				{
					CheckAllStatusAndSetType(ChartDateType.MINUTE);
				}
			}
		});
		
		m_btnCycleTick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(v.isSelected())
				{
					ShowRangeSelectDialog();
				}
				else
				{
					CheckAllStatusAndSetType(ChartDateType.TICK);
				}
			}
		});
		
		m_btnMultiOn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ToggleMultiViewMode(true);
			}
		});
		
		m_btnMultiOff.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ToggleMultiViewMode(false);
			}
		});
		
		m_btnSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowSetttingActivity();
			}
		});
		
		// Turning united period on re-applies the current date type through
		// CheckAllStatusAndSetType, which spreads it over all nodes when the check box reads ON;
		// any other state only clears isSamePeriod.
		m_checkSamePeriod.setListener(new CcuCheckBox.CcuCheckBoxClickListener(){

			@Override
			public void onCheckBoxClicked(CcuCheckBox.emCheckBoxState eCheckState) { 
				boolean nChecked;
				switch(eCheckState) {
				case CHECKBOX_ON: 
					nChecked = true;
					
					CheckAllStatusAndSetType(m_currentDateType);
					
					break;
				default:
					nChecked = false;
					break;
				}
				
				if(m_refChartViewStatus != null)
				{
					m_refChartViewStatus.isSamePeriod = nChecked;
				}
			}
			
		});
		// Turning united stock on copies the selected node's item to every node and rebuilds them
		// before the flag is set; SetChartNodeStatusAndRQ later reads isSameCode to decide whether
		// item changes reach all nodes.
		m_checkSameCode.setListener(new CcuCheckBox.CcuCheckBoxClickListener(){

			@Override
			public void onCheckBoxClicked(CcuCheckBox.emCheckBoxState eCheckState) {
				switch(eCheckState) {
				case CHECKBOX_ON:
					
					SetToSameItem();
					m_refChartViewStatus.isSameCode = true;
					
					break;
				default:
					m_refChartViewStatus.isSameCode = false;
					break;
				}
			}
			
		});
	}
	
	/**
	 * Inflates multi_chart_view with this layout as its parent, then looks up the controls; LinkUI
	 * must follow the inflation or findViewById finds nothing.
	 */
	protected void BuildUI() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.multi_chart_view, this);
		
		LinkUI();
	}
	
	protected void LinkUI() {
		m_commUILayout = (RelativeLayout) findViewById(R.id.commonUILayout);
		GlobalStaticData.getInstance().setGlobalFont(getContext(), m_commUILayout);
		
		m_multiChartLayout = (RelativeLayout)findViewById(R.id.chartViewLayout);
		
		m_btnCycleDay = (TextView) findViewById(R.id.buttonCycleDay);
		m_btnCycleWeek = (TextView) findViewById(R.id.buttonCycleWeek);
		m_btnCycleMon = (TextView) findViewById(R.id.buttonCycleMon);
		m_btnCycleMin = (CcuSelectTextView) findViewById(R.id.buttonCycleMin);
		// The unselected minute and tick buttons show the letters m and t; selecting one replaces
		// the text with its range number through SetSelectedText.
		m_btnCycleMin.SetUnSelectedText("m");
		m_btnCycleTick = (CcuSelectTextView) findViewById(R.id.buttonCycleTick);
		m_btnCycleTick.SetUnSelectedText("t");

		m_multiModeLayout = (LinearLayout) findViewById(R.id.layoutMultiMode);
		m_btnMultiOff = findViewById(R.id.buttonMultiOff);
		m_checkSamePeriod = (CcuCheckBox)findViewById(R.id.checkBoxAll);
		m_checkSameCode = (CcuCheckBox)findViewById(R.id.checkBoxSameItem);
		m_checkSamePeriod.SetText("United Period");
		m_checkSameCode.SetText("United Stock");

		m_settingLayout = (LinearLayout)findViewById(R.id.layoutSetting);
		m_btnMultiOn = findViewById(R.id.buttonMultiOn);
		m_btnSetting = findViewById(R.id.buttonSetting);
		
	}
	
	/**
	 * Acts only when the selected index lies inside the grid. Every node gets a fresh status with
	 * the selected node's mode, name and code plus the per-index default date types, and all nodes
	 * are rebuilt at once.
	 */
	public void SetToSameItem()
	{ 
		int chartNodeNum = m_chartGroup.GetNodeSize();
		if(chartNodeNum > m_currentSelectedNodeIndex)
		{
			ChartNode selectedNode	= m_chartGroup.GetChartNode(m_currentSelectedNodeIndex);
			ChartNodeStatus status 	= selectedNode.GetChartNodeStatus();
			
			SetAllChartNodeStatusAndRQ(status.currentChartMode, status.m_itemName, status.m_itemCode, true);
			
			UpdateDateTypeSelectedUI( selectedNode.GetChartNodeStatus().currentDateType ); // 선택되었던 종목의 차트타입 

		}
	}
	
	/**
	 * The mode only changes in landscape, while the MULTI_ON or MULTI_OFF notice is sent in any
	 * orientation. Charts are paused and the selected node's status is captured before the grid is
	 * rebuilt, since the rebuild replaces the nodes; an out-of-range selection falls back to node
	 * 0.
	 */
	protected void ToggleMultiViewMode(boolean bMultiView) 
	{ 
		if(m_refChartViewStatus.isLandScape) {
			m_refChartViewStatus.isMultiMode = bMultiView;
			 
			m_currentDateType = ChartDateType.DAY;	
			
			OnChartPause();
			
			int chartNodeNum = m_chartGroup.GetNodeSize();
			ChartNodeStatus nodeStatus;
			if(chartNodeNum > m_currentSelectedNodeIndex)
			{
				nodeStatus = GetCurrentNodeStatus(m_currentSelectedNodeIndex);
			}
			else
			{
				nodeStatus = GetCurrentNodeStatus(0);
			}
			 
			if(bMultiView)
			{ 
				// Entering multi mode builds a 2x2 grid with default date types per node, see
				// SetMultiChartData.
				SetMultiChartData(m_nWidth, m_nHeight, nodeStatus.currentChartMode, nodeStatus.m_itemCode, nodeStatus.m_itemName);
				
				if(m_refChartViewStatus.isSameCode)
				{
					m_checkSameCode.SetState(CcuCheckBox.emCheckBoxState.CHECKBOX_ON);
				}
				else
				{
					m_checkSameCode.SetState(CcuCheckBox.emCheckBoxState.CHECKBOX_OFF);
				}
			}
			else 
			{ 
				// Clearing m_created keeps OnChartNodeClicked from pushing node data to
				// m_dataUpdateCallback; the 1x1 grid takes the captured status of the previously
				// selected node, and the rebuild waits one second for the timer.
				m_created = false;  
				ResetGroupNode(1, 1, m_nWidth, m_nHeight); 
				 
				SetChartNodeStatus(0, nodeStatus);
 
				m_currentDateType = nodeStatus.currentDateType;
				this.OnChartNodeClicked(0);
				
				// Reuses the live timer or creates one after a detach dropped it.
				if(null == m_requestTimer)
				{
					m_requestTimer = new Timer();
				}
				
				TimerTask tt = new ChartRequestTask();
				m_requestTimer.schedule(tt, 1000);
				
				LogLanrilix.d("chart", "타이머 동작함..ToggleMultiViewMode()");
			}
		}
		 
		if(bMultiView)
		{
			OnChangeState(Chart.ChartStatus.MULTI_ON);
		}
		else
		{
			OnChangeState(Chart.ChartStatus.MULTI_OFF);
		}
	}

	/**
	 * Delayed rebuild of the whole group; constructing one marks a request as pending.
	 */
	protected class ChartRequestTask extends TimerTask 
	{
		ChartRequestTask()
		{
			m_bRequestPending = true;
		}
		
		@Override
		public void run() 
		{
			// Timer tasks run on the Timer's background thread, so the flag reset and the rebuild
			// are posted to the UI thread, where views may be touched.
			ObserverManager.getObserverRoot().runOnUiThread(new Runnable(){
				@Override
				public void run() 
				{  
					m_bRequestPending = false;
					RequestChartGroupRQ();
				}});
			
		}
	}
	
	/**
	 * A request that the detach cancelled before it ran is scheduled again.
	 */
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Needs both a pending request and no live timer, so an attach while a task is still
		// queued does not schedule a second one.
		if(m_bRequestPending && null == m_requestTimer)
		{
			m_requestTimer = new Timer();
			m_requestTimer.schedule(new ChartRequestTask(), 1000);
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Cancelling discards queued tasks but leaves m_bRequestPending true, which is what lets
		// the next attach reschedule.
		if(null != m_requestTimer)
		{
			m_requestTimer.cancel();
			m_requestTimer = null;
		}
	}
	
	/**
	 * Builds the 2x2 grid for one item: prepares the env manager on first use, resets every node
	 * to its default date type without an immediate request, highlights m_currentDateType and
	 * schedules the group rebuild one second later.
	 */
	public void SetMultiChartData(int nWidth, int nHeight, Chart.ChartMode item, String code, String codeName)	
	{
		// view 정보 세팅 
		if(PrepareEnvManager())
		{
			SetEnvServiceSort(item);
		}
        
        ResetGroupNode(2, 2, nWidth, nHeight);  
        
        // 선택 정보 세팅 / 다시 읽음.
        if(m_refChartViewStatus.isSameCode)
		{
			m_checkSameCode.SetState(CcuCheckBox.emCheckBoxState.CHECKBOX_ON);
		}
		else
		{
			m_checkSameCode.SetState(CcuCheckBox.emCheckBoxState.CHECKBOX_OFF);
		}
		SetAllChartNodeStatusAndRQ(item, codeName, code, false);
		UpdateDateTypeSelectedUI(m_currentDateType);
		
		if(null == m_requestTimer)
		{
			m_requestTimer = new Timer();
		}
		
		TimerTask tt = new ChartRequestTask();
		m_requestTimer.schedule(tt, 1000);
		
		LogLanrilix.d("chart", "타이머 동작함..SetMultiChartData()");
	}
	
	/**
	 * Maps a range-dialog index to the configured minute range, e.g. list [1, 3, 5] with index 1
	 * gives 3, while an index outside the list gives 1. Requires the env manager.
	 */
	public int GetMinRangeValByIndex(int nIndex)
	{
		int nResult = 1; // 기본이 안되면...
		m_refMinRangeList = m_chartEnvManager.GetMinRangeList();
		if(nIndex >=0 && nIndex < m_refMinRangeList.size() )
		{
			nResult = m_refMinRangeList.get(nIndex);
		}
		return nResult;
	}
	
	/**
	 * Same mapping as GetMinRangeValByIndex, over the tick range list.
	 */
	public int GetTickRangeValByIndex(int nIndex)
	{
		int nResult = 1; // 기본이 안되면...
		m_refTickRangeList = m_chartEnvManager.GetTickRangeList();
		if(nIndex >=0 && nIndex < m_refTickRangeList.size() )
		{
			nResult = m_refTickRangeList.get(nIndex);
		}
		return nResult;
	}

	
	/**
	 * Lists the ranges for the current date type only; other types return without a dialog. The
	 * chosen index is mapped back to a value, which goes to the selected node or, when united
	 * period is ON, to every node before the rebuild.
	 */
	protected void ShowRangeSelectDialog() 
	{ 
		ArrayList<Integer> refList;
		
		switch(m_currentDateType) 
		{
			case MINUTE:
				refList = m_chartEnvManager.GetMinRangeList();
				m_refMinRangeList = refList;
				break;
			case TICK:
				refList = m_chartEnvManager.GetTickRangeList();
				m_refTickRangeList = refList;
				break;
			default:
				return;
		}
		
		int size = refList.size();
		
		String[] list = new String[size];
		
		AlertDialog.Builder alJang = new AlertDialog.Builder(getContext());

		for(int idx = 0; idx < size; idx++) 
		{
			list[idx] = refList.get(idx).toString();
		}

		alJang.setItems(list, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{  
				dialog.dismiss();
				
				int nRange = 1;
				switch(m_currentDateType) 
				{
					case MINUTE:
						nRange = GetMinRangeValByIndex(which);
						break;
					case TICK:
						nRange = GetTickRangeValByIndex(which);
						break;
					default:
						break;
				}
				
				// With united period OFF only the selected node changes and is rebuilt; otherwise
				// every node gets the range and the whole group is rebuilt.
				if(m_checkSamePeriod.GetState() == CcuCheckBox.emCheckBoxState.CHECKBOX_OFF)
				{
					SetChartNodeDateType(m_currentSelectedNodeIndex, m_currentDateType, nRange);
					
					RequestChartGroupRQ(m_currentSelectedNodeIndex);
				}
				else
				{
					for(int index = 0; index < m_chartGroup.GetNodeSize(); ++index)
					{
						SetChartNodeDateType(index, m_currentDateType, nRange);
					}
					
					RequestChartGroupRQ();
				}
			}
		});
		
		alJang.show();
	}


	/**
	 * Visibility comes from the shared status flags; INVISIBLE keeps a control's space in the
	 * toolbar while GONE removes it. Area charts hide the whole toolbar.
	 */
	protected void UpdateOrientationUI(boolean bIsMultiMode) 
	{
		if(m_refChartViewStatus.isAreaChart) 
		{
			m_commUILayout.setVisibility(View.GONE);
		}
		else if(m_refChartViewStatus.isMultiMode) 
		{
			// Landscape multi mode shows the multi-mode controls in place of setting and multi-on;
			// portrait multi mode hides both sets.
			if(m_refChartViewStatus.isLandScape) 
			{
				m_settingLayout.setVisibility(View.INVISIBLE);
				m_btnSetting.setVisibility(View.INVISIBLE);
				m_btnMultiOn.setVisibility(View.INVISIBLE);
				m_checkSamePeriod.setVisibility(View.VISIBLE);
				m_checkSameCode.setVisibility(View.VISIBLE);
				m_btnMultiOff.setVisibility(View.VISIBLE); 
				m_multiModeLayout.setVisibility(View.VISIBLE); 	
			}
			else 
			{
				m_settingLayout.setVisibility(View.GONE);
				m_btnSetting.setVisibility(View.GONE);
				m_btnMultiOn.setVisibility(View.GONE);
				m_checkSamePeriod.setVisibility(View.GONE);
				m_checkSameCode.setVisibility(View.GONE);
				m_btnMultiOff.setVisibility(View.GONE); 
				m_multiModeLayout.setVisibility(View.GONE); 
			}
		}
		else 
		{
			if(m_refChartViewStatus.isLandScape) 
			{
				m_settingLayout.setVisibility(View.VISIBLE);
				m_btnSetting.setVisibility(View.VISIBLE);
				m_btnMultiOn.setVisibility(View.VISIBLE); 
				m_checkSamePeriod.setVisibility(View.INVISIBLE);
				m_checkSameCode.setVisibility(View.INVISIBLE);
				m_btnMultiOff.setVisibility(View.INVISIBLE);
				m_multiModeLayout.setVisibility(View.INVISIBLE);
			}
			else if(m_refChartViewStatus.isExpand) {
				m_btnMultiOn.setVisibility(View.VISIBLE); 
				m_checkSamePeriod.setVisibility(View.GONE);
				m_checkSameCode.setVisibility(View.GONE);
				m_btnMultiOff.setVisibility(View.GONE);
				m_multiModeLayout.setVisibility(View.GONE);
			}
			else 
			{
				// isShowMultiChart decides whether the plain single view offers the multi-on
				// button; INVISIBLE keeps its slot.
				if(m_refChartViewStatus.isShowMultiChart)
				{
					m_btnMultiOn.setVisibility(View.VISIBLE);
				}
				else
				{
					m_btnMultiOn.setVisibility(View.INVISIBLE);
				}
				m_settingLayout.setVisibility(View.VISIBLE);
				m_btnSetting.setVisibility(View.VISIBLE);
				m_checkSamePeriod.setVisibility(View.GONE);
				m_checkSameCode.setVisibility(View.GONE);
				m_btnMultiOff.setVisibility(View.GONE);
				m_multiModeLayout.setVisibility(View.GONE);
			}
		}
		
		// Sizes are adjusted only once the day button has been measured, because
		// SetLayoutParamMargin reads real widths. With 120 px buttons the setting layout becomes
		// 2*120+2 = 242 px wide.
		if (m_btnCycleDay.getWidth()!=0)
		{
			SetLinearLayoutParamWidth(m_nBtnSizeHorizontal, m_btnCycleDay);
			SetLinearLayoutParamWidth(m_nBtnSizeHorizontal, m_btnCycleWeek);
			SetLinearLayoutParamWidth(m_nBtnSizeHorizontal, m_btnCycleMon);
			SetLinearLayoutParamWidth(m_nBtnSizeHorizontal, m_btnCycleMin);
			SetLinearLayoutParamWidth(m_nBtnSizeHorizontal, m_btnCycleTick);
			SetRelativeLayoutParamWidth(m_nBtnSizeHorizontal*2+2, m_settingLayout);
			SetLayoutParamMargin(m_nBtnSizeHorizontal, m_btnMultiOn);
			SetLayoutParamMargin(m_nBtnSizeHorizontal, m_btnSetting);
		}
	} 
	
	/**
	 * The cast assumes the view sits in a LinearLayout; any other parent throws
	 * ClassCastException.
	 */
	private void SetLinearLayoutParamWidth(int newWidth, View resource)
	{
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) resource.getLayoutParams();
		params.width = newWidth;
		resource.setLayoutParams(params);
	}
	
	/**
	 * The setting layout must sit in a RelativeLayout for this cast.
	 */
	private void SetRelativeLayoutParamWidth(int newWidth, View resource)
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) resource.getLayoutParams();
		params.width = newWidth;
		resource.setLayoutParams(params);
	}

	/**
	 * Centres the view in a slot nMaxWidth wide by splitting the spare width into margins; integer
	 * division gives any odd pixel to the right, e.g. slot 120 and width 51 give left 34 and right
	 * 35.
	 */
	private void SetLayoutParamMargin(int nMaxWidth, View resource)
	{
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)resource.getLayoutParams();
		params.leftMargin = (nMaxWidth-resource.getWidth())/2;
		params.rightMargin = nMaxWidth-params.leftMargin-resource.getWidth();
		resource.setLayoutParams(params);
	}

	/**
	 * Stores the type, highlights its button, then takes the range from the selected node: a
	 * stored -1 falls back to the first configured range, while DAY, WEEK and MONTH keep 1. A null
	 * status, meaning no such node, also keeps 1.
	 */
	protected void CheckAllStatusAndSetType(ChartDateType type) {
		m_currentDateType = type;  
		UpdateDateTypeSelectedUI(m_currentDateType);  
							
		int selectedIndex = m_chartGroup.GetSelectedNodeIndex();
		ChartNodeStatus status = m_chartGroup.GetChartNodeStatus(selectedIndex);
		int nRange = 1;
		
		if(status != null)
		{
			switch(m_currentDateType) 
			{
			case MINUTE:
				nRange = status.m_minuteRange;
				if(nRange == -1)
				{
					nRange = GetMinRangeValByIndex(0);
				}
				break;
			case TICK:
				nRange = status.m_tickRange;
				if(nRange == -1)
				{
					nRange = GetTickRangeValByIndex(0);
				}
				break;
			default:
				break;
			}
		}
		
		// Unchecked united period changes and rebuilds only the selected node; checked applies the
		// same type and range to every node and rebuilds them all.
		if(m_checkSamePeriod.GetState() == CcuCheckBox.emCheckBoxState.CHECKBOX_OFF)
		{
			SetChartNodeDateType(selectedIndex, m_currentDateType, nRange);
			
			RequestChartGroupRQ(selectedIndex);
		}
		else
		{
			for(int index = 0; index < m_chartGroup.GetNodeSize(); ++index)
			{
				SetChartNodeDateType(index, m_currentDateType, nRange);
			}
			
			RequestChartGroupRQ();
		}
		
	}
	
	/**
	 * Clears every cycle button first so that exactly one, or none for YEAR, ends up selected and
	 * coloured; types not listed fall back to the day button. The minute and tick click handlers
	 * test this selected flag.
	 */
	protected void UpdateDateTypeSelectedUI(ChartDateType type) {
		
		m_btnCycleDay.setSelected(false);
		m_btnCycleWeek.setSelected(false);
		m_btnCycleMon.setSelected(false);
		m_btnCycleMin.setSelected(false);
		m_btnCycleTick.setSelected(false);
		
		m_btnCycleDay.setTextColor(normalColor);
		m_btnCycleWeek.setTextColor(normalColor);
		m_btnCycleMon.setTextColor(normalColor); 
		m_btnCycleMin.setTextColor(normalColor);
		m_btnCycleTick.setTextColor(normalColor);
		
		TextView selectedBtn;
		
		switch(type) {
		case DAY:
			selectedBtn = m_btnCycleDay;
			break;
		case WEEK:
			selectedBtn = m_btnCycleWeek;
			break;
		case MONTH:
			selectedBtn = m_btnCycleMon;
			break;
		case MINUTE:
			selectedBtn = m_btnCycleMin;
			break;
		case TICK:
			selectedBtn = m_btnCycleTick;
			break;
		case YEAR:
			selectedBtn = null;
			break;
			
		default:
			selectedBtn = m_btnCycleDay;
			break;
		}
		
		if(selectedBtn != null) {
			selectedBtn.setTextColor(selectedColor);
			selectedBtn.setSelected(true);
		}
		
		this.RefreshDateTypeUIAsRQChartData();
	}

	/**
	 * Returns null when the group or the node at index is missing, which SetChartNodeDateType and
	 * RefreshDateTypeUIAsRQChartData treat as nothing to do.
	 */
	public ChartNodeStatus GetCurrentNodeStatus(int index) {
		if(m_chartGroup == null) {
			return null;
		}
		
		ChartNode node = m_chartGroup.GetChartNode(index);
		if(node == null)
		{
			return null;
		}
		
		return node.GetChartNodeStatus();
	}
	
	/**
	 * Negative indexes and missing nodes are ignored. The range goes into the minute or tick field
	 * chosen by m_currentDateType; every caller here sets that field to the same type first, and
	 * the matching button then shows the new number.
	 */
	protected void SetChartNodeDateType(int nodeIndex, ChartDateType type, int nRange) {
		
		if(nodeIndex < 0)
		{
			return;
		}
		
		ChartNodeStatus status = GetCurrentNodeStatus(nodeIndex);
		
		if(status == null) {
			return;
		} 
		
		status.currentDateType = type; 
		
		switch(m_currentDateType) 
		{
			case MINUTE:
				status.m_minuteRange = nRange;
				m_btnCycleMin.SetSelectedText(String.valueOf(nRange)); 
				break;
			case TICK: 
				status.m_tickRange = nRange;
				m_btnCycleTick.SetSelectedText(String.valueOf(nRange)); 
				break;
			default:
				break;
		}
		m_chartGroup.SetChartNodeStatus(nodeIndex, status);
	}
	
	public int GetSelectedNodeIndex() {
		return m_currentSelectedNodeIndex;
	}
	
	/**
	 * Selection flows from the node into the toolbar: the node's date type becomes
	 * m_currentDateType and its range is shown on the minute or tick button. Data and focus are
	 * forwarded only after the first group request has run.
	 */
	@Override
	public void OnChartNodeClicked(int index) {
		m_currentSelectedNodeIndex = index;
		m_chartGroup.SetNodeSelected(index);  
		
		ChartNode node = m_chartGroup.GetChartNode(index);
		ChartNodeStatus nodeStatus = node.m_chartStatus;  
		m_currentDateType = nodeStatus.currentDateType;
		UpdateDateTypeSelectedUI(nodeStatus.currentDateType);
		
		switch(m_currentDateType) 
		{
		case MINUTE:
			m_btnCycleMin.SetSelectedText(String.valueOf(nodeStatus.m_minuteRange));
			break;
		case TICK: 
			m_btnCycleTick.SetSelectedText(String.valueOf(nodeStatus.m_tickRange));
			break;
		default:
			break;
		}
		
		if(m_dataUpdateCallback != null && this.m_created) {
			 
			LogLanrilix.d("chart", "selected .. "+m_currentSelectedNodeIndex+" / "+nodeStatus.m_itemCode);
			
			m_dataUpdateCallback.ChartDataCompleted(index, node.GetChartViewDataManager());
			m_dataUpdateCallback.OnFocusChanged(m_currentSelectedNodeIndex, nodeStatus.m_itemCode);
		}
	}
	
	public void SetFixedViewSize(int width, int height) {
		m_fixedChartViewW = width;
		m_fixedChartViewH = height;
	}

	/**
	 * Public rebuild that also prepares the env manager. For area charts the service sort is
	 * applied on every call, for other charts only on the first call, when PrepareEnvManager
	 * creates the manager. Toolbar visibility is updated before the nodes are built, and the
	 * selection returns to node 0.
	 */
	public void ResetGroupNode(int column, int row, int width, int height, Chart.ChartMode item) 
	{
		int layoutWidth = m_commUILayout.getWidth();

		LogLanrilix.d("chart", "ResetGroupNode width = " + width + " / m_commUILayout.getWidth() = " + layoutWidth);

		// Prefers the measured toolbar width; before layout getWidth returns 0 and the caller's
		// width is used, e.g. toolbar 1080 and width 720 give 1080.
		m_nWidth = layoutWidth > 0 ? layoutWidth : width;
		m_nHeight = height;

		boolean bExistPrepared = false;
		if(PrepareEnvManager())
		{
			SetEnvServiceSort(item);

			bExistPrepared  = true;
		}
		
		UpdateOrientationUI(m_refChartViewStatus.isMultiMode);
		if(m_refChartViewStatus.isAreaChart 
				&& bExistPrepared == false)
		{
			m_chartEnvManager.SetServiceSort(item, m_refChartViewStatus, this);
		}
		
		m_chartGroup.BuildChartNode(column, row, m_nWidth, m_nHeight); 

		m_currentSelectedNodeIndex = 0;
	}
	
	/**
	 * Internal rebuild used on mode switches; unlike the public overload it reattaches the stored
	 * zoom callback to node 0 and refreshes the toolbar after building.
	 */
	protected void ResetGroupNode(int column, int row, int width, int height) {
		
		int layoutWidth = m_commUILayout.getWidth();

		LogLanrilix.d("chart", "ResetGroupNode width = " + width + " / m_commUILayout.getWidth() = " + layoutWidth);

		m_nWidth = layoutWidth > 0 ? layoutWidth : width;
		m_nHeight = height;
		m_chartGroup.BuildChartNode(column, row, m_nWidth, m_nHeight); 
		m_chartGroup.SetChartNodeZoomCallback(0, m_zoomCallback);
		m_currentSelectedNodeIndex = 0;

		UpdateOrientationUI(m_refChartViewStatus.isMultiMode);
	}
	
	/**
	 * Kept so that a grid rebuilt by ToggleMultiViewMode or SetMultiChartData reports zoom to the
	 * same callback.
	 */
	protected IChartZoomChange m_zoomCallback;

	/**
	 * The callback is stored even while the group is not yet built, so later rebuilds can reattach
	 * it.
	 */
	public void SetChartNodeZoomCallback(int index, IChartZoomChange callback) {
		m_zoomCallback = callback;
		if(m_chartGroup == null) {
			return;
		}
		
		m_chartGroup.SetChartNodeZoomCallback(index, callback);
	}
	
	/**
	 * Replaces every node's status with a fresh one for a single item. By node index, stock and
	 * index charts get DAY, WEEK, MONTH and then MINUTE with the first configured range, while
	 * other modes get MINUTE with ranges 1, 5, 15 and 30. A 2x2 stock grid is therefore day, week,
	 * month and minute.
	 */
	protected void SetAllChartNodeStatusAndRQ(Chart.ChartMode item, String itemName, String itemCode, boolean performRQ)
	{
		int chartNum = m_chartGroup.GetNodeSize();
		ChartNodeStatus status;
		
		for(int i=0; i<chartNum; ++i)
		{
			status = MakeNewChartNodeStatus();
			 
			status.currentChartMode = item; 
			status.m_itemName = itemName;
			status.m_itemCode = itemCode;
			
			if(i == 0)
			{
				if(item == Chart.ChartMode.STOCK || item == Chart.ChartMode.INDEX)
				{
					status.currentDateType = ChartDateType.DAY;
				}
				else
				{
					status.currentDateType = ChartDateType.MINUTE;
					status.m_minuteRange = 1;
				}
			}
			else if(i == 1)
			{
				if(item == Chart.ChartMode.STOCK || item == Chart.ChartMode.INDEX)
				{
					status.currentDateType = ChartDateType.WEEK;
				}
				else
				{
					status.currentDateType = ChartDateType.MINUTE;
					status.m_minuteRange = 5;
				}
			}
			else if(i == 2)
			{
				if(item == Chart.ChartMode.STOCK || item == Chart.ChartMode.INDEX)
				{
					status.currentDateType = ChartDateType.MONTH;
				}
				else
				{
					status.currentDateType = ChartDateType.MINUTE;
					status.m_minuteRange = 15;
				}
			}
			else
			{
				if(item == Chart.ChartMode.STOCK || item == Chart.ChartMode.INDEX)
				{
					status.currentDateType = ChartDateType.MINUTE;
				}
				else
				{
					status.currentDateType = ChartDateType.MINUTE;
					status.m_minuteRange = 30;
				}
			}
			
			m_chartGroup.SetChartNodeStatus(i, status);
		}
		
		m_itemCode = itemCode;
		m_itemName = itemName;  
		m_itemMode = item;
		if(performRQ)
		{
			RequestChartGroupRQ();
		}
		
	}
	

	/**
	 * Starts from the first configured minute and tick ranges, and a value of 0 or below is
	 * clamped to 1; an empty list already yields 1. Requires the env manager.
	 */
	protected ChartNodeStatus MakeNewChartNodeStatus() 
	{
		ChartNodeStatus newStatus = new ChartNodeStatus();
		newStatus.m_minuteRange = GetMinRangeValByIndex(0);
		if(newStatus.m_minuteRange <= 0)
		{
			newStatus.m_minuteRange = 1;
		}
		
		newStatus.m_tickRange = GetTickRangeValByIndex(0);
		if(newStatus.m_tickRange <= 0)
		{
			newStatus.m_tickRange = 1;
		}
		
		return newStatus;
	}
	
	// RQ
	public void SetChartNodeStatusAndRQ(Chart.ChartMode currentChartMode, String itemName, String itemCode, boolean performRQ) {
		if(m_refChartViewStatus.isSameCode) { 
			int chartNum = m_chartGroup.GetNodeSize();
			ChartNodeStatus status;
			for(int i=0; i<chartNum; ++i) { 
				status = m_chartGroup.GetChartNodeStatus(i);
				if(status == null)
				{  
					status = MakeNewChartNodeStatus();
					
					if(i == 0)
					{
						if(currentChartMode == Chart.ChartMode.STOCK || currentChartMode == Chart.ChartMode.INDEX)
						{
							status.currentDateType = ChartDateType.DAY;
						}
						else
						{
							status.currentDateType = ChartDateType.MINUTE;
							status.m_minuteRange = 1;
						}
					}
					else if(i == 1)
					{
						if(currentChartMode == Chart.ChartMode.STOCK || currentChartMode == Chart.ChartMode.INDEX)
						{
							status.currentDateType = ChartDateType.WEEK;
						}
						else
						{
							status.currentDateType = ChartDateType.MINUTE;
							status.m_minuteRange = 5;
						}
					}
					else if(i == 2)
					{
						if(currentChartMode == Chart.ChartMode.STOCK || currentChartMode == Chart.ChartMode.INDEX)
						{
							status.currentDateType = ChartDateType.MONTH;
						}
						else
						{
							status.currentDateType = ChartDateType.MINUTE;
							status.m_minuteRange = 15;
						}
					}
					else
					{
						if(currentChartMode == Chart.ChartMode.STOCK || currentChartMode == Chart.ChartMode.INDEX)
						{
							status.currentDateType = ChartDateType.MINUTE;
						}
						else
						{
							status.currentDateType = ChartDateType.MINUTE;
							status.m_minuteRange = 30;
						}
					}
				}
				
				status.currentChartMode = currentChartMode; 
				status.m_itemName = itemName;
				status.m_itemCode = itemCode;
				
				m_chartGroup.SetChartNodeStatus(i, status);
			}
			
			m_itemCode = itemCode;
			m_itemName = itemName; 
			m_itemMode = currentChartMode;
			if(performRQ) {
				RequestChartGroupRQ();
			}
		}
		else {
			if(m_created) { 
				ChartNodeStatus status = this.m_chartGroup.GetChartNodeStatus(m_currentSelectedNodeIndex);
				if(status == null)
				{ 
					status = MakeNewChartNodeStatus(); 
				}
				
				status.currentChartMode = currentChartMode; 
				status.m_itemName = itemName;
				status.m_itemCode = itemCode; 
				m_chartGroup.SetChartNodeStatus(m_currentSelectedNodeIndex, status);
				
				m_itemCode = itemCode;
				m_itemName = itemName;  
				m_itemMode = currentChartMode;
				if(performRQ) {
					RequestChartGroupRQ(m_currentSelectedNodeIndex);
				}
			}
			else { 
				RequestChartGroupRQ();
			}
		}
	} 

	/**
	 * Convenience overload that always requests right away.
	 */
	public void SetChartNodeStatus(Chart.ChartMode currentChartMode, String itemName, String itemCode) 
	{ 
		SetChartNodeStatusAndRQ(currentChartMode, itemName, itemCode, true); 
	}
	
	/**
	 * In a plain single view the node's visible count comes from the env manager for the current
	 * orientation, so the env manager must exist; area and multi views keep the status's own
	 * count. The stored item fields then follow this status.
	 */
	public void SetChartNodeStatus(int index, ChartNodeStatus status) 
	{
		LogLanrilix.d("chartSetChartNodeStatus(" + index + "/" + status.m_itemCode + "/" + status.currentChartMode);
		
		if(!m_refChartViewStatus.isAreaChart
				&& !m_refChartViewStatus.isMultiMode)
		{
			status.m_viewNodeNum = m_chartEnvManager.GetVisibleCount(m_refChartViewStatus.isLandScape); 
		}
		
		m_chartGroup.SetChartNodeStatus(index, status); 
		
		m_itemCode = status.m_itemCode;
		m_itemName = status.m_itemName;
		m_itemMode = status.currentChartMode;
	}
	
	/**
	 * Returns early when the selected index has no node; otherwise shows the day, week, month and
	 * tick buttons again.
	 */
	protected void RefreshDateTypeUIAsRQChartData() {

		ChartNodeStatus status = GetCurrentNodeStatus(m_currentSelectedNodeIndex);
		if(status == null) {
			return;
		}
		
		status.currentChartMode.ordinal(); 
		
		m_btnCycleDay.setVisibility(View.VISIBLE); 
		m_btnCycleWeek.setVisibility(View.VISIBLE); 
		m_btnCycleMon.setVisibility(View.VISIBLE);
		m_btnCycleTick.setVisibility(View.VISIBLE);
	}
 
	
	/**
	 * Both overloads mark the view created after building, which enables node-click callbacks and
	 * the selected-node path in SetChartNodeStatusAndRQ.
	 */
	protected void RequestChartGroupRQ() {
		RefreshDateTypeUIAsRQChartData();
		m_chartGroup.OnChartBuild();
		this.m_created = true;
	}
	
	protected void RequestChartGroupRQ(int index) {
		RefreshDateTypeUIAsRQChartData();
		m_chartGroup.OnChartBuild(index);
		this.m_created = true;
	}

	/**
	 * Before the first finished data set, the reply only sets ChartSetting.m_bChangeSetting so
	 * that ChartDataCompleted reloads the settings once; afterwards the group handles the reply
	 * and the current item is requested again.
	 */
	public void OnCloudServiceRp() 
	{
		if(m_beforeDataRP)
		{
			// 파일에 기록 했던것은 알아서 적용함.... 
			ChartSetting.m_bChangeSetting = true;
		}
		else
		{
			m_chartGroup.OnCloudServiceRp();
			
			SetChartNodeStatusAndRQ(m_itemMode, m_itemName, m_itemCode, true);
		}
	}
	 
	@Override
	public void OnChartBuild() {  
		RequestChartGroupRQ();
	}

	@Override
	public void OnChartRusume() {  
		m_chartGroup.OnChartRusume();
	}

	@Override
	public void OnChartPause() { 
		m_chartGroup.OnChartPause();
	}
	
	/**
	 * The first finished data manager ends the waiting phase and, if a settings change was flagged
	 * meanwhile, reloads the settings once; every result is then forwarded to m_dataUpdateCallback
	 * when one is set.
	 */
	@Override
	public void ChartDataCompleted(int index, ChartDataManager data) { 
		if(m_beforeDataRP && data.m_dataUpdateFinished)
		{
			m_beforeDataRP = false;
			if(ChartSetting.m_bChangeSetting)
			{ 
				ChartSetting.m_bChangeSetting = false;
				m_chartEnvManager.ReloadSetting(this);
			}
		}
		
		if(m_dataUpdateCallback != null) {
			m_dataUpdateCallback.ChartDataCompleted(index, data);
		}
	}
	
	public void SetDataUpdateCallback(IMultiChartDataUpdate callback) {
		m_dataUpdateCallback = callback;
	}

	public void SetMultiChartBtnCallback(IMultiChartDataUpdate callback)
	{
		m_multiChartBtnCallback = callback;
	}

	/**
	 * dataType 0 saves the last view and 1 the price height; other values, and calls made before
	 * the env manager exists, do nothing.
	 */
	public void SaveCommonData(int dataType)
	{
		if(m_chartEnvManager == null) { return; }

		switch(dataType)
		{
		case 0:
			m_chartEnvManager.SaveLastView();
			break;
		case 1:
			m_chartEnvManager.SavePriceHeight();
			break;
		}
	}
	/**
	 * Does nothing until an item mode is known, which happens once any status has been set. The
	 * activity receives the chart mode string, item code and name, this view is stored in
	 * ChartSettingMainActivity.CALLED, and the SHOW_SETTING state is reported.
	 */
	protected void ShowSetttingActivity() {
		
		if(m_itemMode == null) {
			return;
		}
		
		Intent intent = new Intent(getContext(), ChartSettingMainActivity.class);

		intent.putExtra("chartMode", m_itemMode.GetChartLaunchingString());
		intent.putExtra("itemCode", m_itemCode);
		intent.putExtra("itemName", m_itemName);
		
		ObserverManager.getObserverRoot().startActivity(intent);
		ChartSettingMainActivity.CALLED = this; 
		
		OnChangeState(Chart.ChartStatus.SHOW_SETTING);
	}

	/**
	 * Clicks the check box so its listener runs, then forces both the box and the status flag to
	 * isCheck.
	 */
	public void PerformSameDate(boolean isCheck)
	{
		m_checkSamePeriod.PerformClick();
		m_refChartViewStatus.isSamePeriod = isCheck;
		if(m_checkSamePeriod != null)
		{
			if(m_refChartViewStatus.isSamePeriod)
			{
				m_checkSamePeriod.SetState(CcuCheckBox.emCheckBoxState.CHECKBOX_ON);
			} 
			else
			{
				m_checkSamePeriod.SetState(CcuCheckBox.emCheckBoxState.CHECKBOX_OFF);
			}
		}
	}
	
	/**
	 * Same sequence as PerformSameDate, for the united stock check box.
	 */
	public void PerformSameItem(boolean isCheck)
	{
		m_checkSameCode.PerformClick();
		m_refChartViewStatus.isSameCode = isCheck;
		if(m_checkSameCode != null)
		{
			if(m_refChartViewStatus.isSameCode)
			{
		     	m_checkSameCode.SetState(CcuCheckBox.emCheckBoxState.CHECKBOX_ON);		
			} 
			else
			{
				m_checkSameCode.SetState(CcuCheckBox.emCheckBoxState.CHECKBOX_OFF);
			}
		}
	}
	
	
	/**
	 * Type 0 fills m_colorList by prefixing each hex string with FF as full alpha, e.g. "336699"
	 * becomes the opaque colour #FF336699; Color.parseColor throws IllegalArgumentException on a
	 * malformed string. Type 1 copies titles. A null list leaves the target empty, and other types
	 * change nothing.
	 */
	public void SetParamList(int type, ArrayList<String> arrList) {
		int size;
		if(arrList == null)
		{
			size = 0;
		}
		else
		{
			size = arrList.size();
		}
				
		switch(type) {
		case 0:
			if(m_colorList == null) {
				m_colorList = new ArrayList<Integer>(size); 
			}
			else {
				m_colorList.clear();
			}
					
			for(int i=0; i<size; ++i) {
				LogLanrilix.d("chart", "color["+i+"] = "+arrList.get(i));
				m_colorList.add(Color.parseColor("#FF"+arrList.get(i)));
				LogLanrilix.d("chart", ""+String.valueOf(m_colorList.get(i)));
			}
			break;
		case 1:
			if(m_titleList == null) {
				m_titleList = new ArrayList<String>(size); 
			}
			else {
				m_titleList.clear();
			}
					
			for(int i=0; i<size; ++i) {
				m_titleList.add(arrList.get(i));
			}
			break;
		}
		 
				
	}
	
	/**
	 * Pairs the i-th value of each series with the i-th date, so dates [d1, d2] and series [[a1,
	 * a2], [b1, b2]] give series lists [a1, a2] and [b1, b2]. isRepeat or a missing date list
	 * starts fresh lists; otherwise values are appended to the existing ones, which must already
	 * hold one list per series. Each series needs at least as many entries as there are dates.
	 * Returns the number of dates in this call.
	 */
	public int SetMultiData(ArrayList<String> arrDate, ArrayList<ArrayList<String>> arrList, boolean isRepeat) {
		int size = (arrDate==null)?0:arrDate.size();
		int multiSize = (arrList==null)?0:arrList.size();
		
		boolean isNew = m_dateList==null || isRepeat==true;
				
		if(isNew) {
			m_dateList = new ArrayList<String>(size);
			
			m_multiDataList = new ArrayList<ArrayList<String>>(multiSize);
			// one series list per incoming data set
			for(int j=0; j<multiSize; ++j) {
				m_multiDataList.add(new ArrayList<String>(size));
			}
		}
				
		for(int i=0; i<size; ++i) {
			// date
			m_dateList.add(arrDate.get(i));
					
			for(int j=0; j<multiSize; ++j) {
				m_multiDataList.get(j).add(arrList.get(j).get(i));
			}
		}
				
		return size; 
	}
	
	/**
	 * isRepeat only empties the stored lists and returns 0, adding nothing. Otherwise dates and
	 * close prices are appended pairwise and the total close-price count is returned; arrList
	 * needs at least as many entries as arrDate.
	 */
	public int SetData(ArrayList<String> arrDate, ArrayList<String> arrList, boolean isRepeat) {
		int size;
		int i;
		if(isRepeat) {
			if(m_dateList != null) {
				m_dateList.clear();
			}
			if(m_closePriceList != null) {
				m_closePriceList.clear();
			}
			if(m_multiDataList != null) {
				m_multiDataList.clear();
			}
			return 0;
		}
		
		size = (arrDate==null)?0:arrDate.size();
				
		boolean isNew = m_dateList==null;
				
		if(isNew) {
			m_dateList = new ArrayList<String>(size);
			m_closePriceList = new ArrayList<String>(size);
		}
		
		for(i=0; i<size; ++i) {
			// date
			m_dateList.add(arrDate.get(i));
			m_closePriceList.add(arrList.get(i));
		}
				
		return m_closePriceList.size(); 
	}
	
	/**
	 * Intraday types, meaning anything but DAY, WEEK and MONTH, insert all new entries at the
	 * front in their given order, e.g. new [x, y] before old [a] gives [x, y, a]. Day, week and
	 * month replace only the front entry with the last new one, so arrDate must not be empty
	 * there. Returns the total count.
	 */
	public int UpdateData(ArrayList<String> arrDate, ArrayList<String> arrList) { 
		
		int newSize = arrDate.size();
		
		boolean bClipInsert = true;
		
		if(this.m_currentDateType == ChartDateType.DAY
				|| this.m_currentDateType == ChartDateType.WEEK
				|| this.m_currentDateType == ChartDateType.MONTH)
		{ 
			bClipInsert = false;
		} 
		

		if(bClipInsert)
		{
			for(int i=newSize-1; i>-1; --i) 
			{ 
				m_dateList.add(0, arrDate.get(i));
					 
				m_closePriceList.add(0, arrList.get(i));
			} 
		}
		else
		{
			m_dateList.set(0, arrDate.get(newSize-1));
			m_closePriceList.set(0, arrList.get(newSize-1));
		}
		
		return m_closePriceList.size();
	}
	
	/**
	 * Called first with bDate true to append dates, creating the date and series lists when
	 * needed, then once per series with bDate false to append that series as a new list; the
	 * series list exists only after a date call, so dates must come first. Returns the number of
	 * values passed.
	 */
	public int SetMultiData(boolean bDate, ArrayList<String> arrList) {
		int size = (arrList==null)?0:arrList.size();
				 
				
		if(bDate) {	
			if(m_dateList == null)
			{
				m_dateList = new ArrayList<>(size);	
				m_multiDataList = new ArrayList<ArrayList<String>>(); 
			}
			
			for(int j=0; j<size; ++j) {
				m_dateList.add(arrList.get(j));
			}
		}
		else {
			ArrayList<String> sub = new ArrayList<String>(size);
			for(int i=0; i<size; ++i) {
				sub.add(arrList.get(i));
			}
			m_multiDataList.add(sub);  
		}
				
		 
		return size; 
	}
	
	/**
	 * CHANGE_SETTING is reported before the reload when changeSetting is true; the env manager
	 * must already exist.
	 */
	public void ReloadChart(boolean changeSetting)
	{
		if(changeSetting)
		{
			OnChangeState(Chart.ChartStatus.CHANGE_SETTING);
		}
		
		m_chartEnvManager.ReloadSetting(this);
	}

	/**
	 * Forwards only to m_multiChartBtnCallback, not to m_dataUpdateCallback.
	 */
	@Override
	public void OnFocusChanged(int index, String itemCode) {
		if(m_multiChartBtnCallback != null)
		{
			m_multiChartBtnCallback.OnFocusChanged(index, itemCode);
		}
	}

	@Override
	public void OnChangeState(Chart.ChartStatus newState) {
		if(m_multiChartBtnCallback != null)
		{
			m_multiChartBtnCallback.OnChangeState(newState);
		}
	}
}
