/*
 * Draws a solid rectangular border as up to four filled edge strips inside given pixel bounds.
 * SetBorder stores the per-edge widths and the color, and it allocates a Rect only for nonzero
 * edges. DrawBorder then positions and fills those Rects on each call. The left and right strips
 * span the full height and the top and bottom strips the full width, so the corners are painted
 * twice in the same color.
 */
package com.lanrilix.dxplatform.control;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/****************************************************************
 * 외곽선 그리기용 객체.
 */
public class DXBorder 
{
	protected int m_color = Color.WHITE;
	
	protected int m_pxLeft;
	protected int m_pxTop;
	protected int m_pxRight;
	protected int m_pxBottom;
	
	protected Rect m_rectLeft;
	protected Rect m_rectTop;
	protected Rect m_rectRight;
	protected Rect m_rectBottom;
	
	public DXBorder() 
	{
		
	}
	
	public void SetBorder(int left, int top, int right, int bottom, int color)
	{
		m_color = color;
		m_pxLeft = left;
		m_pxTop = top;
		m_pxRight = right;
		m_pxBottom = bottom;
		
		if (m_pxLeft != 0 && m_rectLeft == null)
		{
			m_rectLeft = new Rect();
		}
		
		if (m_pxTop != 0 && m_rectTop == null)
		{
			m_rectTop = new Rect();
		}
		
		if (m_pxRight != 0 && m_rectRight == null)
		{
			m_rectRight = new Rect();
		}
		
		if (m_pxBottom != 0 && m_rectBottom == null)
		{
			m_rectBottom = new Rect();
		}
	}
	
	/**
	 * All instances share this Paint, and it is recolored on every draw.
	 */
	public static Paint m_painter;

	public void DrawBorder(Canvas c, int pxLeft, int pxTop, int pxRight, int pxBottom) 
	{
		if (m_pxLeft == 0 && m_pxTop == 0 && m_pxRight == 0 && m_pxBottom == 0)
		{
			return;
		}
		
		if (m_painter == null)
		{
			m_painter = new Paint();
		}
		m_painter.setColor(m_color);
		
		if (m_pxLeft != 0)
		{
			// For bounds 0,0,100,50 with a left width of 3, this strip is 0,0,3,50.
			m_rectLeft.set(pxLeft, pxTop, pxLeft + m_pxLeft, pxBottom);
			c.drawRect(m_rectLeft, m_painter);
		}
		
		if (m_pxTop != 0)  
		{
			m_rectTop.set(pxLeft, pxTop, pxRight, pxTop + m_pxTop);
			c.drawRect(m_rectTop, m_painter);
		}
		
		if (m_pxRight != 0) 
		{
			m_rectRight.set(pxRight - m_pxRight, pxTop, pxRight, pxBottom);
			c.drawRect(m_rectRight, m_painter);
		}
		
		if (m_pxBottom != 0)  
		{
			m_rectBottom.set(pxLeft, pxBottom - m_pxBottom, pxRight, pxBottom);
			c.drawRect(m_rectBottom, m_painter);
		}
	}

}
