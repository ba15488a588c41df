/*
 * Holds a rectangle in pixels, read from a Lua table of x, y, width and height given in dp, and
 * converts it to an Android Rect or RectF. The static helper works the other way, building such a
 * table from floats.
 */
package com.lanrilix.dxplatform.control;

import android.graphics.Rect;
import android.graphics.RectF;

import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.engine.DXLuaEngine;
import com.lanrilix.dxplatform.frame.DXDevice;

public class DXRect 
{
    public static final String DX_T_RECT       = "Rect";

    public static final String DX_F_LEFT       = "x";
    public static final String DX_F_TOP        = "y";
    public static final String DX_F_WIDTH      = "width";
    public static final String DX_F_HEIGHT     = "height";

    public int m_left = 0;
    public int m_top = 0;
    public int m_right = 0;
    public int m_bottom = 0;
    public int m_width = 0;
    public int m_height = 0;

    /**
     * Fields stay unchanged when the slot is not a table. Example, for a DPToPixel that doubles: x
     * 10 and width 20 give left 20, width 40, right 60.
     */
    public void GetRectByLuaTable(LuaState L,int nStack)
    {
        int top = L.getTop();
        if(L.isTable(nStack) != true)
        {
            L.setTop(top);
            return;
        }

        m_left   = DXDevice.DPToPixel(DXLuaEngine.GetIntField(L,nStack,DX_F_LEFT));
        m_top    = DXDevice.DPToPixel(DXLuaEngine.GetIntField(L,nStack,DX_F_TOP));
        m_width  = DXDevice.DPToPixel(DXLuaEngine.GetIntField(L,nStack,DX_F_WIDTH));
        m_right  = m_left+m_width;
        m_height = DXDevice.DPToPixel(DXLuaEngine.GetIntField(L,nStack,DX_F_HEIGHT));
        m_bottom = m_top+m_height;
    }

    public RectF GetRectF()
    {
        return new RectF(m_left,m_top,m_right,m_bottom);
    }
    
    public Rect GetRect()
    {
        return new Rect(m_left,m_top,m_right,m_bottom);
    }

    // table <DXRect>
    public synchronized static void PushPostionRectToStack(LuaState L, float nX,  float nY,  float nWidth,  float nHeight)
    {
        // Leaves one new table on top of the stack; the values are stored as given, with no dp or
        // pixel conversion.
        L.newTable();
        int position = L.getTop();

        L.pushNumber(nX);
        L.setField(position, DX_F_LEFT);
        L.pushNumber(nY);
        L.setField(position, DX_F_TOP);
        L.pushNumber(nWidth);
        L.setField(position, DX_F_WIDTH);
        L.pushNumber(nHeight);
        L.setField(position, DX_F_HEIGHT);
    }
}
