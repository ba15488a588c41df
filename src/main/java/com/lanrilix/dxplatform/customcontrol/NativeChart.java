/*
 * Embeds a MultiChartView in a RelativeLayout and drives it through numbered calls from a host
 * adapter, which gets values back and receives chart events through that same adapter. CallMethod
 * dispatches on the call id: setters change fields, the view's status flags, or the static
 * four-entry favNodeStatusBackUp list, and push calls feed price lists into the view. Any request
 * made while the visible rect has no area is deferred: m_isRQWhenLayout is set and onLayout
 * replays RequestChart once the layout changes. SET_TYPE must come before any call that touches
 * the chart view, because only it creates the view. Zoom changes are only flagged, then saved
 * later through SaveCommonData(0).
 */
package com.lanrilix.dxplatform.customcontrol;

import android.content.Context;
import android.graphics.Rect;
import android.widget.RelativeLayout;

import com.lanrilix.chart.Chart;
import com.lanrilix.mobilechart.ChartExportAdapter;
import com.lanrilix.mobilechart.IChartZoomChange;
import com.lanrilix.mobilechart.common.ChartDateType;
import com.lanrilix.mobilechart.data.ChartDataManager;
import com.lanrilix.mobilechart.multi.ChartNodeStatus;
import com.lanrilix.mobilechart.multi.IMultiChartDataUpdate;
import com.lanrilix.mobilechart.multi.MultiChartView;
import com.lanrilix.util.LogLanrilix;

import java.util.ArrayList;

public class NativeChart extends RelativeLayout implements DXNativeControlAdapter.INativeControl, IChartZoomChange,
		IMultiChartDataUpdate {
	/**
	 * Set by SetAdapter. AddEventCallback and every callback dereference it, so it must be set
	 * before the view raises events.
	 */
	DXNativeControlAdapter m_refAdapter;

	/**
	 * Null until the first SET_TYPE runs InitChartView. Any call before that which reads it throws
	 * NullPointerException.
	 */
	private MultiChartView m_chartView;
	/**
	 * Holds the last id passed to CallMethod, getters included. onLayout replays a deferred
	 * request with it, so RequestChart takes its SET_INFO branch only when SET_INFO was the last
	 * call before layout.
	 */
	private int m_callMethodID = 0;
	
	/**
	 * Keeps InitChartView from adding a second chart view on a later SET_TYPE.
	 */
	private boolean m_isCreated = false;
	/**
	 * Set by the first RequestChart and cleared by a later SET_TYPE. Before that, node statuses
	 * reach the chart only through the group reset in RequestChart.
	 */
	private boolean m_isStarted = false;	

	protected String m_code;
	protected String m_name;
	/**
	 * GetMode maps 5 to INDEX and any other value to STOCK. SET_CODE and SET_INFO store 5 or 1,
	 * and an area or line chart type forces 5.
	 */
	protected int m_mode;

	// 현재 focus index
	private int m_curIndex = 0;
	// layout 이후에 request해야함..
	protected boolean m_isRQWhenLayout = false; 
	/**
	 * Raised by ZoomChanged and cleared once GET_INFO, EXPAND_ON/OFF or CHANGE_DEFAULT has saved
	 * the zoom.
	 */
	private boolean m_zoomChanged = false;
	/**
	 * Filled by getGlobalVisibleRect. A zero width or height means nothing is laid out yet, and
	 * also supplies the grid size RequestChart passes to ResetGroupNode.
	 */
	protected android.graphics.Rect m_rect = new android.graphics.Rect();

	// 호출측 -> native
	protected final int SNID_SET_CODE = 1001;
	protected final int SNID_SET_TYPE = 1011;

	// get info 종목, 현재타입(index)
	protected final int SNID_SET_INFO = 1021;
	protected final int SNID_GET_INFO = 1022;

	// FOCUS (index)
	protected final int SNID_SET_FOCUS = 1031;
	protected final int SNID_GET_FOCUS = 1032;

	// 전종목
	protected final int SNID_SET_SAMECODE = 1041;
	protected final int SNID_GET_SAMECODE = 1042;

	// 전기간
	protected final int SNID_SET_SAMEPERIOD = 1051;
	protected final int SNID_GET_SAMEPERIOD  = 1052;

	// 전체화면확대
	protected final int SNID_EXPAND_CHART = 1061;

	// 차트 데이터 push
	// 일/주/월/년 data (param1) , 분/틱 data (param2) : 데이터는 ArrayList<String>
	protected final int SNID_DATA_PUSH = 1081;

	// 차트 멀티 / 단일  
	protected final int SNID_SHOW_MULTI = 1091;
	protected final int SNID_SHOW_EXPAND = 1101;

	// 설정 반영
	protected final int SNID_RELOAD_SETTING = 1111;
	// 기간 타입 설정
	protected final int SNID_SET_PERIOD = 1121;

	// clear data
	protected final int SNID_DATA_CLEAR = 1200;
	// multi push
	// 일/주/월/년 data(param1) , 분/틱 data(param2) , 비교 종목 data table(param3)
	protected final int SNID_MULTIDATA_PUSH = 1201;
	/**
	 * Both carry a string list, sent to SetParamList slot 0 for colors and slot 1 for labels.
	 */
	protected final int SNID_SET_COLOR = 1211;
	protected final int SNID_SET_LABEL = 1221;
	
	// native -> 호출측 callback
	// 확대
	protected final int NSID_EXPAND_CHART = 2011;
	// 축소
	protected final int NSID_REGUCE_CHART = 2012;
	// focus 변경
	protected final int NSID_CHANGE_FOCUS = 2031;
	// 다중 / 단일
	protected final int NSID_MULTI_BUTTON = 2041;
	/**
	 * MULTI_BUTTON sends "TRUE" in portrait; MULTI_BUTTON2 sends "Multiple" or "Single".
	 */
	protected final int NSID_MULTI_BUTTON2 = 2042;
	// 설정 변경
	protected final int  NSID_SETTING_CHANGED = 2051;
	// 설정화면
	protected final int  NSID_SHOW_SETTING = 2061;
	
	private ChartNodeStatus m_nodeStatus = new ChartNodeStatus();

	public NativeChart(Context context,boolean isText) {
		super(context);
				
		// The static list is filled only once per process and is shared by every instance. A later
		// chart therefore starts from the statuses earlier charts left behind. Its four entries
		// match the 2x2 grid, which is why index values are clamped to 0..3.
		if (ChartNodeStatus.favNodeStatusBackUp == null) {
			ChartNodeStatus.favNodeStatusBackUp = new ArrayList<ChartNodeStatus>();	
			for(int i = 0 ; i < 4 ; i ++){
				ChartNodeStatus temp = new ChartNodeStatus();
				temp.m_minuteRange = 1;
				temp.m_tickRange = 1;
				
				ChartNodeStatus.favNodeStatusBackUp.add(temp);
			}			
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
	}

	@Override
	protected void onDetachedFromWindow() {
		if (m_chartView != null) {			
			// Pauses the chart before the view leaves the window; RequestChart also pauses before
			// rebuilding.
			m_chartView.OnChartPause();
		}
		super.onDetachedFromWindow();
	}
	
	public void InitChartView(boolean isText) {
		// The flag is fixed by whichever SET_TYPE comes first, since later SET_TYPE calls reuse
		// this view. A later call with another chart type only changes the status flags.
		m_chartView = new MultiChartView(this.getContext(),isText);
		m_chartView.SetDataUpdateCallback(this);
		m_chartView.SetMultiChartBtnCallback(this);
		// -1 for width and height is MATCH_PARENT, so the chart fills this layout.
		this.addView(m_chartView, -1, -1);
				
		m_isCreated = true;
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// layout 크기가 정해진 뒤에 대기중인 리퀘스트 처리
		if (changed) {
			this.getGlobalVisibleRect(m_rect);
			LogLanrilix.d("chart", "NativeChart onLayout w / h "+m_rect.width()+"/"+m_rect.height());
			if (m_isRQWhenLayout) {
				m_isRQWhenLayout = false;
				RequestChart(m_callMethodID);
			}
		}
	}

	@Override
	public DXParamTable CallMethod(int methodID, DXParamTable paramTable) {		
		String temp1;
		String temp2;
		String temp3;
		String temp4;
		String temp5;
		String temp6;
		m_callMethodID = methodID;
		LogLanrilix.d("chart", "CallMethod["+m_callMethodID+"]count = "+paramTable.size());
		switch (methodID) {
		case SNID_SET_CODE:
			m_code = (String) paramTable.GetValue("Param1").value;
			m_name = (String) paramTable.GetValue("Param2").value;
			temp1 = (String) paramTable.GetValue("Param3").value;
			// Index = Chart.ChartMode.INDEX, 그 외 = Chart.ChartMode.STOCK
			m_mode = (temp1.equalsIgnoreCase("Index")) ? 5 : 1;
			LogLanrilix.d("chart", "set code..."+m_code+"/"+temp1);
			// Refreshes the rect so that an already laid-out chart can request at once.
			this.getGlobalVisibleRect(m_rect);
			m_nodeStatus.m_viewNodeNum = m_curIndex;
			m_nodeStatus.m_itemCode = m_code;
			m_nodeStatus.m_itemName = m_name;
			m_nodeStatus.currentChartMode = GetMode(m_mode);
			
			// favNodeStatusBackUp has four entries, so an index of 7 (possible through SET_FOCUS)
			// falls back to 0 instead of throwing.
			if( m_curIndex > 3  ||  m_curIndex < 0 )
			{
				m_curIndex = 0;
			}
				
			ChartNodeStatus tmp = ChartNodeStatus.favNodeStatusBackUp.get(m_curIndex);  
			tmp.m_itemCode = m_code;
			tmp.m_itemName = m_name;
			tmp.currentChartMode = GetMode(m_mode);
			
			// Requests only when the visible rect has area; otherwise onLayout does it later.
			if (m_rect.width() != 0 && m_rect.height() != 0) {
				RequestChart(methodID);
			} else {
				m_isRQWhenLayout = true;
			}
			break;
		case SNID_SET_TYPE:
			temp1 = (String) paramTable.GetValue("Param1").value; // Multiple / Single
			temp2 = (String) paramTable.GetValue("Param2").value; // Landscape
			// Takes Param3 as the user id only while none is set; later values are ignored.
			if (ChartExportAdapter.UserID == null || ChartExportAdapter.UserID.equals("")) {
				ChartExportAdapter.UserID = (String) paramTable.GetValue("Param3").value;
			}
			boolean isLineArea;
			boolean isLine;
			// Counts entries rather than checking for a key. With three parameters both flags stay
			// false, and the chart is built with isText false.
			if (paramTable.size() > 3) {
				temp4 = (String) paramTable.GetValue("Param4").value; // chart type
				isLineArea = temp4.equals("LineAreaChart");
				isLine = temp4.equals("LineChart");
			} else {
				isLineArea = false;
				isLine = false;
			}
			if (!m_isCreated) {
				InitChartView(isLineArea || isLine);
			}
			// A chart already shown (the screen turned) is built again as at its first request,
			// once laid out at its new size.
			if (m_isStarted) {
				// The emptied rect makes the next CODE, INFO or push defer to onLayout, which also
				// clears m_isRQWhenLayout.
				m_isStarted = false;
				m_rect.setEmpty();
				m_isRQWhenLayout = true;
			}
			m_chartView.m_refChartViewStatus.isMultiMode = temp1.equals("Multiple");
			m_chartView.m_refChartViewStatus.isLandScape = temp2.equals("Landscape");
			m_chartView.m_refChartViewStatus.isAreaChart = isLineArea || isLine;
			m_chartView.m_refChartViewStatus.isLineChart = isLine;
			// An area or line type overrides the mode and code of any earlier SET_CODE with index
			// mode and the code "index".
			if (m_chartView.m_refChartViewStatus.isAreaChart) {
				m_mode = 5;
				m_code = "index";
			}
			if (paramTable.size() > 4) {
				temp5 = (String) paramTable.GetValue("Param5").value; // decimal point
				// An empty Param5 keeps the current decimal point. A non-numeric one throws
				// NumberFormatException.
				if (!temp5.equals("")) {
					m_chartView.m_decimalPoint = Integer.parseInt(temp5);
				}
			}
			break;
		case SNID_SET_INFO:
			temp1 = (String) paramTable.GetValue("Param1").value; // index
			temp2 = (String) paramTable.GetValue("Param2").value; // code
			temp3 = (String) paramTable.GetValue("Param3").value; // name
			temp4 = (String) paramTable.GetValue("Param4").value; // mode
			temp5 = (String) paramTable.GetValue("Param5").value; // day week month year minute tick
			temp6 = (String) paramTable.GetValue("Param6").value; // 분/틱 range
						
			LogLanrilix.d("chart", "set info..."+temp1+"/"+temp2+"/"+temp3+"/"+temp4+"/"+temp5+"/"+temp6);
			// Param1 must be numeric, or parseInt throws; a value outside 0..3 is clamped below.
			m_curIndex = Integer.parseInt(temp1);
			m_code = temp2;
			m_name = temp3;
			// Index = Chart.ChartMode.INDEX, 그 외 = Chart.ChartMode.STOCK
			m_mode = (temp4.equalsIgnoreCase("Index")) ? 5 : 1;
			
			if( m_curIndex > 3  ||  m_curIndex < 0 )
			{
				m_curIndex = 0;
			}
			
			ChartNodeStatus nodestatus = ChartNodeStatus.favNodeStatusBackUp.get(m_curIndex);
			nodestatus.m_itemCode = m_code;
			nodestatus.m_itemName = m_name;
			nodestatus.currentChartMode = GetMode(m_mode);
			
			//Day, Week, Month, Year, Minute, Tick
			if(temp5.equals("D")){
				nodestatus.currentDateType = ChartDateType.DAY;				
			} else if(temp5.equals("W")){
				nodestatus.currentDateType = ChartDateType.WEEK;				
			} else if(temp5.equals("M")){
				nodestatus.currentDateType = ChartDateType.MONTH;				
			} else if(temp5.equals("Y")){
				nodestatus.currentDateType = ChartDateType.YEAR;				
			} else if(temp5.equals("m")){
				nodestatus.currentDateType = ChartDateType.MINUTE;
				nodestatus.m_minuteRange = Integer.parseInt(temp6);
			} else if(temp5.equals("t")){
				nodestatus.currentDateType = ChartDateType.TICK;
				nodestatus.m_tickRange = Integer.parseInt(temp6);
			}
			
			if (m_rect.width() != 0 && m_rect.height() != 0) {
				RequestChart(methodID);
			} else {
				m_isRQWhenLayout = true;
			}
			
			break;
		case SNID_SET_COLOR:
			ArrayList<String> colors = (ArrayList<String>) paramTable.GetValue("Param1").value;
			m_chartView.SetParamList(0, colors);
			break;
		case SNID_SET_LABEL:
			ArrayList<String> labels = (ArrayList<String>) paramTable.GetValue("Param1").value;
			m_chartView.SetParamList(1, labels);
			break;
		case SNID_GET_INFO:
			// Reads the live status of node Param1 from the view rather than the backup list, and
			// echoes Param1 back as Param1.
			ChartNodeStatus realnodestatus = m_chartView.GetCurrentNodeStatus(Integer.parseInt((String) paramTable.GetValue("Param1").value));
			DXParamTable params = new DXParamTable();
			
			params.PutValue(DXParamTable.PARAM_TYPE.STRING, "Param1", (String) paramTable.GetValue("Param1").value);
			params.PutValue(DXParamTable.PARAM_TYPE.STRING, "Param2", realnodestatus.m_itemCode);
			params.PutValue(DXParamTable.PARAM_TYPE.STRING, "Param3", realnodestatus.m_itemName);
			params.PutValue(DXParamTable.PARAM_TYPE.STRING, "Param4", realnodestatus.currentChartMode.GetChartLaunchingString());
			params.PutValue(DXParamTable.PARAM_TYPE.STRING, "Param5", realnodestatus.currentDateType.GetPresentString());
			
			LogLanrilix.d("chart", "get info() "+((String) paramTable.GetValue("Param1").value)+"/"+realnodestatus.m_itemCode
					+"/"+realnodestatus.currentDateType.GetPresentString());
			
			// Saves a pending zoom on read, so the host's query also persists it.
			if (m_zoomChanged) {
				m_chartView.SaveCommonData(0); // zoom
			}
			m_zoomChanged = false;
			
			// Param6 holds the minute or tick range for those types, and "1" for every other date
			// type.
			switch (realnodestatus.currentDateType) {
			case MINUTE:
				params.PutValue(DXParamTable.PARAM_TYPE.STRING, "Param6", ""+realnodestatus.m_minuteRange);
				break;
			case TICK:
				params.PutValue(DXParamTable.PARAM_TYPE.STRING, "Param6", ""+realnodestatus.m_tickRange);
				break;
			default:
				params.PutValue(DXParamTable.PARAM_TYPE.STRING, "Param6", "1");
				break;
			}
			
			return params;
		case SNID_GET_FOCUS:
			params = new DXParamTable();
			params.PutValue(DXParamTable.PARAM_TYPE.STRING, "Param1", ""+m_curIndex);
			return params;
		case SNID_SET_FOCUS:
			// Only stores the index. There is no range check here, and the view's focus does not
			// move until the next RequestChart.
			m_curIndex = Integer.parseInt((String) paramTable.GetValue("Param1").value);			
			break;
		case SNID_SET_SAMECODE:
			temp1 = (String) paramTable.GetValue("Param1").value;
			// Only an exact, case-sensitive "TRUE" turns the option on; "true" turns it off.
			boolean isSame = temp1.equals("TRUE");	
			m_chartView.PerformSameItem(isSame);
			break;
		case SNID_GET_SAMECODE:
			params = new DXParamTable();
			if(m_chartView.m_refChartViewStatus.isSameCode){
				params.PutValue(DXParamTable.PARAM_TYPE.STRING, "Param1", "TRUE");
			}
			else{
				params.PutValue(DXParamTable.PARAM_TYPE.STRING, "Param1", "FALSE");
			}
			return params;
		case SNID_SET_SAMEPERIOD:
			temp1 = (String) paramTable.GetValue("Param1").value;
			boolean isSame2 = (temp1.equals("TRUE"));
			m_chartView.PerformSameDate(isSame2);
			break;
		case SNID_GET_SAMEPERIOD:
			params = new DXParamTable();
			if(m_chartView.m_refChartViewStatus.isSamePeriod){
				params.PutValue(DXParamTable.PARAM_TYPE.STRING, "Param1", "TRUE");
			}
			else{
				params.PutValue(DXParamTable.PARAM_TYPE.STRING, "Param1", "FALSE");
			}
			return params;
		case SNID_EXPAND_CHART:
			temp1 = (String) paramTable.GetValue("Param1").value;
			m_chartView.m_refChartViewStatus.isExpand = (temp1.equals("TRUE"));
			break;
		case SNID_SHOW_MULTI:
			temp1 = (String) paramTable.GetValue("Param1").value;
			m_chartView.m_refChartViewStatus.isShowMultiChart = (temp1.equals("TRUE"));
			break;
		case SNID_SHOW_EXPAND:
			temp1 = (String) paramTable.GetValue("Param1").value;
			m_chartView.m_refChartViewStatus.isShowExpandChart = (temp1.equals("TRUE"));
			break;
		case SNID_RELOAD_SETTING:
			m_chartView.ReloadChart(false);
			break;
		case SNID_SET_PERIOD :
				// Edits only backup entry 0, so the new period reaches the chart when node 0's
				// status is next pushed: on the first RequestChart, or on a data push after start.
				// Only the minute range is reset to 1.
				ChartNodeStatus nodestatus_temp = ChartNodeStatus.favNodeStatusBackUp.get(0);
				temp1 = (String) paramTable.GetValue("Param1").value; // Day, Week, Month, Year, Minute, Tick
				nodestatus_temp.m_minuteRange = 1;
				
				if(temp1.equals("D")){
					nodestatus_temp.currentDateType = ChartDateType.DAY;				
				} else if(temp1.equals("W")){
					nodestatus_temp.currentDateType = ChartDateType.WEEK;				
				} else if(temp1.equals("M")){
					nodestatus_temp.currentDateType = ChartDateType.MONTH;				
				} else if(temp1.equals("Y")){
					nodestatus_temp.currentDateType = ChartDateType.YEAR;				
				} else if(temp1.equals("m")){
					nodestatus_temp.currentDateType = ChartDateType.MINUTE;
				} else if(temp1.equals("t")){
					nodestatus_temp.currentDateType = ChartDateType.TICK;
				}
			break;
			
		case SNID_MULTIDATA_PUSH:
			// Compare mode turns multi mode off before the grid is built, so a first RequestChart
			// after this builds a 1x1 grid.
			m_chartView.m_refChartViewStatus.isCompareChart = true;
			m_chartView.m_refChartViewStatus.isMultiMode = false;
			
			nodestatus = ChartNodeStatus.favNodeStatusBackUp.get(0);
			
			// The compare table is keyed Param1 to ParamN. With a size of 2 the loop reads Param1
			// and Param2, and entries that are null or "" are skipped.
			DXParamTable data = (DXParamTable) paramTable.GetValue("Param3").value;
			int loop = data.size();			
						
			if(nodestatus.currentDateType == ChartDateType.DAY || 
					nodestatus.currentDateType == ChartDateType.WEEK || 
					nodestatus.currentDateType == ChartDateType.MONTH || 
					nodestatus.currentDateType == ChartDateType.YEAR)
			{
				ArrayList<String> dateData = (ArrayList<String>) paramTable.GetValue("Param1").value;
				
				// 기준 종목 data로 새로 설정
				nodestatus.m_viewNodeNum = m_chartView.SetMultiData(true,dateData);
				
				for(int i = 1; i <= loop; i++) {
					String key = "Param"+i;
					
					if(data.GetValue(key) == null || data.GetValue(key).value.equals("")) {
						continue;
					}
					
					ArrayList<String> itemData = (ArrayList<String>) data.GetValue(key).value;
					
					m_chartView.SetMultiData(false,itemData);
				}
			}
			else
			{
				ArrayList<String> tickData = (ArrayList<String>) paramTable.GetValue("Param2").value;	
			}
		
			// After start, node 0's status is pushed again so period changes reach the chart.
			// Before start, RequestChart pushes it.
			if (m_isStarted) {
				m_chartView.SetChartNodeStatus(0, ChartNodeStatus.favNodeStatusBackUp.get(0));
			}
			LogLanrilix.d("chart", "push count = "+nodestatus.m_viewNodeNum);
			if (m_rect.width() != 0 && m_rect.height() != 0) {
				RequestChart(methodID);
			} else {
				m_isRQWhenLayout = true;
			}
			break;
		case SNID_DATA_PUSH:
			nodestatus = ChartNodeStatus.favNodeStatusBackUp.get(0);
			temp4 = (String) paramTable.GetValue("Param4").value; // ADD
			temp5 = (String) paramTable.GetValue("Param5").value; // HEAD / TAIL
			temp6 = (String) paramTable.GetValue("Param6").value; // 전일가
			LogLanrilix.d("chart", temp4 + " / " + temp5);
			ArrayList<String> now = (ArrayList<String>) paramTable.GetValue("Param3").value; // 현재가
				
			// For day to year types, "ADD" with "HEAD" calls SetData, while any other combination
			// calls UpdateData. For example, DAY with "ADD"/"TAIL" calls UpdateData.
			if(nodestatus.currentDateType == ChartDateType.DAY || 
					nodestatus.currentDateType == ChartDateType.WEEK || 
					nodestatus.currentDateType == ChartDateType.MONTH || 
					nodestatus.currentDateType == ChartDateType.YEAR)
			{
				ArrayList<String> chartData = (ArrayList<String>) paramTable.GetValue("Param1").value; // 일, 주, 월, 년차트	
				if (temp4.equals("ADD")) { //ADD HEAD, ADD TAIL(연계)
					if (temp5.equals("HEAD")) {
						nodestatus.m_viewNodeNum = m_chartView.SetData(chartData, now, false);
					} else {
						nodestatus.m_viewNodeNum = m_chartView.UpdateData(chartData, now);
					} 
				} else {
					nodestatus.m_viewNodeNum = m_chartView.UpdateData(chartData, now);
				} 
				
			}
			else
			{
				ArrayList<String> chartData = (ArrayList<String>) paramTable.GetValue("Param2").value; // 분, 틱 차트	
				// The previous price from Param6 is stored only for minute and tick data, before
				// the push.
				m_chartView.m_yesterdayPrice = temp6;
				// For minute and tick data, a non-"ADD" push leaves the view's data untouched,
				// though a request still follows.
				if (temp4.equals("ADD")) { //ADD HEAD, ADD TAIL(연계)
					if (temp5.equals("HEAD")) {
						nodestatus.m_viewNodeNum = m_chartView.SetData(chartData, now, false);
					} else {
						nodestatus.m_viewNodeNum = m_chartView.UpdateData(chartData, now);
					} 
				}
			}			
			
			if (m_isStarted) {
				m_chartView.SetChartNodeStatus(0, ChartNodeStatus.favNodeStatusBackUp.get(0));
			}
			LogLanrilix.d("chart", "push count = "+nodestatus.m_viewNodeNum);
			if (m_rect.width() != 0 && m_rect.height() != 0) {
				RequestChart(methodID);
			} else {
				m_isRQWhenLayout = true;
			}
			break;
		case SNID_DATA_CLEAR:
			// A reset flag of true with null lists empties the view's data without requesting a
			// redraw.
			m_chartView.SetData(null, null, true);
			break;
		}
		
		// Setter calls return null; only the GET calls return a table.
		return null;
	}
	
	/**
	 * Maps the stored mode int to a chart mode: 5 gives INDEX, and anything else gives STOCK.
	 */
	protected Chart.ChartMode GetMode(int _nMode)
	{
		if (_nMode == 5) {
			return Chart.ChartMode.INDEX;
		}
		
		return Chart.ChartMode.STOCK;
	}	
	
	/**
	 * The first call builds the grid from m_rect, so it needs a laid-out size. Multi mode gets 2x2
	 * nodes loaded from all four backups; otherwise one node is loaded from backup 0. After start,
	 * only a SET_INFO recopies and refocuses node 0. Every call ends by applying the current mode,
	 * name and code.
	 */
	protected void RequestChart(int methodID) {
		Chart.ChartMode chartmode = GetMode(m_mode);
		m_chartView.OnChartPause();

		if (!m_isStarted) {
			if (m_chartView.m_refChartViewStatus.isMultiMode) {
				m_chartView.ResetGroupNode(2, 2, m_rect.width(), m_rect.height(), chartmode);
				for (int i=0; i < 4; i++){
					m_chartView.SetChartNodeStatus(i, ChartNodeStatus.favNodeStatusBackUp.get(i));
				}
			} else {
				m_chartView.ResetGroupNode(1, 1, m_rect.width(), m_rect.height(), chartmode);	
				m_chartView.SetChartNodeStatus(0, ChartNodeStatus.favNodeStatusBackUp.get(0));
			}
			// The zoom callback is registered only on node 0, so ZoomChanged reports zoom on that
			// node alone. A 1x1 grid has only node 0 to focus.
			m_chartView.SetChartNodeZoomCallback(0, this);
			// In multi mode focus goes to m_curIndex, which SET_FOCUS sets without range checks.
			m_chartView.OnChartNodeClicked(m_chartView.m_refChartViewStatus.isMultiMode ? m_curIndex : 0);
		} else if (methodID == SNID_SET_INFO) {
			m_chartView.SetChartNodeStatus(0, ChartNodeStatus.favNodeStatusBackUp.get(0));
			m_chartView.OnChartNodeClicked(0);
		}
		
		m_chartView.SetChartNodeStatus(chartmode, m_name,m_code);
		
		// Set even when called from a deferred layout replay, so the next SET_TYPE knows to
		// rebuild.
		m_isStarted = true;		
	}

	@Override
	public void AddEventCallback(int eventID, DXParamTable paramTable) {
		m_refAdapter.AddCallback(eventID);
	}

	@Override
	public DXParamTable FillCallbackParamTable(int eventID, Object... values) {
		DXParamTable params = new DXParamTable();
		
		switch (eventID) {
		case NSID_EXPAND_CHART :
			params.PutValue(DXParamTable.PARAM_TYPE.STRING, "Param1", values[0]);
			break;
		case NSID_REGUCE_CHART :
			params.PutValue(DXParamTable.PARAM_TYPE.STRING, "Param1", values[0]);
			break;
		case NSID_CHANGE_FOCUS:
			params.PutValue(DXParamTable.PARAM_TYPE.STRING, "Param1", values[0]);
			params.PutValue(DXParamTable.PARAM_TYPE.STRING, "Param2", values[1]);
			LogLanrilix.d("chart", "index["+values[0]+"]code["+values[1]+"]");
			break;
		case NSID_MULTI_BUTTON :
			params.PutValue(DXParamTable.PARAM_TYPE.STRING, "Param1", values[0]);
			break;
		case NSID_MULTI_BUTTON2 :
			params.PutValue(DXParamTable.PARAM_TYPE.STRING, "Param1", values[0]);
			break;
		}
		
		return params;
	}

	@Override
	public void SetAdapter(DXNativeControlAdapter refAdapter) {
		m_refAdapter = refAdapter;
	}

	@Override
	public void OnFocusChanged(int index, String code) {
		m_curIndex = index;
		m_code = code;
		m_refAdapter.Callback(NSID_CHANGE_FOCUS, ""+index, code);
	}

	@Override
	public void OnChangeState(Chart.ChartStatus s) {
		switch (s) {
		case MULTI_ON:
			if (!m_chartView.m_refChartViewStatus.isLandScape) {
				m_refAdapter.Callback(NSID_MULTI_BUTTON, "TRUE");
			} else {
				m_refAdapter.Callback(NSID_MULTI_BUTTON2, "Multiple");
			}
			break;
		case MULTI_OFF:
			m_refAdapter.Callback(NSID_MULTI_BUTTON2, "Single");
			break;
		case EXPAND_ON:
			m_refAdapter.Callback(NSID_EXPAND_CHART, "TRUE");
			if (m_zoomChanged) {
				m_chartView.SaveCommonData(0); // zoom
			}
			m_zoomChanged = false;
			break;
		case EXPAND_OFF:
			m_refAdapter.Callback(NSID_REGUCE_CHART, "TRUE");
			if (m_zoomChanged) {
				m_chartView.SaveCommonData(0); // zoom
			}
			m_zoomChanged = false;
			break;
		case SHOW_SETTING:
			m_refAdapter.Callback(NSID_SHOW_SETTING, "TRUE");
			break;
		case CHANGE_SETTING:
			m_refAdapter.Callback(NSID_SETTING_CHANGED, "TRUE");
			break;
		case CHANGE_PRICEHEIGHT:
			m_chartView.SaveCommonData(1); // priceheight
			break;
		case CHANGE_DEFAULT:
			if (m_zoomChanged) {
				m_chartView.SaveCommonData(0); // zoom
			}
			m_zoomChanged = false;
			break;
		}
	}
	
	@Override
	public void ZoomChanged(int op) {
		
		LogLanrilix.d("chart", "zoomChanged...");
		m_zoomChanged = true;
	}

	@Override
	public void ChartDataCompleted(int nGroupID, ChartDataManager dataManager) {
	}
}
