/*
 * Hosts a DragListView inside a control whose rows are built by Lua. BuildControlObject nests the
 * list in a wrapper frame inside m_View and gives it an adapter that calls OnGetView for each row,
 * which runs the Lua callback registered for code 1300. Scripts change the list through
 * OnScriptCall type codes, reading each argument from the top of the Lua stack. Clicks, drags and
 * drops go back to Lua as events 1301, 2100 and 2101 with 1-based rows. An optional header layout
 * sits above the list, and SizeRefresh pushes the list down by the header's height.
 */
package com.lanrilix.dxplatform.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.lanrilix.dxengine.LuaException;
import com.lanrilix.dxengine.LuaObject;
import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.customcontrol.DragListView;
import com.lanrilix.dxplatform.engine.DXEventManager;
import com.lanrilix.dxplatform.engine.DXLuaEngine;
import com.lanrilix.dxplatform.frame.DXDevice;
import com.lanrilix.util.LogLanrilix;

import java.util.ArrayList;

public class DXDragListView extends DXLayout implements
		AdapterView.OnItemClickListener, DXListViewAdapter.IListViewGetView, DragListView.DragListener, DragListView.DropListener {
	protected DragListView m_listView;
	protected int m_rowHeight;
	protected DXListViewAdapter m_listAdapter;
	
	// 클릭한 아이템의 위치
	protected int m_clickItemPosX;
	protected int m_clickItemPosY;
	
	float m_fListXpos;
	float m_fListYpos;
	float m_fListWidth;
	float m_fListHeight;

	// 해당 리스트뷰의 예외 처리 ViewGroup
	protected DXExceptionControlFrameLayout m_listWrapper;
	
	/**
	 * ListView의 위치와 크기를 설정한다.
	 * @param left
	 * @param top
	 * @param width
	 * @param height
	 */
	protected void SetListViewPosition(float left, float top, float width, float height) {
		// Does nothing until BuildControlObject has created the wrapper, so calls made before it
		// are lost rather than deferred.
		if(m_listWrapper == null) return ;
		m_fListXpos = left;
		m_fListYpos = top;
		m_fListWidth = width;
		m_fListHeight = height;
		
		// Reuses the wrapper's existing params when present; margins and size are cut to whole
		// pixels by the int casts.
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) m_listWrapper.getLayoutParams();
		if(param == null) {
			param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		}
		param.leftMargin = (int)m_fListXpos;
		param.topMargin = (int)m_fListYpos;
		
		param.width = (int)width;
		param.height = (int)height;
		param.gravity = Gravity.TOP;
		
		m_listWrapper.setLayoutParams(param);
	}
	
	@Override
	protected void BuildControlObject() {
		super.BuildControlObject();
		
		// The wrapper is added to m_View before the list is added to the wrapper, and the adapter
		// is bound last with this as its row-view callback.
		Context context = this.m_parentLayout.GetObject().getContext();
		m_listWrapper = new DXExceptionControlFrameLayout(context);
		FrameLayout.LayoutParams listParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		listParam.gravity = Gravity.TOP;
		((FrameLayout) m_View).addView(m_listWrapper, listParam);
		
		m_listView = new DragListView(context);
		
		m_listView.setCheckIconRect(false);
		m_listView.setDragListener(this);
		m_listView.setDropListener(this);
		
		m_listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0xffd7d7d7, 0xffd7d7d7, 0xffd7d7d7}));
		m_listView.setCacheColorHint(0);
		m_listView.setDividerHeight(1);
		m_listView.setWillNotCacheDrawing(true);
		m_listView.setVerticalFadingEdgeEnabled(false);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		m_listWrapper.addView(m_listView, param);
		
		
		m_listAdapter = new DXListViewAdapter(context, android.R.layout.simple_list_item_1, L);
		m_listAdapter.SetOnGetViewCallback(this);
		m_listView.setAdapter(m_listAdapter);
		m_listView.setOnItemClickListener(this);
	}
	
	public DXDragListView(DXLayout parent) {
		super(parent);
	}

	int m_oldSize = 0;
	/**
	 * Expects the row count as a number on top of the Lua stack; both branches notify the adapter,
	 * and m_oldSize only records the last count.
	 */
	public void setRows() {
		int rowCount = (int)L.toNumber(-1);

		if(m_listAdapter != null)
		{
			m_listAdapter.setCount(rowCount);

			if(m_oldSize == rowCount)
			{
				m_listAdapter.notifyDataSetChanged();
			}else
			{
				m_oldSize = rowCount;
				m_listAdapter.notifyDataSetChanged();
			}

			if (m_listView != null)
			{
				// Runs after the adapter is notified so the drag list works from the new row
				// count.
				m_listView.updateListView();
			}
		}
	}
	
	public int GetRowHeight()
	{
		return m_rowHeight;
	}
	
	public static int newDragListView(LuaState L)
	{
		// On a bad spec nothing is pushed and 0 is returned, so Lua gets no value; otherwise the
		// new control is pushed and 1 is returned.
		DXSpecTable spec = DXLayout.ParseControlDefineTable(L, -1);
		
		if(spec == null) {
			LogLanrilix.w(true, "[인자 속성이 올바르지 않습니다.] new DragListView");
			return 0;
		}
		
		DXLayout parentLayout = spec.pid;
		
		DXDragListView dragList = new DXDragListView(parentLayout);
		
		dragList.InitWithSpecTable(spec, L);
		
		L.PushJavaObjectAndRuntimeMethods(dragList, 31);
		
		return 1;
	}
	
	
	
	@Override
	public void InitWithSpecTable(DXSpecTable spec, LuaState L) {
		super.InitWithSpecTable(spec, L);
		
		// At first the list fills the whole control from its top-left corner; SizeRefresh later
		// makes room for a header.
		SetListViewPosition(0, 0, m_fWidth, m_fHeight);
	}

	/*
	 * 헤더 레이아웃 정보
	 */
	float m_fHeaderHeight;
	float m_fHeaderWidth;
	float m_fHeaderXpos;
	float m_fHeaderYpos;
	DXLayout m_headerLayout;
	
	@Override
	protected void SizeRefresh() {
		super.SizeRefresh();
		
		// The header fields stay 0 without a header, so the list keeps the full height.
		if(m_headerLayout != null) {
			m_fHeaderXpos = m_headerLayout.getXpos();
			m_fHeaderYpos = m_headerLayout.getYpos();
			m_fHeaderWidth = m_headerLayout.getWidth();
			m_fHeaderHeight = m_headerLayout.getHeight();
		}
		
		// 헤더 높이만큼 리스트를 아래로 배치한다.
		m_fListYpos = m_fHeaderHeight;
		m_fListWidth = m_fWidth;
		m_fListHeight = m_fHeight - m_fHeaderHeight;
		
		// Example: control height 400 and header height 60 place the list at y 60 with height 340.
		SetListViewPosition(0, m_fListYpos, m_fListWidth, m_fListHeight);
	}

	@Override
	public int OnScriptCall(int depth, int typeCode) {
		// Each handled code returns 0; unknown codes go to DXLayout.
		switch (typeCode) {
		case 316:
			if (L.toBoolean(-1) == true) {
				m_listView.setDividerHeight(1);
			} else {
				m_listView.setDividerHeight(0);
			}
			break;
			
		case 317:
			// Expects a table with integer red, green and blue fields.
			int dividerColor = Color.rgb(DXLuaEngine.GetIntField(L, -1, "red"), DXLuaEngine.GetIntField(L, -1, "green"), DXLuaEngine.GetIntField(L, -1, "blue"));
			m_listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {dividerColor, dividerColor, dividerColor}));
			m_listView.setCacheColorHint(0);
			break;

		case 309:
			setRows();
			break;
			
		case 318:
			// The integer is passed to setSelection as is, with no 1-based conversion.
			int selected = L.toInteger(-1);
			m_listView.setSelection(selected);
			break;
			
		case 313:
			// Used as the height of the nodeSpec handed to Lua in OnGetView.
			m_rowHeight =(int)L.toNumber(-1);
			break;
		case 315:
			// A value that is not a DXLayout, or cannot be read as a Java object, leaves the
			// header unchanged.
			try {
				Object header = L.toJavaObject(-1);
				if (!(header instanceof DXLayout)) break;
				m_headerLayout = (DXLayout) header;
			} catch (LuaException e) {
				e.printStackTrace();
				break;
			}
			m_headerLayout.m_parentLayout = this;
			ViewGroup add = (ViewGroup) m_headerLayout.GetObject();
			ViewGroup group = (ViewGroup) add.getParent();
			// The header view is only added when it has no parent yet, so setting the same header
			// twice does not add it twice.
			if(group == null) ((FrameLayout) m_View).addView(add);
			
			// Recomputes the header geometry and moves the list below it.
			SizeRefresh();
			break;
		case 365:
			boolean isEdit = L.toBoolean(-1);
			m_listView.setEditable(isEdit);
			break;
		case 364:
			boolean isDrag = L.toBoolean(-1);
			m_listView.setDragPos(isDrag);
			break;
			
		case 321:
			// One boolean turns both scroll bars on or off.
			m_listView.setVerticalScrollBarEnabled(L.toBoolean(-1));
			m_listView.setHorizontalScrollBarEnabled(L.toBoolean(-1));
			break;
			
		case 61:
			int registValue = L.getTop();
			// The callback function is the top stack value and its event ID is at stack index 2.
			int callbackID = (int) L.toNumber(2);
			
			L.pushValue(registValue);
			
			// Lref pops the copy pushed just above and stores it in the registry, returning the
			// reference kept by the event manager.
			int callbackRef = L.Lref(LuaState.LUA_REGISTRYINDEX);
			
			AddEventCallback(callbackID, callbackRef);
			break;
		// 이 컨트롤에서는 처리하지 않는 속성
		case 221:
		// Accepted here so these codes are not passed on to DXLayout.
		case 319:
		case 320:
			break;
		default:
			return super.OnScriptCall(depth, typeCode);
		}
		
		return 0;
	}
	
	@Override
	public int AddEventCallback(int registCode, int retrunIndex) {

		// The manager is created on first use, even for code 102, which DXLayout handles.
		if (m_eventManager == null) {
			m_eventManager = new DXEventManager(L);
		}

		if (registCode == 102) {
			return super.AddEventCallback(registCode, retrunIndex);
		}

		// Returns 0 for every code this control stores itself.
		m_eventManager.RegistEventCallback(registCode, retrunIndex);
		return 0;
	}
	

	@Override
	public View OnGetView(int position, View view) {
		// Returning null means no row view is made when no 1300 callback is registered or the
		// script fails.
		if (m_eventManager == null) { return null; }

		ArrayList<Integer> cbs = m_eventManager.GetCallbacks(1300);

		if (cbs == null) { return null; }

		// Only the first callback registered for 1300 builds cells.
		int cb = cbs.get(0);

		L.rawGetI(LuaState.LUA_REGISTRYINDEX, cb);

		// The new table is the only argument of the call; the callback pushed just before it is
		// the function to run.
		L.newTable();

		int ndx = L.getTop();

		L.newTable();

		// 스펙테이블을 지정한다.
		int spec = L.getTop();
		// The cell spec starts at 0,0 with the control's width in DP and the script-set row
		// height.
		L.pushNumber(0);
		L.setField(spec, "x");
		L.pushNumber(0);
		L.setField(spec, "y");
		L.pushNumber(DXDevice.PixelToDP(m_fWidth));
		L.setField(spec, "width");
		L.pushNumber(m_rowHeight);
		L.setField(spec, "height");

		L.setField(ndx, "nodeSpec");

		// A recycled view carries its TagHolder, whose Lua object is sent back as madeCell; a new
		// row sends 0.
		TagHolder holder = view == null ? null : (TagHolder)view.getTag();

		if (holder != null) {
			holder.luaObj.push();
		} else {
			L.pushNumber(0);
		}
		L.setField(ndx, "madeCell");

		L.pushNumber(0);
		L.setField(ndx, "sectionIndex");

		// Rows are 1-based in Lua, so position 0 becomes rowIndex 1.
		L.pushNumber(position + 1);
		L.setField(ndx, "rowIndex");

		// Calls the callback with one argument and keeps one result on the stack.
		L.pcall(1, 1, 0);

		if (!L.isObject(-1)) {
			LogLanrilix.d("스크립트에서 셀 생성에 실패 했습니다.");
			return null;
		}
		
		// For a recycled view the existing holder and node are kept, and the new result is only
		// checked to be an object.
		if (holder == null) {
			holder = new TagHolder();
			holder.luaObj = L.getLuaObject(-1);

			try {
				holder.node = (DXListViewNode) L.toJavaObject(-1);
			} catch (LuaException e) {
				e.printStackTrace();
				return null;
			}
		}

		DXListViewNode node = holder.node;

		View v = node.GetObject();

		v.setTag(holder);

		// Clears the whole Lua stack, including the callback result.
		L.setTop(0);

		return v;
	}

	/**
	 * Links a row view to the Lua cell object and its node so a recycled view can hand its cell
	 * back to the script.
	 */
	public class TagHolder {
		public LuaObject luaObj;
		public DXListViewNode node;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Stores the clicked row's offset from the list's visible top-left, in pixels;
		// PushEventCallbackParamTable converts it to DP.
		Rect baggageFrame = new Rect();
		view.getGlobalVisibleRect(baggageFrame);
		Rect phoneNumFrame = new Rect();
		m_listView.getGlobalVisibleRect(phoneNumFrame);
		m_clickItemPosX = baggageFrame.left - phoneNumFrame.left;
		m_clickItemPosY = baggageFrame.top - phoneNumFrame.top;
		
		// 아이템이 위쪽에서 잘려 보이는 경우 원래 높이 기준으로 y를 보정한다.
		if(m_clickItemPosY == 0) {
			int itemHeight = baggageFrame.bottom - baggageFrame.top;
			int originalHeight = view.getHeight();
			
			if(itemHeight < originalHeight) {
				// Example: a 100 px row with only 40 px visible at the list top gives 40 - 100, so
				// y is -60.
				m_clickItemPosY = baggageFrame.bottom - originalHeight - phoneNumFrame.top;
			}
		}
		
		// Nothing is sent if no callback was ever registered.
		if (m_eventManager != null) {
			m_eventManager.SendEvent(1301, 
					this, position);
		}

	}
	
	
	@Override
	public void PushEventCallbackParamTable(int registCode, Object ...formParams) {
		if(registCode == 1301) {
			int rowIndex = (Integer) formParams[0];
			// Fields go into the table just below each pushed value; the click row is made 1-based
			// here.
			L.pushNumber(rowIndex + 1);
			L.setField(-2, "rowIndex");
			L.pushNumber(DXDevice.PixelToDP(m_clickItemPosX));
			L.setField(-2, "x");
			L.pushNumber(DXDevice.PixelToDP(m_clickItemPosY));
			L.setField(-2, "y");
		} else if(registCode == 2100 || registCode == 2101) {
			// From and to already come 1-based from drag and drop.
			L.pushNumber((Integer) formParams[0]);
			L.setField(-2, "from");
			L.pushNumber((Integer) formParams[1]);
			L.setField(-2, "to");
		}
		
		// DXLayout then adds its own fields to the same table.
		super.PushEventCallbackParamTable(registCode, formParams);
	}
	
	public View GetListView() {
		return m_listView;
	}

	@Override
	public void drag(int from, int to) {
		// Shifts the list's 0-based rows to 1-based before notifying Lua.
		if (m_eventManager != null) {
			m_eventManager.SendEvent(2100, 
					this, from + 1, to + 1);
		}
	}

	@Override
	public void drop(int from, int to) {
		// Same 1-based conversion as drag, reported under its own event code.
		if (m_eventManager != null) {
			m_eventManager.SendEvent(2101, 
					this, from + 1, to + 1);
		}
	}
	
}
