/*
 * Converts between a Lua table and an Android ARGB color int, caching the components in public
 * fields. The table has red, green and blue fields from 0 to 255 and an alpha fraction from 0 to
 * 1.
 */
package com.lanrilix.dxplatform.control;

import android.graphics.Color;

import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.engine.DXLuaEngine;

public class DXColor 
{
	public static final String DX_F_RED = "red";
	public static final String DX_F_GREEN = "green";
	public static final String DX_F_BLUE = "blue";
	public static final String DX_F_ALPHA = "alpha";
	
	static final String DX_T_RGB = "RGB";
	
	//RGB형식의 컬러를 처리 합니다.
	public int m_red = 255;
	public int m_green = 255;
	public int m_blue = 255;
	public int m_alpha = 255;
	
	public int getColor ()
	{
		return Color.argb(m_alpha, m_red, m_green, m_blue);
	}
	
	public DXColor() 
	{
	}
	
	public int GetRGBColorByLuaTable(LuaState L, int selfIndex)
	{
		int savedTop = L.getTop();
		
		if (L.isTable(selfIndex) == false)
		{
			L.setTop(savedTop);
			// A non-table leaves the stored components untouched.
			return Color.WHITE;
		}
		
		m_red 	= DXLuaEngine.GetIntField(L, selfIndex, DX_F_RED);
		m_green = DXLuaEngine.GetIntField(L, selfIndex, DX_F_GREEN);
		m_blue 	= DXLuaEngine.GetIntField(L, selfIndex, DX_F_BLUE);
		
		L.getField(selfIndex, DX_F_ALPHA);
		double value = 1.0;
		if (L.isNil(-1) == false)
		{
			value = L.toNumber(-1);
		}
		// A missing alpha counts as 1.0 and gives 255; 0.5 gives 127, since the cast truncates
		// 127.5.
		m_alpha = (int) (value * 255);
		L.pop(1);
		
		return Color.argb(m_alpha, m_red, m_green, m_blue);
	}
	
	public int PushRGBColorToLuaTable(LuaState L)
	{
		L.newTable();
		int top = L.getTop();
		L.pushNumber(m_red);
		L.setField(top, DX_F_RED);
		L.pushNumber(m_blue);
		L.setField(top, DX_F_BLUE);
		L.pushNumber(m_green);
		L.setField(top, DX_F_GREEN);
		// Alpha goes back as a fraction, so a stored 127 returns about 0.498, not 0.5.
		L.pushNumber(m_alpha / 255.0f);
		L.setField(top, DX_F_ALPHA);
		
		return 1;
	}
}
