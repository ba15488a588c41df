/*
 * Provides a script-controlled full-screen dialog layer into which other controls' views can be
 * moved. Building the control creates and shows a translucent, non-cancelable Dialog at once but
 * keeps its root frame invisible until script call 209 sets the backdrop and reveals it. Calls 207
 * and 208 move a child view into the frame and set whether outside touches reach the screen below.
 * Back is forwarded to the frame controller, and OnDestroy hides the keyboard and dismisses the
 * dialog.
 */
package com.lanrilix.dxplatform.customcontrol;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.lanrilix.dxengine.LuaException;
import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.DXFrameController;
import com.lanrilix.dxplatform.DXPlatformAdapter;
import com.lanrilix.dxplatform.control.DXBase;
import com.lanrilix.dxplatform.control.DXLayout;
import com.lanrilix.dxplatform.control.DXSpecTable;
import com.lanrilix.dxplatform.engine.DXEventManager;
import com.lanrilix.observer.ObserverManager;
import com.lanrilix.util.LogLanrilix;
import com.seldabex.most.R;

public class DXDialog extends DXLayout implements
	View.OnClickListener, DialogInterface.OnKeyListener {

	Dialog mDialog;
	
	public DXDialog(DXLayout aParentLayout) {
		super(aParentLayout);
	}
	
	/**
	 * m_View is the frame inflated from dx_view_frame, not the dialog itself. The always-hidden
	 * soft input mode keeps the keyboard down when the dialog appears.
	 */
	@Override
	protected void BuildControlObject() {
			mDialog = new Dialog(ObserverManager.getObserverRoot(), android.R.style.Theme_Translucent_NoTitleBar);
			mDialog.setContentView(R.layout.dx_view_frame);
			mDialog.setCancelable(false);

			m_View = (FrameLayout)mDialog.findViewById(R.id.rootLayout);
			
			m_View.setBackgroundColor(Color.TRANSPARENT);
			mDialog.show();
			mDialog.setOnKeyListener(this);
			
			m_View.setVisibility(View.INVISIBLE);
			hideKeypad(false);
	}
	
	/**
	 * DXDialog new operator
	 * 
	 * @param pState : current LuaState
	 * @return 성공하면 1, 실패하면 0 반환
	 */
	public static int newDialog (LuaState pState){
		DXSpecTable specTable = ParseControlDefineTable(pState, -1);

		// java level의 DXDialog.newDialog에서 시작되는 new 파라미터에서 오류가 발생하면 여기서 걸러낸다. 
		if ( specTable == null )
		{
			LogLanrilix.w(true, "[인자 속성이 올바르지 않습니다.] new Dialog");
			return 0;
		}

		// The dialog is always constructed with no parent layout, whatever pid the spec names.
		DXLayout pSuperLayout = null;
		
		DXDialog dxDialog = new DXDialog(pSuperLayout);

		// A spec without pid calls the Lua function debug.stack, logs, and ends the process, so
		// the return below is never reached.
		if ( specTable.pid == null )
		{
			pState.getGlobal("debug");
			pState.getField(-1, "stack");
			pState.call(0, 0);
			LogLanrilix.d("DX_LOG", "pid가 존재하지 않습니다.");	
			
			System.exit(0);
			
			return 0;
		}
		// pid is required but cleared before InitWithSpecTable, so initialization sees no parent.
		specTable.pid = null;
		
		dxDialog.InitWithSpecTable(specTable, pState);
		pState.PushJavaObjectAndRuntimeMethods(dxDialog, 6);
		
		return 1; 
	}
	
	/**
	 * Script call 209: applies the backdrop color from the values 150, 0, 0, 0 and reveals the
	 * frame that has been hidden since BuildControlObject.
	 */
	public void showDialog()
	{
		super.setBkColor(150, 0, 0, 0);
		m_View.setVisibility(View.VISIBLE);
	}
	
	@Override
	public int OnScriptCall(int nargs, int functionid) {
        // These cases return 0 results to Lua, and unknown ids go to DXLayout.
        switch (functionid) {
	        case 207:{
	        	DXBase base = null;
				try {
					// Expects the child control as userdata at the top; if reading it throws, the
					// call returns without adding a view.
					base = (DXBase)L.getObjectFromUserdata(-1);
				} catch (LuaException e) {
					LogLanrilix.LogException(e);
					return 0;
				}
	        	addView(base);
	        	return 0;
	        }
	        case 208:{
	        	setModalSytle(L.toBoolean(-1));
	        	return 0;
	        }
	        case 209:{
	        	showDialog();
	        	return 0;
	        }
	        default:
	 	        return super.OnScriptCall(nargs,functionid);
        }
	}
	
	/**
	 * Creates the event manager lazily on first registration and binds it to this control's
	 * LuaState.
	 */
	@Override
	public int AddEventCallback(int anEventID, int aCallbackRef) {
		if (m_eventManager == null)
			m_eventManager = new DXEventManager(L);

		return super.AddEventCallback(anEventID, aCallbackRef);
	}

	/*----- Methods -----*/
	/** Modal keeps touches outside the dialog from the screen below; not modal lets them through. */
	public void setModalSytle(boolean b) {
		if (b)
			mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		else
			mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	}

	/** Moves the control's view from the page into the dialog's frame. */
	public void addView(DXBase base) {
		View view = base.GetObject();
		// A view can have only one parent, so it is detached from its current one before it is
		// added.
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		((ViewGroup) m_View).addView(view);
	}

	@Override
	public void OnDestroy() {
		// Runs before super.OnDestroy and dismiss so the keyboard is hidden while the dialog's
		// window token is still valid.
		hideKeypad(true);
		super.OnDestroy();
		if ( mDialog != null )
		mDialog.dismiss();
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Acts once per press, on ACTION_DOWN. Returning false leaves the key unconsumed, and
		// because the dialog is not cancelable, Back does not close it.
		if ( event.getAction() != KeyEvent.ACTION_DOWN )
			return false;
		
		switch( event.getKeyCode() )
		{
		case KeyEvent.KEYCODE_BACK:
			DXFrameController.GetInstance().BackEvent();
		}
		return false;
	}
	
	private void hideKeypad(boolean bHide)
	{
		if ( mDialog == null )
			return;
		
		if ( bHide )
		{
			InputMethodManager imm = (InputMethodManager) DXPlatformAdapter.GetApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mDialog.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}else {
			mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}
}
