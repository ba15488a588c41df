package com.lanrilix.dxplatform.control;

import android.widget.TextView;

import com.lanrilix.dxengine.LuaState;
import com.lanrilix.util.LogLanrilix;

/**
 * TextView를 사용하는 텍스트 컨트롤.
 *
 */
public class DXTextViewEx extends DXTView {

	/**
	 * The layout passed here becomes the parent the TextView is created under.
	 */
	public DXTextViewEx(DXLayout a_pLayout) {
		super(a_pLayout);
	}

	@Override
	protected void BuildControlObject() {
		// Built only once; a later call keeps the existing TextView.
		if (m_View == null) {
			m_View = new TextView(m_parentLayout.GetObject()
					.getContext());
			// default가 비활성화 되어있어서 클릭시 이벤트를 주기 위해 활성화.
			m_View.setClickable(true);
		}
	}

	/**
	 * DXTextViewEx new operator
	 * 
	 * @param pState
	 *            : current LuaState
	 * @return 성공하면 1, 실패하면 0 반환
	 */
	public static int newTextViewEx (LuaState pState)
	{
		// Reads the control definition table at the top of the Lua stack; null means it was
		// rejected.
		DXSpecTable specTable = ParseControlDefineTable(pState, -1);

		// new 파라미터에서 오류가 발생하면 여기서 걸러낸다. 
		if ( specTable == null )
		{
			LogLanrilix.w(true, "[인자 속성이 올바르지 않습니다.] new TextViewEX");
			return 0;
		}

		DXLayout pSuperLayout = specTable.pid;
		
		DXTextViewEx textView = new DXTextViewEx(pSuperLayout);
		textView.InitWithSpecTable(specTable, pState);
		pState.PushJavaObjectAndRuntimeMethods(textView, 17);
		
		return 1; 
	}
}
