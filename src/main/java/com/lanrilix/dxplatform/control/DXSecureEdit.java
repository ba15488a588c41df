/*
 * Shows a single-line text view that stands in for a password field: it displays either asterisks
 * or a grey title text. Tapping it registers this control with DXOpenedSecureManager as the editor
 * in use. The stored password lives in a DXCipherKeyStore obtained for the Lua state and indexed
 * by m_passwordType. Scripts configure the pad and query or clear the password through
 * OnScriptCall, and receive event 1900 after SendCallback.
 */
package com.lanrilix.dxplatform.control;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.DXPlatformAdapter;
import com.lanrilix.dxplatform.engine.DXCipherKeyStore;
import com.lanrilix.dxplatform.engine.DXEventManager;
import com.lanrilix.dxplatform.engine.DXLuaEngine;
import com.lanrilix.dxplatform.frame.DXDevice;
import com.lanrilix.util.LogLanrilix;

public class DXSecureEdit extends DXTView
{
	/**
	 * SendCallback saves these so that PushEventCallbackParamTable can read them when the event is
	 * delivered.
	 */
	boolean 	m_currentResult = false;
	int			m_currentPWDLength = 0;

	private DXCipherKeyStore m_cipherStore= null;

	protected String m_padTitleText = "비밀번호 입력";
	protected int    m_padTitleTextSize = 13;
	protected int    m_padTitleTextColor = Color.BLACK;
	protected int    m_padBackgroundColor = Color.WHITE;
	protected int    m_padkeyType = 3;
	protected int    m_padPasswordLength = 30;
	protected int    m_passwordType = 1;

	public DXSecureEdit(DXLayout dxLayout) {
		super(dxLayout);
	}
	public void OpenSecureKeyPad(View v)
	{
		DXOpenedSecureManager.GetInstance().SetCurrentEditor(this);

	}

	/**
	 * Any text containing an asterisk counts as an entered password; anything else, including
	 * empty text, is replaced by the title in light grey.
	 */
	protected void UpdateTextState()
	{
		String strText = ((TextView)m_View).getText().toString();//현재 edittext안에 입력된 문자를 받아온다.
		if(strText != null && strText.contains("*"))//비밀번호가 입력되어 있을경우
		{
			((TextView)m_View).setTextColor(Color.BLACK);
		}
		else//입력된 비밀번호가 없을 경우
		{
			((TextView)m_View).setTextColor(Color.LTGRAY);
			((TextView)m_View).setText(m_padTitleText);
		}
	}

	@Override
	protected void BuildControlObject() {
		if (m_View == null) {
				m_View  = new TextView(m_parentLayout.GetObject().getContext());
				((TextView)m_View).setSingleLine();

				((TextView)m_View).setBackgroundColor(Color.WHITE);//background color ->기본 white
				//누르면 보안 키패드를 연다.
				m_View.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						OpenSecureKeyPad(v);
					}
					});

		}
	}

	public static int newSecureEdit(LuaState L)
	{
		// On a malformed spec nothing is pushed, and the 0 result tells Lua that no value is
		// returned.
		DXSpecTable spec = ParseControlDefineTable(L, -1);
		if(spec==null)
		{
			LogLanrilix.w(true,"[인자 속성이 올바르지 않습니다.] new TextView");
			return 0;
		}

		DXLayout pid = spec.pid;
		DXSecureEdit secureEdit = new DXSecureEdit(pid);
		secureEdit.InitWithSpecTable(spec,L);
		secureEdit.m_cipherStore = DXCipherKeyStore.GetCipherKeyStore(L.getCPtrPeer());
		secureEdit.UpdateTextState();
		L.PushJavaObjectAndRuntimeMethods(secureEdit, 29);

		return 1;
	}
	@Override
	public int OnScriptCall(int n, int nMethodID) {

		switch(nMethodID){
			// Reads optional fields from the options table at -1. Each getField pushes one value
			// and the pop after it puts the table back at -1, so a missing field keeps its current
			// value.
			case 283: // 키패드 설정
			{
				DXColor color = new DXColor();
				L.getField(-1, "titleText");
				if (!L.isNil(-1)) {
					m_padTitleText = L.toString(-1);
				}
				L.pop(1);
				L.getField(-1, "titleTextSize");
				if (!L.isNil(-1)) {
					m_padTitleTextSize = DXDevice.DPToPixel( (int)L.toNumber(-1) );
				}
				L.pop(1);

				L.getField(-1, "titleTextColor");
				if (!L.isNil(-1)) {
					m_padTitleTextColor = color.GetRGBColorByLuaTable(L, -1);
				}
				L.pop(1);

				L.getField(-1, "backgroundColor");
				if (!L.isNil(-1)) {
					m_padBackgroundColor = color.GetRGBColorByLuaTable(L, -1);
				}
				L.pop(1);

				L.getField(-1, "keyType");
				if (!L.isNil(-1)) {
					m_padkeyType =(int)L.toNumber(-1);
				}
				L.pop(1);

				L.getField(-1, "password");
				if (!L.isNil(-1)) {
					m_passwordType =(int)L.toNumber(-1);
				}
				L.pop(1);

				L.getField(-1, "passwordLength");
				if (!L.isNil(-1)) {
					m_padPasswordLength = (int)L.toNumber(-1);
				}
				L.pop(1);

				UpdateTextState();

				break;
			}
			case 284: // 저장된 비밀번호 길이
			{
				int pwLength = 0;
				// Pushes the length of the stored key, or 0 when none is saved for the current
				// type, and returns 1 for that single result.
				String password = m_cipherStore.GetKey(m_passwordType);
				if(password != null)
				{
					pwLength = password.length();
				}
				L.pushNumber(pwLength);
				return 1;
			}
			case 285: // 비밀번호 초기화
			{
				SetPwdString("");
				break;
			}
		    case 287: // 비밀번호가 입력된 것처럼 표시만 한다.
			{
				// Shows twelve asterisks without touching the stored key, so case 284 can still
				// report a different length.
				SetPwdStringDisplayOnly("************");
				break;
			}


			default:
			{
				return super.OnScriptCall(n, nMethodID);
			}
		}

		return 0;
	}
	public void SetPwdStringDisplayOnly(String pwd)
	{
		StringBuffer buffer = new StringBuffer();
		// A null string counts as length 0, which leaves the text empty and brings back the title.
		int nPwLength = (pwd != null ? pwd.length() : 0 );

		for (int i = 0 ; i < nPwLength; i++)
		{
			buffer.append("*");
		}
		((TextView)m_View).setText(buffer.toString());
		UpdateTextState();
	}
	public void SetPwdString(String pwd)
	{
		StringBuffer buffer = new StringBuffer();

		((TextView)m_View).setText(buffer.toString());

		UpdateTextState();

		// Nothing is stored when there is no key store. Otherwise any saved key for this type is
		// cleared. Without a single shared Lua state an empty key is stored; with one, types 1 to
		// 3 pass pwd to the platform adapter and other types store an empty key.
		if(m_cipherStore != null)
		{
			if(m_cipherStore.IsSaved(m_passwordType)){
				m_cipherStore.ClearKey(m_passwordType);
			}

			if(DXLuaEngine.IS_SINGLETONE_LUA_STATE == false)
			{
				m_cipherStore.AddKey(m_passwordType, "");
			}
		    else
		    {
		        switch(m_passwordType)
		        {
		        	case 1:
		        		DXPlatformAdapter.setUserPw(pwd);
		        		break;
		        	case 2:
		        		DXPlatformAdapter.setUserSignPw(pwd);
		        		break;
		        	case 3:
		        		DXPlatformAdapter.setAccountPw(pwd);
		        		break;
		        	default :
		        		m_cipherStore.AddKey(m_passwordType, "");
		        }
		    }
		}
	}

	/**
	 * The fields must be set before SendEvent because building the event parameters reads them;
	 * with no callback registered they are still saved.
	 */
	public void SendCallback(boolean currentResult ,int currentPWDLength)
	{
		m_currentResult = currentResult;
		m_currentPWDLength = currentPWDLength;
		if(m_eventManager != null) {
			m_eventManager.SendEvent(1900,this);


    	}
	}
    @Override
    public void PushEventCallbackParamTable(int nEventId,Object ...param)
    {
    	// Expects the event table at -1. result is 2 for true and 1 for false, and count is the
    	// reported length.
    	if(m_currentResult == true)
    	{
    		L.pushNumber(2);//true->2;
    	}
    	else
    	{
    		L.pushNumber(1);//false ->1;
    	}
    	L.setField(-2, "result");
    	L.pushNumber(m_currentPWDLength);
    	L.setField(-2, "count");

    	super.PushEventCallbackParamTable(nEventId,param);
    }

    @Override
    public int AddEventCallback(int nEventId , int nLuaRefCallback)
    {
    	// The event manager is created on the first registration of any event id, including ids
    	// handled by the parent.
    	if(null == m_eventManager )
    	{
    		m_eventManager = new DXEventManager(L);
    	}

    	switch(nEventId)
    	{
    		case 1900: // secure edit event
    			m_eventManager.RegistEventCallback(nEventId, nLuaRefCallback);
    			return 0 ;
    		default :
    			return super.AddEventCallback(nEventId, nLuaRefCallback);
       	}
    }

}
