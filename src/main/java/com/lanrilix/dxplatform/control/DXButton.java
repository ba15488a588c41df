/*
 * Script-created push button: newButton parses the spec table at the stack top, and
 * BuildControlObject creates the Button lazily from the parent layout's context.
 */
package com.lanrilix.dxplatform.control;

import android.os.Build;
import android.widget.Button;

import com.lanrilix.dxengine.LuaState;
import com.lanrilix.util.LogLanrilix;

public class DXButton extends DXTView
{
	
	public DXButton(DXLayout layout)
	{
		super(layout);
	}
	
	public static int newButton(LuaState L)
	{
		DXSpecTable controlSpec = ParseControlDefineTable(L, -1);
		if (controlSpec == null)
		{
			LogLanrilix.w(true, "[인자 속성이 올바르지 않습니다.] new Button");
			// Nothing is pushed for an invalid spec.
			return 0;
		}
		
		DXButton newBtn = new DXButton(controlSpec.pid);
		newBtn.InitWithSpecTable(controlSpec, L);
		//7: 버튼 런타임 메서드 타입
		L.PushJavaObjectAndRuntimeMethods(newBtn, 7);
		return 1;
	}

	@Override
	protected void BuildControlObject() 
	{
		if (m_View == null)
		{
			m_View = new Button(m_parentLayout.GetObject().getContext());
			m_View.setClickable(true); 
			m_View.setFocusable(false);
			m_View.setFocusableInTouchMode(false);
		}
		if (Build.VERSION.SDK_INT >= 21)
		{
			// Removes the default press elevation animation on API 21 and later; it runs on every
			// call, not only when the view is created.
			m_View.setStateListAnimator(null);
		}
	}

}
