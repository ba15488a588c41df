/*
 * A concrete single-line text control built on DXTView. newTextView is the Lua entry point: it
 * parses the spec table, creates and initialises the control, and pushes it back to the script.
 * BuildControlObject supplies the DXTextViewChild that the inherited setters cast m_View to.
 * OnScriptCall adds line and border settings and passes every other index to DXTView.
 */
package com.lanrilix.dxplatform.control;

import com.lanrilix.dxengine.LuaState;
import com.lanrilix.util.LogLanrilix;

public class DXTextView extends DXTView
{
/**
 * Reused across border calls to read the colour table.
 */
DXColor m_color;

	public DXTextView(DXLayout parentLayout)
	{
		super(parentLayout);
	}
	
	@Override	
	protected void BuildControlObject()
	{
		// The view is only created when none exists, so repeated calls keep the first view.
		if( m_View == null )
		{
           DXTextViewChild view = new DXTextViewChild(m_parentLayout.GetObject().getContext());
           view.setSingleLine(true);
           view.setClickable(true);
           m_View = view;
	   }
	}		
	
	public static int newTextView(LuaState L) 
	{		
		DXSpecTable specTable;
		specTable = ParseControlDefineTable(L, -1);  
		
		// When the table cannot be parsed, the function logs a warning and returns 0, leaving no
		// result for the script.
		if( specTable == null )
		{
			LogLanrilix.w(true, "[인자 속성이 올바르지 않습니다.] new TextView");
			return 0;
		}
		
		DXLayout layout = specTable.pid;
		
		DXTextView textView = new DXTextView(layout);
		textView.InitWithSpecTable(specTable, L);
		
		// Return value 1 tells Lua that exactly one object was pushed.
		L.PushJavaObjectAndRuntimeMethods(textView, 16);
		
		return 1;
	}
	
	@Override
	public int OnScriptCall(int scriptIndex, int dxIndex) 
	{
		switch (dxIndex) 
		{
			case 358: // single line
				{
					boolean singleLine = L.toBoolean(-1);
					((DXTextViewChild)m_View).setSingleLine(singleLine);
				}
				return 0;
			case 359: // max lines
				{
					int maxLines = (int)L.toNumber(-1);
					((DXTextViewChild)m_View).setMaxLines(maxLines);
				}
				return 0;
			case 360: // line spacing
				{
					float lineSpacing = (float)L.toNumber(-1);
					((DXTextViewChild)m_View).setLineSpacing(lineSpacing);
				}
				return 0;
				
			case 101: // border widths and color
			{
				// Indices count back from the top, so the arguments are left, right, top, bottom
				// and then the colour table. With five arguments, the table is at 5 and left is at
				// 1.
				int top = L.getTop();
				if(m_color == null)
					m_color = new DXColor();
				int borderColor = m_color.GetRGBColorByLuaTable(L, top);
				
				int borderWidthBottom = (int)L.toNumber(top - 1);
				int borderWidthTop = (int)L.toNumber(top - 2);
				int borderWidthRight = (int)L.toNumber(top - 3);
				int borderWidthLeft = (int)L.toNumber(top - 4);
				
				((DXTextViewChild)m_View).SetBorder(borderWidthLeft, borderWidthRight, borderWidthTop, borderWidthBottom, borderColor);
			}
			return 0;
		}

		return super.OnScriptCall(scriptIndex, dxIndex);
	}
}
