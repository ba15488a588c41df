/*
 * Builds a two-pane table driven by a Lua script: a vertical list pinned on the left and a second
 * list inside a horizontal scroller on the right, optionally topped by a main header and by one
 * header per pane. The script configures it through numbered commands in OnScriptCall and
 * registers callbacks, which are kept in a DXEventManager. Each adapter asks the script to build
 * every row through such a callback. Rows are tagged with a holder that keeps the Lua object alive
 * until OnDestroy releases it. Vertical scrolling in one list is mirrored to the other, tapped
 * rows are reported back to the script as event 1301, and arrow images show whether more content
 * lies left or right.
 */
package com.lanrilix.dxplatform.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrilix.dxengine.LuaException;
import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.DXPlatformAdapter;
import com.lanrilix.dxplatform.engine.DXEventManager;
import com.lanrilix.dxplatform.engine.DXLuaEngine;
import com.lanrilix.dxplatform.frame.DXDevice;
import com.lanrilix.util.LogLanrilix;
import com.seldabex.most.R;

import java.util.ArrayList;

/**
 * Serves as the item click listener and vertical scroll listener for both lists, and as the
 * view-tree scroll listener that drives the arrow images.
 */
public class DXListViewEX extends DXLayout implements OnItemClickListener, OnScrollListener, ViewTreeObserver.OnScrollChangedListener
{
	/**
	 * Left list. It sits inside m_fixedListWrapper, which BuildFixedList adds directly to m_View.
	 */
	protected DXTouchListenListView m_fixedListView;
	protected FrameLayout m_fixedListWrapper;
	protected DXTouchListenListView m_scrollListView;
	protected FrameLayout m_scrollListWrapper;
	/**
	 * Horizontal scroller holding m_scrollHeaderAndListView. That frame holds the scroll header
	 * and m_scrollListWrapper, which in turn holds m_scrollListView.
	 */
	protected HorizontalScrollView m_scrollView;
	protected FrameLayout m_scrollHeaderAndListView;
	
	DXLayout m_scrollListHeader;
	DXLayout m_fixedListHeader;
	DXLayout m_mainHeader;
	
	/**
	 * Last geometry given to SetFixedListViewPosition, in pixels. Later layout passes reuse the
	 * parts they do not change.
	 */
	float m_fFixedListXpos;
	float m_fFixedListYpos;
	float m_fFixedListWidth;
	float m_fFixedListHeight;
	
	/**
	 * Last geometry given to SetScrollAreaPosition, in pixels. UpdateYPositionByAddMainHeader
	 * reuses the x position and width.
	 */
	float m_fScrollXpos;
	float m_fScrollYpos;
	float m_fScrollWidth;
	float m_fScrollHeight;
	
	float m_fScrollListYpos;
	float m_fScrollListWidth;
	float m_fScrollListHeight;
	
	protected DXListViewAdapter m_scrollListAdapter;
	protected DXListViewAdapter m_fixedListAdapter;
	/**
	 * Stored as the script sends it and passed back unchanged as each row's nodeSpec height.
	 * Unlike the width, it is not converted from pixels to dp.
	 */
	protected int m_rowHeight;
	
	/**
	 * Pixel offset of the last tapped row from the fixed list's visible top-left corner.
	 * onItemClick sets it and PushEventCallbackParamTable reads it.
	 */
	protected int m_clickItemPosX;
	protected int m_clickItemPosY;
	
	/**
	 * Created on the first onScrollChanged call and then only shown or hidden.
	 */
	private ImageView m_leftArrow;
	private ImageView m_rightArrow;
	
	// 마지막으로 설정된 행의 수
	int m_oldSize = 0;
	
	/**
	 * Row builder using callback 1300 and the scroll list width. Apart from the event id, it
	 * follows the same steps as the adapter callbacks built in BuildFixedList and BuildScrollList.
	 */
	DXListViewAdapter.IListViewGetView m_scrollListGetView = new DXListViewAdapter.IListViewGetView() {
		
		@Override
		public View OnGetView(int index, View convertView) {
			
			// Without a manager or a registered callback no row view can be made, so the adapter
			// gets null.
			if (null == m_eventManager)
				return null;
			
			ArrayList<Integer> callback = m_eventManager.GetCallbacks(1300);
			
			if (null == callback)
				return null;
			
			// Only the first callback registered for the event is called.
			int ref = callback.get(0);
			
			// Pushes the Lua function from the registry and then the cell table that becomes its
			// single argument.
			L.rawGetI(LuaState.LUA_REGISTRYINDEX, ref);
			L.newTable();
			int tableCell = L.getTop();
			
			// nodeSpec
			{
				L.newTable();
				int tableSpec = L.getTop();
				
				// x
				L.pushNumber(0);
				L.setField(tableSpec, "x");
				// y
				L.pushNumber(0);
				L.setField(tableSpec, "y");
				// width
				L.pushNumber(DXDevice.PixelToDP(m_scrollListWidth));
				L.setField(tableSpec, "width");
				// height
				L.pushNumber(m_rowHeight);
				L.setField(tableSpec, "height");
				
				L.setField(tableCell, "nodeSpec");
				// ~nodeSpec
			}
			
			// A recycled view carries the holder set on it by an earlier call. Its Lua object is
			// offered back as madeCell so the script can refill it instead of building a new one.
			DXListViewTagHolder uiNode = (DXListViewTagHolder) ((null != convertView) ?  convertView.getTag() : null);
			if(null != convertView && false == uiNode.node.IsReleased())
			{	
				uiNode.luaObjHolder.PushRefObject();
			}
			else
			{
				// A released node cannot be reused, so madeCell is 0 and a new holder is created
				// once the script returns a new object.
				uiNode = null;
				L.pushNumber(0);
			}
			L.setField(tableCell, "madeCell");
			
			// sectionIndex
			L.pushNumber(0);
			L.setField(tableCell, "sectionIndex");

			// rowIndex
			L.pushNumber(index + 1);
			L.setField(tableCell, "rowIndex");
			
			// One argument and one result. The script must return a Lua object wrapping a
			// DXListViewNode, otherwise the row is skipped.
			L.pcall(1, 1, 0);
			if(!L.isObject(-1))
			{
				LogLanrilix.d("스크립트에서 셀 생성에 실패 했습니다.");
				return null;
			}
			
			if(uiNode == null)
			{
				uiNode = new DXListViewTagHolder();
				// A new holder keeps a registry reference to the returned object so it stays alive
				// while the view is in use. OnDestroy releases it.
				uiNode.luaObjHolder = new DXLuaObjectHolder(L);
				uiNode.luaObjHolder.RefLuaObject(-1);
				try 
				{
					uiNode.node = (DXListViewNode)L.toJavaObject(-1);
				} 
				catch (LuaException e) 
				{
					e.printStackTrace();
					return null;
				}
			}
			
			View child = uiNode.node.GetObject();
			child.setTag(uiNode);
			// Clears the whole Lua stack: the function result and the leftover cell table.
			L.setTop(0);
			return child;
		}
	};
	
	/**
	 * Content width of the scroll pane in pixels. It can exceed the visible scroller width, which
	 * makes the pane scroll horizontally. It stays -1 until InitWithSpecTable or command 257 sets
	 * it.
	 */
	int m_scrollListWidth = -1;
	/**
	 * Set by each list's touch callback. onScroll uses it to decide which list leads the scroll
	 * sync.
	 */
	ListView m_lastSelectedListView = null;

	public DXListViewEX(DXLayout pid)
	{
		super(pid);
	}
	
	/**
	 * Lua constructor: it reads the spec table at the top of the stack and returns 1 result, the
	 * pushed control. If the spec cannot be parsed it logs a warning and returns 0 results.
	 */
	public static int newListViewEX(LuaState L)
	{
		DXSpecTable spec = ParseControlDefineTable(L, -1);
		
		if(null == spec)
		{
			LogLanrilix.w(true, "[인자 속성이 올바르지 않습니다.] new ListView");
			
			return 0;
		}
		
		DXListViewEX object = new DXListViewEX(spec.pid);
		object.InitWithSpecTable(spec, L);
		L.PushJavaObjectAndRuntimeMethods(object, 26);
		
		return 1;
	}
	
	/**
	 * Reads the row count from the top of the Lua stack. Both adapters get the same count so their
	 * rows stay paired.
	 */
	public void setRows() 
	{
		int count = (int) L.toNumber(-1);

		m_oldSize = count;
		
		if (null != m_fixedListAdapter)
		{
			m_fixedListAdapter.setCount(count);
			m_fixedListAdapter.notifyDataSetChanged();
		}
		
		if (null != m_scrollListAdapter)
		{
			m_scrollListAdapter.setCount(count);
			m_scrollListAdapter.notifyDataSetChanged();
		}
	}
	
	public int GetRowHeight()
	{
		return m_rowHeight;
	}
	
	/**
	 * From the lua virtual machine, some type of call arrive, This is command router
	 *
	 * @param command	lua command id
	 */
	@Override
	public int OnScriptCall(int orderIndex, int command)
	{
		// Handled commands return 0. Unknown ones go to DXLayout.
		switch(command)
		{
		// 이벤트 콜백 등록
		case 61:
		{
			// Stack layout: event id at index 2, callback on top. The callback is copied and
			// stored as a registry reference, which AddEventCallback then files under the id.
			int table  = L.getTop();
			int id = (int)L.toNumber(2);
			L.pushValue(table);
			int ref = L.Lref(LuaState.LUA_REGISTRYINDEX);
			AddEventCallback(id, ref);
		}
			break;
			
		case 221:
			break;
			
		// 행 수 설정
		case 247:
			setRows();
			break;
		
		// 행 높이 설정
		case 251:
			// Affects only rows built after this call.
			m_rowHeight = (int)L.toNumber(-1);
			break;
		
		// 고정 리스트 / 스크롤 리스트 너비 설정
		case 257:
		{
			// Both widths arrive in dp at stack positions -2 and -1 and are converted to pixels.
			// Example: with m_fWidth 1000 and a fixed width of 300, the scroll area starts at x
			// 300 and is 700 wide. A scroll list width of 900 then gives 200 pixels of horizontal
			// travel.
			int fixedWidth = DXDevice.DPToPixel((int)L.toNumber(-2)); 
			m_scrollListWidth = DXDevice.DPToPixel((int)L.toNumber(-1));
			
			if (null != m_fixedListHeader)
			{
				m_fixedListHeader.setPosition(0, m_fixedListHeader.getYpos(), fixedWidth, m_fixedListHeader.getHeight());
			}
			
			SetFixedListViewPosition(m_fFixedListXpos, m_fFixedListYpos, fixedWidth, m_fFixedListHeight);
			
			// With a main header, the scroll area starts below it and loses its height.
			int mainHeaderHeight = 0;
			int scrollViewHeight = (int)m_fHeight;
			
			if (m_mainHeader != null)
			{
				mainHeaderHeight = (int)m_mainHeader.getHeight();
				scrollViewHeight = scrollViewHeight - mainHeaderHeight;
			}
			SetScrollAreaPosition(fixedWidth, mainHeaderHeight, (int)(m_fWidth - fixedWidth), scrollViewHeight);
		}
			break;
		
		// 고정 리스트 헤더 추가
		case 258:
		{
			try 
			{
				Object header = L.toJavaObject(-1);
				// A value that is not a DXLayout leaves the current header in place.
				if (!(header instanceof DXLayout)) break;
				m_fixedListHeader = (DXLayout) header;
			} 
			catch (LuaException e) 
			{
				e.printStackTrace();
				break;
			}
			
			m_fixedListHeader.m_parentLayout = this;
			
			ViewGroup wrapperView = (ViewGroup) m_fixedListHeader.GetObject();
			
			ViewGroup fixedParent = (ViewGroup) wrapperView.getParent();
			
			// A header already attached elsewhere is left where it is. Only an unattached one is
			// added to this control's frame.
			if (fixedParent == null)
			{
				((FrameLayout) m_View).addView(wrapperView);
			}
			
			// The header goes below the main header, if there is one, and the list goes directly
			// below the header.
			int fixedListViewY = 0;
			if (null != m_mainHeader)
			{
				fixedListViewY = fixedListViewY + (int)m_mainHeader.getHeight();
			}
			
			m_fixedListHeader.setPosition(0, fixedListViewY, m_fixedListHeader.getWidth(), m_fixedListHeader.getHeight());
			
			fixedListViewY = (int)(m_fixedListHeader.getYpos() + m_fixedListHeader.getHeight());
			// The width stays the fixed column width; -1 height becomes MATCH_PARENT.
			SetFixedListViewPosition(0, fixedListViewY, m_fFixedListWidth, -1);
		}
			break;
		
		// 스크롤 리스트 헤더 추가
		case 259:
		{
			try 
			{
				Object header = L.toJavaObject(-1);
				if (!(header instanceof DXLayout)) break;
				m_scrollListHeader = (DXLayout) header;
			} 
			catch (LuaException e) 
			{
				e.printStackTrace();
				break;
			}
			
			m_scrollListHeader.m_parentLayout = this;
			
			ViewGroup wrapperView = (ViewGroup) m_scrollListHeader.GetObject();
			
			ViewGroup scrollListParent = (ViewGroup) wrapperView.getParent();
			
			// An unattached header goes straight into m_scrollHeaderAndListView. An attached one
			// moves into it, so it scrolls horizontally with the list.
			if (scrollListParent == null)
			{
				m_scrollHeaderAndListView.addView(wrapperView);
			}
			else
			{
				((FrameLayout)scrollListParent).removeView(wrapperView);
				m_scrollHeaderAndListView.addView(wrapperView);
			}
			
			int scrollViewListY = (int)m_scrollListHeader.getHeight();
			// The list starts below the scroll header and takes the rest of the scroll area's
			// height.
			SetScrollListWrapperPosition(0, scrollViewListY, m_scrollListWidth, (int)(m_fScrollHeight - scrollViewListY));
			
			// Removing first keeps a single registration when a header is set more than once.
			// onScrollChanged reads m_scrollListHeader, which is set before the listener is added
			// here.
			m_scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
			m_scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
		}
			break;
		
		// 메인 헤더 추가
		case 253:
		{
			try 
			{
				Object header = L.toJavaObject(-1);
				if (!(header instanceof DXLayout)) break;
				m_mainHeader = (DXLayout) header;
			}
			catch (LuaException e) 
			{
				e.printStackTrace();
				break;
			}
			
			m_mainHeader.m_parentLayout = this;
			
			ViewGroup wrapperView = (ViewGroup) m_mainHeader.GetObject();
			
			ViewGroup fixedListParent = (ViewGroup) wrapperView.getParent();
			
			if (fixedListParent == null)
			{
				((FrameLayout) m_View).addView(wrapperView);
			}
			
			// Shifts the fixed header, fixed list and scroll area down by the header height.
			int mainHeaderHeight = (int)m_mainHeader.getHeight();
			UpdateYPositionByAddMainHeader(mainHeaderHeight);
		}
			break;
		
		// 구분선 표시 여부
		case 254:
			if (L.toBoolean(-1))
			{
				// Divider height is in pixels: 1 shows the line, 0 hides it.
				m_fixedListView.setDividerHeight(1);
				m_scrollListView.setDividerHeight(1);
			}
			else
			{
				m_fixedListView.setDividerHeight(0);
				m_scrollListView.setDividerHeight(0);
			}
			break;
			
		// 구분선 색상
		case 255:
			// Reads red, green and blue fields from the table on top. Both lists' dividers are
			// set here.
			int r = DXLuaEngine.GetIntField(L, -1, "red");
			int g = DXLuaEngine.GetIntField(L, -1, "green");
			int b = DXLuaEngine.GetIntField(L, -1, "blue");
			int h = Color.rgb(r, g, b);
			
			int colors[] = {h, h, h};
			
			m_fixedListView.setDivider(new GradientDrawable(Orientation.RIGHT_LEFT, colors));
			// A transparent cache hint keeps the list background from being painted over while
			// scrolling.
			m_fixedListView.setCacheColorHint(0);
			m_scrollListView.setDivider(new GradientDrawable(Orientation.RIGHT_LEFT, colors));
			m_scrollListView.setCacheColorHint(0);
			break;
		
		// 선택 행 설정
		case 256:
			// The row is used as the ListView position as given, without the +1 shift applied to
			// rowIndex elsewhere. Both lists move so their rows stay paired.
			int row = L.toInteger(-1);
			
			if (null != m_fixedListView)
				m_fixedListView.setSelection(row);
			
			if (null != m_scrollListView)
				m_scrollListView.setSelection(row);
			
			break;
			
		default:
			return super.OnScriptCall(orderIndex, command);
		}
		
		return 0;
	}
	
	@Override
	public int AddEventCallback(int evType, int ref)
	{
		// The manager is created on first use so registrations can arrive before any row is built.
		if (m_eventManager == null)
			m_eventManager = new DXEventManager(L);
		
		// Event 102 is handled by DXLayout. Every other event is kept in this control's own
		// manager, which the row builders and onItemClick read.
		if (evType == 102)
		{
			return super.AddEventCallback(evType, ref);
		}
		else
		{
			m_eventManager.RegistEventCallback(evType, ref);
		}
		
		return 0;
	}
	
	protected void SetFixedListViewPosition(float x, float y, float w, float h)
	{
		// Before BuildFixedList runs there is nothing to position, and the stored geometry is left
		// unchanged too.
		if (m_fixedListWrapper == null)
		{
			return;
		}
		
		m_fFixedListXpos = x;
		m_fFixedListYpos = y;
		
		LogLanrilix.d("", "m_fFixedListXpos = " + m_fFixedListXpos);
		LogLanrilix.d("", "m_fFixedListYpos = " + m_fFixedListYpos);

		// Existing layout parameters are changed in place. New ones are created only when the
		// wrapper has none.
		LayoutParams param = (LayoutParams)m_fixedListWrapper.getLayoutParams();
		
		if (param == null)
		{
			param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		
		param.gravity = Gravity.TOP;
		param.leftMargin = (int)m_fFixedListXpos;
		param.topMargin = (int)m_fFixedListYpos;

		m_fFixedListWidth = w;
		LogLanrilix.d("", "m_fFixedListWidth = " + m_fFixedListWidth);
		m_fFixedListHeight = h;
		
		// Values are truncated to int. -1 is MATCH_PARENT, so callers pass -1 to fill the
		// remaining height.
		param.width = (int)m_fFixedListWidth;
		param.height = (int)m_fFixedListHeight;
		
		m_fixedListWrapper.setLayoutParams(param);
	}
	
	protected void UpdateYPositionByAddMainHeader(float mainHeaderHeight)
	{
		// Example: m_fHeight 800, main header 60, fixed header 40. The fixed header goes to y 60,
		// the fixed list to y 100 with height 700, and the scroll area to y 60 with height 740.
		int fixedListViewPosY = (int)mainHeaderHeight;
		int scrollListHeight = (int)(m_fHeight - mainHeaderHeight);
		
		if (null != m_fixedListHeader)
		{
			m_fixedListHeader.setPosition(m_fixedListHeader.getXpos(), fixedListViewPosY, m_fFixedListWidth, m_fixedListHeader.getHeight());
			fixedListViewPosY = (int)(fixedListViewPosY + m_fixedListHeader.getHeight());
			scrollListHeight = (int)(scrollListHeight - m_fixedListHeader.getHeight());
		}
		
		SetFixedListViewPosition(m_fFixedListXpos, fixedListViewPosY, m_fFixedListWidth, scrollListHeight);
		
		int scrollViewHeight = (int)(m_fHeight - mainHeaderHeight);
		SetScrollAreaPosition(m_fScrollXpos, mainHeaderHeight, m_fScrollWidth, scrollViewHeight);
	}
	
	protected void SetScrollHeaderAndListPosition(float x, float y, float w, float h)
	{
		// Does nothing before BuildScrollList has run, and stores no geometry.
		if (m_scrollHeaderAndListView == null)
		{
			return;
		}
		
		LayoutParams param = (LayoutParams)m_scrollHeaderAndListView.getLayoutParams();
		
		if (param == null)
		{
			param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		
		param.gravity = Gravity.TOP;
		param.leftMargin = (int)x;
		param.topMargin = (int)y;
		
		param.width = (int)w;
		param.height = (int)h;
		
		m_scrollHeaderAndListView.setLayoutParams(param);
	}
	
	protected void SetScrollListWrapperPosition(float x, float y, float w, float h)
	{
		if (m_scrollListWrapper == null)
		{
			return;
		}
		
		LayoutParams param = (LayoutParams)m_scrollListWrapper.getLayoutParams();
		
		if (param == null)
		{
			param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		
		param.gravity = Gravity.TOP;
		param.leftMargin = (int)x;
		param.topMargin = (int)y;
		
		param.width = (int)w;
		param.height = (int)h;
		
		m_scrollListWrapper.setLayoutParams(param);
	}
	
	/**
	 * Places the horizontal scroller, then lays out its content: the content frame is
	 * m_scrollListWidth wide at the top, and the list wrapper sits under the scroll header, if
	 * any, and fills the remaining height.
	 */
	protected void SetScrollAreaPosition(float x, float y, float w, float h)
	{
		if (m_scrollView == null)
		{
			return;
		}

		m_fScrollXpos = x;
		LogLanrilix.d("", "m_fScrollYpos = " + m_fScrollYpos);
		m_fScrollYpos = y;
		
		m_fScrollWidth = w;
		LogLanrilix.d("", "m_fScrollWidth = " + m_fScrollWidth);
		m_fScrollHeight = h;
		
		FrameLayout.LayoutParams param = (LayoutParams) m_scrollView.getLayoutParams();
		
		if(param == null)
		{
			param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		
		param.gravity = Gravity.TOP;
		param.leftMargin = (int)m_fScrollXpos;
		param.topMargin = (int)m_fScrollYpos;
		
		param.width = (int)w;
		param.height = (int)h;
 		
		m_scrollView.setLayoutParams(param);
		
		LogLanrilix.d("", "m_scrollListWidth = " + m_scrollListWidth);
		// A -1 height makes the content frame match the scroller's height.
		SetScrollHeaderAndListPosition(0, 0, m_scrollListWidth, -1);
		
		int scrollViewListY = 0;
		if (m_scrollListHeader != null)
			scrollViewListY = (int)m_scrollListHeader.getHeight();
		
		SetScrollListWrapperPosition(0, scrollViewListY, m_scrollListWidth, -1);
	}
	
	protected void BuildFixedList()
	{
		// Must run before BuildScrollList, which sets listeners on m_fixedListView.
		Context acticityContext = DXPlatformAdapter.GetApplicationContext();
		
		m_fixedListWrapper = new  FrameLayout(acticityContext);
		LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		param.gravity = Gravity.TOP;
 		((FrameLayout) m_View).addView(m_fixedListWrapper, param);
		
		m_fixedListView = new DXTouchListenListView(acticityContext);
	
		m_fixedListView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Keeps ancestors from taking over the vertical drag. The listener is replaced
				// later in BuildScrollList.
				if(v.getParent() != null)
					v.getParent().requestDisallowInterceptTouchEvent(true);
				
				return false;
			}
		});
		
		m_fixedListView.m_callback = new DXTouchListenListView.TOUCH_CALLBACK(){
			@Override
			public void OnTouch()
			{
				// Marks the fixed list as the leader so onScroll does not push its position back
				// onto it.
				m_lastSelectedListView = m_fixedListView;
			}
		};

		int h = 0xffd7d7d7;
		int colors[] = {h, h, h};
		m_fixedListView.setDivider(new GradientDrawable(Orientation.RIGHT_LEFT, colors));
		m_fixedListView.setCacheColorHint(0);
		m_fixedListView.setDividerHeight(1);
		m_fixedListView.setWillNotCacheDrawing(true);
		m_fixedListView.setScrollbarFadingEnabled(false);
		
		StateListDrawable states = new StateListDrawable();
		int normalColor = Color.parseColor("#ffffff");
		int presedColor = Color.parseColor("#eeeeee");
		// The unpressed row background is white and the pressed one is light gray.
		states.addState(new int[] { -android.R.attr.state_pressed }, new ColorDrawable(normalColor));
		states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(presedColor));
		
		m_fixedListView.setSelector(states);
		
 		LayoutParams listViewParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
 		listViewParam.gravity = Gravity.TOP;
 		m_fixedListWrapper.addView(m_fixedListView, listViewParam);
 		
 		// The count starts as set by setRows. Rows come from the script through callback 1700.
 		m_fixedListAdapter = new DXListViewAdapter(acticityContext,	android.R.layout.simple_list_item_1, L);
 		m_fixedListAdapter.SetOnGetViewCallback(new DXListViewAdapter.IListViewGetView() {
			
			@Override
			public View OnGetView(int index, View convertView) {
				
				if (null == m_eventManager)
					return null;
				
				// Event 1700 builds fixed-pane rows, using the fixed list width as the nodeSpec
				// width.
				ArrayList<Integer> callback = m_eventManager.GetCallbacks(1700);
				
				if (null == callback)
					return null;
				
				int ref = callback.get(0);
				
				L.rawGetI(LuaState.LUA_REGISTRYINDEX, ref);
				L.newTable();
				int tableCell = L.getTop();
				
				// nodeSpec
				{
					L.newTable();
					int tableSpec = L.getTop();
					
					// x
					L.pushNumber(0);
					L.setField(tableSpec, "x");
					// y
					L.pushNumber(0);
					L.setField(tableSpec, "y");
					// width
					L.pushNumber(DXDevice.PixelToDP(m_fFixedListWidth));
					L.setField(tableSpec, "width");
					// height
					L.pushNumber(m_rowHeight);
					L.setField(tableSpec, "height");
					
					L.setField(tableCell, "nodeSpec");
					// ~nodeSpec
				}
				
				DXListViewTagHolder uiNode = null;
				if(null != convertView)
				{
					uiNode = (DXListViewTagHolder)convertView.getTag();
				}
				
				// Uses the same reuse rule as the other row builders: a live recycled node is
				// offered back, and a released one makes the script build anew.
				if(null != convertView && false == uiNode.node.IsReleased())
				{	
					uiNode.luaObjHolder.PushRefObject();
				}
				else
				{
					uiNode = null;
					L.pushNumber(0);
				}
				L.setField(tableCell, "madeCell");
				
				// sectionIndex
				L.pushNumber(0);
				L.setField(tableCell, "sectionIndex");

				// rowIndex
				L.pushNumber(index + 1);
				L.setField(tableCell, "rowIndex");
				
				L.pcall(1, 1, 0);
				if(!L.isObject(-1))
				{
					LogLanrilix.d("스크립트에서 셀 생성에 실패 했습니다.");
					return null;
				}
				
				if(uiNode == null)
				{
					uiNode = new DXListViewTagHolder();
					uiNode.luaObjHolder = new DXLuaObjectHolder(L);
					uiNode.luaObjHolder.RefLuaObject(-1);
					try 
					{
						uiNode.node = (DXListViewNode)L.toJavaObject(-1);
					} 
					catch (LuaException e) 
					{
						e.printStackTrace();
						return null;
					}
				}
				
				View child = uiNode.node.GetObject();
				child.setTag(uiNode);
				L.setTop(0);
				return child;
			}
		});
 		m_fixedListView.setAdapter(m_fixedListAdapter);
 		
		m_fixedListView.setOnItemClickListener(this);
	}
	
	/**
	 * Needs m_fixedListView to exist already. It nests the scroller, content frame, list wrapper
	 * and list, then connects both lists to the shared listeners.
	 */
	protected void BuildScrollList()
	{
		Context   acticityContext = DXPlatformAdapter.GetApplicationContext();
		
		// setFillViewport lets the content fill the scroller when the content is narrower than the
		// viewport.
		m_scrollView = new HorizontalScrollView(acticityContext);
		m_scrollView.setFillViewport(true);
		m_scrollView.setScrollbarFadingEnabled(false);
		m_scrollView.setHorizontalFadingEdgeEnabled(false);
		m_scrollView.setHorizontalScrollBarEnabled(false);
 		LayoutParams listViewParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
 		listViewParam.gravity = Gravity.TOP;
 		((FrameLayout)m_View).addView(m_scrollView, listViewParam);
 		// This frame is the scroller's only child and holds both the scroll header and the list
 		// wrapper, so they move sideways together.
 		m_scrollHeaderAndListView = new FrameLayout(acticityContext);
 		m_scrollView.addView(m_scrollHeaderAndListView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
 		m_scrollListWrapper = new FrameLayout(acticityContext);
 		m_scrollHeaderAndListView.addView(m_scrollListWrapper, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		m_scrollListView = new DXTouchListenListView(acticityContext);
		
		m_scrollListView.m_callback = new DXTouchListenListView.TOUCH_CALLBACK(){
			@Override
			public void OnTouch()
			{
				m_lastSelectedListView = m_scrollListView;
			}
		};
		
		// Replaces the fixed list's earlier touch listener. Each touch is also fed to the scroll
		// list so a drag on the left pane moves both lists.
		m_fixedListView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (v.getParent() != null)
					v.getParent().requestDisallowInterceptTouchEvent(true);
				
				if (event.getActionMasked() == MotionEvent.ACTION_UP)
				{
					// The release is passed on as a cancel so only the fixed list reports the tap.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					m_scrollListView.onTouchEvent(cancel);
					cancel.recycle();
				}
				else
					m_scrollListView.onTouchEvent(event);
				
				return false;
			}
		});

		int h = 0xffd7d7d7;
		int colors[] = {h, h, h};
		m_scrollListView.setDivider(new GradientDrawable(Orientation.RIGHT_LEFT, colors));
		m_scrollListView.setCacheColorHint(0);
		m_scrollListView.setDividerHeight(1);
		m_scrollListView.setWillNotCacheDrawing(true);
		m_scrollListView.setVerticalFadingEdgeEnabled(false);
		
		StateListDrawable states = new StateListDrawable();
		int normalColor = Color.parseColor("#ffffff");
		int presedColor = Color.parseColor("#eeeeee");
		states.addState(new int[] { -android.R.attr.state_pressed }, new ColorDrawable(normalColor));
		states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(presedColor));
		
		m_scrollListView.setSelector(states);
		
 		LayoutParams scrollViewListAreaParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
 		scrollViewListAreaParam.gravity = Gravity.TOP;

 		m_scrollListWrapper.addView(m_scrollListView, scrollViewListAreaParam);
		// Rows for this list come from callback 1701, with the scroll list width as the nodeSpec
		// width.
		m_scrollListAdapter = new DXListViewAdapter(acticityContext,	android.R.layout.simple_list_item_1, L);
 		m_scrollListAdapter.SetOnGetViewCallback(new DXListViewAdapter.IListViewGetView() {
			
			@Override
			public View OnGetView(int index, View convertView) {
				
				if (null == m_eventManager)
					return null;
				
				ArrayList<Integer> callback = m_eventManager.GetCallbacks(1701);
				
				if (null == callback)
					return null;
				
				int ref = callback.get(0);
				
				L.rawGetI(LuaState.LUA_REGISTRYINDEX, ref);
				L.newTable();
				int tableCell = L.getTop();
				
				// nodeSpec
				{
					L.newTable();
					int tableSpec = L.getTop();
					
					// x
					L.pushNumber(0);
					L.setField(tableSpec, "x");
					// y
					L.pushNumber(0);
					L.setField(tableSpec, "y");
					// width
					L.pushNumber(DXDevice.PixelToDP(m_scrollListWidth));
					L.setField(tableSpec, "width");
					// height
					L.pushNumber(m_rowHeight);
					L.setField(tableSpec, "height");
					
					L.setField(tableCell, "nodeSpec");
					// ~nodeSpec
				}
				
				DXListViewTagHolder uiNode = (DXListViewTagHolder) ((null != convertView) ?  convertView.getTag() : null);
				if(null != convertView && false == uiNode.node.IsReleased())
				{	
					uiNode.luaObjHolder.PushRefObject();
				}
				else
				{
					uiNode = null;
					L.pushNumber(0);
				}
				L.setField(tableCell, "madeCell");
				
				// sectionIndex
				L.pushNumber(0);
				L.setField(tableCell, "sectionIndex");

				// rowIndex
				L.pushNumber(index + 1);
				L.setField(tableCell, "rowIndex");
				
				L.pcall(1, 1, 0);
				if(!L.isObject(-1))
				{
					LogLanrilix.d("스크립트에서 셀 생성에 실패 했습니다.");
					return null;
				}
				
				if(uiNode == null)
				{
					uiNode = new DXListViewTagHolder();
					uiNode.luaObjHolder = new DXLuaObjectHolder(L);
					uiNode.luaObjHolder.RefLuaObject(-1);
					try 
					{
						uiNode.node = (DXListViewNode)L.toJavaObject(-1);
					} 
					catch (LuaException e) 
					{
						e.printStackTrace();
						return null;
					}
				}
				
				View child = uiNode.node.GetObject();
				child.setTag(uiNode);
				L.setTop(0);
				return child;
			}
		});
 		m_scrollListView.setAdapter(m_scrollListAdapter);
 		
		m_scrollListView.setOnItemClickListener(this);
		// Both lists report scrolling to onScroll, which mirrors one list onto the other.
		m_fixedListView.setOnScrollListener(this);
		m_scrollListView.setOnScrollListener(this);
		m_fixedListView.setScrollbarFadingEnabled(true);
	}
	
	@Override  
	protected void BuildControlObject()
	{
		// The parent builds m_View first. Both panes are added to it, fixed list first.
		super.BuildControlObject();
		
		BuildFixedList();
		BuildScrollList();
	}

	@Override
	public void InitWithSpecTable(DXSpecTable spec, LuaState L) 
	{
		super.InitWithSpecTable(spec, L);
		
		// Starts with an even split. Example: m_fWidth 721 gives a 360-pixel fixed list and a
		// 361-pixel scroll area, and the scroll list width is set to the same 361.
		int myWidth = (int)(m_fWidth / 2);

		SetFixedListViewPosition(0, 0, myWidth, m_fHeight);
		SetScrollAreaPosition(myWidth, 0, m_scrollListWidth= (int)m_fWidth - myWidth, m_fHeight);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Offsets are measured from the fixed list's visible rectangle even for taps in the scroll
		// list. Rows in both lists share the same vertical positions.
		Rect touchRect = new Rect();
		view.getGlobalVisibleRect(touchRect);

		Rect listRect = new Rect();
		m_fixedListView.getGlobalVisibleRect(listRect);
		
		m_clickItemPosX = touchRect.left - listRect.left;
		m_clickItemPosY = touchRect.top - listRect.top;
		
		// A row cut off at the top has a visible top equal to the list top. Its true top is then
		// found from the bottom. Example: a 100-pixel row showing 40 pixels gives 40 - 100 = -60.
		if (m_clickItemPosY == 0)
		{
			if ((touchRect.bottom - touchRect.top) < view.getHeight())
			{
				m_clickItemPosY = touchRect.bottom - view.getHeight() - listRect.top;
			}
		}
		
		if (null != m_eventManager)
		{
			// The position is 0-based here. PushEventCallbackParamTable adds 1 before the script
			// sees it.
			m_eventManager.SendEvent(1301, this, position);
		}
	}
	
	
	@Override
	public void PushEventCallbackParamTable(int eventId, Object... params)
	{
		// Expects the callback's parameter table on top of the Lua stack. Each push puts the value
		// above it, so -2 addresses the table.
		if (eventId == 1301)
		{
			int row = (Integer)params[0];
			
			L.pushNumber(row + 1);
			L.setField(-2, "rowIndex");
			
			// Pixel offsets are converted to dp for the script.
			L.pushNumber(DXDevice.PixelToDP(m_clickItemPosX));
			L.setField(-2, "x");
			
			L.pushNumber(DXDevice.PixelToDP(m_clickItemPosY));
			L.setField(-2, "y");
		}
		super.PushEventCallbackParamTable(eventId, params);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Takes the first visible row's top offset from the list that scrolled and applies it to
		// the other list.
		ListView curview = (ListView)view;
		View child = curview.getChildAt(0);
		
		int inc = (child== null) ? 0 : child.getTop();
					
		ListView targetView = null;
		if(view == m_fixedListView)
		{
			targetView = m_scrollListView;
		}
		else if(view == m_scrollListView)
		{
			targetView = m_fixedListView;
		}
		
		// The list the user last touched is never moved by this sync, so the two lists do not keep
		// correcting each other.
		if(targetView == m_lastSelectedListView)
			return;

		if(targetView != null)
		{
			child = targetView.getChildAt(0);
			
			int top = (child== null) ? 0 : child.getTop();
			
			// Re-align only when the first row or its top differs. This stops setSelectionFromTop
			// from firing again from the scroll it causes.
			if(top != inc || targetView.getFirstVisiblePosition() != firstVisibleItem)
			{
				// Example: if the scroll list shows row 5 at top -30, the fixed list is set to row
				// 5 with top -30.
				targetView.setSelectionFromTop(firstVisibleItem, inc);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Returns the fixed list. The scroll list comes from GetScrollListView.
	 */
	public View GetListView()
	{
		return m_fixedListView;
	}
	
	public View GetScrollListView()
	{
		return m_scrollListView;
	}

	@Override
	protected void SizeRefresh() 
	{
		super.SizeRefresh();
		
		int mainHeaderHeight = 0;
		int headerHeight = 0;
		
		if(m_mainHeader != null)
			mainHeaderHeight = (int)m_mainHeader.getHeight();
		
		if(m_fixedListHeader != null)
			headerHeight = (int)m_fixedListHeader.getHeight();
		
		// Example: m_fHeight 800, main header 60, fixed header 40 gives a 700-pixel fixed list.
		m_fFixedListHeight = m_fHeight - mainHeaderHeight - headerHeight;
		
		SetFixedListViewPosition(m_fFixedListXpos, m_fFixedListYpos, m_fFixedListWidth, m_fFixedListHeight);
		// The scroll area starts right after the fixed list and fills the remaining width, below
		// the main header.
		SetScrollAreaPosition((int)m_fFixedListWidth, mainHeaderHeight, (int)(m_fWidth - m_fFixedListWidth), (int)m_fHeight - mainHeaderHeight);
	}
	
	@Override
	public void OnDestroy()
	{
		// Rows shown as child views and rows held for reuse have their cell nodes destroyed. The
		// adapter count is then reset to 0 before the adapter is detached.
		m_scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
		
		// ListView.reclaimViews collects both attached rows and rows held for reuse, so every
		// tagged cell is reached.
		final ArrayList<View> fixedViews = new ArrayList<View>();
		if (null != m_fixedListView)
			m_fixedListView.reclaimViews(fixedViews);
		final int adaptrCnt = fixedViews.size();
		
		for (int i = 0; i < adaptrCnt; ++i)
		{
			View v = fixedViews.get(i);
			
			if (null == v)
				continue;
			
			DXListViewTagHolder node = (DXListViewTagHolder)v.getTag();
			if (null == node)
				continue;
			
			// Ends the cell node and frees its registry reference so the Lua object can be
			// collected.
			node.node.OnDestroy();
			L.LunRef(LuaState.LUA_REGISTRYINDEX, node.luaObjHolder.m_ref);
		}
		
		if (null != m_fixedListAdapter)
		{
			m_fixedListAdapter.setCount(0);
			m_fixedListAdapter.notifyDataSetChanged();
			m_fixedListAdapter = null;
		}
		
		// Detaching the adapter stops the list from requesting more rows from the script.
		m_fixedListView.setAdapter(null);
		
		final ArrayList<View> scrollViews = new ArrayList<View>();
		if (null != m_scrollListView)
			m_scrollListView.reclaimViews(scrollViews);
		final int scrollAdaptrCnt = scrollViews.size();
		for (int i = 0; i < scrollAdaptrCnt; ++i)
		{
			View v = scrollViews.get(i);
			
			if (null == v)
				continue;
			
			DXListViewTagHolder node = (DXListViewTagHolder)v.getTag();
			if (null == node)
				continue;
			
			node.node.OnDestroy();
			L.LunRef(LuaState.LUA_REGISTRYINDEX, node.luaObjHolder.m_ref);
		}
		
		if (null != m_scrollListAdapter)
		{
			m_scrollListAdapter.setCount(0);
			m_scrollListAdapter.notifyDataSetChanged();
			m_scrollListAdapter = null;
		}
		
		m_scrollListView.setAdapter(null);
		
	    super.OnDestroy();
	}
	
	@Override
	public void onScrollChanged() 
	{
		// The view tree reports any scroll change, so this method also runs when the lists scroll
		// vertically. Only the horizontal position matters here.
		final int nCurrentScrollPos = m_scrollView.getScrollX();
		
		if (null == m_leftArrow)
		{
			final Context context = DXPlatformAdapter.GetApplicationContext();
			
			m_leftArrow = new ImageView(context);
			m_leftArrow.setImageResource(R.drawable.btn_tab_scroll_prev);

			m_rightArrow = new ImageView(context);
			m_rightArrow.setImageResource(R.drawable.btn_tab_scroll_next);

			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = false;
			
			// The image is decoded only to learn its height, then recycled.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_tab_scroll_prev, options);
			
			LayoutParams leftLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			LayoutParams rightLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			
			// Centers the arrows on the scroll header. Example: header 80, image 30 gives a top
			// margin of 25.
			final int nImageYPos = (int)(m_scrollListHeader.getHeight() / 2.0f - bitmap.getHeight() / 2);
			
			leftLayoutParam.gravity = Gravity.LEFT;
			leftLayoutParam.topMargin = nImageYPos;
			// Places the left arrow at the left edge of the scroll pane, just past the fixed list.
			leftLayoutParam.leftMargin = (int)m_fFixedListWidth;
			
			rightLayoutParam.gravity = Gravity.RIGHT;
			rightLayoutParam.topMargin = nImageYPos;
			
			((FrameLayout) m_View).addView(m_leftArrow, leftLayoutParam);
			((FrameLayout) m_View).addView(m_rightArrow, rightLayoutParam);
			bitmap.recycle();
		}

		// The left arrow is hidden at the leftmost position.
		m_leftArrow.setVisibility((nCurrentScrollPos == 0) ? View.GONE : View.VISIBLE);
		
		final int nScrollViewWidth = m_scrollHeaderAndListView.getWidth();
		// The right arrow is hidden once the viewport reaches the content's right edge. Example:
		// with 1200 pixels of content and a 700-pixel viewport, it hides at scroll positions of
		// 500 or more.
		m_rightArrow.setVisibility(nScrollViewWidth <= (nCurrentScrollPos + m_scrollView.getWidth()) ? View.GONE : View.VISIBLE);
	}
}
