/*
 * Puts an Android ListView inside a wrapper frame within this layout's own FrameLayout and lets a
 * Lua script drive it. A script builds the control through newListView, then changes it through
 * OnScriptCall by method index, where row count and row height are stored for the adapter. The
 * adapter asks OnGetView for each row, which calls the script's registered row function with a
 * params table and keeps the returned node and its Lua reference in the view's tag for reuse.
 * Clicks and scrolls go back through the event manager, and PushEventCallbackParamTable fills
 * their tables. An optional header layout sits above the list, and SizeRefresh shortens the list
 * by the header's height.
 */
package com.lanrilix.dxplatform.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lanrilix.dxengine.LuaException;
import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.engine.DXEventManager;
import com.lanrilix.dxplatform.engine.DXLuaEngine;
import com.lanrilix.dxplatform.frame.DXDevice;
import com.lanrilix.util.LogLanrilix;

import java.util.ArrayList;

public class DXListView extends DXLayout implements AdapterView.OnItemClickListener, DXListViewAdapter.IListViewGetView,
		AbsListView.OnScrollListener
{	
	protected ListView 	m_listView;
	protected DXListViewAdapter m_listAdapter;
	protected DXExceptionControlFrameLayout m_listWrapper;
	/**
	 * Last row count given to setRows; the adapter is notified whether or not the count changed.
	 */
	int m_oldSize = 0;
	
	/**
	 * Position and size of the list wrapper in pixels inside this control, stored by
	 * SetListViewPosition.
	 */
	float m_fListXpos, m_fListYpos, m_fListWidth, m_fListHeight;

	DXLayout m_headerLayout;
	/**
	 * Header bounds copied in SizeRefresh; the height stays 0 until a header is attached, so the
	 * list fills the whole control.
	 */
	float m_fHeaderXpos, m_fHeaderYpos, m_fHeaderWidth, m_fHeaderHeight;

	/**
	 * Row height exactly as given by the script; OnGetView passes it unchanged as the row spec
	 * height, while the width goes through PixelToDP.
	 */
	protected int m_rowHeight;

	public DXListView(DXLayout parentLayout) {
		super(parentLayout);
	}

	/**
	 * Lua constructor: reads the spec table on top of the stack, builds the control under
	 * spec.pid, and returns the number of Lua results, 0 when the spec can't be parsed.
	 */
	public static int newListView(LuaState L){
		DXSpecTable spec = DXListView.ParseControlDefineTable(L, -1);
		if(spec == null){
			LogLanrilix.w(true, "[\uc778\uc790 \uc18d\uc131\uc774 \uc62c\ubc14\ub974\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.] new ListView");
			return 0; // failed
		}
		
		DXLayout parentLayout = spec.pid;
		DXListView item = new DXListView(parentLayout);
		// Builds the views and then places the list wrapper over the whole control.
		item.InitWithSpecTable(spec, L);
		
		// do reserve class & runtime methods here
		L.PushJavaObjectAndRuntimeMethods(item, 11);
		
		return 1;
	}
	
	/**
	 * Reads the row count from the top of the Lua stack and gives it to the adapter; after
	 * OnDestroy has dropped the adapter the call does nothing.
	 */
	public void setRows(){

		// A fractional number is truncated, e.g. 3.7 gives 3 rows.
		int rowCount = (int) L.toNumber(-1);
		if(m_listAdapter != null){
			m_listAdapter.setCount(rowCount);
			if(m_oldSize == rowCount){

				m_listAdapter.notifyDataSetChanged();
			}
			else{
				m_oldSize = rowCount;
				m_listAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public int GetRowHeight(){
		return m_rowHeight;
	}
	
	@Override
	public int OnScriptCall(int _this, int methodIndex)
	{
		// Each handled index reads its arguments from the Lua stack and returns 0 results; other
		// indexes go to the base layout.
		switch(methodIndex){
		case 61:	// addEventListener
			{
				// The event type is read from the second argument and the callback from the last,
				// so arguments in between are ignored.
				int argCount = L.getTop();
				
				int eventType = (int) L.toNumber(2);
				L.pushValue(argCount);
	    		// Lref pops the copied function into the registry and returns an integer reference
	    		// used later to call it.
	    		int callback = L.Lref(LuaState.LUA_REGISTRYINDEX);
	    		
	    		AddEventCallback(eventType, callback);
			}
			break;
			
		// 218 : DividerLineEnable
		case 218:
		{
			boolean showDivider = L.toBoolean(-1);
			if(showDivider){
				m_listView.setDividerHeight(1);
			}else{
				m_listView.setDividerHeight(0);
			}
		}
		break;

		// 219 : DividerColor
		case 219:
		{
		// Reads the red, green and blue fields of the table on top of the stack; Color.rgb expects
		// each in the range 0 to 255.
		int red = DXLuaEngine.GetIntField(L, -1, "red") ;
		int green = DXLuaEngine.GetIntField(L, -1, "green") ;
		int blue = DXLuaEngine.GetIntField(L, -1, "blue") ;

		int color = Color.rgb(red, green, blue);
		// Three equal stops make the gradient a solid line; the cache color hint is set to 0 as in
		// BuildControlObject.
		int[] createcolors = new int[3];

		createcolors[0] = color;
		createcolors[1] = color;
		createcolors[2] = color;

		m_listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, createcolors));
		m_listView.setCacheColorHint(0);
		}
		break;
		
		// 220 : ScrollToIndex
		case 220:
		{
			// The index goes to setSelection unchanged as an adapter position, while the rowIndex
			// values this class sends are that position plus 1.
			int pos = L.toInteger(-1);
			m_listView.setSelection(pos);
		}
		break;

		// 221 : ReloadData, nothing to do here
		case 221:
		break;
		
		// 296, 297 : accepted without effect
		case 296:
		case 297:
		break;
				
		case 306: { // :VerticalScrollBarEnabled - horizontal too
			boolean enabled = L.toBoolean(-1);
			m_listView.setVerticalScrollBarEnabled(enabled);
			m_listView.setHorizontalScrollBarEnabled(enabled);
		}
		break;
			
		case 342: { // :FastScrollEnabled
			boolean enabled = L.toBoolean(-1);
			m_listView.setFastScrollEnabled(enabled);
		}
		break;
		
		case 132: // :initWithRows
			setRows();
			break;
		
		// 136 : setRowHeight
		case 136:
			{
			// Only stored, so rows built afterwards get the new height in their spec.
			int rowHeight = (int) L.toNumber(-1);
			m_rowHeight = rowHeight;
			}
			break;
			
		case 138:// :initWithHeader
			{
			// Any value other than a DXLayout leaves the current header unchanged.
			try {
				Object header = L.toJavaObject(-1);
				if (!(header instanceof DXLayout)) break;
				m_headerLayout = (DXLayout) header;
			} catch (LuaException e) {
				e.printStackTrace();
				break;
			}
			m_headerLayout.m_parentLayout = this;
			ViewGroup headerView  = (ViewGroup) m_headerLayout.GetObject();
			// The header view is added to this control's frame only when it has no parent yet,
			// since addView throws for a view that already has one.
			ViewGroup parentGroup = (ViewGroup) headerView.getParent();
			
			if(parentGroup == null ){
				((FrameLayout)m_View).addView(headerView);
			}
			
			// reposition the list below the header
			SizeRefresh();
			}
			break;
			
		default:
			return super.OnScriptCall(_this, methodIndex);
		}
		
		return 0;
	}
	
	@Override
	public int AddEventCallback(final int type, int callback){
		// The event manager is created on first use, so OnGetView, onItemClick and onScroll find
		// it only after some listener was added.
		if(m_eventManager == null) m_eventManager = new DXEventManager(L);
		if(type == 102) return super.AddEventCallback(type, callback);

		// 1600 : scroll change
		if(type == 1600){
			// The scroll listener is attached only once a script listens for scroll events, so
			// onScroll does not run before that.
			m_listView.setOnScrollListener(this);
		}
		
		m_eventManager.RegistEventCallback(type, callback);
		return 0;
	}
	
	@Override
	public View OnGetView(int position, View convertView) {
		
		// Returns null when no row function is registered; only the first registered 1300 callback
		// is called.
		if(m_eventManager == null) return null;
		// 1300 : row view request
		ArrayList<Integer> callbacks = m_eventManager.GetCallbacks(1300);
		if(callbacks == null) return null;
		
		int rowSpecCb = callbacks.get(0);

		// Pushes the row function from the registry; the params table built next is its single
		// argument.
		L.rawGetI(LuaState.LUA_REGISTRYINDEX, rowSpecCb);
		
		//
		// push params table
		//
		L.newTable();
		int eTableIdx = L.getTop();

		// collection setNodeSpec
		L.newTable(); // create spec
		int specIdx = L.getTop();
		L.pushNumber(0);
		L.setField(specIdx, "x");
		L.pushNumber(0);
		L.setField(specIdx, "y");
		
		// The row spec has origin 0,0, the full control width converted to dp, and the script's
		// row height.
		L.pushNumber(DXDevice.PixelToDP(m_fWidth)); // width
		L.setField(specIdx, "width");
		
		L.pushNumber(m_rowHeight);
		L.setField(specIdx, "height");
		
		//
		// collectionView:setNodeSpec(spec)
		//
		L.setField(eTableIdx, "nodeSpec");

		
		// madeCell : cell object or 0
		DXListViewTagHolder holder = null;
		// A recycled view carries the holder set at the end of this method; if its node was
		// released, the script is asked for a new cell by passing 0.
		if(convertView != null){
			holder = (DXListViewTagHolder) convertView.getTag();
			if(holder.node.IsReleased()){
				holder = null;
			}
		}
		
		if(holder != null){
			holder.luaObjHolder.PushRefObject();
		}else{
			L.pushNumber(0);
		}
		L.setField(eTableIdx, "madeCell");

		// sectionIndex
		L.pushNumber(0);
		L.setField(eTableIdx, "sectionIndex");
		
		// rowIndex
		L.pushNumber(position + 1);
		L.setField(eTableIdx, "rowIndex");
		
		//
		// call rowSpec function
		//
		L.pcall(1, 1, 0);
	
		
		// rtn value check
		if( !L.isObject(-1) ){
			LogLanrilix.d("\uc2a4\ud06c\ub9bd\ud2b8\uc5d0\uc11c \uc140 \uc0dd\uc131\uc5d0 \uc2e4\ud328 \ud588\uc2b5\ub2c8\ub2e4.");
			return null;
		}

		
		// A reused holder keeps its existing reference and node; otherwise the returned object is
		// referenced in the registry and cast to a list node.
		if(holder == null){

			holder = new DXListViewTagHolder();
			holder.luaObjHolder = new DXLuaObjectHolder(L);
			holder.luaObjHolder.RefLuaObject( -1 );
			
			try {
				
				holder.node = (DXListViewNode) L.toJavaObject( -1 );
			} catch (LuaException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		View tobeReturnView = holder.node.GetObject();
		tobeReturnView.setTag(holder);
		

		// Empties the whole Lua stack, dropping the returned object.
		L.setTop(0);
		
		return tobeReturnView;
	}
	
	@Override
	public void OnDestroy() {
		// Destroys the nodes of rows shown or held for reuse, then empties and detaches the adapter,
		// before the base teardown runs.
		ArrayList<View> views = new ArrayList<View>();
		
		if(m_listView != null){
			// reclaimViews gathers both the visible rows and the views the list holds for reuse.
			m_listView.reclaimViews(views);
		}
		
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			
			if( v == null ) continue;
			
			DXListViewTagHolder holder = (DXListViewTagHolder) v.getTag();
			if(holder != null){
				holder.node.OnDestroy();
				// Releasing each holder's registry reference lets the Lua cell object be
				// collected.
				L.LunRef(LuaState.LUA_REGISTRYINDEX, holder.luaObjHolder.m_ref);
			}
		}
		if(m_listAdapter != null){
			// The count drops to 0 and the list is notified before the adapter is dropped, so no
			// rows remain shown.
			m_listAdapter.setCount(0);
			m_listAdapter.notifyDataSetChanged();
			m_listAdapter = null;
		}
		
		m_listView.setAdapter(null);
		
		super.OnDestroy();
	}
	
	/**
	 * Does nothing until BuildControlObject has made the wrapper; values are pixels, cast to int
	 * margins and size.
	 */
	protected void SetListViewPosition(float xpos, float ypos, float width, float height) {
		if(m_listWrapper == null){
			return;
		}
		
		m_fListXpos = xpos;
		m_fListYpos = ypos;
		m_fListWidth = width;
		m_fListHeight = height;
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) (m_listWrapper.getLayoutParams());
		if(lp == null){
			lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		}
		
		lp.leftMargin = (int) m_fListXpos;
		lp.topMargin = (int) m_fListYpos;
		lp.width = (int) m_fListWidth;
		lp.height = (int) m_fListHeight;
		lp.gravity = Gravity.TOP;
		
		m_listWrapper.setLayoutParams(lp);
	}	
	
	@Override
	protected void BuildControlObject() {
		super.BuildControlObject();
		
		// Uses the parent's view context, so the parent layout must already have its view.
		final Context context = m_parentLayout.GetObject().getContext();
		
		// Layer Hierarchy : [dxlayout(FrameLayout)] > [dxlistview(FrameLayout)] > [listview] 
		
		// wrappedListView setting
		m_listWrapper = new DXExceptionControlFrameLayout(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.TOP;
		((FrameLayout) m_View).addView(m_listWrapper, lp);
		
		// real listview setting
		m_listView = new ListView(context);
		// Each touch asks the parents not to intercept, so an enclosing scroll container does not
		// take the list's drags; returning false leaves the event to the list.
		m_listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getParent() != null)
				     v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		m_listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0xffd7d7d7, 0xffd7d7d7, 0xffd7d7d7}));
		m_listView.setCacheColorHint(0);
		m_listView.setDividerHeight(1);
		m_listView.setWillNotCacheDrawing(true);
		m_listView.setVerticalFadingEdgeEnabled(false);
		
		// color state selector
		StateListDrawable selector = new StateListDrawable();
		
		int _pressedColor = Color.parseColor("#ffffff");
		int _unPressedColor = Color.parseColor("#eeeeee");
		
		// The unpressed state shows #ffffff and the pressed state #eeeeee.
		selector.addState(new int[] { -android.R.attr.state_pressed }, new ColorDrawable(_pressedColor));
		selector.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(_unPressedColor));
		m_listView.setSelector(selector);
		
		// frame layout is parent of listview
		FrameLayout.LayoutParams listLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		m_listWrapper.addView(m_listView, listLp);
		// Rows are built by OnGetView through the callback set on the next line.
		m_listAdapter = new DXListViewAdapter(context, android.R.layout.simple_list_item_1, L);
		m_listAdapter.SetOnGetViewCallback(this);
		m_listView.setAdapter(m_listAdapter);
		m_listView.setOnItemClickListener(this);
	}
	
	@Override
	public void InitWithSpecTable(DXSpecTable spec, LuaState L){
		super.InitWithSpecTable(spec, L);
		
		// The list first covers the whole control; SizeRefresh later moves it below a header.
		SetListViewPosition(0.0f, 0.0f, m_fWidth, m_fHeight);
	}

    /**
     * Top-left of the last clicked row relative to the list's visible area, in pixels, read by
     * PushEventCallbackParamTable for event 1301.
     */
    protected int m_clickItemPosX;
    protected int m_clickItemPosY;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	        Rect listRect = new Rect();
	        view.getGlobalVisibleRect(listRect) ;

	        Rect parentRect = new Rect();
	        m_listView.getGlobalVisibleRect(parentRect);

			m_clickItemPosX = listRect.left - parentRect.left;
			int viewHeight = view.getHeight();
			m_clickItemPosY = listRect.top - parentRect.top;

			// row partly scrolled out at the top: derive its top from the visible bottom
			if (m_clickItemPosY == 0) {
				// E.g. a 100 px row whose visible part ends 40 px below the list top gives y = 40
				// - 100 = -60.
				if ((listRect.bottom - listRect.top) < viewHeight) {
					m_clickItemPosY =  listRect.bottom - viewHeight - parentRect.top;
				}
			}

	      
		if(m_eventManager != null){
			// 1301 : item click
			m_eventManager.SendEvent(1301, this, pos);
		}
	}
	
	@Override
	public void PushEventCallbackParamTable(final int type, Object... params){

		// Adds fields to the table on top of the stack before the base class adds its own;
		// positions are converted from pixels to dp.
		if(type == 1301){
			int index = (Integer)params[0];
		    
			index += 1;
			L.pushNumber(index); // index 
			L.setField(-2, "rowIndex");
			
			L.pushNumber( DXDevice.PixelToDP( m_clickItemPosX ));
			L.setField(-2, "x");
			L.pushNumber( DXDevice.PixelToDP( m_clickItemPosY ));
			L.setField(-2, "y");
		}else if(type == 1600){
			int x = (Integer)params[0];
			int y = (Integer)params[1];
			
			// Scroll values are truncated to whole dp after conversion.
			L.pushNumber( (int) DXDevice.PixelToDP(x) );
			L.setField(-2, "x");
			L.pushNumber( (int) DXDevice.PixelToDP(y) );
			L.setField(-2, "y");
		}
		
		super.PushEventCallbackParamTable(type, params);
	}
	
	@Override
	protected void SizeRefresh() {
		super.SizeRefresh();

		if(m_headerLayout != null ){
			m_fHeaderXpos = m_headerLayout.getXpos();
			m_fHeaderYpos = m_headerLayout.getYpos() ;
			m_fHeaderWidth = m_headerLayout.getWidth() ;
			m_fHeaderHeight = m_headerLayout.getHeight();
		}
		// The list starts below the header and takes the rest of the height, e.g. a 600 px control
		// with a 100 px header gives a list at y 100 that is 500 tall.
		m_fListYpos = m_fHeaderHeight;
		m_fListWidth = m_fWidth;
		m_fListHeight = m_fHeight - m_fHeaderHeight;
		
		SetListViewPosition(0, m_fListYpos, m_fListWidth, m_fListHeight);
	}
	
	public View GetListView() {
		return m_listView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		ListView listView = (ListView) view;
		
		View child = listView.getChildAt(0);
		// Assumes every row has the first visible child's height, e.g. first position 3, rows 50
		// px and child top -20 give y = 20 + 150 = 170.
		int y = child == null ? 0 : -child.getTop() + listView.getFirstVisiblePosition() * child.getHeight();
		int x = child == null ? 0 : child.getLeft();
		
		if(listView != null && m_eventManager != null){
			m_eventManager.SendEvent(1600, this, x, y);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
