/*
 * Wraps an Android Paint so Lua scripts can configure how shapes and text are drawn. newPaint
 * builds the object with anti-aliasing on, keeps the calling LuaState and pushes the wrapper to
 * Lua. Later script calls arrive in OnScriptCall, which reads arguments from fixed stack slots and
 * passes them to the setters, all of which change the one shared Paint. getPaint hands out that
 * same Paint, so each setting applies to anything drawn with it afterwards.
 */
package com.lanrilix.dxplatform.control;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.lanrilix.dxengine.LuaException;
import com.lanrilix.dxengine.LuaState;
import com.lanrilix.dxplatform.DXPlatformAdapter;
import com.lanrilix.dxplatform.engine.DXLuaEngine;
import com.lanrilix.dxplatform.engine.DXRuntimeMethodCallable;
import com.lanrilix.dxplatform.frame.DXDevice;

public class DXPaint implements DXRuntimeMethodCallable{
	protected LuaState L;
    private Paint m_paint;
    private Paint m_TextPaint;
    private int m_nStyle = 1;// fill
    private int m_nFlags;
    private int m_nTypeface = 0;// normal
    private int m_color = Color.BLACK;
    private int m_nWidth = 1;// pixel
	/**
	 * Lua entry point; it returns 1 because exactly one value, the new wrapper, is left on the
	 * stack.
	 */
	public static int newPaint(LuaState L)
	{
	    DXPaint dxPaint = new DXPaint();
	    dxPaint.m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);	
	    dxPaint.L = L ;
		L.PushJavaObjectAndRuntimeMethods(dxPaint, 27);
	    return 1;
	}
	/**
	 * Replaces every flag at once, so a value without Paint.ANTI_ALIAS_FLAG turns off the
	 * anti-aliasing set in newPaint.
	 */
	public void setFlags(int flags)
	{
	    m_paint.setFlags(flags); 
	}
    /**
     * Codes 1 and 2 both give FILL and 3 gives STROKE; any other code leaves the current style
     * unchanged.
     */
    public void setStyle(int style)
    {
        switch(style)
        {
	        case 1:
	        case 2: //fill and stroke은 따로구분짓지 않는다.
	            m_paint.setStyle(Paint.Style.FILL);
	            break;
	        case 3:
	        	m_paint.setStyle(Paint.Style.STROKE);
            	break;
        }
    }
    /**
     * Unknown codes fall through to default and get the normal system typeface, the same as 0;
     * code 3 uses the typeface supplied by the platform adapter.
     */
    public void setTypeFace(int nTypeface,View view)
    {
        switch(nTypeface)
        {
            case 0: // Normal
            default:
                m_paint.setTypeface(Typeface.create((String)null, Typeface.NORMAL));
                break;
            case 1: // Bold
                m_paint.setTypeface(Typeface.create((String)null, Typeface.BOLD));
                break;
            case 2: // Italic
                m_paint.setTypeface(Typeface.create((String)null, Typeface.ITALIC));
            	break;
            case 3: // Lanrilix
                m_paint.setTypeface(DXPlatformAdapter.GetLanrilixTypeface());
            	break;
        }
    }
    /**
     * Radius and offsets reach the Paint in the units the script gave; unlike stroke width, they
     * are not converted from dp.
     */
    public void setShadowLayer(float radius,float dx,float dy,DXColor color)
    {
        m_paint.setShadowLayer(radius, dx, dy, color.getColor());
    }
    
    public void reset()
    {
    	m_paint.reset();
    }
    public Paint getPaint()
    {
    	return m_paint;
    }
    public void setColor(DXColor nColor)
    {
    	int color= nColor.getColor();
        m_color = color;
    	m_paint.setColor(color);
    }
    
    public void setAlpha(int alpha)
    {
    	m_paint.setAlpha(alpha);
    }
    
    public void setWidth(int nWidth)
    {
    	m_paint.setStrokeWidth(nWidth);
    }

	@Override
	public int OnScriptCall(int n, int id) throws LuaException  {
        switch(id)
        {
            case 261: // style
                m_nStyle = L.toInteger(-1);
                setStyle(m_nStyle);
                return 0;
            case 266: // color
                DXColor color = new DXColor();
                color.m_red = DXLuaEngine.GetIntField(L, -1, "red");
                color.m_green = DXLuaEngine.GetIntField(L, -1, "green");
                color.m_blue = DXLuaEngine.GetIntField(L, -1, "blue");
                setColor(color);
                return 0;
            case 262: // typeface
                m_nTypeface = L.toInteger(-1);
                // The typeface call takes two arguments: the draw view at -2 and the typeface code
                // at -1.
                DXDrawView View = (DXDrawView)L.toJavaObject(-2);
                setTypeFace(m_nTypeface,View.m_View);
                return 0;
            case 260: // flags
                m_nFlags = L.toInteger(-1);
            	setFlags(m_nFlags);
                return 0;
            case 264: // shadow layer
                // The arguments are radius, dx, dy and a colour table, so the table is at -1 and
                // radius is deepest, at -4.
                double dy = L.toNumber(-2);
                double dx = L.toNumber(-3);
                double radius = L.toNumber(-4);
                DXColor nColor = new DXColor();
                nColor.m_red = DXLuaEngine.GetIntField(L, -1, "red");
                nColor.m_green = DXLuaEngine.GetIntField(L, -1, "green");
                nColor.m_blue = DXLuaEngine.GetIntField(L, -1, "blue");
                setShadowLayer((float)radius,(float)dx,(float)dy, nColor);
                return 0;
            case 263: // alpha (0.0 ~ 1.0)
                // The cast truncates toward zero, so 0.5 gives 127.5, stored as 127, and 1.0 gives
                // 255.
                int nAlpha = (int)(L.toNumber(-1) * 255.0f);
                setAlpha(nAlpha);
                return 0;
            case 267: // reset
                reset();
                return 0;
            case 268: // stroke width
                double nWidth = L.toNumber(-1);
                // The script gives the width in dp; the Paint receives the integer pixel result.
                int pixelWidth = DXDevice.DPToPixel(nWidth);
                setWidth(pixelWidth);
                return 0;
            case 269: // text format
            	// The text size is applied as given, with no dp conversion. Every text-format call
            	// also centres text horizontally on its x coordinate.
            	double TextSize = L.toNumber(-1);
            	m_paint.setTextSize((float)TextSize);
            	m_paint.setTextAlign(Paint.Align.CENTER);
                return 0;

        }
        return 0;
	}

	public void DXPaint() {}
}
