/*
 * Container control that Lua scripts create through newLayout, either as this class or, when the
 * spec is flickable, as DXGestureLayout. Child views use a DXFrameLayout, while the root's
 * FrameLayout is supplied through SetRootView. AddChild and RemoveChild change the Android view
 * tree only when the base object tree accepted the change. As a DibInterface it receives RP and PB
 * data and forwards them as events 1000 and 1001 through the event manager.
 * PushEventCallbackParamTable then fills the callback table with the data list and a header table
 * built by PushHeaderTable. Script calls handle spec-table lookups, four-sided borders and
 * animations.
 */
package com.lanrilix.dxplatform.control;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.engine.DXEventManager;
import com.lanrilix.dxplatform.engine.DXLuaEngine;
import com.lanrilix.dxplatform.engine.DXObject;
import com.lanrilix.dxplatform.infoway.DXDibSpecTable;
import com.lanrilix.infoway.client.DibInterface;
import com.lanrilix.infoway.client.DibRPPBHeader;
import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.LogLanrilix;

import java.util.ArrayList;

public class DXLayout extends DXBase implements DibInterface
{
	DXColor m_borderColor ;
	public String m_myName ;
	public DXLayout(DXLayout prtLayout)
	{		
		super(prtLayout);
	}
	
	/**
	 * With a null parent, BuildControlObject creates no view, so SetRootView must supply one
	 * before the view is used.
	 */
	public DXLayout() {
		super(null);
	}
	/**
	 * Returns 0 after logging a warning when the definition table on top cannot be parsed,
	 * otherwise 1 for the pushed layout.
	 */
	public static int newLayout(LuaState L)
	{
		DXSpecTable sp = ParseControlDefineTable(L, -1);
		if(sp == null)
		{
			LogLanrilix.w(true, "[인자 속성이 올바르지 않습니다.] new Layout");
			return 0;
		}
		
		DXLayout prtLayout = sp.pid;
		DXLayout piObject = null;
		if (!sp.flickable) {
			piObject = new DXLayout(prtLayout);
		} else {
			piObject = new DXGestureLayout(prtLayout);
		}
		piObject.InitWithSpecTable(sp, L);
        piObject.SetLuaState(L) ;
		L.PushJavaObjectAndRuntimeMethods(piObject, 5);
		return 1;
	}
	
	/**
	 * The base initialisation runs first so that m_View and its layout params exist before gravity
	 * and border are applied. A null spec stops after the base call.
	 */
	public void InitWithSpecTable( DXSpecTable sp, LuaState L )
	{
		super.InitWithSpecTable(sp, L);
		if ( sp==null )
			return;
		
		if ( sp.align!=0 )
			setGravity(sp.align);
		
		if ( sp.borderStyle!=1 )
			setBorder(sp.borderWidth, sp.borderColor, sp.borderStyle);
	}

	/**
	 * The align value is not read: any call sets CENTER gravity. The view's params must already be
	 * FrameLayout.LayoutParams, or the cast throws.
	 */
	public void setGravity(int align) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) m_View.getLayoutParams();
		lp.gravity = android.view.Gravity.CENTER ;
		m_View.setLayoutParams(lp);
		
	}	
	/**
	 * Stores the float geometry, then truncates each value to int. For example, (10.7, 20.2,
	 * 100.9, 50) gives leftMargin 10, topMargin 20, width 100 and height 50. When the params are
	 * not FrameLayout.LayoutParams, or are null, only the fields change.
	 */
	@Override
	public void setPosition( float nXpos, float nYpos, float nWidth, float nHeight )
	{
		m_fXpos = nXpos;
		m_fYpos = nYpos;
		m_fWidth = nWidth;
		m_fHeight = nHeight;
		boolean isFrameLayout = m_View.getLayoutParams() instanceof FrameLayout.LayoutParams ;
		if(isFrameLayout) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)m_View.getLayoutParams();
			params = ((FrameLayout.LayoutParams)m_View.getLayoutParams()) ;
			if(params == null)	params = new FrameLayout.LayoutParams((int)nWidth, (int)nHeight);
			params.leftMargin = (int)m_fXpos ;
			params.topMargin = (int)m_fYpos ;
			params.width = (int)m_fWidth ;
			params.height = (int)m_fHeight ;
			// TOP replaces any CENTER gravity set earlier by setGravity, so the margins take
			// effect from the parent's top edge.
			params.gravity = android.view.Gravity.TOP ;
			m_View.setLayoutParams(params) ;
		}else if(isFrameLayout) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)m_View.getLayoutParams();
			params = ((FrameLayout.LayoutParams)m_View.getLayoutParams()) ;
			if(params == null)	params = new FrameLayout.LayoutParams((int)nWidth, (int)nHeight);
			params.leftMargin = (int)m_fXpos ;
			params.topMargin = (int)m_fYpos ;
			params.width = (int)m_fWidth ;
			params.height = (int)m_fHeight ;
			params.gravity = android.view.Gravity.TOP ;
			m_View.setLayoutParams(params) ;
		}
	}
	

	@Override
	protected void BuildControlObject() 
	{
		// Children are clipped to this layout's bounds.
		if ( m_parentLayout!=null ) {
			m_View = new DXFrameLayout(m_parentLayout.GetObject().getContext()) ;
			((ViewGroup)m_View).setClipChildren(true) ;
		}
	}
	
	public void SetRootView(FrameLayout rootView) {
		m_View = rootView ; 
	}
	
	@Override
	public int OnScriptCall(int nDepth, int nCallID) 
	{
		switch( nCallID )
		{
		// Builds a spec tree from the table on top of the stack and hands it to GetSetTable; 0 is
		// returned to Lua.
		case 9 : {
				DXDibSpecTable tb = new DXDibSpecTable() ;
				tb.BuildSpecTree(L, -1) ;
				tb.GetSetTable(L, tb.GetRootNode(),true) ;
		}break ;
		case 53:
			{
				// arguments on the stack: left, top, right, bottom width, then the color table
				int nTop = L.getTop();
				// Created once and reused on later border calls.
				if ( m_borderColor==null )
					m_borderColor = new DXColor();
				// Example: with a top of 6, the color table is at 6, bottom width at 5, right at
				// 4, top at 3 and left at 2. Widths are truncated to int. The cast below needs the
				// DXFrameLayout built by BuildControlObject.
				int backColor = m_borderColor.GetRGBColorByLuaTable(L, nTop);
				int bottomwidth = (int) L.toNumber(nTop-1);
				int rightwidth = (int) L.toNumber(nTop-2);
				int topwidth = (int) L.toNumber(nTop-3);
				int leftwidth = (int) L.toNumber(nTop-4);
				((DXFrameLayout)m_View).SetBorder(leftwidth, topwidth, rightwidth, bottomwidth, backColor);
			}
			break;
		case 273:
			// Starts an animation on this view, with its parameters read from the Lua stack.
			DXAnimationSet.StartAnimation(m_View, L);
			break;
		default:
			return super.OnScriptCall(nDepth, nCallID);
		}		
		return 0;
	}
	public void Raise() {
		// Moves the view to the front of its parent's children, then redraws it.
		m_View.bringToFront();
		m_View.invalidate();	
	}
	@Override
	public boolean AddChild(DXObject object) 
	{
		// The child must be a DXBase. Its view is attached only when the base accepted it, which
		// keeps the two trees matched.
		boolean ret = super.AddChild(object);
		DXBase conditionView = (DXBase)object;
		
		if(ret) {
			((ViewGroup) m_View).addView(conditionView.GetObject());
		}
		return ret;
	}
	@Override
	public boolean RemoveChild(DXObject object) 
	{
		boolean ret = super.RemoveChild(object);
		if ( ret ) {
			DXBase conditionView = (DXBase) object;
			((ViewGroup) m_View).removeView(conditionView.GetObject());
		}
		return ret;
	}
	@Override
	public int AddEventCallback(int eventId, int scriptID) 
	{
		if ( m_eventManager==null )
			m_eventManager = new DXEventManager(L);
		// Events 1000 and 1001 are registered here and return 1; every other event is handled by
		// the base.
		switch ( eventId ) {
		case 1000:
			m_eventManager.RegistEventCallback(eventId, scriptID);
			break;
		case 1001:
			m_eventManager.RegistEventCallback(eventId, scriptID);
			break;
		default:
			return super.AddEventCallback(eventId, scriptID);
		}
		return 1;
	}
	
	@Override
	public void ReceiveRP( ArrayList arrCell, DibRPPBHeader pHeader ) {
        LogLanrilix.d("RPRP " + pHeader.subjectName);
		// Nothing is sent when no callback was ever registered, because the manager is created
		// only on registration.
		if ( m_eventManager==null )
			return ;
		// With the hook flag on, a toast shows the subject followed by the error message or the
		// server message.
		if(DXLuaEngine.ON_SCRIPT_HOOK) {
			String message = ""+pHeader.subjectName ;
			if(pHeader.isErrMsg)	message+=""+pHeader.errMsgString;
			else	message+=""+pHeader.svrMsgString ;
			Toast.makeText(ObserverManager.getObserverRoot(), message, Toast.LENGTH_SHORT).show() ;
		}
		m_eventManager.SendEvent(1000, this, arrCell, pHeader) ;
	}

	@Override
	public void PushEventCallbackParamTable( int eventId, Object... param ) 
	{		
		switch ( eventId ) {
		case 1000:
		case 1001:			
			if ( param==null ) 
				LogLanrilix.d("[DXLayout 콜백 인자에 오류가 있습니다.] eventType : "+eventId);
			else {			
				// The data list and the header table are set as fields of the value on top of the
				// stack, and only when the value just below it is not a table. The base call below
				// runs in every case.
				if(!L.isTable(-2)) {
					ArrayList arrCell = (ArrayList)param[0] ;
					DibRPPBHeader pHeader = (DibRPPBHeader)param[1] ;
					
					L.pushJavaObject(arrCell);
					L.setField(-2, "data") ;
					PushHeaderTable(L, pHeader) ;
					L.setField(-2, "header") ;
				}else {
					LogLanrilix.d("[DXLayout 콜백 인자에 오류가 있습니다.] eventType : "+eventId) ;
				}
			}
			break;
		}
		super.PushEventCallbackParamTable(eventId, param);
	}
	
	@Override
	public void ReceivePB( ArrayList arrCell, DibRPPBHeader pHeader ) 
	{
		// Logged only when SHOW_COMMON_LOG is on; the data is then sent as event 1001.
		LogLanrilix.d(DXLuaEngine.SHOW_COMMON_LOG,"PBPB " + pHeader.subjectName);
		if ( m_eventManager==null )
			return ;
		m_eventManager.SendEvent(1001, this, arrCell, pHeader);
	}
	
	public void PushHeaderTable( LuaState L, DibRPPBHeader pHeader ) 
	{		
		L.newTable();
		// An absolute index is used so that each push does not shift the table's position. The new
		// table is left on the stack for the caller to store.
		int nTableIndex = L.getTop();
		
		L.pushString(pHeader.subjectName);
		L.setField(nTableIndex, "subject"); 
		
		L.pushNumber(pHeader.requestID); 
		L.setField(nTableIndex, "id");
		
		L.pushBoolean(pHeader.isErrMsg);
		L.setField(nTableIndex, "isError");
		
		L.pushString(pHeader.errMsgCode);
		L.setField(nTableIndex, "errMsgCode");
		
		L.pushString(pHeader.errMsgString);
		L.setField(nTableIndex, "errMsg");		
		
		L.pushBoolean(pHeader.isSvrMsg);
		L.setField(nTableIndex, "isSvrMsg");
		
		L.pushString(pHeader.svrMsgString);
		L.setField(nTableIndex, "svrMsg");
		
		L.pushBoolean(pHeader.isContinue);
		L.setField(nTableIndex, "isContinue");
		
		L.pushNumber( pHeader.numPBData );
		L.setField(nTableIndex, "cnt");
	}	
}
